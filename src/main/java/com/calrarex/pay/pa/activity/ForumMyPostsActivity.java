/*
 * Shows the signed-in user's forum posts as a paged, pull-to-refresh list and plays one post's
 * video in a floating container laid over the list. Loading runs on a new worker thread per
 * request that calls rpcForumClient, merges the result into posts, flattens posts into listData
 * rows and posts NOTIFY_ADAPTER to mHandler so the adapter is updated on the main thread. Paging
 * state in pageLoading and pageCount is shared between those threads and the main thread, with -1
 * in pageLoading marking the end. Video control goes through callbackPlayVideo as a MediaCmd name
 * plus a string array of parameters. The adapter's play callback and the list's scroll events both
 * send commands there, so the container follows the row it belongs to.
 */
package com.calrarex.pay.pa.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumTopicAdapter;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.ForumExtFuncPopWindow;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.XListView;
import com.calrarex.pay.widget.video.MediaController;
import com.calrarex.pay.widget.video.MyVideoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForumMyPostsActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Created in onCreate and then used only from the loader and praise worker threads.
     */
    RpcForumClient rpcForumClient;

    RelativeLayout actionbarLayout;
    LinearLayout loadingLayout;

    TextView layout_title;

    ForumTopicAdapter adapter;
    XListView listView;
    /**
     * Flattened adapter rows: several ViewBeans per post. Rebuilt from scratch by
     * notifyAdapterDataChanged, which may run on a worker thread, and handed to the adapter by
     * notifyAdapter on the main thread.
     */
    volatile List<ForumTopicAdapter.ViewBean> listData;
    /**
     * Kept in a field so the adapter's row clicks for praise, open, delete and video play all
     * route back into this activity.
     */
    ForumTopicAdapter.ForumPostsOnClickListener mForumPostsOnClickListener;

    IXListViewRefreshListener listViewRefreshListener;
    ForumLoadingView loadingView;

    /**
     * Message codes handled by mHandler. Worker threads send these instead of touching views
     * directly.
     */
    final int STOP_LISTVIEW = 1;
    final int NOTIFY_ADAPTER = 2;
    final int CHANGE_LOADING_STATE = 3;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so each case below runs on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOP_LISTVIEW: {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // After the last page has been seen, the list is told there is nothing more,
                    // so pulling up no longer asks for pages.
                    if (pageLoading == -1) {
                        listView.setNoMore();
                    }
                    break;
                }
                case NOTIFY_ADAPTER: {
                    notifyAdapter();
                    break;
                }
                case CHANGE_LOADING_STATE: {
                    // arg1 carries the numeric state that changeLoadingState put into the message.
                    int state = msg.arg1;
                    changeLoadingState1(state);
                    break;
                }
            }
        }
    };

    /**
     * pageLoading is 0 when idle, the page number while a request for it is running, and -1 once
     * an empty page ends paging. pageCount is the last page that came back non-empty.
     */
    int pageLoading, pageCount;
    /**
     * Server posts in display order. Created lazily by processPost and read by the praise, delete
     * and lookup helpers.
     */
    List<ForumBean.ForumPostsBean> posts;
    /**
     * Created on the first delete tap and reused afterwards; dropped in clearPostPopWindow.
     */
    ForumExtFuncPopWindow extFuncPopWindow;

    MyVideoView video;
    MediaController mediaController;
    FrameLayout videoContainer;
    RelativeLayout videoLayout;
    ImageView play;
    ImageView cover;
    /**
     * currentPlayPosition is the listData index of the row whose video was chosen, or -1 for none.
     * videoIndex is the index callbackPlayVideo treats as current, and stop resets it to -1.
     */
    int currentPlayPosition = -1;
    int videoIndex;
    boolean isActive = false;
    /**
     * Last top and offset applied by offsetContainer in portrait; -1 until the first offset.
     */
    int mTop = -1, mOffsetY = -1;
    /**
     * Inline video box height in pixels. 0 means it has not been computed yet by
     * getVideoDefaultHeight.
     */
    int videoDefaultHeight = 0;
    String videoUrl;
    String coverUrl;
    /**
     * toggleFullScreen passes the negation of this flag to the video view. fullscreen() sets it to
     * true on the portrait branch and to false on the landscape branch.
     */
    boolean mFullScreenFlag;
    View bottom;

    public static final String KEY_FORUM_TOPIC_BEAN = "key_forum_topic_bean";
    /**
     * Bundle keys for the command protocol: the MediaCmd name goes under KEY_MEDIACMD and a
     * String[] of parameters under KEY_MEDIACMDPARAMS.
     */
    public static final String KEY_MEDIACMD = "key_mediacmd";
    public static final String KEY_MEDIACMDPARAMS = "key_mediacmd_params";

    /**
     * Commands are matched by their name() string in callbackPlayVideo, so renaming a constant
     * changes the protocol for every sender.
     */
    public enum MediaCmd {
        CMD_PLAY,
        CMD_PLAY_BACKGROUND,
        CMD_PAUSE,
        CMD_STOP,
        CMD_FULLSCREEN,
        CMD_TRANSLATE_Y,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client must exist before afterViews, because afterViews starts the first load right
        // away.
        rpcForumClient = new RpcForumClient();
        findViews();
        afterViews();
    }

    private void findViews() {
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.mg_forum_forum_topic_activity);

        View back_image;

        back_image = findViewById(R.id.back_image);
        actionbarLayout = (RelativeLayout)findViewById(R.id.actionbarLayout);
        layout_title = (TextView)findViewById(R.id.layout_title);
        bottom = findViewById(R.id.bottom);
        loadingView = (ForumLoadingView) findViewById(R.id.loadingView);
        listView = (XListView) findViewById(R.id.listView);

        back_image.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                back_image();
            }
        });

        // The video views live in the same layout, so they are looked up after setContentView as
        // well.
        initVideoViews();
    }

    private void initVideoViews() {
        videoContainer = (FrameLayout)findViewById(R.id.videoContainer);
        videoLayout = (RelativeLayout)findViewById(R.id.videoLayout);
        video = (MyVideoView)findViewById(R.id.video);
        cover = (ImageView)findViewById(R.id.cover);
        play = (ImageView)findViewById(R.id.play);
        loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
    }

    void afterViews() {
        initActionBar();
        initViews();
        // Puts the loading view back to its initial look before the first state change is posted.
        loadingView.reset();
        loading();
    }

    /**
     * Entry point for the first load and for the retry buttons. It shows state 1, then either
     * starts page 1 or shows the no-network state, whose retry calls back here.
     */
    private void loading() {
        changeLoadingState(1);
        if (NetWorkUtils.isNetworkConnected(this)) {
            loadSrvData();
        } else {
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
        }
    }

    private void initViews() {
        initListView();
    }

    private void initListView() {
        // Load-more begins this many rows before the end of the list.
        listView.setPreLoadCount(ForumUtil.preloadCount);
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override public void onLoadMore() {
                // isNetWorkConnected already shows the toast and the no-network state when
                // offline, so the callback only has to skip the load.
                if (isNetWorkConnected())
                    pullLoadCurrentTabData();
            }
        });
        listViewRefreshListener = new IXListViewRefreshListener() {
            @Override public void onRefresh() {
                if (isNetWorkConnected())
                    refreshCurrentTabData();
            }
        };
        listView.setPullRefreshEnable(listViewRefreshListener);
        // Created before the first load so the rebuild step always has a list to clear.
        listData = new ArrayList<>();
        adapter = new ForumTopicAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        mForumPostsOnClickListener = new ForumTopicAdapter.ForumPostsOnClickListener() {
            @Override
            public void onPraise(final int pid) {
                // The count is flipped locally first so the tap shows at once; the request then
                // runs on its own thread.
                refreshPraiseChanged(pid);
                praisePosts(pid);
            }

            @Override
            public void onGoFurumPost(final int pid) {
                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                bean.setPid(pid);
                ForumUtil.goForumPostActivity(ForumMyPostsActivity.this, bean);
            }

            @Override
            public void onDelete(final int pid) {
                // The popup opens only if the pid is still present in posts. showExtPopWindow
                // ignores a null bean.
                ForumBean.ForumPostsBean bean = getForumPostsBeanByPid(pid);
                showExtPopWindow(bean);
            }

            @Override
            public void onGoFurum(int fid) {
                ForumBean bean = new ForumBean();
                bean.setFid(fid);
            }

            @Override
            public void onPlayVideo(int position) {
                // Assumes the row at position holds a PostVideoThumbnail, which setPostViewData
                // creates for posts marked as having a video.
                ForumTopicAdapter.ViewBean viewBean = listData.get(position);
                ForumTopicAdapter.ViewBean.PostVideoThumbnail videoBean = (ForumTopicAdapter.ViewBean.PostVideoThumbnail)viewBean.getObj();
                currentPlayPosition = position;
                Bundle arg = new Bundle();
                arg.putString(KEY_MEDIACMD, MediaCmd.CMD_PLAY.name());
                // The parameter order is read by index in callbackPlayVideo: 0 is the row index, 1
                // the video URL and 2 the cover URL.
                arg.putStringArray(KEY_MEDIACMDPARAMS, new String[] {
                    "" + currentPlayPosition,
                    videoBean.videoSrc,
                    videoBean.thumnailUrl
                });
                callbackPlayVideo(arg);
                // Moves the container onto the row as soon as playback is requested, without
                // waiting for a scroll event.
                notifyPlayViewOffset();
            }
        };
        adapter.setForumPostsOnClickListener(mForumPostsOnClickListener);
    }

    private void initActionBar() {
        layout_title.setText("我的帖子");
    }

    void back_image() {
        finish();
    }

    void clearPostPopWindow() {
        // The popup is dismissed before its reference is dropped, so a showing window is not left
        // attached to a destroyed activity.
        if (extFuncPopWindow != null && extFuncPopWindow.isShowing()) {
            extFuncPopWindow.dismiss();
        }
        extFuncPopWindow = null;
    }

    @UiThread void showToast(String msg) {
        ToastUtils.getInstance(this).showToastSystem(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearPostPopWindow();
        clearMemory();
    }

    /**
     * Drops pending mHandler messages; the handler is kept so loader threads still running can post.
     */
    private void clearMemory() {
        if (listData != null) listData.clear();
        if (posts != null) posts.clear();
        mHandler.removeCallbacksAndMessages(null);
        listViewRefreshListener = null;
    }

    @UiThread void stopXlistRefreshAndLoadMore() {
        // The 2 second delay lets the list's refresh/load-more animation finish. mHandler stays
        // set after onDestroy, so a loader thread still running can post here.
        mHandler.sendEmptyMessageDelayed(STOP_LISTVIEW, 2 * 1000);
    }

    //////////////////////////////////////////////////////////////////////////

    private void loadSrvData() {
        refreshCurrentTabData();
    }

    /**
     * Returns true when the load for page should be skipped. Paging already ended: the list
     * animations are stopped and the load is skipped. The same page is already in flight: skipped.
     * Otherwise the page is marked as loading and the load goes ahead. For example, a refresh sets
     * pageLoading to 0, so page 1 passes and sets it to 1, and a second request for page 1 before
     * the finally block resets it is dropped.
     */
    boolean validate(int page) {
        boolean ret;
        if (pageLoading == -1) {
            stopXlistRefreshAndLoadMore();
            ret = true;
        } else {
            if (page == pageLoading) {
                ret = true;
            } else {
                pageLoading = page;
                pageLoading = page;
                ret = false;
            }
        }
        return ret;
    }

    /**
     * A null or empty page means the end of the data. The list animations are stopped here as
     * well.
     */
    boolean isNotMore(List<ForumBean.ForumPostsBean> objs) {
        boolean ret = objs == null || objs.size() == 0;
        if (ret) stopXlistRefreshAndLoadMore();
        return ret;
    }

    /**
     * Resets paging even after the end was reached, because it sets pageLoading back from -1 to 0
     * before asking for page 1.
     */
    void refreshCurrentTabData() {
        pageCount = 0;
        pageLoading = 0;
        loadForumPostsData(1);
    }

    /**
     * The next page follows the last good one. For example, pageCount 2 asks for page 3.
     */
    void pullLoadCurrentTabData() {
        if (pageLoading == -1) {
            stopXlistRefreshAndLoadMore();
        } else {
            loadForumPostsData(pageCount + 1);
        }
    }

    void loadForumPostsData(final int page) {
        // A new thread per request keeps the network call off the main thread. Overlapping
        // requests are filtered by validate.
        new Thread() {
            public void run() {
                super.run();
                loadForumPostsData1(page);
            }
        }.start();
    }

    void loadForumPostsData1(int page) {
        // Connectivity is checked again because the state may have changed since the UI callback
        // started this thread.
        if (NetWorkUtils.isNetworkConnected(this)) {
            if (validate(page)) return;

            try {
                AccountBean accountBean = ForumUtil.getAccountBeann(this);
                RequestBeanUtil.getInstance(this).getImei();

                // Signed-out users are sent as uid 0 with an empty token.
                int uid = 0;
                String token = "";
                if (ForumUtil.isLogined(this)) {
                    uid = accountBean.getUid();
                    token = accountBean.getToken();
                }

                int fid = ForumUtil.getForumId();
                ForumResponse<ForumData.ForumProfilePostsData> response;
                response = rpcForumClient.getForumProfilePosts(fid, uid, token, page, ForumUtil.limit,
                        RequestBeanUtil.getInstance(this).getImei());
                if (response != null) {
                    ForumData.ForumProfilePostsData data = response.getData();
                    List<ForumBean.ForumPostsBean> _posts = null;
                    if (data != null) {
                        _posts = data.getPosts_list();
                        // processPost ignores an empty list, so the posts already shown stay in
                        // place when the last page comes back empty.
                        processPost(page, _posts);
                    }
                    // A missing data block or an empty list ends paging. Only an empty first page
                    // switches the screen to the empty state, 10.
                    if (data == null || isNotMore(_posts)) {
                        pageLoading = -1;
                        if (page == 1) {
                            loadingView.reset();
                            changeLoadingState(10);
                        }
                        stopXlistRefreshAndLoadMore();
                        return;
                    }
                    // pageCount only advances on a non-empty page, so a failed page is asked for
                    // again on the next pull.
                    pageCount = page;
                    changeLoadingState(2);
                } else {
                    changeLoadingState(16);
                }
            } catch (Exception e) {
                // Any exception, including a parse or network error, shows the failed state with
                // its retry button.
                changeLoadingState(16);
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return above. Unless paging ended, the
                // in-flight marker is cleared so the same page can be requested again.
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

    private void processTopic(ForumBean.ForumTopicBean obj) {
    }

    /**
     * Page 1 replaces the list and later pages append. For example, page 1 with 20 posts gives 20,
     * then page 2 with 20 gives 40. A null or empty list leaves posts unchanged, but the rows are
     * still rebuilt.
     */
    private void processPost(int page, List<ForumBean.ForumPostsBean> obj) {
        if (posts == null) {
            posts = new ArrayList<>();
        }
        if (obj != null && obj.size() != 0) {
            if (page == 1) {
                this.posts.clear();
                pageCount = 1;
            }
            this.posts.addAll(obj);
        }
        stopXlistRefreshAndLoadMore();
        notifyAdapterDataChanged();
    }

    /**
     * Posts the state to the main thread because most callers run on loader threads. The state
     * numbers are 1 loading, 2 loaded, 9 no network, 10 empty and 16 failed (with its retry).
     */
    void changeLoadingState(int state) {
        Message msg = mHandler.obtainMessage();
        msg.what = CHANGE_LOADING_STATE;
        msg.arg1 = state;
        msg.sendToTarget();
    }

    /**
     * Runs on the main thread through mHandler. The default failed images are set first, then each
     * state adjusts the view. A state not listed here gets only those defaults.
     */
    @UiThread void changeLoadingState1(int state) {
        loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.set_net_butn);
        switch (state) {
            case 1: {
                loadingView.change(1);
                break;
            }
            case 2: {
                loadingView.change(2);
                break;
            }
            case 9: {
                // No network: the reload button retries loading(), and the other button opens the
                // system wireless settings.
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override public void onReloading() {
                        loading();
                    }
                    @Override public void onEvent(View view) {
                        super.onEvent(view);
                        ForumUtil.goWirelessSettings(view.getContext());
                    }
                });
                loadingView.change(9);
                break;
            }
            case 16: {
                // The failed state reuses the view's mode 10 with a failure message. Its retry is
                // bound to the button whose id is setNetwork, not to onReloading, and the images
                // are swapped after change().
                loadingView.change(10);
                loadingView.setFailedMsg("加载失败，再试试吧~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override public void onReloading() {
                        super.onReloading();
                    }
                    @Override public void onEvent(View view) {
                        int id = view.getId();
                        if (id == R.id.setNetwork) {
                            loading();
                        }
                    }
                });
                loadingView.setReloadingVisibility(View.VISIBLE);
                loadingView.setFailedImgVisibility(View.VISIBLE);
                loadingView.setFailedImgRes(R.drawable.btn_refresh);
                loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
                break;
            }
            case 10: {
                // Empty state: reload retries loading(), and the setNetwork button opens the main
                // screen with the value 4.
                loadingView.setFailedMsg("没有更多帖子哦~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override public void onReloading() {
                        super.onReloading();
                        loading();
                    }
                    @Override public void onEvent(View view) {
                        int id = view.getId();
                        if (id == R.id.setNetwork) {
                            ForumUtil.goMGMainActivity(view.getContext(), 4);
                        }
                    }
                });
                loadingView.setReloadingVisibility(View.VISIBLE);
                loadingView.change(10);
                break;
            }
        }
    }


    /**
     * Optimistic toggle: the count and flag flip locally before the request is sent, and
     * praisePosts1 flips them back if the request fails.
     */
    void refreshPraiseChanged(int pid) {
        List<ForumBean.ForumPostsBean> forumPosts = this.posts;
        if (forumPosts != null && forumPosts.size() != 0) {
            for (ForumBean.ForumPostsBean postsBean : forumPosts) {
                if (postsBean.getPid() == pid) {
                    // Worked toggle: praise 5 with is_praise false becomes 6 and true, and a
                    // second call gives back 5 and false. That symmetry is what lets revertPraise
                    // undo the change by calling this again.
                    postsBean.setPraise(postsBean.is_praise() ? postsBean.getPraise() - 1 : postsBean.getPraise() + 1);
                    postsBean.setIs_praise(!postsBean.is_praise());
                    // Rows are rebuilt so the footer shows the new count. break stops after the
                    // first post with this pid.
                    notifyAdapterDataChanged();
                    break;
                }
            }
        }
    }

    /**
     * Network work for the praise runs on a new thread; the local toggle has already been applied
     * by the caller.
     */
    void praisePosts(final int pid) {
        new Thread() {
            public void run() {
                super.run();
                praisePosts1(pid);
            }
        }.start();
    }

    /**
     * Runs on a worker thread. A signed-out user is sent to the account screen, and the local
     * praise toggle already applied is undone.
     */
    void praisePosts1(final int pid) {
        try {
            if (!ForumUtil.isLogined(this)) {
                ForumUtil.goMyAccountCenterActivity(this);
                ToastUtils.getInstance(this).showToastSystem("尚未登录，请先登录！");
                revertPraise(pid);
                return;
            }
            ForumRequestBean.ForumPostsPraiseRequestBean request;
            request = ForumUtil.getForumPostsPraiseRequestParam(this, pid);
            request.setDevice_id(RequestBeanUtil.getInstance(this).getImei());

            ForumResponse<ForumData.ForumPostsPraiseData> response;
            // Request parameters come from ForumUtil, with the device id added above.
            response = rpcForumClient.praiseForumPosts(request.getParams());
            if (response != null) {
                ForumData.ForumPostsPraiseData data = response.getData();
                // The result is stored before the error code is checked, so it is saved even when
                // the server reports an error.
                ForumUtil.saveForumPostsPraiseRequestResult(request, data);
                // A non-zero error code undoes the local toggle, just as a null response or an
                // exception does.
                if (response.getError() != 0) {
                    revertPraise(pid);
                }
            } else {
                revertPraise(pid);
            }
        } catch (Exception e) {
            revertPraise(pid);
            e.printStackTrace();
        }
    }

    /**
     * praisePosts1 runs on a worker thread, so the second toggle is posted to mHandler and happens
     * on the main thread.
     */
    private void revertPraise(final int pid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshPraiseChanged(pid);
            }
        });
    }

    /**
     * The popup and its listener are built once. Later taps reuse them with a new bean, anchored
     * at the bottom view.
     */
    void showExtPopWindow(ForumBean.ForumPostsBean bean) {
        if (bean != null) {
            if (extFuncPopWindow == null) {
                extFuncPopWindow = new ForumExtFuncPopWindow(ForumMyPostsActivity.this);
                extFuncPopWindow.setForumExtFuncListener(new ForumExtFuncPopWindow.IForumExtFuncListener() {

                    @Override public void onCancel() {

                    }

                    @Override public void onDelete(int pid, boolean success) {
                        notifyDeletePost(pid, success);
                    }

                    @Override public void onReply(int pid) {
                    }

                    @Override public void onFavorite(ForumBean.ForumPostsBean postsBean) {
                        // Copies the favorite flag onto the matching local post. No row rebuild
                        // follows here.
                        ForumBean.ForumPostsBean posts = getForumPostsBeanByPid(postsBean.getPid());
                        if (posts != null) {
                            boolean isFavorite = postsBean.is_favorite();
                            posts.setIs_favorite(isFavorite);
                        }
                    }

                    @Override public void onReport(ForumBean.ForumPostsBean posts) {
                    }

                    @Override public void onBest(ForumBean.ForumPostsBean postsBean) {
                        // Copies the best value onto the matching local post, again without
                        // rebuilding rows.
                        ForumBean.ForumPostsBean posts = getForumPostsBeanByPid(postsBean.getPid());
                        if (posts != null) {
                            int best = postsBean.getBest();
                            posts.setBest(best);
                        }
                    }

                    /**
                     * 帖子删除，通知列表
                     * @param pid
                     * @param success
                     */
                    void notifyDeletePost(final int pid, boolean success) {
                        // Removes only the first post with the pid. The break right after remove
                        // is needed, because going on with the for-each loop over a list that was
                        // just changed would throw ConcurrentModificationException.
                        List<ForumBean.ForumPostsBean> forumPosts = ForumMyPostsActivity.this.posts;
                        if (success) {
                            if (forumPosts != null && forumPosts.size() != 0) {
                                for (ForumBean.ForumPostsBean bean1 : forumPosts) {
                                    if (bean1.getPid() == pid) {
                                        forumPosts.remove(bean1);
                                        stopXlistRefreshAndLoadMore();
                                        notifyAdapterDataChanged();
                                        break;
                                    }
                                }
                            }

                            // A toast is shown on success even if the post was not found in the
                            // local list.
                            ToastUtils.getInstance(getBaseContext()).showToastSystem("删除成功");
                        } else {
                            ToastUtils.getInstance(getBaseContext()).showToastSystem("删除失败");
                        }
                    }
                });
            }
            extFuncPopWindow.show(bottom, bean);
        }
    }

    /**
     * Linear search that returns the first post with this pid. It returns null when posts is null
     * or holds no match.
     */
    ForumBean.ForumPostsBean getForumPostsBeanByPid(int pid) {
        List<ForumBean.ForumPostsBean> list = posts;
        if (list != null) {
            for (ForumBean.ForumPostsBean bean : list) {
                if (pid == bean.getPid())
                    return bean;
            }
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////////////

    boolean isNetWorkConnected() {
        // Besides returning false, the offline path shows the toast, switches to the no-network
        // state and stops the list animations, so callers only need to skip their work.
        boolean isNetworkConnected = NetWorkUtils.isNetworkConnected(getBaseContext());
        boolean ret = true;
        if (!isNetworkConnected) {
            ret = false;
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
            stopXlistRefreshAndLoadMore();
        }
        return ret;
    }

    /**
     * Synchronized because loader threads and the main thread both rebuild listData. The adapter
     * is only told on the main thread through NOTIFY_ADAPTER.
     */
    synchronized void notifyAdapterDataChanged() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        // Rows are rebuilt from posts each time, so any change to posts shows up after this call.
        listData.clear();
        setForumTopicTop();
        setNormalPost();
        mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
    }


    @UiThread void refreshTitle() {

    }

    void setForumTopicTop() {

    }

    void setNormalPost() {
        setForumPostViewsData(posts);
    }

    /**
     * A null or empty posts list leaves listData empty, which clears the list on screen.
     */
    private void setForumPostViewsData(List<ForumBean.ForumPostsBean> posts) {
        if (posts == null || posts.size() == 0) return;
        for (int i = 0; i < posts.size(); i++) {
            ForumBean.ForumPostsBean bean = posts.get(i);
            setPostViewData(bean);
        }
    }

    /**
     * Each post becomes two to five rows: a header, a subject if it is not blank, a message if it
     * is not blank, one video or image row, and a footer. For example, a post with a subject, a
     * blank message and two pictures gives header, subject, image thumbnail and footer, which is 4
     * rows.
     */
    private void setPostViewData(ForumBean.ForumPostsBean posts) {
        ForumTopicAdapter.ViewBean headerBean;
        AccountBean accountBean = AccountUtil.getInstance(this).getAccountData();
        headerBean = new ForumTopicAdapter.ViewBean(ForumTopicAdapter.ViewType.POST_HEADER,
                new ForumTopicAdapter.ViewBean.PostHeader(
                        false,
                        posts.getAvatar_src(),
                        posts.getNickname(),
                        posts.getAdd_time(),
                        posts.getFirst() > 0,
                        posts.getPid(),
                        posts.getFid(),
                        (accountBean != null && posts.getUid() == accountBean.getUid()),
                        posts.getForum_auth() == 1
                ));
        listData.add(headerBean);

        ForumTopicAdapter.ViewBean subjectBean, messageBean;
        if (posts.getSubject() != null && !StringUtils.isEmpty(posts.getSubject().trim())) {
            subjectBean = new ForumTopicAdapter.ViewBean(ForumTopicAdapter.ViewType.POST_SUBJECT,
                    new ForumTopicAdapter.ViewBean.PostSubject(
                            posts.getBest() > 0,
                            posts.getSubject(),
                            posts.getPid(),
                            posts.getFid(),
                            posts.getHelp() > 0,
                            "" + posts.getHelp_money(),
                            posts.getTag_info()
                    ));
            listData.add(subjectBean);
        }

        // 如果标题为空，再添加标签
        boolean showTagInMessage = posts.getSubject() == null || StringUtils.isEmpty(posts.getSubject().trim());
        if (!StringUtils.isEmpty(posts.getMessage()) && !StringUtils.isEmpty(posts.getMessage().trim())) {
            messageBean = new ForumTopicAdapter.ViewBean(ForumTopicAdapter.ViewType.POST_MESSAGE,
                    new ForumTopicAdapter.ViewBean.PostMessage(
                            showTagInMessage && posts.getBest() > 0,
                            posts.getMessage(),
                            posts.getPid(),
                            posts.getFid(),
                            showTagInMessage && posts.getHelp() > 0,
                            "" + posts.getHelp_money(),
                            showTagInMessage ? posts.getTag_info() : null
                    ));
            listData.add(messageBean);
        }

        List<ForumBean.ForumPostsBean.ResBean> resBeans = posts.getRs_list();
        List<String> picRawList = new ArrayList<>();
        boolean isContainVideo = posts.isAttach_video();
        String videoSrc = "", videoThumbnail = "", actionBarTitle = "";
        // Picture resources collect their raw URLs. Only the first video resource supplies the
        // source and thumbnail, because later ones are skipped once videoSrc is set.
        for (int i = 0; resBeans != null && i < resBeans.size(); i++) {
            ForumBean.ForumPostsBean.ResBean resBean = resBeans.get(i);
            if (resBean.getType().equals("pic")) {
                picRawList.add(resBean.getRaw());
            } else {
                if (resBean.getType().equals("video")) {
                    if (StringUtils.isEmpty(videoSrc)) {
                        videoThumbnail = resBean.getThumb();
                        videoSrc = resBean.getRaw();
                    }
                }
            }
        }
        // The title passed with the video is the subject, falling back to the message, or empty
        // when both are empty.
        if (StringUtils.isNotEmpty(posts.getSubject())) {
            actionBarTitle = posts.getSubject();
        } else if (StringUtils.isNotEmpty(posts.getMessage())) {
            actionBarTitle = posts.getMessage();
        }
        ForumTopicAdapter.ViewBean thumbnailBean;
        // The choice follows the post's attach_video flag, not whether a video resource was found.
        // With the flag set and no video resource, videoSrc stays empty and play() then stops at
        // once.
        if (isContainVideo) {
            thumbnailBean = new ForumTopicAdapter.ViewBean(ForumTopicAdapter.ViewType.POST_VIDEO_THUMBNAIL,
                    new ForumTopicAdapter.ViewBean.PostVideoThumbnail(videoThumbnail, videoSrc, actionBarTitle));
            listData.add(thumbnailBean);
        } else {
            // The image row gets the full resource list as well as the picture URLs, and is only
            // added when the post has any resources.
            if (resBeans != null && resBeans.size() != 0) {
                thumbnailBean = new ForumTopicAdapter.ViewBean(ForumTopicAdapter.ViewType.POST_IMAGE_THUMBNAIL,
                        new ForumTopicAdapter.ViewBean.PostImageThumbnail(resBeans, picRawList, posts.getPid()));
                listData.add(thumbnailBean);
            }
        }

        ForumTopicAdapter.ViewBean footerBean = new ForumTopicAdapter.ViewBean(ForumTopicAdapter.ViewType.POST_FOOTER,
                new ForumTopicAdapter.ViewBean.PostFooter(
                        posts.getPid(),
                        posts.getFid(),
                        posts.getFname(),
                        posts.getView(),
                        posts.getCommit(),
                        posts.getPraise(),
                        posts.is_praise(),
                        false
                ));
        listData.add(footerBean);
    }

    /**
     * Main thread only; called through NOTIFY_ADAPTER after a rebuild.
     */
    @UiThread void notifyAdapter() {
        adapter.setItems(listData);
        adapter.notifyDataSetChanged();
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll events drive the video: an idle list decides whether the playing row is still on
        // screen.
        videoScrollStateChanged(view, scrollState);
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll step moves the video container to follow its row.
        videoScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Playback is stopped before the activity leaves the foreground.
        stop();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back in landscape with no repeat leaves full screen instead of closing the screen. It
        // sets the flag so toggleFullScreen passes false to the video view, and it returns true to
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFullScreenFlag = true;
            toggleFullScreen();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Single dispatcher for every MediaCmd. The String[] put in the Bundle is read back as
     * Object[] and each element is cast to String.
     */
    public void callbackPlayVideo(Bundle arg) {
        if (arg == null) return;
        String cmd = arg.getString(KEY_MEDIACMD);
        Object[] params = (Object[]) arg.get(KEY_MEDIACMDPARAMS);
        Logger.log("callbackPlayVideo", "cmd=" + cmd, "params=" + params.toString() );

        if (cmd.equals(MediaCmd.CMD_PLAY.name())) {
            String videoUrl = null, coverUrl = null;
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    String val = (String)params[i];
                    switch (i) {
                        case 0: {
                            // The same index as the current one returns at once, so the same video
                            // is not restarted. A different index stops the current video first
                            // and then becomes current.
                            int index = Integer.parseInt(val);
                            if (index != videoIndex) {
                                stop();
                                videoIndex = index;
                            } else return;
                            break;
                        }

                        case 1:
                            videoUrl = val;
                            break;

                        case 2:
                            coverUrl = val;
                            break;
                    }
                }

                // start play background video.
                Logger.log("CMD_PLAY", "videoUrl=" + videoUrl, "coverUrl=" + coverUrl);
                // The container is shown and sized for the inline box before play() starts
                // loading.
                videoContainer.setVisibility(View.VISIBLE);
                isActive = true;
                setVideoContainerParams();
                play(videoUrl, coverUrl);
            }

        } else if (cmd.equals(MediaCmd.CMD_PLAY_BACKGROUND.name())) {
            // Background
            if (videoIndex != -1 && params != null) {
                String val = (String) params[0];
                boolean isBackground = Boolean.parseBoolean(val);
                if (isBackground) {
                    videoContainer.setVisibility(View.GONE);
                    isActive = false;
                    stop();
                } else if (videoIndex != -1) {
                    videoContainer.setVisibility(View.VISIBLE);
                    isActive = true;
                }
            }

        } else if (cmd.equals(MediaCmd.CMD_PAUSE.name())) {
            // pause
            pause();

        } else if (cmd.equals(MediaCmd.CMD_STOP.name())) {
            // stop
            stop();

        } else if (cmd.equals(MediaCmd.CMD_FULLSCREEN.name())) {
            String p1 = "false", p2 = null;
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (i == 0) {
                        p1 = (String) params[0];
                    }
                    if (i == 1) {
                        p2 = (String) params[1];
                    }
                }

                boolean activity = Boolean.parseBoolean(p1);
            }
            // The parameters are parsed, but the layout switch itself is chosen from the current
            // orientation inside fullscreen().
            fullscreen();

        } else if (cmd.equals(MediaCmd.CMD_TRANSLATE_Y.name())) {
            // translateY
            String p1 = "0", p2 = "0";
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (i == 0) {
                        p1 = (String) params[0];
                    }
                    if (i == 1) {
                        p2 = (String) params[1];
                    }
                }
                int top = Integer.parseInt(p1);
                int offset = Integer.parseInt(p2);

                Logger.log("CMD_TRANSLATE_Y", "top=" + top, "offset=" + offset);
                // Only the offset moves the container; the top value is stored along with it.
                offsetContainer(top, offset);
            }
        }
    }

    ///////////////////////////////////

    void play(String videoUrl, String coverUrl) {
        // Calling play for the URL that is already playing acts as a pause toggle.
        if (this.videoUrl != null && this.videoUrl.equals(videoUrl) && video.isPlaying()) {
            pause();
            return;
        }
        if (video != null) {
            // 最近播放过，直接Seek到开头，重新播放
            if (video.isPrepared() && this.videoUrl.equals(videoUrl)) {
                video.seekTo(0);
                resume();
            } else {
                // 新播放, reset
                video.reset();
            }
        }
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        // An empty URL stops playback. Otherwise the cover and play button are hidden and loading
        // begins.
        if (StringUtils.isEmpty(this.videoUrl)) stop();
        else {
            cover.setVisibility(View.GONE); play.setVisibility(View.GONE);
            playVideo();
        }
    }

    /**
     * Shows the cover stretched over the box while loading, creates the hidden controller once and
     * stops a stream still playing. It then either resumes a prepared player or sets the new path,
     * whose preparation ends in onPrepared calling resume(). Completion and error both stop the
     * video.
     */
    private void playVideo() {
        String url = videoUrl, thumbnail = this.coverUrl;
        cover.setVisibility(View.VISIBLE);
        cover.setScaleType(ImageView.ScaleType.FIT_XY); // 铺满屏幕
        ImageLoader.load(cover, thumbnail);
        View loadingView = loadingLayout;

        if (mediaController == null) {
            mediaController = new MediaController(this);
            mediaController.ignoreFrom();
            mediaController.hide();
            mediaController.setVisibility(View.GONE);
        }
        if (video.isPlaying()) {
            if (video != null) {
                video.stopPlayback();
                loadingView.setVisibility(View.GONE);
            }
            if (mediaController != null) {
                mediaController.setVisibility(View.GONE);
            }
        }
        video.setVisibility(View.VISIBLE);
        mediaController.setAnchorView(video);
        mediaController.setMediaPlayer(video);
        video.setMediaController(mediaController);
        video.requestFocus();

        loadingView.setVisibility(View.VISIBLE);
        if (video.isPrepared() && !video.isPlaying()) {
            resume();
            Logger.log("play a last video ...");
        } else {
            video.setVideoPath(url);
            Logger.log("play a new video ...");
        }

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
                resume();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                ToastUtils.getInstance(video.getContext()).showToastSystem("视频播放失败");
                return false;
            }
        });
        video.setScreenChangedListener(new MyVideoView.OnScreenChangedListener() {
            @Override public boolean onScreenChanged(boolean fullscreen) {
                Logger.log("onScreenChanged", "fullscreen=" + fullscreen);
                // A screen change reported by the video view re-runs fullscreen(), which reads the
                // current orientation to choose the layout.
                fullscreen();
                return false;
            }
        });
        // The play button resumes playback and hides itself.
        play.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                view.setVisibility(View.GONE);
                resume();
            }
        });
    }

    void pause() {
        if (video != null & video.isPlaying()) {
            video.pause();
            // The play button appears while paused, so a tap on it resumes.
            play.setVisibility(View.VISIBLE);
        }
    }

    void resume() {
        if (video != null & video.isPrepared()) {
            // Once prepared, all overlays are hidden and playback starts. When not prepared,
            // playVideo sets up the source again.
            loadingLayout.setVisibility(View.GONE);
            cover.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            video.start();
            if (mediaController != null) {
                mediaController.setVisibility(View.GONE);
            }
        } else {
            playVideo();
        }
    }

    void stop() {
        if (video != null) {
            // The player is rewound, stopped and reset. videoIndex is set to -1, so the next
            // CMD_PLAY for any row index goes ahead.
            video.seekTo(0);
            video.stopPlayback();
            videoIndex = -1;
            video.reset();
            loadingLayout.setVisibility(View.GONE);
            if (mediaController != null) {
                mediaController.setVisibility(View.GONE);
            }
            play.setVisibility(View.VISIBLE);

            // In portrait the container is hidden. In landscape the full-screen mode is toggled
            // instead.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoContainer.setVisibility(View.GONE);
                isActive = false;
            } else {
                toggleFullScreen();
            }
        }
    }

    /**
     * Full-screen layout: the container fills its parent with no padding and is pinned to the top.
     * Returns the container's params, which may be null.
     */
    RelativeLayout.LayoutParams resetVideoContainerParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        if (params != null) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoContainer.setPadding(0, 0, 0, 0);
        }
        if (videoLayout != null) {
            FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
            if (videoParams != null)
                videoParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            videoContainer.setTop(0);
            videoContainer.postInvalidate();
        }
        return params;
    }

    /**
     * Inline layout: the video is given the default height and the container wraps it with 16dp
     * side and 4dp vertical padding. Each is computed as (int)(dp × density + 1); for example, at
     * density 2.0 that gives 33px and 9px.
     */
    void setVideoContainerParams() {
        if (videoLayout != null) {

            FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
            if (videoParams != null) {
                videoParams.height = getVideoDefaultHeight(this);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

            int fitLR = (int)(16 * getResources().getDisplayMetrics().density + 1);

            int paddingLeft = fitLR, paddingTop = (int)(4 * getResources().getDisplayMetrics().density + 1);
            int paddingRight = fitLR, paddingBottom = (int)(4 * getResources().getDisplayMetrics().density + 1);
            if (params != null) {
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                videoContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
            videoLayout.postInvalidate();
        }
    }

    /**
     * Height is the screen width minus two 16dp margins, divided by 1.8. Example: 1080px wide at
     * density 3 gives a margin of 49, a width of 982 and a height of (int)545.5, which is 545. It
     * is computed once and cached in videoDefaultHeight; a null context returns 0.
     */
    int getVideoDefaultHeight(Context context) {
        int ret;
        if (context == null) ret = 0;
        else {
            if (videoDefaultHeight == 0) {
                Resources resources = context.getResources();
                int screenWidth = resources.getDisplayMetrics().widthPixels;
                int defaultItemLR = (int) (16 *
                        (resources.getDisplayMetrics().density) + 1);
                int itemWidth = screenWidth - defaultItemLR * 2;
                float videoRatio = 1.8f;
                int itemHeight = (int) (itemWidth * 1.0f / videoRatio);
                videoDefaultHeight = itemHeight;
            }
            ret = videoDefaultHeight;
        }
        return ret;
    }

    /**
     * Makes the container's visibility match isActive.
     */
    void refreshActive() {
        if (isActive) videoContainer.setVisibility(View.VISIBLE);
        else videoContainer.setVisibility(View.GONE);
    }

    void offsetContainer(int top, int offsetY) {
        boolean offsetMode1 = false;
        // In landscape the container is shifted up by its own top so it sits at the top of the
        // screen. In portrait it is shifted down to the row's top, and the values are stored.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            offsetMode1 = true;
        if (offsetMode1) {
            int tY = videoContainer.getTop();
            ViewHelper.setTranslationY(videoContainer, -tY);
        } else {
            mTop = top; mOffsetY = offsetY;

            Logger.log("offsetContainer", "mTop=" + mTop, "mOffsetY=" + mOffsetY);

            ViewHelper.setTranslationY(videoContainer, mOffsetY);
        }
    }

    /**
     * Chooses the layout from the orientation. Landscape shows the action bar and list again,
     * restores the inline size and clears the offset. Portrait hides them and stretches the
     * container.
     */
    void fullscreen() {
        boolean fullscreen = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            fullscreen = true;

        if (fullscreen) {
            mFullScreenFlag = false;
            showUserUi();
            setVideoContainerParams();
            offsetContainer(0, 0);
        } else {
            mFullScreenFlag = true;
            hideUserUi();
            resetVideoContainerParams();
        }
    }

    void toggleFullScreen() {
        if (video != null) {
            // Does nothing until the video view exists.
            video.setFullScreen(!mFullScreenFlag);
        }
    }

    private void showUserUi() {
        actionbarLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    private void hideUserUi() {
        actionbarLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    @UiThread
    void videoScrollStateChanged(AbsListView view, int scrollState) {
        // Only an idle list is checked, so a fast fling does not stop and restart playback on each
        // frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            boolean visible = isPlayPositionVisible();
            playBackground(!visible);
        }
    }

    @UiThread
    void videoScroll(final AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        notifyPlayViewOffset();
    }

    public void videoConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 改变方向
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The visible window reaches one row above the first visible position. For example, with first
     * 5 and last 9, positions 4 through 9 count as visible.
     */
    boolean isPlayPositionVisible() {
        boolean ret = false;
        if (currentPlayPosition != -1) {
            int firstVisibleItem = listView.getFirstVisiblePosition();

            //算出最后一个子项的索引
            int lastVisibleItem = listView.getLastVisiblePosition();

            // The same one-row margin is used in notifyPlayViewOffset.
            if (currentPlayPosition >= firstVisibleItem-1 && currentPlayPosition <= lastVisibleItem) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * When the row is in range its adapter index becomes a child index: currentPlayPosition −
     * first + 1, so position 6 with first 5 gives child 2. Outside that range the raw index is
     * used and the video goes to the background. A CMD_TRANSLATE_Y with the action bar bottom and
     * the child's top is sent only when that child exists.
     */
    void notifyPlayViewOffset() {
        int position = currentPlayPosition;
        int top;
        if (currentPlayPosition != -1) {
            int firstVisibleItem = listView.getFirstVisiblePosition();

            //算出最后一个子项的索引
            int lastVisibleItem = listView.getLastVisiblePosition();

            if (currentPlayPosition >= firstVisibleItem-1
                    && currentPlayPosition <= lastVisibleItem) {
                playBackground(false);

                position = currentPlayPosition - firstVisibleItem + 1;
            } else {
                playBackground(true);
            }
            View view = listView.getChildAt(position);
            if (view != null) {
                // The action bar bottom is sent as the top parameter, and the child's top becomes
                // the offset.
                top = actionbarLayout.getBottom();
                listView.getTop();
                int offsetY = view.getTop();

                Bundle arg = new Bundle();
                arg.putString(KEY_MEDIACMD, MediaCmd.CMD_TRANSLATE_Y.name());
                arg.putStringArray(KEY_MEDIACMDPARAMS, new String[] {
                        ""+top,
                        ""+offsetY
                });
                callbackPlayVideo(arg);
            }
        }
    }

    /**
     * Wraps the flag as a CMD_PLAY_BACKGROUND command. true hides and stops the video; false shows
     * the container again.
     */
    void playBackground(boolean b) {
        Bundle arg = new Bundle();
        arg.putString(KEY_MEDIACMD, MediaCmd.CMD_PLAY_BACKGROUND.name());
        arg.putStringArray(KEY_MEDIACMDPARAMS, new String[] {
                ""+b
        });
        callbackPlayVideo(arg);
    }
}
