/*
 * Result flag plus the ad, which stays null when never filled.
 */
package com.calrarex.pay.pa.dto;

public class AdUrlResponse {
    private boolean is_success;
    private AdUrlData ad;

    public boolean isIs_success() {
        return is_success;
    }

    public AdUrlData getAd() {
        return ad;
    }
}
