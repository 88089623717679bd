/*
 * Hosts a WebView page that opens at a start URL taken from the fragment arguments, switches the
 * title bar and a loading or failure view as pages load, and exposes a JavaScript bridge for
 * account, preference and navigation actions. onCreate reads the arguments into urlFirst and url.
 * onCreateView finds the views, and afterview normalizes url and calls loadWebView, which installs
 * MyWebViewClient and MyJavaScriptInterface. The client callbacks keep url set to the current page
 * and record failUrl. goBack, refreshActionBar and showMainWebview compare these against urlFirst.
 * Bridge methods run on the WebView's bridge thread, so those that touch views post to mHandler.
 */
package com.calrarex.pay.pa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.callback.CommonWebCallback;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.Utile.LogUtil_;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.GetSdkMainResponse;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.LJWebView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * LJWebView calls back into this fragment through noMethod, showMainWebview and the custom-view
 * hooks once afterview has passed it to setMethodListenter.
 */
public class CommonWebFragment extends Fragment implements LJWebView.FindMethod, CommonWebCallback {
	String TAG = "CommonWebFragment";

	/**
	 * Argument keys read by getExtraData. The action bar type chooses the title layout in
	 * refreshActionBar: 0 gives a centered title, 1 gives a back arrow with a left-aligned title.
	 */
	public static final String KEY_ACTION_BAR_TYPE = "key_action_bar_type";
	public static final String KEY_ACTION_BAR_TITLE = "key_action_bar_title";
	public static final String KEY_FIRST_URL = "key_first_url";
	private Activity context;

	/**
	 * urlFirst is set once from the arguments. url follows the page being shown. failUrl holds the
	 * current page's URL after it failed and is cleared when that page starts again.
	 */
	String urlFirst = "";
	String url = "";
	String failUrl = "";
	boolean refreshWhenResume = false;

	private TextView layout_title;
	private LJWebView web;
	private ForumLoadingView loadingView;
	private FrameLayout video_view;

	private ImageView back_image;
	private ImageView backToGame;
	private TextView forum_title_center;

	/**
	 * Bound to the looper of the thread that builds the fragment; bridge methods post here so that
	 * view work runs off the bridge thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// getDir creates the private cacheH5 directory if it is absent.
		File appCacheDir = new File(context.getApplicationContext().getDir("cacheH5", Context.MODE_PRIVATE).getPath());
		Log.e(TAG, "appCacheDir path="+appCacheDir.getAbsolutePath());
		// Must run before onCreateView, because afterview and refreshActionBar read url and
		// urlFirst.
		getExtraData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the current page rather than the start page, and only after the page has turned
		// this on through the bridge.
		if (refreshWhenResume) {
			loadWebView(url);
		}
	}

	private void getExtraData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			actionBarType = bundle.getInt(KEY_ACTION_BAR_TYPE, 0);
			actionBarTitle = (String) bundle.getCharSequence(KEY_ACTION_BAR_TITLE, "");
			urlFirst = (String) bundle.getCharSequence(KEY_FIRST_URL, "");
			url = urlFirst;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.f_gift_fragment, null);
		findViews(view);
		afterview();
		return view;
	}

	private void findViews(View view) {
		back_image = (ImageView) view.findViewById(R.id.back_image);
		forum_title_center = (TextView) view.findViewById(R.id.forum_title_center);
		layout_title = (TextView) view.findViewById(R.id.layout_title);
		web = (LJWebView) view.findViewById(R.id.web);
		loadingView = (ForumLoadingView) view.findViewById(R.id.loadingView);
		video_view = (FrameLayout) view.findViewById(R.id.video_view);

		backToGame = (ImageView) view.findViewById(R.id.backToGame);
		backToGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		back_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// Runs before afterview, so url still equals urlFirst here and the centered title is
		// shown.
		refreshActionBar();
	}

	@SuppressLint("JavascriptInterface")
	void afterview() {
		if (url.contains("http://") || url.contains("https://") || url.contains("file://") ) {
		} else {
			url = "http://" + url;
		}
		loadingView.reset();
		// State 1 shows the loading indicator until a client callback moves it on.
		changeLoadingState(1);
		Log.d("ssssssssssss", "url="+url);
		
		loadWebView(url);
		web.setMethodListenter(this);
	}

	int actionBarType = 0;
	String actionBarTitle = "";

	/**
	 * backToGame is always shown. The start page and type 0 show the centered title, type 1 shows
	 * the back arrow with the left title, and any other type leaves both titles hidden.
	 */
	void refreshActionBar() {
		// 显示左右返回按钮
		backToGame.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.GONE);
		layout_title.setVisibility(View.GONE);
		forum_title_center.setVisibility(View.GONE);
		if (url.equals(urlFirst)) {
			forum_title_center.setVisibility(View.VISIBLE);
			forum_title_center.setText(actionBarTitle);
		} else if (this.actionBarType == 0) {
			forum_title_center.setVisibility(View.VISIBLE);
			forum_title_center.setText(actionBarTitle);
		} else if (this.actionBarType == 1) {
			back_image.setVisibility(View.VISIBLE);
			layout_title.setVisibility(View.VISIBLE);
			layout_title.setText(actionBarTitle);
		}
	}

	/**
	 * Only when the page is not the start page and the WebView has history does it call the page's
	 * papaBackPageUp function instead of going back natively. It returns true even when offline,
	 * so the key press is consumed. It returns false on the start page so the caller can handle
	 * the key itself.
	 */
	boolean goBack() {
		boolean ret = false;
		try {
			WebView webView = web.getWebView();
			if (!url.equals(urlFirst) && webView.canGoBack()) {
				if (NetWorkUtils.isNetworkConnected(context)) {
					webView.loadUrl("javascript:papaBackPageUp()");
				} else {
					ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
				}
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Native counterpart of goBack, reached through noMethod. It steps back in WebView history
	 * under the same start-page and history condition.
	 */
	void noPapaPageUpMethod() {
		try {
			WebView webView = web.getWebView();
			if (!url.equals(urlFirst) && webView.canGoBack()) {
				webView.goBack();
			} else {
				boolean oneKeyBack = false;
				if (oneKeyBack && context != null) {
					context.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void loadWebView(String url) {
		Logger.d(TAG, "loadWebView() called.");
		if (NetWorkUtils.isNetworkConnected(context)) {
			web.setVisibility(View.VISIBLE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
			// Converts 3 dp to pixels; at density 2.0 the progress bar is 6 px high.
			web.setBarHeight((int) (3 * density));
			web.setClickable(true);
			web.setUseWideViewPort(true); // 将图片调整到适合webview的大小
			web.setSupportZoom(false); // 不支持缩放
			web.setBuiltInZoomControls(false);// 不显示缩放控件
			web.setJavaScriptEnabled(true);
			// Every load goes to the network, so reloading a page always fetches it again.
			web.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不缓存，总是从网络下载
			web.setWebViewClient(new MyWebViewClient(context));
			web.addJavascriptInterface(new MyJavaScriptInterface());
			web.loadUrl(url);
		} else {
			changeLoadingState(9);
			ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
		}
	}

	void changeLoadingState(int state) {
		// These default images are set on every call, and case 16 replaces them after its own
		// setup.
		loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
		loadingView.setFailedImgRes(R.drawable.set_net_butn);
		switch (state) {
		case 1:
			loadingView.change(1);
			break;
		case 2:
			loadingView.change(2);
			break;
		case 4:
			loadingView.change(4);
			break;
		case 9:
			// Offline state: reload retries the current url, and the event button opens the system
			// wireless settings.
			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
				@Override
				public void onReloading() {
					loadWebView(url);
				}

				@Override
				public void onEvent(View view) {
					super.onEvent(view);
					ForumUtil.goWirelessSettings(view.getContext());
				}
			});
			loadingView.change(9);
			break;
		case 16:
			// Load failure maps to view state 10. Retry is wired to onEvent for the setNetwork id,
			// not to onReloading.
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
					if (id == R.id.setNetwork) {
						loadWebView(url);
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

	@Override
	public void noMethod() {
		noPapaPageUpMethod();
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback, WebChromeClient client) {

	}

	@Override
	public void onHideCustomView() {

	}

	@Override
	public void showMainWebview() {
		// When the page that failed is still the current url, the failure view stays. Otherwise,
		// if the WebView is hidden, the loaded state is shown.
		if (failUrl != null && failUrl.equals(url)) { // 判断，是刷新当前错误页面，还是刷新一个新的页面
			loadingView.reset();
			changeLoadingState(16);
		} else if (web.getVisibility() != View.VISIBLE) {
			changeLoadingState(2);
		}
	}

	/** Whether a link stays with the first page's site, where the JS bridge may reach it; ShareWebActivity asks it too. */
	static boolean isSameOrigin(String first, String target) {
		// The start URL gets the same scheme normalization as afterview, so that a bare host still
		// parses with a host part.
		if (!(first.contains("http://") || first.contains("https://") || first.contains("file://"))) {
			first = "http://" + first;
		}
		Uri a = Uri.parse(first);
		Uri b = Uri.parse(target);
		// the same host may move from http to https, not back
		return a.getScheme() != null && (a.getScheme().equalsIgnoreCase(b.getScheme())
				|| "http".equalsIgnoreCase(a.getScheme()) && "https".equalsIgnoreCase(b.getScheme()))
				&& String.valueOf(a.getHost()).equalsIgnoreCase(String.valueOf(b.getHost()))
				&& a.getPort() == b.getPort();
	}

	class MyWebViewClient extends WebViewClient {
		private final Context mContext;

		public MyWebViewClient(Context context) {
			mContext = context;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d(TAG, "onPageStarted() called." + url);

			changeLoadingState(1);
			// requestUrl is the fragment's url before this start is recorded. If the failed page
			// restarts at that same URL it is treated as a retry and failUrl is cleared. Otherwise
			// the new URL is recorded only when online.
			String requestUrl = CommonWebFragment.this.url;
			if (failUrl != null && failUrl.equals(requestUrl) && url.equals(requestUrl)) { // 此时返回上一页面
				failUrl = "";
			} else if (NetWorkUtils.isNetworkConnected(context)) {
				CommonWebFragment.this.url = url;
			} else { // 无网络
				ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading() called.");
			if (NetWorkUtils.isNetworkConnected(context)) {
				// Same-origin web or file links load in place and become the current url. Every
				// other URL, including custom schemes, goes to an external ACTION_VIEW intent.
				if ((url.startsWith("http") || url.startsWith("https") || url.startsWith("file://")) && isSameOrigin(urlFirst, url)) {
					view.loadUrl(url);
					CommonWebFragment.this.url = url;
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						CommonWebFragment.this.startActivity(intent);
					} catch (Exception e) {
						// Thrown, for example, when no installed app handles the URI; the link is
						// then ignored.
						e.printStackTrace();
					}
				}
			} else {
				ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
			}
			// Always true, so the WebView never follows a link on its own; every load goes through
			// the branches above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d(TAG, "onPageFinished() called." + url);

			// This data URL is treated as the WebView's built-in error page and switches to the
			// failure state.
			if (url.equals("data:text/html,chromewebdata")) {
				changeLoadingState(16);
			} else {
				view.getSettings().setBlockNetworkImage(false);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.log(TAG, "onReceivedError() called." + failingUrl);
			// url here is the fragment's field, so only a failure of the current page is recorded;
			// failing subresources are ignored.
			if (failingUrl != null && failingUrl.equals(url)) {
				CommonWebFragment.this.failUrl = failingUrl; // 全局变量
			}
			// Replaces the stock error page with an empty document.
			view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		WebView webView = web.getWebView();
		// Writes the WebView's back-forward list into the fragment's saved state.
		webView.saveState(outState);
	}

	@Override
	public boolean onKeydown(int keyCode, KeyEvent event) {
		// true tells the host that the key was consumed by page navigation.
		return this.goBack();
	}

	/**
	 * Clears only the back-forward list. Afterwards canGoBack is false, so goBack returns false.
	 */
	public void clearWebViewCache() {
		WebView webView = web.getWebView();
		webView.clearHistory();
	}
	/**
	 * Depth first: children are removed before their directory, because File.delete only removes
	 * empty directories.
	 */
	public void deleteFile(File file) {
		Log.i(TAG, "delete file path=" + file.getAbsolutePath());
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	public static void clearCookies(Context context) {
		// createInstance is called before CookieManager is used, for platform versions that need
		// the sync manager set up first.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Methods the page calls from JavaScript. Calls arrive on the bridge thread, so methods that
	 * change views post to mHandler, while those that only read or store values run directly.
	 */
	class MyJavaScriptInterface {
		@JavascriptInterface
		public String uid() {
			// getAccountBean never returns null, so without an account this returns whatever an
			// empty AccountBean holds, concatenated as a string.
			return "" + getAccountBean().getUid();
		}

		@JavascriptInterface
		public String token() {
			return "" + getAccountBean().getToken();
		}

		@JavascriptInterface
		public String device_id() {
			// The instance is obtained before the static getImei read.
			RequestBeanUtil.getInstance(context);
			return RequestBeanUtil.getImei();
		}

		@JavascriptInterface
		public String app_key() {
			return PPayCenter.getAppKey();
		}

		@JavascriptInterface
		private AccountBean getAccountBean() {
			// Falls back to an empty bean so the token and uid bridge methods never dereference
			// null.
			AccountBean ret = AccountUtil.getInstance(context).getAccountData();
			if (ret == null) {
				ret = new AccountBean();
			}
			return ret;
		}

		@JavascriptInterface
		public void go_game() {
			context.finish();
		}

		@JavascriptInterface
		public void auto_login(int num) {
			// The page encodes the flag as 1 for on and 2 for off; any other number is ignored.
			// getAutoLogin returns the same encoding.
			switch (num) {
			case 1:// 开启
				PrefUtil.getInstance(context).setAutoLogin(true);
				break;
			case 2:// 关闭
				PrefUtil.getInstance(context).setAutoLogin(false);
				break;
			default:
				break;
			}
		}

		@JavascriptInterface
		public int getAutoLogin() {
			boolean autoLogin = PrefUtil.getInstance(context).getAutoLogin();
			return autoLogin ? 1 : 2;
		}

		@JavascriptInterface
		public void copyToClipboard(String s) {
			if (StringUtils.isNotEmpty(s)) {
				ForumUtil.copyToClickBoard(context, s);
			}
		}

		@JavascriptInterface
		public void goForumPost(String pid) {
			if (StringUtils.isNotEmpty(pid)) {
				ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
				// A non-numeric pid makes parseInt throw before any navigation happens.
				bean.setPid(Integer.parseInt(pid));
				ForumUtil.goForumPostActivity(context, bean);
			}
		}

		@JavascriptInterface
		public void goSysBrowser(String url) {
			if (StringUtils.isNotEmpty(url)) {
				ForumUtil.goSysBrowser(context, url);
			}
		}

		@JavascriptInterface
		public void goBrowser(String url) {
			if (StringUtils.isNotEmpty(url)) {
				IntentDateBean bean = new IntentDateBean();
				bean.setLink_type_val(url);
				ForumUtil.goShareWebActivity(context, bean);
			}
		}

		@JavascriptInterface
		public void setActionBar(final int type, final String title) {
			// Applied on the handler thread. Because refreshActionBar checks url first, the start
			// page keeps the centered title whatever type is sent.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					actionBarType = type;
					actionBarTitle = title;
					refreshActionBar();
				}
			});
		}

		@JavascriptInterface
		public void tokenFailure() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Dialog dialog = DialogUtils.createTokenFailedDialog(context);
					dialog.show();
				}
			});
		}
		
		@JavascriptInterface
		public void refreshWhenResume(boolean flag) {
			// Only a flag, read later by onResume, so no post is needed.
			refreshWhenResume = flag;
		}
		
		@JavascriptInterface
		public void putCustomData(String key, String val) {
			PrefUtil.getInstance(context).putString(key, val);
		}
		@JavascriptInterface
		public String getCustomData(String key, String defVal) {
			return PrefUtil.getInstance(context).getString(key, defVal);
		}
		@JavascriptInterface
		public String getSdkVersion() {
			return RPCClient.VERSION;
		}
		@JavascriptInterface
		public boolean checkNetWork() {
			return NetWorkUtils.isNetworkConnected(context);
		}
		@JavascriptInterface
		public void buindPhoneSuccess(String mobile) {
			AccountBean currentAccount = AccountUtil.getInstance(context).getAccountData();
			// With no stored account the mobile number is dropped.
			if (currentAccount != null) {
				currentAccount.setMobile(mobile);
				AccountUtil.getInstance(context).saveAccountData(currentAccount);
			}
		}

		@JavascriptInterface
		public void logoutAccount() {
			// Logs out first, clears the float window flag, then finishes this activity and opens
			// the login screen from it.
			AccountUtil.getInstance(context).accountLoginOut(context);
			MGMainActivity.showFloatWindow = false;
			context.finish();
			Intent intent = new Intent(context, PALoginActivity.class);
			context.startActivity(intent);
		}

		@JavascriptInterface
		public void cleanHistory() {// h5调用清除缓存的方法
			try {
				clearWebViewCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void setMenu(String memu) {
			Gson gson = new Gson();
			Type sdkMainType = new TypeToken<AccountCommonResponse<GetSdkMainResponse>>() {
			}.getType();
			AccountCommonResponse<GetSdkMainResponse> sdkMainRes = null;
			// Malformed JSON leaves sdkMainRes null and the call returns without changes.
			try {
				sdkMainRes = gson.fromJson(memu, sdkMainType);
			} catch (Exception e) {
			}
			if (sdkMainRes == null) {
				return;
			}
			// Only a zero error with a success flag stores the user info.
			if (sdkMainRes.getError() == 0 && sdkMainRes.getData().isIs_success()) {
				PrefUtil.getInstance(context).setSdkMain(sdkMainRes.getData().getUser_info());
			}
		}
		
		@JavascriptInterface
		public void cleanRedDot(final boolean flag) {
			// Sets the static flag on PALoginActivity in all cases. The bigCenterRound view is
			// toggled only when the host activity is an MGMainActivity and that view exists.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						if (flag == true) {
							PALoginActivity.showMsgPoint = true;
							MGMainActivity mainActivity;
							if (getActivity() instanceof MGMainActivity) {
								mainActivity = (MGMainActivity) getActivity();
								if (MGMainActivity.bigCenterRound != null) {
									MGMainActivity activity = (MGMainActivity) getActivity();
									activity.bigCenterRound.setVisibility(View.VISIBLE);
								}
							}
						} else {
							PALoginActivity.showMsgPoint = false;
							if (getActivity() instanceof MGMainActivity) {
								MGMainActivity mainActivity = (MGMainActivity) getActivity();
								if (MGMainActivity.bigCenterRound != null) {
									MGMainActivity activity = (MGMainActivity) getActivity();
									activity.bigCenterRound.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception e) {
						LogUtil_.logVerbos("e-----------" + e);
					}
				}
			});
		}
		
		@JavascriptInterface
		public void setUserInfo(String acc, String password, String token, int uid) {
			// Each history entry whose key contains the marker 游客 is moved under acc with the new
			// credentials, and the map is saved. For example, keys {"游客1", "bob"} with acc "alice"
			// become {"alice", "bob"}. When several keys match, each is put under acc in turn, so
			// the last one wins.
			Map<String, AccountBean> map = PrefUtil.getInstance(context).getAllAccountHistory();
			if (map != null) {
				// iterate over a snapshot, the map is modified inside the loop
				for (String key : new ArrayList<String>(map.keySet())) {
					if (key.contains("游客")) {
						AccountBean ab = map.get(key);
						ab.setAccount(acc);
						ab.setUid(uid);
						ab.setPass(password);
						ab.setToken(token);
						map.put(acc, ab);
						map.remove(key);
						PrefUtil.getInstance(context).setAllAccountHistory(map);
						
						// These updates run once for each matched key, and never when no key
						// matches.
						AccountBean currentAccount = AccountUtil.getInstance(context).getAccountData();
						if (currentAccount != null) {
							currentAccount.setAccount(acc);
							currentAccount.setUserName(acc);
							currentAccount.setUid(uid);
							currentAccount.setPass(password);
							currentAccount.setToken(token);
							AccountUtil.getInstance(context).saveAccountData(currentAccount);
						}
						
						AccountBean accountlast = PrefUtil.getInstance(context).getLastAccount();
						// The last account and the sdcard copy are updated only while their
						// account name still contains the marker.
						if (accountlast != null && accountlast.getAccount().contains("游客")) {
							accountlast.setAccount(acc);
							accountlast.setUserName(acc);
							accountlast.setUid(uid);
							accountlast.setToken(token);
							accountlast.setPass(password);
							PrefUtil.getInstance(context).setLastAccount(accountlast);
						}
						
						AccountBean accountFromeSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();
						if (accountFromeSdcard != null && accountFromeSdcard.getAccount().contains("游客")) {
							accountFromeSdcard.setAccount(acc);
							accountFromeSdcard.setUserName(acc);
							accountFromeSdcard.setUid(uid);
							accountFromeSdcard.setToken(token);
							accountFromeSdcard.setPass(password);
							AccountUtil.getInstance(context).setAccountToSdcard(accountFromeSdcard);
						}
					}
				}
			}
		}
		
		@JavascriptInterface
		public void intentToPapaPayCenter() {
			// Runs directly on the bridge thread, unlike startIntent, which posts first.
			IntentUtil.getInstance(context).intentPapaAppPay(context);
		}
		
		@JavascriptInterface
		public void startIntent(final String json) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The page's JSON is passed unchanged to IntentUtil on the handler thread.
					IntentUtil.getInstance(context).intentPapa(context, json);
				}
			});
		}
		
		@JavascriptInterface
		public void intentQQ(final String qqNumber) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The number is concatenated into a chat deep link unchanged. If no app
						// handles it, the exception is caught and nothing opens.
						String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
