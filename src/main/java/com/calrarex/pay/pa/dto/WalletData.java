/*
 * Wallet balances as the server returns them; both stay strings, so callers parse before
 * arithmetic.
 */
package com.calrarex.pay.pa.dto;

/** Balances in cents (fen), as integer text. */
public class WalletData {
    private String money;//啪币
    private String red_envelope;//红包

    public String getMoney() {
        return money;
    }

    public String getRed_envelope() {
        return red_envelope;
    }
}
