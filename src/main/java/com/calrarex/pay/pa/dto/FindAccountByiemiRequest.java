/*
 * Holds a code, an imei, a separate device_id, the app key and ad_id, and builds the signed
 * parameter map.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class FindAccountByiemiRequest {
    private String imei;
    private String code;
    private String device_id;
    private String appKey;
    private String ad_id;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        // imei and device_id are sent as two separate keys, each null unless its own setter ran.
        args.put("imei", imei);
        args.put("code", code);
        args.put("device_id", device_id);
        args.put("app_key", appKey);
        args.put("ad_id", ad_id);
        args.put("version", RPCClient.VERSION);
        // Signed last, so the sign covers all five fields plus version.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
