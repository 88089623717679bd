/*
 * Fills the base strip with one text tab per ForumTabBean name. It always aligns the current tab
 * to the strip's start instead of following a page offset. Tab taps, scrollToChild calls and every
 * scroll of the view all end in notifyScroll. notifyScroll passes the listener the current
 * position, the base scrollOffset and scrollX.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calrarex.pay.pa.dto.ForumBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip of forum tab names (the forum twin of SlidingTabGiftLayout). Reports taps and every
 * scroll of the strip (position, offset, scrollX), so a second strip can follow it.
 */
public class SlidingTabForumLayout extends SlidingTabLayout {
    private List<ForumBean.ForumTabBean> items;
    private OnForumSlidingTabListener mListener;

    public SlidingTabForumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext();
    }

    /**
     * Orange indicator at 80% of the tab width. These values are set after the base constructor,
     * so they replace its defaults.
     */
    void initWithContext() {
        this.indicatorColor = 0xfff47500;
        this.indicatorRatioH = 0.8F;
    }

    public interface OnForumSlidingTabListener {
        void onScroll(int position, int offset, int scrollX);
        void onItemClick(int position);
    }

    /** Copies the list, so later changes to the caller's list do not change the tabs. */
    public void setItem(List<ForumBean.ForumTabBean> items) {
        this.items = new ArrayList<ForumBean.ForumTabBean>(items);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // A null list, as before the first setItem, gives zero tabs.
        tabCount = items == null ? 0 : items.size();
        for (int i = 0; i < tabCount; i++) {
            addTextTab(i, items.get(i).getTab_name());
        }
        updateTabStyles();
        // Children have no widths until the next layout; scroll to the current tab then, once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so later layouts do not jump the strip back to the
                // current tab.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollToChild(currentPosition, 0);
            }
        });
    }

    /** Selects the tab and aligns the strip with its start; the offset is ignored, as in the gift strip. */
    @Override
    public void scrollToChild(int position, int offset) {
        currentPosition = position;
        // The offset is forced to 0, so the base onDraw never slides this strip's indicator
        // between tabs.
        currentPositionOffset = 0;
        // Guards positions past the last tab. The position is still stored and the listener still
        // told, but no scroll happens.
        if (tabsContainer.getChildAt(currentPosition) != null) {
            super.scrollToChild(currentPosition, 0);
        }
        notifyScroll();
        updateTabStyles();
        invalidate();
    }

    @Override
    protected void addTab(final int position, View tab) {
        super.addTab(position, tab);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToChild(position, 0);
                if (mListener != null) mListener.onItemClick(position);
            }
        });
    }

    public void setOnForumSlidingTabListener(OnForumSlidingTabListener l) {
        mListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyScroll();
    }

    private void notifyScroll() {
        if (mListener != null) mListener.onScroll(currentPosition, getScrollOffset(), getScrollX());
    }
}
