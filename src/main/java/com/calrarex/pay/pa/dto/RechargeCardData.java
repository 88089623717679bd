/*
 * Prepaid card details for one payment, set by the caller and read by RPCClient.payOrder when the
 * card channel is used.
 */
package com.calrarex.pay.pa.dto;

/** A prepaid card to pay with: carrier pay_type (1 mobile, 2 unicom, 3 telecom; 0 game card), number, password, amount in yuan. */
public class RechargeCardData {
    private int pay_type;
    private String card_id;
    private String card_pass;
    /**
     * Kept as text and sent unchanged as card_money, while pay_type goes out as card_type through
     * + "", so 2 becomes "2".
     */
    private String moneyRMB;

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_pass() {
        return card_pass;
    }

    public void setCard_pass(String card_pass) {
        this.card_pass = card_pass;
    }

    public String getMoneyRMB() {
        return moneyRMB;
    }

    public void setMoneyRMB(String moneyRMB) {
        this.moneyRMB = moneyRMB;
    }
}
