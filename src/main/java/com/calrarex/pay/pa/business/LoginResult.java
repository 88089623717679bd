/*
 * Serializable carrier of a login's code, message, uid and token, filled through setters and read
 * through getters.
 */
package com.calrarex.pay.pa.business;

import java.io.Serializable;

/** Login outcome handed to PPLoginCallBack: 1001 ok, 1002 failed, 1003 cancelled. */
public class LoginResult implements Serializable {
    private int code;
    private String message;
    private int openUid;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getOpenUid() {
        return openUid;
    }

    public void setOpenUid(int openUid) {
        this.openUid = openUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // token is left out, so logging this object never prints it.
        return "LoginResult{code=" + code + ", message='" + message + "', openUid=" + openUid + "}";
    }
}
