/*
 * Both constructors call initWindow after the PopupWindow setup, so every forum popup gets the
 * same focus and outside-touch behaviour. A non-null background drawable is always set, which
 * clearBackground can later make transparent on the content's parent.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** Base of the forum popups: focusable, closes on an outside touch, on a white backdrop. */
public class ForumPopupWindow extends PopupWindow {

    public ForumPopupWindow(Context context) {
        super(context);
        initWindow();
    }

    public ForumPopupWindow(Context context, View parent, int width, int height) {
        super(parent, width, height);
        initWindow();
    }

    private void initWindow() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** Once shown, makes the backdrop behind the content transparent, so only the content draws. */
    public void clearBackground() {
        View content = getContentView();
        // Does nothing before a content view is set or before the popup is shown, since the
        // content then has no View parent.
        if (content != null && content.getParent() instanceof View) {
            ((View) content.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
