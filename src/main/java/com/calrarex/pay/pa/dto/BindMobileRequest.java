/*
 * Holds the fields for binding a phone number (mobile, code, the user's token and uid, app and
 * device ids) and turns them into a signed parameter map.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class BindMobileRequest {
    private String mobile;
    private String code;
    private String imei;
    private String appKey;
    private String token;
    private String uid;
    private String ad_id;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    /**
     * uid is a String here, unlike the int in CheckAuthTokenRequest, so an unset uid goes as null
     * rather than "0".
     */
    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("mobile", mobile);
        args.put("code", code);
        args.put("imei", imei);
        args.put("app_key", appKey);
        args.put("token", token);
        args.put("uid", uid);
        args.put("ad_id", ad_id);
        args.put("version", RPCClient.VERSION);
        // Signed after every other key is in; the sign is not part of what it covers.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
