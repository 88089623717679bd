/*
 * is_success tells whether the lookup worked. error_msg and user_info have getters only and stay
 * null when not filled.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

/** user_info lists the accounts found: account, time (last login), businessid. */
public class FindAccountResponse {
    private boolean is_success;
    private String error_msg;
    private List<UserInfo> user_info;

    public boolean isIs_success() {
        return is_success;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<UserInfo> getUser_info() {
        return user_info;
    }
}
