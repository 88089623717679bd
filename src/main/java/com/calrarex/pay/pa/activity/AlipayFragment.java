/*
 * Builds a simple view showing an icon and a fixed prompt telling the user to go to Alipay to pay
 * once the details are confirmed.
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

public class AlipayFragment extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Asks the framework to keep this fragment instance across configuration changes instead
		// of recreating it.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.pay_show_icon, null);
		ImageView image_icon = (ImageView) view.findViewById(R.id.image_icon);
		TextView message_text = (TextView) view.findViewById(R.id.message);
		message_text.setText("确认无误后去支付宝付款");
		image_icon.setImageResource(R.drawable.alipay_back_image);
		return view;
	}


}
