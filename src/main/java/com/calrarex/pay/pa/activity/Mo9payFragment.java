/*
 * Shows a fixed screen with one icon and a message asking the user to confirm the details before
 * paying through the play-first-pay-later channel. It reads no input and returns no data.
 */
package com.calrarex.pay.pa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarex.pay.R;

public class Mo9payFragment extends Fragment {
    public Mo9payFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is kept across configuration changes, but the view is still inflated again,
        // so the text and image are set on every call.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.pay_show_icon, null);
        ImageView image_icon = (ImageView) view.findViewById(R.id.image_icon);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("确认无误后去使用先玩后付（mo9）付款");
        image_icon.setImageResource(R.drawable.mo9_back_image);
        return view;
    }

}
