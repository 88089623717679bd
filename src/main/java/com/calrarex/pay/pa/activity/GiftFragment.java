/*
 * Shows a paged list of gift packages for the current game, with a header for the game's icon,
 * name and package counts, and lets the user delete a package after confirming. Page loads and
 * deletes run on new worker threads that call the RPC client and write into the shared fields
 * oems, gameInfo, pageCount and pageLoading. They then hand UI work to mHandler, which refreshes
 * the adapter, stops the list's refresh and load-more animations, shows toasts and applies detail
 * results. The chain onCreate, then onCreateView, findViews, afterViews and loading must run in
 * that order, because the views and rpcOemClient must exist before the first load.
 */
package com.calrarex.pay.pa.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.adapter.ForumAdapter.ForumListener;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.GiftItem;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemBean.OemDetailBean;
import com.calrarex.pay.pa.dto.OemBean.OemOemBean;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemRequestBean;
import com.calrarex.pay.pa.dto.OemRequestBean.DelCdkRequestBean;
import com.calrarex.pay.pa.dto.OemResponse;
import com.calrarex.pay.pa.http.RpcOemClient;
import com.calrarex.pay.widget.ForumDialog;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.ForumLoadingView.ForumLoadingStateListener;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.RoundedImageView;
import com.calrarex.pay.widget.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment's views are looked up in findViews, so every view field is null until onCreateView
 * has run.
 */
public class GiftFragment extends Fragment {

	private String TAG = getClass().getSimpleName();
	// ActionBar
	RelativeLayout actionbarLayout;
	ImageView back_image;
	TextView layout_title;

	TextView forum_title_center;

	View bottom;

	ForumLoadingView loadingView;
	XListView listView;
	
	ImageView backToGame;

	/* context */
	private Context mContext;

	/* common */
	PrefUtil prefDef;

	/* listView */
	ForumAdapter adapter;
	/**
	 * Forwards delete taps from adapter rows to the confirmation dialog.
	 */
	ForumAdapter.IForumListener mListListener;

	/* data */
	volatile List<ViewBean> listData;
	/**
	 * All packages loaded so far, in server order. listData is rebuilt from this list, and the
	 * last entry's id is the cursor for the next page.
	 */
	List<OemOemBean> oems;
	OemBean.OemGameBean gameInfo;
	/**
	 * The last page stored successfully. Pull-to-load asks for pageCount + 1.
	 */
	int pageCount;
	/**
	 * Holds 0 when idle, the page number while that page loads, and -1 once the server has
	 * returned an empty page.
	 */
	int pageLoading;
	IXListViewRefreshListener listViewRefreshListener;

	/* rpc */
	RpcOemClient rpcOemClient;

	/* listView header views */
	RoundedImageView oemIcon;
	TextView oemName, oemDesc;

	/* handler */
	final int STOP_LISTVIEW = 1, NOTIFY_ADAPTER = 2, REFRESH_OEM_DETAIL = 3, SHOW_TOAST = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		rpcOemClient = new RpcOemClient();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout params are not taken from
		// the container.
		View view = inflater.inflate(R.layout.mg_forum_forum_gift_package_activity, null);
		findViews(view);
		afterViews();
		return view;
	}

	private void findViews(View rootView) {
		actionbarLayout = (RelativeLayout) rootView.findViewById(R.id.actionbarLayout);
		back_image = (ImageView) rootView.findViewById(R.id.back_image);
		layout_title = (TextView) rootView.findViewById(R.id.layout_title);

		forum_title_center = (TextView) rootView.findViewById(R.id.forum_title_center);
		bottom = rootView.findViewById(R.id.bottom);

		loadingView = (ForumLoadingView) rootView.findViewById(R.id.loadingView);
		listView = (XListView) rootView.findViewById(R.id.listView);
		
		backToGame = (ImageView) rootView.findViewById(R.id.backToGame);

		back_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back_image();
			}
		});
		
		backToGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ForumUtil.backToGame();
			}
		});
	}

	void back_image() {

	}

	void afterViews() {

		prefDef = PrefUtil.getInstance(mContext);

		initActionBar();

		initViews();

		// gameInfo is still null on the first call, so the header shows counts of 0 until the
		// first page arrives and notifyAdapter calls refreshForumView again.
		refreshForumView();
		loadingView.reset();
		loading();
	}

	private void refreshForumView() {

				/* header view */
				if (gameInfo != null) {
					String iconUrl = gameInfo.getGame_icon();
					String name = gameInfo.getGame_name();
					ImageLoader.loadAsBitmap(oemIcon, iconUrl);
					oemName.setText(name);
				}

		// Runs even when gameInfo is null, which leaves both counts at "0".
		refresCdkNum();

	}

	private void loading() {
		// State 1 is set before the network check, and state 9 replaces it when there is no
		// connection.
		changeLoadingState(1);
		if (NetWorkUtils.isNetworkConnected(mContext)) {
			loadSrvData();
		} else {
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(9);
		}
	}

	private void initViews() {
		changeLoadingState(1);
		initListView();
	}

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

		// Kept in a field so clearMemory can release it.
		listViewRefreshListener = new IXListViewRefreshListener() {

			@Override
			public void onRefresh() {
				if (isNetWorkConnected()) {
					refreshCurrentTabData();
				}
			}
		};
		listView.setPullRefreshEnable(listViewRefreshListener);

		// Created empty here. notifyAdapterDataChanged refills it from oems and hands it to the
		// adapter.
		listData = new ArrayList<ViewBean>();
		adapter = new ForumAdapter(mContext);
		listView.setAdapter(adapter);

		// Only onOemDelete is overridden; the other ForumListener callbacks keep their base
		// behaviour.
		mListListener = new ForumListener() {
			@Override
			public void onOemDelete(String cdkId) {
				super.onOemDelete(cdkId);
				showDeleteOemConfirm(cdkId);
			}
		};

		adapter.setForumListener(mListListener);
	}

	private void initListHeaderView() {
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_gift_package_header, null);

		oemIcon = (RoundedImageView) headerView.findViewById(R.id.oemIcon);
		oemName = (TextView) headerView.findViewById(R.id.oemName);
		oemDesc = (TextView) headerView.findViewById(R.id.oemDesc);

		listView.addHeaderView(headerView);
	}

	private void initActionBar() {

		back_image.setVisibility(View.GONE);
		layout_title.setVisibility(View.GONE);
		backToGame.setVisibility(View.VISIBLE);

		forum_title_center.setVisibility(View.VISIBLE);
		forum_title_center.setText(getActionBarTitle());
	}

	private String getActionBarTitle() {
		// Uses the "title" argument when it is present and non-empty, and otherwise falls back to
		// a fixed default title.
		String title = "";
		Bundle bundle = getArguments();
		if (bundle != null) {
			title = (String) bundle.getCharSequence("title", "");
		}
		if (StringUtils.isEmpty(title)) {
			title = "礼包";
		}
		return title;
	}

	void showToast(String msg) {
		// Goes through mHandler so worker threads can request a toast, and showToast1 then runs on
		// the handler's thread.
		Message msg1 = mHandler.obtainMessage();
		msg1.what = SHOW_TOAST;
		msg1.obj = msg;
		msg1.sendToTarget();
	}

	@UiThread
	void showToast1(String msg) {
		ToastUtils.getInstance(mContext).showToastSystem(msg);
	}

	private void clearMemory() {
		listData.clear();
		if (oems != null) {
			oems.clear();
		}
		mHandler = null;
		listViewRefreshListener = null;
	}

	@UiThread
	void stopXlistRefreshAndLoadMore() {
		// The 2000 ms delay lets the refresh or load-more animation show briefly, even when the
		// result comes back at once.
		mHandler.sendEmptyMessageDelayed(STOP_LISTVIEW, 2000);
	}

	private void loadSrvData() {
		refreshCurrentTabData();
	}

	/**
	 * pageLoading holds the page in flight, 0 when idle, and -1 when no more data exists. Side
	 * effect: when the result is false, the argument is recorded as the page now loading.
	 */
	boolean validate(int page) {
		boolean ret = false;
		if (pageLoading == -1) {
			stopXlistRefreshAndLoadMore();
			ret = true;
		} else {
			// Example: with pageLoading 0 and page 2, the method returns false and sets
			// pageLoading to 2; a second call for page 2 before it finishes returns true and is
			// skipped.
			if (page == pageLoading) {
				ret = true;
			}
			pageLoading = page;
		}
		return ret;
	}

	boolean isNotMore(List<OemOemBean> objs) {
		boolean ret = false;
		// A null list and an empty list both count as the end of the data.
		if (objs == null || objs.size() == 0) {
			ret = true;
		}

		if (ret) {
			stopXlistRefreshAndLoadMore();
		}
		return ret;
	}

	void refreshCurrentTabData() {
		// A refresh clears the end-of-data marker (-1), so a list that had reached the end can
		// load again.
		pageCount = 0;
		pageLoading = 0;
		loadForumPostsData(1);
	}

	/**
	 * Loads the next page after the last one stored. When no more data exists (-1), this only
	 * stops the list's footer animation.
	 */
	void pullLoadCurrentTabData() {
		if (pageLoading == -1) {
			stopXlistRefreshAndLoadMore();
		} else {
			// Example: with pages 1 and 2 stored, pageCount is 2, so page 3 is requested.
			loadForumPostsData(pageCount + 1);
		}
	}

	void loadForumPostsData(final int page) {
		// Each call starts its own thread. validate is the only guard against overlapping loads of
		// the same page.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadForumPostsData1(page);
			}
		}).start();
	}

	/**
	 * Runs on a worker thread started by loadForumPostsData. UI work goes through showToast and
	 * the handler; changeLoadingState is called directly, and ForumLoadingView runs it on the main
	 * thread.
	 */
	void loadForumPostsData1(int page) {
		if (NetWorkUtils.isNetworkConnected(mContext)) {

			// validate returns true when this page should be skipped: either no more data exists
			// (pageLoading is -1) or the same page is already being loaded.
			if (!validate(page)) {
				try {
					OemRequestBean.GetOemByGameIdRequestBean request = new OemRequestBean.GetOemByGameIdRequestBean();

					AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
					String imsi = RequestBeanUtil.getInstance(mContext).getImei();
					int uid = 0;
					String token = "";
					String _ad_id = MetaUtils.getQdCode(mContext);
					// A non-numeric code makes parseInt throw. The catch below then shows state
					// 16.
					int ad_id = StringUtils.isEmpty(_ad_id) ? 0 : Integer.parseInt(_ad_id);
					String max_id = "";
					String count = ForumUtil.limit + "";
					if (ForumUtil.isLogined(mContext)) {
						uid = accountBean.getUid();
						token = accountBean.getToken();
					}
					// Page 1 always sends an empty max_id so the server starts from the top. Later
					// pages send the last stored id as the cursor.
					if (oems != null && oems.size() > 0 && page != 1) {
						max_id = oems.get(oems.size() - 1).getOemId();
					}

					request.setUid(uid + "");
					request.setToken(token);
					request.setImei(imsi);
					request.setAd_id(ad_id);
					request.setMax_id(max_id);
					request.setCount(count);
					request.setApp_key(PPayCenter.getAppKey());

					// A blocking network call, which is why this runs off the main thread.
					OemResponse<OemData.OemGetOmeByGameIdData> response = rpcOemClient.getOmeByGameId(request.getParams());

					if (response != null) {
						OemData.OemGetOmeByGameIdData data = response.getData();
						// Success is read from the string field is_success. Any value other than
						// "true" (ignoring case) is treated as a failure.
						if (data != null && Boolean.parseBoolean(data.getIs_success())) {
							OemData.OemGetOmeByGameIdUserInfoData _userInfo = data.getUser_info();
							List<OemOemBean> _posts = _userInfo == null ? null : _userInfo.getOem_arr();
							// gameInfo is overwritten on every successful page, with null when
							// user_info is missing.
							gameInfo = _userInfo == null ? null : _userInfo.getGame_arr();

							// processPost runs before the end-of-data check, so a last page that
							// is non-empty is still stored and shown.
							processPost(page, _posts);

							if (data == null || isNotMore(_posts)) {
								// Setting -1 marks the end. The finally block keeps it, and
								// STOP_LISTVIEW then shows the list's no-more footer.
								pageLoading = -1;

								if (page == 1) {
									changeLoadingState(10);
								}

								stopXlistRefreshAndLoadMore();

								// Returning from the try still runs the finally block.
								return;
							} else {
								// Only a non-empty page advances pageCount, so the next pull asks
								// for page + 1.
								pageCount = page;
								pageLoading = 0;
								changeLoadingState(2);
							}

						} else {
							changeLoadingState(16);

							// A fixed message is used unless the server supplied error_msg.
							String errorMsg = "加载失败";
							if (data != null && StringUtils.isNotEmpty(data.getError_msg())) {
								errorMsg = data.getError_msg();
							}
							showToast(errorMsg);
						}
					} else {
						changeLoadingState(16);
					}

				} catch (Exception e) {
					changeLoadingState(16);
					e.printStackTrace();
				} finally {
					// A failed or interrupted load resets pageLoading to 0 so the same page can be
					// requested again. A load that found no more data keeps -1.
					if (pageLoading != -1) {
						pageLoading = 0;
					}
					stopXlistRefreshAndLoadMore();
				}
			}

		} else {
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(9);
			stopXlistRefreshAndLoadMore();
		}
	}

	private void processPost(int page, List<OemOemBean> obj) {
		// Created lazily on the first result, so oems stays null until a load succeeds.
		if (oems == null) {
			oems = new ArrayList<OemOemBean>();
		}

		// A null or empty result leaves oems unchanged, even on page 1. Only a non-empty page 1
		// clears the old list before appending.
		if (obj != null && obj.size() != 0) {

			if (page == 1) {
				oems.clear();
				pageCount = 1;
			}
			oems.addAll(obj);
		}

		stopXlistRefreshAndLoadMore();

		notifyAdapterDataChanged();
	}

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
		case 9: {
			// State 9 is used when the network is off. Reloading retries loading(), and any other
			// event opens the wireless settings.
			loadingView.setListener(new ForumLoadingStateListener() {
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
		}
			break;
		case 10: {
			loadingView.change(10);
			loadingView.setFailedMsg("还没有可用礼包哦~");
			// Only a tap on the view with id setNetwork reruns loading(). onReloading does nothing
			// beyond the base class.
			loadingView.setListener(new ForumLoadingStateListener() {
				@Override
				public void onReloading() {
					super.onReloading();
				}

				@Override
				public void onEvent(View v) {

					int viewId = v.getId();
					if (viewId == R.id.setNetwork) {
						loading();
					}
				}
			});

			loadingView.setReloadingVisibility(View.VISIBLE);
			loadingView.setFailedImgVisibility(View.VISIBLE);
			loadingView.setFailedImgRes(R.drawable.btn_refresh);
			loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
		}
			break;
		case 16: {
			// State 16 reuses the empty-list view (change(10)) with a load-failure message and the
			// same retry listener as state 10.
			loadingView.change(10);
			loadingView.setFailedMsg("加载失败，再试试吧~");
			loadingView.setListener(new ForumLoadingStateListener() {
				@Override
				public void onReloading() {
					super.onReloading();
				}

				@Override
				public void onEvent(View v) {

					int viewId = v.getId();
					if (viewId == R.id.setNetwork) {
						loading();
					}
				}
			});

			loadingView.setReloadingVisibility(View.VISIBLE);
			loadingView.setFailedImgVisibility(View.VISIBLE);
			loadingView.setFailedImgRes(R.drawable.btn_refresh);
			loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
		}
			break;
		default:
			break;
		}
	}

	boolean isNetWorkConnected() {
		boolean ret = true;
		// When offline, shows the toast, switches to state 9 and stops the list animations before
		// returning false.
		if (!NetWorkUtils.isNetworkConnected(mContext)) {
			ret = false;
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(9);
			stopXlistRefreshAndLoadMore();
		}

		return ret;
	}

	/**
	 * synchronized keeps a rebuild from one worker thread from clearing listData while another
	 * worker is filling it. The adapter itself is only touched later, on the handler.
	 */
	synchronized void notifyAdapterDataChanged() {

		if (listData == null) {
			listData = new ArrayList<ViewBean>();
		}

		listData.clear();

		setNormalPost();

		mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
	}

	void setNormalPost() {
		setForumPostViewsData(oems);
	}

	private void setForumPostViewsData(List<OemOemBean> oems) {
		// Empty or null input leaves listData empty, so notifyAdapter shows the empty state.
		if (oems == null || oems.size() == 0) {
			return;
		}

		int size = oems.size();
		for (int i = 0; i < size; i++) {
			OemOemBean bean = oems.get(i);
			String oemType = bean.getOem_type();

			// Entries with an empty type are skipped. Type "5" entries appear only when the
			// isShowPapaGift preference is set, and every other type always appears.
			if (StringUtils.isNotEmpty(oemType)) {
				if(oemType.equals("5") ){
					if(prefDef.isShowPapaGift()){
						// showDivider is true only for the entry at index 0 of oems.
						setPostViewData(i == 0, bean);
					}
				}else{
					setPostViewData(i == 0, bean);
				}
			}
		}


	}

	private void setPostViewData(boolean showDivider, OemOemBean bean) {
		ViewBean viewBean = new ViewBean(27, new GiftItem(showDivider, bean));
		listData.add(viewBean);
	}

	@UiThread
	void notifyAdapter() {
		// Refreshes the header first, so a new gameInfo and new counts appear together with the
		// list.
		refreshForumView();

		// When nothing is stored, the loading view is reset and shows state 10, and the adapter
		// still receives the empty listData.
		if (oems == null || oems.size() == 0) {
			loadingView.reset();
			changeLoadingState(10);
		}


		adapter.setItems(listData);
		adapter.notifyDataSetChanged();
	}

	/* refresh count */
	void refresCdkNum() {
		String desc = "礼包总数%s款，本周新增%s款";

		String _allCount = "0";
		String _weeklyCount = "0";

		if (gameInfo != null) {
			if (StringUtils.isNotEmpty(gameInfo.getOem_count())) {
				_allCount = gameInfo.getOem_count();
			}

			if (StringUtils.isNotEmpty(gameInfo.getNew_add_oem_count())) {
				_weeklyCount = gameInfo.getNew_add_oem_count();
			}
		}

		// Example: counts "12" and "3" fill both %s slots in order.
		desc = String.format(desc, _allCount, _weeklyCount);

		SpannableString ss = new SpannableString(desc);
		// The template has no digits of its own, so indexOf finds the total count. lastIndexOf
		// below finds the weekly count, which comes later, even when both values are equal, such
		// as "5" and "5".
		int l = desc.indexOf(_allCount + "");
		int r = l + (_allCount + "").length();
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e34606")), l, r, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		l = desc.lastIndexOf(_weeklyCount + "");
		r = l + (_weeklyCount + "").length();
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e34606")), l, r, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		oemDesc.setText(ss);
	}

	/* del cdk */
	boolean oemDeleting = false;

	void deleteOem(final String cdkId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				deleteOem1(cdkId);
			}
		}).start();
	}

	void deleteOem1(final String cdkId) {
		if (NetWorkUtils.isNetworkConnected(mContext)) {

			if (!oemDeleting) {
				oemDeleting = true;
				try {
					OemRequestBean.DelCdkRequestBean request = new DelCdkRequestBean();

					AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
					String imsi = RequestBeanUtil.getInstance(mContext).getImei();

					int uid = 0;
					String token = "";

					if (ForumUtil.isLogined(mContext)) {
						uid = accountBean.getUid();
						token = accountBean.getToken();
					}

					// The id is sent as a string, and the same string is matched against getCdk_id
					// in notifyOemDeleted.
					request.setId(cdkId + "");
					request.setUid(uid + "");
					request.setToken(token);
					request.setImei(imsi);
					request.setApp_key(PPayCenter.getAppKey());

					OemResponse<OemData.OemDelCdkData> response = rpcOemClient.delCdk(request.getParams());

					String failMsg = "礼包删除失败";
					String successMsg = "礼包删除成功";
					if (response != null) {
						OemData.OemDelCdkData data = response.getData();
						if (data != null && Boolean.parseBoolean(data.getIs_success())) {
							showToast(successMsg);
							// Local data changes only after the server confirms; a failure leaves
							// the list as it was.
							notifyOemDeleted(cdkId);
						} else {
							showToast(failMsg);
						}
					} else {
						showToast(failMsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cleared in finally, so an exception in the request still allows later
					// deletes.
					oemDeleting = false;
					stopXlistRefreshAndLoadMore();
				}
			}

		} else {
			showToast(getString(R.string.net_connect_failed));
			stopXlistRefreshAndLoadMore();
		}
	}

	private void notifyOemDeleted(String cdkId) {

		// The iterator's remove avoids a ConcurrentModificationException. Every entry with a
		// matching cdk id is removed, and the list is rebuilt after each removal.
		for (Iterator<OemOemBean> it = oems.iterator(); it.hasNext();) {
			OemOemBean oem = it.next();
			if (oem.getCdk_id().equals(cdkId + "")) {
				it.remove();
				notifyAdapterDataChanged();
			}
		}
	}

	private OemConfirmDialog confirmDialog;

	void showDeleteOemConfirm(final String cdkId) {
		// One dialog is created lazily and reused. A request that arrives while it is showing is
		// ignored.
		if (confirmDialog == null) {
			confirmDialog = new OemConfirmDialog(mContext);
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.showConfirmDeleteOem(cdkId);
		}
	}

	/**
	 * A confirmation dialog with a title only (the content area is hidden). Cancel just dismisses
	 * it.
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

			setNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OemConfirmDialog.this.dismiss();
				}
			});
		}


		public void showConfirmDeleteOem(final String cdkId) {
			setTitle("确定要删除礼包？");
			// The positive listener is replaced on every show, so it always deletes the cdkId from
			// the latest request.
			setPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteOem(cdkId);
					OemConfirmDialog.this.dismiss();
				}
			});
			show();
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, and every UI
	 * update from the worker threads goes through this handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case NOTIFY_ADAPTER:
				notifyAdapter();
				break;
			case STOP_LISTVIEW:
				listView.stopRefresh();
				listView.stopLoadMore();

				// After the last page, the footer switches to its no-more state instead of
				// offering to load again.
				if (pageLoading == -1) {
					listView.setNoMore();
				}
				break;
			case REFRESH_OEM_DETAIL: {
				String receivedOemDetailStr = (String) msg.obj;
				refreshOemDetail1(receivedOemDetailStr);
			}
				break;
			case SHOW_TOAST: {
				String _msg = (String) msg.obj;
				showToast1(_msg);
			}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with an Intent carries the "receivedOemDetail" JSON. Other results
		// are ignored.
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

	private void refreshOemDetail1(String receivedOemDetailStr) {
		if (!StringUtils.isEmpty(receivedOemDetailStr)) {
			OemBean.OemDetailBean oemDetailBean = (OemBean.OemDetailBean) JsonMapper.getInstance().fromJson(receivedOemDetailStr, new TypeToken<OemDetailBean>() {
			}.getType());

			// Only a detail marked as received changes the list. The first entry whose OemId
			// equals the detail id is marked received, gets the returned cdk code, and the list is
			// rebuilt.
			if (oemDetailBean.isReceive()) {
				// refresh list
				for (int j = 0; (oems != null && j < oems.size()); j++) {
					OemOemBean giftBean = oems.get(j);
					if (giftBean.getOemId().equals(oemDetailBean.getId())) {
						giftBean.setReceive(true);
						giftBean.setCdk_code(oemDetailBean.getCdk_code());
						notifyAdapterDataChanged();
						break;
					}
				}
			}
		}
	}
}
