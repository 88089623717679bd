/*
 * Parsed answer of RPCClient.showMsg; the getter is named getUserInfo although the field is
 * user_info.
 */
package com.calrarex.pay.pa.dto;

/** Answer to marking a message read; user_info.unread_count is what is left unread. */
public class ShowMsgResponse {
    private boolean is_success;
    private UserInfo user_info;

    public boolean isIs_success() {
        return is_success;
    }

    public UserInfo getUserInfo() {
        return user_info;
    }
}
