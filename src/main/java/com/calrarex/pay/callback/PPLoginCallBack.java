/*
 * Single-method callback that hands the finished login's LoginResult to its caller.
 */
package com.calrarex.pay.callback;

import com.calrarex.pay.pa.business.LoginResult;

/** Receives the login result: 1001 ok, 1002 failed, 1003 cancelled. */
public interface PPLoginCallBack {
    void onLoginFinish(LoginResult result);
}
