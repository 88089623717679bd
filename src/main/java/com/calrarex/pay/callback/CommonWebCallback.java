/*
 * Single-method contract for offering a key code and its KeyEvent to a hosted web page.
 */
package com.calrarex.pay.callback;

import android.view.KeyEvent;

/** A hosted web page that may consume a key press (returns true when it did, e.g. went back in history). */
public interface CommonWebCallback {
    boolean onKeydown(int keyCode, KeyEvent event);
}
