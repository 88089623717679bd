/*
 * Holds a uid, app key and token and turns them into a signed parameter map.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class CheckAuthTokenRequest {
    private int uid;
    private String app_key;
    private String token;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>(0);
        // uid is an int, so an unset uid is sent as "0" rather than null.
        args.put("uid", String.valueOf(uid));
        args.put("app_key", app_key);
        args.put("token", token);
        args.put("version", RPCClient.VERSION);
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }
}
