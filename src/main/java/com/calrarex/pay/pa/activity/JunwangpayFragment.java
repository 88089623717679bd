/*
 * Collects a recharge card number and password from two text fields and returns them as a
 * RechargeCardData. onCreateView inflates the layout and keeps references to both fields, and
 * getData reads them later. getData therefore works only after the view has been created.
 */
package com.calrarex.pay.pa.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrarex.pay.R;
import com.calrarex.pay.pa.dto.RechargeCardData;

public class JunwangpayFragment extends Fragment {

    private EditText rechargecardInputCardno;
    private EditText rechargecardInputCardpass;
    private Context context;

    public JunwangpayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        context = getActivity();
        View view = inflater.inflate(R.layout.papa_junwang_freagment_layout, null);
        rechargecardInputCardno = (EditText) view.findViewById(R.id.rechargecardInputCardno);
        rechargecardInputCardpass = (EditText) view.findViewById(R.id.rechargecardInputCardpass);
        return view;
    }

    /**
     * Builds a new object on every call from the current field text, trimmed at both ends. An
     * empty field gives an empty string rather than null.
     */
    public RechargeCardData getData() {
        RechargeCardData rechargeCardData = new RechargeCardData();
        rechargeCardData.setCard_id(rechargecardInputCardno.getText().toString().trim());
        rechargeCardData.setCard_pass(rechargecardInputCardpass.getText().toString().trim());
        return rechargeCardData;
    }
}
