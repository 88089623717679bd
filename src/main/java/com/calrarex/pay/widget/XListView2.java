package com.calrarex.pay.widget;

import android.content.Context;
import android.util.AttributeSet;

/** XListView that also tells whether its header is refreshing. */
public class XListView2 extends XListView {

    public XListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
