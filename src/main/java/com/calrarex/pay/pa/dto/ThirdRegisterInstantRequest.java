/*
 * Carries a third-party registration: account, password and device fields plus the unique id,
 * avatar and gender given with it. It builds the signed map that RPCClient.thirdRegisterLogin
 * posts, and its answer parses into RegisterInstantResponse.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class ThirdRegisterInstantRequest {
    private String account;
    private String appKey;
    private String imei;
    private String avatarSrc;
    private String gender;
    private String mac;
    private String password;
    private String regType;
    private String uniqueId;
    private String ad_id;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAvatarSrc(String avatarSrc) {
        this.avatarSrc = avatarSrc;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    /**
     * Builds a new map on every call, so calling it again after a setter gives a map and sign that
     * reflect the change.
     */
    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("account", account);
        args.put("app_key", appKey);
        args.put("imei", imei);
        args.put("avatar_src", avatarSrc);
        args.put("gender", gender);
        args.put("mac", mac);
        args.put("password", password);
        args.put("reg_type", regType);
        // Sent as unique_id, next to reg_type, so the server receives both the registration kind
        // and the id for it.
        args.put("unique_id", uniqueId);
        args.put("ad_id", ad_id);
        args.put("version", RPCClient.VERSION);
        // Put last, because the sign is computed from the map as it stands; a key added after this
        // would not be included.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
