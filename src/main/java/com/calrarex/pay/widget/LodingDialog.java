/*
 * Builds a themed dialog whose only content is a centred spinner above a fixed loading line. It
 * stays open on outside touches, so the caller must dismiss it when the work ends; showdialog only
 * calls show.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Progress dialog: a spinner with a "loading" line, shown while a request runs. */
public class LodingDialog extends Dialog {

    public LodingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 20 dp in pixels: at a density of 3.0 the padding is 60 px on each side.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("正在加载...");
        content.addView(message);
        setContentView(content);
        setCanceledOnTouchOutside(false);
    }

    public void showdialog() {
        show();
    }
}
