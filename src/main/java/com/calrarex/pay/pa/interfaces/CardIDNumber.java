/*
 * Single-method listener that gets the whole checked map at once rather than one coupon at a time.
 */
package com.calrarex.pay.pa.interfaces;

import com.calrarex.pay.pa.dto.CouponsData;

import java.util.Map;

/** Result of the coupon dialog: the chosen coupons keyed by coupon id. */
public interface CardIDNumber {
    void getCardIdNUmbers(Map<String, CouponsData> checkedList);
}
