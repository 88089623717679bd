/*
 * Builds its whole layout in code: a vertical white panel holding a bold centred title, a content
 * line and a row of two equal-width buttons. The setters change these views' texts, visibility and
 * click listeners, and show, dismiss and isShowing pass straight to the wrapped Dialog. Listeners
 * are attached only to the buttons, so a click does not close the dialog unless the listener calls
 * dismiss.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-button confirm dialog with a title and optional content. It wraps a Dialog instead of
 * extending one: subclasses name View.OnClickListener by its simple name, which inside a
 * DialogInterface subtype would mean DialogInterface.OnClickListener.
 */
public class ForumDialog {
    private final Dialog dialog;
    private final TextView title;
    private final TextView content;
    private final Button negative;
    private final Button positive;

    public ForumDialog(Context context) {
        dialog = new Dialog(context);
        // Must run before setContentView below, because a window feature cannot be requested once
        // content is added. It removes the Dialog's own title bar so only the TextView title
        // shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels: at density 2.0 this is 32 px, and the panel's bottom padding is half of
        // it, 16 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);
        title = new TextView(context);
        title.setTextColor(0xFF222222);
        // A plain number here is taken as sp, so the title scales with the user's font size
        // setting.
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        content = new TextView(context);
        content.setTextColor(0xFF555555);
        content.setPadding(0, padding, 0, 0);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, padding, 0, 0);
        negative = new Button(context);
        positive = new Button(context);
        positive.setTextColor(0xFFF47500);
        // Width 0 with weight 1 on both buttons splits the row's width equally between them,
        // whatever their text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(negative, params);
        // The second button gets its own copy of the params, so the two views do not share one
        // LayoutParams object.
        buttons.addView(positive, new LinearLayout.LayoutParams(params));
        root.addView(buttons);
        dialog.setContentView(root);
    }

    /**
     * Returns this for chaining, which none of the other setters do.
     */
    public ForumDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public void setContent(String text) {
        content.setText(text);
    }

    /**
     * Takes a View visibility constant: View.GONE also removes the content's top padding from the
     * layout, while View.INVISIBLE keeps the space.
     */
    public void setContentVisibility(int visibility) {
        content.setVisibility(visibility);
    }

    public void setPositiveText(String text) {
        positive.setText(text);
    }

    public void setNegativeText(String text) {
        negative.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
