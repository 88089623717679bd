/*
 * Shows the signed-in user's gift packages in a pull-to-refresh list, with a header for the game
 * icon and name and a colored package count, and lets the user delete a package after confirming.
 * Fetches and deletes run on new threads through RpcOemClient. The results go into oems, are
 * rebuilt into listData, and are handed to the adapter through mHandler, which also carries toasts
 * and the delayed stop of the list indicators. pageCount and pageLoading are shared by the loaders
 * and decide whether a fetch runs at all. The loading view switches between loading, loaded,
 * no-network, empty and failed states.
 */
package com.calrarex.pay.pa.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemRequestBean;
import com.calrarex.pay.pa.dto.OemResponse;
import com.calrarex.pay.pa.http.RpcOemClient;
import com.calrarex.pay.widget.ForumDialog;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.RoundedImageView;
import com.calrarex.pay.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class OemListActivity extends BaseFragmentActivity{
    private String TAG = getClass().getSimpleName();

    RelativeLayout actionbarLayout;
    TextView layout_title;
    View bottom;

    RpcOemClient rpcOemClient;

    ForumLoadingView loadingView;
    XListView listView;
    ForumAdapter adapter;
    IXListViewRefreshListener listViewRefreshListener;

    RoundedImageView oemIcon;
    TextView oemName;
    TextView oemDesc;

    /**
     * Adapter rows rebuilt from oems by notifyAdapterDataChanged on a worker thread, then passed
     * to the adapter from mHandler; it is volatile because of that hand-off.
     */
    volatile List<ForumAdapter.ViewBean> listData;

    /**
     * Packages shown so far; created lazily by processPost, replaced on a non-empty page 1 and
     * appended to for later pages.
     */
    List<OemBean.OemOemBean> oems;
    /**
     * Header game info, written by the fetch thread and read by refreshForumView; it stays null
     * until a response carries user_info.
     */
    OemBean.OemGameBean gameInfo;

    /**
     * pageCount is the last page loaded. pageLoading is the page being fetched: 0 means idle and
     * -1 means done or no more.
     */
    int pageCount;
    int pageLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rpcOemClient = new RpcOemClient();

        findViews();
        afterViews();
    }

    private void findViews() {
        setContentView(R.layout.mg_forum_forum_gift_package_activity);

        View back_image = findViewById(R.id.back_image);
        actionbarLayout = (RelativeLayout) findViewById(R.id.actionbarLayout);
        layout_title = (TextView) findViewById(R.id.layout_title);
        bottom = findViewById(R.id.bottom);
        loadingView = (ForumLoadingView) findViewById(R.id.loadingView);
        listView = (XListView) findViewById(R.id.listView);

        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });
    }

    /**
     * Views must be bound and the header inflated before refreshForumView touches oemDesc, and
     * before loading() starts a fetch that fills the adapter.
     */
    void afterViews() {

        initActionBar();
        initViews();

        refreshForumView();

        // loading gift list
        loadingView.reset();
        loading();
    }

    /**
     * Sets the header icon and name only when gameInfo is present, and always rewrites the count
     * text. At start-up the count shows "0".
     */
    private void refreshForumView() {

        if (gameInfo != null){
            String iconUrl = gameInfo.getGame_icon();
            String name = gameInfo.getGame_name();

            ImageLoader.loadAsBitmap(oemIcon, iconUrl);
            oemName.setText(name);
        }

        refresCdkNum();

    }

    /**
     * Shows the spinner first. Without a network it skips the fetch and switches to state 9, whose
     * reload button calls back into this method.
     */
    private void loading() {
        changeLoadingState(1);
        if (NetWorkUtils.isNetworkConnected(this)) {
            loadSrvData();
            return;
        }

        showToast(getString(R.string.net_connect_failed));
        changeLoadingState(9);
    }

    private void initViews() {
        changeLoadingState(1);

        initListView();

    } // end initViews

    private void initListView() {

        initListHeaderView();

        listView.setPreLoadCount(ForumUtil.preloadCount);
        // Load-more reads the next page only when online; isNetWorkConnected already toasts and
        // stops the indicators when offline.
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
                if (!isNetWorkConnected()) {
                    return;
                }
                pullLoadCurrentTabData();
            }
        });

        listViewRefreshListener = new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isNetWorkConnected()) {
                    return;
                }
                refreshCurrentTabData();
            }
        };
        listView.setPullRefreshEnable(listViewRefreshListener);


        listData = new ArrayList<>();
        adapter = new ForumAdapter(this);
        listView.setAdapter(adapter);
        // Each delete request from a row goes through the confirmation dialog rather than deleting
        // directly.
        mListListener = new ForumAdapter.ForumListener() {
            @Override
            public void onOemDelete(String cdkId) {
                super.onOemDelete(cdkId);
                showDeleteOemConfirm(cdkId);
            }
        };
        adapter.setForumListener(mListListener);
    }

    private void initListHeaderView() {
        // The header is inflated without a parent and attached with addHeaderView, so its views
        // exist before refreshForumView fills them.
        View headerView = LayoutInflater.from(this).inflate(R.layout.mg_forum_forum_gift_package_header,null);

        oemIcon = (RoundedImageView) headerView.findViewById(R.id.oemIcon);
        oemName = (TextView) headerView.findViewById(R.id.oemName);
        oemDesc = (TextView) headerView.findViewById(R.id.oemDesc);

        listView.addHeaderView(headerView);
    }

    private void initActionBar() {
        layout_title.setText("礼包箱");
    }

    void back_image() {
        finish();
    }

    /**
     * Message codes for mHandler, which is created on the UI thread with the activity, so worker
     * threads post their UI work through it.
     */
    final int STOP_LISTVIEW = 1;
    final int NOTIFY_ADAPTER = 2;
    final int SHOW_TOAST = 3;
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOP_LISTVIEW:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // pageLoading is -1 after every finished load, empty or not, so the list is
                    // marked as having no more after each successful fetch.
                    if (pageLoading == -1) {
                        listView.setNoMore();
                    }
                    break;
                case NOTIFY_ADAPTER:
                    notifyAdapter();
                    break;
                case SHOW_TOAST:
                    showToast1((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Worker threads can call this because the toast is only shown when mHandler handles
     * SHOW_TOAST.
     */
    void showToast(String s) {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_TOAST;
        msg.obj = s;
        msg.sendToTarget();
    }

    @UiThread
    void showToast1(String msg) {
        ToastUtils.getInstance(this).showToastSystem(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearMemory();
    }

    /**
     * Drops pending mHandler messages; the handler is kept so worker threads finishing after
     * destroy can still post through showToast or stopXlistRefreshAndLoadMore.
     */
    private void clearMemory() {
        listData.clear();
        if (oems != null) {
            oems.clear();
        }

        mHandler.removeCallbacksAndMessages(null);
        listViewRefreshListener = null;

    }

    @UiThread
    void stopXlistRefreshAndLoadMore() {
        // Every stop request is posted with a 2000 ms delay, so the refresh and load-more
        // indicators stay visible for at least that long.
        mHandler.sendEmptyMessageDelayed(STOP_LISTVIEW, 2000);
    }

    private void loadSrvData() {
        refreshCurrentTabData();
    }

    /**
     * Returns true when the fetch should be skipped. It skips when loading is finished (-1), where
     * it also schedules an indicator stop, or when the same page is already in flight. For
     * example, two load-more calls for page 2 give: the first sets pageLoading to 2 and runs, and
     * the second sees 2 and returns true.
     */
    boolean validate(int page) {
        boolean isValidating = true;

        if (pageLoading == -1) {
            stopXlistRefreshAndLoadMore();
            isValidating = true;
        } else {
            if (page == pageLoading) {
                isValidating = true;
            } else {
                pageLoading = page;
                isValidating = false;
                pageLoading = page;
            }
        }
        return isValidating;
    }

    /**
     * Null or empty means the server has no more packages; the indicator stop is scheduled here as
     * a side effect.
     */
    boolean isNotMore(List<OemBean.OemOemBean> objs) {
        boolean ret = false;
        if (objs == null || objs.size() == 0) {
            ret = true;
        }
        if (ret) {
            stopXlistRefreshAndLoadMore();
        }
        return ret;
    }

    /**
     * Setting pageLoading to 0 makes validate accept page 1 even after an earlier load set it to
     * -1. This is the only path that clears -1.
     */
    void refreshCurrentTabData() {
        pageCount = 0;
        pageLoading = 0;
        loadForumPostsData(1);
    }

    /**
     * After a completed load pageLoading is -1, so load-more only stops the indicators. Trace:
     * page 1 succeeds, pageLoading becomes -1, and a pull-up posts STOP_LISTVIEW without fetching.
     */
    void pullLoadCurrentTabData() {
        if (pageLoading == -1) {
            stopXlistRefreshAndLoadMore();
        } else {
            loadForumPostsData(pageCount + 1);
        }
    }

    /**
     * The network call runs on a new thread; every result goes back to the UI through mHandler.
     */
    void loadForumPostsData(int page) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadForumPostsData1(page);
            }
        }).start();
    }

    void loadForumPostsData1(int page) {
        if (NetWorkUtils.isNetworkConnected(OemListActivity.this)) {

            if (validate(page)) {
                return;
            }
            try {
                OemRequestBean.MyOemListRequestBean request = new OemRequestBean.MyOemListRequestBean();

                AccountBean accountBean = ForumUtil.getAccountBeann(this);
                String deviceId = RequestBeanUtil.getInstance(this).getImei();
                // When not logged in, the request is still sent, with uid "0" and an empty token.
                int uid = 0;
                String token = "";
                if (ForumUtil.isLogined(this)) {
                    uid = accountBean.getUid();
                    token = accountBean.getToken();
                }

                request.setUid("" + uid);
                request.setToken(token);
                request.setImei(deviceId);
                request.setApp_key(PPayCenter.getAppKey());

                OemResponse<OemData.OemMyOemListData> response = rpcOemClient.myOemList(request.getParams());

                if (response == null) {
                    changeLoadingState(16);
                    return;
                }
                OemData.OemMyOemListData data = response.getData();
                // is_success is a string parsed with Boolean.parseBoolean, so only "true" in any
                // letter case counts as success. The server's error_msg replaces the default toast
                // when it is non-empty.
                if (data == null || !Boolean.parseBoolean(data.getIs_success())) {
                    changeLoadingState(16);

                    String error = "加载失败";
                    if (data != null && StringUtils.isNotEmpty(data.getError_msg())){
                        error = data.getError_msg();
                    }
                    showToast(error);
                    return;
                }

                OemData.OemMyOemListUserInfoData userInfo = data.getUser_info();
                // Missing user_info yields null posts and clears gameInfo, which leads to the
                // no-more branch below.
                List<OemBean.OemOemBean> posts = userInfo == null ? null : userInfo.getMy_oem_list();
                gameInfo = userInfo == null ? null : userInfo.getGame_arr();

                processPost(page, posts);

                // An empty result ends paging. On page 1 the empty state is shown, since
                // processPost left any earlier oems untouched.
                if (data == null || isNotMore(posts)) { // 没有更多数据了
                    // show failed_loading view
                    pageLoading = -1;
                    if (page == 1) {
                        changeLoadingState(10);
                    }
                    stopXlistRefreshAndLoadMore();
                    return;
                }

                // has more data
                pageCount = page;
                pageLoading = -1;
                changeLoadingState(2);

            } catch (Exception e) {
                changeLoadingState(16);
                e.printStackTrace();
            } finally {
                // After failures pageLoading still holds the requested page. Resetting it to 0
                // lets validate accept a retry of that same page.
                if (pageLoading != -1) {
                    pageLoading = 0;
                }

                stopXlistRefreshAndLoadMore();
            }

        } else {
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
            stopXlistRefreshAndLoadMore();
        }
    }

    /**
     * An empty or null page leaves oems unchanged, but the adapter is rebuilt anyway so
     * notifyAdapter can show the empty state.
     */
    private void processPost(int page, List<OemBean.OemOemBean> obj) {

        if (oems == null) {
            oems = new ArrayList<>();
        }
        if (obj != null && obj.size() != 0) {
            // Page 1 replaces the list and resets pageCount, so a refresh does not duplicate
            // items.
            if (page == 1) {
                oems.clear();
                pageCount = 1;
            }

            oems.addAll(obj);

        }

        stopXlistRefreshAndLoadMore();
        notifyAdapterDataChanged();

    }

    /**
     * Both failure icons are reset on every call, because states 10 and 16 swap them. Values other
     * than 1, 2, 9, 10 and 16 only do that reset. State 16 reuses loading view mode 10 with a
     * failure message.
     */
    @UiThread
    void changeLoadingState(int state) {
        loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.set_net_butn);

        switch (state) {
            case 1:
                loadingView.change(1);
                break;
            case 2:
                loadingView.change(2);
                break;
            // No-network state: the reload button calls loading() again, and the other button
            // opens wireless settings.
            case 9:
                loadingView
                        .setListener(new ForumLoadingView.ForumLoadingStateListener() {
                            @Override
                            public void onReloading() {
                                loading();
                            }

                            @Override
                            public void onEvent(View v) {
                                super.onEvent(v);
                                ForumUtil.goWirelessSettings(v.getContext());
                            }

                        });
                loadingView.change(9);
                break;
            default:
                break;
        }
        // Empty state: the reload happens through onEvent, when the clicked view has the
        // setNetwork id.
        if (state == 10) {

            loadingView.change(10);
            loadingView.setFailedMsg("您还没有领取过礼包哦~");
            loadingView
                    .setListener(new ForumLoadingView.ForumLoadingStateListener() {

                        @Override
                        public void onEvent(View v) {
                            int id = v.getId();
                            if (id == R.id.setNetwork) {
                                loading();
                            }

                        }

                        @Override
                        public void onReloading() {
                            super.onReloading();
                        }
                    });
            loadingView.setReloadingVisibility(View.VISIBLE); //显示刷新button
            loadingView.setFailedImgVisibility(View.VISIBLE);
            loadingView.setFailedImgRes(R.drawable.btn_refresh);
            loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
        } else if (state == 16) {

            // Load failure shares the empty-state layout and listener, and differs only in message
            // text.
            loadingView.change(10);
            loadingView.setFailedMsg("加载失败，再试试吧~");
            loadingView
                    .setListener(new ForumLoadingView.ForumLoadingStateListener() {

                        @Override
                        public void onEvent(View v) {
                            int id = v.getId();
                            if (id == R.id.setNetwork) {
                                loading();
                            }

                        }

                        @Override
                        public void onReloading() {
                            super.onReloading();
                        }
                    });
            loadingView.setReloadingVisibility(View.VISIBLE); //显示刷新button
            loadingView.setFailedImgVisibility(View.VISIBLE);
            loadingView.setFailedImgRes(R.drawable.btn_refresh);
            loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
        }

    }

    /**
     * Gates pull-to-refresh and load-more; offline, it also switches to state 9 and stops the
     * indicators.
     */
    boolean isNetWorkConnected() {
        boolean ret = true;
        if (!NetWorkUtils.isNetworkConnected(getBaseContext())) {
            ret = false;
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
            stopXlistRefreshAndLoadMore();
        }
        return ret;
    }

    /**
     * Synchronized because the fetch and delete threads can both rebuild listData. The rebuild
     * happens here, and only the adapter update is posted to mHandler.
     */
    synchronized void notifyAdapterDataChanged() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        listData.clear();

        setNormalPost();

        mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
    }

    void setNormalPost() {
        setForumPostViewsData(oems);
    }


    private void setForumPostViewsData(List<OemBean.OemOemBean> oems) {
        if (oems == null || oems.size() == 0){
            return;
        }

        for (int i = 0; i < oems.size(); i++) {
            OemBean.OemOemBean bean = oems.get(i);
            setPostViewData(i == 0, bean);
        }
    }

    /**
     * Type 28 is passed together with the flag and the bean; setForumPostViewsData passes true for
     * the first package only.
     */
    private void setPostViewData(boolean showDivider, OemBean.OemOemBean bean){
        // 28: gift package item view type
        ForumAdapter.ViewBean viewBean = new ForumAdapter.ViewBean(28, new ForumAdapter.ViewBean.GiftPackageItem(showDivider, bean));
        listData.add(viewBean);
    }

    /**
     * Runs from the NOTIFY_ADAPTER message, so header and adapter changes happen on the handler's
     * thread.
     */
    @UiThread
    void notifyAdapter() {

        refreshForumView();

        if (oems == null || oems.size() == 0){ // 缺省页
            // change view state
            loadingView.reset();
            changeLoadingState(10);
        }

        adapter.setItems(listData);
        adapter.notifyDataSetChanged();

    }

    ForumAdapter.IForumListener mListListener;

    /**
     * Fills R.string.receive_cdk_count with the package count and colors the first place where the
     * count's text appears in the result.
     */
    void refresCdkNum(){
        String size = "0";
        if (oems != null){
            size = "" + oems.size();
        }
        String s = getResources().getString(R.string.receive_cdk_count, size);
        SpannableString ss = new SpannableString(s);
        int start = s.indexOf("" + size);

        int end = start + ("" + size).length();
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e34606")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oemDesc.setText(ss);
    }

    /**
     * Set while a delete request runs, so a second confirmed delete is dropped until the finally
     * block clears it.
     */
    boolean oemDeleting = false;

    void deleteOem(final String cdkId){

        new Thread(new Runnable() {

            @Override
            public void run() {
                deleteOem1(cdkId);
            }
        }).start();

    }

    /**
     * The request is built like the list request, plus the package id; the list changes only when
     * is_success parses as true.
     */
    void deleteOem1(String cdkId){
        if (NetWorkUtils.isNetworkConnected(OemListActivity.this)) {


            if (oemDeleting){
                return;
            }
            oemDeleting = true;
            try {
                OemRequestBean.DelCdkRequestBean request = new OemRequestBean.DelCdkRequestBean();

                AccountBean accountBean = ForumUtil.getAccountBeann(this);
                String deviceId = RequestBeanUtil.getInstance(this).getImei();
                int uid = 0;
                String token = "";
                if (ForumUtil.isLogined(this)) {
                    uid = accountBean.getUid();
                    token = accountBean.getToken();
                }

                request.setId("" + cdkId);
                request.setUid("" + uid);
                request.setToken(token);
                request.setImei(deviceId);
                request.setApp_key(PPayCenter.getAppKey());

                OemResponse<OemData.OemDelCdkData> response = rpcOemClient.delCdk(request.getParams());

                String msg = "礼包删除失败";
                String msg1 = "礼包删除成功";
                if (response == null) {
                    showToast(msg);
                } else {
                    OemData.OemDelCdkData data = response.getData();
                    if (data != null && Boolean.parseBoolean(data.getIs_success())) {
                        showToast(msg1);
                        notifyOemDeleted(cdkId);
                    } else {
                        showToast(msg);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                oemDeleting = false;
                stopXlistRefreshAndLoadMore();
            }
        } else {
            showToast(getString(R.string.net_connect_failed));
            stopXlistRefreshAndLoadMore();
        }
    }

    private void notifyOemDeleted(String cdkId) {
        // Removes only the first package whose cdk id matches. The break right after removal is
        // needed, since continuing this for-each over a modified list would throw
        // ConcurrentModificationException.
        for (OemBean.OemOemBean oem : oems) {
            if (oem.getCdk_id().equals("" + cdkId)){
                oems.remove(oem);
                notifyAdapterDataChanged();
                break;
            }
        }
    }

    /**
     * One dialog, created on first use and reused for every delete.
     */
    private OemConfirmDialog confirmDialog;

    /**
     * 确认删除
     */
    class OemConfirmDialog extends ForumDialog {

        public OemConfirmDialog(Context context) {
            super(context);
            initWithContext(context);
        }

        private void initWithContext(Context context) {
            setPositiveText("确定");
            setNegativeText("取消");
            setContentVisibility(View.GONE);
            setNegativeListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Each call replaces the positive listener, so the confirm button deletes the package id
         * of the most recent request.
         */
        public void showConfirmDeleteOem(final String cdkId){
            setTitle("确定要删除礼包？");
            setPositiveListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    deleteOem(cdkId);

                    dismiss();
                }
            });

            show();
        }
    }

    /**
     * 显示删除确认
     * @param cdkId
     */
    void showDeleteOemConfirm(final String cdkId){
        if (confirmDialog == null){
            confirmDialog = new OemConfirmDialog(this);
        }
        // While the dialog is showing, further delete requests are ignored, so it keeps the id it
        // was opened with.
        if (!confirmDialog.isShowing()){
            confirmDialog.showConfirmDeleteOem(cdkId);
        }
    }

}
