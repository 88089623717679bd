/*
 * Collects a prepaid recharge card payment. The user taps one of three card-type images, which
 * sets type to 1, 2 or 3, highlights that image, changes the length hints for the inputs, and
 * calls updateStatus. updateStatus shows the allow or refuse panel and tells the host PaayActivity
 * to show or hide its pay button, depending on whether the order amount is one of that type's face
 * values. getData packs the type, the trimmed card number and password, and the amount for the
 * host.
 */
package com.calrarex.pay.pa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.pa.dto.RechargeCardData;

import java.util.ArrayList;
import java.util.List;

public class RechargeCardFragment extends Fragment {
    // 充值卡类型：1移动，2联通，3电信
    int type = 1;
    private ImageView chinamobileIv, chinaunicomIv, chinateleIv;
    /**
     * The order amount from the "pay_rmb" argument. It is compared as an exact string against
     * entries such as "50.00", so "50" or "50.0" matches no list.
     */
    private String rmb;
    private PaayActivity context;
    private TextView refuse;
    private TextView nominalValue;
    private EditText rechargecardInputCardno,rechargecardInputCardpass;
    private TextView spinner;
    private LinearLayout allow;
    private String moneyRMB = "";
    float payMoney = 0;
    List<String> yidongList = new ArrayList<>();
    List<String> liantongList = new ArrayList<>();
    List<String> dianxinList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is kept across activity recreation, but onCreateView still runs again and
        // calls initData again.
        setRetainInstance(true);
        context = (PaayActivity) getActivity();
        rmb = getArguments().getString("pay_rmb");
        View layout = inflater.inflate(R.layout.papa_recharge_freagment_layout, null);
        chinamobileIv = (ImageView) layout.findViewById(R.id.chinamobileIv);
        chinaunicomIv = (ImageView) layout.findViewById(R.id.chinaunicomIv);
        chinateleIv = (ImageView) layout.findViewById(R.id.chinateleIv);
        nominalValue = (TextView) layout.findViewById(R.id.nominalValue);
        rechargecardInputCardno = (EditText) layout.findViewById(R.id.rechargecardInputCardno);

        rechargecardInputCardpass = (EditText) layout.findViewById(R.id.rechargecardInputCardpass);
        spinner = (TextView) layout.findViewById(R.id.spinner);
        allow = (LinearLayout) layout.findViewById(R.id.allow);
        refuse = (TextView) layout.findViewById(R.id.refuse);
        rechargecardInputCardno.setHint("请输入充值卡号(17位)");
        rechargecardInputCardpass.setHint("请输入充值密码(18位)");
        initData();
        initListener();
        return layout;
    }

    private void initData() {
        // Every ".00" in the amount is removed: "50.00" shows as 面值50元, while "50.50" keeps its
        // decimals.
        spinner.setText("面值"+rmb.replace(".00","")+"元");

        // Calling this again appends the same values a second time; duplicates do not change the
        // contains checks in updateStatus.
        yidongList.add("10.00");
        yidongList.add("20.00");
        yidongList.add("30.00");
        yidongList.add("50.00");
        yidongList.add("100.00");
        yidongList.add("200.00");
        yidongList.add("300.00");
        yidongList.add("500.00");

        liantongList.add("20.00");
        liantongList.add("30.00");
        liantongList.add("50.00");
        liantongList.add("100.00");
        liantongList.add("200.00");
        liantongList.add("300.00");
        liantongList.add("500.00");


        dianxinList.add("10.00");
        dianxinList.add("20.00");
        dianxinList.add("30.00");
        dianxinList.add("50.00");
        dianxinList.add("100.00");
        dianxinList.add("200.00");

    }


    private void initListener() {
        chinamobileIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chinamobileIv.setImageResource(R.drawable.yidong_papa);
                chinaunicomIv.setImageResource(R.drawable.liantong2_papa);
                chinateleIv.setImageResource(R.drawable.dianxin2_papa);
                type = 1;
                // These repeat the defaults set in onCreateView, so tapping type 1 again restores
                // them after another type was chosen.
                rechargecardInputCardno.setHint("请输入充值卡号(17位)");
                rechargecardInputCardpass.setHint("请输入充值密码(18位)");

                updateStatus();
            }
        });
        chinaunicomIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                chinaunicomIv.setImageResource(R.drawable.liantong_papa);
                chinamobileIv.setImageResource(R.drawable.yidong2_papa);
                chinateleIv.setImageResource(R.drawable.dianxin2_papa);
                rechargecardInputCardno.setHint("请输入充值卡号(15位)");
                rechargecardInputCardpass.setHint("请输入充值密码(19位)");
                updateStatus();

            }
        });
        chinateleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                chinateleIv.setImageResource(R.drawable.dianxin_papa);
                chinamobileIv.setImageResource(R.drawable.yidong2_papa);
                chinaunicomIv.setImageResource(R.drawable.liantong2_papa);
                rechargecardInputCardno.setHint("请输入充值卡号(19位)");
                rechargecardInputCardpass.setHint("请输入充值密码(18位)");
                updateStatus();
            }
        });

    }

    /**
     * Nothing in onCreateView calls this, so the panels and the pay button keep their layout state
     * until an image is tapped or the host calls it. For example, an amount of "10.00" is allowed
     * for types 1 and 3 but refused for type 2, whose list starts at "20.00". Any type outside 1–3
     * changes nothing.
     */
    public void updateStatus(){
        if(type==1){
            if(!yidongList.contains(rmb)){
                allow.setVisibility(View.GONE);
                refuse.setVisibility(View.VISIBLE);
                context.setPayButnGone();
            }else{
                allow.setVisibility(View.VISIBLE);
                refuse.setVisibility(View.GONE);
                context.setPayButnVisible();
            }
        }else if(type==2){
            if(!liantongList.contains(rmb)){
                allow.setVisibility(View.GONE);
                refuse.setVisibility(View.VISIBLE);
                context.setPayButnGone();
            }else{
                allow.setVisibility(View.VISIBLE);
                refuse.setVisibility(View.GONE);
                context.setPayButnVisible();
            }
        }else if(type==3){
            if(!dianxinList.contains(rmb)){
                allow.setVisibility(View.GONE);
                refuse.setVisibility(View.VISIBLE);
                context.setPayButnGone();
            }else{
                allow.setVisibility(View.VISIBLE);
                refuse.setVisibility(View.GONE);
                context.setPayButnVisible();
            }
        }

    }

    /**
     * The inputs are trimmed but not checked against the lengths the hints give. type stays 1 if
     * no image was tapped.
     */
    public RechargeCardData getData() {
        RechargeCardData rechargeCardData = new RechargeCardData();
        rechargeCardData.setPay_type(type);
        rechargeCardData.setCard_id(rechargecardInputCardno.getText().toString().trim());
        rechargeCardData.setCard_pass(rechargecardInputCardpass.getText().toString().trim());
        rechargeCardData.setMoneyRMB(rmb);
        return rechargeCardData;
    }

    private static boolean isRechargeAvailable(float amount) {
        // An exact float comparison against whole amounts: 50f passes, while 50.5f and 200f do
        // not.
        return amount == 10 || amount == 20 || amount == 30 || amount == 50 || amount == 100 || amount == 300;
    }
}
