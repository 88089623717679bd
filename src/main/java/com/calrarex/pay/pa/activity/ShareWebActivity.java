/*
 * Shows a web page in an LJWebView and exposes a JavaScript bridge through which the page can
 * change the action bar, screen orientation, saved account and preference data, and open other
 * screens. onCreate reads the intent extras, may stop the floating-window service, inflates the
 * views and restores WebView state, then afterview builds the URL and starts loading.
 * WebViewClientXY switches between the web view and the failure panel using isError and the show
 * methods, keeps same-origin links inside the WebView and hands other links to an external
 * activity. Bridge methods that change views post their work to mHandler. The fields url,
 * actionBarType, actionBarTitle, refreshWhenResume and defaultScreenState are shared by the
 * bridge, the back handling and the lifecycle methods.
 */
package com.calrarex.pay.pa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.UiThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.SystemInfoUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.SdkMainBean;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.widget.LJWebView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 分享activity
 */
public class ShareWebActivity extends BaseFragmentActivity implements LJWebView.FindMethod {

	String TAG = "ShareWebActivity";
	/**
	 * Created while the activity is constructed, so it is bound to the main looper. Runnables
	 * posted by bridge methods, which WebView calls on its own JavaScript thread, therefore run
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler();
	RelativeLayout weblayout;
	LJWebView web;
	FrameLayout video;
	/**
	 * Holds the full-screen view the page supplied. While it is non-null, inCustomView is true and
	 * Back leaves full screen instead of navigating.
	 */
	private View xCustomView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	LinearLayout layout_share;
	private long lastClick;
	IntentDateBean intentdate;
	LinearLayout loding_faile;
	LinearLayout loding_layout;
	private String shareJson = null;
	private Context context;
	/**
	 * Holds the page currently shown. It starts with the scheme-completed link and is replaced
	 * whenever a same-origin link is followed. Back handling compares it with urlFirst.
	 */
	private String url;
	private String urlFirst;
	private ImageView back_image, backToGame;
	private TextView forum_title_center;
	private TextView layout_title;
	/**
	 * Set by onReceivedError and cleared only by the retry in loding_faile. While it is true,
	 * every onPageFinished shows the failure panel.
	 */
	private boolean isError = false;
	private boolean startLogling = false;
	public final static String KEY_INTENTDATE = "key_intentdate";
	TextView failedMessage;

	private View actionBarLayout;

	/**
	 * Comes from the KEY_FLOAT_ICON extra and defaults to false. When true, the floating-window
	 * service is stopped in onCreate and started again in onDestroy.
	 */
	private boolean keyFloatIcon;
	

	public final static String KEY_FLOAT_ICON = "key_float_icon";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ForumUtil.putBackToGame(context);
		// Must run before hideFloatIcon, which reads keyFloatIcon, and before afterview, which
		// reads intentdate.
		getIntentData();
		hideFloatIcon();
		// Assigns web, so it has to come before restoreState below.
		findViews();
		// 恢复WebView的状态
		if (savedInstanceState != null) {
			// If restoring fails, the exception is only logged and creation goes on. afterview
			// loads the URL in either case.
			try {
				web.getWebView().restoreState(savedInstanceState);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		afterview();
	}
	
	private void hideFloatIcon() {
		if(keyFloatIcon) {
			stopService(new Intent(this, FloatWindowService.class));
		}
		
	}
	
	private void showFloatIcon() {
		if(keyFloatIcon) {
			Intent intent = new Intent(this, FloatWindowService.class);
			startService(intent);
		}
	}

	private void getIntentData() {
		// afterview reads the link value from this extra.
		intentdate = (IntentDateBean) getIntent().getSerializableExtra(KEY_INTENTDATE);
		keyFloatIcon = getIntent().getBooleanExtra(KEY_FLOAT_ICON, false);
	}

	private void findViews() {
		setContentView(R.layout.share_activity_layout);
		// actionBar

		actionBarLayout = findViewById(R.id.actionbarLayout);
		
		video = (FrameLayout) findViewById(R.id.video_view);
		back_image = (ImageView) findViewById(R.id.back_image);
		forum_title_center = (TextView) findViewById(R.id.forum_title_center);
		layout_title = (TextView) findViewById(R.id.layout_title);
		backToGame = (ImageView) findViewById(R.id.backToGame);

		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		weblayout = (RelativeLayout) findViewById(R.id.weblayout);
		web = (LJWebView) findViewById(R.id.web);
		loding_layout = (LinearLayout) findViewById(R.id.loding_layout);
		loding_faile = (LinearLayout) findViewById(R.id.loding_faile);
		failedMessage = (TextView) findViewById(R.id.failedMessage);
		View setNetwork = findViewById(R.id.setNetwork);
		// A single listener serves the retry panel, the back arrow and the network-settings
		// button, dispatching by view id.
		View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.loding_faile) {
					loding_faile();
				} else if (id == R.id.back_image) {
					back_imag();
				} else if (id == R.id.setNetwork) {
					setNetwork();
				}
			}
		};
		
		loding_faile.setOnClickListener(mClickListener);
		back_image.setOnClickListener(mClickListener);
		setNetwork.setOnClickListener(mClickListener);
		backToGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForumUtil.backToGame();
				
			}
		});
	}

	void afterview() {
		Log.d(TAG, "afterView() called.");
		final IntentDateBean intent = intentdate;
		url = intent.getLink_type_val();
		urlFirst = intent.getLink_type_val();
		if (!url.contains("http://") && !url.contains("https://")
				&& !url.contains("file://")) {
			url = "http://" + url;
		}
		lodeWebView(url);
		// The title comes from the intent object only when that object is a String. Otherwise it
		// stays "".
		if(intent!=null&&(intent.getObject() instanceof String)){
			actionBarTitle = (String) intent.getObject();
		}
		// actionBarType is still -1 here, so the default layout with the back arrow and
		// left-aligned title is used.
		refreshActionBar();
		failedMessage.setText("网页加载失败，再试试吧~");
		web.setMethodListenter(this);
	}
	
	/**
	 * Values: 0 shows back-to-game and a centred title; 1 shows back-to-game, the back arrow and
	 * the left title; any other value shows the back arrow and the left title.
	 */
	int actionBarType = -1;
	String actionBarTitle = "";
	/**
	 * Hides all four views first and then reveals those the type needs, so a change of type never
	 * leaves views from the previous type visible.
	 */
	void refreshActionBar(){
		backToGame.setVisibility(View.GONE);
		back_image.setVisibility(View.GONE);
		layout_title.setVisibility(View.GONE);
		forum_title_center.setVisibility(View.GONE);
		if(actionBarType==0){
			backToGame.setVisibility(View.VISIBLE);
			forum_title_center.setVisibility(View.VISIBLE);
			forum_title_center.setText(actionBarTitle);
		}else if(actionBarType==1){
			backToGame.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			layout_title.setVisibility(View.VISIBLE);
			layout_title.setText(actionBarTitle);
		}else{
			back_image.setVisibility(View.VISIBLE);
			layout_title.setVisibility(View.VISIBLE);
			layout_title.setText(actionBarTitle);
		}
	}

	@Override
	protected void onPause() {
		if (web != null) {
			try {
				// Calls onPause through reflection. Any of the three reflection exceptions is only
				// logged, and super.onPause still runs.
				Method method = web.getWebView().getClass()
						.getMethod("onPause");
				method.invoke(web.getWebView(), (Object[]) null);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (web != null) {
			web.getWebView().onResume();
			// The page turns this flag on through the bridge. From then on, every resume reloads
			// the current page.
			if (refreshWhenResume) {
				web.getWebView().reload();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		web.loadUrl("");
		// Paired with hideFloatIcon in onCreate, so the service comes back only if it was stopped.
		showFloatIcon();
	}

	@UiThread
	void showLoding() {
		Log.d(TAG, "showLoding() called.");
		loding_layout.setVisibility(View.GONE);
		loding_faile.setVisibility(View.GONE);
		if (web != null) {
			web.setVisibility(View.VISIBLE);
		}
	}

	@UiThread
	void showLodingFailed() {
		Log.d(TAG, "showLodingFailed() called.");
		loding_faile.setVisibility(View.VISIBLE);
		loding_layout.setVisibility(View.GONE);
		if (web != null) {
			web.setVisibility(View.GONE);
		}
	}

	@UiThread
	void showMain() {
		Log.d(TAG, "showMain() called.");
		loding_faile.setVisibility(View.GONE);
		loding_layout.setVisibility(View.GONE);
		if (web != null) {
			web.setVisibility(View.VISIBLE);
		}
	}

	// 加载失败点击
	void loding_faile() {
		Log.d(TAG, "loding_faile() called.");
		if (web != null) {
			isError = false;
			lodeWebView(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void lodeWebView(String url) {
		Log.d(TAG, "lodeWebView() called.");
		// 判断网络
		if (NetWorkUtils.isNetworkConnected(this)) {
			web.setVisibility(View.VISIBLE);
			DisplayMetrics metrics = new DisplayMetrics();
			float density = context.getApplicationContext().getResources()
					.getDisplayMetrics().density;
			// Converts 3 dp to pixels. At density 2.0 the cast gives 6.
			web.setBarHeight((int) (3 * density));
			web.setClickable(true);
			web.setUseWideViewPort(true);
			web.setSupportZoom(false);
			web.setBuiltInZoomControls(false);
			web.setJavaScriptEnabled(true);
			// LOAD_NO_CACHE makes every load go to the network instead of the cache.
			web.setCacheMode(WebSettings.LOAD_NO_CACHE);
			web.setWebViewClient(new WebViewClientXY(context));
			web.addJavascriptInterface(new WebJSPInterfaceMethedBean());
			web.loadUrl(url);
		} else {
			showLodingFailed();
		}
	}

	/**
	 * If the page is still the first one, finish is requested. With a WebView and a network
	 * connection, the page's papaBackPageUp function is then asked to handle Back. Otherwise the
	 * activity finishes.
	 */
	void back_imag() {
		Log.d(TAG, "back_imag() called.");
		if (urlFirst.equals(url)) {
			finish();
		}
		WebView w = web.getWebView();
		if (w != null && NetWorkUtils.isNetworkConnected(this)) {
			w.loadUrl("javascript:papaBackPageUp()");
		} else {
			finish();
		}
	}

	private class WebViewClientXY extends WebViewClient {
		/**
		 * The argument is not used; the outer context field is used instead.
		 */
		public WebViewClientXY(Context context) {
		}

		// 重写shouldOverrideUrlLoading方法，使同一网站的链接不使用其他的浏览器打开；其他网站的链接由浏览器打开，不带JS接口。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String targetUrl) {
			Log.d(TAG, "shouldOverrideUrlLoading() called.");
			// When offline, a toast is shown and true is returned, so the WebView does not
			// navigate.
			if (NetWorkUtils.isNetworkConnected(context)) {

				if ((targetUrl.startsWith("http") || targetUrl.startsWith("https")
						|| targetUrl.startsWith("file://")) && CommonWebFragment.isSameOrigin(urlFirst, targetUrl)) {
					view.loadUrl(targetUrl);
					url = targetUrl;
				} else {
					try {

						Intent in = new Intent(Intent.ACTION_VIEW,
								Uri.parse(targetUrl));
						startActivity(in);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Both branches return true, so this method, not the WebView, decides what happens
				// to every link.
				return true;
			} else {
				ToastUtils.getInstance(context).showToastSystem(
						getString(R.string.net_connect_failed));
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d(TAG, "onPageStarted() called." + url);
			showLoding();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d(TAG, "onPageFinished() called." + url);

			// A URL of data:text/html,chromewebdata, or a pending isError, is treated as a failed
			// load.
			if (url.equals("data:text/html,chromewebdata") || isError) {
				showLodingFailed();
			} else {
				view.getSettings().setBlockNetworkImage(false);// 允许加载网络图片
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d(TAG, "onReceivedError() called." + failingUrl);
			isError = true;
			// Replaces the page with empty HTML. The onPageFinished of that load still sees
			// isError and keeps the failure panel.
			view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			showLodingFailed();
		}
	}

	/**
	 * WebView calls these methods on its own JavaScript thread. Methods that touch views or the
	 * activity window post to mHandler, while plain getters return directly.
	 */
	public class WebJSPInterfaceMethedBean {

		@JavascriptInterface
		public void shareFromJson(String shareJson_) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
				}
			});

		}

		@JavascriptInterface
		public void showShareButn(String shareJson_) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public void setTitle(final String title) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Resets the type to -1, so the default layout with the back arrow and left
					// title is used.
					actionBarType = -1;
					actionBarTitle = title;
					refreshActionBar();
				}
			});
		}

		@JavascriptInterface
		public int getNowVersion() {

			return SystemInfoUtils.getInstance(context).getVersionCode();
		}

		@JavascriptInterface
		public void shareToOne(int platform, final String url_) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public void goBackUrl(final String url_) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// An empty string closes the activity. Any other value is loaded directly
					// without updating url, so Back still compares against the previous page.
					if ("".equals(url_)) {
						finish();
					} else {
						web.loadUrl(url_);
					}
				}
			});
		}

		@JavascriptInterface
		public String getIMEI() {
			return MetaUtils.getIMEI(context);

		}

		@JavascriptInterface
		public String getPhoneModle() {
			return SystemInfoUtils.getInstance(context).getMobileMODEL();
		}

		@JavascriptInterface
		public String getVendor() {
			return SystemInfoUtils.getInstance(context).getVendor();
		}

		@JavascriptInterface
		public String getAndroidVersion() {
			return SystemInfoUtils.getInstance(context)
					.getMobileSystenmVersion();
		}

		@JavascriptInterface
		public String getAppversionName() {
			return SystemInfoUtils.getInstance(context).getVersionName();
		}

		@JavascriptInterface
		public void setScreenLandOrPort(final int screenLandOrPort) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// 0 follows the sensor, 1 forces landscape and 2 forces portrait. The choice
					// is kept in defaultScreenState so quitFullScreen can restore it after a
					// video. Other values change nothing.
					switch (screenLandOrPort) {
					case 0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						defaultScreenState = 0;
						break;
					case 1:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						defaultScreenState = 1;
						break;
					case 2:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						defaultScreenState = 2;
						break;

					default:
						break;
					}

				}
			});

		}

		@JavascriptInterface
		public void showTitle(final boolean showOrHide) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Only layout_title changes. The next refreshActionBar resets its visibility
					// according to actionBarType.
					if (showOrHide) {
						layout_title.setVisibility(View.VISIBLE);
					} else {
						layout_title.setVisibility(View.GONE);
					}
				}
			});

		}

		@JavascriptInterface
		public String uid() {
			// The concatenation turns the uid into text. Because getAccountBean supplies an empty
			// bean when nothing is saved, the result then reflects that bean's defaults.
			return "" + getAccountBean().getUid();
		}

		@JavascriptInterface
		public String token() {
			return "" + getAccountBean().getToken();
		}

		@JavascriptInterface
		public String device_id() {
			// getInstance is called only for its effect before the static getImei, and its return
			// value is discarded.
			RequestBeanUtil.getInstance(context);
			return RequestBeanUtil.getImei();
		}

		@JavascriptInterface
		public String app_key() {
			return PPayCenter.getAppKey();
		}

		@JavascriptInterface
		private  AccountBean getAccountBean(){
			// Never returns null: a new AccountBean stands in when no account data is saved.
			AccountBean ret = AccountUtil.getInstance(context).getAccountData();
			if (ret == null) {
				ret = new AccountBean();
			}
			return ret;
		}
		
		@JavascriptInterface
		public void go_game() {
			((Activity)context).finish();
		}
		
		@JavascriptInterface
		public void auto_login(int is_auto) {
			// 1 enables auto login, 2 disables it, and any other value leaves it unchanged.
			// getAutoLogin uses the same 1/2 encoding so the page can read the setting back.
			switch (is_auto) {
			case 1:
				PrefUtil.getInstance(context).setAutoLogin(true);
				break;
			case 2:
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
		public void copyToClipboard(String copyText) {
			if(StringUtils.isNotEmpty(copyText)){
				ForumUtil.copyToClickBoard(context, copyText);
			}
		}
		@JavascriptInterface
		/**进入论坛帖子
		 * @param pid 帖子id
		 */
		public void goForumPost(String pid) {
			if(StringUtils.isNotEmpty(pid)){
				ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
				// parseInt throws NumberFormatException for a non-numeric id such as "12a", and
				// nothing here catches it.
				bean.setPid(Integer.parseInt(pid));
				ForumUtil.goForumPostActivity(context, bean);
			}
		}
		@JavascriptInterface
		/**打开系统浏览器
		 * @param url
		 */
		public void goSysBrowser(String url) {
			if(StringUtils.isNotEmpty(url)){
				ForumUtil.goSysBrowser(context, url);
			}
		}
		
		@JavascriptInterface
		/**分享webview打开
		 * @param url
		 */
		public void goBrowser(String url) {
			if(StringUtils.isNotEmpty(url)){
				// Opens another instance of this activity whose intent data holds only the link.
				IntentDateBean intent = new IntentDateBean();
				intent.setLink_type_val(url);
				ForumUtil.goShareWebActivity(context, intent);
			}
		}
		
		@JavascriptInterface
		public void setActionBar(final int type , final String title) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Replaces both the type and the title before refreshing.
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
					Dialog dialog = DialogUtils
							.createTokenFailedDialog((Activity) context);
					dialog.show();
				}
			});
		}
		
		@JavascriptInterface
		public void refreshWhenResume(final boolean flag) {
			// Written directly from the bridge thread and read later in onResume.
			refreshWhenResume = flag;
		}

		@JavascriptInterface
		public void putCustomData(String key, String val) {
			PrefUtil.getInstance(context).putString(key,val);
		}

		@JavascriptInterface
		public String getCustomData(String key, String def) {
			return PrefUtil.getInstance(context).getString(key, def);
		}

		@JavascriptInterface
		public void buindPhoneSuccess(String phone) {
			// Only an already saved account gets the new phone number. When none is saved, the
			// call does nothing.
			AccountBean currentAccount = AccountUtil.getInstance(context)
					.getAccountData();
			if (currentAccount != null) {
				currentAccount.setMobile(phone);
				AccountUtil.getInstance(context).saveAccountData(
						currentAccount);
			}
		}

		@JavascriptInterface
		public void logoutAccount() {
			// After logging out, the login screen is started. This activity is not finished here.
			AccountUtil.getInstance(context).accountLoginOut(
					context);
			Intent intent = new Intent(context, PALoginActivity.class);
			context.startActivity(intent);
		}

		@JavascriptInterface
		public void cleanHistory() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						// Posted because clearWebViewCache calls WebView methods, which need the
						// main thread. It clears only the back history.
						clearWebViewCache();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void setAccountJumpUrl(String url) {
			// The argument is a JSON array of SdkMainBean. The TypeToken keeps the generic list
			// type for Gson.
			List<SdkMainBean> sdkMainList = (List<SdkMainBean>) JsonMapper.getInstance()
					.fromJson(
							url,
							new TypeToken<List<SdkMainBean>>() {
							}.getType());
			PrefUtil.getInstance(context).setSdkMain(sdkMainList);
		}

		@JavascriptInterface
		public void setUserInfo(String name, String pass, int uid) {

			// Converts the first history entry whose key contains 游客 into an account with the
			// given name, uid and password. The entry is stored under the new name and the old key
			// removed, and the map is saved. The current account is then updated if present, and
			// the SD card copy and last-used account are updated if they still carry 游客.
			Map<String, AccountBean> accountBeanMap = PrefUtil
					.getInstance(context).getAllAccountHistory();
			if (accountBeanMap != null) {
				for (String key : accountBeanMap.keySet()) {
					if (key.contains("游客")) {
						AccountBean accountBean = accountBeanMap.get(key);
						accountBean.setAccount(name);
						accountBean.setUid(uid);
						accountBean.setPass(pass);
						accountBeanMap.put(name, accountBean);
						accountBeanMap.remove(key);
						PrefUtil.getInstance(context)
								.setAllAccountHistory(accountBeanMap);
						AccountBean accountData = AccountUtil.getInstance(context)
								.getAccountData();
						if (accountData != null) {
							accountData.setAccount(name);
							accountData.setUserName(name);
							accountData.setUid(uid);
							accountData.setPass(pass);
							AccountUtil.getInstance(context).saveAccountData(accountData);
						}
						AccountBean sdcardAccount = AccountUtil.getInstance(context)
								.getAccountFromeSdcard();
						if (sdcardAccount != null
								&& sdcardAccount.getAccount().contains("游客")) {
							sdcardAccount.setAccount(name);
							sdcardAccount.setUserName(name);
							sdcardAccount.setUid(uid);
							sdcardAccount.setPass(pass);
							AccountUtil.getInstance(context).setAccountToSdcard(sdcardAccount);
						}

						AccountBean accountlast = PrefUtil.getInstance(context)
								.getLastAccount();
						if (accountlast != null && accountlast.getAccount().contains("游客")) {
							accountlast.setAccount(name);
							accountlast.setUserName(name);
							accountlast.setUid(uid);
							accountlast.setPass(pass);
							PrefUtil.getInstance(context).setLastAccount(accountlast);
						}
						AccountBean accountSdcard = AccountUtil.getInstance(context)
								.getAccountFromeSdcard();
						if (accountSdcard != null
								&& accountSdcard.getAccount().contains("游客")) {
							accountSdcard.setAccount(name);
							accountSdcard.setUserName(name);
							accountSdcard.setUid(uid);
							accountSdcard.setPass(pass);
							AccountUtil.getInstance(context).setAccountToSdcard(
									accountSdcard);
						}
						// 遍历中修改了map，不能继续迭代
						break;
					}
				}
			}
		}

		@JavascriptInterface
		public String getSdkVersion() {
			// Returns RPCClient.VERSION.
			return RPCClient.VERSION;
		}

		@JavascriptInterface
		public boolean checkNetWork() {
			return NetWorkUtils.isNetworkConnected(context);
		}

		@JavascriptInterface
		public void intentToPapaPayCenter() {
			IntentUtil.getInstance(context).intentPapaAppPay(context);
		}

		@JavascriptInterface
		public void startIntent(final String url) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Posted so the activity start runs on the main thread.
					IntentUtil.getInstance(context).intentPapa(context, url);
				}
			});
		}
		@JavascriptInterface
		public void intentQQ(final String qqNumber) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try{
			                // A failure to start the activity, for example when no application
			                // handles the scheme, is only logged.
			                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin="+qqNumber+"&version=1"; // uin是发送过去的qq号码
			                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));  
					}catch(Exception e){  
						e.printStackTrace();
					}         
				}
			});
		}
	}

	private WebChromeClient chromeClient;

	@Override
	public void noMethod() {
		WebView w = web.getWebView();
		if (w != null && w.canGoBack()) {
			w.goBack();
		} else {
			finish();
		}

	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback, WebChromeClient chromeClient) {
        // Assigned before the null check, so a null view clears the full-screen state without
        // changing the layout. A non-null view replaces the web layout and action bar, fills the
        // video container (-1 means match parent), and forces landscape and full screen.
        // chromeClient is kept so Back can later call its onHideCustomView.
        xCustomView = view;
        if(view != null){
            if(customViewCallback != null){
                this.customViewCallback=customViewCallback;
            }
            this.chromeClient=chromeClient;
            weblayout.setVisibility(View.GONE);
            actionBarLayout.setVisibility(View.GONE);

            video.removeAllViews();
            video.setVisibility(View.VISIBLE);
            video.addView(view, new RelativeLayout.LayoutParams(-1, -1));

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setFullScreen();

        }

	}

	@Override
	public void onHideCustomView() {
		xCustomView = null;
		quitFullScreen();
	}

	@Override
	public void showMainWebview() {
		// Switches only when the web view is hidden, such as after a failure panel was shown.
		if (web.getVisibility() != View.VISIBLE) {
			showMain();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown() called.");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first Back event is handled, not key repeats. In full screen, the chrome
			// client is asked to leave it. Otherwise the logic matches back_imag, except that
			// without a network connection the event falls through to super.
			if (event.getRepeatCount() == 0) {
				if (inCustomView()) {
					this.chromeClient.onHideCustomView();
					return true;
				} else {
					// 回退到baseurl则直接关闭
					if (urlFirst.equals(url)) {
						finish();
					}
					WebView w = web.getWebView();
					if (w != null && NetWorkUtils.isNetworkConnected(this)) {
						w.loadUrl("javascript:papaBackPageUp()");
						return true;
					}

				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 下面方法都为了实现视频全屏播放，所实现的处理
	 */
	private void setFullScreen() {
		
	      // Hides the status bar for video. quitFullScreen removes this flag again.
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

	
	}

	private void quitFullScreen() {
		video.setVisibility(View.GONE);
		weblayout.setVisibility(View.VISIBLE);
		actionBarLayout.setVisibility(View.VISIBLE);
		// Restores the orientation the page last chose through setScreenLandOrPort. The default is
		// 0, the sensor.
		switch (defaultScreenState) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		default:
			break;
		}
	
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears the full-screen bit by editing the window attributes, then also clears
		// FLAG_LAYOUT_NO_LIMITS.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView state in the same bundle that onCreate passes to restoreState.
		web.getWebView().saveState(outState);
	}

	boolean refreshWhenResume = false;

	/**
	 * Uses the same 0/1/2 encoding as setScreenLandOrPort.
	 */
	private int defaultScreenState = 0;

	void setNetwork() {
		Log.d(TAG, "setNetwork() called.");
		// Opens the system Settings screen so the user can fix the connection.
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		context.startActivity(intent);
	}

	public void clearWebViewCache() {
		web.getWebView().clearHistory();
	}

	/**
	 * 删除指定文件
	 * 如果文件存在则删除。
	 * 否则该方法不做任何操作。
	 * @param file 要删除的文件
	 *            如果是一个目录，则递归调用删除其子目录与文件
	 */
	
	public void deleteFile(File file){
		// Files are deleted directly. A directory has each child deleted recursively first, and
		// then the delete after the branch removes it. A path that does not exist is only logged.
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
	
}
