/*
 * Shows the list of gift packages the current user has claimed, fetched from a remote service,
 * with pull-to-refresh, load-more and per-item deletion behind a confirm dialog. The view is
 * inflated in onCreate and handed back by onCreateView. Each network call runs on a new thread;
 * fetched items collect in oems, are turned into ViewBeans in listData, and view work is posted
 * back through mHandler (adapter refresh, stopping list animations, toasts). pageLoading and
 * pageCount carry the paging state shared by validate, the load methods and the STOP_LISTVIEW
 * handler.
 */
package com.calrarex.pay.pa.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.core.ForumUtil;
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
import com.calrarex.pay.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class GiftBoxFragment extends Fragment {

	private Context mContext;

	private String TAG = this.getClass().getSimpleName();	
	RpcOemClient rpcOemClient;
	OemBean.OemGameBean gameInfo;
	ForumAdapter adapter;
	
	ForumLoadingView loadingView;
	XListView listView;

	/**
	 * Rebuilt by notifyAdapterDataChanged on worker threads and handed to the adapter on the
	 * handler's thread in notifyAdapter.
	 */
	volatile List<ForumAdapter.ViewBean> listData;

	// for Load more
	int pageCount;
	/**
	 * Page currently requested: 0 after a refresh reset or a finished request, -1 once loads are
	 * refused, in which case validate and pullLoadCurrentTabData stop early.
	 */
	int pageLoading;

	final int STOP_LISTVIEW = 1;
	final int NOTIFY_ADAPTER = 2;
	final int SHOW_TOAST = 3;

	IXListViewRefreshListener listViewRefreshListener;
	/**
	 * Created without a Looper argument, so it runs on the Looper of the thread that builds the
	 * fragment; worker threads reach views only through the messages below.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case STOP_LISTVIEW:
				listView.stopRefresh();
				listView.stopLoadMore();
				// Checked when the message is handled, up to 2 s after it was sent, so the list is
				// marked exhausted only if pageLoading is still -1 at that moment.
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


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is needed here because the layout is inflated in onCreate, before
		// onCreateView is called.
		mContext = getActivity();
		rpcOemClient = new RpcOemClient();
		findViews();
		afterViews();
	}
	
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the view built in findViews; onCreate must have run first or this is null.
		return view;
	}

	private void findViews() {
		// Inflated with a null parent, so the root's layout params are not applied; the fragment
		// manager attaches the returned view.
		view = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_gift_package_fragment, null);
		loadingView =(ForumLoadingView) view.findViewById(R.id.loadingView) ;
		listView = (XListView) view.findViewById(R.id.listView);
	}
	
	

	void afterViews() {
		initViews();
		refreshForumView();
		// initViews already switched to state 1; the loading view is reset and loading() sets
		// state 1 again before fetching.
		loadingView.reset();
		loading();
	}

	private void refreshForumView() {
		if (gameInfo != null) {
			gameInfo.getGame_icon();
			gameInfo.getGame_name();
		}
		refresCdkNum();
	}


	private void loading() {
		changeLoadingState(1);
		// Offline on the first load shows state 9, whose listener can retry loading() or open the
		// wireless settings.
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
		listView.setPreLoadCount(ForumUtil.preloadCount);

		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				if (isNetWorkConnected()) {
					// Asks for page pageCount + 1 unless pageLoading is -1.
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
		/**
		 * temp list 
		 */
		listData = new ArrayList<ForumAdapter.ViewBean>();
		adapter = new ForumAdapter(mContext);
		listView.setAdapter(adapter);
		// The adapter's delete action opens the confirm dialog instead of deleting at once.
		mListListener = new ForumAdapter.ForumListener() {
			@Override
			public void onOemDelete(String cdkId) {
				super.onOemDelete(cdkId);
				showDeleteOemConfirm(cdkId);
			}
		};
		adapter.setForumListener(mListListener );
	}
	
	ForumAdapter.IForumListener mListListener;

	/**
	 * show toast for message 
	 * @param msg
	 */
	void showToast(String msg) {
		// Can be called from worker threads, so the text travels in a SHOW_TOAST message and
		// showToast1 displays it on the handler's thread.
		Message message = mHandler.obtainMessage();
		message.what = SHOW_TOAST;
		message.obj = msg;
		message.sendToTarget();
	}


	@UiThread
	void showToast1(String msg) {
		ToastUtils.getInstance(mContext).showToastSystem(msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearMemory();
	}

	private void clearMemory() {
		listData.clear();
		if (oems!=null) {
			oems.clear();
		}
		// Drops queued STOP_LISTVIEW, NOTIFY_ADAPTER and SHOW_TOAST messages so none of them is
		// handled after onDestroy.
		mHandler.removeCallbacksAndMessages(null);
		listViewRefreshListener = null;
	}


	@UiThread
	void stopXlistRefreshAndLoadMore () {
		// Each call queues its own message with a fixed 2000 ms delay, so one load can lead to
		// several STOP_LISTVIEW messages.
		mHandler.sendEmptyMessageDelayed(STOP_LISTVIEW,2000);
	}

	private void loadSrvData() {
		refreshCurrentTabData();
	}


	/**
	 * check whether the page is already loading or there is no more data
	 * true, skip loading
	 * false, need to load
	 * @param firstLoadPage
	 * @return
	 */
	boolean validate(int firstLoadPage){
		// Example: refreshCurrentTabData sets pageLoading to 0, then validate(1) sees 1 != 0,
		// stores 1 and returns false, so the load runs; a second validate(1) while that request is
		// pending returns true and is skipped.
		boolean ret = false;

		if (pageLoading == -1) {
			// no more data
			stopXlistRefreshAndLoadMore();
			ret = true;
		}else if (firstLoadPage == pageLoading ) {
			ret = true;
		}else {
			pageLoading = firstLoadPage;
			ret = false;
			pageLoading = firstLoadPage;
		}
		return ret ;
	}

	boolean isNotMore(List<OemBean.OemOemBean> objs){
		boolean ret = false;
		if (objs == null ||  objs.size() == 0) {
			ret = true;
		}
		if (ret) {
			stopXlistRefreshAndLoadMore();
		}
		return ret;
	}

	void refreshCurrentTabData() {
		// A refresh clears paging so validate accepts page 1 even after pageLoading was -1.
		pageCount = 0;
		pageLoading = 0;
		loadForumPostsData(1);
	}

	/**
	 * 加载更多，网络数据
	 */
	void pullLoadCurrentTabData() {
		if (pageLoading == -1) {
			stopXlistRefreshAndLoadMore();
		}else {
			loadForumPostsData(pageCount+1);
		}
	}

	


	/**
	 * 加载礼包列表数据
	 */
	void loadForumPostsData( final int page) {
		// myOemList returns its response directly, so the request runs on a separate thread to
		// keep it off the handler's thread.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				loadForumPostsData1( page);
			}
		}).start();
		
	}
	
	void loadForumPostsData1(final int page) {

		if (NetWorkUtils.isNetworkConnected(mContext)) {
			if (!validate(page)) {
				try {
					OemRequestBean.MyOemListRequestBean  request = new OemRequestBean.MyOemListRequestBean();
					
					AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
					RequestBeanUtil.getInstance(mContext);
					String IMEI = RequestBeanUtil.getImei();
					int uid = 0;
					String token= "";
					// When not logged in, uid "0" and an empty token are still sent. The page
					// number is not part of the request; it only decides whether processPost
					// replaces or appends.
					if(ForumUtil.isLogined(mContext)){
						uid = accountBean.getUid();
						token = accountBean.getToken();
					}
					request.setUid(""+uid);
					request.setToken(token);
					request.setImei(IMEI);
					request.setApp_key(PPayCenter.getAppKey());

					OemResponse<OemData.OemMyOemListData> response = rpcOemClient.myOemList(request.getParams());

					if (response != null) {
						OemData.OemMyOemListData data = response.getData();
						// is_success is text parsed by Boolean.parseBoolean, so only "true" in any
						// letter case counts; null or any other text takes the failure branch.
						if (data != null && Boolean.parseBoolean(data.getIs_success())) {
							OemData.OemMyOemListUserInfoData _userInfo =data ==null ? null : data.getUser_info();

							List<OemBean.OemOemBean> _posts =_userInfo == null ? null : _userInfo.getMy_oem_list();
							gameInfo =_userInfo == null ? null : _userInfo.getGame_arr();

							// Runs before the emptiness check, so an empty page still rebuilds
							// listData and posts NOTIFY_ADAPTER.
							processPost(page, _posts);

							if (data == null || isNotMore(_posts) ) {
								pageLoading = -1;
								// Only an empty first page switches to the empty state 10; an
								// empty later page leaves the current list on screen.
								if (page == 1) {
									changeLoadingState(10);
								}
								stopXlistRefreshAndLoadMore();
								return;
							}
							// After a non-empty page, pageCount becomes that page and pageLoading
							// is -1, so validate refuses further loads until refreshCurrentTabData
							// resets it to 0.
							pageCount = page;
							pageLoading = -1;

							changeLoadingState(2);
						}else {
							changeLoadingState(16);
							String showMsg = "加载失败";
							if (data != null && StringUtils.isNotEmpty(data.getError_msg())) {
								showMsg = data.getError_msg();
							}
							showToast(showMsg);
						}
					}else {
						changeLoadingState(16);
					}
				} catch (Exception e) {
					changeLoadingState(16);
					e.printStackTrace();
					return;
				} finally {
					// Also runs on the early returns above. Any value other than -1 goes back to
					// 0: if page 1 throws while pageLoading is 1, it becomes 0 and the next
					// validate(1) lets the retry through.
					if (pageLoading != -1) {
						pageLoading = 0;
					}
					stopXlistRefreshAndLoadMore();
				}

			}
		}else {
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(9);
			stopXlistRefreshAndLoadMore();
		}
	}

	List<OemBean.OemOemBean> oems;	
	/**
	 * Page 1 with data replaces the list and sets pageCount to 1, later pages append, and a null
	 * or empty list leaves oems as it was.
	 */
	private void processPost(int page,List<OemBean.OemOemBean> obj) {
		if (oems == null) {
			oems = new ArrayList<OemBean.OemOemBean>();
		}

		if (obj == null || obj.size() == 0) {
			//if no more data
		}else {

			if (page == 1) {// the first page
				oems.clear();
				pageCount = 1;
			}
			oems.addAll(obj);
		}
		//stop refresh & load more
		stopXlistRefreshAndLoadMore();
		notifyAdapterDataChanged();
	}
	
	@UiThread
	void changeLoadingState(int state){
		// Set on every call; states 10 and 16 override both images further down.
		loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
		loadingView.setFailedImgRes(R.drawable.set_net_butn);
		switch (state) {
		case 1:
			loadingView.change(1);
			break;
		case 2:
			loadingView.change(2);
			break;
		case 9:
			// In state 9 the reload button calls loading() again and any other event opens the
			// wireless settings.
			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
				@Override
				public void onReloading() {
					loading();
				};
				@Override
				public void onEvent(View view) {
					super.onEvent(view);
					ForumUtil.goWirelessSettings(view.getContext());
				}
			});
			loadingView.change(9);
			break;
			
		//加载空view
		case 10:
			// States 10 and 16 share loading view mode 10 and differ only in the message; in both,
			// only an event from the setNetwork view triggers loading().
			loadingView.change(10);
			loadingView.setFailedMsg("您还没有领取过礼包哦~");
			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
				@Override
				public void onReloading() {
					super.onReloading();
				}
				@Override
				public void onEvent(View view) {
					int id = view.getId();
					if(id == R.id.setNetwork){
						loading();
					}
				};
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
				public void onEvent(View view) {
					int id = view.getId();
					if(id == R.id.setNetwork){
						loading();
					}
				};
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


	boolean isNetWorkConnected() {
		boolean isConnected = true;
		// Shared by the pull listeners: when offline it shows the toast and state 9 and stops the
		// list animations before returning false.
		if (!NetWorkUtils.isNetworkConnected(mContext)) {
			isConnected = false;
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(9);
			stopXlistRefreshAndLoadMore();
		}
		return isConnected;
	}

	/**
	 * Synchronized so a load thread and a delete thread cannot interleave clearing and refilling
	 * listData.
	 */
	synchronized void notifyAdapterDataChanged() {
		if (listData == null) {
			listData = new ArrayList<ForumAdapter.ViewBean>();
		}
		listData.clear();		
		setNormalPost();
		mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
	}
	void setNormalPost() {
		setForumPostViewsData(oems);
	}

	private void setForumPostViewsData(List<OemBean.OemOemBean> oems) {
		if (oems == null || oems.size() == 0) {
		}else {
			//把数据源转换成ViewBean
			for (int i = 0; i < oems.size(); i++) {
				OemBean.OemOemBean bean = oems.get(i);
				// Only the first item gets true, which is passed on to GiftPackageItem.
				setPostViewData(i==0,bean);
			}
		}
	}

	private void setPostViewData(boolean isFist,final OemBean.OemOemBean posts) {
		ForumAdapter.ViewBean viewBean = new ForumAdapter.ViewBean(28, new ForumAdapter.ViewBean.GiftPackageItem(isFist,posts));
		listData.add(viewBean );
	}
	

	@UiThread
	void notifyAdapter() {
		refreshForumView();
		// An empty oems switches to the empty state, and the adapter still gets the empty
		// listData.
		if (oems == null || oems.size() == 0) {
			loadingView.reset();
			changeLoadingState(10);
		}
		adapter.setItems(listData);
		adapter.notifyDataSetChanged();
	}


	void refresCdkNum() {
		
	}
	
	
	void deleteOem(final String cdkId){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				deleteOem1(cdkId);
			}
		}).start();
	}
	
	boolean oemDeleting = false;
	void deleteOem1(String cdkId){
		if (NetWorkUtils.isNetworkConnected(mContext)) {
			// While one delete is pending, another call does nothing; the finally block clears the
			// flag on every path.
			if (!oemDeleting) {
				oemDeleting = true;
				try {
					OemRequestBean.DelCdkRequestBean request = new OemRequestBean.DelCdkRequestBean();

					AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
					RequestBeanUtil.getInstance(mContext);
					String IMEI = RequestBeanUtil.getImei();
					int uid = 0;
					String token= "";
					if(ForumUtil.isLogined(mContext)){
						uid = accountBean.getUid();
						token = accountBean.getToken();
					}
					request.setId(""+cdkId);
					request.setUid(""+uid);
					request.setToken(token);
					request.setImei(IMEI);
					request.setApp_key(PPayCenter.getAppKey());
					
					OemResponse<OemData.OemDelCdkData> response = rpcOemClient.delCdk(request.getParams());
				
					String showMsg = "礼包删除失败";
					String showMsgSucc = "礼包删除成功";
					if (response != null) {
						OemData.OemDelCdkData  data = response.getData();
						if (data != null && Boolean.parseBoolean(data.getIs_success())) {
							showToast(showMsgSucc);
							// The local list changes only after the server reports success, so a
							// failed delete leaves the item shown.
							notifyOemDeleted(cdkId);							
						}else {
							showToast(showMsg);
						}
					}else {
						showToast(showMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					oemDeleting = false;
					stopXlistRefreshAndLoadMore();
				}
			}
		}else {
			showToast(getString(R.string.net_connect_failed));
			stopXlistRefreshAndLoadMore();
		}
	
	}
	
	private void notifyOemDeleted(String cdkId) {
		// The loop breaks right after remove because advancing a for-each iterator over an
		// ArrayList changed inside the loop throws ConcurrentModificationException; only the first
		// item with that id is removed.
		for (OemBean.OemOemBean oem : oems) {
			if (oem.getCdk_id().equals(""+cdkId)) {
				oems.remove(oem);
				notifyAdapterDataChanged();
				// the list was modified, so stop iterating
				break;
			}
		}
	}
	
	private OemConfirmDialog confirmDialog ;
	void showDeleteOemConfirm(String cdkId){
		// One dialog is created lazily and reused; a delete request made while it is showing is
		// ignored.
		if (confirmDialog == null) {
			confirmDialog = new OemConfirmDialog(mContext);
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.showConfirmDeleteOem(cdkId);
		}
	}
	
	class OemConfirmDialog extends ForumDialog{

		public OemConfirmDialog(Context context) {
			super(context);
			initWithContext(context);
		}
		
		/**
		 * The negative button only dismisses, so it is set once; the positive listener is set on
		 * each show so it holds that call's cdkId.
		 */
		private void initWithContext(final Context context){
			setPositiveText("确定");
			setNegativeText("取消");
			setContentVisibility(View.GONE);
			
			View.OnClickListener negativeListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			};
			
			setNegativeListener(negativeListener);
		}
		//显示删除礼包的dialog
		public void showConfirmDeleteOem(final String cdkId) {
			setTitle("确定要删除礼包？");
		
			View.OnClickListener positiveListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// deleteOem starts its thread and the dialog closes at once without waiting
					// for the result.
					deleteOem(cdkId);
					dismiss();
				}
			};
			
			setPositiveListener(positiveListener);
			
			show();
		}
		
	}


}
