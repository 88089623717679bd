/*
 * Single-method callback that reports whether a token check found it valid.
 */
package com.calrarex.pay.callback;

public interface CheckTokenCallback {
    void onCheckToken(boolean valid);
}
