/*
 * Drives a paged list. onCreate builds the views, then the first load checks the network and asks
 * for page 1. Pull-to-refresh reloads page 1 and pull-up asks for pageCount + 1. Each request runs
 * the subclass's loadPage on a new thread and hands the response to processPage on the main
 * thread, which updates items, the paging flags and the loading view. pageLoading keeps one
 * request in flight, and noMore stops further pulls until a refresh.
 */
package com.calrarex.pay.pa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum screen with a title bar over one XListView of items T, loaded a page at a time from responses
 * carrying D; the screen gives its layout, adapter, page loader and the items of a page.
 */
abstract class ForumPagedListActivity<T, D> extends BaseFragmentActivity {

    /**
     * emptyMsg is the text shown in the empty state, state 10.
     */
    final String title, emptyMsg;

    RpcForumClient rpcForumClient;

    TextView layout_title;
    XListView listView;
    ForumLoadingView loadingView;

    /** Read and written on the main thread only; loader threads hand their result back to it. */
    boolean pageLoading, noMore;
    /**
     * Last page number that brought items; pull-up asks for the one after it, so after a failed or
     * empty page the same next page is asked for again once paging resumes.
     */
    int pageCount;
    /**
     * Subclasses hand this list to their adapter; processPage changes it in place and never
     * replaces it.
     */
    List<T> items = new ArrayList<>();

    ForumPagedListActivity(String title, String emptyMsg) {
        this.title = title;
        this.emptyMsg = emptyMsg;
    }

    abstract int getLayoutId();

    /** Sets the list's adapter and its listeners. */
    abstract void initAdapter();

    /** Runs on a worker thread; null or an exception is a failed load. */
    abstract ForumResponse<D> loadPage(int page) throws Exception;

    abstract List<T> getPageItems(D data);

    abstract void notifyAdapterDataChanged();

    /** Whether the screen has something to show; else a failed load shows the failed state, an empty one the empty state. */
    boolean hasContent() {
        return !items.isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rpcForumClient = new RpcForumClient();
        // Must come first: afterViews and the subclass's initAdapter use the views looked up here,
        // in the layout given by getLayoutId.
        findViews();
        afterViews();
    }

    private void findViews() {
        setContentView(getLayoutId());
        layout_title = (TextView) findViewById(R.id.layout_title);
        loadingView = (ForumLoadingView) findViewById(R.id.loadingView);
        listView = (XListView) findViewById(R.id.listView);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    void afterViews() {
        layout_title.setText(title);
        initListView();
        loading();
    }

    private void loading() {
        // Shows the spinner state first; with no network it switches at once to state 9, and
        // isNetWorkConnected has already shown its toast.
        changeLoadingState(1);
        if (isNetWorkConnected()) {
            refreshCurrentTabData();
        } else {
            changeLoadingState(9);
        }
    }

    private void initListView() {
        listView.setPreLoadCount(ForumUtil.preloadCount);
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override public void onLoadMore() {
                // With noMore set or no network, the pull-up spinner is just stopped, so no
                // request goes out and pageCount stays.
                if (noMore || !isNetWorkConnected()) {
                    stopXlistRefreshAndLoadMore();
                } else {
                    loadPageData(pageCount + 1);
                }
            }
        });
        listView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override public void onRefresh() {
                if (isNetWorkConnected()) {
                    refreshCurrentTabData();
                } else {
                    stopXlistRefreshAndLoadMore();
                }
            }
        });
        // Runs after both listeners are set, so the subclass adds its header and adapter to a list
        // that is already configured.
        initAdapter();
    }

    void showToast(String msg) {
        ToastUtils.getInstance(this).showToastSystem(msg);
    }

    boolean isNetWorkConnected() {
        // Every failed check also shows a toast, so callers don't need to tell the user
        // themselves.
        boolean ret = NetWorkUtils.isNetworkConnected(this);
        if (!ret) {
            showToast(getString(R.string.net_connect_failed));
        }
        return ret;
    }

    void stopXlistRefreshAndLoadMore() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The no-more footer is set only while noMore holds; refreshCurrentTabData clears noMore
        // before page 1 reloads.
        if (noMore) {
            listView.setNoMore();
        }
    }

    void refreshCurrentTabData() {
        noMore = false;
        loadPageData(1);
    }

    /** One page at a time: a request made while another is loading only stops the list's spinners. */
    void loadPageData(final int page) {
        // The request is dropped, not queued: the page asked for is not loaded, and the user has
        // to pull again.
        if (pageLoading) {
            stopXlistRefreshAndLoadMore();
            return;
        }
        // Set on the main thread before the worker starts and cleared only in processPage, so no
        // second request starts until this one's result has been handled.
        pageLoading = true;
        new Thread() {
            public void run() {
                ForumResponse<D> response = null;
                try {
                    response = loadPage(page);
                } catch (Exception e) {
                    // An exception becomes a null response, which processPage shows as the failed
                    // state or a toast.
                    e.printStackTrace();
                }
                final ForumResponse<D> result = response;
                // Moves the result to the main thread, where all paging fields are read and
                // written.
                runOnUiThread(new Runnable() {
                    public void run() {
                        processPage(page, result);
                    }
                });
            }
        }.start();
    }

    /**
     * Page 1 replaces the list and later pages append; an empty page ends paging, and an empty first
     * page shows the empty state.
     */
    void processPage(int page, ForumResponse<D> response) {
        pageLoading = false;
        if (response == null) {
            // With nothing shown yet, a failed load fills the screen with the failed state; with
            // items already shown, it keeps them and only shows a toast.
            if (!hasContent()) {
                changeLoadingState(16);
            } else {
                showToast("加载失败，再试试吧~");
            }
            stopXlistRefreshAndLoadMore();
            return;
        }
        // A response without data counts as an empty page, not as a failure.
        List<T> list = response.getData() == null ? null : getPageItems(response.getData());
        if (page == 1) {
            // Cleared even when page 1 comes back empty, so a refresh that finds nothing empties
            // the list and ends in the empty state.
            items.clear();
        }
        if (list == null || list.isEmpty()) {
            noMore = true;
        } else {
            items.addAll(list);
            // With pageCount 2, a page 3 bringing 10 items appends them and sets pageCount to 3;
            // an empty page 3 sets noMore and leaves pageCount at 2.
            pageCount = page;
        }
        stopXlistRefreshAndLoadMore();
        notifyAdapterDataChanged();
        // Chosen after items changed, so a refresh that emptied the list shows the empty state.
        changeLoadingState(hasContent() ? 2 : 10);
    }

    /** States: 1 loading, 2 loaded, 9 no network, 10 nothing to show, 16 failed. */
    void changeLoadingState(int state) {
        loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.set_net_butn);
        // The listener is set again on every state change; reloading re-runs the whole first load,
        // and the failed image's event opens the wireless settings.
        loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
            @Override public void onReloading() {
                loading();
            }
            @Override public void onEvent(View view) {
                ForumUtil.goWirelessSettings(view.getContext());
            }
        });
        loadingView.setReloadingVisibility(View.VISIBLE);
        // The settings image shows only in the no-network state.
        loadingView.setFailedImgVisibility(state == 9 ? View.VISIBLE : View.GONE);
        if (state == 10) {
            loadingView.setFailedMsg(emptyMsg);
        } else if (state == 16) {
            loadingView.setFailedMsg("加载失败，再试试吧~");
        }
        // The loading view gets no state 16 of its own: a failure is shown as state 10, and the
        // message set just above tells it apart from the empty state.
        loadingView.change(state == 16 ? 10 : state);
    }
}
