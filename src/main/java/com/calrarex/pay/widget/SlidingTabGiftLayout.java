/*
 * Lays out a horizontally scrolling row of gift tabs, one Button per GiftTabBean, each with a left
 * drawable that changes when the tab is selected. setItem copies the beans and calls
 * notifyDataSetChanged, which rebuilds the tabs, sizes their padding from the screen width, styles
 * them and scrolls to currentPosition after the next layout. Tab clicks go through scrollToChild,
 * which moves the selection, restyles the tabs and reports to the OnForumSlidingTabListener. Touch
 * events and a Runnable polled on mHandler track whether the strip is idle, being dragged or
 * flinging, and each change of state triggers another onScroll report.
 */
package com.calrarex.pay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrarex.pay.core.Logger;
import com.calrarex.pay.pa.activity.GiftMainFragment;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabGiftLayout extends SlidingTabLayout{
    private List<GiftMainFragment.GiftTabBean> items;

	/**
	 * The share of the indicator width that is kept when notifyDataSetChanged computes tabPadding;
	 * at 0.8 the remaining 20% is trimmed evenly from both sides.
	 */
	private float tabPaddingRatio =0.8f;
	
	public SlidingTabGiftLayout(Context context) {
		super(context);
        initWithContext(context);
	}
	
	public SlidingTabGiftLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        initWithContext(context);
	}
	
	public SlidingTabGiftLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initWithContext(context);
	}
	
	/**
	 * Called from every constructor after the superclass constructor and the field initialisers
	 * have run. The tabPadding of 65 holds only until notifyDataSetChanged recomputes it for a
	 * non-empty list. The listener turns each change of scroll state into a notifyScroll call.
	 */
	void initWithContext(Context context){
		
		this.indicatorColor = 0xfff47500;
		this.indicatorRatioH = 0.8F;
		this.tabPadding = 65;
		setHandler(new Handler());
        setOnScrollStateChangedListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollType type) {
                notifyScroll();
            }
        });
	}

    public interface OnForumSlidingTabListener {
        void onScroll(int position, int offset, int scrollX);
        void onItemClick(int position);
    }

    private OnForumSlidingTabListener mListener;
    private Handler mHandler;
    private ScrollViewListener scrollViewListener;
    /**
     * A sentinel starting value, so the first poll after a release almost always sees movement and
     * reports FLING.
     */
    private int currentX = -9999999;
    private ScrollType scrollType = ScrollType.IDLE;
    private int scrollDealy = 50;
    /**
     * Polls the scroll position every scrollDealy ms after a touch release. Example: if getScrollX
     * reads 120, then 180, then 180, the three runs report FLING, FLING and IDLE, and the last one
     * stops reposting.
     */
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (getScrollX() == currentX) {
                Logger.log("scrollRunnable", "停止滚动");
                scrollType = ScrollType.IDLE;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollType);
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(this);
                }
            } else {
                Logger.log("scrollRunnable", "Fling...");
                scrollType = ScrollType.FLING;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollType);
                }
                currentX = getScrollX();
                if (mHandler != null) {
                    mHandler.postDelayed(this, scrollDealy);
                }
            }
        }
    };

    enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    /**
     * Copies the given list into this.items, reusing the existing ArrayList, then rebuilds the
     * tabs. A null argument throws from addAll.
     */
    public void setItem(List<GiftMainFragment.GiftTabBean> items){
        if(this.items!=null){
            this.items.clear();
        }

        if(this.items ==null){
            this.items =new ArrayList<GiftMainFragment.GiftTabBean>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }
	
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
	    // Only stores the listener; nothing in this class attaches it to a ViewPager.
	    delegatePageListener = listener;
	}
	
	@Override
	public void notifyDataSetChanged() {
        // Rebuilds every tab from items. A null list gives zero tabs, and the padding is
        // recomputed only when there is at least one tab and a context.
        tabsContainer.removeAllViews();
        tabCount = items==null?0:items.size();
        // 调整item宽度以及padding的值
        try {
            Context context = getContext();
            if(context!=null && tabCount!=0){
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int itemWidth = width/tabCount;
                // The padding centres an indicator of indicatorRatioH of each tab's share, then
                // trims it by tabPaddingRatio. For example, 1080 px and 4 tabs give 270 per tab,
                // and 27 + 21.6 rounds down to 48.
                tabPadding = (int) (itemWidth*(1.0f - indicatorRatioH)/2.0f + itemWidth*indicatorRatioH*(1.0f-tabPaddingRatio)/2.0f);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        for (int i = 0; i < tabCount; i++) {
        	int tabIcon;
            // Each tab starts with the first resource id of its type; updateTabStyles swaps in the
            // second id for the selected tab.
            tabIcon = items.get(i).getType().getTabResIds()[0];
            addIconTab(i, items.get(i).getTab_name().toString(),tabIcon);
        }

        updateTabStyles();
        
        // Waits for the next layout pass before scrolling, and removes itself on the first call so
        // it fires once per rebuild. API levels below 16 only offer the older name of the removal
        // method.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                scrollToChild(currentPosition, 0);
            }
        });

	}
    @Override
    protected void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {

            // Only Button children are styled, so tabs made by the TextView or ImageButton
            // variants of addTextTab and addIconTab get only their background.
            View v = tabsContainer.getChildAt(i);
            
            v.setBackgroundResource(tabBackgroundResId);
            if (v instanceof Button) {
                Button tab = (Button) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTypeface(tabTypeface, tabTypefaceStyle);
                tab.setTextColor(tabTextColor);
                // setAllCaps() is only available from API 14, so the upper case is made manually if we are on a
                // pre-ICS-build
                int drawableDef = items.get(i).getType().getTabResIds()[0];
                int drawableSel = items.get(i).getType().getTabResIds()[1];

                // Every tab is first reset to its default drawable and unselected state. The tab
                // at the current position then gets the selected colour, the second drawable and
                // the selected state.
                setDrawableLeft(tab, drawableDef);
                tab.setSelected(false);
                if (i == getCurrentPosition()) {
                    tab.setTextColor(tabTextSelectedColor);
                    setDrawableLeft(tab, drawableSel);
                    tab.setSelected(true);
                }
                if (textAllCaps) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        tab.setAllCaps(true);
                    } else {
                        tab.setText(tab.getText().toString().toUpperCase(locale));
                    }
                }
            }
        }
    }
    
    @Override
    public void scrollToChild(int position, int offset) {
    	// The offset argument is ignored: the stored offset is reset to 0, so super.scrollToChild
    	// always receives 0. A position with no child skips the scroll, but the listener report,
    	// the restyle and the redraw still run.
    	currentPosition=position;
    	currentPositionOffset = 0;
    	if (tabsContainer.getChildAt(currentPosition) != null) {
            super.scrollToChild(currentPosition, (int) (currentPositionOffset * tabsContainer.getChildAt(currentPosition).getWidth()));
        }
        notifyScroll();
        updateTabStyles();
        invalidate();
    }
    
    @Override
    protected void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTab(position, tab);
    }
    
    @Override
    protected void addIconTab(final int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        addTab(position, tab);
    }
    
    /**
     * The variant that notifyDataSetChanged uses: a Button with text and a left drawable, which is
     * the only kind of tab that updateTabStyles restyles.
     */
    protected void addIconTab(int position,String name, int resId) {
        Button tab = new Button(getContext());
        tab.setText(name);
        setDrawableLeft(tab,resId);
        addTab(position, tab);
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to its
     * minimum size first.
     */
    void setDrawableLeft(Button b, int drawResId){
        Drawable drawable = getResources().getDrawable(drawResId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        b.setCompoundDrawables(drawable, null, null, null);
    }
    
    //=================== 以下都是滑动tab标题相关

    @Override
    protected void addTab(final int position, View tab) {
        // A click scrolls to the captured position before telling the listener, so onItemClick
        // sees the new selection already styled.
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToChild(position, 0);
                if (mListener != null) mListener.onItemClick(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

	/**
	 * Changes only the field; the styles and the scroll position stay as they are until
	 * scrollToChild or updateTabStyles runs.
	 */
	public void setCurrentPosition(int currentPosition){
		this.currentPosition=currentPosition;
	}

    public void setOnForumSlidingTabListener(OnForumSlidingTabListener l) {
        mListener = l;
    }

    /** page没有用,offset按照自己算 */
    private void notifyScroll() {
        if (mListener != null) mListener.onScroll(getCurrentPosition(), getScrollOffset(), getScrollX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move cancels any pending poll and reports TOUCH_SCROLL, and a release starts polling
        // to detect a fling and then idle. Other actions, cancel included, start no poll. The
        // event always reaches super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollType.TOUCH_SCROLL;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollType);
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(scrollRunnable);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mHandler != null) {
                    mHandler.post(scrollRunnable);
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * initWithContext sets this to a new Handler. With null, touch moves still report state
     * changes, but polling never starts.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }
}
