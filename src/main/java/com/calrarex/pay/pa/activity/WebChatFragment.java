/*
 * Builds a fixed screen from the pay_show_icon layout, with a message telling the user to pay in
 * WeChat once the details are confirmed and a back image on its icon, and keeps the fragment
 * instance when the activity is recreated.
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

public class WebChatFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance through configuration changes such as rotation, so onCreate does not
		// run again when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The supplied inflater and container are ignored; generateView inflates from the activity
		// with a null root, so no layout params from the container are applied.
		View root = generateView();
		return root;
	}
	
	View generateView(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.pay_show_icon, null);
        ImageView image_icon = (ImageView) v.findViewById(R.id.image_icon);
        
        TextView text_message = (TextView) v.findViewById(R.id.message);
        text_message.setText("确认无误后去微信付款");
        image_icon.setImageResource(R.drawable.weichar_back_image);
        return v;
	}
}
