/*
 * Builds the signed parameter map of a verification code request. length is passed as text and
 * sent unchanged, with no check on its value.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class GetVerificationCodeRequest {
    private String imei;
    private String appKey;
    private String length;
    private String ad_id;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("imei", imei);
        args.put("app_key", appKey);
        args.put("length", length);
        args.put("ad_id", ad_id);
        args.put("version", RPCClient.VERSION);
        // Put after every other key because getAccountSign only sees the entries present when it
        // is called.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
