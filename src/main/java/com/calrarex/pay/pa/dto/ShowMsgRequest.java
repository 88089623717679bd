/*
 * Names one message by id for a uid and builds the signed map that RPCClient.showMsg posts; the
 * answer parses into ShowMsgResponse.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class ShowMsgRequest {
    private String appKey;
    private String ad_id;
    private String id;
    private String imei;
    private String uid;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Each call returns a new map; unset fields are stored as null values.
     */
    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("app_key", appKey);
        args.put("ad_id", ad_id);
        args.put("id", id);
        args.put("imei", imei);
        args.put("uid", uid);
        args.put("version", RPCClient.VERSION);
        // Added after every other key, version included, since the sign is computed from the map
        // at this moment.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
