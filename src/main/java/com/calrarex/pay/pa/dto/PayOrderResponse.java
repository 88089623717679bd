/*
 * Pay order answer, filled only by the JSON mapper since no setters exist; field names follow the
 * answer's keys.
 */
package com.calrarex.pay.pa.dto;

/** Answer to a pay order: its state, "unpaid" until billing confirms it, then "paid". */
public class PayOrderResponse {
    private boolean is_success;
    private String error_msg;
    private String status;

    public boolean isIs_success() {
        return is_success;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getStatus() {
        return status;
    }
}
