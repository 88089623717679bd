package com.calrarex.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (always header 0, before any header the screen adds) and
 * a load-more footer. Load-more also starts by itself preLoadCount rows before the end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /** Finger travel per pixel of header shown. */
    private static final float PULL_RATIO = 1.8f;
    private static final int RESET_DURATION = 300;

    private OnScrollListener outerScrollListener;
    private IXListViewRefreshListener refreshListener;
    private IXListViewLoadMore loadMoreListener;

    /** Its height is the shown part of the header; the content row sits at its bottom. */
    private LinearLayout header;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private int headerContentHeight;
    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerHint;

    private Scroller scroller;
    private float lastY = -1;
    private int preLoadCount;
    protected boolean refreshing;
    private boolean loading;
    private boolean noMore;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        scroller = new Scroller(context);
        super.setOnScrollListener(this);
        float density = getResources().getDisplayMetrics().density;
        headerContentHeight = (int) (60 * density);

        header = new LinearLayout(context);
        header.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerContent.addView(headerProgress);
        headerContent.addView(headerHint);
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
        // ListView takes a row height of 0 as none, so the header sits in a row that wraps it
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.addView(header);
        addHeaderView(headerRow, null, false);

        // The content sits in an outer row, so hiding it collapses the footer to nothing.
        LinearLayout footer = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        footerContent.setPadding(0, padding, 0, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerHint = new TextView(context);
        footerContent.addView(footerProgress);
        footerContent.addView(footerHint);
        footer.addView(footerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        showFooterState();
    }

    public void setPreLoadCount(int preLoadCount) {
        this.preLoadCount = preLoadCount;
    }

    public void setPullRefreshEnable(IXListViewRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullLoadEnable(IXListViewLoadMore listener) {
        loadMoreListener = listener;
        showFooterState();
    }

    /** Shows the header spinning without telling the listener (the caller refreshes itself). */
    public void showHeaderLoading() {
        markRefreshing();
        setHeaderHeight(headerContentHeight);
    }

    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        headerHint.setText("下拉刷新");
        resetHeaderHeight();
    }

    public void stopLoadMore() {
        loading = false;
        showFooterState();
    }

    public void setNoMore() {
        noMore = true;
        showFooterState();
    }

    public void showPullLoad() {
        noMore = false;
        showFooterState();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        if (hasRows && firstVisibleItem + visibleItemCount >= totalItemCount - preLoadCount) {
            startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                if (refreshListener != null && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (height + deltaY / PULL_RATIO));
                    if (!refreshing) {
                        headerHint.setText(header.getLayoutParams().height > headerContentHeight ? "松开立即刷新" : "下拉刷新");
                    }
                    setSelection(0);
                }
                break;
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (refreshListener != null && !refreshing && header.getLayoutParams().height > headerContentHeight) {
                        markRefreshing();
                        refreshListener.onRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setHeaderHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /** A refresh reloads from page 1, so an earlier "no more" no longer holds. */
    private void markRefreshing() {
        refreshing = true;
        noMore = false;
        headerProgress.setVisibility(View.VISIBLE);
        headerHint.setText("正在刷新...");
        showFooterState();
    }

    private void startLoadMore() {
        if (loadMoreListener == null || loading || noMore || refreshing) {
            return;
        }
        loading = true;
        showFooterState();
        loadMoreListener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }

    /** Slides the header back: fully closed, or to its full height while refreshing. */
    private void resetHeaderHeight() {
        int height = header.getLayoutParams().height;
        if (height == 0 || (refreshing && height <= headerContentHeight)) {
            return;
        }
        int finalHeight = refreshing ? headerContentHeight : 0;
        scroller.startScroll(0, height, 0, finalHeight - height, RESET_DURATION);
        invalidate();
    }

    private void showFooterState() {
        footerContent.setVisibility(loadMoreListener == null ? View.GONE : View.VISIBLE);
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerHint.setText(loading ? "正在加载..." : noMore ? "没有更多了" : "上拉加载更多");
    }
}
