/*
 * Shows a loading dialog that tries to log in automatically with the saved account and reports the
 * result to a PPLoginCallBack. onCreate picks one of three paths: fall back at once, send a guest
 * login request, or send an account login request. A successful login then needs a getSdkMain
 * request to succeed before handler message 1 finishes the login. Any failure schedules message 2,
 * which closes the dialog and opens PALoginActivity. The shared flags stop and alowIntent decide
 * whether late server replies are ignored and whether the login screen is opened.
 */
package com.calrarex.pay.pa.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.Utile.LogUtil_;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.GetSdkMainRequest;
import com.calrarex.pay.pa.dto.GetSdkMainResponse;
import com.calrarex.pay.pa.dto.LoginRequest;
import com.calrarex.pay.pa.dto.LoginResponse;
import com.calrarex.pay.pa.dto.ShowMsgRequest;
import com.calrarex.pay.pa.dto.ShowMsgResponse;
import com.calrarex.pay.pa.dto.TouristLoginRequest;
import com.calrarex.pay.pa.dto.UserInfo;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;

/**
 * Extends Dialog so the same window first shows the loading layout and may later be switched to a
 * message-tip layout before it is dismissed.
 */
public class PAloginLoding extends Dialog {
	private Context context;
	private PPLoginCallBack callBack;
	private AccountBean accountBean = null;
	private boolean timeFinish = false;
	/**
	 * Set when the change-account button is pressed or when no usable saved login exists. Every
	 * login callback, and message 1, returns early once it is true, so a late server reply cannot
	 * finish a login the user has left.
	 */
	private boolean stop = false;
	/**
	 * A Handler built with no arguments is tied to the looper of the thread that creates the
	 * dialog, so both message kinds run on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Message 1 carries the UserInfo of a finished login in obj. Message 2 carries nothing
			// and means give up: dismiss, and maybe open the login screen.
			switch (msg.what) {
			case 1:
				if (!stop) {
					// Uid and token come from accountBean. When the login reply held user info,
					// accountBean was already rebuilt from that reply and saved.
					LoginResult result = new LoginResult();
					result.setOpenUid(accountBean.getUid());
					result.setCode(1001);
					result.setMessage("登录成功");
					result.setToken(accountBean.getToken());
					UserInfo info = (UserInfo) msg.obj;

					// The static red-dot flag is cleared only when unread_count is exactly the
					// string "0". Any other value, such as "3", sets it.
					if (info != null && info.getMsg() != null) {
						if (info.getMsg().getUnread_count().equals("0")) {
							PALoginActivity.showMsgPoint = false;
						} else {
							PALoginActivity.showMsgPoint = true;
						}
					}

					// With no message, or an empty title, the dialog closes at once. A titled
					// message is shown only when is_test equals "2"; any other value also just
					// dismisses.
					if (info == null || info.getMsg() == null
							|| TextUtils.isEmpty(info.getMsg().getMessage().getTitle())) {
						dismiss();
					} else {
						if (info.getMsg().getMessage().getIs_test().equals("2")) {
							// When unread_count is "1", the message about to be shown counts as
							// the only unread one. The change broadcast goes out and the red dot
							// is cleared before the server confirms.
							if (info.getMsg().getUnread_count().equals("1")) {

								Intent intent = new Intent(
										"com.calrarex.android.sdk.change");
								context.sendBroadcast(intent);

								PALoginActivity.showMsgPoint = false;
							}

							ShowMsgRequest showMsgRequest = new ShowMsgRequest();
							showMsgRequest.setAppKey(PPayCenter.getAppKey());
							showMsgRequest.setAd_id(MetaUtils
									.getQdCode(context));
							showMsgRequest.setId(info.getMsg().getMessage()
									.getId());
							showMsgRequest.setImei(PPayCenter.getImei());
							showMsgRequest.setUid(info.getUid());

							// Reports that the message was shown. When the reply succeeds, the
							// unread count it returns sets the red-dot flag again. A failure
							// leaves the flag as it was.
							RPCClient.showMsg(showMsgRequest,
									new HttpCallback() {

										@Override
										public void onSuccess(Object o) {
											AccountCommonResponse<ShowMsgResponse> data = (AccountCommonResponse<ShowMsgResponse>) o;
											if (data.getError() == 0) {
												if (data.getData()
														.isIs_success()) {
													ShowMsgResponse msg = data
															.getData();
													if (msg.getUserInfo()
															.getUnread_count()
															.equals("0")) {
														PALoginActivity.showMsgPoint = false;
													} else {

														PALoginActivity.showMsgPoint = true;
													}
												}
											}
										}

										@Override
										public void onFailed(Exception e) {

										}
									});

							StatFactory.mandatoryMsgShow(context);

							// Replaces the loading layout inside this same dialog, so the tip
							// stays visible until one of its buttons calls dismiss.
							setContentView(R.layout.login_final_tip);
							TextView tv_title = (TextView) findViewById(R.id.titleText);
							tv_title.setText(info.getMsg().getMessage()
									.getTitle());

							TextView txt_1 = (TextView) PAloginLoding.this
									.findViewById(R.id.txt_1);
							String rich_txt = info.getMsg().getMessage()
									.getRich_text();
							// When rich text is null, txt_1 keeps whatever text the layout gives
							// it.
							if (rich_txt != null) {
								txt_1.setText(Html.fromHtml(rich_txt),
										TextView.BufferType.SPANNABLE);
							}
							Button btn_1 = (Button) findViewById(R.id.btn_1);
							btn_1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dismiss();
								}
							});
							Button btn_2 = (Button) findViewById(R.id.btn_2);
							String url = info.getMsg().getMessage().getUrl();
							// An empty URL hides the second button. Its listener is still
							// attached, but a hidden button cannot be clicked.
							if (StringUtils.isEmpty(url)) {
								btn_2.setVisibility(View.GONE);

							}
							btn_2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {

									StatFactory
											.clickMandatoryMsgToSee(context);
									IntentUtil.getInstance(context)
											.goSysBrowser(
													context,
													info.getMsg()
															.getMessage()
															.getUrl());
									dismiss();
								}
							});

						} else {
							dismiss();
						}

					}
					// 回调登录
					callBack.onLoginFinish(result);
					// Starts FloatWindowService after each auto-login that reaches this point.
					context.startService(new Intent(context,
							FloatWindowService.class));

				}
				break;
			case 2:
				dismiss();
				// alowIntent makes sure one request to open PALoginActivity starts it at most
				// once. The first message 2 clears the flag, so any later message 2 only calls
				// dismiss again.
				if (alowIntent) {
					alowIntent = false;
					Intent intent = new Intent(context, PALoginActivity.class);
					context.startActivity(intent);
				}
				break;
			}
		};
	};
	/**
	 * Set just before each fallback path queues message 2. It tells the handler that this
	 * dismissal should also open the login screen.
	 */
	private boolean alowIntent = false;

	/**
	 * This constructor and the protected one leave callBack and accountBean null. With a null
	 * accountBean, onCreate always takes the fallback path.
	 */
	public PAloginLoding(Context context) {
		super(context);
		this.context = context;
	}

	protected PAloginLoding(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	/**
	 * The saved account is read once, here. The login callbacks replace accountBean later with the
	 * account rebuilt from the reply.
	 */
	public PAloginLoding(Context context, int theme, PPLoginCallBack callBack) {
		super(context, theme);
		this.context = context;
		this.callBack = callBack;
		accountBean = AccountUtil.getInstance(context).getAccountData();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil_.logVerbos("a-----------");
		// Sends a start statistic every time the dialog is created, before any login decision.
		RPCClient.statisticStartSDK(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.login_loding_layout, null);
		final TextView loginMessage = (TextView) v
				.findViewById(R.id.loginMessage);

		setContentView(v);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dimming is turned off and the window is anchored top-left with offsets x=150, y=50. Its
		// size is then set to the full display, for example 1080x1920, so part of it reaches past
		// the right and bottom edges.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = 150; // 新位置X坐标
		lp.y = 50; // 新位置Y坐标

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		lp.width = width; // 宽度
		lp.height = height; // 高度
		dialogWindow.setAttributes(lp);

		// The dialog cannot be cancelled, so Back does not close it. Only dismiss calls from the
		// handler or the tip buttons end it.
		setCancelable(false);

		Button button = (Button) v.findViewById(R.id.changeAccount);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag is set before the message is queued, so the handler opens the login
				// screen. stop is set in the same pass, before the handler runs, so any login
				// reply that arrives later is dropped.
				alowIntent = true;
				handler.sendEmptyMessage(2);
				stop = true;

			}
		});

		// Falls back when there is no saved account, auto-login is off, or the saved password is
		// empty. No request is sent in this case.
		boolean autoLogin = PrefUtil.getInstance(context).getAutoLogin();

		if (accountBean == null || !autoLogin
				|| StringUtils.isEmpty(accountBean.getPass())) {
			alowIntent = true;
			intent();
			stop = true;
			return;
		}

		loginMessage.setText(accountBean.getAccount() + " "
				+ getContext().getString(R.string.login_dsc));
		// An account name containing "游客" selects the guest request. It sends the saved password
		// with reg_type "4" and has no account field. Any other name uses the account login
		// request below.
		if (accountBean.getAccount().contains("游客")) {
			// 游客登录
			TouristLoginRequest request = new TouristLoginRequest();
			request.setApp_key(PPayCenter.getAppKey());
			request.setAd_id(MetaUtils.getQdCode(context));
			request.setDevice_type(PPayCenter.getVendor());
			request.setNetwork_type(PPayCenter.getCurrentNetType(context) + "");
			request.setPassword(accountBean.getPass());
			request.setReg_type("4");
			request.setMac(PPayCenter.getMac());
			request.setImei(PPayCenter.getImei());

			// With no network the code falls back after the toast and sends no request. stop stays
			// false here because there is no request to cancel.
			if (!NetWorkUtils.isNetworkConnected(context)) {
				alowIntent = true;
				intent();
				ToastUtils.getInstance(context).showToastSystem("没有网络，请检查网络设置");
				return;
			}

			StringUtils.printLog(RPCClient.isDebug, "xx",
					"time8  " + System.currentTimeMillis());

			RPCClient.touristLogin(request, new HttpCallback() {

				@Override
				public void onSuccess(Object o) {
					StringUtils.printLog(RPCClient.isDebug, "xx",
							"time7  " + System.currentTimeMillis());
					// Drops the reply when the user has already pressed change account.
					if (stop) {
						return;
					}
					try {
						AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
						if (data.getError() == 0) {
							if (data.getData().isIs_success()) {
								final UserInfo userinfo = data.getData()
										.getUser_info();

								// When user_info is null, the old accountBean is kept and still
								// saved as the last account. The getSdkMain request below then
								// uses its old token and uid.
								if (userinfo != null) {
									// Copies the saved password into the reply before converting
									// it. The rebuilt, saved AccountBean then still carries the
									// password that the next onCreate checks and sends.
									userinfo.setPassword(accountBean.getPass());
									accountBean = userinfo.getAccountBean();
									AccountUtil.getInstance(context)
											.saveAccountData(accountBean);
								}
								PrefUtil.getInstance(context).setLastAccount(
										accountBean);
								// bbs_id is only overwritten when the reply has a non-empty one.
								// Otherwise the earlier static value stays.
								if (data.getData().getUser_info() != null
										&& !TextUtils.isEmpty(data.getData()
												.getUser_info().getBbs_id())) {
									PALoginActivity.bbs_id = data.getData()
											.getUser_info().getBbs_id();
								}

								// A second request made with the refreshed token and uid. The
								// login only completes when this one succeeds too.
								GetSdkMainRequest getSdkMainRequest = new GetSdkMainRequest();
								getSdkMainRequest.setAppKey(PPayCenter
										.getAppKey());
								getSdkMainRequest.setAdId(MetaUtils
										.getQdCode(context));
								getSdkMainRequest.setToken(accountBean
										.getToken());
								getSdkMainRequest.setUid(accountBean.getUid()
										+ "");
								getSdkMainRequest.setImei(PPayCenter.getImei());
								RPCClient.getSdkMain(getSdkMainRequest,
										new HttpCallback() {

											@Override
											public void onSuccess(Object o) {
												// Checked again because the user may press change
												// account between the two replies.
												if (stop) {
													return;
												}
												AccountCommonResponse<GetSdkMainResponse> data = (AccountCommonResponse<GetSdkMainResponse>) o;
												if (data.getError() == 0) {
													if (data.getData()
															.isIs_success()) {
														// The welcome text appears first. Message 1 is
														// posted 1000 ms later, so the text stays visible
														// for about a second before the callback and any
														// tip.
														loginMessage
																.setText("欢迎回来， "
																		+ accountBean
																				.getAccount());

														Message msg = new Message();
														msg.what = 1;
														msg.obj = userinfo;
														handler.sendMessageDelayed(
																msg, 1000);
														// Saves the user info returned by getSdkMain,
														// separate from the account saved after the first
														// reply.
														PrefUtil.getInstance(
																context)
																.setSdkMain(
																		data.getData()
																				.getUser_info());
													} else {
														// Every failure branch does the same three steps:
														// set alowIntent, show the "自动登录失败" toast, then call
														// intent(). The login screen opens 500 ms later.
														alowIntent = true;
														ToastUtils
																.getInstance(
																		context)
																.showToastSystem(
																		"自动登录失败");
														intent();
													}
												} else {
													alowIntent = true;
													ToastUtils.getInstance(
															context)
															.showToastSystem(
																	"自动登录失败");
													intent();
												}
											}

											@Override
											public void onFailed(Exception e) {
												alowIntent = true;
												ToastUtils
														.getInstance(context)
														.showToastSystem(
																"自动登录失败");
												intent();
											}
										});

							} else {
								alowIntent = true;
								ToastUtils.getInstance(context)
										.showToastSystem("自动登录失败");
								intent();
							}
						} else {
							alowIntent = true;
							ToastUtils.getInstance(context).showToastSystem(
									"自动登录失败");
							intent();
						}
					} catch (Exception e) {
						e.printStackTrace();
						alowIntent = true;
						ToastUtils.getInstance(context).showToastSystem(
								"自动登录失败");
						intent();
					}
				}

				@Override
				public void onFailed(Exception e) {
					// A failed request is ignored once stop is set, so a change-account press is
					// not followed by a second fallback.
					if (stop) {
						return;
					}
					ToastUtils.getInstance(context).showToastSystem("自动登录失败");
					alowIntent = true;
					intent();
				}
			});

		} else {
			// Account login with the saved name and password. Unlike the guest path, it has no
			// device or network fields.
			LoginRequest request = new LoginRequest();
			request.setAccount(accountBean.getAccount());
			request.setAd_id(MetaUtils.getQdCode(context));
			request.setPassword(accountBean.getPass());
			request.setAppKey(PPayCenter.getAppKey());
			request.setImei(PPayCenter.getImei());
			request.setMac(PPayCenter.getMac());

			if (!NetWorkUtils.isNetworkConnected(context)) {
				alowIntent = true;
				intent();
				ToastUtils.getInstance(context).showToastSystem("没有网络，请检查网络设置");
				return;
			}
			StringUtils.printLog(RPCClient.isDebug, "xx",
					"time8  " + System.currentTimeMillis());
			RPCClient.login(request, new HttpCallback() {

				@Override
				public void onSuccess(Object o) {
					StringUtils.printLog(RPCClient.isDebug, "xx",
							"time7  " + System.currentTimeMillis());
					if (stop) {
						return;
					}
					try {
						AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
						if (data.getError() == 0) {
							if (data.getData().isIs_success()) {
								final UserInfo userinfo = data.getData()
										.getUser_info();

								if (userinfo != null) {
									userinfo.setPassword(accountBean.getPass());
									accountBean = userinfo.getAccountBean();
									AccountUtil.getInstance(context)
											.saveAccountData(accountBean);
								}
								PrefUtil.getInstance(context).setLastAccount(
										accountBean);
								// Only this path also writes the refreshed account through
								// setAccountToSdcard, after the preference and the saved account
								// data are updated.
								AccountUtil.getInstance(context)
										.setAccountToSdcard(accountBean);
								if (data.getData().getUser_info() != null
										&& !TextUtils.isEmpty(data.getData()
												.getUser_info().getBbs_id())) {
									PALoginActivity.bbs_id = data.getData()
											.getUser_info().getBbs_id();
								}

								GetSdkMainRequest getSdkMainRequest = new GetSdkMainRequest();
								getSdkMainRequest.setAppKey(PPayCenter
										.getAppKey());
								getSdkMainRequest.setAdId(MetaUtils
										.getQdCode(context));
								getSdkMainRequest.setToken(accountBean
										.getToken());
								getSdkMainRequest.setUid(accountBean.getUid()
										+ "");
								getSdkMainRequest.setImei(PPayCenter.getImei());
								RPCClient.getSdkMain(getSdkMainRequest,
										new HttpCallback() {

											@Override
											public void onSuccess(Object o) {
												// Same stop check as the guest path, covering the
												// gap between the login reply and this one.
												if (stop) {
													return;
												}
												AccountCommonResponse<GetSdkMainResponse> data = (AccountCommonResponse<GetSdkMainResponse>) o;
												if (data.getError() == 0) {
													if (data.getData()
															.isIs_success()) {
														// The same as the guest path: a welcome text, then
														// message 1 after 1000 ms carrying the user info
														// from the login reply.
														loginMessage
																.setText("欢迎回来， "
																		+ accountBean
																				.getAccount());

														Message msg = new Message();
														msg.what = 1;
														msg.obj = userinfo;
														handler.sendMessageDelayed(
																msg, 1000);
														PrefUtil.getInstance(
																context)
																.setSdkMain(
																		data.getData()
																				.getUser_info());
													} else {
														alowIntent = true;
														ToastUtils
																.getInstance(
																		context)
																.showToastSystem(
																		"自动登录失败");
														intent();
													}
												} else {
													alowIntent = true;
													ToastUtils.getInstance(
															context)
															.showToastSystem(
																	"自动登录失败");
													intent();
												}
											}

											@Override
											public void onFailed(Exception e) {
												alowIntent = true;
												ToastUtils
														.getInstance(context)
														.showToastSystem(
																"自动登录失败");
												intent();
											}
										});

							} else {
								alowIntent = true;
								ToastUtils.getInstance(context)
										.showToastSystem("自动登录失败");
								intent();
							}
						} else {
							alowIntent = true;
							ToastUtils.getInstance(context).showToastSystem(
									"自动登录失败");
							intent();
						}
					} catch (Exception e) {
						e.printStackTrace();
						alowIntent = true;
						ToastUtils.getInstance(context).showToastSystem(
								"自动登录失败");
						intent();
					}
				}

				@Override
				public void onFailed(Exception e) {
					// A failure after change account was pressed is dropped, so the toast and
					// fallback are not repeated.
					if (stop) {
						return;
					}
					ToastUtils.getInstance(context).showToastSystem("自动登录失败");
					alowIntent = true;
					intent();
				}
			});
		}

	}

	/**
	 * Posts message 2 after 500 ms. Callers set alowIntent first, so when it runs the handler
	 * dismisses the dialog and then opens PALoginActivity.
	 */
	private void intent() {

		handler.sendEmptyMessageDelayed(2, 500);

	}

}
