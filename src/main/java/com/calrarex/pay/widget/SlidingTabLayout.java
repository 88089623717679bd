/*
 * A horizontal scroll view holding one LinearLayout of tab views, with an indicator drawn along
 * its bottom edge in onDraw. Subclasses add tabs through addTextTab, addIconTab or addTab and set
 * tabCount. They call updateTabStyles and scrollToChild when the current tab changes. onDraw reads
 * currentPosition and currentPositionOffset to place the line. Sizes are fixed in the constructor
 * from screen density: 24 dp tab padding, a 2 dp line, a 52 dp scroll offset and 14 sp text.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Horizontal strip of tabs with an indicator line under the current one. Subclasses fill
 * tabsContainer from their items in notifyDataSetChanged.
 */
public abstract class SlidingTabLayout extends HorizontalScrollView {
    protected int indicatorColor = 0xFF666666;
    /** Indicator width as a share of the tab width. */
    protected float indicatorRatioH = 1.0f;
    protected int tabPadding;
    protected ViewPager.OnPageChangeListener delegatePageListener;
    protected LinearLayout tabsContainer;
    protected int tabCount;
    protected int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way toward the next tab; onDraw moves the indicator by it.
     */
    protected float currentPositionOffset = 0f;
    protected int tabBackgroundResId = 0;
    protected int tabTextSize;
    protected Typeface tabTypeface = null;
    protected int tabTypefaceStyle = Typeface.NORMAL;
    protected int tabTextColor = 0xFF666666;
    protected int tabTextSelectedColor = 0xFFF47500;
    protected boolean textAllCaps = false;
    protected Locale locale;
    protected boolean shouldExpand = false;
    protected LinearLayout.LayoutParams defaultTabLayoutParams;
    protected LinearLayout.LayoutParams expandedTabLayoutParams;

    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private int scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab row to the strip's width when the tabs are narrower.
        // setWillNotDraw(false) is needed because otherwise this ViewGroup skips onDraw, where the
        // indicator is drawn.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        tabPadding = (int) (24 * density);
        indicatorHeight = (int) (2 * density);
        scrollOffset = (int) (52 * density);
        // scaledDensity makes the text follow the user's font size setting. updateTabStyles
        // applies the value in pixels.
        tabTextSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        locale = getResources().getConfiguration().locale;
        tabsContainer = new LinearLayout(context);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Width 0 with weight 1 shares the width equally among tabs when shouldExpand is set.
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public abstract void notifyDataSetChanged();

    /** Text tabs: the current one in the selected colour. */
    protected void updateTabStyles() {
        // Expects tabsContainer to hold at least tabCount children. Tabs that are not TextViews,
        // such as icon tabs, get only the background.
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackgroundResId);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTypeface(tabTypeface, tabTypefaceStyle);
                tab.setTextColor(i == currentPosition ? tabTextSelectedColor : tabTextColor);
                tab.setSelected(i == currentPosition);
                tab.setAllCaps(textAllCaps);
            }
        }
    }

    /** Scrolls so the tab at position (plus offset px) sits scrollOffset from the left edge. */
    public void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab with no offset stays flush left. Any other target lands scrollOffset from
        // the left edge. For example, a tab whose left is 400 px with scrollOffset 104 px gives
        // scrollX 296. HorizontalScrollView clamps the result to its scroll range.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    protected void addTextTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTab(position, tab);
    }

    protected void addIconTab(int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        addTab(position, tab);
    }

    protected void addTab(int position, View tab) {
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // shouldExpand is read only when a tab is added, so changing it affects only tabs added
        // afterwards.
        tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing when the current position points past the existing children, for example
        // before any tabs are added.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Between two tabs the line slides toward the next one by the offset.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend between the two tabs. At offset 0.25, with the current tab spanning 0
            // to 100 and the next 100 to 220, left is 25 and right is 130.
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        // Trims both ends equally so the line is indicatorRatioH of the tab width. For example, a
        // ratio of 0.8 on a 100 px tab leaves 10 px off each side.
        float inset = (right - left) * (1f - indicatorRatioH) / 2f;
        indicatorPaint.setColor(indicatorColor);
        int height = getHeight();
        // The line fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left + inset, height - indicatorHeight, right - inset, height, indicatorPaint);
    }
}
