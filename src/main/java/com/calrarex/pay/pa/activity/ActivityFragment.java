/*
 * Shows a forum's posts as a paged list in a fragment, loads each page from the forum RPC client
 * on a new thread, and plays a post's video in a container laid over the list. Worker threads do
 * not change views themselves. They post messages to mHandler to stop spinners, change the loading
 * view, rebuild rows, notify the adapter or show a toast. The current tab's data lives in a
 * DataBean in sourceData, indexed by position, and notifyAdapterDataChanged turns it into ViewBean
 * rows in listData for ForumAdapter. Praise and follow first change the local bean and the screen,
 * then call the server, and undo the change when the call fails or the user is not logged in.
 * Video commands travel as Bundles holding a command name and a string array into
 * callbackPlayVideo, which plays, pauses, stops, hides or moves the container so it tracks its
 * list row.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean;
import com.calrarex.pay.callback.FragmentCallBack;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ExtBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.ForumDialog;
import com.calrarex.pay.widget.ForumExtFuncPopWindow;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.ForumPopupWindow;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.RoundedImageView;
import com.calrarex.pay.widget.SlidingTabForumLayout;
import com.calrarex.pay.widget.XListView;
import com.calrarex.pay.widget.video.MediaController;
import com.calrarex.pay.widget.video.MyVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Log tag used by the scroll and tab listeners; it is the runtime simple class name, so a
     * subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

    Context mContext;

    /**
     * Passed to setResult by setResult4Request when the user leaves through the back or
     * back-to-game button.
     */
    public static final int RESULT_CODE_FORUM_INFO = 0x01;// 返回码
    /**
     * Anchor for both popup windows. It is looked up in the host activity's window rather than in
     * this fragment's layout, so it is null when the activity has no view with that id.
     */
    View bottom;
    RoundedImageView forum_icon;

    /**
     * Set from the "tab_id" argument by getActionBarTitle and used by initSourceData as the tab
     * type sent with each page request, so initActionBar has to run before loading.
     */
    String tabId = "";

    /**
     * Intent extra holding the forum as a JSON string; getIntentInfo falls back to a bean with
     * ForumUtil.getForumId() when it is empty.
     */
    public static final String KEY_FORUM_BEAN = "key_forum_bean";
    public static final String KEY_FORUM_FOLLOWED_LIST = "key_forum_followed_list";
    public static final String KEY_FORUM_POSTS_REFRESH = "key_forum_posts_refresh";
    /**
     * Bundle keys for video commands: KEY_MEDIACMD holds the enum constant's name and
     * KEY_MEDIACMDPARAMS a String array whose entries depend on the command, as callbackPlayVideo
     * reads them.
     */
    public static final String KEY_MEDIACMD = "key_mediacmd";
    public static final String KEY_MEDIACMDPARAMS = "key_mediacmd_params";

    RpcForumClient rpcForumClient;

    /**
     * When true, forum_post opens the send-post popup, which then also shows its help row; when
     * false, forum_post goes straight to goSharePost(false).
     */
    boolean isContainHelp = false;
    /**
     * The forum shown here. Its fid goes with every page request, its name and fid are stamped
     * onto each post row, processForumInfo replaces it, and the follow code toggles it in place.
     */
    ForumBean forum;
    /**
     * Followed forums handed back to the caller in setResult4Request; addToFollowedForums and
     * removeFromFollowedForums keep it matched to the follow state.
     */
    List<ForumBean> followedForums;

    ForumAdapter adapter;
    ExtBean extBean;
    ForumBean.ForumExtBean forumExt;
    /**
     * Rows given to the adapter. Each NOTIFY_DATA_CHANGED clears them and rebuilds them from the
     * current DataBean.
     */
    volatile List<ForumAdapter.ViewBean> listData;
    /**
     * One DataBean per tab, indexed by position; initSourceData always builds exactly one, so
     * position is expected to stay 0 unless tabs are set up.
     */
    volatile List<DataBean> sourceData;
    /**
     * Tabs for the hover strip and the in-list tab row. The hover strip only appears with more
     * than one tab and the in-list row only with two or more.
     */
    volatile List<ForumBean.ForumTabBean> tabBeans;
    /**
     * Selected tab index plus the tab strip's scroll offset and scrollX, shared by the hover strip
     * and the in-list tab row so each can be put back where the other left off.
     */
    int position;
    int offset;
    int scrollX;
    /**
     * Flag read by validate. Whenever it is nonzero, validate tells every request that has a bean
     * to skip. It is set to 1 by validate for a null bean, to -1 by the loader's catch and back to
     * 0 by the loader's finally for a null bean.
     */
    int initTabFinished = 0;
    boolean tabCanShow = false;
    boolean tabShouldExpand = false;
    final String tipNoModeratorDefault = "版主信息获取失败";
    /**
     * Text for the moderators row; setMemberModerators uses tipNoModeratorDefault while this is
     * empty.
     */
    volatile String tipNoModerator = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the host activity and later cast to Activity in findViews and finish, so the
        // fragment has to be hosted in an Activity.
        mContext = getActivity();

        rpcForumClient = new RpcForumClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root gets no layout params from the
        // container.
        View view = inflater.inflate(R.layout.f_activity_fragment, null);
        // findViews must come first: afterViews and everything it calls read the view fields that
        // findViews assigns.
        findViews(view);
        afterViews();
        return view;
    }

    /**
     * Binds layout views to fields and wires the back, back-to-game and refresh buttons.
     * forumFollowBtn belongs to the list header, which initHeaderView inflates later, so here it
     * is still null and initHeaderView gives it its listener.
     */
    void findViews(View view) {
        actionbarLayout = (RelativeLayout) view.findViewById(R.id.actionbarLayout);
        layout_title = (TextView) view.findViewById(R.id.layout_title);
        forum_title_center = (TextView) view.findViewById(R.id.forum_title_center);
        forum_post = (ImageView) view.findViewById(R.id.forum_post);
        back_image = (ImageView) view.findViewById(R.id.back_image);
        refresh = (RelativeLayout) view.findViewById(R.id.refresh);
        refreshImg = (ImageView) view.findViewById(R.id.refreshImg);
        tabHover = (SlidingTabForumLayout) view.findViewById(R.id.tabHover);
        loadingView = (ForumLoadingView) view.findViewById(R.id.loadingView);
        listView = (XListView) view.findViewById(R.id.listView);
        forumMoreFunc = (RelativeLayout) view.findViewById(R.id.forumMoreFunc);

        myProfileMessage = (RelativeLayout) view.findViewById(R.id.myProfileMessage);
        profileMessageFlag = (TextView) view.findViewById(R.id.profileMessageFlag);
        profileMessageFlagNoNum = (TextView) view.findViewById(R.id.profileMessageFlagNoNum);
        backToGame = (ImageView) view.findViewById(R.id.backToGame);

        videoContainer = (FrameLayout) view.findViewById(R.id.videoContainer);
        videoLayout = (RelativeLayout) view.findViewById(R.id.videoLayout);
        video = (MyVideoView) view.findViewById(R.id.video);
        cover = (ImageView) view.findViewById(R.id.cover);
        play = (ImageView) view.findViewById(R.id.play);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);

        back_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });
        backToGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });
        if (forumFollowBtn != null) {
            forumFollowBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    forumFollowBtn();
                }
            });
        }

        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // Looked up in the activity window so the popups can anchor to a view outside this
        // fragment.
        bottom = ((Activity) (mContext)).getWindow().findViewById(R.id.bottom);
    }

    /**
     * Order matters: getIntentInfo sets forum, initActionBar reads the title and tabId from the
     * arguments, initViews builds the header and list, and loading then creates the tab data and
     * starts the first request.
     */
    void afterViews() {
        getIntentInfo();
        initActionBar();
        loadingView.reset();

        initViews();
        loading();
    }

    /**
     * Replaces sourceData with one fresh DataBean whose tabType is tabId and whose data is an
     * empty list. Each call therefore drops loaded pages, the saved scroll spot and any no-more
     * marker.
     */
    private void initSourceData() {
        sourceData = new ArrayList<DataBean>();

        {
            DataBean bean = new DataBean();
            ForumBean.ForumTabBean tabBean = new ForumBean.ForumTabBean();
            tabBean.setTab_type(ForumBean.ForumTabBean.Type.TAB_TYPE_ACTIVITY.getName());
            tabBean.setTab_name("");
            bean.tabType = tabId;
            bean.data = new ArrayList<>();
            sourceData.add(bean);
        }
    }

    /**
     * Full reload, used by pull-down, the refresh button and the retry listeners of the loading
     * view. It resets sourceData and shows loading state 1. With a network it requests page 1;
     * without one it shows state 9 and a toast.
     */
    private void loading() {
        initSourceData();
        changeLoadingState(1);

        if (NetWorkUtils.isNetworkConnected(mContext)) {
            loadSrvData();
        } else {
            changeLoadingState(9);
            showToast(getString(R.string.net_connect_failed));
        }
    }

    /**
     * State 1 is shown before the list exists; loading shows it again once the data is reset.
     */
    private void initViews() {
        changeLoadingState(1);
        initHeaderView();
        initListView();
    }

    IXListViewRefreshListener listViewRefreshListener;

    /**
     * Sets up paging. Pull-up asks for the next page of the current tab and pull-down does a full
     * reload through loading. Both check the network first, and when offline isNetWorkConnected
     * shows the failure state and stops the spinners.
     */
    private void initListView() {
        listView.setPreLoadCount(ForumUtil.preloadCount);
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
                if (isNetWorkConnected()) {
                    pullLoadCurrentTabData();
                }
            }
        });
        // Kept in a field because doRefresh and setSelectTabEvent call onRefresh directly to reuse
        // the pull-down reload.
        listViewRefreshListener = new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetWorkConnected()) {
                    loading();
                }
            }
        };
        listView.setPullRefreshEnable(listViewRefreshListener);

        // listData starts empty; the adapter receives it only when notifyAdapter1 runs.
        listData = new ArrayList<ForumAdapter.ViewBean>();
        adapter = new ForumAdapter(mContext);
        listView.setAdapter(adapter);

        mForumPostsOnClickListener = new ForumAdapter.ForumListener() {
            @Override
            public void onPraise(int pid) {
                // The count and flag change locally before the request so the row updates at once;
                // praisePosts1 toggles them back through revertPraise when the request fails.
                refreshPraiseChanged(pid);
                praisePosts(pid);
            }

            @Override
            public void onGoForumPost(int pid) {
                // Only the pid is set; the post screen gets an otherwise empty bean.
                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                bean.setPid(pid);
                ForumUtil.goForumPostActivity(mContext, bean);
            }

            @Override
            public void onDelete(int pid) {
                // getForumPostsBeanByPid searches the current tab's posts, and showExtPopWindow
                // ignores null, so a pid not in the list opens nothing.
                showExtPopWindow(getForumPostsBeanByPid(pid));
            }

            @Override
            public void onGoForum(int fid) {
                ForumBean bean = new ForumBean();
                bean.setFid(fid);
            }

            @Override
            public void onPlayVideo(int position) {
                // position is an index into listData, so the row there has to wrap a
                // PostVideoThumbnail; any other row makes this cast throw ClassCastException.
                ViewBean viewBean = listData.get(position);
                ViewBean.PostVideoThumbnail videoBean = (ViewBean.PostVideoThumbnail) viewBean.getObj();
                currentPlayPosition = position;

                Bundle arg = new Bundle();
                arg.putString(KEY_MEDIACMD, MGMainActivity.MediaCmd.CMD_PLAY.name());
                // Parameters in order: the row index as text, the video source and the thumbnail
                // URL, matching cases 0, 1 and 2 in callbackPlayVideo.
                arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{
                        currentPlayPosition + "",//index
                        videoBean.videoSrc,
                        videoBean.thumnailUrl,
                });
                callbackPlayVideo(arg);
                // Moves the container to its row now instead of waiting for the next scroll event.
                notifyPlayViewOffset();
            }
        };
        adapter.setForumListener(mForumPostsOnClickListener);
        // The fragment itself receives scroll events; see onScrollStateChanged and onScroll.
        listView.setOnScrollListener(this);
    }

    /**
     * Shows the centered title and swaps the back arrow for the back-to-game button. It runs again
     * from processForumInfo, which also rereads the arguments through getActionBarTitle.
     */
    private void initActionBar() {
        forum_title_center.setVisibility(View.VISIBLE);
        forum_title_center.setText(getActionBarTitle());

        back_image.setVisibility(View.GONE);
        backToGame.setVisibility(View.VISIBLE);
    }

    /**
     * Reads "title" and "tab_id" from the fragment arguments. Besides returning the title it sets
     * tabId as a side effect. With no arguments, tabId keeps its value and the title is empty.
     * Loading state 10 calls this again to build its message.
     */
    private String getActionBarTitle() {
        Bundle bundle = getArguments();
        String title = "";
        if (bundle != null) {
            title = (String) bundle.getCharSequence("title", "");
            tabId = (String) bundle.getCharSequence("tab_id", "");
        }
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
        return title;
    }

    /**
     * The result is set before finish so the caller gets the follow state at close.
     */
    void back_image() {
        setResult4Request();
        finish();
    }

    void finish() {
        ((Activity) (mContext)).finish();
    }

    /**
     * Reads the forum and the followed list from the host activity's intent. An exception is only
     * printed, which can leave followedForums null; the follow helpers create the list when they
     * find it null.
     */
    public void getIntentInfo() {
        try {
            // Assigned first so forum is not null if reading the extra throws.
            forum = new ForumBean();
            String forumJson = (String) getActivity().getIntent().getSerializableExtra(KEY_FORUM_BEAN);
            if (StringUtils.isEmpty(forumJson)) {
                forum = new ForumBean();
                forum.setFid(ForumUtil.getForumId());
            } else {
                forum = (ForumBean) JsonMapper.getInstance().fromJson(forumJson, new TypeToken<ForumBean>() {
                }.getType());
            }

            String followedForumsStr = getActivity().getIntent().getStringExtra(KEY_FORUM_FOLLOWED_LIST);
            // A null result from the conversion is replaced by an empty list, so later code can
            // add to it.
            followedForums = ForumUtil.convert2ForumBeanList(followedForumsStr);
            if (followedForums == null) {
                followedForums = new ArrayList<ForumBean>();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any entry with the same fid before adding, so following the same forum twice does
     * not leave two entries for it.
     */
    void addToFollowedForums(ForumBean forumBean) {
        if (followedForums == null) {
            followedForums = new ArrayList<ForumBean>();
        }
        removeFromFollowedForums(forumBean);
        followedForums.add(forumBean);
    }

    /**
     * Matches by fid rather than by identity and removes only the first match; the break stops the
     * loop right after remove shifts later elements down.
     */
    void removeFromFollowedForums(ForumBean forumBean) {
        if (followedForums == null) {
            followedForums = new ArrayList<ForumBean>();
        }
        if (followedForums.size() > 0) {
            for (int i = 0; i < followedForums.size(); i++) {
                ForumBean alreadyFollowedForum = followedForums.get(i);
                if (alreadyFollowedForum.getFid() == forumBean.getFid()) {
                    followedForums.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * With forum null, fid 0 and false are sent. The followed list is converted by
     * ForumUtil.convert before it goes into the intent.
     */
    void setResult4Request() {
        Intent intent = new Intent();
        intent.putExtra("followedForums", ForumUtil.convert(followedForums));
        intent.putExtra("followChangedForumFid", forum != null ? forum.getFid() : 0);
        intent.putExtra("followChangedForumIsFollow", forum != null ? forum.is_follow() : false);
        getActivity().setResult(RESULT_CODE_FORUM_INFO, intent);
    }

    /**
     * A logged-out user gets a toast and is sent to the account screen instead of the post flow.
     */
    void forum_post() {
        if (forum != null) {//前提是已加载到版块信息时才有效
            Context context = mContext;
            if (!ForumUtil.isLogined(context)) {
                ToastUtils.getInstance(context).showToastSystem("用户未登录，请登录");
                ForumUtil.goMyAccountCenterActivity(context);
            } else {
                if (isContainHelp) {
                    showSendPostPopWindow();
                } else {
                    goSharePost(false);
                }
            }
        }
    }

    /**
     * Builds the submit request with the forum's fid and a help flag of 1 for a help post or 0 for
     * a normal one.
     */
    void goSharePost(boolean isHelp) {
        ForumRequestBean.ForumPostsSubmitRequestBean bean = new ForumRequestBean.ForumPostsSubmitRequestBean();
        bean.setFid(forum.getFid());
        bean.setHelp(isHelp ? 1 : 0);
    }

    /**
     * Created lazily and reused; clearPostPopWindow dismisses it and drops the reference in
     * onDestroy.
     */
    SendPostPopWindow mSendPostPopWindow;

    /**
     * Does nothing while the popup is already showing, so repeated taps do not stack windows.
     */
    void showSendPostPopWindow() {
        if (mSendPostPopWindow == null || !mSendPostPopWindow.isShowing()) {
            if (mSendPostPopWindow == null) {
                mSendPostPopWindow = new SendPostPopWindow(mContext);
            }
            mSendPostPopWindow.showAsDropDown(bottom);
        }
    }

    /**
     * Popup with send-post, send-help and cancel rows. Each of the three clicks runs its action,
     * if any, and then dismisses the popup.
     */
    class SendPostPopWindow extends ForumPopupWindow {
        public SendPostPopWindow(Context context) {
            super(context);
            initWithContext(context);
        }

        public SendPostPopWindow(Context context, View parent, int width, int height) {
            super(context, parent, width, height);
            initWithContext(context);
        }

        private void initWithContext(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.mg_forum_forum_a_send_post_popwindow, null);
            setContentView(view);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            View goSendPost = view.findViewById(R.id.goSendPost);
            View goSendHelp = view.findViewById(R.id.goSendHelp);
            View cancel = view.findViewById(R.id.cancel);

            View.OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = v.getId();
                    if (i == R.id.goSendPost) {
                        goSharePost(false);

                    } else if (i == R.id.goSendHelp) {
                        goSharePost(true);

                    } else if (i == R.id.cancel) {

                    }
                    dismiss();
                }
            };
            goSendPost.setOnClickListener(listener);
            goSendHelp.setOnClickListener(listener);
            cancel.setOnClickListener(listener);
        }

        /**
         * Returns the number of visible rows, which sets how far the popup is lifted: 2 without
         * the help row and 3 with it.
         */
        int refreshSendPopWindow() {
            View goSendHelp = getContentView().findViewById(R.id.goSendHelp);
            goSendHelp.setVisibility(View.GONE);

            int itemCount = 2;
            if (isContainHelp) {
                itemCount++;
                goSendHelp.setVisibility(View.VISIBLE);
            }
            return itemCount;
        }

        @Override
        public void showAsDropDown(View anchor) {
            // Shown above the anchor rather than below it: yoff is minus the row count times the
            // item height. With the help row and an item height of 48 px, itemCount is 3 and yoff
            // is -144.
            int itemCount = refreshSendPopWindow();
            float itemHeight = mContext.getResources().getDimension(R.dimen.mg_forum_ext_func_item_height);
            int yoff = (int) (-itemHeight * itemCount);
            super.showAsDropDown(anchor, 0, yoff);
        }
    }

    /**
     * Loads the repeating rotation and gives it a linear interpolator so it turns at a constant
     * speed with no easing at the ends.
     */
    Animation getRefreshAnimation() {
        Animation refreshAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_repeat_papa);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnim.setInterpolator(lin);
        return refreshAnim;
    }

    void startRefreshAnim() {
        Animation animation = getRefreshAnimation();
        if (animation != null) {
            // Clearing first makes a repeated tap restart the rotation instead of piling a second
            // animation on top.
            refreshImg.clearAnimation();
            refreshImg.startAnimation(animation);
        }
    }

    void stopRefreshAnim() {
        refreshImg.clearAnimation();
    }

    /**
     * The rotation keeps going until STOP_LIST is handled, which calls stopRefreshAnim after the
     * request ends.
     */
    void refresh() {
        startRefreshAnim();
        doRefresh();
    }

    /**
     * Shows the header spinner and scrolls to the top, then calls the pull-down listener, so the
     * button and the gesture share one reload path.
     */
    public void doRefresh() {
        listView.showHeaderLoading();
        listView.smoothScrollToPosition(0);
        listViewRefreshListener.onRefresh();
    }

    TextView forum_name;
    TextView forum_users_tv;
    TextView forum_posts_tv;
    TextView forum_follow_tv;
    TextView forumDescTv;

    ImageView forumFollowBtn;

    /**
     * Inflates the list header and binds its fields. processForumInfo and refreshFollowState1
     * write to these fields, so this has to run before either of them.
     */
    void initHeaderView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_activity_header, null);
            forum_icon = (RoundedImageView) headerView.findViewById(R.id.forum_icon);
            forum_name = (TextView) headerView.findViewById(R.id.forum_name);
            forum_users_tv = (TextView) headerView.findViewById(R.id.forum_users_tv);
            forum_posts_tv = (TextView) headerView.findViewById(R.id.forum_posts_tv);
            forumDescTv = (TextView) headerView.findViewById(R.id.forumDescTv);
            forum_follow_tv = (TextView) headerView.findViewById(R.id.forum_follow_tv);
            forumFollowBtn = (ImageView) headerView.findViewById(R.id.forumFollowBtn);
            forumFollowBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    forumFollowBtn();
                }
            });

            //此处活动类的关注无效
            forumFollowBtn.setVisibility(View.GONE);
    }

    /**
     * Replaces forum and fills the header from the new bean; a null bean changes nothing. An
     * exception while setting views is printed, and fields after the failing one keep their old
     * text. refreshFollowState posts to mHandler, so the follow icon updates only after this
     * returns.
     */
    @UiThread
    void processForumInfo(ForumBean forumBean) {
        if (forumBean != null) {
            forum = forumBean;
            try {
                initActionBar();
                forum_name.setText(forumBean.getName() + "");
                forum_users_tv.setText(ForumUtil.formateFraction(forumBean.getUsers()));
                forum_posts_tv.setText(ForumUtil.formateFraction(forumBean.getPosts()));
                forum_follow_tv.setText(ForumUtil.formateFraction(forumBean.getFollow_count()));

                String desc = forumBean.getDescription();
                forumDescTv.setText(desc);
                if (StringUtils.isEmpty(desc)) {
                    forumDescTv.setVisibility(View.GONE);
                } else {
                    forumDescTv.setVisibility(View.VISIBLE);
                }

                // The icon loads asynchronously through ImageLoader, so it may appear after the
                // text fields.
                ImageLoader.loadAsBitmap(forum_icon, forumBean.getIcon_src());

                refreshFollowState(forumBean.is_follow());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called from worker threads: the text goes to mHandler as SHOW_TOAST, and showToast1
     * displays it on the handler's thread.
     */
    void showToast(String s) {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_TOAST;
        msg.obj = s;
        msg.sendToTarget();
    }

    void showToast1(String s) {
        ToastUtils.getInstance(mContext).showToastSystem(s);
    }

    @Override
    public void onDestroy() {
        // Popups are dismissed before the lists are cleared, so they are closed while the fragment
        // still exists.
        clearPostPopWindow();
        clearMemory();
        super.onDestroy();
    }

    /**
     * Dismisses each popup only if it is showing, then drops the reference either way, so the next
     * show builds a new window.
     */
    void clearPostPopWindow() {
        if (mSendPostPopWindow != null && mSendPostPopWindow.isShowing()) {
            mSendPostPopWindow.dismiss();
        }
        mSendPostPopWindow = null;

        if (extFuncPopWindow != null && extFuncPopWindow.isShowing()) {
            extFuncPopWindow.dismiss();
        }
        extFuncPopWindow = null;
    }

    /**
     * Clears the lists in place rather than setting them to null, so handler messages still queued
     * find empty lists instead of null.
     */
    private void clearMemory() {
        if (listData != null) {
            listData.clear();
        }
        if (sourceData != null) {
            sourceData.clear();
        }
        if (tabBeans != null) {
            tabBeans.clear();
        }
        if (followedForums != null) {
            followedForums.clear();
        }
    }

    LinearLayout loadingLayout;

    ImageView cover;
    ImageView play;
    MediaController mediaController;
    FrameLayout videoContainer;

    RelativeLayout actionbarLayout;
    TextView layout_title;
    TextView forum_title_center;
    ImageView forum_post;

    ImageView back_image;
    RelativeLayout refresh;
    ImageView refreshImg;

    SlidingTabForumLayout tabHover;

    ForumLoadingView loadingView;
    XListView listView;

    RelativeLayout forumMoreFunc;

    RelativeLayout myProfileMessage;
    TextView profileMessageFlag;
    TextView profileMessageFlagNoNum;

    ImageView backToGame;

    /**
     * Stops the header and footer spinners 1500 ms later through STOP_LIST, so a spinner stays
     * visible for a moment even when a request returns at once. Each call queues its own message,
     * and every one of them just stops the spinners again.
     */
    void stopXlistRefreshAndLoadMore() {
        mHandler.sendEmptyMessageDelayed(STOP_LIST, 1500);
    }

    ForumExtFuncPopWindow extFuncPopWindow;

    ForumDialog forumDialog;

    private void loadSrvData() {
        refreshCurrentTabData();
    }

    /**
     * Resets the current tab's paging and asks for page 1. Setting pageLoading to 0 also clears a
     * -1 no-more marker, so a refresh can load again after the end was reached.
     */
    void refreshCurrentTabData() {
        if (sourceData != null && position < sourceData.size()) {
            DataBean bean = sourceData.get(position);
            if (bean != null) {
                bean.pageCount = 0;
                bean.pageLoading = 0;
                loadForumPostsData(bean, 1);
            }
        }
    }

    /**
     * Asks for page pageCount + 1. After pages 1 and 2 have loaded pageCount is 2, so page 3 is
     * requested. When pageLoading is -1 the tab has no more pages and only the spinners are
     * stopped.
     */
    void pullLoadCurrentTabData() {
        if (sourceData != null && position < sourceData.size()) {
            DataBean bean = sourceData.get(position);
            if (bean.pageLoading == -1) {
                stopXlistRefreshAndLoadMore();
            } else {
                loadForumPostsData(bean, bean.pageCount + 1);
            }
        }
    }

    /**
     * Returns true when the request should be skipped. A null bean returns false and sets
     * initTabFinished to 1. With a bean, any nonzero initTabFinished skips. Otherwise, a tab
     * marked -1 stops the spinners and skips, a page equal to pageLoading skips as already in
     * flight, and any other page is stored in pageLoading and goes ahead. For two quick pull-ups
     * for page 3, the first stores 3 and runs, and the second sees 3 and is skipped.
     */
    boolean validate(DataBean bean, int page) {
        boolean ret = false;
        if (bean == null) {
            if (initTabFinished == 0 || initTabFinished == -1) {
                initTabFinished = 1;
            }
            ret = false;
        } else {
            if (initTabFinished != 0) {
                ret = true;
            } else {
                if (bean.pageLoading == -1) {
                    stopXlistRefreshAndLoadMore();
                    ret = true;
                } else if (page == bean.pageLoading) {
                    ret = true;
                } else {
                    bean.pageLoading = page;
                    bean.pageLoading = page;
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * A null or empty page counts as the end of the list and also queues a spinner stop.
     */
    boolean isNotMore(List<Object> objs) {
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
     * Starts a new thread for each call; validate's pageLoading check is what keeps two threads
     * from loading the same page.
     */
    @SuppressWarnings("unchecked")
    void loadForumPostsData(final DataBean bean, final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadForumPostsData1(bean, page);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    @WorkerThread
    void loadForumPostsData1(DataBean bean, final int page) {

        if (NetWorkUtils.isNetworkConnected(mContext)) {
            boolean skipped = false;
            try {
                // A skipped request returns here. The finally block below keeps the in-flight
                // marker of the running request and still stops the spinners.
                if (validate(bean, page)) {
                    skipped = true;
                    if (!NetWorkUtils.isNetworkConnected(mContext)) {
                        stopXlistRefreshAndLoadMore();
                    }
                    return;
                }

                // The account is only read when logged in; otherwise uid 0 and an empty token go
                // with the request.
                AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
                RequestBeanUtil.getInstance(mContext);
                String device_id = RequestBeanUtil.getImei();

                int uid = 0;
                String token = "";
                if (ForumUtil.isLogined(mContext)) {
                    uid = accountBean.getUid();
                    token = accountBean.getToken();
                }

                String subFrom = "";
                String subPosition = "";
                if (extBean != null) {
                    subFrom = extBean.getFrom();
                    subPosition = extBean.getPosition();
                }

                // A null bean or null tab type sends an empty tab type.
                String tabType = "";
                if (bean != null && bean.tabType != null) {
                    tabType = bean.tabType;
                }

                // forum is read from the field on this thread; getIntentInfo or processForumInfo
                // sets it on the main thread before a request runs.
                int fid = this.forum.getFid();
                String app_key = PPayCenter.getAppKey();
                // Requests page number page with ForumUtil.limit items, along with the tab type,
                // the account, the source info from extBean, the device id and the app key.
                ForumResponse<ForumData.ForumForumPlateData> response = rpcForumClient.getForumPlateData2(fid, page,
                        ForumUtil.limit, tabType, uid, token, subFrom, subPosition, device_id, app_key);
                // A null response shows retry state 16; the return still goes through the finally,
                // which stops the spinners.
                if (response == null) {
                    changeLoadingState(16);
                    return;
                }

                ForumData.ForumForumPlateData data = response.getData();
                if (data != null) {
                    data.getForum();
                    data.getTab_list();
                    if (bean == null) {
                        return;
                    }

                    List<ForumBean.ForumPostsBean> list = data.getPosts_list();
                    // The page is stored before the end check, so a final page with only pinned
                    // posts still updates the pinned rows.
                    processNormalPost(bean, page, list, data.getTop_list());
                    // A non-empty page advances pageCount. An empty one sets pageLoading to -1,
                    // which the finally keeps, and on page 1 it also switches to state 10, the
                    // no-more message built from the title.
                    if (data != null && !isNotMore((List) list)) {
                        bean.pageCount = page;
                    } else {
                        bean.pageLoading = -1;
                        stopXlistRefreshAndLoadMore();
                        if (page == 1) {
                            changeLoadingState(10);
                        }
                        return;
                    }
                }
                // Reached after a stored page or when the response had no data; both end the
                // loading view with state 2.
                changeLoadingState(2);
            } catch (Exception e) {
                // A failure while initTabFinished is nonzero marks it -1; validate then keeps
                // skipping until a null-bean call resets it.
                if (initTabFinished != 0) {
                    initTabFinished = -1;
                }
                changeLoadingState(16);
                e.printStackTrace();
            } finally {
                // Unless the tab was marked -1 or the call was skipped, pageLoading returns to 0,
                // which lets validate accept the next page.
                if (bean != null) {
                    if (bean.pageLoading != -1 && !skipped) {
                        bean.pageLoading = 0;
                    }
                } else {
                    initTabFinished = 0;
                }
                stopXlistRefreshAndLoadMore();
            }
        } else {
            // The network is checked before any work; offline shows a toast, state 9 and a spinner
            // stop, and no request is made.
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
            stopXlistRefreshAndLoadMore();
        }
    }

    @SuppressWarnings("unchecked")
    private void processMember(DataBean bean, int page, List<ForumBean.ForumMemberBean> obj, List<ForumBean.ForumMemberBean> moderatorList) {
        if (bean != null) {
            if (bean.data == null) {
                bean.data = new ArrayList<ForumBean.ForumMemberBean>();
            }
            List<ForumBean.ForumMemberBean> dataBean = (List<ForumBean.ForumMemberBean>) bean.data;
            if (obj != null && obj.size() != 0) {
                if (page == 1) {
                    dataBean.clear();
                    bean.pageCount = 1;
                }
                dataBean.addAll(obj);
                bean.data1 = moderatorList;
            }
            stopXlistRefreshAndLoadMore();

            mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
        }
    }

    /**
     * Passes the page straight to processPost; the other per-type wrappers below do the same.
     */
    private void processStrategyPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    private void processActivityPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    private void processHelpPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    private void processBestPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    private void processLastPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    @SuppressWarnings("unchecked")
    private synchronized void processNormalPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj, List<ForumBean.ForumPostsBean> top_list) {
        if (bean != null) {
            if (bean.data == null) {
                bean.data = new ArrayList<ForumBean.ForumPostsBean>();
            }
            bean.data1 = top_list;
            List<ForumBean.ForumPostsBean> dataBean = (List<ForumBean.ForumPostsBean>) bean.data;
            if (obj != null && obj.size() != 0) {
                if (page == 1) {
                    dataBean.clear();
                    bean.pageCount = 1;
                }
                dataBean.addAll(obj);
            }
            stopXlistRefreshAndLoadMore();

            mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
        }
    }

    @SuppressWarnings("unchecked")
    private void processPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        if (bean != null) {
            if (bean.data == null) {
                bean.data = new ArrayList<ForumBean.ForumPostsBean>();
            }
            List<ForumBean.ForumPostsBean> dataBean = (List<ForumBean.ForumPostsBean>) bean.data;
            if (obj != null && obj.size() != 0) {
                if (page == 1) {
                    dataBean.clear();
                    bean.pageCount = 1;
                }
                dataBean.addAll(obj);
            }
            stopXlistRefreshAndLoadMore();

            mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
        }
    }

    ForumAdapter.IForumListener mForumPostsOnClickListener;

    /**
     * Can be called from worker threads: the state goes to mHandler in arg1, and
     * changeLoadingState1 applies it on the handler's thread.
     */
    void changeLoadingState(int state) {
        Message msg = mHandler.obtainMessage();
        msg.what = CHANGE_LOADING_STATE;
        msg.arg1 = state;
        msg.sendToTarget();
    }

    /**
     * Applies a loading state to the loading view. The failure images are reset first because
     * states 10 and 16 replace them, and any state not listed is ignored.
     */
    void changeLoadingState1(int state) {
        loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.set_net_butn);

        switch (state) {
            case 1:
                loadingView.change(1);
                break;
            case 2:
                loadingView.reset();
                loadingView.change(2);
                break;
            case 4:
                loadingView.change(4);
                break;
            case 9:
                // Retry reloads everything through loading, and the other event opens the system
                // wireless settings.
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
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
            case 10:
                loadingView.reset();
                loadingView.change(10);

                // The message is built from the action bar title through getActionBarTitle, which
                // also rereads tabId from the arguments.
                loadingView.setFailedMsg("没有更多" + getActionBarTitle() + "哦~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override
                    public void onReloading() {
                        super.onReloading();
                    }

                    @Override
                    public void onEvent(View v) {
                        int i = v.getId();
                        // Only a view with id setNetwork reloads; other events in this state do
                        // nothing.
                        if (i == R.id.setNetwork) {
                            loading();

                        }
                    }
                });
                loadingView.setReloadingVisibility(View.VISIBLE);

                loadingView.setFailedImgVisibility(View.VISIBLE);
                loadingView.setFailedImgRes(R.drawable.btn_refresh);
                loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
                break;
            case 16:
                // Same view mode as state 10 with a failure message, but without the reset that
                // state 10 does first.
                loadingView.change(10);

                loadingView.setFailedMsg("加载失败，再试试吧~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override
                    public void onReloading() {
                        super.onReloading();
                    }

                    @Override
                    public void onEvent(View v) {
                        int i = v.getId();
                        if (i == R.id.setNetwork) {
                            loading();

                        }
                    }
                });
                loadingView.setReloadingVisibility(View.VISIBLE);

                loadingView.setFailedImgVisibility(View.VISIBLE);
                loadingView.setFailedImgRes(R.drawable.btn_refresh);
                loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the praise flag of the first post with this pid in the current tab and moves the
     * count one step the same way: a count of 7 with is_praise false becomes 8 and true. Calling
     * it again restores 7 and false, which is how revertPraise undoes it. sourceData must hold an
     * entry at position.
     */
    void refreshPraiseChanged(int pic) {
        DataBean data = sourceData.get(position);
        @SuppressWarnings("unchecked")
        List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) data.data;
        if (forumPosts != null && forumPosts.size() != 0) {
            for (ForumBean.ForumPostsBean postsBean : forumPosts) {
                if (postsBean.getPid() == pic) {
                    postsBean.setPraise(postsBean.is_praise() ? postsBean.getPraise() - 1 : postsBean.getPraise() + 1);
                    postsBean.setIs_praise(!postsBean.is_praise());
                    mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
                    break;
                }
            }
        }
    }

    /**
     * The request runs on a new thread; refreshPraiseChanged has already changed the row.
     */
    void praisePosts(final int pic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                praisePosts1(pic);
            }
        }).start();

    }

    @WorkerThread
    void praisePosts1(int pic) {
        try {
            Context context = mContext;
            // A logged-out user is sent to the account screen and no request is made. The toggle
            // already applied by refreshPraiseChanged is undone, as after a failed request.
            if (!ForumUtil.isLogined(context)) {
                ForumUtil.goMyAccountCenterActivity(context);
                ToastUtils.getInstance(context).showToastSystem("尚未登录，请先登录！");
                revertPraise(pic);
            } else {
                ForumRequestBean.ForumPostsPraiseRequestBean request = ForumUtil.getForumPostsPraiseRequestParam(context, pic);

                RequestBeanUtil.getInstance(context);
                request.setDevice_id(RequestBeanUtil.getImei());
                // The server's error code decides the result: a null response or a nonzero error
                // reverts the local toggle.
                ForumResponse<ForumData.ForumPostsPraiseData> response = rpcForumClient.praiseForumPosts(request.getParams());
                if (response != null) {
                    ForumData.ForumPostsPraiseData data = response.getData();
                }
                if (response == null || response.getError() != 0) {
                    revertPraise(pic);
                }
            }
        } catch (Exception e) {
            // Exceptions revert too, so a thrown request does not leave the row showing a praise
            // the server never took.
            revertPraise(pic);
            e.printStackTrace();
        }
    }

    /**
     * Posted to mHandler so the second toggle and its rebuild run on the handler's thread, after
     * rebuilds already in the queue.
     */
    private void revertPraise(final int pic) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshPraiseChanged(pic);
            }
        });
    }

    /**
     * Builds the popup and its listener once and reuses them for every post. The listener looks
     * each post up again by pid, so it changes the bean now in the list, not the one the popup was
     * first shown for.
     */
    void showExtPopWindow(final ForumBean.ForumPostsBean bean) {
        if (bean != null) {
            if (extFuncPopWindow == null) {
                extFuncPopWindow = new ForumExtFuncPopWindow(mContext);
                extFuncPopWindow.setForumExtFuncListener(new ForumExtFuncPopWindow.IForumExtFuncListener() {
                    @Override
                    public void onFavorite(ForumBean.ForumPostsBean bean) {
                        // Copies the favorite flag from the popup's bean onto the listed bean with
                        // the same pid, if one is still in the list.
                        ForumBean.ForumPostsBean bean1 = getForumPostsBeanByPid(bean.getPid());
                        if (bean1 != null) {
                            bean1.setIs_favorite(bean.is_favorite());
                        }
                    }

                    @Override
                    public void onBest(ForumBean.ForumPostsBean bean) {
                        // Copies the best value onto the listed bean in the same way.
                        ForumBean.ForumPostsBean bean1 = getForumPostsBeanByPid(bean.getPid());
                        if (bean1 != null) {
                            bean1.setBest(bean.getBest());
                        }
                    }

                    @Override
                    public void onReply(int pid) {

                    }

                    @Override
                    public void onReport(ForumBean.ForumPostsBean bean) {

                    }

                    @Override
                    public void onDelete(int pid, boolean success) {
                        notifyDeletePost(pid, success);
                    }

                    // On success, removes the first post with that pid from the current tab and
                    // queues a spinner stop and a rebuild. The break right after remove ends the
                    // for-each before it steps over the changed list. The success toast shows even
                    // when no post matched.
                    void notifyDeletePost(int pid, boolean success) {
                        DataBean dataBean = getCurrentDataBean();
                        @SuppressWarnings("unchecked")
                        List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) dataBean.data;
                        if (success) {
                            if (forumPosts != null && forumPosts.size() != 0) {
                                for (ForumBean.ForumPostsBean postsBean : forumPosts) {
                                    if (postsBean.getPid() == pid) {
                                        forumPosts.remove(postsBean);
                                        stopXlistRefreshAndLoadMore();
                                        mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
                                        break;
                                    }
                                }
                            }
                            ToastUtils.getInstance(mContext).showToastSystem("删除成功");
                        } else {
                            ToastUtils.getInstance(mContext).showToastSystem("删除失败");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            extFuncPopWindow.show(bottom, bean);
        }
    }

    /**
     * Linear search of the current tab's posts; returns null when the list is null or no pid
     * matches.
     */
    ForumBean.ForumPostsBean getForumPostsBeanByPid(final int pid) {
        DataBean data = sourceData.get(position);
        @SuppressWarnings("unchecked")
        List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) data.data;
        if (forumPosts != null) {
            ForumBean.ForumPostsBean ret = null;
            for (ForumBean.ForumPostsBean postsBean : forumPosts) {
                if (pid == postsBean.getPid()) {
                    ret = postsBean;
                    break;
                }
            }
            return ret;
        }
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, saves the first visible index and that child's top in pixels in
        // the current DataBean; setSelectTabEvent restores the list from them.
        if (scrollState == SCROLL_STATE_IDLE) {
            int firstVisibleItem = view.getFirstVisiblePosition();//当前ListView中第一个可见元素的索引
            int topY = 0;
            {
                if (view.getChildCount() > 0) {
                    View frist = view.getChildAt(0);
                    if (frist != null) {
                        topY = frist.getTop();
                    }
                }
            }
            if (sourceData != null && sourceData.size() > position) {
                DataBean bean = sourceData.get(position);
                bean.firstVisiblePosition = firstVisibleItem;
                bean.firstVisiblePositionTopY = topY;
            }

            Logger.log(TAG, "onScrollStateChanged", "firstVisibleItem=" + firstVisibleItem, "topY=" + topY);
        }
        // The video logic sees every state change, not only the idle one.
        videoScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll frame: it shows or hides the hover tab strip and moves the video
        // container with its row.
        refreshTabHoverVisivbility(firstVisibleItem);
        videoScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Following happens at once, while unfollowing first asks for confirmation; with forum null
     * nothing happens.
     */
    void forumFollowBtn() {
        if (forum != null) {
            if (forum.is_follow()) {
                showUnFollowPrompt();
            } else {
                doForumFollow();
            }
        }
    }

    /**
     * The dialog is created once and reused. Its texts and listeners are set again on each call,
     * so the title always names the current forum.
     */
    private void showUnFollowPrompt() {
        if (forumDialog == null) {
            forumDialog = new ForumDialog(mContext);
        }
        forumDialog.setPositiveText("确定");
        forumDialog.setNegativeText("取消");
        forumDialog.setContentVisibility(View.GONE);
        forumDialog.setTitle("取消关注\"" + forum.getName() + "\"吗？").setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forumDialog.dismiss();
            }
        });
        forumDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doForumFollow();
                forumDialog.dismiss();
            }
        });

        if (!forumDialog.isShowing()) {
            forumDialog.show();
        }
    }

    /**
     * Can be called from any thread; the value is captured as final for the posted runnable.
     */
    void refreshFollowState(final boolean followed) {
        // Posted to mHandler so the views are updated on the thread that owns its Looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshFollowState1(followed);
            }
        });
    }

    @UiThread
    void refreshFollowState1(boolean followed) {
        if (followed) {
            forumFollowBtn.setImageResource(R.drawable.forum_followed);
        } else {
            forumFollowBtn.setImageResource(R.drawable.forum_follow);
        }
        forum_follow_tv.setText(ForumUtil.formateFraction(forum.getFollow_count()));
    }

    /**
     * The request runs on a new thread; doForumFollow1 changes the screen right away.
     */
    void doForumFollow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doForumFollow1();
            }
        }).start();
    }

    @WorkerThread
    void doForumFollow1() {
        Context mContext = this.mContext;//必须修改前，取上下文
        ForumBean forumBean = forum;//必须修改前，取对象
        if (forumBean != null && !doingForumFollow) {

            if (NetWorkUtils.isNetworkConnected(mContext)) {
                doingForumFollow = true;

                // Optimistic change: a forum not followed with 10 followers becomes followed with
                // 11 before the server answers.
                if (forumBean.is_follow()) {
                    forumBean.setFollow_count(forumBean.getFollow_count() - 1);
                } else {
                    forumBean.setFollow_count(forumBean.getFollow_count() + 1);
                }
                forumBean.setIs_follow(!forumBean.is_follow());
                refreshFollowState(forumBean.is_follow());

                try {
                    if (!ForumUtil.isLogined(mContext)) {
                        // Undoes the change just made: followed with 11 goes back to not followed
                        // with 10.
                        forumBean.setFollow_count(forumBean.is_follow() ? (forumBean.getFollow_count() - 1) : (forumBean.getFollow_count() + 1));
                        forumBean.setIs_follow(!forumBean.is_follow());
                        refreshFollowState(forumBean.is_follow());
                        ForumUtil.goMyAccountCenterActivity(mContext);
                        showToast(getResources().getString(R.string.forum_user_not_login));
                        // The optimistic toggle is undone on this return. The finally block
                        // still clears doingForumFollow.
                        return;
                    }
                    int uid = 0;
                    String token = "";
                    // A missing account leaves uid 0 and an empty token.
                    AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
                    if (accountBean != null) {
                        uid = accountBean.getUid();
                        token = accountBean.getToken();
                    }
                    int fid = forumBean.getFid();
                    RequestBeanUtil.getInstance(mContext);
                    String imei = RequestBeanUtil.getImei();
                    ForumRequestBean.ForumFollowRequestBean requestBean = new ForumRequestBean.ForumFollowRequestBean(fid, uid, token, imei);
                    ForumResponse<ForumData.ForumForumFollowData> response = rpcForumClient.followForum(requestBean.getParams());
                    if (response != null) {
                        // On error 0 the server's follow flag is applied and the count keeps the
                        // changed value. On LOGIN_INVALID the toggle is undone and a toast asks
                        // for login.
                        switch (response.getError()) {
                            case 0:
                                ForumData.ForumForumFollowData data_00 = response.getData();
                                forumBean.setIs_follow(data_00.isFollow());

                                refreshFollowState(forumBean.is_follow());

                                doForumFollowSuccessTip(forumBean);
                                break;
                            case ForumPostDetailActivity.LOGIN_INVALID:
                                if (forumBean != null) {
                                    if (forumBean.is_follow()) {
                                        forumBean.setFollow_count(forumBean.getFollow_count() - 1);
                                    } else {
                                        forumBean.setFollow_count(forumBean.getFollow_count() + 1);
                                    }
                                    forumBean.setIs_follow(!forumBean.is_follow());
                                    refreshFollowState(forumBean.is_follow());
                                }
                                showToast(getResources().getString(R.string.forum_user_login_invalid));
                                break;

                            default:
                                break;
                        }
                    } else {
                        // A null response undoes the toggle through doForumFollowErrorTip.
                        doForumFollowErrorTip();
                    }
                } catch (Exception e) {
                    doForumFollowErrorTip();
                    e.printStackTrace();
                } finally {
                    doingForumFollow = false;
                }
            } else {
                showToast(getString(R.string.net_connect_failed));
            }
        }
    }

    /**
     * Brings followedForums in line with the new state so setResult4Request reports it, then sends
     * listData to the adapter again.
     */
    void doForumFollowSuccessTip(ForumBean forumBean) {
        if (forumBean != null) {
            if (forumBean.is_follow()) {
                showToast("关注成功");
                addToFollowedForums(forumBean);
            } else {
                showToast("取消关注成功");
                removeFromFollowedForums(forumBean);
            }
            notifyAdapter();
        }
    }

    /**
     * Undoes the change on forum. The message is chosen from the state before the undo: a failed
     * follow, now is_follow true with 11, shows the follow-failed toast and goes back to false
     * with 10.
     */
    void doForumFollowErrorTip() {
        if (forum != null) {
            if (forum.is_follow()) {
                showToast("关注失败");
                forum.setFollow_count(forum.getFollow_count() - 1);
            } else {
                showToast("取消关注失败");
                forum.setFollow_count(forum.getFollow_count() + 1);
            }
            forum.setIs_follow(!forum.is_follow());
            refreshFollowState(forum.is_follow());
        }
    }

    @Override
    public void onPause() {
        // Stops any video so it does not keep playing while the fragment is paused.
        stop();
        super.onPause();
    }

    /**
     * Loads page 1 of the first tab; with no tabs it does nothing.
     */
    void initPagerInfo() {
        if (sourceData == null || sourceData.size() == 0) {

        } else {
            loadForumPostsData(sourceData.get(0), 1);
        }
    }

    @UiThread
    void initTabHover() {
        if (tabHover.getVisibility() == View.VISIBLE) {

        } else {
            if (tabBeans != null && tabBeans.size() <= tabExpandThreshold) {
                tabHover.setShouldExpand(true);
            } else {
                tabHover.setShouldExpand(false);
            }

            tabHover.setOnForumSlidingTabListener(new SlidingTabForumLayout.OnForumSlidingTabListener() {
                @Override
                public void onItemClick(int position) {
                    Logger.log(TAG, "setOnForumSlidingTabListener", "onItemClick", "position=" + position);
                    setSelectTabEvent(position);
                }

                @Override
                public void onScroll(int position, int offset, int scrollX) {
                    Logger.log(TAG, "setOnForumSlidingTabListener", "onScroll", "position=" + position, "offset=" + offset, "scrollX=" + scrollX);
                    // The hover strip's scroll is saved only while it is visible; the in-list tab
                    // listener saves only while the hover strip is hidden, so the strip on screen
                    // is the source.
                    if (tabHover.getVisibility() == View.VISIBLE) {
                        setCurrentScroll(position, offset, scrollX);
                    }
                }
            });
            tabHover.setItem(tabBeans);
            tabHover.notifyDataSetChanged();
            tabHover.scrollToChild(position, 0);
            tabHover.scrollTo(scrollX, 0);
            tabHover.postInvalidate();
        }
    }

    void refreshTabHoverVisivbility(int firstVisibleItem) {
        // The strip appears when the first visible row is index 2 or more and there is more than
        // one tab, and hides below that. Index 3 with two tabs shows it, and index 1 hides it
        // whatever the tabs. When it appears it is scrolled to the saved tab state.
        if (firstVisibleItem >= 2) {
            if (tabBeans != null && tabBeans.size() > 1) {
                if (tabHover.getVisibility() != View.VISIBLE) {
                    tabHover.setVisibility(View.VISIBLE);
                    relocateHoverTabScroll();
                }
            }
        } else {
            if (tabHover.getVisibility() == View.VISIBLE) {
                tabHover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops any video, switches to the chosen tab, and reloads it when it has no rows yet or
     * rebuilds from cached data. A list scrolled past row 2 is put back to the tab's saved row, or
     * to row 2 when the saved row is 2 or less. A saved row 5 with top -40 restores to 5 at -40,
     * and a saved row 1 goes to row 2.
     */
    void setSelectTabEvent(int position) {
        stop();
        this.position = position;
        tabHover.scrollToChild(this.position, 0);
        DataBean dataBean = getCurrentDataBean();
        int lastPosition = dataBean.firstVisiblePosition;
        int lastPositionScrollY = dataBean.firstVisiblePositionTopY;

        boolean isRefreshFirstPage = false;
        if (dataBean.tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_FORUM_MEMBER)) {
            @SuppressWarnings("unchecked")
            List<ForumBean.ForumMemberBean> bean = (List<ForumBean.ForumMemberBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
            }
        } else {
            @SuppressWarnings("unchecked")
            List<ForumBean.ForumPostsBean> bean = (List<ForumBean.ForumPostsBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
            }
        }

        if (isRefreshFirstPage) {
            listView.showPullLoad();
            listViewRefreshListener.onRefresh();
        } else {
            int currentPosition = listView.getFirstVisiblePosition();
            // The rebuild is only queued, so the selection below is set before the new rows reach
            // the adapter.
            mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
            if (currentPosition > 2) {
                if (lastPosition <= 2) {
                    listView.setSelectionFromTop(2, 0);
                } else {
                    listView.setSelectionFromTop(lastPosition, lastPositionScrollY);
                }
            }
        }
    }

    /**
     * Saves the strip state and copies it to the strip that is not the source.
     */
    void setCurrentScroll(int position, int offset, int scrollX) {
        this.position = position;
        this.offset = offset;
        this.scrollX = scrollX;
        refreshTabState();
    }

    @UiThread
    void relocateHoverTabScroll() {
        tabHover.scrollToChild(position, offset);
        tabHover.scrollTo(scrollX, 0);
        tabHover.postInvalidate();
    }

    /**
     * Writes the saved scroll state into the tab row expected at index 0 of listData with type 1;
     * any other row there is left alone. The adapter is not notified here.
     */
    void relocateListTabScroll() {
        if (tabBeans != null && tabBeans.size() >= 2) {
            int tabPosition = 0;
            ViewBean viewBean = listData.get(tabPosition);
            if (viewBean.getType() == 1) {
                ViewBean.ForumTab forumTab = (ViewBean.ForumTab) viewBean.getObj();
                if (forumTab.position != position
                        || forumTab.offset != offset
                        || forumTab.scrollX != scrollX) {
                    forumTab.position = position;
                    forumTab.offset = offset;
                    forumTab.scrollX = scrollX;
                }
            }
        }
    }

    /**
     * Copies the state to the strip that is off screen: the in-list tab row while the hover strip
     * is visible, otherwise the hover strip.
     */
    void refreshTabState() {
        if (tabHover.getVisibility() == View.VISIBLE) {
            relocateListTabScroll();
        } else {
            relocateHoverTabScroll();
        }
    }

    /**
     * Returns false when offline, and then also shows a toast, loading state 9 and a spinner stop.
     */
    boolean isNetWorkConnected() {
        boolean ret = true;
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            ret = false;
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
            stopXlistRefreshAndLoadMore();
        }

        return ret;
    }

    /**
     * Rebuilds listData from the current tab, then queues NOTIFY_ADAPTER, so the adapter gets the
     * new rows on a later message. It runs on the handler's thread through NOTIFY_DATA_CHANGED and
     * shares its lock with processNormalPost.
     */
    synchronized void notifyAdapterDataChanged() {
        if (listData == null) {
            listData = new ArrayList<ViewBean>();
        }
        listData.clear();
        Logger.log("notifyAdapterDataChanged", "start load view data and refresh ...");
        {
            setListMain();
        }
        Logger.log("notifyAdapterDataChanged", "data prepared and start notify adapter ...");
        notifyAdapter();
    }

    /**
     * Returns null when sourceData is null or position is past its end.
     */
    DataBean getCurrentDataBean() {
        {
            DataBean ret = null;
            if (sourceData != null && position < sourceData.size()) {
                ret = sourceData.get(position);
            }
            return ret;
        }
    }

    @SuppressWarnings("unchecked")
    private void setListMain() {
        if (sourceData != null && position < sourceData.size()) {
            DataBean bean = sourceData.get(position);
            List<ForumBean.ForumPostsBean> posts = (List<ForumBean.ForumPostsBean>) bean.data;
            List<ForumBean.ForumPostsBean> tops = (List<ForumBean.ForumPostsBean>) bean.data1;
            setNormalPost(posts, tops);
            if (bean.pageLoading == -1) {
                setNoMore();
            } else {
                showPullLoad();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @UiThread
    void showPullLoad() {
        listView.showPullLoad();
    }

    @SuppressWarnings("unchecked")
    @UiThread
    void setNoMore() {
        listView.setNoMore();
    }

    /**
     * Member rows come in this order: the user's own block, moderators, then members.
     */
    private void setForumMember(List<ForumBean.ForumMemberBean> members, List<ForumBean.ForumMemberBean> moderators) {
        setMemberMy();
        setMemberModerators(moderators);
        setMemberMembers(members);
    }

    private void setStrategyPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    private void setActivityPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    private void setHelpPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    private void setBestPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    private void setLastPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    /**
     * Pinned posts go first, then regular posts.
     */
    void setNormalPost(List<ForumBean.ForumPostsBean> posts, List<ForumBean.ForumPostsBean> tops) {
        setForumTopViewsData(tops);
        setForumPostViewsData(posts);
    }

    /**
     * Only for logged-in users: adds a header row and a row with the account's avatar and name.
     * The description shows when the user joined, or the not-joined text when the forum is not
     * followed.
     */
    private void setMemberMy() {
        if (ForumUtil.isLogined(mContext)) {
            AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
            ViewBean headerBean = new ForumAdapter.ViewBean(19, new ViewBean.MemberHeader("我在本专区"));

            listData.add(headerBean);

            // getFollow_time is multiplied by 1000L, so it is read as seconds and becomes
            // milliseconds; the long literal keeps the product from overflowing int. A value of 60
            // becomes 60000.
            String desc = getString(R.string.forum_t_member_fragment_member_desc, DateUtils.FormatForDownloadTime(forum.getFollow_time() * 1000L), forum.getName());
            if (!forum.is_follow()) {
                desc = "还未加入本专区";
            }
            ViewBean subjectBean = new ForumAdapter.ViewBean(17,
                    new ViewBean.MemberMy(accountBean.getAvatarSrc(), accountBean.getAccount(), desc, forum.is_follow(), forum.getFid()));

            listData.add(subjectBean);
        }
    }

    /**
     * Adds nothing for a null or empty list; otherwise a header with the forum's follower count,
     * then one row per member whose description holds the join time, again seconds times 1000.
     */
    private void setMemberMembers(List<ForumBean.ForumMemberBean> members) {
        if (members == null || members.size() == 0) {

        } else {
            AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
            String title = getString(R.string.forum_t_member_fragment_members_title, "" + forum.getFollow_count());
            ViewBean headerBean = new ForumAdapter.ViewBean(19, new ViewBean.MemberHeader(title));

            listData.add(headerBean);

            for (ForumBean.ForumMemberBean bean : members) {
                String desc = getString(R.string.forum_t_member_fragment_member_desc, "" + DateUtils.FormatForDownloadTime(bean.getAdd_time() * 1000L), forum.getName());
                ViewBean subjectBean = new ForumAdapter.ViewBean(20,
                        new ViewBean.MemberItem(bean.getAvatar_src(), bean.getNickname(), desc));

                listData.add(subjectBean);
            }
        }
    }

    /**
     * Always adds the header and one moderators row, even with no moderators. Each moderator
     * becomes a map with itemImg and itemName keys for the adapter. moderators must not be null,
     * since the loop walks it directly.
     */
    private void setMemberModerators(List<ForumBean.ForumMemberBean> moderators) {
        AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
        ViewBean headerBean = new ForumAdapter.ViewBean(19, new ViewBean.MemberHeader("吧务管理人员"));

        listData.add(headerBean);

        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for (ForumBean.ForumMemberBean bean : moderators) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImg", bean.getAvatar_src());
            map.put("itemName", bean.getNickname());
            data.add(map);
        }
        String desc = getString(R.string.forum_t_member_fragment_member_desc, DateUtils.FormatForDownloadTime(forum.getFollow_time() * 1000L), forum.getName());
        ViewBean subjectBean = new ForumAdapter.ViewBean(18, new ViewBean.MemberModerators(data, StringUtils.isEmpty(tipNoModerator) ? tipNoModeratorDefault : tipNoModerator));

        listData.add(subjectBean);
    }

    /**
     * The null check is part of the loop condition, so a null list adds no rows.
     */
    void setForumTopViewsData(List<ForumBean.ForumPostsBean> tops) {
        for (int i = 0; tops != null && i < tops.size(); i++) {
            setPostTopViewData(tops.get(i));
        }
    }

    /**
     * Stamps each post with this forum's fid and name before building rows, so the beans kept in
     * sourceData are changed too.
     */
    private void setForumPostViewsData(List<ForumBean.ForumPostsBean> posts) {
        if (posts == null || posts.size() == 0) {

        } else {
            for (int i = 0; i < posts.size(); i++) {
                ForumBean.ForumPostsBean bean = posts.get(i);
                bean.setFid(forum.getFid());
                bean.setFname(forum.getName());
                setPostViewData(bean);
            }
        }
    }

    private void setPostTopViewData(ForumBean.ForumPostsBean posts) {
        // Pinned row with the subject, or the message when the subject is empty, plus the best,
        // picture and video flags.
        AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
        ViewBean postTopBean = new ForumAdapter.ViewBean(2,
                new ViewBean.PostTop(posts.getPid(), StringUtils.isEmpty(posts.getSubject()) ? posts.getMessage() : posts.getSubject(), posts.getBest() > 0, posts.isAttach_pic(), posts.isAttach_video()));
        listData.add(postTopBean);
    }

    /**
     * Each post becomes several rows in this order: header, subject if not blank, message if not
     * blank, one media row when there is media, and footer. The header marks the post as the
     * user's own when its uid equals the account's uid.
     */
    private void setPostViewData(ForumBean.ForumPostsBean posts) {
        AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
        ViewBean headerBean = new ForumAdapter.ViewBean(3,
                new ViewBean.PostHeader(false, posts.getAvatar_src(), posts.getNickname(), posts.getAdd_time(), posts.getFirst() > 0, posts.getPid(), posts.getFid(), accountBean != null && posts.getUid() == accountBean.getUid(), posts.getForum_auth() == 1));

        listData.add(headerBean);

        // A null or whitespace-only subject adds no subject row.
        if (posts.getSubject() == null || StringUtils.isEmpty(posts.getSubject().trim())) {

        } else {
            ViewBean subjectBean = new ForumAdapter.ViewBean(4,
                    new ViewBean.PostSubject(posts.getBest() > 0, posts.getSubject(), posts.getPid(), posts.getFid(), posts.getHelp() > 0, posts.getHelp_money() + ""));
            listData.add(subjectBean);
        }

        if (StringUtils.isEmpty(posts.getMessage()) || StringUtils.isEmpty(posts.getMessage().trim())) {

        } else {
            {
                // The best and help badges move to the message row when there is no subject, so
                // each shows once either way.
                ViewBean messageBean = new ForumAdapter.ViewBean(5,
                        new ViewBean.PostMessage((posts.getSubject() == null || StringUtils.isEmpty(posts.getSubject().trim())) && posts.getBest() > 0, posts.getMessage(), posts.getPid(), posts.getFid(),
                                (posts.getSubject() == null || StringUtils.isEmpty(posts.getSubject().trim())) && posts.getHelp() > 0, posts.getHelp_money() + ""));
                listData.add(messageBean);
            }
        }

        List<ForumBean.ForumPostsBean.ResBean> resBeans = posts.getRs_list();
        List<String> picRawList = new ArrayList<String>();
        boolean isContainVideo = posts.isAttach_video();
        String videoSrc = "";
        String videoThumbnail = "";
        String title = "";
        // A null rs_list adds no resources. Only the first video entry is kept, and all pictures
        // are collected.
        for (int i = 0; resBeans != null && i < resBeans.size(); i++) {
            ForumBean.ForumPostsBean.ResBean resBean = resBeans.get(i);

            if (resBean.getType().equals("pic")) {
                picRawList.add(resBean.getRaw());
            } else if (resBean.getType().equals("video")) {
                if (StringUtils.isEmpty(videoSrc)) {
                    videoThumbnail = resBean.getThumb();
                    videoSrc = resBean.getRaw();
                }
            }
        }

        // The video row's title is the subject, or the message when the subject is empty, or empty
        // when both are.
        if (StringUtils.isNotEmpty(posts.getSubject())) {
            title = posts.getSubject();
        } else {
            if (StringUtils.isNotEmpty(posts.getMessage())) {
                title = posts.getMessage();
            }
        }

        // A post flagged with video always gets a video row, with an empty source and thumbnail
        // when no video resource was found. Otherwise any resources give one image row holding all
        // resources and the picture URLs.
        if (isContainVideo) {
            ViewBean thumbnailBean = new ForumAdapter.ViewBean(7, new ViewBean.PostVideoThumbnail(videoThumbnail, videoSrc, title));
            listData.add(thumbnailBean);
        } else {
            if (resBeans == null || resBeans.size() == 0) {

            } else {

                ViewBean thumbnailBean = new ForumAdapter.ViewBean(6, new ViewBean.PostImageThumbnail(resBeans, picRawList, posts.getPid()));
                listData.add(thumbnailBean);
            }
        }

        // The footer carries the counts and the praise flag that refreshPraiseChanged toggles, so
        // a rebuild shows the new praise state.
        ViewBean footerBean = new ForumAdapter.ViewBean(11,
                new ViewBean.PostFooter(posts.getPid(), posts.getFid(), posts.getFname(), posts.getView(), posts.getCommit(), posts.getPraise(), posts.is_praise(), false));

        listData.add(footerBean);
    }

    /**
     * Queues the adapter update on mHandler so it can be called from worker threads.
     */
    void notifyAdapter() {
        mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
    }

    @UiThread
    void notifyAdapter1() {
        adapter.setItems(listData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the in-list tab row only for two or more tabs. Its listener saves scroll only while the
     * hover strip is hidden, the reverse of the hover strip's listener.
     */
    void setForumTabs() {
        if (tabBeans != null && tabBeans.size() >= 2) {
            SlidingTabForumLayout.OnForumSlidingTabListener slidingTabListener = new SlidingTabForumLayout.OnForumSlidingTabListener() {
                @Override
                public void onItemClick(int position) {
                    Logger.log("ForumAdapter", "setOnForumSlidingTabListener", "onItemClick", "position=" + position);
                    setSelectTabEvent(position);
                }

                @Override
                public void onScroll(int position, int offset, int scrollX) {
                    Logger.log("ForumAdapter", "setOnForumSlidingTabListener", "onScroll", "position=" + position, "offset=" + offset, "scrollX=" + scrollX);
                    if (tabHover.getVisibility() != View.VISIBLE) {
                        setCurrentScroll(position, offset, scrollX);
                    }
                }
            };
            ViewBean viewBean = new ForumAdapter.ViewBean(1,
                    new ViewBean.ForumTab(tabBeans, slidingTabListener, position, offset, scrollX));
            listData.add(viewBean);
        }
    }

    FragmentCallBack mFragmentCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays null unless the activity implements FragmentCallBack, and notifyParentFullScreen
        // then sends nothing.
        if (activity != null && activity instanceof FragmentCallBack) {
            mFragmentCallBack = (FragmentCallBack) activity;
        }
    }

    /**
     * Tells the host activity whether the video is entering full screen, with the flag as the only
     * parameter, "true" or "false".
     */
    void notifyParentFullScreen(boolean flag) {
        Bundle arg = new Bundle();
        arg.putString(KEY_MEDIACMD, MGMainActivity.MediaCmd.CMD_FULLSCREEN.name());
        arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{String.valueOf(flag)});
        if (mFragmentCallBack != null) {
            mFragmentCallBack.callbackPlayVideo(arg);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment stops the video the same way pausing does.
        if (hidden) {
            stop();
        }
    }

    MyVideoView video;
    RelativeLayout videoLayout;

    /**
     * listData index of the row whose video was last started, -1 before any. stop does not reset
     * it, so scroll tracking keeps following that row.
     */
    int currentPlayPosition = -1;

    /**
     * Command names matched by name() against the KEY_MEDIACMD string in callbackPlayVideo.
     */
    public enum MediaCmd {
        CMD_PLAY,
        CMD_PLAY_BACKGROUND,
        CMD_PAUSE,
        CMD_STOP,
        CMD_FULLSCREEN,
        CMD_TRANSLATE_Y,
    }

    /**
     * Runs one video command from a Bundle; a null Bundle does nothing. The parameters arrive as
     * strings and are parsed for each command. CMD_PAUSE and CMD_STOP call pause and stop
     * directly.
     */
    public void callbackPlayVideo(Bundle arg) {
        if (arg != null) {
            String cmd = arg.getString(KEY_MEDIACMD);
            Object[] params = (Object[]) arg.get(KEY_MEDIACMDPARAMS);
            Logger.log("callbackPlayVideo", "cmd=" + cmd, "params=" + params.toString());

            if (cmd.equals(MediaCmd.CMD_PLAY.name())) {
                String videoUrl = null;
                String coverUrl = null;
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        String val = (String) params[i];
                        switch (i) {
                            case 0:
                                int index = Integer.parseInt(val);
                                // The index decides whether this is a new video. Tapping row 7
                                // twice: the first call stops any other video, sets videoIndex to
                                // 7 and goes on to play; the second returns here and changes
                                // nothing.
                                if (index != videoIndex) {
                                    stop();
                                    videoIndex = index;
                                } else {
                                    return;
                                }
                                break;
                            case 1:
                                videoUrl = val;
                                break;
                            case 2:
                                coverUrl = val;
                                break;
                            default:
                                break;
                        }
                    }
                    Logger.log("CMD_PLAY", "videoUrl=" + videoUrl, "coverUrl=" + coverUrl);
                    // The container is shown and sized inline before play starts, so the video
                    // appears in the list layout.
                    videoContainer.setVisibility(View.VISIBLE);
                    isActive = true;
                    setVideoContainerParams();
                    play(videoUrl, coverUrl);
                }
            } else if (cmd.equals(MediaCmd.CMD_PLAY_BACKGROUND.name())) {
                // Ignored while no video is set. "true" hides the container and stops playback,
                // and "false" only shows the container again; notifyPlayViewOffset sends one or
                // the other as the row leaves or enters the screen.
                if (videoIndex != -1) {
                    if (params != null) {
                        String val = (String) params[0];
                        boolean isBackground = Boolean.parseBoolean(val);
                        if (isBackground) {
                            videoContainer.setVisibility(View.GONE);
                            isActive = false;
                            stop();
                        } else {
                            if (videoIndex != -1) {
                                videoContainer.setVisibility(View.VISIBLE);
                                isActive = true;
                            }
                        }
                    }
                }
            } else if (cmd.equals(MediaCmd.CMD_PAUSE.name())) {
                pause();
            } else if (cmd.equals(MediaCmd.CMD_STOP.name())) {
                stop();
            } else if (cmd.equals(MediaCmd.CMD_FULLSCREEN.name())) {
                String p1 = "false";
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if (i == 0) {
                            p1 = (String) params[0];
                        }
                        if (i == 1) {
                            String p2 = (String) params[1];
                        }
                    }
                    // fullscreen() picks the mode from the current orientation.
                    boolean fullscreen = Boolean.parseBoolean(p1);
                }
                fullscreen();
            } else if (cmd.equals(MediaCmd.CMD_TRANSLATE_Y.name())) {
                String p1 = "0";
                String p2 = "0";
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if (i == 0) {
                            p1 = (String) params[0];
                        }
                        if (i == 1) {
                            p2 = (String) params[1];
                        }
                    }
                    // Both values are parsed as int, so a missing or non-numeric parameter throws
                    // NumberFormatException; only offset moves the container.
                    int top = Integer.parseInt(p1);
                    int offset = Integer.parseInt(p2);
                    Logger.log("CMD_TRANSLATE_Y", "top=" + top, "offset=" + offset);
                    offsetContainer(top, offset);
                }
            }
        }
    }

    String videoUrl;
    String coverUrl;

    /**
     * The same URL while playing pauses. Otherwise a prepared video with the same URL rewinds and
     * resumes, and anything else resets the player. Then an empty URL stops, and a non-empty one
     * hides the cover and play button and calls playVideo.
     */
    void play(String videoUrl, String coverUrl) {
        if (this.videoUrl != null && this.videoUrl.equals(videoUrl) && video.isPlaying()) {
            pause();
        } else {
            if (video != null) {
                if (video.isPrepared() && this.videoUrl.equals(videoUrl)) {
                    video.seekTo(0);
                    resume();
                } else {
                    video.reset();
                }
            }

            this.videoUrl = videoUrl;
            this.coverUrl = coverUrl;
            if (StringUtils.isEmpty(this.videoUrl)) {
                stop();
            } else {
                cover.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                playVideo();
            }
        }
    }

    /**
     * Shows the cover, creates the media controller on first use, stops any running playback and
     * attaches the controller. It then resumes a prepared video or sets a new path. A new path
     * starts playing from onPrepared, which calls resume; completion and errors call stop.
     */
    private void playVideo() {
        //视频url
        String url = videoUrl;
        //视频封面url
        String thumbnail = coverUrl;

        // The cover stays visible until resume hides it, so it covers the gap while the video
        // prepares.
        cover.setVisibility(View.VISIBLE);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.load(cover, thumbnail);

        View loadingView = loadingLayout;

        if (mediaController == null) {
            mediaController = new MediaController(mContext);
            mediaController.ignoreFrom();
            mediaController.show();
            mediaController.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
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

        // The loading indicator stays until resume hides it once the video is prepared.
        loadingView.setVisibility(View.VISIBLE);

        if (video.isPrepared() && !video.isPlaying()) {
            resume();
            Logger.log("play a last video ...");
        } else {
            video.setVideoPath(url);
            Logger.log("play a new video ...");
        }
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                resume();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets MediaPlayer also report completion, which calls stop again.
                stop();
                ToastUtils.getInstance(video.getContext()).showToastSystem("视频播放失败");
                return false;
            }
        });
        video.setScreenChangedListener(new MyVideoView.OnScreenChangedListener() {
            @Override
            public boolean onScreenChanged(boolean flag) {
                Logger.log("onScreenChanged", "fullscreen=" + flag);
                fullscreen();
                return false;
            }
        });

        //点击开始
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button hides itself and resumes, which plays a prepared video or starts
                // playVideo.
                v.setVisibility(View.GONE);
                resume();
            }
        });
    }

    //CMD_PAUSE
    void pause() {
        if (video != null & video.isPlaying()) {
            video.pause();
            play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A video that is not yet prepared goes through playVideo instead, which sets the path and
     * starts from onPrepared.
     */
    void resume() {
        if (video != null & video.isPrepared()) {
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

    //CMD_STOP
    void stop() {
        if (video != null) {
            video.seekTo(0);
            video.stopPlayback();

            videoIndex = -1;
            video.reset();

            loadingLayout.setVisibility(View.GONE);
            if (mediaController != null) {
                mediaController.setVisibility(View.GONE);
            }

            play.setVisibility(View.VISIBLE);
            isActive = false;
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                toggleFullScreen();
            }
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the container and the video layout fill the parent with no padding for full screen,
     * and returns the container's params, or null when it has none.
     */
    RelativeLayout.LayoutParams resetVideoContainerParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

        if (params != null) {
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = ViewGroup.LayoutParams.FILL_PARENT;
            videoContainer.setPadding(0, 0, 0, 0);
        }

        if (videoLayout != null) {
            FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
            if (videoParams != null) {
                videoParams.height = ViewGroup.LayoutParams.FILL_PARENT;
            }
            videoContainer.setTop(0);
        }

        return params;
    }

    /**
     * Inline size: the video layout gets the default height and the container wraps it with 16 dp
     * side padding and 4 dp top and bottom padding, each plus 1 before truncation. At density 2.0
     * that is 33 px on the sides and 9 px on top and bottom.
     */
    void setVideoContainerParams() {
        if (videoLayout != null) {
            FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
            if (videoParams != null) {
                videoParams.height = getVideoDefaultHeight(mContext);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int padding = (int) (getResources().getDisplayMetrics().density * 16 + 1);
            int paddingLeft = padding;
            int paddingTop = (int) (getResources().getDisplayMetrics().density * 4 + 1);
            int paddingRight = padding;
            int paddingBottom = (int) (getResources().getDisplayMetrics().density * 4 + 1);

            if (params != null) {
                params.height = height;
                videoContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            videoLayout.postInvalidate();
        }
    }

    /**
     * Cached by getVideoDefaultHeight; 0 means not yet computed.
     */
    int videoDefaultHeight = 0;

    /**
     * Screen width minus the two side paddings, divided by 1.8. At 1080 px wide and density 3.0,
     * each padding is 49, the width 982 and the height 982 / 1.8 = 545 after truncation. It is
     * computed once, so a later change in width does not change it.
     */
    int getVideoDefaultHeight(Context context) {
        if (context == null) {
            return 0;
        }

        if (videoDefaultHeight == 0) {
            Resources res = context.getResources();
            int width = res.getDisplayMetrics().widthPixels;
            float ratioDefault = 1.8f;
            int paddingLeft = (int) (res.getDisplayMetrics().density * 16 + 1);
            int paddingRight = paddingLeft;
            int offset = paddingLeft + paddingRight;

            int itemWidth = width - offset;
            int itemHeight = (int) (itemWidth * 1.0f / ratioDefault);

            videoDefaultHeight = itemHeight;
        }

        return videoDefaultHeight;
    }

    /**
     * Applies isActive to the container's visibility.
     */
    void refreshActive() {
        if (isActive) {
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Last values received in portrait; -1 until the first CMD_TRANSLATE_Y.
     */
    int mTop = -1;
    int mOffsetY = -1;

    /**
     * In landscape the container is shifted up by its own top so it sits at the parent's top. In
     * portrait it moves to offsetY, the top of the list row that holds the video.
     */
    void offsetContainer(int top, int offsetY) {
        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape) {
            int tY = videoContainer.getTop();
            ViewHelper.setTranslationY(videoContainer, -tY);
        } else {
            mTop = top;
            mOffsetY = offsetY;
            Logger.log("offsetContainer", "mTop=" + mTop, "mOffsetY=" + mOffsetY);
            ViewHelper.setTranslationY(videoContainer, mOffsetY);
        }
    }

    //视频是否全屏
    boolean mFullScreenFlag = false;

    /**
     * Picks the mode from the orientation. Landscape returns to the inline layout, shows the other
     * views and clears the shift. Portrait hides them and lets the container fill the parent.
     */
    void fullscreen() {
        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape) {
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

    /**
     * Asks the video view for the opposite of the current flag; stop uses it to leave full screen.
     */
    void toggleFullScreen() {
        if (video != null) {
            video.setFullScreen(!mFullScreenFlag);
        }
    }

    /**
     * Tells the host activity first, then shows the action bar, list, refresh button and hover
     * strip again.
     */
    private void showUserUi() {
        notifyParentFullScreen(false);
        actionbarLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        tabHover.setVisibility(View.VISIBLE);
    }

    /**
     * Tells the host activity first, then hides everything but the video container.
     */
    private void hideUserUi() {
        notifyParentFullScreen(true);
        actionbarLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tabHover.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the list and strip and fills the screen with the container at the top.
        // Portrait shows the list and action bar again, leaves the strip to
        // refreshTabHoverVisivbility and puts the container back to its inline size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listView.setVisibility(View.GONE);
            tabHover.setVisibility(View.GONE);
            resetVideoContainerParams();
            offsetContainer(0, 0);
        } else {
            listView.setVisibility(View.VISIBLE);
            actionbarLayout.setVisibility(View.VISIBLE);
            refreshTabHoverVisivbility(listView.getFirstVisiblePosition());
            setVideoContainerParams();
        }
    }

    @UiThread
    void videoScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE; once scrolling stops, the video is hidden and stopped if
        // its row has left the screen.
        if (scrollState == 0) {
            playBackground(!isPlayPositionVisible());
        }
    }

    @UiThread
    void videoScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        notifyPlayViewOffset();
    }

    /**
     * Counts the row as visible from two rows above the first visible index up to the last one:
     * with first 5 and last 9, rows 3 to 9 count. With no video started it returns false.
     */
    boolean isPlayPositionVisible() {
        if (currentPlayPosition == -1) {
            return false;
        } else {
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            Logger.log("isPlayPositionVisible", "currentPlayPosition=" + currentPlayPosition, "firstVisibleItem=" + firstVisibleItem, "lastVisibleItem=" + lastVisibleItem);
            if (currentPlayPosition >= (firstVisibleItem - 2) && currentPlayPosition <= lastVisibleItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a margin of one row, unlike the two in isPlayPositionVisible. A visible row is turned
     * into a child index as row - first + 1, so row 6 with first 5 gives child 2, and that child's
     * top becomes the container's offset. When the row is off screen, playBackground(true) hides
     * and stops the video.
     */
    void notifyPlayViewOffset() {
        int position = currentPlayPosition;
        if (currentPlayPosition == -1) {

        } else {
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            Logger.log("notifyPlayViewOffset", "currentPlayPosition=" + currentPlayPosition, "firstVisibleItem=" + firstVisibleItem, "lastVisibleItem=" + lastVisibleItem);
            if (currentPlayPosition >= (firstVisibleItem - 1) && currentPlayPosition <= lastVisibleItem) {
                playBackground(false);
                position = currentPlayPosition - firstVisibleItem + 1;
            } else {
                playBackground(true);
            }

            View view = listView.getChildAt(position);
            if (view != null) {
                int top = actionbarLayout.getBottom();
                int offsetY = view.getTop();
                Bundle arg = new Bundle();
                arg.putString(KEY_MEDIACMD, MGMainActivity.MediaCmd.CMD_TRANSLATE_Y.name());
                arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{top + "", offsetY + ""});
                callbackPlayVideo(arg);
            }
        }
    }

    /**
     * Sends CMD_PLAY_BACKGROUND with the flag as text: true hides and stops the video, false shows
     * its container again.
     */
    void playBackground(boolean flag) {
        Bundle arg = new Bundle();
        arg.putString(KEY_MEDIACMD, MGMainActivity.MediaCmd.CMD_PLAY_BACKGROUND.name());
        arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{String.valueOf(flag)});
        callbackPlayVideo(arg);
    }

    /**
     * Row index of the playing video, -1 after stop; it starts at 0 as a field default.
     */
    int videoIndex;

    /**
     * Message codes for mHandler, each handled in handleMessage below.
     */
    final int STOP_LIST = 0;
    final int RELOCATE_TAB_SCROLL = 1;
    final int CHANGE_LOADING_STATE = 2;
    final int PROCESS_FORUM_INFO = 3;
    final int NOTIFY_DATA_CHANGED = 4;
    final int NOTIFY_ADAPTER = 5;
    final int SHOW_TOAST = 6;

    /**
     * Largest tab count at which initTabHover lets the tabs stretch to fill the strip.
     */
    final int tabExpandThreshold = 4;

    /**
     * Made with no Looper argument, so it runs on the Looper of the thread that builds the
     * fragment. Every view change requested from a worker thread goes through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOP_LIST:
                    // Also sets the footer to no-more when the current tab is marked -1, so the
                    // spinner stop after the last page shows the end state.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    stopRefreshAnim();
                    if (sourceData != null && position < sourceData.size()) {
                        DataBean bean = sourceData.get(position);
                        if (bean.pageLoading == -1) {
                            listView.setNoMore();
                        }
                    }
                    break;
                case RELOCATE_TAB_SCROLL:
                    relocateListTabScroll();
                    break;
                case CHANGE_LOADING_STATE:
                    changeLoadingState1(msg.arg1);
                    break;
                case NOTIFY_DATA_CHANGED:
                    notifyAdapterDataChanged();
                    break;
                case NOTIFY_ADAPTER:
                    notifyAdapter1();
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
     * Set while a follow request runs so doForumFollow1 ignores another one; its finally clears
     * it.
     */
    boolean doingForumFollow = false;

    boolean isActive = false;//是否在显示

    /**
     * Per-tab cache: data holds the main items (posts or members), data1 the pinned posts or
     * moderators, and the two first-visible fields the saved scroll spot. pageCount is the last
     * page loaded, and pageLoading is the page in flight, 0 when idle, or -1 once a page came back
     * empty.
     */
    class DataBean {
        public Object data;
        public Object data1;
        public String tabType;
        public int firstVisiblePosition;
        public int firstVisiblePositionTopY;
        public int pageCount;
        public int pageLoading;
    }
}
