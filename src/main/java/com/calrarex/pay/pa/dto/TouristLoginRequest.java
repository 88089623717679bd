/*
 * Holds the fields for a guest login that sends device details and a password but no mobile
 * number, and turns them into the signed parameter map. Callers set the fields and then call
 * getArgs. The key names match the field names, and RPCClient.VERSION is added before signing.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class TouristLoginRequest {
    private String app_key;
    private String imei;
    private String ad_id;
    private String device_type;
    private String network_type;
    private String password;
    private String reg_type;
    private String mac;

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReg_type() {
        return reg_type;
    }

    public void setReg_type(String reg_type) {
        this.reg_type = reg_type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Builds a new map on each call. Password and reg_type are sent as set, and any field left
     * unset is put as null.
     */
    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("app_key", app_key);
        args.put("ad_id", ad_id);
        args.put("device_type", device_type);
        args.put("network_type", network_type);
        args.put("password", password);
        args.put("reg_type", reg_type);
        args.put("mac", mac);
        args.put("imei", imei);
        args.put("version", RPCClient.VERSION);
        // The sign is computed from the map as it stands at this point, so it must remain the
        // final entry added.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
