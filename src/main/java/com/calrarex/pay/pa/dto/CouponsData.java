/*
 * Read-only coupon fields, filled when a response is read.
 */
package com.calrarex.pay.pa.dto;

/** A coupon of the wallet; money is its value in cents, id the key a pay order names it by. */
public class CouponsData {
    private String id;
    private int money;

    public String getId() {
        return id;
    }

    public int getMoney() {
        return money;
    }
}
