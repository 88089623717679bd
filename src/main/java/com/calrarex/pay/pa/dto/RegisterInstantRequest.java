/*
 * Collects the account, password and device fields of an instant registration and turns them into
 * the signed parameter map that RPCClient.registerInstant posts. The setters only store values.
 * getArgs reads them at the moment it runs, so every setter must be called before it.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class RegisterInstantRequest {
    private String imei;
    private String appKey;
    private String deviceType;
    private String networktype;
    private String account;
    private String password;
    private String mac;
    private String regType;
    private String ad_id;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setNetworktype(String networktype) {
        this.networktype = networktype;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    /**
     * A new map is built on each call. Fields never set go in as null values, which HashMap
     * accepts.
     */
    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        args.put("imei", imei);
        args.put("app_key", appKey);
        args.put("device_type", deviceType);
        args.put("network_type", networktype);
        args.put("account", account);
        args.put("password", password);
        args.put("mac", mac);
        args.put("reg_type", regType);
        args.put("ad_id", ad_id);
        // Every request class adds RPCClient.VERSION the same way, so it is part of what each sign
        // is computed from.
        args.put("version", RPCClient.VERSION);
        // The sign is computed over the map as it stands, so it has to be the last key put. A key
        // added later would not be part of the sign input; RPCClient.withArgs removes and
        // recomputes the sign for that reason.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
