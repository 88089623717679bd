/*
 * Shows a dialog with an advert image and two action images, and reports the user's choice to a
 * PpaLogoutCallback as a LogoutResult. onCreate inflates the layout, loads the advert from JSON
 * stored through PrefUtil, and wires the click handlers. onShow then picks one of two modes by
 * comparing openAppid with the stored account's uid. The dismissType field records that mode and
 * the last action, and getDismisType exposes it to the caller.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.core.DimensUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.Utile.AsyncBitmapLoader;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.AdUrlData;
import com.calrarex.pay.pa.dto.LogoutResult;
import com.calrarex.pay.pa.service.FloatWindowService;

public class PaExtDialog extends Dialog {

    private AccountBean accountBean;
    private int openAppid;
    private Context context;
    private TextView extText;
    private TextView cancle;
    private PpaLogoutCallback ppaLogoutCallback;
    /**
     * Starts at 0. onShow sets it to 1 only when the account uid matches openAppid; the extApp
     * handler and the matching branch of the enterForm handler put it back to 0.
     */
    private int dismissType = 0;

    /**
     * Leaves accountBean and ppaLogoutCallback null and openAppid 0, so onShow takes its second
     * branch.
     */
    public PaExtDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PaExtDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    /**
     * Only this constructor sets the callback and account, and onCreate, onShow and the
     * click handlers all use them.
     */
    public PaExtDialog(Context context, int theme, PpaLogoutCallback ppaLogoutCallback, int openAppid) {
        super(context, theme);

        // Captures the account at construction. onShow and the enterForm handler compare its uid
        // with openAppid, and a null result sends both to their second branch.
        accountBean = AccountUtil.getInstance(context).getAccountData();
        this.context = context;
        this.ppaLogoutCallback = ppaLogoutCallback;
        this.openAppid = openAppid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.papa_loginout_dialog, null);

        ImageView adImage = (ImageView) contentView.findViewById(R.id.adImage);
        ImageView extApp = (ImageView) contentView.findViewById(R.id.extApp);
        ImageView enterForm = (ImageView) contentView.findViewById(R.id.enterForm);
        cancle = (TextView) contentView.findViewById(R.id.cancle);
        extText =  (TextView) contentView.findViewById(R.id.extText);

        setContentView(contentView);
        setCancelable(true);
        /********************************* iamgeView begin ***************************************/

        AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
        try {
            // An empty stored string leaves adUrlData null, so no image loads and the click
            // listener returns without acting. adUrlData is final so that the anonymous listener
            // can capture it.
            String adJson = PrefUtil.getAd(context);
            final AdUrlData adUrlData;
            if (StringUtils.isEmpty(adJson)) {
                adUrlData = null;
            } else {
                adUrlData = JsonMapper.getInstance().fromJson(adJson, AdUrlData.class);
            }

            if (adUrlData != null) {
                String url = adUrlData.getIcon();
                // A non-null return value is shown at once, and the callback also sets the image
                // on the ImageView it is handed when loading completes.
                Bitmap bitmap = asyncBitmapLoader.loadBitmap(adImage, url, new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
                if (bitmap != null) {
                    adImage.setImageBitmap(bitmap);
                }

            }
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adUrlData == null) {
                        return;
                    }
                    Context context = v.getContext();
                    IntentUtil.getInstance(context).start(adUrlData.getUrl());

                }
            });
        } catch (Exception ex) {
            // A failure while reading or parsing the advert is only printed, so the dialog still
            // builds. The two listeners below sit outside the try and are installed even then.
            ex.printStackTrace();
        }
        /********************************* iamgeView end ***************************************/

        extApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then reports code 1001 with the uid from PrefUtil, then resets
                // dismissType.
                PaExtDialog.this.dismiss();
                LogoutResult logoutResult = new LogoutResult();
                logoutResult.setCode(1001);
                logoutResult.setMessage("退出游戏");
                logoutResult.setOpenUid(PrefUtil.getInstance(context).getUid());
                ppaLogoutCallback.onLoginOut(logoutResult);
                dismissType = 0;
            }
        });
        enterForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same test as onShow. A matching uid reports 1002, calls
                // ForumUtil.goMGMainActivity and stops FloatWindowService. Any other case reports
                // 1003 and leaves dismissType unchanged. Both paths dismiss afterwards.
                if(accountBean!=null && openAppid== accountBean.getUid()){
                    LogoutResult logoutResult = new LogoutResult();
                    logoutResult.setCode(1002);
                    logoutResult.setMessage("进入社区 ");
                    ppaLogoutCallback.onLoginOut(logoutResult);
                    ForumUtil.goMGMainActivity(context,4);
                    dismissType = 0;
                    context.stopService(new Intent(context, FloatWindowService.class));
                }else{
                    LogoutResult logoutResult = new LogoutResult();
                    logoutResult.setCode(1003);
                    logoutResult.setMessage("取消");
                    ppaLogoutCallback.onLoginOut(logoutResult);
                }
                PaExtDialog.this.dismiss();
            }
        });
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DimensUtils.get308dp(context);
        layoutParams.height = DimensUtils.get200dp(context);
    }

    /**
     * Must run after onCreate, because the else branch writes to cancle and extText, which
     * onCreate assigns. The matching branch stops FloatWindowService and sets dismissType to 1;
     * otherwise both buttons are relabelled and dismissType is 0.
     */
    public void onShow(){
        if(accountBean!=null && openAppid== accountBean.getUid()){
            dismissType = 1;
            context.stopService(new Intent(context, FloatWindowService.class));
        }else{
            cancle.setText("取消");
            extText.setText("确定");
            dismissType = 0;
        }
    }

    public int getDismisType(){
        return dismissType;
    }
}
