package com.calrarex.pay.pa.dto;

/** Answer to a pay order: the server's order id and its state, "unpaid" until billing confirms it, then "paid". */
public class PayOrderResponse {
    private boolean is_success;
    private String error_msg;
    private String order_id;
    private String status;

    public boolean isIs_success() {
        return is_success;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }
}
