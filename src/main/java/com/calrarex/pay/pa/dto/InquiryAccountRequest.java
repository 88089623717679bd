/*
 * Builds the signed parameter map of the account inquiry: the app key, device id, ad id and
 * version, each put in before the sign.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class InquiryAccountRequest {
    private String appKey;
    private String imei;
    private String ad_id;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("app_key", appKey);
        args.put("imei", imei);
        args.put("ad_id", ad_id);
        args.put("version", RPCClient.VERSION);
        // As in the other request builders, the sign goes in after version, so it is computed over
        // all four keys.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
