/*
 * Builds dialogs: the exit dialog with its float-icon handling, a loading dialog, confirm dialogs
 * for deleting a saved login and for an expired token, and a coupon picker laid out in code. Each
 * method only creates and returns its dialog, and the caller shows it. The work happens inside
 * listeners. The account and token dialogs call into PALoginActivity, AccountUtil and a static
 * flag on MGMainActivity. The coupon picker gathers choices in a map that it hands to a
 * CardIDNumber on confirm.
 */
package com.calrarex.pay.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.CouponsData;
import com.calrarex.pay.pa.interfaces.CardIDNumber;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.widget.LodingDialog;
import com.calrarex.pay.widget.PaExtDialog;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DialogUtils {

    /**
     * The exit dialog. Shown for the signed-in account it hides the float icon (PaExtDialog.onShow);
     * closed without a choice it brings the icon back.
     */
    public static PaExtDialog doLogout(final Activity activity, PpaLogoutCallback callback, int openUid) {
        final PaExtDialog dialog = new PaExtDialog(activity, R.style.MyDialog, callback, openUid);
        // PaExtDialog.onShow runs from the show listener, so it happens each time the dialog
        // appears, not when it is built.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.onShow();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only dismiss type 1 starts FloatWindowService again, from the activity passed
                // in; any other type leaves the icon as onShow left it.
                if (dialog.getDismisType() == 1) {
                    activity.startService(new Intent(activity, FloatWindowService.class));
                }
            }
        });
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context, String msg) {
        return new LodingDialog(context, R.style.MyprogressDialog);
    }

    public static Dialog createDellAccountDialog(final PALoginActivity activity, final String account) {
        // Removal happens only on 删除; 取消 has no listener, so all it does is AlertDialog's default
        // dismiss.
        return new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定删除账号" + account + "的登录记录吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.dellAccount(account);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /** The web page found the token expired: sign out and go to the login screen, as the page's own logout does. */
    public static Dialog createTokenFailedDialog(final Activity activity) {
        // Not cancelable, so Back and outside taps cannot close it, and 重新登录 is the only way out.
        return new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(activity.getString(R.string.forum_user_login_invalid))
                .setCancelable(false)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sign-out comes first, then the static MGMainActivity.showFloatWindow
                        // flag shared with that class is cleared. Only after that is this screen
                        // finished and the login screen started from it; startActivity still works
                        // on an activity that is finishing.
                        AccountUtil.getInstance(activity).accountLoginOut(activity);
                        MGMainActivity.showFloatWindow = false;
                        activity.finish();
                        activity.startActivity(new Intent(activity, PALoginActivity.class));
                    }
                })
                .create();
    }

    /**
     * Coupon choice, keyed by coupon id. A coupon can be added only while the chosen ones are worth
     * less than the price (cents); without mixed pay the coupons alone must cover it.
     */
    public static Dialog createCouponDialog(final Activity activity, List<CouponsData> coupons, final CardIDNumber cardIDNumber,
                                            final int payMoney, final boolean isMixPay) {
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
        // Keyed by coupon id, so two coupons with one id count once. LinkedHashMap keeps them in
        // the order they were ticked.
        final Map<String, CouponsData> checkedList = new LinkedHashMap<String, CouponsData>();
        // padding is 16dp in pixels; yuan turns cents into yuan with at most two decimals, e.g.
        // 1050 shows as 10.5 and 1000 as 10.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        DecimalFormat yuan = new DecimalFormat("0.##");

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText("选择代金券");
        title.setTextColor(0xFF222222);
        title.setTextSize(18);
        root.addView(title);

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final CouponsData coupon : coupons) {
            CheckBox item = new CheckBox(activity);
            item.setText(yuan.format(coupon.getMoney() / 100.0) + "元代金券");
            item.setTextColor(0xFF222222);
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // The limit is checked before adding, so the last coupon may overshoot: at
                    // price 1000 with 800 chosen, a 500 coupon is still accepted (1300), and any
                    // further tick is then undone. That undo calls this listener again with
                    // isChecked false, and the remove finds nothing to remove.
                    if (!isChecked) {
                        checkedList.remove(coupon.getId());
                    } else if (sumMoney(checkedList) >= payMoney) {
                        button.setChecked(false);
                        ToastUtils.getInstance(activity).showToastSystem("已选代金券足够支付");
                    } else {
                        checkedList.put(coupon.getId(), coupon);
                    }
                }
            });
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        // Height 0 with weight 1 gives the scrolling list whatever height the title and button
        // leave.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isMixPay any non-empty choice passes, even 800 against a price of 1000;
                // without it that total is refused.
                if (checkedList.isEmpty()) {
                    ToastUtils.getInstance(activity).showToastSystem("请选择代金券");
                } else if (!isMixPay && sumMoney(checkedList) < payMoney) {
                    ToastUtils.getInstance(activity).showToastSystem("代金券金额不足");
                } else {
                    // The dialog closes first, then the live map itself, not a copy, goes to the
                    // callback in tick order.
                    dialog.dismiss();
                    cardIDNumber.getCardIdNUmbers(checkedList);
                }
            }
        });
        root.addView(confirm);
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * Total of the chosen coupons in cents, 0 for an empty map.
     */
    private static int sumMoney(Map<String, CouponsData> coupons) {
        int sum = 0;
        for (CouponsData coupon : coupons.values()) {
            sum += coupon.getMoney();
        }
        return sum;
    }
}
