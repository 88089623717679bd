/*
 * Describes a newly created game role, its name, district and server, with the user's uid and
 * token and device fields. It builds the signed map that RPCClient.getRoleAdd posts.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class RoleAddRequest {
    private String appKey;
    private String adId;
    private String imei;
    private String roleName;
    private int district;
    private int server;
    private String token;
    private String uid;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("app_key", appKey);
        args.put("ad_id", adId);
        args.put("imei", imei);
        args.put("role_name", roleName);
        // district and server are ints, so unset ones go out as "0" rather than null; district 2
        // is sent as "2".
        args.put("district", String.valueOf(district));
        args.put("server", String.valueOf(server));
        args.put("token", token);
        args.put("uid", uid);
        args.put("version", RPCClient.VERSION);
        // Computed last, from all keys above including version, so any new key must be put before
        // this line.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
