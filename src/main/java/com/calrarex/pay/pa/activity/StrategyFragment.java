/*
 * Shows a forum's strategy posts as a paged, pull-to-refresh list, with an inline video overlay
 * and a follow button. loading() seeds sourceData with one strategy-tab DataBean and starts a
 * worker thread. loadForumPostsData1 fetches a page through RpcForumClient, appends it into that
 * DataBean and posts a message to mHandler, which rebuilds listData from the current tab's
 * DataBean and hands it to ForumAdapter. Loading states, toasts, list stops and adapter refreshes
 * mostly travel from worker threads as mHandler messages. Per-tab paging fields (pageCount,
 * pageLoading) and the bootstrap flag initTabFinished decide which requests validate lets through,
 * while video commands travel as Bundles through callbackPlayVideo.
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
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnScrollListener so the fragment itself receives list scroll events, which drive both
 * the floating tab strip and the position of the video overlay.
 */
public class StrategyFragment extends Fragment implements AbsListView.OnScrollListener
{	
	private String TAG = getClass().getSimpleName();

	/**
	 * Intent extra holding the forum as a JSON string; getIntentInfo parses it, and when it is
	 * empty the forum id comes from ForumUtil.getForumId() instead.
	 */
	public static final String KEY_FORUM_BEAN = "key_forum_bean";
	/**
	 * 用来接收在列表页处理过的社区列表
	 */
	public static final String KEY_FORUM_FOLLOWED_LIST = "key_forum_followed_list";
	
	public static final String KEY_FORUM_POSTS_REFRESH = "key_forum_posts_refresh";
	/**
	 * Bundle keys for video commands: the command is an enum name string and the parameters are a
	 * String array, both read back in callbackPlayVideo.
	 */
	public static final String KEY_MEDIACMD = "key_mediacmd";
	public static final String KEY_MEDIACMDPARAMS = "key_mediacmd_params";

	/**
	 * Current forum; its fid goes into every plate request, processForumInfo replaces it with
	 * server data, and setResult4Request reports its follow state back to the caller.
	 */
	ForumBean forum;
	ForumBean.ForumExtBean forumExt;
	ExtBean extBean;
	FragmentCallBack mFragmentCallBack;
	ForumExtFuncPopWindow extFuncPopWindow;
	/**
	 * 安档tab的设计，内置tab超过4个可以左右滑动，否则平均分布
	 */
	final int tabExpandThreshold = 4;
	/**
	 * Bootstrap state read by validate: 0 means idle, 1 means the forum and tab info load is
	 * running, and -1 means that load failed. Per-tab requests are refused while it is not 0.
	 */
	int initTabFinished = 0;
	/**
	 * Both are computed in processTabBeans: the strip can show only with more than one tab, and
	 * its tabs share the width evenly when there are at most tabExpandThreshold of them.
	 */
	boolean tabCanShow = false;
	boolean tabShouldExpand = false;
	
	final String tipNoModeratorDefault = "版主信息获取失败";
	/**
	 * Volatile because the worker thread writes the server's moderator message here and the UI
	 * thread reads it in setMemberModerators; an empty value falls back to tipNoModeratorDefault.
	 */
	volatile String tipNoModerator = "";
	
	IXListViewRefreshListener listViewRefreshListener;
	RpcForumClient rpcForumClient;
	Context mContext;
	ForumAdapter adapter;
	XListView listView;
	SlidingTabForumLayout tabHover;
	LinearLayout loadingLayout;
	ForumLoadingView loadingView;
	List<ForumBean> followedForums;
	volatile List<ForumAdapter.ViewBean> listData; // 展示用的数据源
	/**
	 * One DataBean per tab, indexed by position; workers append pages into these beans while
	 * notifyAdapterDataChanged reads them to rebuild listData.
	 */
	volatile List<DataBean> sourceData; // 动态数据
	volatile List<ForumBean.ForumTabBean> tabBeans; // 静态数据
	ForumAdapter.IForumListener mForumPostsOnClickListener;
	/**
	 * Set by doForumFollow1 while a follow request runs so a second tap is dropped; its finally
	 * block clears it, including after the not-logged-in return.
	 */
	boolean doingForumFollow;
	/**
	 *	当前标签对应的位置
	 */
	int position;
	/**
	 * Last scroll state of a tab strip, copied by refreshTabState into whichever strip (floating
	 * hover or in-list row) did not produce it, so both show the same selection.
	 */
	int offset;
	int scrollX;
	
	SendPostPopWindow mSendPostPopWindow;
	View bottom;
	/**
	 * listData index of the video now loaded in the overlay; stop() sets it to -1, and a CMD_PLAY
	 * for the same index returns without restarting.
	 */
	int videoIndex;
	/**
	 * listData index of the last clicked video row; -1 means nothing was played, which makes
	 * isPlayPositionVisible and notifyPlayViewOffset return early.
	 */
	int currentPlayPosition = -1;
	
	RelativeLayout actionbarLayout;
	TextView layout_title;
	TextView forum_title_center;
	ImageView forum_post;
	RelativeLayout forumMoreFunc;

	/**
	 * Message codes for mHandler; worker threads use them to get list, loading-view, adapter and
	 * toast work done on the handler's thread.
	 */
	final int STOP_LIST = 0;
	final int RELOCATE_TAB_SCROLL = 1;
	final int CHANGE_LOADING_STATE = 2;
	final int PROCESS_FORUM_INFO = 3;
	final int NOTIFY_DATA_CHANGED = 4;
	final int NOTIFY_ADAPTER = 5;
	final int SHOW_TOAST = 6;

	ImageView back_image;
	RelativeLayout refresh;
	ImageView refreshImg;
	RelativeLayout myProfileMessage;
	TextView profileMessageFlag;
	TextView profileMessageFlagNoNum;
	ImageView backToGame;
	

	RoundedImageView forum_icon;
	TextView forum_name;
	TextView forum_users_tv;
	TextView forum_posts_tv;
	TextView forumDescTv;
	TextView forum_follow_tv;
	/**
	 * 关注社区按钮
	 */
	ImageView forumFollowBtn;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mContext is the host activity; findViews, finish and the pop windows cast or use it as
        // such.
        mContext = getActivity();
        rpcForumClient = new RpcForumClient();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Inflated without a parent, so the root's XML layout params are not resolved against the
    	// container.
    	View view = inflater.inflate(R.layout.f_strategy_fragment, null);
    	// Order matters: afterViews uses loadingView, listView and the action bar views that
    	// findViews binds.
    	findViews(view);    	
        afterViews();
        return view;
    }

    void findViews(View view)
	{
        actionbarLayout = (RelativeLayout)view.findViewById(R.id.actionbarLayout);
		layout_title = (TextView)view.findViewById(R.id.layout_title);
		forum_title_center = (TextView)view.findViewById(R.id.forum_title_center);
		forum_post = (ImageView)view.findViewById(R.id.forum_post);
		back_image = (ImageView)view.findViewById(R.id.back_image);
		refresh = (RelativeLayout)view.findViewById(R.id.refresh);
		refreshImg = (ImageView)view.findViewById(R.id.refreshImg);
		tabHover = (SlidingTabForumLayout)view.findViewById(R.id.tabHover);
		loadingView = (ForumLoadingView)view.findViewById(R.id.loadingView);
		listView = (XListView) view.findViewById(R.id.listView);
		forumMoreFunc = (RelativeLayout)view.findViewById(R.id.forumMoreFunc);
		myProfileMessage = (RelativeLayout)view.findViewById(R.id.myProfileMessage);
		profileMessageFlag = (TextView)view.findViewById(R.id.profileMessageFlag);
		profileMessageFlagNoNum = (TextView)view.findViewById(R.id.profileMessageFlagNoNum);
		backToGame = (ImageView)view.findViewById(R.id.backToGame);
		videoContainer = (FrameLayout)view.findViewById(R.id.videoContainer);
		videoLayout = (RelativeLayout)view.findViewById(R.id.videoLayout);
		video = (MyVideoView)view.findViewById(R.id.video);
		cover = (ImageView)view.findViewById(R.id.cover);
		play = (ImageView)view.findViewById(R.id.play);
		loadingLayout = (LinearLayout)view.findViewById(R.id.loadingLayout);
		
		// Both back controls route to back_image(), which sets the follow result for the caller
		// before finishing; initActionBar hides back_image and shows backToGame.
		back_image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back_image();
			}
		});
		backToGame.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				back_image();
			}
		});
		// On first creation forumFollowBtn is still null here, since initHeaderView assigns it
		// later in afterViews, which then sets its own click listener.
		if (forumFollowBtn != null) {
			forumFollowBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					forumFollowBtn();
				}
			});
		}
		
		refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh();
			}
		});
		
		// Looked up in the activity window, not in this fragment's view; it serves as the anchor
		// for the send-post and post-action pop windows.
		bottom = ((Activity)mContext).getWindow().findViewById(R.id.bottom);
	}
    
    /**
     * getIntentInfo must run before loading() because the worker reads forum.getFid(); initViews
     * must run before it because loading feeds listView, adapter and listViewRefreshListener.
     */
    void afterViews()
    {
    	getIntentInfo();
		initActionBar();
		loadingView.reset();
		initViews();
    	loading();
    }
    
    /**
     * Replaces sourceData with a single strategy tab holding an empty list. Because that bean is
     * non-null, requests skip the bean == null bootstrap branch and go straight to the strategy
     * list; as there is one tab, position must stay 0 or refreshCurrentTabData returns early.
     */
    private void initSourceData()
	{
		sourceData = new ArrayList<>();
    	DataBean bean = new DataBean();
		ForumBean.ForumTabBean tabBean = new ForumBean.ForumTabBean();
		tabBean.setTab_type(ForumBean.ForumTabBean.Type.TAB_TYPE_STRATEGY.getName());
		tabBean.setTab_name("攻略");
		bean.tabType = tabBean;
		bean.data = new ArrayList();
		sourceData.add(bean);
	}

	/**
	 * Entry point for the first load, pull-to-refresh and the retry buttons: rebuilding sourceData
	 * drops earlier pages and saved scroll, then state 1 shows the spinner and page 1 is
	 * requested, or state 9 (no network) is shown with a toast.
	 */
	private void loading()
    {
		initSourceData();
    	changeLoadingState(1);
    	if (NetWorkUtils.isNetworkConnected(mContext))
		{
    		loadSrvData();
		}
		else
		{
			changeLoadingState(9);
			showToast(getString(R.string.net_connect_failed));
		}
    }
    
    private void initViews()
    {
    	changeLoadingState(1);
		initHeaderView();
		initListView();
    }
    
    private void initListView()
	{
		// Lets XListView trigger load-more that many rows before the end.
		listView.setPreLoadCount(ForumUtil.preloadCount);

		// Load-more asks for pageCount + 1 of the current tab; isNetWorkConnected already shows
		// the offline toast and state when it returns false.
		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				if (isNetWorkConnected()) {
					pullLoadCurrentTabData();
				}
			}
		});

		// Kept in a field because doRefresh and setSelectTabEvent call onRefresh directly as well
		// as the list's pull gesture.
		listViewRefreshListener = new IXListViewRefreshListener()
		{

			@Override
			public void onRefresh() {
				if (isNetWorkConnected())
				{
					loading();
				}
			}
		};

		listView.setPullRefreshEnable(listViewRefreshListener);
		
		// The adapter later receives this same list object in notifyAdapter1;
		// notifyAdapterDataChanged clears and refills it in place.
		listData = new ArrayList<>();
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
			
			@Override
			public void onDelete(int pid) {
				// The pid is resolved in the current tab's posts; when it is not there the bean is
				// null and showExtPopWindow shows nothing.
				showExtPopWindow(getForumPostsBeanByPid(pid));
			}
			
			@Override
			public void onGoForum(int fid) {
				ForumBean bean = new ForumBean();
				bean.setFid(fid);
			}

			@Override
			public void onPlayVideo(int position)
			{
				ForumAdapter.ViewBean viewBean = listData.get(position);
				ForumAdapter.ViewBean.PostVideoThumbnail videoBean = (ForumAdapter.ViewBean.PostVideoThumbnail)viewBean.getObj();
				currentPlayPosition = position;
				Bundle arg = new Bundle();
				arg.putString(KEY_MEDIACMD, MGMainActivity.MediaCmd.CMD_PLAY.name());
				arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{""+StrategyFragment.this.currentPlayPosition, videoBean.videoSrc, videoBean.thumnailUrl});
				callbackPlayVideo(arg);
				notifyPlayViewOffset();
			}
		};
		adapter.setForumListener(mForumPostsOnClickListener);
		listView.setOnScrollListener(this);
	}
    
    /**
     * Runs again from processForumInfo, so the centered title and back-to-game button are
     * reapplied after each forum info update.
     */
    private void initActionBar()
	{
		forum_title_center.setVisibility(View.VISIBLE);
		forum_title_center.setText("攻略");
		
    	back_image.setVisibility(View.GONE);
    	backToGame.setVisibility(View.VISIBLE);
	}

	/**
	 * The result must be set before finish() so the caller receives the follow changes made here.
	 */
	void back_image()
	{
		setResult4Request();
		finish();
	}
	
	void finish()
	{
		((Activity) mContext).finish();
	}
	
	/**
	 * Any failure is caught and printed. If parsing throws, forum keeps the empty bean from the
	 * first assignment and followedForums may stay null, which addToFollowedForums and
	 * removeFromFollowedForums tolerate.
	 */
	public void getIntentInfo()
	{
		try {
			forum = new ForumBean();
			// The extra must be stored as a String; another serializable type makes this cast
			// throw into the catch block.
			String extra = (String)getActivity().getIntent().getSerializableExtra(KEY_FORUM_BEAN);
			if (StringUtils.isEmpty(extra))
			{
				forum = new ForumBean();
				forum.setFid(ForumUtil.getForumId());
			} else {
				forum = (ForumBean) JsonMapper.getInstance().fromJson(extra, new TypeToken<ForumBean>(){}.getType());
			}
			
			String followedForumsStr = getActivity().getIntent().getStringExtra(KEY_FORUM_FOLLOWED_LIST);
			followedForums = ForumUtil.convert2ForumBeanList(followedForumsStr);
			// A null result from the converter becomes an empty list so later follow updates can
			// add to it.
			if (followedForums == null) {
				followedForums = new ArrayList<>();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing by fid first keeps one entry per forum from this path and moves a re-followed forum
	 * to the end.
	 */
	void addToFollowedForums(ForumBean forumBean)
	{
    	if (followedForums == null) {
    		followedForums = new ArrayList<>();
    	}
    	
    	removeFromFollowedForums(forumBean);
    	followedForums.add(forumBean);
    }

	/**
	 * Matches by fid, not by object identity, and removes only the first match; an empty list
	 * returns at once.
	 */
	void removeFromFollowedForums(ForumBean forumBean)
	{
    	if (followedForums == null) {
    		followedForums = new ArrayList<>();
    	}

    	if (followedForums.size() <= 0)
		{
			return;
		}

    	for (int i = 0; i < followedForums.size(); i++)
		{
			ForumBean alreadyFollowedForum = followedForums.get(i);
			if (alreadyFollowedForum.getFid() == (forumBean.getFid()))
			{
				followedForums.remove(i);
				return;
			}
		}
    }

    /**
     * Returns result code 1 with the serialized followed list plus the fid and follow flag of this
     * forum; with no forum it sends fid 0 and false.
     */
    void setResult4Request()
    {
    	Intent intent = new Intent();
		intent.putExtra("followedForums", ForumUtil.convert(followedForums));
		intent.putExtra("followChangedForumFid", forum != null ? forum.getFid() : 0);
		intent.putExtra("followChangedForumIsFollow", forum != null ? forum.is_follow(): false);
		getActivity().setResult(RESULT_CODE_FORUM_INFO, intent);
    }
    
    /**
     * Posting requires login, otherwise it shows a toast and opens the account center. When
     * processTabBeans found a help tab, a pop window lets the user choose a normal or help post.
     */
    void forum_post()
    {
    	if (forum != null) {
    		Context context = mContext;
    		if (!ForumUtil.isLogined(context))
			{
				ToastUtils.getInstance(context).showToastSystem("用户未登录，请登录");
				ForumUtil.goMyAccountCenterActivity(context);
				return;
			}
    		
    		if (isContainHelp)
			{
    			// 显示弹层选项
    			showSendPostPopWindow();
			}
    		else
			{
    			goSharePost(false);
			}
    	}
    }
    
    /**
     * Builds the submit request for the current forum, with help set to 1 for a help post and 0
     * otherwise.
     */
    void goSharePost(boolean isHelp)
    {
		ForumRequestBean.ForumPostsSubmitRequestBean bean = new ForumRequestBean.ForumPostsSubmitRequestBean();
		bean.setFid(forum.getFid());
		bean.setHelp(isHelp ? 1 : 0);
    }
    
    /**
     * The window is created once and reused; it is shown only when not already showing, anchored
     * at the activity's bottom view.
     */
    void showSendPostPopWindow()
    {
    	if (mSendPostPopWindow == null || !mSendPostPopWindow.isShowing())
		{
    		if (mSendPostPopWindow == null)
			{
    			mSendPostPopWindow = new SendPostPopWindow(mContext);
			}
    		mSendPostPopWindow.showAsDropDown(bottom);
		}
    }
    
    /**
     * Pop window with post, help-post and cancel choices; every click, cancel included, dismisses
     * it after running the choice.
     */
    class SendPostPopWindow extends ForumPopupWindow
	{
    	
    	public SendPostPopWindow(Context context)
		{
			super(context);
			initWithContext(context);
		}
		

		public SendPostPopWindow(Context context, View parent, int width, int height)
		{
			super(context, parent, width, height);
			initWithContext(context);
		}
		
		private void initWithContext(Context context)
		{			
			View view;
			view = LayoutInflater.from(context).inflate(R.layout.mg_forum_forum_a_send_post_popwindow, null);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			
			View goSendPost = view.findViewById(R.id.goSendPost);
			View goSendHelp = view.findViewById(R.id.goSendHelp);
			View cancel = view.findViewById(R.id.cancel);
			
			View.OnClickListener listener = new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					int id = v.getId();
					if (id == R.id.goSendPost)
					{
						goSharePost(false);
					}
					else if (id == R.id.goSendHelp)
					{
						goSharePost(true);
					}
					else if (id == R.id.cancel)
					{
						
					}
					
					dismiss();
				}
			};
			
			goSendPost.setOnClickListener(listener);
			goSendHelp.setOnClickListener(listener);
			cancel.setOnClickListener(listener);
		}
		
		/**
		 * Returns the number of visible rows for positioning: 2 for post and cancel, plus 1 when
		 * the help row is shown because isContainHelp is set.
		 */
		int refreshSendPopWindow()
		{
			View goSendHelp = getContentView().findViewById(R.id.goSendHelp);
			goSendHelp.setVisibility(View.GONE);
			
			int itemCount = 2;
			
			if (isContainHelp)
			{
				itemCount += 1;
				goSendHelp.setVisibility(View.VISIBLE);
			}
			return itemCount;
		}
		
		@Override
		public void showAsDropDown(View anchor)
		{
			// A negative y offset of the row height times the row count lifts the window by its
			// own height; with 48px rows and 3 rows, yoff is -144, so it ends at the anchor's
			// bottom edge instead of hanging below it.
			int itemCount = refreshSendPopWindow();
			float itemHeight = mContext.getResources().getDimension(R.dimen.mg_forum_ext_func_item_height);
			int yoff = (int)(-itemHeight * itemCount);
			super.showAsDropDown(anchor, 0, yoff);
		}
	}
    
    Animation getRefreshAnimation()
    {
    	// A linear interpolator keeps the repeating rotation at constant speed with no easing at
    	// each turn.
    	Animation refreshAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_repeat_papa);
		LinearInterpolator lin = new LinearInterpolator();
		refreshAnim.setInterpolator(lin);
		return refreshAnim;
    }
    
    void startRefreshAnim()
    {
    	Animation animation = getRefreshAnimation();
    	if (animation != null)
		{
			// Clears any running rotation before starting a new one, so repeated taps restart it.
			refreshImg.clearAnimation();
			refreshImg.startAnimation(animation);
		}
    }
    
    void stopRefreshAnim()
    {
    	refreshImg.clearAnimation();
    }
    
    void refresh()
    {
    	startRefreshAnim();
    	doRefresh();
    }
    
    /**
     * Shows the header spinner and scrolls to the top, then runs the same path as a pull gesture;
     * STOP_LIST later stops the icon rotation started by refresh().
     */
    public void doRefresh()
    {
    	listView.showHeaderLoading();
    	listView.smoothScrollToPosition(0);
		listViewRefreshListener.onRefresh();
    	
    }
    
    /**
     * Binds the header's forum info and follow views; the follow button starts hidden.
     */
    void initHeaderView()
	{
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_activity_header, null);
		forum_icon = (RoundedImageView)headerView.findViewById(R.id.forum_icon);
		forum_name = (TextView)headerView.findViewById(R.id.forum_name);
		forum_users_tv = (TextView)headerView.findViewById(R.id.forum_users_tv);
		forum_posts_tv = (TextView)headerView.findViewById(R.id.forum_posts_tv);
		forumDescTv = (TextView)headerView.findViewById(R.id.forumDescTv);
		forum_follow_tv = (TextView)headerView.findViewById(R.id.forum_follow_tv);
		forumFollowBtn = (ImageView)headerView.findViewById(R.id.forumFollowBtn);
		forumFollowBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				forumFollowBtn();
			}
		});
		forumFollowBtn.setVisibility(View.GONE);
	}
    
    /**
     * Replaces forum with the server's bean and fills the header texts and icon. An empty
     * description hides its view; any exception is caught so a partially filled header remains.
     */
    @UiThread
    void processForumInfo(final ForumBean forumBean)
	{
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
				
				if (StringUtils.isEmpty(desc))
				{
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
    
    /**
     * Routed through mHandler so worker threads can call it; showToast1 does the actual display on
     * the handler's thread.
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
	public void onDestroy()
	{
		// Pop windows are dismissed before the lists are cleared so no window outlives the
		// fragment.
		clearPostPopWindow();
		clearMemory();
		super.onDestroy();
	}
	
	void clearPostPopWindow()
	{
		if (mSendPostPopWindow != null && mSendPostPopWindow.isShowing())
		{
			mSendPostPopWindow.dismiss();
		}
		mSendPostPopWindow = null;
		if (extFuncPopWindow != null && extFuncPopWindow.isShowing()) {
			extFuncPopWindow.dismiss();
		}
		extFuncPopWindow = null;
	}
	
	/**
	 * Clears the lists in place; followedForums is emptied too, so a result set after this point
	 * carries an empty followed list.
	 */
	private void clearMemory()
	{
		if (listData != null)
		{
			listData.clear();
		}
		if (sourceData != null)
		{
			sourceData.clear();
		}
		if (tabBeans != null)
		{
			tabBeans.clear();
		}
		if (followedForums != null)
		{
			followedForums.clear();
		}
	}
	
	/**
	 * Each call queues another STOP_LIST after 1500ms, so several calls in one request only repeat
	 * the same stop; the delay keeps the refresh or load-more indicator visible for a moment.
	 */
	void stopXlistRefreshAndLoadMore()
	{
		mHandler.sendEmptyMessageDelayed(STOP_LIST, 1500);
	}
	
	private void loadSrvData() {
		// 优先加载默认选项的数据
		refreshCurrentTabData();
	}
	
	/**
	 * Resets the tab's counters to 0 before requesting page 1, so validate neither rejects page 1
	 * as already loading nor keeps a -1 no-more marker.
	 */
	void refreshCurrentTabData() {
		if (sourceData == null || position >= sourceData.size()) {
			return;
		}
		DataBean bean = sourceData.get(position);
		if (bean != null) {
			bean.pageCount = 0;
			bean.pageLoading = 0;
			loadForumPostsData(bean, 1);
		}
	}
	
	/**
	 * Requests the page after the last loaded one, for example page 3 when pageCount is 2; when
	 * the tab is marked -1 (no more) it only stops the footer.
	 */
	void pullLoadCurrentTabData() {
		if (sourceData == null || position >= sourceData.size()) {
			return;
		}
		
		DataBean bean = sourceData.get(position);
		if (bean.pageLoading == -1) {
			stopXlistRefreshAndLoadMore();
		}
		else
		{
			int cPage = bean.pageCount;
			loadForumPostsData(bean, cPage + 1);
		}
	}

	/**
	 * 避免数据多次重复刷新
	 * @return true表明已经处理了，不需要走下面的代码
	 */
	boolean validate(DataBean bean, int page) {
		// A null bean means the forum and tab bootstrap: it marks the flag as running and passes.
		// For a tab bean the request is refused while bootstrap is not idle, when the tab is at
		// its end, or when that page is already loading; otherwise the page is recorded as in
		// flight and false lets it run. Example: with page 2 loading, a second load-more for page
		// 2 is refused, while a refresh for page 1 passes and sets pageLoading to 1.
		boolean ret = false;
		
		if (bean == null) {
			// 加载tab信息时，标记为正在加载
			if (initTabFinished == 0 || initTabFinished == -1) {
				initTabFinished = 1;
			}
		} else {
			// 首次加载tab跟social信息时，过滤掉其他请求
			if (initTabFinished != 0) {
				return true;
			} else if (bean.pageLoading == -1) {
				stopXlistRefreshAndLoadMore();
				return true;
			} else if (page == bean.pageLoading) {
				return true;
			}
			bean.pageLoading = page; // 正在加载第？ page
		}
		
		return ret;
	}
	
	/**
	 * An empty or null page counts as the end of the list and stops the list indicators right
	 * away.
	 */
	boolean isNotMore(List<Object> objs) {
		boolean ret = false;
		if (objs == null || objs.size() == 0) {
			ret = true;
		}
		if (ret)
		{
			stopXlistRefreshAndLoadMore();
		}
		return ret;
	}
	
	/**
	 * Each request gets its own thread; the worker reaches the UI only through mHandler and the
	 * posting helpers it calls.
	 */
	void loadForumPostsData(DataBean bean, int page) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadForumPostsData1(bean, page);
			}
		}).start();
	}

	/**
	 * 避免多次重复请求用户贴子信息
	 */
	@WorkerThread
	void loadForumPostsData1(DataBean bean, int page)
	{
		if(!NetWorkUtils.isNetworkConnected(mContext))
		{
			// The offline return is outside the try, so the finally block does not run and the
			// tab's page markers stay as they were.
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(9);
			stopXlistRefreshAndLoadMore();
			return;
		} else {
			boolean skipped = false;
			try {
				if (validate(bean, page)) {
					// Marks the request as refused so the finally block leaves pageLoading alone,
					// since it belongs to the request that is already running.
					skipped = true;
					if (!NetWorkUtils.isNetworkConnected(mContext))
					{
						stopXlistRefreshAndLoadMore();
					}
					return;
				}
				
				// Guests send uid 0 and an empty token; only a logged-in account supplies real
				// credentials.
				AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
				RequestBeanUtil.getInstance(mContext);
				String deviceId = RequestBeanUtil.getImei();
				int uid = 0;
				String token = "";
				if (ForumUtil.isLogined(mContext))
				{
					uid = accountBean.getUid();
					token = accountBean.getToken();
				}

				String from = "";
				String position = "";
				if (extBean != null)
				{
					from = extBean.getFrom();
					position = extBean.getPosition();
				}
				String tabType = "";
				if (bean != null && bean.tabType != null)
				{
					tabType = bean.tabType.getTab_type();
				}
				int fid = forum.getFid();
				String appKey = PPayCenter.getAppKey();
				// One call returns forum info, the tab list and the page of posts for the given
				// tab type, page number and ForumUtil.limit page size.
				ForumResponse<ForumData.ForumForumPlateData> response = rpcForumClient.getForumPlateData(fid, page, ForumUtil.limit, tabType, uid, token, from, position, deviceId, appKey);
				if (response != null)
				{
					ForumData.ForumForumPlateData data = response.getData();
					List list = null;
					
					if (data != null) {

						ForumBean _forumBean = data.getForum();
						List<ForumBean.ForumTabBean> _tabBesns = data.getTab_list();
						
						// 初始化tab应该在首次明确指定，防止重复添加，在bean == null上面处理该逻辑
						if (bean == null) {
							Message msg = mHandler.obtainMessage();
							msg.what = PROCESS_FORUM_INFO;
							msg.obj = _forumBean;
							msg.sendToTarget();

							processTabBeans(_tabBesns);
							if (tabBeans == null || tabBeans.size() == 0)
							{
								// 贴子列表空
								changeLoadingState(10);
							}
							// The flag must be back to 0 before initPagerInfo, or validate would
							// refuse the first tab's request as part of bootstrap.
							initTabFinished = 0;
							initPagerInfo();
							return;
						} else {
							
							// The tab type string picks which list of the response holds this
							// tab's page and which handler stores it; the member tab also keeps
							// the moderator list and message.
							if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_NORMAL.getName()))
							{
								list = data.getPosts_list();
								processNormalPost(bean, page, (List<ForumBean.ForumPostsBean>) list, data.getTop_list());
							} else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_LAST.getName())) {
								list = data.getLast_posts_list();
								processLastPost(bean, page, (List<ForumBean.ForumPostsBean>) list);
							} else if(tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_BEST.getName())) {
								list = data.getBest_posts_list();
								processBestPost(bean, page, (List<ForumBean.ForumPostsBean>) list);
							} else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_HELP.getName())) {
								list = data.getHelp_posts_list();
								processHelpPost(bean, page, (List<ForumBean.ForumPostsBean>) list);
							} else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_STRATEGY.getName())) {
								list = data.getStrategy_posts_list();
								processStrategyPost(bean, page, (List<ForumBean.ForumPostsBean>) list);
							} else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_FORUM_MEMBER.getName())){
								
								list = data.getMembers_list();
								List<ForumBean.ForumMemberBean> _moderatorList = data.getModeratorList();
								String _error = data.getModerator_message();
								tipNoModerator = _error;
								
								processMember(bean, page, (List<ForumBean.ForumMemberBean>) list, _moderatorList);
							}
						}
						
						// An empty page marks the tab as finished (-1) so later load-mores stop at
						// once; if that was page 1, the loading view switches to the empty state
						// 10 instead of showing a list.
						if (data == null || isNotMore(list)) {
							bean.pageLoading = -1;
							stopXlistRefreshAndLoadMore();
							if (page == 1) {
								loadingView.reset();
								changeLoadingState(10);
							}
							return;
						}
						
						// pageCount advances only after a non-empty page, so an empty or failed
						// page is asked for again under the same number.
						bean.pageCount = page;
					}
					
					// State 2 hides the loading overlay and reveals the list.
					changeLoadingState(2);
				} else {
					// A null response shows state 16, the failed state with its retry control.
					changeLoadingState(16);
				}
			} catch (Exception e) {
				// 加载失败时标记tab加载异常
				if (initTabFinished != 0) {
					initTabFinished = -1;
				}
				changeLoadingState(16);
				e.printStackTrace();
			} finally {
				// This always runs, including after the early returns. It clears the in-flight
				// marker so the next page can be requested, but it keeps -1 so the tab stays at
				// no-more, and a skipped request keeps the marker of the running one.
				if (bean != null) {
					// 没有更多时保留-1
					if (bean.pageLoading != -1 && !skipped) {
						bean.pageLoading = 0; // 该页，该太请求运行结束
					}
				} else {
					// 首次加载tab跟social信息
					initTabFinished = 0;
				}
				// Runs on every path through the try, including refused and empty requests, so the
				// list indicators always get a stop queued.
				stopXlistRefreshAndLoadMore();
			}
		}
	}

	/**
	 * Page 1 replaces the member list and later pages append; the moderator list in data1 is
	 * updated only when the page has members, and a rebuild is queued either way.
	 */
	private void processMember(DataBean bean, int page, List<ForumBean.ForumMemberBean> obj, final List<ForumBean.ForumMemberBean> _moderatorList) {
		if (bean != null) {
			if (bean.data == null) bean.data = new ArrayList<>();
			List dataBean = (List) bean.data;
			if (obj != null && obj.size() != 0) {
				if (page == 1) {
					dataBean.clear();
					bean.pageCount = 1;
				}
				dataBean.addAll(obj);
				bean.data1 = _moderatorList;
			}

			stopXlistRefreshAndLoadMore();
			mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
		}
	}
	
	/**
	 * 针对攻略数据，处理
	 */
	private void processStrategyPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
		// Strategy, help, best and last tabs all store pages the same way through processPost.
		processPost(bean, page, obj);
	}
	
	private void processHelpPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
		processPost(bean, page, obj);
	}
	
	private void processBestPost(DataBean bean, int page,
			List<ForumBean.ForumPostsBean> obj) {
		processPost(bean, page, obj);
	}

	private void processLastPost(DataBean bean, int page,
			List<ForumBean.ForumPostsBean> obj) {
		processPost(bean, page, obj);
	}
	
	private void processNormalPost(DataBean bean, int page,
			List<ForumBean.ForumPostsBean> obj, List<ForumBean.ForumPostsBean> top_list) {
		// Holds the fragment's lock, the same one notifyAdapterDataChanged uses, so appending
		// normal posts and rebuilding rows do not interleave. The top list in data1 is replaced on
		// every page, even an empty one.
		synchronized (this) {
			if (bean != null)
			{
				if (bean.data == null) bean.data = new ArrayList<>();
				bean.data1 = top_list;
				List dataBean = (List) bean.data;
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
	}

	/**
	 * Page 1 replaces the tab's posts and later pages append: with 40 posts loaded, a new page 1
	 * of 20 leaves 20. An empty page leaves the list as it was; a rebuild is queued in both cases.
	 */
	private void processPost(DataBean bean, int page,
			List<ForumBean.ForumPostsBean> obj) {
		if (bean != null)
		{
			if (bean.data == null) bean.data = new ArrayList<>();
			List dataBean = (List) bean.data;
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
	 * 通过主线程更新loading状态
	 */
	void changeLoadingState(int state) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHANGE_LOADING_STATE;
		msg.arg1 = state;
		msg.sendToTarget();
	}
	
	/**
	 * 更新loading状态
	 */
	void changeLoadingState1(int state) {
		
		// 界面Theme设置默认Res图片
		loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
		// The default images are set on every call; states 10 and 16 then override them with their
		// own images.
		loadingView.setFailedImgRes(R.drawable.set_net_butn);
		
		switch (state)
		{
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
			// Retry re-runs loading(); tapping the other control opens the system wireless
			// settings.
			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
				@Override
				public void onReloading()
				{
					loading();
				}
				
				@Override
				public void onEvent(View v)
				{
					super.onEvent(v);
					ForumUtil.goWirelessSettings(v.getContext());
				}
			});
			loadingView.change(9);
			break;

		// The empty state 10 and the failed state 16 share the view's state 10 and differ only in
		// message; tapping the setNetwork control re-runs loading().
		case 10:
			loadingView.change(10);
			loadingView.setFailedMsg("没有更多攻略哦~");
			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener()
			{
				@Override
				public void onReloading()
				{
					super.onReloading();
				}
				
				@Override
				public void onEvent(View v)
				{
					int id = v.getId();
					if (id == R.id.setNetwork)
					{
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
			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener()
			{
				@Override
				public void onReloading()
				{
					super.onReloading();
				}
				
				@Override
				public void onEvent(View v)
				{
					int id = v.getId();
					if (id == R.id.setNetwork)
					{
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
	
	void refreshPraiseChanged(int pid) {
		// Assumes the current tab holds posts; a toggle flips both the flag and the count, for
		// example praised with 5 becomes not praised with 4, so applying it twice restores the
		// original, which revertPraise relies on.
		List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) sourceData.get(position).data;
		if (forumPosts == null || forumPosts.size() == 0) {
			return;
		}
		
		for (ForumBean.ForumPostsBean postsBean : forumPosts) {
			if (postsBean.getPid() == pid) {
				postsBean.setPraise(postsBean.is_praise() ? postsBean.getPraise() - 1 : postsBean.getPraise() + 1);
				postsBean.setIs_praise(!postsBean.is_praise());
				mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
				break;
			}
		}
	}
	
	/**
	 * The parameter is the post id, passed on to praisePosts1 on a new thread.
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
			// Not logged in: opens the account center, shows a toast and undoes the optimistic
			// toggle made by the click.
			if (!ForumUtil.isLogined(context)) {
				ForumUtil.goMyAccountCenterActivity(context);
				ToastUtils.getInstance(context).showToastSystem("尚未登录，请先登录！");
				revertPraise(pic);
				return;
			}
			ForumRequestBean.ForumPostsPraiseRequestBean request = ForumUtil.getForumPostsPraiseRequestParam(context, pic);
			RequestBeanUtil.getInstance(context);
			request.setDevice_id(RequestBeanUtil.getImei());
			ForumResponse<ForumData.ForumPostsPraiseData> response = rpcForumClient.praiseForumPosts(request.getParams());
			
			if (response != null)
			{
				final ForumData.ForumPostsPraiseData data = response.getData();
				// A non-zero error code or a missing response undoes the local toggle; on success
				// the optimistic state stays.
				if (response.getError() != 0) {
					revertPraise(pic);
				}
			} else {
				revertPraise(pic);
			}
		} catch (Exception e) {
			revertPraise(pic);
			e.printStackTrace();
		}
	}
	
	private void revertPraise(final int pid) {
		// Posted to mHandler so the list change and the rebuild it queues happen off the worker
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshPraiseChanged(pid);
			}
		});
	}
	
	/**
	 * The window and its listener are created once and reused for later posts; show() receives the
	 * post each time, and a null bean shows nothing.
	 */
	void showExtPopWindow(ForumBean.ForumPostsBean bean) {
		if (bean != null) {
			if (extFuncPopWindow == null) {
				extFuncPopWindow = new ForumExtFuncPopWindow(mContext);
				
				extFuncPopWindow.setForumExtFuncListener(new ForumExtFuncPopWindow.IForumExtFuncListener() {
					
					@Override
					public void onReply(int pid) {
					}
					
					@Override
					public void onReport(ForumBean.ForumPostsBean bean) {
					}
					
					@Override
					public void onFavorite(ForumBean.ForumPostsBean bean) {
						// Copies the new favorite flag onto the matching post of the current tab,
						// found by pid, so the list stays in sync.
						ForumBean.ForumPostsBean bean1 = getForumPostsBeanByPid(bean.getPid());
						if (bean1 != null) {
							bean1.setIs_favorite(bean.is_favorite());
						}
					}
					
					@Override
					public void onDelete(int pid, boolean success) {
						notifyDeletePost(pid, success);
					}

					@Override
					public void onCancel()
					{

					}

					@Override
					public void onBest(ForumBean.ForumPostsBean bean) {
						ForumBean.ForumPostsBean bean1 = getForumPostsBeanByPid(bean.getPid());
						if (bean1 != null) {
							bean1.setBest(bean.getBest());
						}
					}
					
					// On success removes the post from the current tab and queues a rebuild. The
					// loop breaks right after remove, which keeps the for-each from advancing over
					// the changed list; the success toast shows even if the post was not found.
					void notifyDeletePost(int pid, boolean success) {
						DataBean dataBean = getCurrentDataBean();
						List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) dataBean.data;
						if (success) {
							if (forumPosts != null && forumPosts.size() != 0) {
								for (ForumBean.ForumPostsBean bean : forumPosts) {
									if (bean.getPid() == pid)
									{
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
				});
			}
			
			extFuncPopWindow.show(bottom, bean);
		}
	}
	
	
	ForumBean.ForumPostsBean getForumPostsBeanByPid(int pid) {
		List<ForumBean.ForumPostsBean> list = (List<ForumBean.ForumPostsBean>) sourceData.get(position).data;
		if (list != null) {
			for (ForumBean.ForumPostsBean bean : list) {
				if (pid == bean.getPid()) {
					return bean;
				}
			}
		}
		return null;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当滑动停止时，记录listview滑动的top信息
		if (scrollState == SCROLL_STATE_IDLE) {
			// topY is the pixel top of the first child and is negative when that row is partly
			// scrolled off.
			int firstVisibleItem = view.getFirstVisiblePosition();
			int topY = 0;
			if (view.getChildCount() > 0) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					topY = childView.getTop();
				}
			}
			if (sourceData != null && sourceData.size() > position) {
				final DataBean bean = sourceData.get(position);
				// Saved per tab so setSelectTabEvent can bring a tab back to where the user left
				// it.
				bean.firstVisiblePosition = firstVisibleItem;
				bean.firstVisiblePositionTopY = topY;
			}
			Logger.log(TAG, "onScrollStateChanged", "firstVisibleItem=" + firstVisibleItem, "topY=" + topY);
		}
		// Runs on every scroll state change; videoScrollStateChanged acts only when the list comes
		// to rest.
		videoScrollStateChanged(view, scrollState);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Runs on every scroll callback, so the floating strip and the video overlay track the
		// list continuously.
		refreshTabHoverVisivbility(firstVisibleItem);
		videoScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * A followed forum asks for confirmation before unfollowing; following happens at once.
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
	
	ForumDialog forumDialog;
	/**
	 * The dialog is created once, and its texts and listeners are set again on each call;
	 * confirming runs doForumFollow, which flips the current follow state.
	 */
	private void showUnFollowPrompt() {
		if (forumDialog == null)
		{
			forumDialog = new ForumDialog(mContext);
		}
		
		forumDialog.setPositiveText("确定");
		forumDialog.setNegativeText("取消");
		forumDialog.setContentVisibility(View.GONE);
		forumDialog.setTitle("取消关注\""+forum.getName()+"\"吗？")
			.setNegativeListener(new View.OnClickListener() {
				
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
		if (!forumDialog.isShowing()) {
			forumDialog.show();
		}
	}
	
	/**
	 * Posts to mHandler so worker threads can update the button.
	 */
	void refreshFollowState(final boolean followed) {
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
		
		// The count comes from the forum field, not the argument, so it shows whatever count the
		// caller last set there.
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
	
	@WorkerThread
	void doForumFollow1() {
		// Deliberately shadows the field for the rest of the method.
		Context mContext = this.mContext;
		// Works on the forum object held when the request started, even if processForumInfo
		// replaces forum meanwhile.
		final ForumBean forumBean = forum;
		if (forumBean == null || doingForumFollow)
		{
			return;
		}
		if(!NetWorkUtils.isNetworkConnected(mContext))
		{
			showToast(getString(R.string.net_connect_failed));
			return;
		}else{
			
			// Optimistic toggle before the request: not followed with 10 followers becomes
			// followed with 11 at once on screen.
			doingForumFollow = true;
			if (forumBean.is_follow())
			{
				forumBean.setFollow_count(forumBean.getFollow_count() - 1);
			} 
			else
			{
				forumBean.setFollow_count(forumBean.getFollow_count() + 1);
			}
			forumBean.setIs_follow(!forumBean.is_follow());
			refreshFollowState(forumBean.is_follow());
			
			try {
				
				// The login check comes after the optimistic toggle. When not logged in, the toggle
				// is undone, as no request is sent.
				if (!ForumUtil.isLogined(mContext))
				{
					// Undoes the toggle just made: now followed means we had just followed, so 11
					// goes back to 10 and the flag back to false.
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
				if (accountBean != null)
				{
					uid = accountBean.getUid();
					token = accountBean.getToken();
				}
				int fid = forumBean.getFid();
				RequestBeanUtil.getInstance(mContext);
				String imei = RequestBeanUtil.getImei();
				ForumRequestBean.ForumFollowRequestBean bean = new ForumRequestBean.ForumFollowRequestBean(fid, uid, token, imei);
				ForumResponse<ForumData.ForumForumFollowData> response = rpcForumClient.followForum(bean.getParams());

				if (response != null)
				{
					
					ForumData.ForumForumFollowData data;
					
					// Error 0 takes the follow flag from the server while keeping the optimistic
					// count; login expiry undoes the toggle; other codes leave the optimistic
					// state as it is.
					switch(response.getError()) {
					case 0:
						data = response.getData();
						forumBean.setIs_follow(data.isFollow());
						
						refreshFollowState(forumBean.is_follow());
						
						doForumFollowSuccessTip(forumBean);
						
						break;
					// Code shared with ForumPostDetailActivity for an expired login.
					case ForumPostDetailActivity.LOGIN_INVALID:
						// 登录失效，恢复原关注状态
						if (forumBean != null)
						{
							if (forumBean.is_follow())
							{
								forumBean.setFollow_count(forumBean.getFollow_count() - 1);
							} 
							else
							{
								forumBean.setFollow_count(forumBean.getFollow_count() + 1);
							}
							forumBean.setIs_follow(forumBean.is_follow() ? false : true);
							refreshFollowState(forumBean.is_follow());
						}
						showToast(getResources().getString(R.string.forum_user_login_invalid));
						break;
					default :
						break;
					}
				}
				else
				{
					// No response counts as a failure, and doForumFollowErrorTip undoes the
					// optimistic toggle.
					doForumFollowErrorTip();
				}
				
			} catch (Exception e) {
				doForumFollowErrorTip();
				e.printStackTrace();
			} finally {
				doingForumFollow = false;
			}
		}
	}
	
	/**
	 * Keeps followedForums in step with the server result, which setResult4Request later reports,
	 * and queues an adapter refresh.
	 */
	void doForumFollowSuccessTip(final ForumBean forumBean) {
		if (forumBean != null) {
			if (forumBean.is_follow())
			{
				showToast("关注成功");
				addToFollowedForums(forumBean);
			}
			else
			{
				showToast("取消关注成功");
				removeFromFollowedForums(forumBean);
			}
			notifyAdapter();
		}
	}
	
	/**
	 * Acts on the forum field. The optimistic state tells which action failed: currently followed
	 * means the follow attempt failed, so the toast says so and the count and flag are undone.
	 */
	void doForumFollowErrorTip() {
		if (forum != null)
		{
			if (forum.is_follow())
			{
				showToast("关注失败");
				forum.setFollow_count(forum.getFollow_count() - 1);
			} 
			else
			{
				showToast("取消关注失败");
				forum.setFollow_count(forum.getFollow_count() + 1);
			}
			forum.setIs_follow(!forum.is_follow());
			refreshFollowState(forum.is_follow());
		}
	}

	/**
	 * Only ever set to true, by processTabBeans when a help tab is present; it decides whether the
	 * send-post window offers a help post.
	 */
	boolean isContainHelp;
	

	/**
	 * Appends one DataBean per tab to sourceData without clearing it. When the server sends no
	 * tabs, a single normal tab named 看帖 is used. Example: 3 tabs give tabShouldExpand true and
	 * tabCanShow true; 1 tab gives tabCanShow false.
	 */
	void processTabBeans(List<ForumBean.ForumTabBean> _tabBesns) {
		tabBeans = _tabBesns;
		if (sourceData == null) {sourceData = new ArrayList<>();}

		if (tabBeans == null || tabBeans.size() == 0) {
			tabBeans = new ArrayList<>();
			ForumBean.ForumTabBean bean = new ForumBean.ForumTabBean();
			bean.setTab_type(ForumBean.ForumTabBean.Type.TAB_TYPE_NORMAL.getName());
			bean.setTab_name("看帖");
			tabBeans.add(bean);
		}

		for (ForumBean.ForumTabBean bean : tabBeans) {
			final DataBean dataBean = new DataBean();
			dataBean.tabType = bean;
			if (bean.getTab_type().equals(ForumBean.ForumTabBean.Type.TAB_TYPE_HELP.getName()))
			{
				isContainHelp = true;
				dataBean.data = new ArrayList<>();
			} else {
				dataBean.data = new ArrayList<>();
			}
			sourceData.add(dataBean);
		}
		tabShouldExpand = sourceData != null && sourceData.size() <= tabExpandThreshold ? true : false;
		tabCanShow = sourceData != null && sourceData.size() > 1 ? true : false;
	}
	
	/**
	 * Starts with page 1 of the first tab, the default selection.
	 */
	void initPagerInfo() {
		// 优先加载默认选项的数据
		if (sourceData != null && sourceData.size() != 0) {
			loadForumPostsData(sourceData.get(0), 1);
		}
	}
	
	@UiThread
	void initTabHover() {
		// Set up only while the floating strip is hidden, then scrolled to the saved position and
		// scrollX so it opens on the current tab.
		if(tabHover.getVisibility() != View.VISIBLE) {
			tabHover.setShouldExpand(tabBeans != null && tabBeans.size() <= 4 ? true : false);

			tabHover.setOnForumSlidingTabListener(new SlidingTabForumLayout.OnForumSlidingTabListener() {
				
				@Override
				public void onItemClick(int position) {
					Logger.log(TAG, "setOnForumSlidingTabListener", "onItemClick", "position="+position);
					setSelectTabEvent(position);
				}
				
				@Override
				public void onScroll(int position, int offset, int scrollX) {
					Logger.log(TAG, "setOnForumSlidingTabListener", "onScroll", "position="+position, "offset="+offset, "scrollX="+scrollX);
					/**
					 * 当前tabHover处于显示状态，其他界面刷新当前tab状态
					 */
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
	
	/**
	 * 刷新tabHover可见性
	 * 
	 * @param firstVisibleItem 第一个可见view的position
	 */
	void refreshTabHoverVisivbility(int firstVisibleItem) {
		// The floating strip appears once the first visible row is 2 or more and there is more
		// than one tab, scrolled to the saved state; it hides again when the list returns above
		// row 2. Example: first visible row 3 shows it.
		if (firstVisibleItem >= 2) {
			if (tabBeans != null && tabBeans.size() > 1 && tabHover.getVisibility() != View.VISIBLE) {
				tabHover.setVisibility(View.VISIBLE);
				relocateHoverTabScroll();
			}
		} else if (tabHover.getVisibility() == View.VISIBLE) {
			tabHover.setVisibility(View.GONE);
		}
	}
	
	void setSelectTabEvent(int position) {
		// Stops any video first, since the rows it was attached to are about to be replaced by
		// another tab's rows.
		stop();
		this.position = position;
		tabHover.scrollToChild(this.position, 0);
		
		final DataBean dataBean = getCurrentDataBean();
		int lastPosition = dataBean.firstVisiblePosition;
		int lastPositionScrollY = dataBean.firstVisiblePositionTopY;
		
		boolean isRefreshFirstPage = false;
		if (dataBean.tabType.getTab_type().equals(ForumBean.ForumTabBean.Type.TAB_TYPE_FORUM_MEMBER)) {
			List<ForumBean.ForumMemberBean> bean =  (List<ForumBean.ForumMemberBean>) dataBean.data;
			if (bean == null || bean.size() == 0) {
				isRefreshFirstPage = true;
			}
		} else {
			List<ForumBean.ForumPostsBean> bean =  (List<ForumBean.ForumPostsBean>) dataBean.data;
			if (bean == null || bean.size() == 0) {
				isRefreshFirstPage = true;
			}
		}
		// 当前导航栏tab的数据如果为空，loading数据，否则刷新数据
		if (isRefreshFirstPage) {
			listView.showPullLoad();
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
	 * Saves the strip state and mirrors it into the other strip.
	 */
	void setCurrentScroll(int position, int offset, int scrollX) {
		this.position = position;
		this.offset = offset;
		this.scrollX = scrollX;
		refreshTabState();
	}

	@UiThread
	void relocateHoverTabScroll() {
		tabHover.scrollToChild(this.position, this.offset);
		tabHover.scrollTo(this.scrollX, 0);
		tabHover.postInvalidate();
	}

	void relocateListTabScroll() {
		// Assumes the tab row, when present, is listData index 0 with type 1; only then are its
		// stored position and scroll updated so the next bind shows the same state.
		if (tabBeans != null && tabBeans.size() >= 2) {
			int tabPosition = 0;
			ForumAdapter.ViewBean viewBean = listData.get(tabPosition);
			if (viewBean.getType() == 1)
			{
				ForumAdapter.ViewBean.ForumTab forumTab = (ForumAdapter.ViewBean.ForumTab)viewBean.getObj();
				if (forumTab.position != this.position || forumTab.offset != this.offset || forumTab.scrollX != this.scrollX) {
					forumTab.position = this.position;
					forumTab.offset = this.offset;
					forumTab.scrollX = this.scrollX;
				}
			}
		}
	}
	
	/**
	 * Mirrors into the strip that did not scroll: with the floating one visible the in-list row is
	 * updated, otherwise the floating one is rescrolled.
	 */
	void refreshTabState() {
		if (tabHover.getVisibility() == View.VISIBLE) {
			relocateListTabScroll();
		} else {
			relocateHoverTabScroll();
		}
	}
	
	/**
	 * Returns false when offline and then also shows the toast, state 9 and a list stop, so
	 * callers only need to skip their request.
	 */
	boolean isNetWorkConnected() {
		boolean ret = true;
		if(!NetWorkUtils.isNetworkConnected(mContext))
		{
			ret = false;
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(9);
			stopXlistRefreshAndLoadMore();
		}
		return ret;
	}

	/**
	 * Synchronized with processNormalPost so a rebuild does not run while normal posts are being
	 * appended. listData is cleared and refilled in place, then NOTIFY_ADAPTER hands it to the
	 * adapter.
	 */
	synchronized void notifyAdapterDataChanged() {
		if(listData == null) {listData = new ArrayList<>();}
		listData.clear();
		
		Logger.log("notifyAdapterDataChanged", "start load view data and refresh ...");
		setListMain();
		Logger.log("notifyAdapterDataChanged", "data prepared and start notify adapter ...");
		notifyAdapter();
	}
	
	/**
	 * Returns null when position is outside sourceData.
	 */
	DataBean getCurrentDataBean()
	{
		DataBean ret = null;
		if (sourceData != null && position < sourceData.size())
		{
			ret = sourceData.get(position);
		}
		return ret;
	}
	
	/**
	 * Builds rows for the current tab only, chosen by its type string, then sets the footer:
	 * no-more when the tab is marked -1, load-more otherwise.
	 */
	private void setListMain() {
		if (sourceData == null || position >= sourceData.size()) {
			return;
		}
		final DataBean bean = sourceData.get(position);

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
		} else if (tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_FORUM_MEMBER.getName())) {
			setForumMember((List<ForumBean.ForumMemberBean>) bean.data, (List<ForumBean.ForumMemberBean>) bean.data1);
		}
		
		if (bean.pageLoading == -1) {
			setNoMore();
		} else {
			showPullLoad();
		}
	}
	
	/**
	 * 显示加载更多
	 */
	@UiThread
	void showPullLoad() {
		listView.showPullLoad();
	}
	
	/**
	 * 设置没有更多：footer显示没有更多数据
	 */
	@UiThread
	void setNoMore() {
		listView.setNoMore();
	}
	
	/**
	 * Row order on the member tab: the user's own entry, then moderators, then members.
	 */
	private void setForumMember(List<ForumBean.ForumMemberBean> members,
			List<ForumBean.ForumMemberBean> moderators) {
		setMemberMy();
		setMemberModerators(moderators);
		setMemberMembers(members);
	}

	private void setStrategyPost(List<ForumBean.ForumPostsBean> data)
	{
		setForumPostViewsData(data);
	}
	
	private void setHelpPost(List<ForumBean.ForumPostsBean> data)
	{
		setForumPostViewsData(data);
	}

	private void setBestPost(List<ForumBean.ForumPostsBean> data) {
		setForumPostViewsData(data);
	}

	private void setLastPost(List<ForumBean.ForumPostsBean> data) {
		setForumPostViewsData(data);
	}

	void setNormalPost(List<ForumBean.ForumPostsBean> posts,
			List<ForumBean.ForumPostsBean> tops) {
		setForumTopViewsData(tops);
		setForumPostViewsData(posts);
	}

	/**
	 * Only for a logged-in user: a header row (type 19) and the user's row (type 17). follow_time
	 * is in seconds and becomes milliseconds for formatting; a forum that is not followed shows
	 * 还未加入本专区 instead.
	 */
	private void setMemberMy() {
		if (ForumUtil.isLogined(mContext)) {
			AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
			ForumAdapter.ViewBean headerBean = new ForumAdapter.ViewBean(19, new ForumAdapter.ViewBean.MemberHeader("我在本专区"));
			listData.add(headerBean);
			
			String desc = getString(R.string.forum_t_member_fragment_member_desc
					, DateUtils.FormatForDownloadTime(forum.getFollow_time() * 1000L)
					, forum.getName());
			if (!forum.is_follow()) {
				desc = "还未加入本专区";
			}
			ForumAdapter.ViewBean subjectBean = new ForumAdapter.ViewBean(17, 
					new ForumAdapter.ViewBean.MemberMy(accountBean.getAvatarSrc()
							, accountBean.getAccount()
							, desc
							, forum.is_follow()
							, forum.getFid()));
			listData.add(subjectBean);
		}
	}
	
	
	private void setMemberMembers(List<ForumBean.ForumMemberBean> members) {
		// An empty page adds nothing, not even the header; the header title carries the forum's
		// follower count.
		if (members == null || members.size() == 0) {
			return;
		} else {

			AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
			String title = getString(R.string.forum_t_member_fragment_members_title, "" + forum.getFollow_count());
			ForumAdapter.ViewBean headerBean = new ForumAdapter.ViewBean(19, new ForumAdapter.ViewBean.MemberHeader(title));
			listData.add(headerBean);
			for (ForumBean.ForumMemberBean bean : members) {
				
				String desc = getString(R.string.forum_t_member_fragment_member_desc
						, DateUtils.FormatForDownloadTime(bean.getAdd_time() * 1000L) + ""
						, forum.getName());
				ForumAdapter.ViewBean subjectBean = new ForumAdapter.ViewBean(20, 
						new ForumAdapter.ViewBean.MemberItem(bean.getAvatar_src()
								, bean.getNickname()
								, desc));
				listData.add(subjectBean);
			}
		}
	}

	/**
	 * Always adds the header and the moderator row. moderators must not be null, since it is
	 * iterated directly; each entry becomes a map with itemImg and itemName keys, and the text
	 * falls back to tipNoModeratorDefault when the server message is empty.
	 */
	private void setMemberModerators(List<ForumBean.ForumMemberBean> moderators) {
		AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
		ForumAdapter.ViewBean headerBean = new ForumAdapter.ViewBean(19, new ForumAdapter.ViewBean.MemberHeader("吧务管理人员"));
		listData.add(headerBean);
		ArrayList<HashMap<String, Object>> data = new ArrayList<>();
		for (ForumBean.ForumMemberBean bean : moderators) {
			HashMap<String, Object> map = new HashMap<>();

			map.put("itemImg", bean.getAvatar_src());
			map.put("itemName", bean.getNickname());
			
			data.add(map);
		}
		
		String desc = getString(R.string.forum_t_member_fragment_member_desc
				, DateUtils.FormatForDownloadTime(forum.getFollow_time() * 1000L)
				, forum.getName());
		ForumAdapter.ViewBean subjectBean = new ForumAdapter.ViewBean(18, 
				new ForumAdapter.ViewBean.MemberModerators(data, StringUtils.isEmpty(tipNoModerator) ? tipNoModeratorDefault : tipNoModerator));
		listData.add(subjectBean);
	}
	
	/**
	 * One pinned row (type 2) per top post, titled with its subject or, when that is empty, its
	 * message.
	 */
	void setForumTopViewsData(List<ForumBean.ForumPostsBean> tops) {
		for (int i = 0; tops != null && i < tops.size(); i++) {
			ForumBean.ForumPostsBean posts = tops.get(i);
			setPostTopViewData(posts);
		}
	}
	/**
	 * Stamps the current forum's fid and name onto each post bean before building its rows,
	 * changing the stored beans themselves.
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
		AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();

		ForumAdapter.ViewBean postTopBean;
		postTopBean = new ForumAdapter.ViewBean(2, new ForumAdapter.ViewBean.PostTop(posts.getPid(),
				StringUtils.isEmpty(posts.getSubject()) ? posts.getMessage() : posts.getSubject(),
				posts.getBest() > 0,
				posts.isAttach_pic(),
				posts.isAttach_video()
				));
		listData.add(postTopBean);
	}
	
	/**
	 * Each post becomes a row run: header (3), optional subject (4), optional message (5),
	 * optional media (6 images or 7 video) and footer (11). Example: a subject, no message and two
	 * pictures give 3, 4, 6, 11. The header's own-post flag compares the post's uid with the
	 * logged-in account.
	 */
	private void setPostViewData(ForumBean.ForumPostsBean posts) {
		AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
		
		ForumAdapter.ViewBean headerBean;
		headerBean = new ForumAdapter.ViewBean(3, new ForumAdapter.ViewBean.PostHeader(
																			false, 
																			posts.getAvatar_src(),
																			posts.getNickname(),
																			posts.getAdd_time(),
																			posts.getFirst() > 0,
																			posts.getPid(),
																			posts.getFid(),
																			accountBean != null && posts.getUid() == accountBean.getUid(),
																			posts.getForum_auth() == 1
																			));
		
		listData.add(headerBean);

		ForumAdapter.ViewBean subjectBean;
		if (posts.getSubject() != null && !StringUtils.isEmpty(posts.getSubject().trim())) {
			subjectBean = new ForumAdapter.ViewBean(4,
					new ForumAdapter.ViewBean.PostSubject(posts.getBest() > 0,
							posts.getSubject(), 
							posts.getPid(),posts.getFid(),
							posts.getHelp() > 0, posts.getHelp_money() + ""));
			listData.add(subjectBean);
		}

		ForumAdapter.ViewBean messageBean;
		if (!(StringUtils.isEmpty(posts.getMessage())) && !StringUtils.isEmpty(posts.getMessage().trim())) {
			// The best and help badges go on the message row only when there is no subject, so a
			// post shows each badge once.
			messageBean = new ForumAdapter.ViewBean(5,
					new ForumAdapter.ViewBean.PostMessage(
							(posts.getSubject() == null || StringUtils.isEmpty(posts.getSubject().trim())) ? posts.getBest() > 0 : false, 
							posts.getMessage(), posts.getPid(), posts.getFid(),
							(posts.getSubject() == null || StringUtils.isEmpty(posts.getSubject().trim())) ? posts.getHelp() > 0 : false, posts.getHelp_money() + ""));
			listData.add(messageBean);
		}

		// 图片原图地址列表
		List<ForumBean.ForumPostsBean.ResBean> resBeans = posts.getRs_list();
		List<String> picRawList = new ArrayList<>();
		boolean isContainVideo = posts.isAttach_video();
		String videoSrc = "";
		String videoThumbnail = "";
		String actionBarTitle = "";
		// Collects raw picture URLs in order and keeps only the first video's URL and thumbnail.
		for (int i = 0; resBeans != null && i < resBeans.size(); i++) {
			ForumBean.ForumPostsBean.ResBean resBean =  resBeans.get(i);
			if (resBean.getType().equals("pic")) {
				picRawList.add(resBean.getRaw());
			} else if (resBean.getType().equals("video")){
				// 只取第一个视频
				if (StringUtils.isEmpty(videoSrc)) {
					videoThumbnail = resBean.getThumb();
					videoSrc = resBean.getRaw();
				}
			}
		}
		
		// The overlay title is the subject, or the message when the subject is empty.
		if (StringUtils.isNotEmpty(posts.getSubject())) {
			actionBarTitle = posts.getSubject();
		} else if(StringUtils.isNotEmpty(posts.getMessage())) {
			actionBarTitle = posts.getMessage();
		}
		
		ForumAdapter.ViewBean thumbnailBean;
		// The video row depends on the attach_video flag; if no video resource was listed, its
		// source stays empty and play() then stops instead of playing.
		if (isContainVideo) {
			thumbnailBean = new ForumAdapter.ViewBean(7, new ForumAdapter.ViewBean.PostVideoThumbnail(videoThumbnail, videoSrc, actionBarTitle));
			listData.add(thumbnailBean);
		} else {
			
			// Any resources at all give an image row, which receives the full resource list plus
			// the raw picture URLs.
			if (resBeans != null && resBeans.size() != 0) {
				thumbnailBean = new ForumAdapter.ViewBean(6, new ForumAdapter.ViewBean.PostImageThumbnail(resBeans, picRawList, posts.getPid()));
				listData.add(thumbnailBean);
			}
		}
		ForumAdapter.ViewBean footerBean = new ForumAdapter.ViewBean(11, 
				new ForumAdapter.ViewBean.PostFooter(
						posts.getPid(),
						posts.getFid(),
						posts.getFname(),
						posts.getView(), 
						posts.getCommit(),
						posts.getPraise(),
						posts.is_praise(),
						false));
		listData.add(footerBean);
	}
	
	@UiThread
	void notifyAdapter() {
		// Queued so the adapter is updated on the handler's thread after the rebuild.
		mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
	}
	
	@UiThread
	void notifyAdapter1() {
		// Hands the adapter the same list object that notifyAdapterDataChanged refills.
		adapter.setItems(listData);
		adapter.notifyDataSetChanged();
	}
	
	void setForumTabs() {
		// Only built with two or more tabs; the row (type 1) keeps the current position and
		// scroll, and its listener mirrors scrolls into the floating strip only while that strip
		// is hidden.
		if (tabBeans == null || tabBeans.size() < 2) {
			return;
		}
		SlidingTabForumLayout.OnForumSlidingTabListener slidingTabListener = new SlidingTabForumLayout.OnForumSlidingTabListener() {
			
			@Override
			public void onItemClick(int position) {
				Logger.log("ForumAdapter", "setOnForumSlidingTabListener", "onItemClick", "position="+position);
				setSelectTabEvent(position);
			}
			
			@Override
			public void onScroll(int position, int offset, int scrollX) {
				Logger.log("ForumAdapter", "setOnForumSlidingTabListener", "onScroll", "position="+position, "offset="+offset, "scrollX="+scrollX);
				/**
				 * 当前tabHover处于掩藏状态，其他界面刷新当前tab状态
				 */
				if (tabHover.getVisibility() != View.VISIBLE) {
					setCurrentScroll(position, offset, scrollX);
				}
			}
		};
		
		ForumAdapter.ViewBean viewBean = new ForumAdapter.ViewBean(1, new ForumAdapter.ViewBean.ForumTab(tabBeans, slidingTabListener, position, offset, scrollX));
		listData.add(viewBean);
	}
	
	/**
	 * Dispatches video commands built elsewhere in this class. CMD_PLAY with the index already
	 * loaded returns at once; a new index stops the current video, records the index, shows and
	 * sizes the container and plays the URL with its cover.
	 */
	public void callbackPlayVideo(Bundle arg)
	{
		if (arg != null)
		{
			String cmd = arg.getString(KEY_MEDIACMD);
			
			Object[] params = (Object[]) arg.get(KEY_MEDIACMDPARAMS);
			Logger.log("callbackPlayVideo", "cmd=" + cmd, "params=" + params.toString());
			if (cmd.equals(MediaCmd.CMD_PLAY.name()))
			{
				String videoUrl = null;
				String coverUrl = null;
				if (params != null)
				{
					for (int i = 0; i < params.length; i++)
					{
						String val = (String)params[i];
						switch(i) {
						case 0:
							int index = Integer.parseInt(val);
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
						}
					}
					Logger.log("CMD_PLAY", "videoUrl=" + videoUrl, "coverUrl=" + coverUrl);
					videoContainer.setVisibility(View.VISIBLE);
					isActive = true;
					setVideoContainerParams();
					play(videoUrl, coverUrl);
				}
			}
			else if (cmd.equals(MediaCmd.CMD_PLAY_BACKGROUND.name())) {
				// true hides the container and stops playback; false reshows it only while an
				// index is set. Because stop() sets the index to -1, a video sent to the
				// background is not shown again by a later false.
				if (videoIndex != -1 && params != null) {
					String val = (String)params[0];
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
			else if (cmd.equals(MediaCmd.CMD_PAUSE.name())) {
				pause();
			} 
			else if (cmd.equals(MediaCmd.CMD_STOP.name())) {
				stop();
			} 
			else if (cmd.equals(MediaCmd.CMD_FULLSCREEN.name())) {
				// The parameters are read, but fullscreen() chooses its direction from the current
				// orientation.
				String p1 = "false";
				if (params != null)
				{
					for (int i = 0; i < params.length; i++)
					{
						if (i == 0) {p1 = (String)params[0];}
						if (i == 1) {
							String s = (String)params[1];
						}
					}
					Boolean.parseBoolean(p1);
				}
				fullscreen();
			}
			else if (cmd.equals(MediaCmd.CMD_TRANSLATE_Y.name())) {
				// Both values default to "0"; a non-numeric value makes parseInt throw.
				String p1 = "0";
				String p2 = "0";
				if (params != null)
				{
					for (int i = 0; i < params.length; i++)
					{
						if (i == 0) {p1 = (String)params[0];}
						if (i == 1) {p2 = (String)params[1];}
					}
					int top = Integer.parseInt(p1);
					int offset = Integer.parseInt(p2);
					Logger.log("CMD_TRANSLATE_Y", "top=" + top, "offset=" + offset);
					offsetContainer(top, offset);
				}
			}
		}
	}

	/**
	 * Commands travel as their name() strings in a Bundle, so renaming a constant changes the wire
	 * value.
	 */
	public static enum MediaCmd
	{
		CMD_PLAY, // params: videoIndex, videoUrl, coverUrl
		CMD_PLAY_BACKGROUND, // params: isBackground
		CMD_PAUSE,
		CMD_STOP,
		CMD_FULLSCREEN, // params: isFullscreen
		CMD_TRANSLATE_Y, // params: top, y
	}
	
	MyVideoView video;
	MediaController mediaController;
	ImageView cover;
	ImageView play;
	/**
	 * Last portrait overlay position from CMD_TRANSLATE_Y; -1 until the first one arrives.
	 */
	int mTop = -1;
	int mOffsetY = -1;

	RelativeLayout videoLayout;
	FrameLayout videoContainer;
	
	/**
	 * Cached overlay height in pixels; 0 means not yet computed.
	 */
	int videoDefaultHeight = 0;
	
	String videoUrl;
	String coverUrl;
	/**
	 * The same URL while playing acts as a pause toggle. The same URL when prepared restarts from
	 * 0; any other URL resets the player. The URLs are then recorded, and an empty URL stops
	 * playback instead of starting it.
	 */
	void play(final String videoUrl, final String coverUrl) {
		if (this.videoUrl != null && this.videoUrl.equals(videoUrl) && video.isPlaying()){
			pause();
		}
		else
		{
			if (video != null)
			{
				if (video.isPrepared() && this.videoUrl.equals(videoUrl)) {
					video.seekTo(0);
					resume();
				} else
				{
					video.reset();
				}
			}

			this.videoUrl = videoUrl;
			this.coverUrl = coverUrl;
			if (StringUtils.isEmpty(this.videoUrl))
			{
				stop();
			} else {
				cover.setVisibility(View.GONE);
				play.setVisibility(View.GONE);
				playVideo();
			}
		}
	}
	
	/**
	 * Shows the cover image while loading, creates the controller once, stops any playback in
	 * progress and attaches the controller. A prepared but paused video resumes; otherwise the new
	 * path is set and onPrepared starts playback. Completion and errors stop; a screen change
	 * switches full screen.
	 */
	private void playVideo()
	{
		final String url = videoUrl;
		final String thumbnail = coverUrl;
		cover.setVisibility(View.VISIBLE);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.load(cover, thumbnail);
		final View loadingView = loadingLayout;
		if (mediaController == null)
		{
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
		
		loadingView.setVisibility(View.VISIBLE);
		
		if (video.isPrepared() && !video.isPlaying()) {
			{
				resume();
				Logger.log("play a last video ...");
			}
		} else {
			video.setVideoPath(url);
			Logger.log("play a new video ...");
		}
		
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				stop();
				
			}
		});
		
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				resume();
			}
		});
		
		video.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				stop();
				ToastUtils.getInstance(video.getContext()).showToastSystem("视频播放失败");
				return false;
			}
		});
		
		video.setScreenChangedListener(new MyVideoView.OnScreenChangedListener()
		{
			
			@Override
			public boolean onScreenChanged(boolean fullscreen)
			{
				Logger.log("onScreenChanged", "fullscreen="+fullscreen);
				StrategyFragment.this.fullscreen();
				return false;
			}
		});
		
		play.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				v.setVisibility(View.GONE);
				resume();
			}
		});
	}
	
	void pause() {
		// Shows the play button so the user can resume.
		if (video != null & video.isPlaying())
		{
			video.pause();
			play.setVisibility(View.VISIBLE); // 暂停播放需要显示播放按钮
		}
	}
	
	void resume() {
		if (video != null & video.isPrepared()) // 从暂停到播放转换，可以相信已经准备好了
		{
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
	 * Rewinds, releases and resets the player, then restores the stopped look. When not in
	 * portrait it asks the video to leave full screen before hiding the container.
	 */
	void stop() {
		if (video != null) {
			video.seekTo(0);
			video.stopPlayback();
			videoIndex = -1;
			video.reset();
			
			loadingLayout.setVisibility(View.GONE);
			if (mediaController != null)
				mediaController.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE); // 暂停和停止状态下，显示播放按钮
			isActive = false;
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
			{
				toggleFullScreen();
			}
			videoContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Full-screen sizing: the container fills its parent with no padding and the video layout's
	 * height is match-parent; the params are changed in place on the existing objects.
	 */
	RelativeLayout.LayoutParams resetVideoContainerParams()
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoContainer.getLayoutParams();
		if (params != null)
		{
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			
			videoContainer.setPadding(0, 0, 0, 0);
		}
		if (videoLayout != null) {
			FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams)videoLayout.getLayoutParams();
			if (videoParams != null) {
				videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			}
			videoContainer.setTop(0);
		}
		return params;
	}
	
	/**
	 * Inline sizing: the height comes from getVideoDefaultHeight, padding is 16dp left and right
	 * and 4dp top and bottom, each plus one before truncation; at density 2 that is 33px sides and
	 * 9px top and bottom.
	 */
	void setVideoContainerParams()
	{
		if (videoLayout != null) {
			FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams)videoLayout.getLayoutParams();
			if (videoParams != null) {
				videoParams.height = getVideoDefaultHeight(mContext);
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoContainer.getLayoutParams();
			int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density + 1);
			int paddingRight = padding;
			int paddingTop = (int) (4 * mContext.getResources().getDisplayMetrics().density + 1);
			int paddingBottom = (int) (4 * mContext.getResources().getDisplayMetrics().density + 1);
			if (params != null)
			{
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				videoContainer.setPadding(padding, paddingTop, paddingRight, paddingBottom);
			}
			videoLayout.postInvalidate();
		}
	}
	
	/**
	 * Screen width minus both side paddings, divided by 1.8. Example: 1080px wide at density 3
	 * gives padding 49, width 1080 - 98 = 982 and height 545. The first result is cached, so later
	 * calls return it even if the width changes.
	 */
	int getVideoDefaultHeight(Context context)
	{
		if (context == null)
		{
			return 0;
		}
		
		if (videoDefaultHeight == 0)
		{
			Resources res = context.getResources();
			int screenWidth = res.getDisplayMetrics().widthPixels;
			float ratioDefault = 1.8F;
			int paddingLRTotal = (int)(16 * res.getDisplayMetrics().density + 1);
			int paddingLR = paddingLRTotal * 2;
			int width = screenWidth - paddingLR;
			int height = (int) (width * 1.0f / ratioDefault);
			videoDefaultHeight = height;
		}
		
		return videoDefaultHeight;
	}
	
	/**
	 * Applies the isActive flag to the container's visibility.
	 */
	void refreshActive()
	{
		if (isActive)
		{
			videoContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			videoContainer.setVisibility(View.GONE);
		}
	}
	
	void offsetContainer(int top, int offsetY) {
		boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// In landscape the container is shifted up by its own top so it sits exactly at the top
		// edge; in portrait it is shifted by the row offset, and top is only stored.
		if (isLandscape) {
			// 重置到恰好在最上边
			int tY = videoContainer.getTop();
			ViewHelper.setTranslationY(videoContainer, -tY);
		} else {
			mTop = top;
			mOffsetY = offsetY;
			
			Logger.log("offsetContainer", "mTop=" + mTop, "mOffsetY=" + mOffsetY);
			ViewHelper.setTranslationY(videoContainer, mOffsetY);
		}
	}
	
	/**
	 * True while the overlay is in full-screen layout; toggleFullScreen asks the video for the
	 * opposite state.
	 */
	boolean mFullScreenFlag;
	/**
	 * The direction follows the current orientation: in landscape it leaves full screen (shows the
	 * UI, inline size, zero offset), otherwise it enters (hides the UI, fills the parent).
	 */
	void fullscreen()
	{
		boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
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
	
	void toggleFullScreen()
	{
		if (video != null)
		{
			video.setFullScreen(!mFullScreenFlag);
		}
	}
	
	private void showUserUi()
	{
		// Each switch also tells the host activity, so it can adjust its own UI.
		notifyParentFullScreen(false);
		actionbarLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
		tabHover.setVisibility(View.VISIBLE);
	}
	private void hideUserUi()
	{
		notifyParentFullScreen(true);
		actionbarLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		tabHover.setVisibility(View.GONE);
	}
	
	@Override
	public void onPause()
	{
		// Playback never continues while the fragment is paused.
		stop();
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fullscreen notices reach the host only when it implements FragmentCallBack; otherwise
		// notifyParentFullScreen skips the call.
		if (activity != null && activity instanceof FragmentCallBack) {
			mFragmentCallBack = (FragmentCallBack) activity;
		}
	}

	void notifyParentFullScreen(boolean flag)
	{
		Bundle arg = new Bundle();
		arg.putString(KEY_MEDIACMD, MGMainActivity.MediaCmd.CMD_FULLSCREEN.name());
		arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{String.valueOf(flag)});
		if (mFragmentCallBack != null) {
			mFragmentCallBack.callbackPlayVideo(arg);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Hiding the fragment stops the video, the same as pausing it.
		if (hidden)
		{
			stop();
		}
	}
	
	/**
	 * 处理后台播放问题
	 */
	@UiThread
	void videoScrollStateChanged(AbsListView view, int scrollState)
	{
		// At rest, the video goes to the background when its row has left the visible range, and
		// returns otherwise.
		if (scrollState == SCROLL_STATE_IDLE) {
			playBackground(!isPlayPositionVisible());
		}
	}
	
	@UiThread
	void videoScroll(AbsListView view, int firstVisibleItem,
			 int visibleItemCount,
			 int totalItemCount)
	{
		// Runs on every scroll event so the overlay follows its row.
		notifyPlayViewOffset();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Only delivered when the host activity handles orientation changes itself. Landscape
		// hides the list and strip and fills the screen with the video; portrait restores the list
		// and bar, re-evaluates the floating strip and goes back to inline size.
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//示当前为横屏 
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
	
	boolean isPlayPositionVisible() {
		if (currentPlayPosition == -1) {
			return false;
		}
		
		int firstVisibleItem = listView.getFirstVisiblePosition();
		int lastVisibleItem = listView.getLastVisiblePosition();

		Logger.log("isPlayPositionVisible", "currentPlayPosition="+currentPlayPosition, "firstVisibleItem="+firstVisibleItem, "lastVisibleItem="+lastVisibleItem);
		// Counts the row as visible from two rows above the first visible one down to the last;
		// with the video at 5 and rows 6 to 12 visible, 5 >= 4, so it is visible.
		boolean ret = (currentPlayPosition >= firstVisibleItem - 2 && currentPlayPosition <= lastVisibleItem);
		return ret;
	}
	
	void notifyPlayViewOffset() {
		int position = currentPlayPosition;
		if (currentPlayPosition == -1) {
			return;
		}
		
		int firstVisibleItem = listView.getFirstVisiblePosition();
		int lastVisibleItem = listView.getLastVisiblePosition();
		Logger.log("notifyPlayViewOffset", "currentPlayPosition="+currentPlayPosition, "firstVisibleItem="+firstVisibleItem, "lastVisibleItem="+lastVisibleItem);
		// In range (from one above the first visible row) the row's child view index is computed;
		// for example video at 5 with first visible 4 gives child 2. Out of range, the video goes
		// to the background and the raw index is kept.
		if (currentPlayPosition >= firstVisibleItem - 1 && currentPlayPosition <= lastVisibleItem) {
			playBackground(false);
			position = currentPlayPosition - firstVisibleItem + 1; // itemView是0-based，position是1-based
		} else {
			playBackground(true);
		}
		
		View view = listView.getChildAt(position);
		if (view != null) {
			// The overlay is moved to the row's child top; in portrait offsetContainer translates
			// by that value.
			int top = actionbarLayout.getBottom();
			int p = listView.getTop();
			int offsetY = view.getTop();
			Bundle arg = new Bundle();
			arg.putString(KEY_MEDIACMD, MGMainActivity.MediaCmd.CMD_TRANSLATE_Y.name());
			arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{""+top, ""+offsetY});
			callbackPlayVideo(arg);
		}
	}

	/**
	 * Wraps the flag as a CMD_PLAY_BACKGROUND command for callbackPlayVideo.
	 */
	void playBackground(boolean flag) {
		Bundle arg = new Bundle();
		arg.putString(KEY_MEDIACMD, MGMainActivity.MediaCmd.CMD_PLAY_BACKGROUND.name());
		arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{String.valueOf(flag)});
		callbackPlayVideo(arg);
	}

	/**
	 * 是否激活视频层级
	 */
	boolean isActive;
	
	public static final int RESULT_CODE_FORUM_INFO = 1;
	
	/**
	 * Created during construction with the no-argument constructor, so it runs on the Looper of
	 * the thread that builds the fragment; the worker threads hand their UI work to it.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Besides stopping refresh, load-more and the icon rotation, it sets the footer to
			// no-more when the current tab is marked -1.
			case STOP_LIST:
				listView.stopRefresh();
				listView.stopLoadMore();
				stopRefreshAnim();
				if (sourceData != null && position < sourceData.size()) {
					final DataBean bean = sourceData.get(position);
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
				showToast1((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Per-tab state. data holds the tab's posts or members, and data1 holds the normal tab's top
	 * posts or the member tab's moderators; pageLoading is 0 when no request is in flight.
	 */
	class DataBean {
		public ForumBean.ForumTabBean tabType;
		public Object data;
		public Object data1;
		
		/**
		 * 当前已载入的页码
		 */
		public int pageCount;
		/**
		 * 记录加载页码
		 * <br>
		 * >0 表示正在加载第pageLoading页，-1 表示没有更多
		 */
		public int pageLoading;
		
		/**
		 * 缓存当前页码的firstVisibleItem
		 */
		public int firstVisiblePosition;
		/**
		 * 缓存当前页码的firstVisibleItem的top
		 */
		public int firstVisiblePositionTopY;
	}
}
