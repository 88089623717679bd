/*
 * Builds the signed parameter map of the SDK main request from the app key, ad id, token, uid and
 * device id. Every value is a String set beforehand, and getArgs makes a new map on each call.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class GetSdkMainRequest {
    private String appKey;
    private String adId;
    private String token;
    private String uid;
    private String imei;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("app_key", appKey);
        args.put("ad_id", adId);
        args.put("token", token);
        args.put("uid", uid);
        args.put("imei", imei);
        // version comes from RPCClient and is added before signing, so the sign covers it like the
        // other keys.
        args.put("version", RPCClient.VERSION);
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
