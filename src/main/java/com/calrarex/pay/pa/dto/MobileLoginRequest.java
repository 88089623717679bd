/*
 * Carries the fields of a mobile-number login and turns them into the parameter map sent to the
 * server. Callers fill the fields through the setters and then call getArgs. getArgs renames the
 * fields to snake_case keys, adds RPCClient.VERSION and appends a sign that
 * MD5Utils.getAccountSign builds from the other entries.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class MobileLoginRequest {
    private String appKey;
    private String ad_id;
    private String deviceType;
    private String networktype;
    private String password;
    private String imei;
    private String mobile;
    private String mac;
    private String regType;
    private String sign;
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getNetworktype() {
        return networktype;
    }

    public void setNetworktype(String networktype) {
        this.networktype = networktype;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    /**
     * Builds a new map on each call, so changing a field and calling again yields a fresh sign.
     * Fields left unset go in as null values, which HashMap accepts. CamelCase names map to
     * snake_case keys, for example networktype to network_type and regType to reg_type.
     */
    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("app_key", appKey);
        args.put("ad_id", ad_id);
        args.put("device_type", deviceType);
        args.put("network_type", networktype);
        args.put("mobile", mobile);
        args.put("password", password);
        args.put("imei", imei);
        args.put("mac", mac);
        args.put("reg_type", regType);
        args.put("version", RPCClient.VERSION);
        // Must stay the last put, because the sign covers only the entries already in the map; a
        // key added after it would not be signed.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
