/*
 * Shows one forum inside a support-library Fragment: a header with the forum's details, a tabbed
 * list of posts, gifts or members fetched page by page through RpcForumClient, a floating copy of
 * the tab strip, an inline video player laid over list rows, and actions for following, praising,
 * posting and claiming gift codes. Network calls run on fresh Threads that write into per-tab
 * DataBean caches held in sourceData, then post messages to mHandler, whose main-thread handlers
 * rebuild listData into ViewBean rows for ForumAdapter. The first request passes a null DataBean
 * to fetch the forum info and tab list, which creates one DataBean per tab and then requests page
 * 1 of the first tab. The field position indexes the selected tab in both sourceData and tabBeans
 * and is read by loading, rendering and scroll code alike. Video commands travel as Bundles keyed
 * by KEY_MEDIACMD and KEY_MEDIACMDPARAMS into callbackPlayVideo, both from the adapter's play
 * callback and from the scroll handlers.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.content.ClipboardManager;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ExtBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumMemberBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumTabBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemRequestBean;
import com.calrarex.pay.pa.dto.OemResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.pa.http.RpcOemClient;
import com.calrarex.pay.widget.ForumDialog;
import com.calrarex.pay.widget.ForumExtFuncPopWindow;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.ForumPopupWindow;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.LodingDialog;
import com.calrarex.pay.widget.MyDialog;
import com.calrarex.pay.widget.RoundedImageView;
import com.calrarex.pay.widget.SlidingTabForumLayout;
import com.calrarex.pay.widget.XListView;
import com.calrarex.pay.widget.video.MediaController;
import com.calrarex.pay.widget.video.MyVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registered as the list's scroll listener in initListView; the two scroll callbacks save per-tab
 * scroll positions, toggle the floating tab strip and keep the video overlay aligned with its row.
 */
public class ForumFragment extends Fragment implements AbsListView.OnScrollListener {
    RelativeLayout actionbarLayout;
    TextView layout_title;
    TextView forum_title_center;
    RoundedImageView forum_icon;
    TextView forum_name;
    TextView forum_users_tv;
    TextView forum_posts_tv;
    TextView forumDescTv;
    TextView forum_follow_tv;
    ImageView backToGame;
    ImageView forumFollowBtn;
    ImageView forum_post;
    ImageView back_image;
    /**
     * Pull-to-refresh and pull-to-load-more list; its forum header view is added in initHeaderView
     * before the adapter is set in initListView, and the video and tab-strip code count in its
     * adapter positions.
     */
    XListView listView;
    FrameLayout videoContainer;
    RelativeLayout videoLayout;
    MyVideoView video;
    ImageView cover;
    ImageView play;
    LinearLayout loadingLayout;
    RelativeLayout refresh;
    View bottom;
    ImageView refreshImg;
    RelativeLayout forumMoreFunc;
    RelativeLayout myProfileMessage;
    TextView profileMessageFlag;
    TextView profileMessageFlagNoNum;
    /**
     * Tab strip laid over the top of the list, shown only while the in-list tab row has scrolled
     * away; both strips share the position, offset and scrollX fields, so either can take over
     * where the other left off.
     */
    SlidingTabForumLayout tabHover;

    private String TAG =getClass().getSimpleName();
    final int tabExpandThreshold = 4; //tab数不超过此值则平分宽度
    /**
     * Also the index into sourceData and tabBeans, so it must stay below their size; it starts at
     * 0, which makes the first tab current once the tab list arrives.
     */
    int position; // 当前选择tab位置
    int offset;  // 位置偏移像素
    int scrollX; // 滚动偏移像素
    FragmentCallBack mFragmentCallBack;
    ForumLoadingView loadingView;

    private MyDialog myDialog;
    private LodingDialog dialog;

    ForumAdapter.IForumListener mForumPostsOnClickListener;
    /**
     * Rows handed to ForumAdapter; notifyAdapterDataChanged clears and rebuilds it entirely from
     * sourceData on each refresh, so changes made to rows last only until the next rebuild, and
     * onPlayVideo and relocateListTabScroll index into it with adapter row numbers.
     */
    volatile List<ViewBean> listData;
    ForumAdapter adapter;
    /**
     * One DataBean per tab, appended in tabBeans order by processTabBeans on a worker thread, so a
     * DataBean's index equals its tab's index in tabBeans.
     */
    volatile List<DataBean> sourceData;
    volatile List<ForumTabBean> tabBeans;
    /**
     * Gate for the first, tab-less request: validate sets it to 1 while that request runs and
     * skips every per-tab request until it is back at 0; the loader resets it to 0 before
     * requesting the first tab and again in its finally block.
     */
    int initTabFinished;
    IXListViewRefreshListener listViewRefreshListener;
    ForumDialog forumDialog;
    ForumExtFuncPopWindow extFuncPopWindow;
    /**
     * Both flags are recomputed by processTabBeans from sourceData.size(): tabCanShow needs at
     * least two tabs and tabShouldExpand at most tabExpandThreshold, so 4 tabs give true and true,
     * 1 tab gives false and true, and 6 tabs give true and false.
     */
    boolean tabCanShow;
    boolean tabShouldExpand;
    ExtBean extBean;
    String coverUrl;
    String videoUrl;
    boolean mFullScreenFlag;
    List<ForumBean> followedForums;
    /**
     * setMemberModerators shows tipNoModerator when it is non-empty and this default otherwise;
     * every member-tab reply overwrites tipNoModerator with the server's moderator message, so an
     * empty or null message brings the default back.
     */
    final String tipNoModeratorDefault =  "版主信息获取失败";
    volatile String tipNoModerator = "";
    
    /**
     * Set to true by processTabBeans when any tab has the help type; forum_post then offers the
     * post-type popup, and refreshSendPopWindow shows the help entry only while this is true.
     */
    boolean isContainHelp;
    ForumBean forum;
    RpcForumClient rpcForumClient;
    RpcOemClient rpcOemClient;
    PrefUtil prefDef;
    MediaController mediaController;
    SendPostPopWindow mSendPostPopWindow;
    /**
     * Row index in listData of the video row last started through onPlayVideo; -1 means none, and
     * both isPlayPositionVisible and notifyPlayViewOffset do nothing while it is -1.
     */
    int currentPlayPosition = -1;
    ForumMenuWindow moreWindow;
    ForumBean.ForumExtBean forumExt;
    /**
     * mContext is the hosting activity, which findViews, initHeaderView and finish cast to
     * Activity; the RPC clients are created once here and reused by every request this fragment
     * makes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 
        super.onCreate(savedInstanceState);
         
        mContext = getActivity();
        rpcForumClient = new RpcForumClient();
        rpcOemClient = new RpcOemClient();
    }
    /**
     * findViews must run before afterViews, because afterViews and the loading it starts use the
     * views found there; the layout is inflated without a parent, so its root layout_ attributes
     * are not resolved against container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.f_forum_fragment, null);
    	
    	findViews(view);
    	afterViews();
    	return view;
        
    }
    
    /**
     * Binds views and click handlers only; forumFollowBtn is assigned later, in initHeaderView,
     * which installs its own listener, so on the first creation the guarded block below finds it
     * null.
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
        loadingView = (ForumLoadingView) view.findViewById(R.id.forumLoadingView);
        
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

       
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });
        backToGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });

        if (forumFollowBtn != null) {
            forumFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forumFollowBtn();
                }
            });
        }
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        myProfileMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 myProfileMessage();
			}
		});
        forumMoreFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
                forumMoreFunc();
            }
        });

        // Looked up in the activity's window rather than this fragment's view, so the host layout
        // must contain R.id.bottom; the post-type and post-action popups anchor to it.
        bottom = ((Activity)mContext).getWindow().findViewById(R.id.bottom);

    }

    /**
     * Order matters: getIntentInfo sets forum before initActionBar and the loaders read it, and
     * initViews adds the header and list listeners before loading starts the first network thread
     * whose results post back to them.
     */
    void afterViews() {
        prefDef = PrefUtil.getInstance(mContext);
        getIntentInfo();
        initActionBar();
        loadingView.reset();
        initViews();
        loading();
    }

    /**
     * Shows loading state 1, then either starts the tab-less first request or shows state 9 with a
     * toast; the reload actions set up in changeLoadingState1 call this method again to retry.
     */
    private void loading() {
        changeLoadingState(1);
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            loadSrvData();
        } else {
            changeLoadingState(9);
            showToast(getString(R.string.net_connect_failed));
        }
    }

    /**
     * initHeaderView runs before initListView because the header view must be added to the list
     * before the adapter is set, which older ListView versions require.
     */
    private void initViews() {
        changeLoadingState(1);
        initHeaderView();
        initListView();
    }

    private void initListView() {
        // The load-more listener asks for the next page only when isNetWorkConnected passes, and
        // that check itself shows the offline state and stops the indicators when it fails.
        listView.setPreLoadCount(ForumUtil.preloadCount);
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
                if (isNetWorkConnected()) {
                    pullLoadCurrentTabData();
                }
            }
        });
        // Kept in a field because doRefresh and setSelectTabEvent call onRefresh directly, outside
        // any pull gesture; a refresh resets the current tab and reloads it from page 1.
        this.listViewRefreshListener = new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetWorkConnected()) {
                    refreshCurrentTabData();
                }
            }

        };
        listView.setPullRefreshEnable(listViewRefreshListener);
        listData = new ArrayList<ViewBean>();
        adapter = new ForumAdapter(mContext);
        listView.setAdapter(adapter);
        mForumPostsOnClickListener = new ForumAdapter.ForumListener() {
            @Override
            public void onPraise(int pid) {
                refreshPraiseChanged(pid);
                praisePosts(pid);
            }

            @Override
            public void onGoForumPost(int pid) {
                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                bean.setPid(pid);
                ForumUtil.goForumPostActivity(mContext, bean);
            }

            // Opens the action popup for the post with this pid in the current tab;
            // showExtPopWindow does nothing when the post is not found there.
            @Override
            public void onDelete(int pid) {
                showExtPopWindow(getForumPostsBeanByPid(pid));
            }

            @Override
            public void onGoForum(int fid) {
                ForumBean bean = new ForumBean();
                bean.setFid(fid);
            }

            @Override
            public void onFollow() {
                forumFollowBtn();
            }

            // position is an adapter row index into listData whose row must hold a
            // PostVideoThumbnail; the index, video URL and thumbnail URL go as strings into a
            // CMD_PLAY command, after which the overlay is moved to that row's current offset.
            @Override
            public void onPlayVideo(int position) {
                ViewBean viewBean = listData.get(position);
                ViewBean.PostVideoThumbnail videoBean = (ViewBean.PostVideoThumbnail) viewBean.getObj();
                currentPlayPosition = position;
                Bundle arg = new Bundle();
                arg.putString(KEY_MEDIACMD, MediaCmd.CMD_PLAY.name());
                arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{currentPlayPosition + "", videoBean.videoSrc, videoBean.thumnailUrl});
                callbackPlayVideo(arg);
                notifyPlayViewOffset();
            }

            // An eventType of 0 sends the gift id to the claim handler, which checks login, shows
            // a spinner and starts the claim; any other value shows the already-claimed dialog for
            // the gift with that id in the gift tab.
            @Override
            public void onReceiveCdk(String cdkId, int eventType) {
                if (eventType == 0) {
                    Message msg = handler.obtainMessage();
                    msg.obj = cdkId;
                    msg.sendToTarget();
                } else {
                    showDialog(getOemOemBeanById(cdkId), 2);
                }

            }
        };
        adapter.setForumListener(mForumPostsOnClickListener);
        listView.setOnScrollListener(this);
    }

    /**
     * Run again by processForumInfo after server data arrives; the back arrow is hidden and
     * backToGame shown, and both call back_image.
     */
    private void initActionBar() {
    	 forum_title_center.setVisibility(View.VISIBLE);
    	 
    	 forum_title_center.setText(getActionBarTitle());
         back_image.setVisibility(View.GONE);
         forumMoreFunc.setVisibility(View.VISIBLE);
         backToGame.setVisibility(View.VISIBLE);
    }
    /**
     * Reads the title argument given to this fragment; a missing Bundle, a missing key or an empty
     * value all yield an empty title.
     */
    private String getActionBarTitle() {
		 
    	 String actionBarTitle = "";
		  Bundle bundle = getArguments();
	        if (bundle != null) {
	        	actionBarTitle = (String) bundle.getCharSequence("title", "");
	        	
	        }
	       
	        if (StringUtils.isEmpty(actionBarTitle)) {
	        	actionBarTitle = "";
	        }
	       return actionBarTitle;
	}
    
    /**
     * The result is set before finish so the caller receives the followed list and this forum's
     * follow state.
     */
    void back_image() {
        setResult4Request();
        finish();
    }

    void finish() {
        ((Activity)mContext).finish();
    }

    /**
     * Reloads the unread message count on every resume, on its own worker thread, and the result
     * reaches the badge through mHandler.
     */
    public void onResume() {
        super.onResume();
        pullMyProfileInfo();
    }
    
    /**
     * KEY_FORUM_BEAN carries the forum as a JSON string; when it is empty the forum gets only the
     * id from ForumUtil.getForumId. The followed list comes from KEY_FORUM_FOLLOWED_LIST and
     * becomes an empty list when conversion returns null. Any exception is printed and the fields
     * keep what was assigned before it.
     */
    public void getIntentInfo() {
        try {
            forum = new ForumBean();
			String extra = (String) getActivity()
					.getIntent().getSerializableExtra(KEY_FORUM_BEAN);
			if (StringUtils.isEmpty(extra)) {
				forum = new ForumBean();
				forum.setFid(ForumUtil.getForumId());
			} else {
				forum = (ForumBean) JsonMapper
						.getInstance()
						.fromJson(
								extra,
								new TypeToken<ForumBean>() {
								}.getType());
			}
			String followedForumsStr = getActivity()
					.getIntent().getStringExtra(
							KEY_FORUM_FOLLOWED_LIST);
			followedForums = ForumUtil.convert2ForumBeanList(followedForumsStr);
			if (followedForums == null) {
				followedForums = new ArrayList<ForumBean>();
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Removes any entry with the same fid first, so the list never holds the forum twice; the new
     * bean goes to the end.
     */
    void addToFollowedForums(ForumBean forumBean) {
        if (followedForums == null) {
            followedForums = new ArrayList<ForumBean>();
        }
        removeFromFollowedForums(forumBean);
        followedForums.add(forumBean);
    }

    /**
     * Removes only the first entry whose fid matches and stops there, which keeps the loop index
     * valid after the removal; no match leaves the list unchanged.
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
     * Returns the followed list plus this forum's id and follow state under
     * RESULT_CODE_FORUM_INFO; with forum null the id is 0 and the state false.
     */
    void setResult4Request() {
        Intent intent = new Intent();
        // followed forum array
        intent.putExtra("followedForums", ForumUtil.convert(followedForums));
        // forum whose follow state may have changed
        intent.putExtra("followChangedForumFid", forum != null ? forum.getFid():0);
        // its follow state
        intent.putExtra("followChangedForumIsFollow", forum != null ? forum.is_follow():false);
        getActivity().setResult(RESULT_CODE_FORUM_INFO, intent);
    }
    /**
     * Bound to the header's post button: a logged-out user gets a toast and the account screen, an
     * account whose name contains the marker checked below gets the prompt dialog, a forum with a
     * help tab gets the post-type popup, and anyone else goes straight to a normal post.
     */
    void forum_post() {
    	if(forum!=null) {
            Context context = mContext;
            if (!ForumUtil.isLogined(context)) {
                ToastUtils.getInstance(context).showToastSystem(getString(R.string.forum_user_not_login));
                ForumUtil.goMyAccountCenterActivity(context);
            } else {
                AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
                // 游客账号先提示完善账号
                if (StringUtils.isNotEmpty(accountBean.getAccount())
                        && accountBean.getAccount().contains("游客")) {
                    showTourDialog();
                } else if (isContainHelp) {
                    showSendPostPopWindow();
                } else {
                    goSharePost(false);
                }
            }
        }
    }

    /**
     * forumDialog is shared with showUnFollowPrompt, so every text, visibility and listener is set
     * again on each call rather than relying on what a previous call left behind.
     */
    private void showTourDialog() {
    	 if(forumDialog==null){
    	 forumDialog=new ForumDialog(mContext);
    	 }
    	 forumDialog.setCancelable(true);
    	 forumDialog.setCanceledOnTouchOutside(true);
    	 forumDialog.setPositiveText("下次再说");
    	 forumDialog.setNegativeText("完善账号");
    	 forumDialog.setContentVisibility(View.VISIBLE);
    	 forumDialog.setContent(getResources().getString(R.string.tourist_tip));
    	 forumDialog.setTitle("提示")
    			.setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 goAccount();
						 forumDialog.dismiss();
					}
					// Asks the host to switch main tabs: index 2 when the main tab list has more
					// than three entries, otherwise index 1; nothing happens when that list is
					// null.
					private void goAccount() {
						// 前往我的信息
		    			 List<IntentUtil.MainTabBean> list = IntentUtil.getInstance(mContext).getMainTabs();
		    			 if(list!=null){
		    				 if(list.size()>3){
		    					 notifySetSelectTab(2);
		    				 }else{
		    					 notifySetSelectTab(1);
		    				 }
		    			 }
					}
				});
    	    forumDialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forumDialog.dismiss();
				}
			});
    	 if(!forumDialog.isShowing()){
    		 forumDialog.show();
    	 }
	}
    
    /**
     * Builds the submit request with this forum's fid and help flag 1 for a help post or 0
     * otherwise, and passes this fragment's class to the post screen.
     */
    void goSharePost(boolean isHelp) {
        ForumRequestBean.ForumPostsSubmitRequestBean bean = new ForumRequestBean.ForumPostsSubmitRequestBean();
        bean.setFid(forum.getFid());
        bean.setHelp((isHelp)?1:0);
        ForumUtil.goSharePostsActivity(mContext, bean, getClass());
    }

    /**
     * Popup for picking a normal post or a help post; each entry dismisses the popup after acting,
     * and cancel only dismisses.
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
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            setContentView(view);
            setWidth(width);
            setHeight(height);

            View goSendPost = view.findViewById(R.id.goSendPost);
            View goSendHelp = view.findViewById(R.id.goSendHelp);
            View cancel = view.findViewById(R.id.cancel);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.goSendPost) {
                        goSharePost(false);
                    } else if (id == R.id.goSendHelp) {
                        goSharePost(true);
                    }else if (id==R.id.cancel){}
                    dismiss();
                }
            };
            goSendPost.setOnClickListener(listener);
            goSendHelp.setOnClickListener(listener);
            cancel.setOnClickListener(listener);
        }

        /**
         * Counts the visible entries for positioning: 2 without a help tab, 3 with one, hiding or
         * showing the help entry to match.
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

        /**
         * Shifts the popup up by one item height per visible entry so it opens upward over the
         * space just above the anchor's bottom edge; with an item height of 48 px and 3 entries,
         * yoff is -144.
         */
        @Override
        public void showAsDropDown(View anchor) {
            int itemCount = refreshSendPopWindow();
            float itemHeight = mContext.getResources().getDimension(R.dimen.mg_forum_ext_func_item_height);
            int yoff = (int) (-itemHeight * itemCount);
            super.showAsDropDown(anchor, 0, yoff);
        }

    }

    /**
     * Created lazily once and reused; a call while it is already showing does nothing.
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
     * Dismisses and drops both popups so none outlives the fragment; any later use creates new
     * ones.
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
     * Loads a fresh rotation animation with a linear interpolator so the refresh icon spins at a
     * constant speed.
     */
    Animation getRefreshAnimation() {
        Animation refreshAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_repeat_papa);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnim.setInterpolator(lin);
        return refreshAnim;
    }

    /**
     * Clears any running animation first so a repeated tap restarts the spin from the start; the
     * STOP_LIST message ends it.
     */
    void startRefreshAnim() {
        Animation animation = getRefreshAnimation();
        if (animation != null) {
            refreshImg.clearAnimation();
            refreshImg.startAnimation(animation);
        }
    }

    void stopRefreshAnim() {
        refreshImg.clearAnimation();
    }

    void refresh() {
        startRefreshAnim();
        doRefresh();
    }

    /**
     * Shows the list's header spinner, scrolls to the top and runs the same refresh as a pull
     * gesture, which reloads page 1 of the current tab.
     */
    public void doRefresh() {
        listView.showHeaderLoading();
        listView.smoothScrollToPosition(0);
        listViewRefreshListener.onRefresh();
    }

    /**
     * The header is inflated without a parent and added to the list; its follow-button view
     * becomes a post button with the post image and a fixed size of 47 by 22 dp, so at density 2.0
     * it measures 94 by 44 pixels.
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
        forumFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forum_post();
            }
        });

        forumFollowBtn.setImageResource(R.drawable.forum_post);
        // The cast requires the button's parent in the header layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) forumFollowBtn.getLayoutParams();
        float density = ((Activity)mContext).getResources().getDisplayMetrics().density;
        params.width = (int)(47 * density);
        params.height = (int)(22 * density);

        forum_icon.setBorderWidth(0.0F);
        listView.addHeaderView(headerView);
    }

    /**
     * Runs on the main thread through PROCESS_FORUM_INFO and replaces forum with the server's
     * bean, which later requests, post rows and follow code read; the description line is hidden
     * when the description is empty, and exceptions are only printed.
     */
    @UiThread()
    void processForumInfo(ForumBean forumBean) {
        if (forumBean != null) {
            forum = forumBean;
            try {
                initActionBar();
                forum_name.setText("" + forumBean.getName());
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
                ImageLoader.loadAsBitmap(forum_icon, forumBean.getIcon_src());
                refreshFollowState(forumBean.is_follow());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void showToast(String s) {
        ToastUtils.getInstance(mContext).showToastSystem(s);
    }

    /**
     * Popups are dismissed before the cached lists are cleared, then the fragment finishes
     * destroying.
     */
    public void onDestroy() {
        clearPostPopWindow();
        clearMemory();

        super.onDestroy();
    }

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

    /**
     * Message code for stopping the list's refresh and load-more indicators; each
     * stopXlistRefreshAndLoadMore call queues its own delayed message, so one load can trigger
     * several stops.
     */
    final int STOP_LIST = 0;

    void stopXlistRefreshAndLoadMore() {
        // The 1500 ms delay keeps the indicators and refresh icon running that long after the
        // request ends; the message is handled on the main thread, which lets worker threads call
        // this.
        mHandler.sendEmptyMessageDelayed(STOP_LIST, 1500);
    }

    /**
     * Message codes for mHandler; each routes to a method that touches views and therefore runs on
     * the main thread.
     */
    final int RELOCATE_TAB_SCROLL = 1;
    final int CHANGE_LOADING_STATE = 2;
    final int PROCESS_FORUM_INFO = 3;
    final int NOTIFY_DATA_CHANGED = 4;
    final int REFRESH_UNREAD_MESSAGE_COUNT = 5;
    final int REFRESH_OEM_DETAIL = 6;
    /**
     * Created with the looper of the thread that constructs the fragment; worker threads reach
     * views only through the messages and posts it handles.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOP_LIST:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    stopRefreshAnim();
                    // After stopping, a tab whose pageLoading is -1 gets the list's no-more
                    // footer.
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
                case CHANGE_LOADING_STATE: {
                    int stateType = msg.arg1;
                    changeLoadingState1(stateType);
                    break;
                }
                case PROCESS_FORUM_INFO: {
                    ForumBean forumBean = (ForumBean) msg.obj;
                    processForumInfo(forumBean);
                    break;
                }
                case NOTIFY_DATA_CHANGED:
                    notifyAdapterDataChanged();
                    break;
                case REFRESH_UNREAD_MESSAGE_COUNT:
                    refreshUnreadMessageCount1((ForumBean.ForumProfilePostUserInfoBean) msg.obj);
                    break;

                case REFRESH_OEM_DETAIL: {
                    refreshOemDetail1((String) msg.obj);
                    break;
                }

                default:
                    break;
            }
        }

    };

    /**
     * A null DataBean makes loadForumPostsData1 fetch the forum info and tab list rather than a
     * tab's page.
     */
    private void loadSrvData() {
        loadForumPostsData(null, 1);
    }

    /**
     * Clearing pageLoading also lifts a -1 no-more mark, so a refresh can page past the former
     * end; page 1 replaces the tab's cached list when it arrives.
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
     * A tab marked -1 only stops the indicators; otherwise the next page is pageCount + 1, so
     * after pages 1 and 2 have loaded this requests page 3.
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
     * Returns true when the request must be skipped. A null bean is never skipped; it only sets
     * initTabFinished to 1 when that was 0 or -1. A tab request is skipped while initTabFinished
     * is not 0, when the tab is marked -1, or when the same page is already in flight; otherwise
     * pageLoading takes the page number. For example, pageLoading 0 and page 2 proceeds and stores
     * 2, and a second call for page 2 before the first finishes is skipped.
     */
    boolean validate(DataBean bean, int page) {
        boolean ret = false;
        if (bean == null) {
            if (initTabFinished == 0 || initTabFinished == -1) {
                initTabFinished = 1;
            } else {
                ret = false;
            }
        } else {
            if (initTabFinished != 0) {
                ret = true;
            } else {
                if (bean.pageLoading == -1) {
                    stopXlistRefreshAndLoadMore();
                    ret = true;
                } else {
                    if (page == bean.pageLoading) {
                        ret = true;
                    } else {
                        bean.pageLoading = page;
                        bean.pageLoading = page;
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A null or empty reply list means the tab has no more pages; that case also queues a stop of
     * the list indicators.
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
     * Each call starts a new thread; overlapping requests for one tab are kept apart by validate
     * and the pageLoading mark, not by this method.
     */
    @WorkerThread
    void loadForumPostsData(final DataBean bean, final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadForumPostsData1(bean, page);
            }
        }).start();
    }

    void loadForumPostsData1(DataBean bean, int page) {
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            boolean skipped = false;
            try {
                if (validate(bean, page)) {
                    skipped = true;
                    if (!NetWorkUtils.isNetworkConnected(mContext)) {
                        stopXlistRefreshAndLoadMore();
                    }
                    return;
                }

                // pre get params
                AccountBean accountBean = ForumUtil.getAccountBeann(mContext);

                String imei = RequestBeanUtil.getInstance(mContext).getImei();
                
                // A logged-out user is sent as uid 0 with an empty token.
                int uid = 0;
                String token = "";
                if (ForumUtil.isLogined(mContext)) {
                	
                    uid = accountBean.getUid();
                    token = accountBean.getToken();
                }
                // With extBean null, from and position are sent as empty strings.
                String from = "";
                String position = "";
                if (extBean != null) {
                    from = extBean.getFrom();
                    position = extBean.getPosition();
                }
                String tabParam = "";
                // Gift tabs page by the id of the last gift already held: page 1 sends an empty
                // maxid and a later page sends the last cached gift's id, so with cached gifts
                // ending at id 120 the request for page 2 carries maxid 120.
                String maxid = "";
                if (bean != null && bean.tabType != null) {
                    tabParam = bean.tabType.getTab_type();
                    if (tabParam.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_GIFT.getName())) {
                        if (bean.data != null) {
                            List<ForumBean.ForumGiftBean> currentGiftBeans = (List<ForumBean.ForumGiftBean>) bean.data;
                            if (currentGiftBeans.size() > 0) {
                                if (page != 1) {
                                    maxid = currentGiftBeans.get(currentGiftBeans.size() - 1).getId();
                                }
                            }
                        }
                    }
                }
                // post
                int fid = forum.getFid();
				String appKey = PPayCenter.getAppKey();
				ForumResponse<ForumData.ForumForumPlateData> res = rpcForumClient.getForumPlateData(fid, page, ForumUtil.limit,
						tabParam, uid, token, from, position, imei, appKey, maxid);

                if (res != null) {
                    ForumData.ForumForumPlateData data = res.getData();
                    List list = null;
                    if (data != null) {
                        ForumBean _forumBean = data.getForum();
                        List<ForumBean.ForumTabBean> _tabBesns = data.getTab_list();
                        // The tab-less first request: forum info goes to the main thread, the tabs
                        // become DataBeans on this thread, and initTabFinished is reset to 0
                        // before initPagerInfo starts page 1 of the first tab, because validate
                        // would skip that request while the flag is still 1. The return skips the
                        // state-2 change, but the finally block still runs.
                        if (bean == null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = PROCESS_FORUM_INFO;
                            msg.obj = _forumBean;
                            msg.sendToTarget();
                            processTabBeans(_tabBesns);
                            if (tabBeans == null || tabBeans.size() == 0) {
                                changeLoadingState(10);
                            }
                            initTabFinished = 0;
                            initPagerInfo();
                            return;
                        } else {
                            // The tab type picks which reply list to use and which method merges
                            // it; the member tab also stores the server's moderator message. A tab
                            // type matching none of these leaves list null, so the check below
                            // marks that tab as having no more pages.
                            String tabType = tabParam;
                            if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_NORMAL.getName())) {
                                list = data.getPosts_list();
                                processNormalPost(bean, page, list, data.getTop_list());
                            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_LAST.getName())) {
                                list = data.getLast_posts_list();
                                processLastPost(bean, page, list);
                            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_BEST.getName())) {
                                list = data.getBest_posts_list();
                                processBestPost(bean, page, list);
                            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_HELP.getName())) {
                                list = data.getHelp_posts_list();
                                processHelpPost(bean, page, list);
                            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_STRATEGY.getName())) {
                                list = data.getStrategy_posts_list();
                                processStrategyPost(bean, page, list);
                            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_ACTIVITY.getName())) {
                                list = data.getActivity_posts_list();
                                processActivityPost(bean, page, list);
                            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_GIFT.getName())) {
                                list = data.getGift_posts_list();
                                processGift(bean, page, list);
                            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_FORUM_MEMBER.getName())) {
                                list = data.getMembers_list();
                                List<ForumBean.ForumMemberBean> _moderatorList = data.getModeratorList();
                                String _error = data.getModerator_message();
                                tipNoModerator = _error;
                                processMember(bean, page, list, _moderatorList);
                            }

                            // An empty page marks the tab -1 and returns before the state-2
                            // change; the finally block keeps the -1, so later pull-ups only stop
                            // the indicators until a refresh clears it. A non-empty page is
                            // recorded as the last one loaded.
                            if (data == null || isNotMore(list)) {
                                // 没有更多了
                                bean.pageLoading = -1;
                                stopXlistRefreshAndLoadMore();
                                return;
                            } else {
                                /* 更新页码 */
                                bean.pageCount = page;
                            }
                        }
                    }
                    // Any non-null reply that reaches here switches the loading view to state 2; a
                    // null reply switches it to state 16 with its retry action.
                    changeLoadingState(2);
                } else {
                    changeLoadingState(16);
                }
            } catch (Exception e) {
                // 初始化标志位
                if (initTabFinished != 0) {
                    initTabFinished = -1;
                }
                changeLoadingState(16);
                e.printStackTrace();
            } finally {
                if (bean != null) {
                    // Clears the "page in flight" mark unless the tab was marked exhausted, so the
                    // next pull-up can request again. A skipped request keeps the running one's
                    // mark.
                    if (bean.pageLoading != -1 && !skipped) {
                        bean.pageLoading = 0;
                    }
                } else {
                    // For the tab-less request the flag always returns to 0 here, also after an
                    // exception.
                    initTabFinished = 0;
                }
                stopXlistRefreshAndLoadMore();
            }
        } else {
            // Without a network no request is attempted: a toast, the state-9 view with its reload
            // and settings actions, and a stop of the list indicators follow instead.
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
            stopXlistRefreshAndLoadMore();
        }
    }
    /**
     * Page 1 replaces the cached members and resets pageCount to 1, later pages append; moderators
     * are stored only with a non-empty member page, so an empty reply keeps both the cached
     * members and moderators. Either way the rows are rebuilt on the main thread.
     */
    private void processMember(DataBean bean, int page, List<ForumBean.ForumMemberBean> obj , List<ForumBean.ForumMemberBean> moderatorList) {
        if (bean != null) {
            List<ForumBean.ForumMemberBean> dataBean;
            if (bean.data == null) {
                bean.data = new ArrayList();
            }
            dataBean = (List<ForumBean.ForumMemberBean>) bean.data;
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
     * Same merge rule as for posts: page 1 replaces, later pages append, and an empty reply
     * changes nothing before the rebuild message is sent.
     */
    private void processGift(DataBean bean, int page, List<ForumBean.ForumGiftBean> obj) {
        if (bean != null) {
            List<ForumBean.ForumGiftBean> dataBean;
            if (bean.data == null) {
                bean.data = new ArrayList<ForumBean.ForumGiftBean>();
            }
            dataBean = (List<ForumBean.ForumGiftBean>) bean.data;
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

    /**
     * The strategy, activity, help, best and last tabs each hand their plain post list to
     * processPost unchanged.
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

    /**
     * Synchronized on the fragment, like notifyAdapterDataChanged, so this merge cannot run while
     * rows are rebuilt from the same lists; the top-post list in data1 is replaced by every reply,
     * whatever page it belongs to, before the posts are merged.
     */
    private synchronized void processNormalPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj, List<ForumBean.ForumPostsBean> top_list) {
        if (bean != null) {
            List<ForumBean.ForumPostsBean> dataBean;
            if (bean.data == null) {
                bean.data = new ArrayList<ForumBean.ForumPostsBean>();
            }
            bean.data1 = top_list;
            dataBean = (List<ForumBean.ForumPostsBean>) bean.data;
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

    /**
     * Merges one page into the tab's cached post list: page 1 clears the list and resets pageCount
     * to 1, later pages append in reply order, and a null or empty reply leaves the list as it
     * was, after which the loader marks the tab -1.
     */
    private void processPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        if (bean != null) {
        	
            List<ForumBean.ForumPostsBean> dataBean;
            if (bean.data == null) {
                bean.data = new ArrayList<ForumBean.ForumPostsBean>();
            }
             
            dataBean = (List<ForumBean.ForumPostsBean>) bean.data;
            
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

    /**
     * Callable from any thread: it only queues CHANGE_LOADING_STATE with the state in arg1, and
     * changeLoadingState1 applies it on the main thread.
     */
    void changeLoadingState(int state) {
        Message msg = mHandler.obtainMessage();
        msg.what = CHANGE_LOADING_STATE;
        msg.arg1 = state;
        msg.sendToTarget();
    }

    void changeLoadingState1(int state) {
    	// The failure images are reset on every call because states 10 and 16 swap them; a state
    	// with no case below only gets this reset.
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
            // State 9, passed whenever no network is connected: reloading runs loading() again and
            // the event button opens the wireless settings screen.
            case 9:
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
            // State 10 follows a reply with no tabs and state 16 a failed request; both show
            // loading-view state 10, differ only in their message, and retry through loading()
            // when the setNetwork view sends the event.
            case 10:
                loadingView.change(10);
                loadingView.setFailedMsg("没有更多帖子哦~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {

                    @Override
                    public void onReloading() {
                        super.onReloading();
                    }

                    @Override
                    public void onEvent(View v) {
                        int id = v.getId();
                        if (id == R.id.setNetwork ) {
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
                loadingView.change(10);
                loadingView.setFailedMsg("加载失败，再试试吧~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {

                    @Override
                    public void onReloading() {
                        super.onReloading();
                    }

                    @Override
                    public void onEvent(View v) {
                        int id = v.getId();
                        if (id == R.id.setNetwork ) {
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
    }

    void refreshPraiseChanged(int pid) {
        // Assumes the current tab holds posts. The count changes locally before the server call,
        // giving an instant +1 or -1 toggle; praisePosts1 toggles it back if the call fails.
        List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) sourceData.get(position).data;

        if (forumPosts != null && forumPosts.size() != 0) {
            for (ForumBean.ForumPostsBean postsBean : forumPosts) {
                if (postsBean.getPid() == pid) {
                    // The new count is computed from the flag before the flag is flipped: a post
                    // with 5 praises not yet praised becomes 6 and praised, and a second call
                    // brings it back to 5 and not praised, which is how revertPraise undoes it.
                    postsBean.setPraise((postsBean.is_praise())?(postsBean.getPraise() - 1):(postsBean.getPraise() + 1));
                    postsBean.setIs_praise(!postsBean.is_praise());
                    mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
                    break;
                }
            }
        }
    }

    /**
     * The parameter named pic carries the post id; the request runs on its own thread.
     */
    void praisePosts(final int pic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                praisePosts1(pic);
            }
        }).start();
    }

    /**
     * Any outcome other than a reply with error 0 undoes the local toggle through revertPraise:
     * not being logged in, a null reply, a non-zero error or an exception.
     */
    @WorkerThread
    void praisePosts1(int pic) {
        try {
            Context context = mContext;
            if (!ForumUtil.isLogined(context)) {
                ForumUtil.goMyAccountCenterActivity(context);
                ToastUtils.getInstance(context).showToastSystem("尚未登录，请先登录！");
                revertPraise(pic);
            } else {
                ForumRequestBean.ForumPostsPraiseRequestBean request = ForumUtil.getForumPostsPraiseRequestParam(context, pic);
                request.setDevice_id(RequestBeanUtil.getInstance(context).getImei());

                ForumResponse<ForumData.ForumPostsPraiseData> res = rpcForumClient.praiseForumPosts(request.getParams());
              
                if (res != null) {
                    res.getData();
                }
                if (res == null || res.getError() != 0) {
                    revertPraise(pic);
                }
            }
        } catch (Exception e) {
            revertPraise(pic);
            e.printStackTrace();
        }
    }

    /**
     * Posted to mHandler so the list edit and the rebuild message come from the main thread; it
     * toggles the post with this id in whichever tab is current when it runs.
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
     * The popup and its listener are built once and kept; the listener looks up posts in the
     * current tab each time it fires, and a null bean shows nothing.
     */
    void showExtPopWindow(ForumBean.ForumPostsBean bean) {
        if (bean != null) {
            if (extFuncPopWindow == null) {
                extFuncPopWindow = new ForumExtFuncPopWindow(mContext);

                extFuncPopWindow.setForumExtFuncListener(new ForumExtFuncPopWindow.IForumExtFuncListener() {
                    @Override
                    public void onFavorite(ForumBean.ForumPostsBean bean) {
                        // Copies the favorite flag onto the post object held in the current tab's
                        // list, found by pid; no rebuild is triggered.
                        ForumBean.ForumPostsBean bean1 = getForumPostsBeanByPid(bean.getPid());
                        if (bean1 != null) {
                            bean1.setIs_favorite(bean.is_favorite());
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

                    // On success removes the first post with this pid from the current tab and
                    // rebuilds; the loop stops right after the removal, so iteration does not
                    // continue over the changed list. A toast reports success or failure either
                    // way.
                    void notifyDeletePost(int pid, boolean success) {
                        DataBean dataBean = getCurrentDataBean();
                        List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) dataBean.data;
                        if (success) {
                            if (forumPosts != null && forumPosts.size() != 0) {
                                for (ForumBean.ForumPostsBean bean : forumPosts) {
                                    if (bean.getPid() == pid) {
                                        forumPosts.remove(bean);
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

                    @Override
                    public void onBest(ForumBean.ForumPostsBean bean) {
                        // Copies the best flag onto the cached post with the same pid; no rebuild
                        // is triggered here.
                        ForumBean.ForumPostsBean bean1 = getForumPostsBeanByPid(bean.getPid());
                        if (bean1 != null) {
                            bean1.setBest(bean.getBest());
                        }
                    }
                });
            }
             
            extFuncPopWindow.show(bottom, bean);

        }
    }

    /**
     * Searches only the current tab's list, cast as posts, and returns the first post with this
     * pid, or null.
     */
    ForumBean.ForumPostsBean getForumPostsBeanByPid(int pid) {
        List<ForumBean.ForumPostsBean> list = (List<ForumBean.ForumPostsBean>) sourceData.get(position).data;
        ForumBean.ForumPostsBean bean = null;
        if (list != null) {
            for (ForumBean.ForumPostsBean postsBean : list) {
                if (pid == postsBean.getPid()) {
                    bean = postsBean;
                    break;
                }
            }
        }
        return bean;
    }

    /**
     * When scrolling stops, the first visible row and its child's top pixel are saved into the
     * current tab, and setSelectTabEvent restores them on returning to that tab; the top is 0 when
     * the list has no children.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int firstVisibleItem = view.getFirstVisiblePosition();
            int topY = 0;
            if (view.getChildCount() > 0) {
                View firstVisibleChild = view.getChildAt(0);
                if (firstVisibleChild != null) {
                    topY = firstVisibleChild.getTop();
                }
            }
            if (sourceData != null && sourceData.size() > position) {
                DataBean bean = sourceData.get(position);
                bean.firstVisiblePosition = firstVisibleItem;
                bean.firstVisiblePositionTopY = topY;
            }
            Logger.log(TAG, "onScrollStateChanged", "firstVisibleItem=" + firstVisibleItem, "topY=" + topY);
        }

        videoScrollStateChanged(view, scrollState);
    }

    /**
     * Runs for every scroll frame: the floating strip is toggled against the first visible row and
     * the video overlay follows its row.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        refreshTabHoverVisivbility(firstVisibleItem);
        videoScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * A followed forum asks for confirmation before unfollowing, while following needs none; a
     * null forum does nothing.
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
     * Reuses forumDialog from showTourDialog and resets its texts and listeners; confirming runs
     * doForumFollow, which flips the current state, here from followed to not followed.
     */
    private void showUnFollowPrompt() {
    	if(forumDialog==null){
    		forumDialog=new ForumDialog(mContext);
    		}
    		 
    		forumDialog.setPositiveText("确定");
    		forumDialog.setNegativeText("取消");
    		forumDialog.setContentVisibility(View.GONE);
    		forumDialog.setTitle(
    				"取消关注\"" + forum.getName() + "\"吗？").setNegativeListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						forumDialog.dismiss();
    					}
    				});
    	    forumDialog.setPositiveListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						doForumFollow();
    						forumDialog.dismiss();
    					}
    				});
    		 
    		if(!forumDialog.isShowing()){
    			forumDialog.show();
    		}
    }
    void refreshFollowState(boolean followed) {
    }

    /**
     * Sets the followed or not-followed image on forumFollowBtn and reprints forum's follower
     * count.
     */
    @UiThread()
    void refreshFollowState1(boolean followed) {
        if (followed) {
            forumFollowBtn.setImageResource(R.drawable.forum_followed);
        } else {
            forumFollowBtn.setImageResource(R.drawable.forum_follow);
        }
        forum_follow_tv.setText(ForumUtil.formateFraction(forum.getFollow_count()));
    }

    void doForumFollow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doForumFollow1();
            }
        }).start();
    }

    /**
     * Set while a follow request runs and cleared in its finally block; a second tap in that time
     * returns at once.
     */
    boolean doingForumFollow = false;

    /**
     * Flips the follow state and count locally before the request, then settles it: not logged in
     * flips it back and opens the account screen, success keeps the server's flag, login invalid
     * flips it back with a toast, and a null reply or an exception flips it back through
     * doForumFollowErrorTip. For example, 10 followers and not followed become 11 and followed,
     * and flipping back yields 10 and not followed.
     */
    @WorkerThread
    void doForumFollow1() {
        Context mContext = this.mContext;
        ForumBean forumBean = forum;
        // forumBean is read once, so the whole request works on the same object even if forum is
        // replaced meanwhile.
        if (forumBean == null || doingForumFollow) {
            return;
        }
        // The offline check comes before doingForumFollow is set, so this early return leaves the
        // guard clear.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            showToast(getString(R.string.net_connect_failed));
            return;
        }
        doingForumFollow = true;
        // 先在本地切换关注状态
        if (forumBean.is_follow()) {
            forumBean.setFollow_count(forumBean.getFollow_count() - 1);
        } else {
            forumBean.setFollow_count(forumBean.getFollow_count() + 1);
        }
        forumBean.setIs_follow(!forumBean.is_follow());
        refreshFollowState(forumBean.is_follow());
        try {
            // Not logged in undoes the optimistic flip and returns.
            if (!ForumUtil.isLogined(mContext)) {
                forumBean.setFollow_count(forumBean.is_follow() ? (forumBean.getFollow_count() - 1) : (forumBean.getFollow_count() + 1));
                forumBean.setIs_follow(!forumBean.is_follow());
                refreshFollowState(forumBean.is_follow());
                ForumUtil.goMyAccountCenterActivity(mContext);
                showToast(getResources().getString(R.string.forum_user_not_login));
                return;
            }
            int uid = 0;
            String token = "";
            AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
            if (accountBean != null) {
                uid = accountBean.getUid();
                token = accountBean.getToken();
            }
            int fid = forumBean.getFid();
            String imei = RequestBeanUtil.getInstance(mContext).getImei();
            ForumRequestBean.ForumFollowRequestBean requestBean = new ForumRequestBean.ForumFollowRequestBean(fid, uid, token, imei);
            ForumResponse<ForumData.ForumForumFollowData> res = rpcForumClient.followForum(requestBean.getParams());
            if (res != null) {
                switch (res.getError()) {
                    // On success the server's follow flag and time replace the local ones, but the
                    // count keeps its optimistic value.
                    case 0:
                        ForumData.ForumForumFollowData data = res.getData();
                        forumBean.setIs_follow(data.isFollow());
                        forumBean.setFollow_time(data.getFollow_time());
                        refreshFollowState(forumBean.is_follow());
                        doForumFollowSuccessTip(forumBean);
                        break;
                    case ForumPostDetailActivity.LOGIN_INVALID:
                        // 登录失效，恢复本地状态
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
                doForumFollowErrorTip();
            }
        } catch (Exception e) {
            doForumFollowErrorTip();
            e.printStackTrace();
        } finally {
            doingForumFollow = false;
        }
    }

    /**
     * Keeps followedForums in step with the server result so setResult4Request reports it, then
     * rebuilds the rows, which include the member tab's own follow state.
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
            mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
        }
    }

    /**
     * Reads the flipped state: a forum now marked followed means a follow failed, so the count
     * drops by one, otherwise an unfollow failed and the count rises; then the flag flips back.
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

    /**
     * Runs on the loader thread. A null or empty tab list is replaced by a single normal tab. Each
     * tab gets a DataBean with an empty list in data whatever its type, and any help tab sets
     * isContainHelp.
     */
    void processTabBeans(List<ForumTabBean> _tabBesns) {
        tabBeans = _tabBesns;
        if (sourceData == null) {
            sourceData = new ArrayList<DataBean>();
        }
        if (tabBeans == null || tabBeans.size() == 0) {
            tabBeans = new ArrayList<ForumBean.ForumTabBean>();
            ForumTabBean bean = new ForumTabBean();
            bean.setTab_type(ForumTabBean.Type.TAB_TYPE_NORMAL.getName());
            bean.setTab_name("看帖");
            tabBeans.add(bean);
        }
        for (ForumTabBean bean : tabBeans) {
            DataBean dataBean = new DataBean();
            dataBean.tabType = bean;
            if (bean.getTab_type().equals(ForumTabBean.Type.TAB_TYPE_HELP.getName())) {
                isContainHelp = true;
                dataBean.data = new ArrayList<ForumBean.ForumPostsBean>();
            } else if (bean.getTab_type().equals(ForumTabBean.Type.TAB_TYPE_STRATEGY.getName())) {
                dataBean.data = new ArrayList<ForumBean.ForumPostsBean>();
            } else if (bean.getTab_type().equals(ForumTabBean.Type.TAB_TYPE_ACTIVITY.getName())) {
                dataBean.data = new ArrayList<ForumBean.ForumPostsBean>();
            } else {
                dataBean.data = new ArrayList<ForumBean.ForumPostsBean>();
            }

            sourceData.add(dataBean);
        }
        // 是否平分tab宽度
        if (sourceData != null && sourceData.size() <= tabExpandThreshold) {
            tabShouldExpand = true;
        } else {
            tabShouldExpand = false;
        }
        // 是否显示tab条
        if (sourceData != null && sourceData.size() > 1) {
            tabCanShow = true;
        } else {
            tabCanShow = false;
        }
    }

    /**
     * Requests page 1 of the first tab without changing position, so on the first load the first
     * tab is also the current one.
     */
    void initPagerInfo() {
        if (sourceData != null && sourceData.size() != 0) {
            loadForumPostsData(sourceData.get(0), 1);
        }
    }

    /**
     * Configures the floating strip only while it is hidden, so rebuilding the rows does not reset
     * a strip on screen. Its listener records tab scrolling only while it is visible, the opposite
     * of the in-list strip's listener, so the strip on screen drives both.
     */
    @UiThread
    void initTabHover() {
        if (tabHover.getVisibility() != View.VISIBLE) {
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
                    if (tabHover.getVisibility() == View.VISIBLE) {
                        setCurrentScroll(position, offset, scrollX);
                    }
                }

            });

            // After loading the tabs, the strip jumps to the saved tab and horizontal scroll.
            tabHover.setItem(tabBeans);
            tabHover.notifyDataSetChanged();
            tabHover.scrollToChild(position, 0);
            tabHover.scrollTo(scrollX, 0);
            tabHover.postInvalidate();
        }

    }

    /**
     * The strip appears from adapter row 2 onward when there are at least two tabs, aligned with
     * the saved scroll as it appears, and hides above that; a first visible row of 1 hides it and
     * 5 shows it.
     */
    void refreshTabHoverVisivbility(int firstVisibleItem) {
        if (firstVisibleItem >= 2) {
            if (tabBeans != null && tabBeans.size() > 1 && tabHover.getVisibility() != View.VISIBLE) {
                tabHover.setVisibility(View.VISIBLE);
                relocateHoverTabScroll();
            }
        } else {
            if (tabHover.getVisibility() == View.VISIBLE) {
                tabHover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops any video, switches position and scrolls the floating strip to the tab. An empty tab
     * has pageLoading cleared and reloads from page 1; a cached tab is rebuilt and, if the list is
     * scrolled past row 2, returned to its saved row, or to row 2 when the saved row is 2 or less.
     * For example, saved row 12 with top -30 gives setSelectionFromTop(12, -30).
     */
    void setSelectTabEvent(int position) {
        stop();
        this.position = position;
        tabHover.scrollToChild(this.position, 0);
        DataBean dataBean = getCurrentDataBean();
        int lastPosition = dataBean.firstVisiblePosition;
        int lastPositionScrollY = dataBean.firstVisiblePositionTopY;
        boolean isRefreshFirstPage = false;
        if (dataBean.tabType.getTab_type().equals(ForumBean.ForumTabBean.Type.TAB_TYPE_FORUM_MEMBER)) {
            List<ForumBean.ForumMemberBean> bean = (List<ForumBean.ForumMemberBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
                dataBean.pageLoading = 0;
            }
        } else if (dataBean.tabType.getTab_type().equals(ForumBean.ForumTabBean.Type.TAB_TYPE_GIFT)) {
            List<ForumBean.ForumGiftBean> bean = (List<ForumBean.ForumGiftBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
                dataBean.pageLoading = 0;
            }
        } else {
            List<ForumBean.ForumPostsBean> bean = (List<ForumBean.ForumPostsBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
                dataBean.pageLoading = 0;
            }
        }
        if (isRefreshFirstPage) {
            listViewRefreshListener.onRefresh();
        } else {
            int currentPosition = listView.getFirstVisiblePosition();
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
     * Stores the strip's tab, offset and scroll, then copies them to whichever strip did not
     * report them.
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
     * Writes the saved scroll into the in-list tab row, which setForumTabs puts at index 0 of
     * listData whenever there are at least two tabs; fields are written only when one of them
     * differs.
     */
    void relocateListTabScroll() {
        if (tabBeans != null && tabBeans.size() >= 2) {
			int tabPosition = 0;
            ViewBean viewBean = listData.get(tabPosition);
            if (viewBean.getType() == 1) {
                ViewBean.ForumTab forumTab = (ViewBean.ForumTab) viewBean.getObj();
                if (forumTab.position != position || forumTab.offset != offset || forumTab.scrollX != scrollX) {
                    forumTab.position = position;
                    forumTab.offset = offset;
                    forumTab.scrollX = scrollX;
                }
            }
        }
    }

    /**
     * A visible floating strip means the report came from it, so the in-list row is updated;
     * otherwise the in-list strip reported and the floating strip is moved.
     */
    void refreshTabState() {
        if (tabHover.getVisibility() == View.VISIBLE) {
            relocateListTabScroll();
        } else {
            relocateHoverTabScroll();
        }
    }

    /**
     * Besides returning false when offline, it shows a toast and the state-9 view and stops the
     * list indicators, so callers need no further handling.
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
     * Rebuilds listData and refreshes the adapter. Runs on the main thread because it touches views;
     * worker threads send NOTIFY_DATA_CHANGED instead.
     */
    synchronized void notifyAdapterDataChanged() {
        if (listData == null) {
            listData = new ArrayList<ViewBean>();
        }
        listData.clear();
        Logger.log("notifyAdapterDataChanged", "start load view data and refresh ...");
        // The tab row goes first so relocateListTabScroll finds it at index 0; the floating strip
        // is prepared before the main rows, and the adapter is notified only after all rows are in
        // place.
        setForumTabs();
        initTabHover();
        setListMain();
        Logger.log("notifyAdapterDataChanged", "data prepared and start notify adapter ...");
        notifyAdapter();
    }

    /**
     * Null before the tabs exist or when position is out of range.
     */
    DataBean getCurrentDataBean() {
        DataBean ret = null;
        if (sourceData != null && position < sourceData.size()) {
            ret = sourceData.get(position);
        }
        return ret;
    }

    /**
     * Builds the current tab's rows from its cached lists by tab type; a tab type without a case
     * adds no rows. The footer then shows no-more for a tab marked -1 and the pull-to-load control
     * otherwise.
     */
    private void setListMain() {
        if (sourceData != null && position < sourceData.size()) {
            DataBean bean = sourceData.get(position);
            String tabType = bean.tabType.getTab_type();
            if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_NORMAL.getName())) {
                setNormalPost((List<ForumBean.ForumPostsBean>) bean.data, (List<ForumBean.ForumPostsBean>) bean.data1);
            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_LAST.getName())) {
                setLastPost((List<ForumBean.ForumPostsBean>) bean.data);
            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_BEST.getName())) {
                setBestPost((List<ForumBean.ForumPostsBean>) bean.data);
            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_HELP.getName())) {
                setHelpPost((List<ForumBean.ForumPostsBean>) bean.data);
            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_STRATEGY.getName())) {
                setStrategyPost((List<ForumBean.ForumPostsBean>) bean.data);
            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_ACTIVITY.getName())) {
                setActivityPost((List<ForumBean.ForumPostsBean>) bean.data);
            } else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_FORUM_MEMBER.getName())) {
                setForumMember((List<ForumBean.ForumMemberBean>)bean.data,(List<ForumBean.ForumMemberBean>)bean.data1);
            }else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_GIFT.getName())) {
                setForumGift((List<ForumBean.ForumGiftBean>) bean.data);
            }
            if (bean.pageLoading == -1) {
                setNoMore();
            } else {
                showPullLoad();
            }
        }
    }

    @UiThread
    void showPullLoad() {
        listView.showPullLoad();
    }

    @UiThread
    void setNoMore() {
        listView.setNoMore();
    }


    /**
     * Rows in order: the user's own card when logged in, the moderators block, then the members
     * list.
     */
    private void setForumMember(List<ForumBean.ForumMemberBean> members, List<ForumMemberBean> moderators) {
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
     * Top posts come before the regular posts, each as a single compact row.
     */
    void setNormalPost(List<ForumBean.ForumPostsBean> posts, List<ForumBean.ForumPostsBean> tops) {
        setForumTopViewsData(tops);
        setForumPostViewsData(posts);
    }
    /**
     * Gifts with an empty oem_type are skipped, and those of type "5" appear only when the
     * preference isShowPapaGift allows; only the first gift shown carries the section title. For
     * example, types "", "5" with the preference off and "3" produce one row, for the third gift,
     * with the title.
     */
    private void setForumGift(List<ForumBean.ForumGiftBean> data) {
        boolean showHeader = true;
        for (int i = 0; data != null && i < data.size(); i++) {
            ForumBean.ForumGiftBean bean = data.get(i);
            String oemType = bean.getOem_type();
            if (StringUtils.isNotEmpty(oemType)) {
                if (oemType.equals("5")) {
                    if (prefDef.isShowPapaGift()) {
                        setGiftViewData(showHeader, bean);
                        showHeader = false;
                    }
                } else {
                    setGiftViewData(showHeader, bean);
                    showHeader = false;
                }
            }
        }
    }



    private void setGiftViewData(boolean showSectionTitle,ForumBean.ForumGiftBean bean) {
        ViewBean subjectBean = new ViewBean(27, new ViewBean.GiftItem(showSectionTitle, bean));
        listData.add(subjectBean);
    }

    /**
     * Added only for a logged-in user; follow_time is multiplied by 1000 into milliseconds for
     * DateUtils, and a forum that is not followed shows a fixed text instead of the join date.
     */
    private void setMemberMy() {
        if (ForumUtil.isLogined(mContext)) {
            AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
            ViewBean headerBean = new ViewBean(19, new ViewBean.MemberHeader("我在本专区"));
            listData.add(headerBean);
            String desc = getString(R.string.forum_t_member_fragment_member_desc ,DateUtils.FormatForDownloadTime(forum.getFollow_time() * 1000L), forum.getName());
            if(!forum.is_follow()){
            	desc = "还未加入本专区";
            }
            ViewBean subjectBean = new ViewBean(17, new ViewBean.MemberMy(accountBean.getAvatarSrc(), accountBean.getAccount(), desc,forum.is_follow(), forum.getFid()));
            listData.add(subjectBean);
        }
    }

    /**
     * An empty or null member list adds nothing, not even the header; the header shows the forum's
     * follower count and each member row its join time, again multiplied by 1000 for DateUtils.
     */
    private void setMemberMembers(List<ForumBean.ForumMemberBean> members) {
        if (members != null && members.size() != 0) {
            AccountUtil.getInstance(mContext).getAccountData();
            String title =  getString(R.string.forum_t_member_fragment_members_title, forum.getFollow_count() + "");
            ViewBean headerBean = new ViewBean(19, new ViewBean.MemberHeader(title));
            listData.add(headerBean);
            for (ForumMemberBean bean : members) {
                String desc = getString(R.string.forum_t_member_fragment_member_desc , DateUtils.FormatForDownloadTime(bean.getAdd_time() * 1000L)+"", forum.getName());
                ViewBean subjectBean = new ViewBean(20, new ViewBean.MemberItem(bean.getAvatar_src(), bean.getNickname(), desc));
                listData.add(subjectBean);
            }
        }
    }

    /**
     * The header and the moderators row are always added, even with no moderators; the row carries
     * each moderator's avatar and nickname under the keys itemImg and itemName plus the tip text.
     */
    private void setMemberModerators(List<ForumMemberBean> moderators) {
        AccountUtil.getInstance(mContext).getAccountData();
        ViewBean headerBean = new ViewBean(19, new ViewBean.MemberHeader("吧务管理人员"));
        listData.add(headerBean);
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // A null moderators list, for example on a member tab whose reply held no members, adds no items.
        for (ForumMemberBean bean : (moderators != null) ? moderators : new ArrayList<ForumMemberBean>()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImg", bean.getAvatar_src());
            map.put("itemName", bean.getNickname());
            data.add(map);
        }
        getString(R.string.forum_t_member_fragment_member_desc,
                DateUtils.FormatForDownloadTime(forum.getFollow_time() * 1000L), forum.getName());
        ViewBean subjectBean = new ViewBean(18, new ViewBean.MemberModerators(data,StringUtils.isEmpty(tipNoModerator)?tipNoModeratorDefault:tipNoModerator));
        listData.add(subjectBean);
    }

    void setForumTopViewsData(List<ForumBean.ForumPostsBean> tops) {
        for (int i = 0; tops != null && i < tops.size(); i++) {
        	
            setPostTopViewData(tops.get(i));
        }
    }

    /**
     * Stamps this forum's id and name onto each post before building rows, because the header,
     * subject, message and footer rows read them from the post.
     */
    private void setForumPostViewsData(List<ForumBean.ForumPostsBean> posts) {
        if (posts != null && posts.size() != 0) {
            for (int i = 0; i < posts.size(); i++) {
            	
                ForumBean.ForumPostsBean bean = posts.get(i);
                bean.setFid(forum.getFid());
                bean.setFname(forum.getName());
                
                setPostViewData(bean);
            }
        }
    }

    private void setPostTopViewData(ForumBean.ForumPostsBean posts) {
        AccountUtil.getInstance(mContext).getAccountData();
        ViewBean postTopBean = new ViewBean(2, new ViewBean.PostTop(posts.getPid(),
                (StringUtils.isEmpty(posts.getSubject()))?posts.getMessage():posts.getSubject(), posts.getBest() > 0, posts.isAttach_pic(), posts.isAttach_video()));
        listData.add(postTopBean);
    }

    /**
     * Each post becomes up to five rows: a header, a subject row when the subject is not blank, a
     * message row when the message is not blank, one media row and a footer. The best and help
     * tags and tag_info go on the subject row when there is one and on the message row otherwise.
     * For example, a post with only a message and two pictures yields header, message, image and
     * footer rows.
     */
    private void setPostViewData(ForumBean.ForumPostsBean posts) {
        AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
        ViewBean headerBean;
        // The own-post flag compares the post's uid with the logged-in account's uid and is false
        // when there is no account.
        headerBean = new ViewBean(3, new ViewBean.PostHeader(false, posts.getAvatar_src(), posts.getNickname(),
                        posts.getAdd_time(), posts.getFirst() > 0, posts.getPid(), posts.getFid(), (accountBean != null && posts.getUid() == accountBean.getUid()),posts.getForum_auth() == 1));
        listData.add(headerBean);
        // 处理标题
        ViewBean subjectBean;
        if (posts.getSubject() != null && !StringUtils.isEmpty(posts.getSubject().trim())) {
            subjectBean = new ViewBean(4,
                    new ViewBean.PostSubject(posts.getBest() > 0, posts.getSubject(),
                            posts.getPid(), posts.getFid(), posts.getHelp() > 0,posts.getHelp_money() + "",posts.getTag_info()));
            listData.add(subjectBean);
        }
        // 处理内容
        ViewBean messageBean;
        boolean showTagInMessage = true;
        if (posts.getSubject() != null && !StringUtils.isEmpty(posts.getSubject().trim())) {
            showTagInMessage = false;
        }
		if (!StringUtils.isEmpty(posts.getMessage())
				&& !StringUtils.isEmpty(posts.getMessage().trim())) {
            messageBean = new ViewBean(5, new ViewBean.PostMessage(showTagInMessage && posts.getBest() > 0, posts.getMessage(), posts.getPid(), posts.getFid(), showTagInMessage && posts.getHelp() > 0
            		,posts.getHelp_money() + "",showTagInMessage? posts.getTag_info():null));
            listData.add(messageBean);
        }
        // 添加资源
        List<ForumBean.ForumPostsBean.ResBean> resBeans = posts.getRs_list();
        ViewBean thumbnailBean;
        List<String> picRawList = new ArrayList<String>();
        boolean isContainVideo = posts.isAttach_video();
        String videoSrc = "",videoThumbnail = "";
        String actionBarTitle = "";
        // A null rs_list adds no resources, matching the check further down.
        for (int i = 0; resBeans != null && i < resBeans.size(); i++) {
            ForumBean.ForumPostsBean.ResBean resBean = resBeans.get(i);
            if (resBean.getType().equals("pic")) {
                picRawList.add(resBean.getRaw());
            } else {
                // Only the first video resource with a non-empty source is kept, while pictures
                // collect their raw URLs.
                if (resBean.getType().equals("video")) {
                    // 只添加一个视频
                    if (StringUtils.isEmpty(videoSrc)) {
                        videoThumbnail = resBean.getThumb();
                        videoSrc = resBean.getRaw();
                    }
                }
            }
        }

        // The video row's title is the subject, or the message when the subject is empty.
        if (StringUtils.isNotEmpty(posts.getSubject())) {
            actionBarTitle = posts.getSubject();
        } else if (StringUtils.isNotEmpty(posts.getMessage())) {
            actionBarTitle = posts.getMessage();
        }

        // The attach_video flag, not the resource list, decides the media row, and a video post
        // gets no image row; otherwise any resource at all yields the image row, which also
        // receives the full resource list.
        if (isContainVideo) {
            thumbnailBean = new ViewBean(7, new ViewBean.PostVideoThumbnail(videoThumbnail, videoSrc, actionBarTitle));
            listData.add(thumbnailBean);
        } else if (resBeans != null && resBeans.size() != 0) {
            thumbnailBean = new ViewBean(6, new ViewBean.PostImageThumbnail(resBeans,picRawList, posts.getPid()));
            listData.add(thumbnailBean);
        }
        // footer
        ViewBean footerBean = new ViewBean(11,new ViewBean.PostFooter(posts.getPid() ,posts.getFid(), posts.getFname(), posts.getView(), posts.getCommit(), posts.getPraise(), posts.is_praise(), false));
        listData.add(footerBean);
    }

    /**
     * Hands the rebuilt list to the adapter and redraws; this is the only place the adapter
     * receives rows.
     */
    @UiThread
    void notifyAdapter() {
        adapter.setItems(listData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the in-list tab row only for two or more tabs; its listener records scrolling only
     * while the floating strip is hidden, and the row starts from the saved position, offset and
     * scrollX so a rebuild keeps the strip's place.
     */
    void setForumTabs() {
        if (tabBeans != null && tabBeans.size() >= 2) {

            SlidingTabForumLayout.OnForumSlidingTabListener slidingTabListener =  new SlidingTabForumLayout.OnForumSlidingTabListener() {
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

            ViewBean viewBean = new ViewBean(1,
                    new ViewBean.ForumTab(tabBeans, slidingTabListener, position, offset, scrollX));
            listData.add(viewBean);
        }
    }

    void forumMoreFunc() {
        showMoreFunc();
    }

    /**
     * Opens the message screen for a logged-in user; anyone else gets only a toast.
     */
    void myProfileMessage() {
        if (ForumUtil.isLogined(mContext)) {
            ForumUtil.goForumProfileMessageActivity(mContext);
        } else {
            showToast(getString(R.string.forum_user_not_login));
        }
    }

    void pullMyProfileInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                pullMyProfileInfo1();
            }
        }).start();
    }

    /**
     * Returns silently when offline, with no account or with uid 0. It uses the forum id from
     * ForumUtil.getForumId rather than the forum field, and only the reply's user info is used,
     * sent to the main thread for the badge.
     */
    void pullMyProfileInfo1() {
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            try {
                AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
                if (accountBean == null || accountBean.getUid() == 0) {
                    return;
                }
                int uid = accountBean.getUid();
                String token = accountBean.getToken();
                String imei = RequestBeanUtil.getInstance(mContext).getImei();
                int fid = ForumUtil.getForumId();


                ForumResponse<ForumData.ForumProfilePostsData> res = rpcForumClient.getForumProfilePosts(fid, uid, token, 1, 0, imei);
                if (res != null) {
                    ForumData.ForumProfilePostsData data = res.getData();
                    if (data != null) {
                        ForumBean.ForumProfilePostUserInfoBean userInfoBean = data.getUser_info();
                        refreshUnreadMessageCount(userInfoBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void refreshUnreadMessageCount(ForumBean.ForumProfilePostUserInfoBean userInfoBean) {
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_UNREAD_MESSAGE_COUNT;
        msg.obj = userInfoBean;
        msg.sendToTarget();
    }

    /**
     * A count above 0 shows the numbered badge and hides the plain one; the text is capped at 99+,
     * and the badge is square, width equal to height, below 99 and wraps its text from 99 up, so 7
     * shows 7 in a square and 150 shows 99+. A count of 0 hides the numbered badge. Counts of 10
     * or more take the round_large_size dimension with no compound drawables. The host callback
     * receives the raw count.
     */
    @UiThread
    void refreshUnreadMessageCount1(ForumBean.ForumProfilePostUserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            int unreadMessageCount = userInfoBean.getUnread_message();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profileMessageFlag.getLayoutParams();
            if (unreadMessageCount > 0) {
                profileMessageFlagNoNum.setVisibility(View.GONE);
                profileMessageFlag.setVisibility(View.VISIBLE);
                profileMessageFlag.setText((unreadMessageCount > 99) ? "99+" : (unreadMessageCount + ""));

                if (unreadMessageCount < 99) {

                    params.width = params.height;
                } else {
                    params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                }
                profileMessageFlag.setLayoutParams(params);
            } else {
                profileMessageFlag.setVisibility(View.GONE);
                profileMessageFlag.setText("0");
            }
            if (unreadMessageCount / 10 > 0) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) profileMessageFlag.getLayoutParams();
                params.width = getResources().getDimensionPixelOffset(R.dimen.round_large_size);
                params.height = getResources().getDimensionPixelOffset(R.dimen.round_large_size);
                profileMessageFlag.setLayoutParams(params1);
                profileMessageFlag.setCompoundDrawables(null, null, null, null);
                profileMessageFlag.setBackgroundResource(R.drawable.mygame_big_round);
                profileMessageFlag.setPadding(1, 0, 0, 1);
            } else {
                profileMessageFlag.setBackgroundResource(R.drawable.mygame_big_round);
            }

            if (mFragmentCallBack != null) {
                Bundle arg = new Bundle();
                arg.putInt("UnReadMessage", unreadMessageCount);
                mFragmentCallBack.callbackUnReadMessage(arg);
            }
        }
    }

    /**
     * Result code this fragment sets when returning its follow data; onActivityResult also checks
     * for 1 before reading a claimed gift's details.
     */
    public static final int RESULT_CODE_FORUM_INFO = 1;

    /**
     * A result code of 1 with data carries the claimed gift's details as JSON under
     * receivedOemDetail; the update runs through mHandler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data != null) {
                // get oem detail

                // refresh views to show CDK
                final String receivedOemDetailStr = data.getStringExtra("receivedOemDetail");
                refreshOemDetail(receivedOemDetailStr);
            }
        }
    }

    private void refreshOemDetail(String receivedOemDetailStr) {

        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_OEM_DETAIL;
        msg.obj = receivedOemDetailStr;
        msg.sendToTarget();
    }

    /**
     * Only a detail marked as received is applied. The search stops at the first gift tab, found
     * or not; a gift with a matching id gets the received flag and code, and the rows are rebuilt
     * only when the gift tab is current.
     */
    private void refreshOemDetail1(String s) {
        if (!StringUtils.isEmpty(s)) {
            OemBean.OemDetailBean oemDetailBean = (OemBean.OemDetailBean) JsonMapper.getInstance().fromJson(s, new TypeToken<OemBean.OemDetailBean>() {
            }.getType());
            if (oemDetailBean.isReceive()) {
                // found the target oem and refresh adapter
                for (int i = 0; sourceData != null && i < sourceData.size(); i++) {
                    DataBean bean = sourceData.get(i);
                    if (bean.tabType.getTab_type().equals(ForumBean.ForumTabBean.Type.TAB_TYPE_GIFT.getName())) {
                        List<ForumBean.ForumGiftBean> giftBeans = (List<ForumBean.ForumGiftBean>) bean.data;
                        for (int j = 0; giftBeans != null && j < giftBeans.size(); j++) {
                            ForumBean.ForumGiftBean giftBean = giftBeans.get(j);
                            if (giftBean.getId().equals(oemDetailBean.getId())) {
                                //update receive status
                                giftBean.setReceive(true);
                                // update cdk code
                                giftBean.setCdk_code(oemDetailBean.getCdk_code());
                                if (getCurrentDataBean().tabType.getTab_type().equals(ForumBean.ForumTabBean.Type.TAB_TYPE_GIFT.getName())) {
                                    notifyAdapterDataChanged();
                                }
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Created once and reused; it drops below the action bar and only when not already showing.
     */
    void showMoreFunc() {
        if (moreWindow == null) {
            moreWindow = new ForumMenuWindow(mContext);
        }
        if (!moreWindow.isShowing()) {
            moreWindow.showAsDropDown(actionbarLayout);
        }
    }

    /**
     * Three menu entries that each open a screen; the popup dismisses on any tap, and a logged-out
     * user gets only a toast.
     */
    class ForumMenuWindow extends ForumPopupWindow implements View.OnClickListener {
        LinearLayout moreFuncFavorite;
        LinearLayout moreFuncMyPosts;
        LinearLayout moreFuncGiftPackage;

        public ForumMenuWindow(Context context) {
            super(context);
            initWithContext(context);
        }

        void initWithContext(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.f_forum_fragment_more_window, null);
            moreFuncFavorite = (LinearLayout) view.findViewById(R.id.moreFuncFavorite);
            moreFuncMyPosts = (LinearLayout) view.findViewById(R.id.moreFuncMyPosts);
            moreFuncGiftPackage = (LinearLayout) view.findViewById(R.id.moreFuncGiftPackage);
            moreFuncFavorite.setOnClickListener(this);
            moreFuncMyPosts.setOnClickListener(this);
            moreFuncGiftPackage.setOnClickListener(this);

            setContentView(view);

            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            setWidth(width);
            setHeight(height);

            setAnimationStyle(R.style.animation_album_popup);
        }

        @Override
        public void showAsDropDown(View anchor) {
            super.showAsDropDown(anchor);
            clearBackground();
        }

        @Override
        public void onClick(View v) {
            dismiss();
            int id = v.getId();
            if (!ForumUtil.isLogined(mContext)) {
                showToast("用户尚未登录，请先登录！");
            } else {
                if (id == R.id.moreFuncFavorite) {
                    ForumUtil.goForumProfileFavoritesActivity(mContext);
                } else if (id == R.id.moreFuncMyPosts) {
                    ForumUtil.goForumMyPostsActivity(mContext);
                } else if (id == R.id.moreFuncGiftPackage) {
                    ForumUtil.goForumGiftPackageActivity(mContext);
                }
            }
        }
    }

    /**
     * Per-tab cache. data holds the tab's posts, gifts or members; data1 holds the top posts on
     * the normal tab and the moderators on the member tab. pageCount is the last page merged.
     * pageLoading is 0 when idle, the page number while that page is in flight, and -1 once a page
     * came back empty. The last two fields save the scroll position for returning to the tab.
     */
    class DataBean {
        public Object data;
        public Object data1;
        public ForumBean.ForumTabBean tabType;
        public int pageCount;
        public int pageLoading;
        public int firstVisiblePosition;
        public int firstVisiblePositionTopY;
    }
    
    /**
     * KEY_FORUM_BEAN and KEY_FORUM_FOLLOWED_LIST are intent extras read in getIntentInfo;
     * KEY_MEDIACMD holds a MediaCmd name and KEY_MEDIACMDPARAMS a String array whose meaning
     * depends on the command.
     */
    public static final String KEY_FORUM_BEAN = "key_forum_bean";
    public static final String KEY_FORUM_FOLLOWED_LIST = "key_forum_followed_list";
    public static final String KEY_FORUM_POSTS_REFRESH = "key_forum_posts_refresh";
    public static final String KEY_MEDIACMD = "key_mediacmd";
    public static final String KEY_MEDIACMDPARAMS = "key_mediacmd_params";

    /**
     * Commands travel as name() strings inside Bundles, and callbackPlayVideo compares them by
     * name.
     */
    public static enum MediaCmd {
        CMD_PLAY,
        CMD_PLAY_BACKGROUND,
        CMD_PAUSE,
        CMD_STOP, CMD_FULLSCREEN, CMD_TRANSLATE_Y;

        MediaCmd() {
        }
    }

    /**
     * The host receives unread counts, tab switches and full-screen changes only when the activity
     * implements FragmentCallBack; otherwise those notifications are dropped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof FragmentCallBack) {
            mFragmentCallBack = (FragmentCallBack) activity;
        }
    }

    /**
     * The tab index goes to the host as a string under key_select_tab.
     */
    void notifySetSelectTab(int flag) {
        Bundle arg = new Bundle();
        arg.putString("key_select_tab", flag + "");
        if (mFragmentCallBack != null) {
            mFragmentCallBack.callbackSetTab(arg);
        }
    }
    void notifyParentFullScreen(boolean flag) {
        Bundle arg = new Bundle();
        arg.putString(KEY_MEDIACMD, MediaCmd.CMD_FULLSCREEN.name());
        arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{String.valueOf(flag)});
        if (mFragmentCallBack != null) {
            mFragmentCallBack.callbackPlayVideo(arg);
        }
    }
    /**
     * Hiding the fragment stops and hides any playing video.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stop();
        }
    }

    /**
     * Video state: mTop and mOffsetY hold the last portrait translation, videoIndex the row index
     * of the loaded video or -1 after stop, isActive whether the overlay should be visible,
     * videoDefaultHeight the cached inline height, and receivingCdk whether a gift claim is
     * running.
     */
    int mTop = -1;
    int mOffsetY = -1;
    int videoIndex;
    boolean isActive;
    int videoDefaultHeight = 0;
    boolean receivingCdk = false;
    /**
     * Single entry for video commands from the adapter callback and the scroll handlers; the
     * params array is read as strings for every command.
     */
    public void callbackPlayVideo(Bundle arg) {

        if (arg != null) {

            String cmd = arg.getString(KEY_MEDIACMD);
            Object[] params = (Object[]) arg.get(KEY_MEDIACMDPARAMS);

            Logger.log("callbackPlayVideo", "cmd=" + cmd, "params=" + params.toString());

            if (cmd.equals(MediaCmd.CMD_PLAY.name())) {

                String videoUrl = null, coverUrl = null;

                if (params != null) { // index, videoUrl, coverUrl
                    for (int i = 0; i < params.length; i++) {
                        String val = (String) params[i];
                        switch (i) {
                            case 0:
                                // Asking to play the row already loaded returns at once; another
                                // row first stops the current video, which sets videoIndex to -1,
                                // before the new index is stored.
                                int index = Integer.parseInt(val);
                                if (index == videoIndex) {
                                    return;
                                } else {
                                    stop();
                                    videoIndex = index;
                                }
                                break;
                            case 1:
                                videoUrl = val;
                                break;
                            case 2:
                                coverUrl = val;
                                break;
                        }
                    }
                    Logger.log("CMD_PLAY", "videoUrl=" + videoUrl, "coverUrl=" + coverUrl);
                    // Shows the overlay at the inline size, then play decides between pausing,
                    // resuming and starting.
                    videoContainer.setVisibility(View.VISIBLE);
                    isActive = true;
                    setVideoContainerParams();
                    play(videoUrl, coverUrl);
                }
            } else if (cmd.equals(MediaCmd.CMD_PLAY_BACKGROUND.name())) {
                // Acts only while a video is loaded: true hides and stops it, rewinding it as stop
                // does, and false shows the overlay again.
                if (videoIndex != -1) {
                    if (params != null) { // isBackground
                        String val = (String) params[0];
                        boolean isBackground = Boolean.parseBoolean(val);
                        if (isBackground) {
                            // 隐藏视频容器
                            videoContainer.setVisibility(View.GONE);
                            isActive = false;
                            stop();
                        } else if (videoIndex != -1) {
                            // 显示视频容器
                            videoContainer.setVisibility(View.VISIBLE);
                            isActive = true;
                        }
                    }
                }
            } else if (cmd.equals(MediaCmd.CMD_PAUSE.name())) {
                pause();
            } else if (cmd.equals(MediaCmd.CMD_STOP.name())) {
                stop();
            } else if (cmd.equals(MediaCmd.CMD_FULLSCREEN.name())) {
                // fullscreen() picks its direction from the current orientation, not from the flag
                // in the params.
                String flag = "false";
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if(i==0){// is fullscreen
                            flag = (String)params[0];
                        }
                        if(i==1){
                            String s = (String)params[1];
                        }
                    }
                    boolean isFullScreen = Boolean.parseBoolean(flag);
                }
                fullscreen();
            } else if (cmd.equals(MediaCmd.CMD_TRANSLATE_Y.name())) {
                // Missing entries default to 0; top and offset are parsed as integers and handed
                // to offsetContainer.
                String topStr = "0";
                String offsetStr = "0";
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if(i==0){// top
                            topStr = (String)params[0];
                        }
                        if(i==1){// offsetY
                            offsetStr = (String)params[1];
                        }
                    }
                    int top = Integer.parseInt(topStr);
                    int offset = Integer.parseInt(offsetStr);
                    Logger.log("CMD_TRANSLATE_Y", "top=" + top, "offset=" + offset);
                    offsetContainer(top, offset);
                }
            }
        }
    }

    /**
     * The same URL while playing toggles to pause. Otherwise a prepared player on the same URL
     * restarts from 0 and anything else resets the player; then the URLs are stored, an empty
     * video URL stops playback, and any other hides the cover and play button and starts loading.
     */
    void play(String videoUrl, String coverUrl){
        if (this.videoUrl != null && this.videoUrl.equals(videoUrl) && video.isPlaying()){
            pause();
        } else {
            if (video != null
                    ) {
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
                // video not exist
                stop();
            } else {
                cover.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                playVideo();
            }
        }
    }

    /**
     * Shows the thumbnail as cover and a loading view until playback starts, creates the media
     * controller once and stops any current playback first. A prepared but paused player resumes;
     * otherwise the path is set and onPrepared starts playback. Listeners are set again on each
     * call: completion and error stop the player, and a screen change toggles the full-screen
     * layout.
     */
    private void playVideo() {
        String url = videoUrl;
        String thumbnail = coverUrl;

        // 封面（加载前显示）
        cover.setVisibility(View.VISIBLE);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.load(cover, thumbnail);
        // 播放器加载中界面显示
        View loadingView = loadingLayout;
        // 添加控制器
         if(mediaController == null) {
            mediaController = new MediaController(mContext);

            mediaController.ignoreFrom();
            mediaController.show();
            mediaController.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        if (video.isPlaying()) {
            //如果正在播放则停止
            if (video != null) {
                video.stopPlayback();
                loadingView.setVisibility(View.GONE);
            }
            if (mediaController != null) {
                mediaController.setVisibility(View.GONE);
            }
        }

        video.setVisibility(View.VISIBLE);
        mediaController.setAnchorView(this.video);
        mediaController.setMediaPlayer(video);
        // 绑定控制器和播放器
        video.setMediaController(mediaController);
        // 让videoview获取焦点
        video.requestFocus();
        loadingView.setVisibility(View.VISIBLE);

        if (video.isPrepared() && !video.isPlaying()) {//存在最近播放记录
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
                stop();
                ToastUtils.getInstance(video.getContext()).showToastSystem("视频播放失败");
                return false;
            }
        });

        video.setScreenChangedListener(new MyVideoView.OnScreenChangedListener() {
            @Override
            public boolean onScreenChanged(boolean fullscreen) {
                Logger.log("onScreenChanged", "fullscreen=" + fullscreen);
                fullscreen();
                return false;
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                resume();
            }
        });
    }

    /**
     * Pauses only while playing and shows the play button, whose tap resumes.
     */
    void pause() {
        if ((video != null) & video.isPlaying()) {
            video.pause();
            play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A prepared player starts at once with the cover, loading view, play button and controller
     * hidden; an unprepared one goes through playVideo, which sets the path and starts once
     * prepared.
     */
    void resume() {
        if ((video != null) & video.isPrepared()) {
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

    /**
     * Rewinds, stops and resets the player, sets videoIndex to -1 so the next CMD_PLAY counts as a
     * new row, shows the play button and hides the loading view, controller and overlay; outside
     * portrait it first asks the player to leave full screen.
     */
    void stop() {
        if (video != null ) {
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
     * Full-screen layout: the overlay fills its parent with no padding and the video area fills
     * the overlay.
     */
    RelativeLayout.LayoutParams resetVideoContainerParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        if (params != null) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoContainer.setPadding(0, 0, 0, 0);
        }
        if (videoLayout != null) {
            FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams)videoLayout.getLayoutParams();
            if (videoParams != null) {
                videoParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            videoContainer.setTop(0);
        }
        return params;
    }

    /**
     * Inline layout: the video area takes the default height, and the overlay wraps it with 16 dp
     * plus 1 of side padding and 4 dp plus 1 above and below, so at density 2.0 that is 33 px at
     * the sides and 9 px above and below.
     */
    void setVideoContainerParams() {
        if (videoLayout != null) {
            FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams)videoLayout.getLayoutParams();
            if (videoParams != null) {
                videoParams.height = getVideoDefaultHeight(mContext);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int right = (int) (16 * getResources().getDisplayMetrics().density + 1);
            int left = right;
            int top = (int) (4 * getResources().getDisplayMetrics().density + 1);
            int bottom = (int) (4 * getResources().getDisplayMetrics().density + 1);

            if (params != null) {
                params.height = height;
                videoContainer.setPadding(left, top, right, bottom);
            }

            videoLayout.postInvalidate();
        }
    }

    /**
     * Height for a 1.8:1 video filling the screen width less 16 dp plus 1 of padding on each side;
     * a 1080 px wide screen at density 3.0 gives 49 px padding, a width of 982 px and a height of
     * 545 px. The first result is cached for all later calls, and a null context gives 0.
     */
    int getVideoDefaultHeight(Context context) {
        int mMovieHeight;
        if (context != null) {
            if (videoDefaultHeight == 0) {
                Resources res = context.getResources();
                int screenWidth = res.getDisplayMetrics().widthPixels;
                // width : height
                float ratioDefault = 1.8F;
                // item padding (left + right)
                int paddingLR = (int) (16 * res.getDisplayMetrics().density + 1);
                // max item view width
                int itemWidth = screenWidth - paddingLR * 2;
                // item film height default value
                int itemFilmHeightDefaultValue = (int) (itemWidth * 1.0F / ratioDefault);
                videoDefaultHeight = itemFilmHeightDefaultValue;
            }
            mMovieHeight = videoDefaultHeight;
        } else {
            mMovieHeight = 0;
        }
        return mMovieHeight;
    }

    /**
     * Shows or hides the overlay to match isActive.
     */
    void refreshActive() {
        if (isActive) {
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape the overlay is moved up by its own top so it starts at its parent's top; in
     * portrait it is translated to offsetY, the row's top in list coordinates, and top is only
     * stored.
     */
    void offsetContainer(int top, int offsetY) {
        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if(isLandscape) {
            int tY = videoContainer.getTop();
            ViewHelper.setTranslationY(videoContainer, -tY);
        }else{
            mTop = top;
            mOffsetY = offsetY;
            Logger.log("offsetContainer", "mTop=" + mTop, "mOffsetY=" + mOffsetY);
            ViewHelper.setTranslationY(videoContainer, mOffsetY);
        }
    }

    /**
     * The direction comes from the current orientation: landscape returns to the inline layout
     * with the list and bars shown, portrait hides them and gives the overlay the full-screen
     * layout.
     */
    void fullscreen() {
        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if(isLandscape) {
            // if a full screen status,to portrait status
            mFullScreenFlag = false;
            showUserUi();
            setVideoContainerParams();
            offsetContainer(0, 0);
        }else{
            mFullScreenFlag = true;
            hideUserUi();
            resetVideoContainerParams();
        }
    }

    /**
     * Asks the player for the opposite of the current full-screen flag.
     */
    void toggleFullScreen() {
        if (video != null) {
            video.setFullScreen(!mFullScreenFlag);
        }
    }

    /**
     * The host is told first, then the bars, list, refresh button and floating strip are shown
     * again.
     */
    private void showUserUi() {
        notifyParentFullScreen(false);
        actionbarLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        tabHover.setVisibility(View.VISIBLE);
    }
    /**
     * The host is told first, then everything but the video overlay is hidden.
     */
    private void hideUserUi() {

        notifyParentFullScreen(true);
        actionbarLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tabHover.setVisibility(View.GONE);
    }

    /**
     * Pausing the fragment stops the video rather than pausing it, so the overlay is hidden on
     * return.
     */
    public void onPause() {
        stop();
        super.onPause();
    }

    /**
     * When scrolling stops, the video is sent to the background, which stops it, once its row is
     * outside the visible window.
     */
    @UiThread
    void videoScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            playBackground(!isPlayPositionVisible());
        }
    }

    @UiThread
    void videoScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        notifyPlayViewOffset();
    }

    /**
     * Landscape hides the list and floating strip and lets the overlay fill the screen from the
     * top; portrait shows the list and action bar, re-evaluates the floating strip and restores
     * the inline layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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

    /**
     * The visible window runs from two rows above the first visible row to the last visible row,
     * so with rows 10 to 14 on screen, play positions 8 to 14 count as visible; with no play
     * position the result is false.
     */
    boolean isPlayPositionVisible() {
        boolean ret = false;
        if (currentPlayPosition != -1) {
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            Logger.log("isPlayPositionVisible", "currentPlayPosition=" + currentPlayPosition, "firstVisibleItem=" + firstVisibleItem, "lastVisibleItem=" + lastVisibleItem);
            if (currentPlayPosition >= firstVisibleItem - 2 && currentPlayPosition <= lastVisibleItem) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Inside the window the overlay stays in front and the play position becomes a child index by
     * subtracting the first visible row and adding 2, so play position 9 with first visible row 8
     * gives child 3; outside it the video goes to the background. The child's top, with the action
     * bar's bottom, goes out as CMD_TRANSLATE_Y.
     */
    void notifyPlayViewOffset() {
        int position = currentPlayPosition;
        if (currentPlayPosition != -1) {
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            Logger.log("notifyPlayViewOffset", "currentPlayPosition=" + currentPlayPosition, "firstVisibleItem=" + firstVisibleItem, "lastVisibleItem=" + lastVisibleItem);
            if (currentPlayPosition >= firstVisibleItem - 2 && currentPlayPosition <= lastVisibleItem) {
                playBackground(false);
                position = currentPlayPosition - firstVisibleItem + 2;
            } else {
                playBackground(true);
            }

            View view = listView.getChildAt(position);
            if (view != null) {
                int top = actionbarLayout.getBottom();
                listView.getTop();
                int offsetY = view.getTop();
                Bundle arg = new Bundle();
                arg.putString(KEY_MEDIACMD, MediaCmd.CMD_TRANSLATE_Y.name());
                arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{top + "", offsetY + ""});
                callbackPlayVideo(arg);
            }
        }
    }

    /**
     * Wraps the flag as CMD_PLAY_BACKGROUND: true stops and hides the video, false shows the
     * overlay again.
     */
    void playBackground(boolean flag) {
        Bundle arg = new Bundle();
        arg.putString(KEY_MEDIACMD, MediaCmd.CMD_PLAY_BACKGROUND.name());
        arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{String.valueOf(flag)});
        callbackPlayVideo(arg);
    }
    Context mContext;
    
    /**
     * Posted so worker threads can show the dialog; callers pass 1 right after a claim and 2 for a
     * gift already claimed.
     */
    void showDialog(final ForumBean.ForumGiftBean data, final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialog1(data, what);
            }
        });
    }

    /**
     * Closes the claim spinner if showing, then builds a new dialog: mode 1 shows the top layout,
     * mode 2 the bottom layout with the expiry time. oem_end_time is parsed as a long when
     * present, and when absent the time line is hidden. Tapping the code copies it to the
     * clipboard. A null gift shows nothing.
     */
    void showDialog1(final ForumBean.ForumGiftBean data, final int what) {
    	
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        myDialog = new MyDialog(mContext, R.style.MyDialog);
        myDialog.setContentView(R.layout.save_code_dialog);

        Button dialog_button_cancel = (Button) myDialog.findViewById(R.id.dialog_button_cancle);
        Button dialog_button_ok = (Button) myDialog.findViewById(R.id.dialog_button_ok);
        LinearLayout layoutTop = (LinearLayout) myDialog.findViewById(R.id.layoutTop);
        LinearLayout layoutBottom = (LinearLayout) myDialog.findViewById(R.id.layoutBottom);

        TextView tip_title = (TextView) myDialog.findViewById(R.id.tip_title);
        TextView saveCodeTv = (TextView) myDialog.findViewById(R.id.saveCodeTv);
        TextView saveCodeContent = (TextView) myDialog.findViewById(R.id.saveCodeContent);
        TextView dialog_time = (TextView) myDialog.findViewById(R.id.dialog_time);

        if (data != null) {
            final String cdkCode = data.getCdk_code();
            long expired = 0;
            if (StringUtils.isNotEmpty(data.getOem_end_time())) {
                expired = Long.parseLong(data.getOem_end_time());
            }
            switch (what) {

                case 1:
                    layoutTop.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.GONE);
                    tip_title.setText("领号成功");
                    break;
                case 2:
                    tip_title.setText("已领取");
                    layoutTop.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    dialog_time.setText(DateUtils.longToStrTime(expired));
                    break;
            }

            saveCodeContent.setText(cdkCode);
            dialog_button_ok.setText("关闭");
            dialog_button_cancel.setText("下载游戏");
            dialog_button_cancel.setVisibility(View.GONE);
            if (StringUtils.isEmpty(data.getOem_end_time())) {
                dialog_time.setVisibility(View.GONE);
            }
            saveCodeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager cmb = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(cdkCode);
                    ToastUtils.getInstance(view.getContext()).showToastSystem(cdkCode + "已复制到剪贴板");
                }
            });

            dialog_button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
            });

            if (myDialog != null && !myDialog.isShowing()) {
                myDialog.show();
            }
        }
    }
    
	/**
	 * Claim handler on the fragment's constructing thread: a logged-out user gets only a toast;
	 * otherwise a spinner is created once, shown if hidden, and the claim starts on a worker
	 * thread with the gift id from msg.obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(!ForumUtil.isLogined(mContext)){
			    showToast(getString(R.string.forum_user_not_login));
				return;
			}
			
			final String rid = (String) msg.obj;
			if (dialog == null) {
				 dialog = new LodingDialog(mContext,R.style.MyprogressDialog);
			}
			if (dialog != null && !dialog.isShowing()) {
				dialog.showdialog();
			}
			receveCdk(rid);
		}
	};
	/**
	 * Each claim starts on its own thread; receveCdk1 holds the guard against overlapping claims.
	 */
	void receveCdk(final String oemId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				receveCdk1(oemId);
			}
		}).start();
	}
	/**
	 * receivingCdk makes a second claim return while one runs. A logged-out user is sent as uid 0
	 * with an empty token. Success needs is_success to read true and user info to be present; then
	 * the gift is updated and a success toast shown, otherwise the server's error message, or the
	 * default failure text when empty, is shown. The flag is cleared and the spinner closed in
	 * finally.
	 */
	void receveCdk1(String oemId) {
		if (NetWorkUtils.isNetworkConnected(mContext)) {
			if(receivingCdk){
				return;
			}
			receivingCdk = true;
			try {
				String failMsg = "礼包码获取失败";
				String successMsg = "礼包码获取成功";
				OemRequestBean.ReceiveCdkRequestBean request = new OemRequestBean.ReceiveCdkRequestBean();
				AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
				String imei = RequestBeanUtil.getInstance(mContext).getImei();
				int uid = 0;
				String token = "";
				if (ForumUtil.isLogined(mContext)) {
					uid = accountBean.getUid();
					token = accountBean.getToken();
				}
				request.setUid(uid + "");
				request.setToken(token);
				request.setImei(imei);
				request.setOem_id(oemId);
				
				String appKey = PPayCenter.getAppKey();
				request.setApp_key(appKey);
				OemResponse<OemData.OemReceiveCdkData> res = rpcOemClient.receiveCdk(request.getParams());
				if (res != null) {
					OemData.OemReceiveCdkData data = res.getData();
					if (data != null) {
						// parseBoolean accepts only "true" in any letter case, so any other value,
						// null included, counts as failure.
						if (Boolean.parseBoolean(data.getIs_success())&& data.getUser_info() != null) {
							OemData.OemReceiveCdkUserInfoData _oemDetail = data.getUser_info();
							processReceiveCdk(oemId, _oemDetail);
							showToast(successMsg);
						} else {
							String errorMsg = data.getError_msg();
							errorMsg = StringUtils.isEmpty(errorMsg) ? failMsg: errorMsg;
							showToast(errorMsg);
						}
					}
				} else {
					showToast(failMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				receivingCdk = false;
				dismissClaimDialog();
			}
		} else {
			showToast(getString(R.string.net_connect_failed));
			dismissClaimDialog();
		}
	}
	/** The spinner shown for the claim closes however the claim ends. */
	private void dismissClaimDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Updates the remaining count when one is given and marks the gift claimed with its code when
	 * a code came back, then shows the claimed dialog on the main thread; a gift not found in the
	 * gift tab is left alone, but the rows are still rebuilt.
	 */
	private void processReceiveCdk(String oemId,OemData.OemReceiveCdkUserInfoData data) {
		try {
			final String cdkCode = data.getCdk_code();
			String surplusCount = data.getSurplusCount();
			final ForumBean.ForumGiftBean bean = getOemOemBeanById(oemId);
			if (bean != null) {
				if (StringUtils.isNotEmpty(surplusCount)) {
					bean.setSurplus_amount(surplusCount);
				}
				if (StringUtils.isNotEmpty(cdkCode)) {
					bean.setReceive(true);
					bean.setCdk_code(cdkCode);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showDialog(bean, 1);
					}
				});
			}
			// Runs on the worker thread; refreshDetail() has the list rebuilt on the main thread.
			refreshDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void refreshDetail() {
		mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
	}
	/**
	 * Uses the last gift tab in sourceData, since the tab loop does not stop at a match, and
	 * returns the first gift there with this id, or null.
	 */
	private ForumBean.ForumGiftBean getOemOemBeanById(String oemId) {
		ForumBean.ForumGiftBean ret = null;
		DataBean dataBean = null;
		if (sourceData != null) {
			for (int i = 0; i < sourceData.size(); i++) {
				if (sourceData.get(i).tabType.getTab_type()
						.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_GIFT
								.getName())) {
					dataBean = sourceData.get(i);
				}
			}
		}
		if (dataBean != null && dataBean.data != null) {
			List<ForumBean.ForumGiftBean> oemOemBeanList = (List<ForumBean.ForumGiftBean>) dataBean.data;
			for (ForumBean.ForumGiftBean oemOemBean : oemOemBeanList) {
				if (oemOemBean.getId().equals(oemId)) {
					ret = oemOemBean;
					break;
				}
			}
		}
		return ret;
	}
}
