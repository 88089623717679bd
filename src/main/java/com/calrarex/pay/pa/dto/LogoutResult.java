/*
 * Filled through setters and handed to the callback. openUid can be set but has no getter in this
 * class.
 */
package com.calrarex.pay.pa.dto;

/** Exit dialog outcome handed to PpaLogoutCallback: 1001 exit game, 1002 community, 1003 cancel. */
public class LogoutResult {
    private int code;
    private String message;
    private String openUid;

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

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }
}
