/*
 * Carries a wallet, a list of coupon data and a flag for coupon wallet support, exposed through
 * plain getters and setters.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

public class WalletResponse {
    private WalletData wallet;//钱包
    private List<CouponsData> coupons;//卡券数据
    /**
     * Primitive flag that reads false until its setter changes it, while the wallet and the coupon
     * list start as null.
     */
    private boolean support_coupon_wallet = false;//是否支持卡券支付

    public WalletData getWallet() {
        return wallet;
    }

    public void setWallet(WalletData wallet) {
        this.wallet = wallet;
    }

    public List<CouponsData> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponsData> coupons) {
        this.coupons = coupons;
    }

    public boolean isSupport_coupon_wallet() {
        return support_coupon_wallet;
    }

    public void setSupport_coupon_wallet(boolean support_coupon_wallet) {
        this.support_coupon_wallet = support_coupon_wallet;
    }
}
