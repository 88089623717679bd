/*
 * Lets the user pay an order from one of two in-app balances, pabi or hongbao, and/or from
 * coupons, and reports the choice to the host PaayActivity through getPayType, getCardID and
 * getCouponPay. The host passes in wallet and coupon data with setCouponData, and setData turns it
 * into balance labels and a default choice. The two checkboxes act as a radio pair: every path
 * that checks one first runs hidAll, which clears both. Unless mixed pay is on, picking a balance
 * drops the coupon choice and picking coupons drops the balances. The retained instance keeps
 * fields, including the selection, across view rebuilds.
 */
package com.calrarex.pay.pa.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.CouponsData;
import com.calrarex.pay.pa.dto.WalletData;
import com.calrarex.pay.pa.interfaces.CardIDNumber;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PapapayFragment extends Fragment implements View.OnClickListener{
    CheckBox pabiCheckBox,hongbaoCheckBox;
    private TextView getHongbao,getPabi,papa_copuon_select_message,papa_copuon_notice,noteText;
    private LinearLayout coupon;
    private RelativeLayout pabiPay,hongbaoPay;
    private TextView pabiNumber,hongbaoNumber;
    private List<CouponsData> couponsDatas;
    private WalletData walletData;
    private PaayActivity activity;
    /**
     * Comma-joined keys of the coupons picked in the dialog, or empty when none are picked;
     * hideCoupon leaves it alone, so callers clear it themselves.
     */
    private String cardID;
    private boolean isCoupon = false;
    /**
     * When true, coupons may be combined with a balance, so choosing either one no longer clears
     * the other.
     */
    private boolean isMixPay=false;//是否混合
    /**
     * True only while onCreateView's own setData call runs on a rebuilt view, so that setData
     * skips its default choice.
     */
    private boolean keepChoice = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, and with it walletData, couponsDatas, cardID and isCoupon, when the
        // activity is recreated.
        setRetainInstance(true);
        // Views from an earlier call, if any (the pane is shown again after another channel's,
        // or the configuration changed), still hold the user's choice.
        boolean rebuilt = pabiCheckBox!=null;
        boolean pabiWas = rebuilt && pabiCheckBox.isChecked();
        boolean hongbaoWas = rebuilt && hongbaoCheckBox.isChecked();
        CharSequence couponText = rebuilt ? papa_copuon_select_message.getText() : null;
        activity =  (PaayActivity)getActivity();
        View v = inflater.inflate(R.layout.papapay_fragment_layout,null);
        pabiCheckBox = (CheckBox) v.findViewById(R.id.pabiCheckBox);
        hongbaoCheckBox = (CheckBox) v.findViewById(R.id.hongbaoCheckBox);
        papa_copuon_select_message = (TextView) v.findViewById(R.id.papa_copuon_select_message);
        papa_copuon_notice = (TextView) v.findViewById(R.id.papa_copuon_notice);
        noteText = (TextView) v.findViewById(R.id.noteText);
        papa_copuon_select_message = (TextView) v.findViewById(R.id.papa_copuon_select_message);
        coupon = (LinearLayout) v.findViewById(R.id.coupon);
        pabiPay = (RelativeLayout) v.findViewById(R.id.pabiPay);
        hongbaoPay = (RelativeLayout) v.findViewById(R.id.hongbaoPay);
        pabiNumber = (TextView) v.findViewById(R.id.pabiNumber);
        hongbaoNumber  = (TextView) v.findViewById(R.id.hongbaoNumber);
        getPabi = (TextView) v.findViewById(R.id.getPabi);
        getHongbao = (TextView) v.findViewById(R.id.getHongbao);
        getHongbao.setOnClickListener(this);
        getPabi.setOnClickListener(this);
        pabiPay.setOnClickListener(this);
        hongbaoPay.setOnClickListener(this);
        coupon.setOnClickListener(this);
        // Within its own listener, nested setChecked calls on the same box change its state
        // without firing the listener again, so hidAll followed by setChecked(true) leaves only
        // this box checked and does not recurse.
        pabiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(!isMixPay){
                        // Without mixed pay, a balance and coupons cannot be combined, so any
                        // picked coupons are dropped with a toast.
                        if(StringUtils.isNotEmpty(cardID)){
                            cardID = "";
                            ToastUtils.getInstance(activity).showToastSystem("暂不支持啪币红包混合使用");
                        }
                    }
                    hidAll();
                    pabiCheckBox.setChecked(true);
                }
            }
        });
        hongbaoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(!isMixPay){
                        if(StringUtils.isNotEmpty(cardID)){
                            cardID = "";
                            ToastUtils.getInstance(activity).showToastSystem("暂不支持啪币红包混合使用");
                        }
                    }
                    hidAll();
                    hongbaoCheckBox.setChecked(true);
                }
            }
        });
        // The flag is set only around this call; setCouponData's later calls to setData still pick
        // a default.
        keepChoice = rebuilt;
        setData();
        keepChoice = false;
        if(rebuilt){
            // Hongbao is restored before pabi, the same order getPayType uses, and the earlier
            // coupon label is put back over the one setData just wrote.
            if(hongbaoWas){
                hongbaoCheckBox.setChecked(true);
            }else if(pabiWas){
                pabiCheckBox.setChecked(true);
            }
            papa_copuon_select_message.setText(couponText);
        }
        return v;
    }
    /**
     * Balances arrive as integer strings in hundredths. A parse failure, or views that do not
     * exist yet, throws inside the try, so nothing below the failing line runs; onCreateView calls
     * this again once the views are found.
     */
    private void setData(){
        try{
            if(walletData!=null){
                int money = activity.getPayMoney();
                int pabi = Integer.parseInt(walletData.getMoney());
                int red = Integer.parseInt(walletData.getRed_envelope());
                // For example, 1234 becomes 12.34 on the label.
                double pabiD = Math.round(pabi) /100.00;
                double redD = Math.round(red) /100.00;
                pabiNumber.setText(Html.fromHtml("啪币余额： <font color='"+"0xfc3f5e"+"' >"+pabiD+"</font>"), TextView.BufferType.SPANNABLE);
                hongbaoNumber.setText(Html.fromHtml("红包余额： <font color='"+"0xfc3f5e"+"' >"+redD+"</font>"), TextView.BufferType.SPANNABLE);
                // The default goes to the first balance larger than the payable amount. For
                // example, money 500 with pabi 300 and red 800 checks hongbao. If the two are
                // equal, or both balances are too small, nothing is checked.
                if(keepChoice){
                    // The view is being rebuilt, and the earlier choice is put back by onCreateView.
                }else if(money<pabi){
                    //啪币支付
                    pabiCheckBox.setChecked(true);
                }else if(money<red){
                    //红包支付
                    hongbaoCheckBox.setChecked(true);
                }
            }
            if(couponsDatas!=null&&couponsDatas .size()>0){
                papa_copuon_select_message.setText(Html.fromHtml("可用代金券<font color='"+"0xfc3f5e"+"' >"+couponsDatas.size()+"</font>张"), TextView.BufferType.SPANNABLE);
            }else{
                papa_copuon_select_message.setText("您还没有可用代金券");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Can be called before the views exist, which is why noteText is null-checked here.
     */
    public void setCouponData(List<CouponsData> couponsDatas,WalletData walletData,boolean isMixPay){
        this.couponsDatas = couponsDatas;
        this.walletData = walletData;
        this.isMixPay = isMixPay;
        setData();
        if(isMixPay&&noteText!=null){
            noteText.setText("(已支持和啪币、红包混合使用)");
        }
    }

    /**
     * Hongbao wins over pabi, and pabi over coupons. With mixed pay, coupons picked next to a
     * balance still return the balance type, so callers also read getCouponPay and getCardID. If
     * nothing is chosen, the user sees a toast and the result is an empty string.
     */
    public String getPayType(){
        String payType = "";
        if(hongbaoCheckBox.isChecked()){
            payType = "red_envelope";
        }else if(pabiCheckBox.isChecked()){
            payType = "wallet";
        }else if(isCoupon){
            payType = "coupon";
        }else{
            ToastUtils.getInstance(activity).showToastSystem("请选择支付方式");
        }
        return payType;
    }
    public boolean getCouponPay(){
        return isCoupon;
    }
    public String getCardID(){
        return cardID;
    }


    /**
     * Unchecking both boxes fires each listener with false, which does nothing.
     */
    private void hidAll(){
        hongbaoCheckBox.setChecked(false);
        pabiCheckBox.setChecked(false);
        if(!isMixPay){
            hideCoupon();
        }
    }
    /**
     * Resets only the coupon flag and label back to the available count; cardID is left unchanged.
     */
    private void hideCoupon(){
        isCoupon = false;
        if(couponsDatas!=null&&couponsDatas .size()>0){
            papa_copuon_select_message.setText(Html.fromHtml("可用代金券<font color='"+"0xfc3f5e"+"' >"+couponsDatas.size()+"</font>张"), TextView.BufferType.SPANNABLE);
        }else{
            papa_copuon_select_message.setText("您还没有可用代金券");
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.coupon) {
                // The current coupon choice, and the balances too without mixed pay, are cleared
                // before the dialog opens, so closing it without a pick leaves no coupon selected.
                if(couponsDatas!=null&&couponsDatas.size()>0){
                    if(isMixPay){
                        hideCoupon();
                    }else{
                        hidAll();
                    }
                    cardID = "";
                    Dialog dialog = DialogUtils.createCouponDialog(activity, couponsDatas, new CardIDNumber() {
                        @Override
                        public void getCardIdNUmbers(Map<String, CouponsData> checkedList) {
                            Set<String> set = checkedList.keySet();
                            Iterator<String> setiter = set.iterator();
                            StringBuffer list = new StringBuffer();
                            int number = 0;
                            while (setiter.hasNext()) {
                                String key = setiter.next();
                                list.append(key+",");

                                CouponsData data = checkedList.get(key);
                                number += data.getMoney();
                            }
                            String allkey = list.toString();
                            String finalKey = allkey.substring(0, allkey.length()-1);
                            double dd = Math.round(number) /100.00;
                            cardID =finalKey;
                            // This must run before isCoupon is set, because hideCoupon resets that
                            // flag and the label.
                            if(isMixPay){
                                hideCoupon();
                            }else{
                                hidAll();
                            }
                            isCoupon = true;
                            papa_copuon_select_message.setText(Html.fromHtml("已选择代金券<font color='"+"0xfc3f5e"+"' >"+dd+"</font>元"), TextView.BufferType.SPANNABLE);
                        }
                    },activity.getPayMoney(),isMixPay);
                    dialog.show();
                }else{
                    ToastUtils.getInstance(activity).showToastSystem("您没有可用代金券");
                }

        } else if (id == R.id.hongbaoPay) {
                hidAll();
                hongbaoCheckBox.setChecked(true);

        } else if (id == R.id.pabiPay) {
                hidAll();
                pabiCheckBox.setChecked(true);

        } else if (id == R.id.getPabi) {
                IntentUtil.getInstance(activity).goShareWebActivity(activity,"http://h5.pay-sdk.example/help_wallet.html");
        } else if (id == R.id.getHongbao) {
                IntentUtil.getInstance(activity).goShareWebActivity(activity,"http://h5.pay-sdk.example/help_wallet.html");
        }
    }
}
