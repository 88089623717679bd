/*
 * Single-method callback that hands the exit dialog's LogoutResult to its caller.
 */
package com.calrarex.pay.callback;

import com.calrarex.pay.pa.dto.LogoutResult;

/** Receives the exit dialog's choice: 1001 exit game, 1002 community, 1003 cancel. */
public interface PpaLogoutCallback {
    void onLoginOut(LogoutResult logoutResult);
}
