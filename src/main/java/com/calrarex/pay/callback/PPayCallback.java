/*
 * Single-method callback reporting how a pay request ended, as an int status.
 */
package com.calrarex.pay.callback;

/** Receives a pay result: an argument check code (1001-1012, 8888) or 5000-5003 from the pay screen. */
public interface PPayCallback {
    void onPayFinished(int payStatus);
}
