/*
 * Shows a grid of twelve card-issuer tiles, each pairing an icon drawable with a text label.
 * onCreateView refills the field list, inflates the layout, styles the GridView and passes the
 * list to UnionAdapter with the hosting activity as context. Because the instance is retained, the
 * same list object survives view recreation.
 */
package com.calrarex.pay.pa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calrarex.pay.R;
import com.calrarex.pay.adapter.UnionAdapter;
import com.calrarex.pay.adapter.UnionItem;

import java.util.ArrayList;
import java.util.List;

public class CreditCardFragment extends Fragment {
	/**
	 * Starts empty with zero capacity and grows as entries are added; the adapter receives this
	 * same list reference.
	 */
	private List<UnionItem> unionItems = new ArrayList<UnionItem>(0);
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Retaining keeps this object and its field across configuration changes such as rotation,
		// while onCreateView still runs for each new view.
		setRetainInstance(true);

		// The retained instance keeps its list when the view is recreated
		unionItems.clear();

		// Tiles appear in the grid in the order they are added here.
		unionItems.add(new UnionItem(R.drawable.gsyh_papa, "工商银行"));
		unionItems.add(new UnionItem(R.drawable.jsyh_papa, "建设银行"));
		unionItems.add(new UnionItem(R.drawable.zsyh_papa, "招商银行"));
		unionItems.add(new UnionItem(R.drawable.zgyh_papa, "中国银行"));
		unionItems.add(new UnionItem(R.drawable.gdyh_papa, "光大银行"));
		
		unionItems.add(new UnionItem(R.drawable.yzcx_papa, "邮政银行"));
		unionItems.add(new UnionItem(R.drawable.xyyh_papa, "兴业银行"));
		unionItems.add(new UnionItem(R.drawable.gfyh_papa, "广发银行"));
		unionItems.add(new UnionItem(R.drawable.pfyh_papa, "浦发银行"));

		unionItems.add(new UnionItem(R.drawable.msyh_papa, "民生银行"));
		unionItems.add(new UnionItem(R.drawable.zxyh_papa, "中信银行"));
		unionItems.add(new UnionItem(R.drawable.payh_papa, "平安银行"));
		
		// Inflated with a null parent, so the layout root's XML layout parameters are not resolved
		// against a container.
		View v = inflater.inflate(R.layout.unionpay_fragment_layout, null);
		GridView gridView = (GridView)v.findViewById(R.id.grideView);
        // These spacing values are raw pixels, so the gaps look smaller on denser screens.
        gridView.setVerticalSpacing(25);
        gridView.setHorizontalSpacing(25);
        // The selector drawable is drawn behind the pressed or focused cell.
        gridView.setSelector(R.drawable.alph_drawable);
		gridView.setAdapter(new UnionAdapter(getActivity(), unionItems));
		
		return v;
	}
}
