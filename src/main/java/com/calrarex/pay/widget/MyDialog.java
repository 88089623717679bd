/*
 * Adds nothing to Dialog beyond a constructor that applies the caller's theme.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;

/** Plain dialog in the given theme; callers set their own content view. */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }
}
