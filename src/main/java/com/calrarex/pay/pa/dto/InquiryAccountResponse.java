package com.calrarex.pay.pa.dto;

public class InquiryAccountResponse {
    private boolean is_success;
    private String error_msg;
    private String error_code;
    private UserInfo user_info;

    public boolean isIs_success() {
        return is_success;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getError_code() {
        return error_code;
    }

    public UserInfo getUser_info() {
        return user_info;
    }
}
