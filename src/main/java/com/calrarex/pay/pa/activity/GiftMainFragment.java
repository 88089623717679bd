/*
 * Shows a two-tab gift screen inside a fragment: one tab lists gift codes for the current game,
 * and the other, a box, lists codes the user has already claimed. Each tab keeps its own DataBean
 * in sourceData. Refreshes and pulls start worker threads that call RpcOemClient and merge the
 * reply into that bean. They then post to mHandler, which rebuilds listData (the tab row, then
 * item or empty-state rows) and gives it to GiftAdapter on the handler's thread. Adapter callbacks
 * start claims through a second handler and deletes through a confirm dialog; both write into the
 * shared beans and then ask for the same rebuild. Two tab strips, one inside the list and one
 * hovering above it, share the position, offset and scrollX fields, so whichever strip is visible
 * drives the other.
 */
package com.calrarex.pay.pa.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.GiftAdapter;
import com.calrarex.pay.adapter.GiftAdapter.ViewBean;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.activity.GiftMainFragment.GiftTabBean.Type;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemBean.OemDetailBean;
import com.calrarex.pay.pa.dto.OemBean.OemOemBean;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemRequestBean;
import com.calrarex.pay.pa.dto.OemResponse;
import com.calrarex.pay.pa.http.RpcOemClient;
import com.calrarex.pay.widget.ForumDialog;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.LodingDialog;
import com.calrarex.pay.widget.MyDialog;
import com.calrarex.pay.widget.RoundedImageView;
import com.calrarex.pay.widget.SlidingTabGiftLayout;
import com.calrarex.pay.widget.SlidingTabGiftLayout.OnForumSlidingTabListener;
import com.calrarex.pay.widget.XListView2;

import java.util.ArrayList;
import java.util.List;

public class GiftMainFragment extends Fragment {

	private String TAG = getClass().getSimpleName();
	private Context mContext;
	/**
	 * These view references are filled once by findViews and initListHeaderView, so they are null
	 * until onCreateView has run.
	 */
	RelativeLayout actionbarLayout;
	ImageView back_image;
	TextView layout_title;
	TextView forum_title_center;
	View bottom;
    ForumLoadingView loadingView;
    XListView2 listView;
    
	ImageView backToGame;
	String actionBarTitle = "";

	SlidingTabGiftLayout tabHover;
	GiftAdapter adapter;
	
	IXListViewRefreshListener listViewRefreshListener;

	/**
	 * Footer inflated in findViews but attached to the list only by changeListViewFooterState1. It
	 * holds both a loading layout and a failure layout.
	 */
	View listFooterLoadingView;
	
	RelativeLayout refresh;
	ImageView refreshImg;
	
	    /**
	     * What codes for mHandler. The switch in handleMessage sends each code it handles to the
	     * matching UI-side method, most of them the same name ending in 1.
	     */
	    final int STOP_LISTVIEW = 1;
	    final int NOTIFY_ADAPTER = 2;
	    final int REFRESH_OEM_DETAIL = 3;
	    final int SHOW_TOAST = 4;
	    final int NOTIFY_DATA_CHANGED = 5;
	    final int REFRESH_FORUM_VIEW = 6;
	    final int REFRESH_MY_BOX_COUNT = 7;
	    final int CHANGE_LIST_VIEW_FOOTER_STATE = 8;
	    final int REFRESH_RECEIVE_GIFT = 9;

	    /**
	     * Tab count at or below which the hover strip is told to expand. With the two tabs built
	     * in initSourceData, initTabHover always passes true.
	     */
	    final int tabExpandThreshold = 4;
	    
	    /**
	     * Preference helper. setForumPostViewsData reads it to decide whether type "5" gifts get
	     * rows.
	     */
	    PrefUtil prefDef;
	    
	    /**
	     * Header views from initListHeaderView. refreshForumView1 writes icon and name, and
	     * refresCdkNum writes the count line.
	     */
	    RoundedImageView oemIcon;
	    TextView oemName;
	    TextView oemDesc;
	
	    /**
	     * Shared tab strip state: the selected tab index, which also indexes sourceData and
	     * tabBeans, plus the strip's scroll offset and scrollX. The visible strip writes these
	     * through setCurrentScroll, and the other strip is moved to match.
	     */
	    int position;
	    int offset;
	    int scrollX;
	    
	    /**
	     * volatile because worker threads in the load and claim paths read these references while
	     * the handler thread uses them. It covers only the field reference, not changes made
	     * inside the lists.
	     */
	    volatile List<GiftTabBean> tabBeans;
	    GiftAdapter.IForumListener mListListener;
	    volatile List<GiftAdapter.ViewBean> listData;
		/**
		 * Takes the host activity as the context and creates the RPC client before any view
		 * exists, because afterViews starts a load that needs both.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	mContext = this.getActivity();
	    	rpcOemClient = new RpcOemClient();
	    }
		
	    RpcOemClient rpcOemClient;
	    /**
	     * One DataBean per tab, in tab order: index 0 is the gift list and index 1 the box, as
	     * initSourceData builds them. refreshMyBoxCount1 reads index 1 directly.
	     */
	    volatile List<DataBean> sourceData;

	    /**
	     * Per-tab paging and content state. data holds the tab's List of OemOemBean, and pageCount
	     * is the last page merged. pageLoading is 0 when idle, the page number while that page is
	     * in flight, and -1 once the tab has no more pages. setSelectTabEvent reads
	     * firstVisiblePosition and firstVisiblePositionTopY to restore the list position.
	     */
	    class DataBean {
	    	public int firstVisiblePosition;
	    	public int firstVisiblePositionTopY;
	    	public Object data;
	    	public int pageCount;
			public int pageLoading;
			public Object data1;
			public Type tabType;
	    }

	    /**
	     * Describes one tab for both tab strips: tab_name holds the display text, type the enum,
	     * and tab_type the enum's name string.
	     */
	    public static class GiftTabBean {
	    	
	    	/**
	    	 * Fixed set of tab kinds, each pairing a tab_type string with two drawables.
	    	 * loadForumPostsData and setListMain pick the request and row builder by comparing a
	    	 * DataBean's tabType with these constants.
	    	 */
	    	public static enum Type {
	    		TAB_TYPE_GIFT("gift_list", new int[]{R.drawable.f_tab_new_gift_normal, R.drawable.f_tab_new_gift_selected}), 
	    		TAB_TYPE_BOX("gift_box", new int[]{R.drawable.f_tab_gift_box_normal, R.drawable.f_tab_gift_box_selected});
	    	
	    		//0 未选中的icon  1 选中的icon
	    		int[] tabResIds;
	    		String name;
	    		
	    		Type(String name, int[] resId) {
	    			this.name = name;
	    			this.tabResIds = resId;
	    		}
	    		
	    		public String getName() {
					return name;
				}
	    		
	    		public int[] getTabResIds() {
	    			return tabResIds;
	    		}
	    	}
	    	
	    	private String tab_type;
	    	private String tab_name;
	    	
	    	private Type type;

			public String getTab_type() {
				return tab_type;
			}

			public void setTab_type(String tab_type) {
				this.tab_type = tab_type;
			}

			public String getTab_name() {
				return tab_name;
			}

			public void setTab_name(String tab_name) {
				this.tab_name = tab_name;
			}

			public Type getType() {
				return type;
			}

			public void setType(Type type) {
				this.type = type;
			}
	    	
		}
	    
		/**
		 * Inflates without a parent and wires the views, then runs afterViews, which starts the
		 * first network load before the view is returned.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(
					R.layout.mg_forum_forum_gift_main_fragment, null);
			findViews(view);
			afterViews();
			return view;
		}
		
		/**
		 * Binds the action bar, list and hover strip and attaches click handlers. The back arrow
		 * calls back_image, whose body is empty, and the refresh button runs refresh.
		 */
		private void findViews(View view) {
			actionbarLayout = (RelativeLayout) view
					.findViewById(R.id.actionbarLayout);
			back_image = (ImageView) view.findViewById(R.id.back_image);
			layout_title = (TextView) view.findViewById(R.id.layout_title);
			forum_title_center = (TextView) view
					.findViewById(R.id.forum_title_center);
			bottom = view.findViewById(R.id.bottom);
			 loadingView = (ForumLoadingView) view
						.findViewById(R.id.loadingView);
			listView = (XListView2) view.findViewById(R.id.listView);
			backToGame = (ImageView) view.findViewById(R.id.backToGame);
			tabHover = (SlidingTabGiftLayout) view.findViewById(R.id.tabHover);

			back_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back_image();
				}

			});

			backToGame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ForumUtil.backToGame();
				}
			});

			// Kept detached here; it is added to or removed from the list only through the footer
			// message.
			listFooterLoadingView = LayoutInflater.from(mContext)
					.inflate(R.layout.f_list_loading_footer, null);
			
			refresh = (RelativeLayout) view.findViewById(R.id.refresh);
			refreshImg = (ImageView) view.findViewById(R.id.refreshImg);
			
			refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refresh();
				}
			});

		}
	
	    /**
	     * The order matters. initViews builds the list header that refreshForumView1 writes to,
	     * and initSourceData must fill sourceData and tabBeans before loading reaches
	     * refreshCurrentTabData. refreshForumView only posts a message, so it runs after this
	     * method returns. The loading view is set to state 2 and then back to 1 inside loading.
	     */
	    void afterViews() {
	    	prefDef = PrefUtil.getInstance(mContext);
	    	initActionBar();
	    	initViews();
	    	
	    	initSourceData();
	    	refreshForumView();
			loadingView.reset();
	    	changeLoadingState(2);
	    	loading();
	    }
	    
		/**
		 * Rebuilds the two tab definitions and resets per-tab state to two empty beans. Both lists
		 * must keep the same order, because position indexes them together.
		 */
		private void initSourceData() {
			if (sourceData == null) {
				sourceData = new ArrayList<DataBean>();
			}
			sourceData.clear();
			
			tabBeans = new ArrayList<GiftMainFragment.GiftTabBean>();
			
			GiftTabBean tabGiftBean = new GiftTabBean();
			tabGiftBean.setTab_name("礼包");
			tabGiftBean.setType(Type.TAB_TYPE_GIFT);
			tabGiftBean.setTab_type(Type.TAB_TYPE_GIFT.getName());
			tabBeans.add(tabGiftBean);
			
			GiftTabBean tabBoxBean = new GiftTabBean();
			tabBoxBean.setTab_name("存号箱");
			tabBoxBean.setType(Type.TAB_TYPE_BOX);
			tabBoxBean.setTab_type(Type.TAB_TYPE_BOX.getName());
			tabBeans.add(tabBoxBean);
			
			DataBean giftListBean = new DataBean();
			giftListBean.tabType = Type.TAB_TYPE_GIFT;
			giftListBean.data = new ArrayList<OemBean.OemOemBean>();
			sourceData.add(giftListBean);
			
			DataBean giftBoxBean = new DataBean();
			giftBoxBean.tabType = Type.TAB_TYPE_BOX;
			giftBoxBean.data = new ArrayList<OemBean.OemOemBean>();
			sourceData.add(giftBoxBean);
		}
	    
		/**
		 * Only queues REFRESH_MY_BOX_COUNT, so the label change happens on the handler's thread.
		 */
		private void refreshMyBoxCount() {
			mHandler.sendEmptyMessage(REFRESH_MY_BOX_COUNT);
		}
		
		/**
		 * Relabels the box tab from gameInfo's my-gift count. Example: a count of "3" gives the
		 * base label plus " （3）", while a count of "0", an empty count or no gameInfo leaves the
		 * base label. A non-numeric count makes Integer.parseInt throw. The new name appears only
		 * when the adapter redraws the tab row, and the NOTIFY_ADAPTER sent later to the same
		 * queue does that.
		 */
		private void refreshMyBoxCount1() {
			if (sourceData != null) {
				DataBean bean = sourceData.get(1);
				List<OemOemBean> data = (List<OemOemBean>) bean.data;
				int count = 0;
				if (gameInfo != null && StringUtils.isNotEmpty(gameInfo.getMyGiftCount())) {
					count = Integer.parseInt(gameInfo.getMyGiftCount());
				}
				String tabName = "存号箱";
				GiftTabBean tabBean = tabBeans.get(1);
				if (count == 0) {
				} else {
					tabName = tabName + String.format(" （%d）", count);
				}
				tabBean.setTab_name(tabName);
			}
		}

		/**
		 * Only queues REFRESH_FORUM_VIEW for the handler's thread.
		 */
		private void refreshForumView() {
			mHandler.sendEmptyMessage(REFRESH_FORUM_VIEW);
		}
		
		/**
		 * Fills the list header from gameInfo once a load has set it, then rebuilds the count
		 * line. Without gameInfo, both counts show "0".
		 */
		private void refreshForumView1() {
			if (gameInfo != null) {
				String iconUrl = gameInfo.getGame_icon();
				String name = gameInfo.getGame_name();
	
				ImageLoader.loadAsBitmap(oemIcon, iconUrl);
				oemName.setText(name);
			}
			refresCdkNum();
		}
		
		/**
		 * Entry point for the first load and for the reload buttons. It shows the loading state,
		 * then either loads the current tab or shows a toast and the no-network state 9.
		 */
		private void loading() {
			changeLoadingState(1);
			
			if (NetWorkUtils.isNetworkConnected(mContext)) {
				loadSrvData();
			} else {
				showToast(getString(R.string.net_connect_failed));
				changeLoadingState(9);
			}
		}
	    
	    /**
	     * State 1 is set before the list exists so the loading view is visible while the header
	     * and adapter are built.
	     */
	    private void initViews() {
	    	
	    	changeLoadingState(1);
	    	
	    	initListView();
	    }

		/**
		 * Sets up the pull actions, adapter callbacks and scroll hook. Both pull-to-load-more and
		 * pull-to-refresh first go through isNetWorkConnected, which on failure also shows the
		 * no-network state and stops the list. The refresh listener is kept in a field because
		 * setSelectTabEvent and doRefresh call it directly.
		 */
		private void initListView() {
			initListHeaderView();
			listView.setPreLoadCount(ForumUtil.preloadCount);
			listView.setPullLoadEnable(new IXListViewLoadMore() {

				@Override
				public void onLoadMore() {
					if (isNetWorkConnected()) {
						pullLoadCurrentTabData();
					}
				}

			});
			

			listViewRefreshListener = new IXListViewRefreshListener() {

				@Override
				public void onRefresh() {
					if (isNetWorkConnected()) {
						refreshCurrentTabData();
					}
				}

			};
			
			listView.setPullRefreshEnable(listViewRefreshListener);

			listData = new ArrayList<GiftAdapter.ViewBean>();
			
			adapter = new GiftAdapter(mContext);
			// onOemDelete asks for confirmation before any delete. onReceiveCdk with eventType 0
			// hands the id to the claim handler. Any other eventType shows the already-received
			// dialog for the gift with that id in the gift-list tab.
			mListListener = new GiftAdapter.ForumListener() {
				@Override
				public void onOemDelete(String cdkId) {
					super.onOemDelete(cdkId);
					showDeleteOemConfirm(cdkId);
				}
				
				@Override
				public void onReceiveCdk(String cdkId, int eventType) {
					if (eventType == 0) {
						// obtainMessage leaves what at 0; the claim handler reads only obj.
						Message msg = handler.obtainMessage();
						msg.obj = cdkId;
						msg.sendToTarget();
					} else {
						showDialog(getOemOemBeanById(cdkId), 2);
					}
				}

			};
			
			adapter.setForumListener(mListListener);
			
			listView.setAdapter(adapter);
			// Each scroll event decides again, from the first visible row index, whether the hover
			// tab strip is shown.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					refreshTabHoverVisivbility(firstVisibleItem);
				}

			});
		}

		/**
		 * ListView on older platform versions accepts header views only before setAdapter, which
		 * is why initListView calls this first.
		 */
		private void initListHeaderView() {
			View headerView =
					LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_gift_package_header, null);
			oemDesc = (TextView) headerView.findViewById(R.id.oemDesc);
			oemIcon = (RoundedImageView) headerView.findViewById(R.id.oemIcon);
			oemName = (TextView) headerView.findViewById(R.id.oemName);
			listView.addHeaderView(headerView);
		}
		
		/**
		 * Shows the centred title and the back-to-game button instead of the back arrow. The title
		 * comes from the "title" argument and stays empty when there are no arguments.
		 */
		private void initActionBar() {
			back_image.setVisibility(View.GONE);
			layout_title.setVisibility(View.GONE);
			backToGame.setVisibility(View.VISIBLE);
			forum_title_center.setVisibility(View.VISIBLE);
			Bundle bundle = getArguments();

			if (bundle != null) {
				actionBarTitle = (String) bundle.getCharSequence("title", "");
				forum_title_center.setText(actionBarTitle);
			}
		}

		void back_image() {
		}
		
	/**
	 * Created with the looper of the thread that constructs the fragment, so all work it
	 * dispatches runs on that thread. Worker threads use it to reach the views, and messages sent
	 * without delay are handled in the order they were sent.
	 */
	Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                // Ends the pull-refresh and load-more indicators and the refresh button spin.
	                // If the current tab has reached its end (pageLoading -1), the list is also
	                // marked as having no more items.
	                case STOP_LISTVIEW:
						listView.stopRefresh();
						listView.stopLoadMore();
						stopRefreshAnim();

						if (getCurrentDataBean() != null && getCurrentDataBean().pageLoading == -1) {
							listView.setNoMore();
						}
	                    break;
	                case NOTIFY_ADAPTER:
	                	notifyAdapter();
	                	break;
	                case REFRESH_OEM_DETAIL:
	                	refreshOemDetail1((String)msg.obj);
	                	break;
	                case SHOW_TOAST:
	                	showToast1((String)msg.obj);
	                	break;
	                case NOTIFY_DATA_CHANGED:
	                	notifyAdapterDataChanged1();
	                	break;
	                case REFRESH_FORUM_VIEW:
	                	refreshForumView1();
	                	break;
	                case REFRESH_MY_BOX_COUNT:
	                	refreshMyBoxCount1();
	                	break;
	                case CHANGE_LIST_VIEW_FOOTER_STATE:
	                	// arg1 and arg2 carry the two booleans as 1 or 0, packed that way by
	                	// changeListViewFooterState.
	                	changeListViewFooterState1(msg.arg1 == 1, msg.arg2 == 1, (String)msg.obj);
	                	break;
	            }
	        }
	    };
	
	    /**
	     * Can be called from any thread: the text goes through mHandler, so showToast1 shows it on
	     * the handler's thread.
	     */
	    void showToast(String s) {
	    	Message msg = mHandler.obtainMessage();
	    	msg.what = SHOW_TOAST;
	    	msg.obj = s;
	    	msg.sendToTarget();
	    }

	    @UiThread
		void showToast1(String msg) {
			ToastUtils.getInstance(mContext).showToastSystem(msg);
		}
		
	    /**
	     * Empties the row list and drops the handler and refresh listener references.
	     */
	    private void clearMemory() {
	    	if (listData != null) {
	    		listData.clear();
	    	}
	    	mHandler = null;
	    	listViewRefreshListener = null;
		}
	    
		/**
		 * Stops the list indicators two seconds later rather than at once. Each call queues its
		 * own STOP_LISTVIEW, so several calls in one load lead to several stops.
		 */
		@UiThread
		void stopXlistRefreshAndLoadMore() {
			mHandler.sendEmptyMessageDelayed(STOP_LISTVIEW, 2000);
		}

	    /**
	     * The first load always reloads the current tab from page 1.
	     */
	    private void loadSrvData() {
			refreshCurrentTabData();
		}

		/**
		 * Returns true when a load for this bean and page should be skipped. For a bean: skip
		 * whenever initTabFinished is not 0. Skip, and schedule a list stop, when the tab is at
		 * its end. Skip when the same page is already in flight. Otherwise record the page in
		 * pageLoading and allow the load. Example: refreshCurrentTabData sets pageLoading to 0 and
		 * asks for page 1, so the first call records 1 and goes ahead, and a second page-1 call
		 * before it ends is skipped.
		 */
		boolean validate(DataBean bean, int page) {
			boolean ret = false;
		
			if (bean == null) {
				if (initTabFinished == 0|| initTabFinished == -1) {
					initTabFinished = 1;
				} else {
					ret = false;
					return ret;
				}
			} else {
				if (initTabFinished != 0) {
					ret = true;
					return ret;
				}
				
				if (bean.pageLoading == -1) {
					stopXlistRefreshAndLoadMore();
					ret = true;
					return ret;
				}
	
				if (page == bean.pageLoading) {
					ret = true;
					return ret;
				} else {
					bean.pageLoading = page;
				}
			
				bean.pageLoading = page;
			}
			
			return ret;
		}
		
		/**
		 * A null or empty page counts as the end of the tab, and in that case a list stop is
		 * scheduled.
		 */
		boolean isNotMore(List<OemOemBean> objs) {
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
		 * Resets the current tab's paging so validate accepts page 1, even after a load marked the
		 * tab ended (-1), then loads page 1 in the background. If position is out of range, it
		 * does nothing.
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
		 * Asks for the page after the last merged one; for example, pageCount 2 asks for page 3. A
		 * tab already at its end only stops the list indicators.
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
		 * Starts a new thread for each call and picks the loader by the bean's tabType. Any other
		 * tabType starts a thread that does nothing.
		 */
		void loadForumPostsData(final DataBean bean, final int page) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (bean.tabType == Type.TAB_TYPE_GIFT) {
						loadGiftListData(bean, page);
					} else if (bean.tabType == Type.TAB_TYPE_BOX) {
						loadGiftBoxData(bean, page);
					}
				}
			}).start();
		}
		
		/**
		 * Game header data from the latest successful reply of either tab. Worker threads write
		 * it, and the header, box-count and count-line code read it on the handler's thread. A
		 * successful reply with no user_info sets it to null.
		 */
		OemBean.OemGameBean gameInfo;
		void loadGiftListData(DataBean bean, int page) {
			// Requests one page of the game's gifts and merges it into bean. Guests send uid 0 and
			// an empty token. ad_id stays 0 when the channel code is empty; a non-numeric code
			// makes parseInt throw, and the catch turns that into the failure state.
			if (NetWorkUtils.isNetworkConnected(mContext)) {
				if (validate(bean, page)) {
					// This second check matters only if the network dropped between the two
					// checks. In either case, a page that validate rejects ends the method here.
					if (!NetWorkUtils.isNetworkConnected(mContext)) {
						stopXlistRefreshAndLoadMore();
					}
					return;
				} 
				
				List<OemOemBean> _posts = null;
				try {
					OemRequestBean.GetOemByGameIdRequestBean request = new OemRequestBean.GetOemByGameIdRequestBean();
					AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
					RequestBeanUtil requestBeanUtil = RequestBeanUtil.getInstance(mContext);
				    String imei = requestBeanUtil.getImei();
				    int uid = 0;
				    String token = "";
				    String ad_id_str = MetaUtils.getQdCode(mContext);
				    int ad_id = 0;
				    if (StringUtils.isEmpty(ad_id_str)) {

				    } else {
				    	ad_id = Integer.parseInt(ad_id_str);
				    }
					
					// Cursor paging: page 1 sends an empty max_id, and later pages send the id of
					// the last item held. Example: with 20 items loaded, page 2 sends the 20th
					// item's id and a count of ForumUtil.limit.
					String max_id = "";
					String count = ForumUtil.limit + "";
					if (ForumUtil.isLogined(mContext)) {
						uid = accountBean.getUid();
						token = accountBean.getToken();
					} 
					
					List<OemBean.OemOemBean> oems = (List<OemOemBean>) bean.data;

					if (oems != null && oems.size() > 0) {
						if (page != 1) {
							max_id = oems.get(oems.size()- 1).getOemId();
						}
					}
				    
					request.setUid(uid + "");
					request.setToken(token);
					request.setImei(imei);
					request.setAd_id(ad_id);
					request.setMax_id(max_id);
					request.setCount(count);
					request.setApp_key(PPayCenter.getAppKey());
					
					// Blocking call on this worker thread; a null response is treated as failure.
					OemResponse<OemData.OemGetOmeByGameIdData> response = rpcOemClient.getOmeByGameId(request.getParams());
					
					if (response != null) {
						OemData.OemGetOmeByGameIdData data = response.getData();
						// On failure, state 16 is shown with the server's error_msg if present,
						// else a generic message, and the bean's content stays as it was.
						if (data == null || !Boolean.parseBoolean(data.getIs_success())) {
							changeLoadingState(16);
							
							String error = "加载失败";
							if (data != null && StringUtils.isNotEmpty(data.getError_msg())) {
								error = data.getError_msg();
							}
							showToast(error);
						} else {
							OemData.OemGetOmeByGameIdUserInfoData _userInfo = data.getUser_info();
							_posts = _userInfo == null ? null : _userInfo.getOem_arr();
							gameInfo = _userInfo == null ? null : _userInfo.getGame_arr();
							
							processGiftPosts(bean, page, _posts);
							// On success, an empty page marks the tab ended (-1), while a page
							// with items clears pageLoading to 0 so the next pull can fetch the
							// following page. data is never null here, because the outer check
							// already rejected that case.
							if (data == null || isNotMore(_posts)) {
								bean.pageLoading = -1;
								if (page == 1) {
									changeLoadingState(10);
								}
								stopXlistRefreshAndLoadMore();
							} else {
								bean.pageCount = page;
								bean.pageLoading = 0;
								changeLoadingState(2);
							}
						}
					} else {
						changeLoadingState(16);
					}
				} catch (Exception e) {
					changeLoadingState(16);
					e.printStackTrace();
				} finally {
					// Runs after every outcome. Unless the tab was marked ended, pageLoading goes
					// back to 0 so validate accepts the next request, including a retry of the
					// same page after a failure.
					if (bean.pageLoading != -1) {
						bean.pageLoading = 0;
					}
					stopXlistRefreshAndLoadMore();
				}
			} else {
				// Without network, the bean is left untouched; only the toast, the no-network
				// state and the list stop happen.
				showToast(getString(R.string.net_connect_failed));
				changeLoadingState(9);
				stopXlistRefreshAndLoadMore();
			}
		}

		/**
		 * Merges a fetched page into the tab's list. Page 1 with items replaces the content and
		 * resets pageCount to 1, later pages append, and an empty page keeps what is shown. It
		 * then queues a full row rebuild on the handler's thread.
		 */
		private void processGiftPosts(DataBean bean, int page, List<OemOemBean> obj) {
			List<OemBean.OemOemBean> oems = (List<OemOemBean>) bean.data;
			if (oems == null) {
				oems = new ArrayList<OemBean.OemOemBean>();
			}
			
			if (obj == null || obj.size() == 0) {
			} else {
		        if (page == 1) { //refresh
		        	oems.clear();
		        	bean.pageCount = 1;
		        }
		        
		        oems.addAll(obj);
			}
	        stopXlistRefreshAndLoadMore();
	        
	        notifyAdapterDataChanged();
		}

		/**
		 * This is the box-tab load. It follows the same rules as loadGiftListData, but the
		 * request has no max_id or count, so the server returns the whole box in one page.
		 */
		void loadGiftBoxData(DataBean bean, int page) {
			// A non-empty success sets pageLoading to -1, where the gift list goes back to 0.
			// Load-more on this tab therefore never sends a second request; refreshCurrentTabData,
			// or a tab switch while the box is empty, opens it again.
			if (NetWorkUtils.isNetworkConnected(mContext)) {
				if (validate(bean, page)) {
					if (!NetWorkUtils.isNetworkConnected(mContext)) {
						stopXlistRefreshAndLoadMore();
					}
					return;
				} 
				
				List<OemOemBean> _posts = null;
				try {
					OemRequestBean.MyOemListRequestBean request = new OemRequestBean.MyOemListRequestBean();
					AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
					RequestBeanUtil requestBeanUtil = RequestBeanUtil.getInstance(mContext);
				    String imei = requestBeanUtil.getImei();
				    int uid = 0;
				    String token = "";
				    if (ForumUtil.isLogined(mContext)) {
						uid = accountBean.getUid();
						token = accountBean.getToken();
				    }
				    
					request.setUid(uid + "");
					request.setToken(token);
					request.setImei(imei);
					request.setApp_key(PPayCenter.getAppKey());
					
					// Sends only identity fields. The reply's my_oem_list replaces or extends the
					// box through processBoxPosts.
					OemResponse<OemData.OemMyOemListData> response = rpcOemClient.myOemList(request.getParams());
					
					if (response != null) {
						OemData.OemMyOemListData data = response.getData();
						if (data == null || !Boolean.parseBoolean(data.getIs_success())) {
							changeLoadingState(16);
							
							String error = "加载失败";
							if (data != null && StringUtils.isNotEmpty(data.getError_msg())) {
								error = data.getError_msg();
							}
							showToast(error);
						} else {
							OemData.OemMyOemListUserInfoData _userInfo = data.getUser_info();
							_posts = _userInfo == null ? null : _userInfo.getMy_oem_list();
							gameInfo = _userInfo == null ? null : _userInfo.getGame_arr();
							
							processBoxPosts(bean, page, _posts);
							if (data == null || isNotMore(_posts)) {
								bean.pageLoading = -1;
								if (page == 1) {
									changeLoadingState(10);
								}
								stopXlistRefreshAndLoadMore();
							} else {
								bean.pageCount = page;
								bean.pageLoading = -1;
								changeLoadingState(2);
							}
						}
					} else {
						changeLoadingState(16);
					}
				} catch (Exception e) {
					changeLoadingState(16);
					e.printStackTrace();
				} finally {
					if (bean.pageLoading != -1) {
						bean.pageLoading = 0;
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
		 * This merges the box list with the same rules as processGiftPosts. It is kept separate so the
		 * two tabs can diverge later.
		 */
		private void processBoxPosts(DataBean bean, int page, List<OemOemBean> obj) {
			List<OemBean.OemOemBean> oems = (List<OemOemBean>) bean.data;
			if (oems == null) {
				oems = new ArrayList<OemBean.OemOemBean>();
			}
			
			if (obj == null || obj.size() == 0) {
			} else {
				if (page == 1) { //refresh
					oems.clear();
					bean.pageCount = 1;
				}
				
				oems.addAll(obj);
			}
			stopXlistRefreshAndLoadMore();
			
			notifyAdapterDataChanged();
		}
	    
		/**
		 * Read by validate: while it is 0, validate applies its paging checks, and any other value
		 * makes it skip every load for a non-null bean. Only validate's null-bean branch changes
		 * it.
		 */
		int initTabFinished = 0;
		
		boolean tabCanShow = false;
		boolean tabShouldExpand = false;
		
		/**
		 * Maps a state code to the loading view. 9 shows the no-network view, whose reload runs
		 * loading and whose extra button opens wireless settings. 16 shows view state 10 with a
		 * failure message, and its setNetwork button runs loading. 1 and 2 pass straight through.
		 * Other codes, such as the 10 used for an empty first page, only reset the two
		 * failed-state images set at the top.
		 */
		@UiThread
		void changeLoadingState(int state) {
			loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
			loadingView.setFailedImgRes(R.drawable.set_net_butn);
			switch (state) {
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
			case 1:
				loadingView.change(1);
				break;
			case 2:
				loadingView.change(2);
				break;
			}
		}

		/**
		 * Returns false when there is no network, after showing the toast and the no-network state
		 * and scheduling a list stop, so the pull handlers can just return.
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
		 * Can be called from any thread; it only queues NOTIFY_DATA_CHANGED, so the rebuild runs
		 * on the handler's thread.
		 */
		synchronized void notifyAdapterDataChanged() {
			mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
		}
		
		/**
		 * Rebuilds listData in display order: the tab row when there are at least two tabs, then
		 * the current tab's item or empty-state rows. The header and box-count refreshes are
		 * queued before NOTIFY_ADAPTER on the same handler, so the tab label changes before the
		 * adapter redraws.
		 */
		synchronized void notifyAdapterDataChanged1() {
			if (listData == null) {
				listData = new ArrayList<GiftAdapter.ViewBean>();
			}
			listData.clear();
			
			refreshForumView();
			refreshMyBoxCount();
			
			setForumTabs();
			
			initTabHover();
			
			//add list main
			setListMain();
			
			mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
		}
		
	    /**
	     * getCurrentDataBean never returns null. An out-of-range position gives a bean with no
	     * tabType, and then no item rows are added.
	     */
	    private void setListMain() {
	    	DataBean dataBean = getCurrentDataBean();
	        
	    	if (dataBean.tabType == Type.TAB_TYPE_GIFT) {
	    		List<OemOemBean> oems = (List<OemOemBean>) dataBean.data;
	    		setForumPostViewsData(oems);
	    	} else if (dataBean.tabType == Type.TAB_TYPE_BOX) {
	    		List<OemOemBean> oems = (List<OemOemBean>) dataBean.data;
	    		setForumPostViewsData2(oems);
	    	}
	        
	    }

	    /**
	     * Builds gift rows. Items with an empty oem_type are skipped, and type "5" items get a row
	     * only when the preference allows. showHeader is true only for the first row actually
	     * added. Example: types "5", "1", "2" with the preference off give two rows, with the "1"
	     * item carrying the flag. An empty or null list gives one empty-state row.
	     */
	    private void setForumPostViewsData(List<OemOemBean> oems) {
	    	if (oems == null || oems.size() == 0) {
	            String msg = "还没有可领礼包哦~";
	            setLoadingViewData(1, msg);
	        } else {
	        	boolean showHeader = true;
	            for (int i = 0; i < oems.size(); i++) {
	                OemOemBean bean = oems.get(i);
	                String oemType = bean.getOem_type();
	                
	                if (StringUtils.isNotEmpty(oemType)) {
	                	if (oemType.equals("5")) {
	                		if(prefDef.isShowPapaGift()){
	                			setPostViewData(showHeader, bean);
	                			showHeader = false;
	                		}
	                	} else {
	                		setPostViewData(showHeader, bean);
	                		showHeader = false;
	                	}
	                } 
	            }
	        }
	    }

	    /**
	     * The view type codes used here (27 tab, 28 empty state, 29 gift, 30 box item) are each
	     * paired with the matching GiftAdapter.ViewBean payload class.
	     */
	    private void setPostViewData(boolean showDivider, OemOemBean bean) {
	        ViewBean viewBean = new ViewBean(29, new GiftAdapter.ViewBean.GiftItem(showDivider, bean));
	        listData.add(viewBean);
	    }

	    private void setLoadingViewData(int type, String msg) {
	        ViewBean viewBean = new ViewBean(28, new GiftAdapter.ViewBean.GiftLoadingUi(type, msg));
	        listData.add(viewBean);
	    }

	    /**
	     * Box rows include every item without filtering, and only the first row gets the divider
	     * flag.
	     */
	    private void setForumPostViewsData2(List<OemOemBean> oems) {
	    	if (oems == null || oems.size() == 0) {
	            String msg = "您还没有领取过礼包哦~";
	            setLoadingViewData(1, msg);
	        } else {
	            for (int i = 0; i < oems.size(); i++) {
	                OemOemBean bean = oems.get(i);
	                setPostViewData2(i == 0, bean);
	            }
	        }
		}

		private void setPostViewData2(boolean showDivider, OemOemBean bean) {
			 ViewBean viewBean = new ViewBean(30, new GiftAdapter.ViewBean.GiftPackageItem(showDivider, bean));
			 listData.add(viewBean);
		}
		
	    /**
	     * Gives listData to the adapter and redraws; this is the only place the adapter receives
	     * rows.
	     */
	    @UiThread
		void notifyAdapter() {
	    	adapter.setItems(listData);
	    	adapter.notifyDataSetChanged();
		}
	    
	    /**
	     * Fills the count line from gameInfo, with each count defaulting to "0", and colours both
	     * numbers. The total is found with indexOf and the weekly figure with lastIndexOf, so
	     * equal values still colour two separate spans. Example: a total of "12" starts at index
	     * 4, after the four-character prefix; with both counts "0", the first and the last "0" are
	     * coloured.
	     */
	    void refresCdkNum() {
	    	String desc = "礼包总数%s款，本周新增%s款";
	    	String weekly = "0";
	    	String count = "0";
	    	if (gameInfo != null) {
	    		if (StringUtils.isNotEmpty(gameInfo.getOem_count())) {
	    			count = gameInfo.getOem_count();
	    		}
	    		
	    		if (StringUtils.isNotEmpty(gameInfo.getNew_add_oem_count())) {
	    			weekly = gameInfo.getNew_add_oem_count();
	    		}
	    	}
	    	desc = String.format(desc, count, weekly);
			SpannableString ss = new SpannableString(desc);
			int start = desc.indexOf("" + count);
			int end = start + ("" + count).length();
			    
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e34606")), start, end,
			        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  
			 start = desc.lastIndexOf("" + weekly);
			 end = start + ("" + weekly).length();
			    
			 ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e34606")), start, end,
			        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	
			oemDesc.setText(ss);
		}
		
		/**
		 * Runs the delete request on a new thread; the confirm dialog's positive button calls
		 * this.
		 */
		void deleteOem(final String oemId) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					deleteOem1(oemId);
				}
			}).start();
		}
		
		/**
		 * Set while a delete request runs, so another delete is ignored until the first one ends,
		 * whatever its result.
		 */
		boolean oemDeleting = false;
		/**
		 * On server success, the item is removed locally and the rows are rebuilt. A failure or
		 * null response only shows a toast, and exceptions are printed without a toast.
		 */
		void deleteOem1(String oemId) {
			if (NetWorkUtils.isNetworkConnected(mContext)) {
				if (oemDeleting) {
					return;
				} else {
					oemDeleting = true;
				}
				
				try {
					OemRequestBean.DelCdkRequestBean request = new OemRequestBean.DelCdkRequestBean();
					AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
					RequestBeanUtil requestBeanUtil = RequestBeanUtil.getInstance(mContext);
				    String imei = requestBeanUtil.getImei();
				    int uid = 0;
				    String token = "";
				    if (ForumUtil.isLogined(mContext)) {
						uid = accountBean.getUid();
						token = accountBean.getToken();
				    }
					
					request.setId(oemId + "");
					request.setUid(uid + "");
					request.setToken(token);
					request.setImei(imei);
					request.setApp_key(PPayCenter.getAppKey());
					
					OemResponse<OemData.OemDelCdkData> response = rpcOemClient.delCdk(request.getParams());
					
					String failMsg = "礼包删除失败";
					String successMsg = "礼包删除成功";
					
					if (response != null) {
						OemData.OemDelCdkData data = response.getData();
						if (data == null || !Boolean.parseBoolean(data.getIs_success())) {
							showToast(failMsg);
						} else {
							showToast(successMsg);
							notifyOemDeleted(oemId);
						}
					} else {
						showToast(failMsg);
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
		
		/**
		 * Compares each box item's cdk_id, as text, with the given id, removes the match from the
		 * live box list and queues a rebuild.
		 */
		private void notifyOemDeleted(String oemId) {
			List<OemOemBean> oems = getGiftBoxOems();
			
			for (OemOemBean oem : oems) {
				if (oem.getCdk_id().equals("" + oemId)) {
					oems.remove(oem);
					notifyAdapterDataChanged();
				}
			}
		}

		/**
		 * Returns the live data list of the last box-type bean, so removing from it changes that
		 * tab. Without such a bean, it returns a new empty list.
		 */
		private List<OemBean.OemOemBean> getGiftBoxOems() {
			List<OemBean.OemOemBean> ret = new ArrayList<OemBean.OemOemBean>();
			
			for (int i = 0; i < sourceData.size(); i++) {
				if (sourceData.get(i).tabType == Type.TAB_TYPE_BOX) {
					ret = (List<OemOemBean>) sourceData.get(i).data;
				}
			}
			return ret;
		}
		
		/**
		 * Same lookup for the gift-list tab; the result is the live list, or a new empty list when
		 * there is no such bean.
		 */
		private List<OemBean.OemOemBean> getGiftListOems() {
			List<OemBean.OemOemBean> ret = new ArrayList<OemBean.OemOemBean>();
			
			for (int i = 0; i < sourceData.size(); i++) {
				if (sourceData.get(i).tabType == Type.TAB_TYPE_GIFT) {
					ret = (List<OemOemBean>) sourceData.get(i).data;
				}
			}
			return ret;
		}
		
		/**
		 * Created on first use and reused for later deletes.
		 */
		private OemConfirmDialog confirmDialog;

		/**
		 * Delete confirmation with no body text; the negative button only closes it. Each
		 * showConfirmDeleteOem call replaces the positive listener, so it deletes the id passed
		 * last.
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
				setNegativeListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}

			public void showConfirmDeleteOem(final String oemId) {
				setTitle("确定要删除礼包？");
				setPositiveListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteOem(oemId);

						dismiss();
					}
				});
				show();
			}
			
		}
		
		
		/**
		 * Does nothing while the dialog is already showing, so a second tap cannot swap the id
		 * under an open dialog.
		 */
		void showDeleteOemConfirm(final String cdkId) {
			if (confirmDialog == null) {
				confirmDialog = new OemConfirmDialog(mContext);
			}
			if (!confirmDialog.isShowing()) {
				confirmDialog.showConfirmDeleteOem(cdkId);
			}
			
		}

		
		/**
		 * Result code 1 with a "receivedOemDetail" extra carries a JSON gift detail; it is applied
		 * on the handler's thread.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == 1 && data != null) {
				String receivedOemDetailStr = data.getStringExtra("receivedOemDetail");
				refreshOemDetail(receivedOemDetailStr);
			}
		}
		
		private void refreshOemDetail(String receivedOemDetailStr) {
			Message msg = mHandler.obtainMessage();
			msg.what = REFRESH_OEM_DETAIL;
			msg.obj = receivedOemDetailStr;
			msg.sendToTarget();
		}
		
		/**
		 * Parses the JSON into an OemDetailBean and acts only if it reports received. It then
		 * marks the first matching, not yet received gift in the gift list as received and stores
		 * its code. It also raises gameInfo's my-gift count, so "4" becomes "5" and an empty count
		 * becomes "1", and the box tab label grows on the next rebuild.
		 */
		private void refreshOemDetail1(String s) {
			if (!StringUtils.isEmpty(s)) {
				OemDetailBean oemDetailBean = (OemDetailBean) JsonMapper.getInstance().fromJson(s, new TypeToken<OemDetailBean>() {
				}.getType());
				
				if (!oemDetailBean.isReceive()) {
					return;
				}
				
				List<OemOemBean> oems = getGiftListOems();
				
				for (int j = 0; oems != null && j < oems.size(); j++) {
					OemBean.OemOemBean giftBean = oems.get(j);
					if (giftBean.getOemId().equals(oemDetailBean.getId())) {
						if (giftBean.isReceive()) {
							continue;
						}
						giftBean.setReceive(true);
						giftBean.setCdk_code(oemDetailBean.getCdk_code());
						if (gameInfo != null) {
							if (StringUtils.isNotEmpty(gameInfo.getMyGiftCount())) {
								gameInfo.setMyGiftCount(Integer.parseInt(gameInfo.getMyGiftCount()) + 1 + "");
							} else {
								gameInfo.setMyGiftCount("1");
							}
						}
						
						notifyAdapterDataChanged();
						break;
					}
				}
			}
		}

		/**
		 * Adds the in-list tab row with the current position, offset and scrollX so it draws at
		 * the shared scroll. Its listener writes back only while the hover strip is hidden, the
		 * reverse of the hover strip's listener, so only the visible strip feeds the shared state.
		 */
		void setForumTabs() {
			if (tabBeans != null && tabBeans.size() >= 2) {
				OnForumSlidingTabListener slidingTabListener = new OnForumSlidingTabListener() {

					@Override
					public void onItemClick(int position) {
						Logger.log("GiftAdapter", "setOnForumSlidingTabListener", "onItemClick", "position=" + position);
						setSelectTabEvent(position);
					}

					@Override
					public void onScroll(int position, int offset, int scrollX) {
						Logger.log("GiftAdapter", "setOnForumSlidingTabListener", "onScroll", "position=" + position, "offset=" + offset, "scrollX=" + scrollX);
						if (tabHover.getVisibility() != View.VISIBLE) {
							setCurrentScroll(position, offset, scrollX);
						}
					}

				};
				ViewBean viewBean =  new ViewBean(27, new GiftAdapter.ViewBean.GiftTab(tabBeans, slidingTabListener, position, offset, scrollX));
				listData.add(viewBean);
			}
		}

		/**
		 * Configures the hover strip only while it is hidden, so a rebuild does not reset a strip
		 * that is on screen. It gets the same tab beans and is scrolled to the shared position and
		 * scrollX.
		 */
		@UiThread
		void initTabHover() {
			if (tabHover.getVisibility() != View.VISIBLE) {

				if (tabBeans != null && tabBeans.size() <= tabExpandThreshold) {
		        	tabHover.setShouldExpand(true);
		        } else {
		        	tabHover.setShouldExpand(false);
		        }
				
				tabHover.setOnForumSlidingTabListener(new OnForumSlidingTabListener() {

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
				
				tabHover.setItem(tabBeans);
				
				tabHover.notifyDataSetChanged();
				
				tabHover.scrollToChild(position, 0);
				tabHover.scrollTo(scrollX, 0);
				
				tabHover.postInvalidate();
			}
		}
		
		/**
		 * The hover strip is shown once the first visible row is 2 or more and there is more than
		 * one tab, and it is realigned to the shared scroll each time it appears. Example:
		 * firstVisibleItem 1 hides it, and 2 shows it.
		 */
		void refreshTabHoverVisivbility(int firstVisibleItem) {
			if(firstVisibleItem >= 2) {
				if (tabBeans != null && tabBeans.size() > 1) {
					if (tabHover.getVisibility() != View.VISIBLE) {
						tabHover.setVisibility(View.VISIBLE);
						relocateHoverTabScroll();
					}
				}
			}  else {
				if (tabHover.getVisibility() == View.VISIBLE) {
					tabHover.setVisibility(View.GONE);
				}
			}
			
		}
		
		/**
		 * Switches tabs. A tab with no items is opened again (pageLoading 0) and refreshed through
		 * the refresh listener, with the header spinner. Otherwise the rows are rebuilt from
		 * memory. If the list was scrolled past row 2, it jumps back to row 2, or to the tab's
		 * saved position when that is beyond 2.
		 */
		void setSelectTabEvent(int position) {
			this.position = position;
			
			tabHover.scrollToChild(this.position, 0);
			
			DataBean dataBean = getCurrentDataBean();
			
			int lastPosition = dataBean.firstVisiblePosition;
			int lastPositionScrollY = dataBean.firstVisiblePositionTopY;
			
			boolean isRefreshFirstPage = false;
			if (dataBean.tabType == Type.TAB_TYPE_GIFT) {
				List<OemOemBean> bean = (List<OemOemBean>) dataBean.data;
				if (bean == null || bean.size() == 0) {
					isRefreshFirstPage = true;
					dataBean.pageLoading = 0;
				}
			} else if (dataBean.tabType == Type.TAB_TYPE_BOX) {
				List<OemOemBean> bean = (List<OemOemBean>) dataBean.data;
				if (bean == null || bean.size() == 0) {
					isRefreshFirstPage = true;
					dataBean.pageLoading = 0;
				}
			} else {
				List<OemOemBean> bean = (List<OemOemBean>) dataBean.data;
				if (bean == null || bean.size() == 0) {
					isRefreshFirstPage = true;
					dataBean.pageLoading = 0;
				}
			}
			
			if(isRefreshFirstPage) {
				listViewRefreshListener.onRefresh();
				// The header spinner is forced only when a pull-refresh is not already showing it.
				if(!listView.isRefreshing()){
					listView.showHeaderLoading();
				}
			} else {
				int currentPosition = listView.getFirstVisiblePosition();
					
					notifyAdapterDataChanged();
				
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
		 * Called by a strip's scroll listener: stores the new shared state, then moves the other
		 * strip to match.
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
		 * Copies the shared scroll into the first row's tab payload when that row has type 1, so
		 * the next redraw of the list strip matches. It reads listData at index 0, so listData
		 * must hold at least one row.
		 */
		void relocateListTabScroll() {
			if (tabBeans != null && tabBeans.size() >= 2) {
					int tabPosition = 0;
					
					ViewBean viewBean = listData.get(tabPosition);
					if (viewBean.getType() == 1) {
						GiftAdapter.ViewBean.ForumTab forumTab = (GiftAdapter.ViewBean.ForumTab) viewBean.getObj();
						if (forumTab.position != position || forumTab.offset != offset || forumTab.scrollX != scrollX) {
							forumTab.position = position;
							forumTab.offset = offset;
							forumTab.scrollX = scrollX;
						}
					}
			}
		}

		/**
		 * Moves the strip that is not being scrolled: the list row when the hover strip is
		 * visible, otherwise the hover strip.
		 */
		void refreshTabState() {
			if (tabHover.getVisibility() == View.VISIBLE) {
				relocateListTabScroll();
			} else {
				relocateHoverTabScroll();
			}
		}
		
		/**
		 * Never returns null: when position is outside sourceData, it returns a new empty DataBean
		 * with pageLoading 0, no tabType and no data.
		 */
		DataBean getCurrentDataBean() {
			DataBean ret = new DataBean();
			if (sourceData != null && position < sourceData.size()) {
				ret = sourceData.get(position);
			}
			return ret;
		}
		   /**
		    * Packs the footer request into a message so the footer changes on the handler's
		    * thread. add false removes the footer; add true shows the loading layout when
		    * refreshing, or the failure layout with errorMsg otherwise.
		    */
		   void changeListViewFooterState(boolean add, boolean refreshing, String errorMsg) {
					Message msg = mHandler.obtainMessage();
					msg.what = CHANGE_LIST_VIEW_FOOTER_STATE;
					msg.arg1 = add ? 1 : 0;
					msg.arg2 = refreshing ? 1 : 0;
					msg.obj = errorMsg;
					msg.sendToTarget();
		   }
		   
		   /**
		    * Shorthand for the three footer requests; footerNoMore queues the failure layout with
		    * empty text.
		    */
		   void footerLoading() {
			   changeListViewFooterState(true, true, "");
		   }
		   
		   void footerRemove() {
			   changeListViewFooterState(false, true, "");
		   }
		   
		   void footerNoMore() {
			   changeListViewFooterState(true, false, "");
		   }
		   
		   /**
		    * Besides queueing a failure footer, sets up the failure layout's views directly so
		    * setNetwork runs loading. The queued message is handled after these direct changes.
		    */
		   void footerFailed() {
			   changeListViewFooterState(true, false, "");
			   
				View loadingErrorV = listFooterLoadingView.findViewById(R.id.loadingFailLayout);
				ImageView relodingimag = (ImageView) loadingErrorV.findViewById(R.id.relodingimag);
				ImageView lodingBackImage = (ImageView) loadingErrorV.findViewById(R.id.lodingBackImage);
				ImageView setNetwork = (ImageView) loadingErrorV.findViewById(R.id.setNetwork);
				TextView failedMessage = (TextView) loadingErrorV.findViewById(R.id.failedMessage);
				TextView setting = (TextView) loadingErrorV.findViewById(R.id.setting);
				
				relodingimag.setVisibility(View.VISIBLE);
				lodingBackImage.setVisibility(View.VISIBLE);
				setNetwork.setVisibility(View.VISIBLE);
				failedMessage.setVisibility(View.VISIBLE);
				setting.setVisibility(View.GONE);
				
				loadingView.setReloadingVisibility(View.VISIBLE);
				loadingView.setFailedImgVisibility(View.VISIBLE);
				failedMessage.setText("加载失败，再试试吧~");
				relodingimag.setImageResource(R.drawable.icon_no_rec);
				setNetwork.setImageResource(R.drawable.btn_refresh);
				
				setNetwork.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loading();
					}
				});
		   }
		   
		   /**
		    * In the failure case, every child of the failure layout is hidden, then only
		    * failedMessage is shown with the given text.
		    */
		   void changeListViewFooterState1(boolean add, boolean refreshing, String errorMsg) {
			   if (listFooterLoadingView != null) {

					if (!add) {
						listView.removeFooterView(listFooterLoadingView);
					} else {

						View loadingV = listFooterLoadingView.findViewById(R.id.loadingLayout);
						View loadingErrorV = listFooterLoadingView.findViewById(R.id.loadingFailLayout);

						loadingV.setVisibility(View.GONE);
						loadingErrorV.setVisibility(View.GONE);
						
						if (refreshing) {
							loadingV.setVisibility(View.VISIBLE);
						} else {
							loadingErrorV.setVisibility(View.VISIBLE);
							for (int i = 0; i < ((ViewGroup) loadingErrorV).getChildCount(); i++) {
								View child = ((ViewGroup) loadingErrorV).getChildAt(i);
								child.setVisibility(View.GONE);
							}
							TextView failedMessage = (TextView) loadingErrorV.findViewById(R.id.failedMessage);
							failedMessage.setVisibility(View.VISIBLE);
							failedMessage.setText(errorMsg);
						}

						listView.addFooterView(listFooterLoadingView);
					}
				}
		   }
		   
		   /**
		    * Loads the repeating rotation and gives it a linear interpolator so the spin speed
		    * stays constant.
		    */
		   Animation getRefreshAnimation() {
				Animation refreshAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.rotate_repeat_papa);
				LinearInterpolator lin = new LinearInterpolator();
				refreshAnim.setInterpolator(lin);
				return refreshAnim;
			}
		   
			/**
			 * Clears any running spin first, so a repeated tap restarts the spin.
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
			
			/**
			 * Refresh button: starts the spin, which STOP_LISTVIEW ends, and reloads page 1 of the
			 * current tab.
			 */
			void refresh() {
				startRefreshAnim();
				doRefresh();
			}

			/**
			 * Shows the header spinner unless a pull-refresh already shows it, scrolls to the top
			 * and runs the same listener as pull-to-refresh, so the network check and page reset
			 * both apply.
			 */
			public void doRefresh() {
				if (!listView.isRefreshing()) {
					listView.showHeaderLoading();
				}
				listView.smoothScrollToPosition(0);
				listViewRefreshListener.onRefresh();
			}
			

			
			
			/**
			 * The most recent code dialog; each showDialog1 call replaces it, and its close button
			 * reads it.
			 */
			private MyDialog myDialog;
			
			/**
			 * Posts to mHandler so callers on any thread can show the code dialog. what 1 is a
			 * fresh claim, and 2 an already-received code.
			 */
			void showDialog(final OemBean.OemOemBean data, final int what) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showDialog1(data, what);
					}
				});
			}
			
			/**
			 * Builds a new dialog on each call. oem_end_time is parsed as a long and shown only in
			 * the already-received layout, and it is hidden when empty. The secondary button is
			 * hidden, and the primary one only closes. An open loading dialog is dismissed before
			 * this one is shown.
			 */
			void showDialog1(final OemBean.OemOemBean data,final int what) {
				myDialog = new MyDialog(mContext, R.style.MyDialog);
		        myDialog.setContentView(R.layout.save_code_dialog);
		        Button dialog_button_cancel = (Button) myDialog
		                .findViewById(R.id.dialog_button_cancle);
		        Button dialog_button_ok = (Button) myDialog
		                .findViewById(R.id.dialog_button_ok);
		        
		        LinearLayout layoutTop = (LinearLayout) myDialog.findViewById(R.id.layoutTop);
		        LinearLayout layoutBottom = (LinearLayout) myDialog.findViewById(R.id.layoutBottom);
		        
		        TextView tip_title = (TextView) myDialog.findViewById(R.id.tip_title);
		        TextView saveCodeTv = (TextView) myDialog.findViewById(R.id.saveCodeTv);
		        TextView saveCodeContent = (TextView) myDialog.findViewById(R.id.saveCodeContent);
		        TextView dialog_time = (TextView) myDialog.findViewById(R.id.dialog_time);
		        
		        final String cdkCode = data.getCdk_code();
		        
		        long expired = 0;
		        if (StringUtils.isNotEmpty(data.getOem_end_time())) {
		            expired = Long.parseLong(data.getOem_end_time());
		        }
		        
		        switch (what) {
				case 1: // code just received
					layoutTop.setVisibility(View.VISIBLE);
					layoutBottom.setVisibility(View.GONE);
					tip_title.setText("领号成功");
					break;
				case 2: // code already in the box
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
		        
		        // Copies the code with the clipboard service's text setter and confirms with a
		        // toast.
		        saveCodeTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
			        	//使用剪切板 
			            ClipboardManager cmb = (ClipboardManager)
			            		view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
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
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					myDialog.show();
				} 
			}
			
		    /**
		     * Loading dialog for claims. The claim handler creates it on first use, and it is
		     * dismissed through mHandler when a claim ends.
		     */
		    private LodingDialog dialog; 
			
		    /**
		     * Every message here is a receive request. It needs a logged-in user, shows the
		     * loading dialog, then starts the network call. The loading dialog closes when the
		     * claim ends, whatever its result.
		     */
		    private Handler handler = new Handler() {
		    	
		    	// Guests get a login toast and no request. The dialog is created and shown before
		    	// the thread starts, so the dismiss that receveCdk1 posts finds it created.
		    	@Override
		    	public void handleMessage(Message msg) {
		    		Context context = mContext;
					if (!ForumUtil.isLogined(context) ) {
						showToast(getString(R.string.forum_user_not_login));
					} else {
					    String oemId = (String)msg.obj;
					        
							if (dialog == null) {
								dialog = new LodingDialog(
										context, R.style.MyprogressDialog);
							}

							if (dialog != null && !dialog.isShowing()) {
								dialog.showdialog();
							}
							//得到礼包码
							receveCdk(oemId);

			        }
		    	}
		    };
		    
		    /**
		     * Runs the claim on a new thread for each request.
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
		     * Set while a claim runs; a claim that arrives in the meantime returns at once without
		     * sending a request.
		     */
		    boolean receivingCdk = false;
		    
		    /**
		     * Sends the claim for one gift. A reply counts as success only with is_success true
		     * and user_info present. Otherwise the server's error text, or a generic message, is
		     * shown. On success, processReceiveCdk updates the gift and opens the code dialog.
		     */
		    void receveCdk1(String oemId) {
				if (NetWorkUtils.isNetworkConnected(mContext)) {
					if (!receivingCdk) {
						receivingCdk = true;
					} else {
						return;
					}
					
					try {
						String failMsg = "礼包码获取失败";
						String successMsg = "礼包码获取成功";
						
						OemRequestBean.ReceiveCdkRequestBean request = new OemRequestBean.ReceiveCdkRequestBean();
						AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
						RequestBeanUtil requestBeanUtil = RequestBeanUtil.getInstance(mContext);
					    String imei = requestBeanUtil.getImei();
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
						request.setApp_key(PPayCenter.getAppKey());
						
						OemResponse<OemData.OemReceiveCdkData> response = rpcOemClient.receiveCdk(request.getParams());
						
						if (response != null) {
							OemData.OemReceiveCdkData data = response.getData();
							if (data == null || !Boolean.parseBoolean(data.getIs_success()) 
									|| data.getUser_info() == null) {
									String errorMsg = data == null ? null : data.getError_msg();
									if (StringUtils.isEmpty(errorMsg)) {
										errorMsg = failMsg;
									}
								showToast(errorMsg);
							} else {
								OemData.OemReceiveCdkUserInfoData _oemDetail = data.getUser_info();
								processReceiveCdk(oemId, _oemDetail);
								showToast(successMsg);
							}
						} else {
							showToast(failMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						receivingCdk = false;
						// The loading dialog shown for the claim closes however the claim ends.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						});
					}
				} else {
					// Without network the dialog is closed as well, because the claim handler
					// showed it before starting this thread.
					showToast(getString(R.string.net_connect_failed));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}
		    
		    
			/**
			 * Updates the matching gift in the last gift-list bean: the remaining count when the
			 * reply has one, and the received flag and code only when a code came back. Each match
			 * queues the code dialog, which showDialog posts once more, and the row rebuild is
			 * queued after the loop. Exceptions are printed and the rest of the update is dropped.
			 */
			private void processReceiveCdk(String oemId, OemData.OemReceiveCdkUserInfoData data) {
				try {
					String cdkCode = data.getCdk_code();
					String surplusCount = data.getSurplusCount();
					DataBean dataBean = null;
					
					if (sourceData != null) {
						for (int i = 0; i < sourceData.size(); i++) {
							if (sourceData.get(i).tabType == Type.TAB_TYPE_GIFT) {
								dataBean = sourceData.get(i);
							}
						}
					}
					if (dataBean.data != null) {
						List<OemOemBean> oemOemBeanList = (List<OemOemBean>) dataBean.data;
						for (final OemOemBean oemOemBean : oemOemBeanList) {
							if (oemOemBean.getOemId().equals(oemId)) {
								if (StringUtils.isNotEmpty(surplusCount)) {
									oemOemBean.setSurplus_amount(surplusCount);
								}
								if (StringUtils.isNotEmpty(cdkCode)) {
									oemOemBean.setReceive(true);
									oemOemBean.setCdk_code(cdkCode);
								}
								
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										showDialog(oemOemBean, 1);
									}
								});
							}
						}
						
						refreshDetail();
						
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			//refresh ui
			 private void refreshDetail() {
				 // Only queues the row rebuild after a claim.
				 notifyAdapterDataChanged();
			 }
			//根据oemId 查找oemOemBean
			private OemOemBean getOemOemBeanById(String cdkId) {
				// Searches only the gift-list tab and compares the id with getOemId. It returns
				// null when there is no gift list or no match.
				OemOemBean ret = null;
				DataBean dataBean = null;
				if (sourceData != null) {
					for (int i = 0; i < sourceData.size(); i++) {
						if (sourceData.get(i).tabType == Type.TAB_TYPE_GIFT) {
							dataBean = sourceData.get(i);
						}
					}
				}
				if (dataBean != null && dataBean.data != null) {
					List<OemOemBean> oemOemBeanList = (List<OemOemBean>) dataBean.data;
					for (OemOemBean oemOemBean : oemOemBeanList) {
						if (oemOemBean.getOemId().equals(cdkId)) {
							ret =  oemOemBean;
							break;
						}
					}
				}
				
				return ret;
			}
}
