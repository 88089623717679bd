/*
 * Static entry point that a host app calls to set up and drive the SDK. init reads keys and device
 * identifiers into shared static fields, and login, pay, createRole and the other calls then read
 * those fields. init must run first with an Activity, because login refuses any other context and
 * pay starts screens on it directly. pay stores its arguments and callback, validates them in
 * payCheck, and then either reports the error code or opens the payment screen, which reads them
 * back through getArgs and getCallBackListener. login, changeAccount and userCenter stop the
 * floating window service, and destroy clears the initialised flag.
 */
package com.calrarex.pay.pa.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.CheckTokenCallback;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.core.DefaultExceptionHandler;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.Utile.AdUtil;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.activity.PANoticeDialogActivity;
import com.calrarex.pay.pa.activity.PAloginLoding;
import com.calrarex.pay.pa.activity.PaayActivity;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.CheckAuthTokenRequest;
import com.calrarex.pay.pa.dto.RoleAddRequest;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;

import java.lang.reflect.Field;

public class PPayCenter {
	/**
	 * Callback from the latest pay call; payCheck reads it, and so does the payment screen through
	 * getCallBackListener.
	 */
	private static PPayCallback mCallback;
	private static PaayArg payArgs;
	/**
	 * Context given to init; most calls start activities or services on it, so it stays null until
	 * init runs.
	 */
	private static Context mContext;
	private static String imei = "";
	private static String appKey;
	private static String appPrivateKey;
	private static String mac = "";
	private final static String TAG = "PPayCenter";
	private static PPLoginCallBack loginCallback;
	/**
	 * Time in milliseconds of the last login call that got past the checks; it is used to drop
	 * repeat calls within 500 ms.
	 */
	private static long lastTime = 0;
	/**
	 * Set only when init finds both keys; login refuses while it is false, and destroy clears it.
	 */
	private static boolean isInited = false;
	private static String adId;

	/**
	 * Rewrites the resource ids first so the library's layouts resolve under the host package,
	 * then replaces the process-wide uncaught exception handler and reads the keys and
	 * identifiers. Only when both keys are present does it set isInited and send the ad request
	 * and start-up statistics. A missing key shows a toast and leaves isInited false.
	 */
	public static void init(Context context) {
		disposeResourctID(context);
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
				context.getApplicationContext()));// 处理未捕获的异常
		mContext = context;
		imei = MetaUtils.getIMEI(context);
		appKey = MetaUtils.getAppKey(context);
		appPrivateKey = MetaUtils.getAppPrivateKey(context);
		mac = MetaUtils.getLocalMacAddress(context);
		adId = MetaUtils.getQdCode(context);
		if (StringUtils.isEmpty(appKey)) {
			Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_KEY",
					Toast.LENGTH_LONG).show();
		} else if (StringUtils.isEmpty(appPrivateKey)) {
			Toast.makeText(context,
					"AndroidManifest.xml中未配置 PA_APP_PRIVATE_KEY",
					Toast.LENGTH_LONG).show();
		} else {
			isInited = true;
			AdUtil.requestData(context);
			RPCClient.statisticStartApp(context);
			// createRole and enterGame report through the same call with event types 4 and 3 and
			// real role data.
			RPCClient.statisticActive(context,
					1, "", 0, 0);// 启动app
		}
	}

	/**
	 * Points each int field of the library's R classes at the id of the same name and type in the
	 * host app's package, so code that reads R.layout and similar finds the host's resources.
	 */
	public static void disposeResourctID(Context context) {
		String pkgName = context.getPackageName();
		// Under its own package the R values already match, so nothing is rewritten.
		if (TextUtils.equals(pkgName, "com.calrarex.pay")) {
			return;
		}
		Resources res = context.getResources();
		// Any failure, such as a missing R class, is swallowed and ends the whole rewrite, which
		// leaves the remaining classes unchanged.
		try {
			String[] classPathArray = {"com.calrarex.pay.R$id","com.calrarex.pay.R$layout","com.calrarex.pay.R$string",
					"com.calrarex.pay.R$drawable","com.calrarex.pay.R$style","com.calrarex.pay.R$anim","com.calrarex.pay.R$color",
					"com.calrarex.pay.R$styleable","com.calrarex.pay.R$attr"};
			int classPathLen = classPathArray.length;
			for (int i = 0; i < classPathLen; i++) {
				String classPath = classPathArray[i];
				Class<?> clazz = Class.forName(classPath);
				Field[] flds = clazz.getDeclaredFields();
				String simpleName = clazz.getSimpleName();
				// getIdentifier needs the bare resource type, such as layout for R$layout; the
				// split strips any prefix that still carries a '$'.
				if (simpleName.indexOf("$") != -1) {
					simpleName = simpleName.split("\\$")[1];
				}
				for (int j = 0; j < flds.length; j++) {
					Field field = flds[j];
					// Only int fields hold single ids; int[] fields, as found in R$styleable, are
					// left as they are.
					if (field.getType() != int.class) {
						continue;
					}
					// getIdentifier returns 0 when the host has no resource with that name and
					// type, so such a field becomes 0.
					int realId = res.getIdentifier(field.getName(), simpleName, pkgName);
					field.setAccessible(true);
					field.set(clazz, realId);
				}
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Re-reads the keys and identifiers the way init does, but it does not rewrite resources,
	 * install the handler, send statistics or set isInited, so on its own it does not enable
	 * login.
	 */
	public static void initKey(Activity context) {
		imei = MetaUtils.getIMEI(context);
		appKey = MetaUtils.getAppKey(context);
		appPrivateKey = MetaUtils.getAppPrivateKey(context);
		mac = MetaUtils.getLocalMacAddress(context);
		adId = MetaUtils.getQdCode(context);
		if (StringUtils.isEmpty(appKey)) {
			Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_KEY",
					Toast.LENGTH_LONG).show();
		} else if (StringUtils.isEmpty(appPrivateKey)) {
			Toast.makeText(context,
					"AndroidManifest.xml中未配置 PA_APP_PRIVATE_KEY",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The arguments and callback are stored before the check because payCheck reads the static
	 * fields. With a null callback, payCheck returns null after its toast and nothing more
	 * happens. A non-zero code goes to onPayFinished, and code 0 opens PaayActivity.
	 */
	public static void pay(PaayArg paayArg, PPayCallback callBack) {
		mCallback = callBack;
		payArgs = paayArg;
		PayArgsCheckResult checkResult = payCheck();
		if (callBack != null) {
			if (checkResult.getCode() != 0) {
				callBack.onPayFinished(checkResult.getCode());
			} else {
				// No NEW_TASK flag is set, so this relies on the context given to init being an
				// Activity.
				Intent intent = new Intent(mContext, PaayActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Opens MGMainActivity with extra key "2" in a new task, which lets a non-Activity context
	 * start it, and stops the floating window while that screen is open.
	 */
	public static void userCenter(Context context) {
		Intent intent = new Intent(context, MGMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("key", "2");
		context.startActivity(intent);
		Intent service = new Intent(context, FloatWindowService.class);
		context.stopService(service);
	}

	/**
	 * Reports event 4, then sends a role-add request carrying the app key, ad id, IMEI and the
	 * stored account's token and uid. The null callback means the server reply is not handled
	 * here.
	 */
	public static void createRole(String roleName, int district, int server) {
		RPCClient.statisticActive(mContext,
				4, roleName, district,
				server);

		RoleAddRequest roleAddRequest = new RoleAddRequest();
		roleAddRequest.setAppKey(getAppKey());
		roleAddRequest.setAdId(adId);
		roleAddRequest.setImei(imei);
		roleAddRequest.setRoleName(roleName);
		roleAddRequest.setDistrict(district);
		roleAddRequest.setServer(server);
		roleAddRequest.setToken(AccountUtil.getInstance(mContext)
				.getToken());
		roleAddRequest
				.setUid(AccountUtil.getInstance(mContext)
						.getUid());
		RPCClient.getRoleAdd(roleAddRequest, null);
	}

	/**
	 * Only reports event 3 with the role, district and server; no request beyond the statistic is
	 * sent.
	 */
	public static void enterGame(String roleName, int district, int server) {
		RPCClient.statisticActive(mContext,
				3, roleName, district,
				server);
	}

	/**
	 * Any success maps to true and any failure to false; the response body is never inspected. The
	 * callback must not be null, because both paths call it.
	 */
	public static void checkToken(int openUid, String token,
			final CheckTokenCallback callback) {
		CheckAuthTokenRequest request = new CheckAuthTokenRequest();
		request.setUid(openUid);
		request.setApp_key(appKey);
		request.setToken(token);
		RPCClient.authCheckToken(request, new HttpCallback() {

			@Override
			public void onSuccess(Object response) {
				callback.onCheckToken(true);
			}

			@Override
			public void onFailed(Exception e) {
				callback.onCheckToken(false);
			}
		});

	}

	/**
	 * Starts from code 0 and then tests the conditions in order, keeping only the first failure;
	 * for example, an amount of "0" with an empty order id yields 1002. The amount is rejected
	 * only when it is empty or exactly "0", so "0.00" passes. The open uid must be non-zero, and
	 * the private key is not tested.
	 */
	private static PayArgsCheckResult payCheck() {
		PayArgsCheckResult payArgsCheckResult = new PayArgsCheckResult();
		payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_OK);
		payArgsCheckResult.setMessage("正常");
		if (mCallback == null) {// 空值
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_CALLBACK_NULL);
			payArgsCheckResult.setMessage("参数错误:回调函数未配置");
			if (mContext != null) {
				Toast.makeText(mContext, "参数错误:回调函数未配置",
						Toast.LENGTH_LONG).show();
			}
			// Returns null instead of the filled result; pay reads the result only when its own
			// callback is non-null, and that is exactly the case this branch excludes.
			return null;
		} else if (mContext == null) {
			payArgsCheckResult.setCode(PayArgsCheckResult.NOT_INIT);
			payArgsCheckResult.setMessage("未初始化SDK,请在主Activity中调用PPayCenter.init方法");
		} else if (StringUtils.isEmpty(payArgs.MONEY_AMOUNT)
				|| payArgs.MONEY_AMOUNT.equals("0")) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_AMOUNT);
			payArgsCheckResult.setMessage("参数错误:金额无效");
		} else if (StringUtils.isEmpty(payArgs.APP_ORDER_ID)) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_ORDER_ID);
			payArgsCheckResult.setMessage("参数错误:APP_APP_ORDER_ID无效");
		} else if (StringUtils.isEmpty(payArgs.APP_NAME)) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_APP_NAME);
			payArgsCheckResult.setMessage("参数错误:游戏名称无效");
		} else if (StringUtils.isEmpty(payArgs.APP_USER_ID)) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_APP_USER_ID);
			payArgsCheckResult.setMessage("参数错误:APP_USER_ID无效");
		} else if (StringUtils.isEmpty(payArgs.APP_USER_NAME)) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_APP_USER_NAME);
			payArgsCheckResult.setMessage("参数错误:APP_USER_NAME无效");
		} else if (StringUtils.isEmpty(payArgs.NOTIFY_URI)) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_NOTIFY_URI);
			payArgsCheckResult.setMessage("参数错误:NOTIFY_URI无效");
		} else if (payArgs.PA_OPEN_UID == 0) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_OPEN_UID);
			payArgsCheckResult.setMessage("参数错误:OPEN_UID无效");
		} else if (StringUtils.isEmpty(payArgs.PRODUCT_ID)) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_PRODUCT_ID);
			payArgsCheckResult.setMessage("参数错误:PRODUCT_ID无效");
		} else if (StringUtils.isEmpty(payArgs.PRODUCT_NAME)) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_PRODUCT_NAME);
			payArgsCheckResult.setMessage("参数错误:PRODUCT_NAME无效");
		} else if (StringUtils.isEmpty(appKey)) {
			payArgsCheckResult.setCode(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_APP_KEY);
			payArgsCheckResult.setMessage("参数错误:APP_KEY无效");
		}
		
		return payArgsCheckResult;
	}

	public static PaayArg getArgs() {
		return payArgs;
	}

	public static PPayCallback getCallBackListener() {
		return mCallback;
	}

	public static String getImei() {
		return imei;
	}

	public static void setImei(String imei) {
		PPayCenter.imei = imei;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getAppPrivateKey() {
		return appPrivateKey;
	}

	public static String getMac() {
		return mac;
	}

	public static PPLoginCallBack getLoginCallBack() {
		return loginCallback;
	}

	/**
	 * Checks run in this order: callback present, init done, init context an Activity, both keys
	 * set. Each failure shows a toast and returns before the callback is stored.
	 */
	public static void login(Context context, PPLoginCallBack callback) {
		Log.d(TAG, "method login() called.");
		if (callback == null) {
			Toast.makeText(context, "callBack为空", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (mContext == null || !isInited) {
			Toast.makeText(context, "未初始化SDK,请调用PPayCenter.init()方法",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!(mContext instanceof Activity)) {
			Toast.makeText(context, "PPayCenter.init()方法中的context不是一个activity",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtils.isEmpty(appKey)) {
			Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_KEY",
					Toast.LENGTH_LONG).show();
			return;
		} else if (StringUtils.isEmpty(appPrivateKey)) {
			Toast.makeText(context,
					"AndroidManifest.xml中未配置 PA_APP_PRIVATE_KEY",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Drops a call that comes within 500 ms of the last accepted one; for example, calls at
		// 1000 and 1300 ms start only one login, and the second callback is not stored.
		long now = System.currentTimeMillis();
		if ((now - lastTime) < 500)
			return;
		lastTime = now;
		loginCallback = callback;

		AccountBean accountBean = AccountUtil.getInstance(mContext)
				.getAccountData();
		boolean autoLogin = PrefUtil.getInstance(context).getAutoLogin();
		// A stored account with auto-login enabled shows the PAloginLoding dialog with the
		// callback; otherwise the login screen opens. An exception from show is only printed.
		if (accountBean == null || !autoLogin) {
			Intent loginIntent = new Intent(mContext, PALoginActivity.class);
			mContext.startActivity(loginIntent);
		} else {
			PAloginLoding pAloginLoding = new PAloginLoding(mContext,
					R.style.loginLodingDialog, callback);
			try {
				pAloginLoding.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The floating window service is stopped on every login call that gets past the checks.
		Intent intent = new Intent(mContext, FloatWindowService.class);
		mContext.stopService(intent);
	}

	/**
	 * Needs init first, because the notice screen is started on the stored context with the result
	 * as extra "papaResult".
	 */
	public static void loadNotice(LoginResult result) {
		Intent intent = new Intent(mContext, PANoticeDialogActivity.class);
		intent.putExtra("papaResult", result);
		mContext.startActivity(intent);
	}

	/**
	 * Only the context is checked here, not isInited or the keys; the new callback replaces any
	 * earlier login callback.
	 */
	public static void changeAccount(PPLoginCallBack callback) {
		if (mContext == null) {
			Log.e(TAG, "please invoke method PPayCenter.init.");
			return;
		}
		loginCallback = callback;
		Intent intent = new Intent(mContext, PALoginActivity.class);
		mContext.startActivity(intent);
		Intent i = new Intent(mContext, FloatWindowService.class);
		mContext.stopService(i);
	}

	/**
	 * Shows the logout dialog built by DialogUtils, which receives the callback and the app id.
	 */
	public static void loginOut(Activity activity, int openAppid,
			PpaLogoutCallback ppaLogoutCallback) {
		Dialog dialog = DialogUtils.doLogout(activity, ppaLogoutCallback,
				openAppid);
		dialog.show();

	}
	
	/**
	 * Clearing isInited makes login refuse until init runs again; the other static fields keep
	 * their values.
	 */
	public static void destroy() {
		Logger.d("method destroy() called.");
		isInited = false;
		if (mContext != null) {
			Intent intent = new Intent(mContext, FloatWindowService.class);
			mContext.stopService(intent);
		}
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for LTE and 5G, and 3 for the listed 3G subtypes. It returns 4 for 2G,
	 * for other subtypes, for other network types and when there is no active network.
	 */
	public static int getCurrentNetType(Context context) {
		// 4 is the default, so a missing network, an unknown type or an unlisted subtype all yield
		// 4.
		int type = 4;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				type = 1;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subType = info.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_CDMA
						|| subType == TelephonyManager.NETWORK_TYPE_GPRS
						|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
					// Set explicitly to 4 for these 2G subtypes, which is the same value as the
					// default.
					type = 4;
				} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
						|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
						|| subType == TelephonyManager.NETWORK_TYPE_HSPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
					type = 3;
				}
				else if (subType == TelephonyManager.NETWORK_TYPE_LTE
						|| subType == TelephonyManager.NETWORK_TYPE_NR) {
					type = 2;
				}
			}
		}
		return type;
	}

	public static String getVendor() {
		return Build.BRAND;
	}

	public static Context getmContext() {
		return mContext;
	}
	
}
