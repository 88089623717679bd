/*
 * Sends every account, code, message, statistics and pay call to its own path under HOST and
 * reports the outcome through HttpCallback. Each public method builds a signed parameter map,
 * either from a request object's getArgs or from actionArgs, accountArgs and withArgs, and hands
 * it to post with a Gson result type. post runs the HTTP call on a new thread and parses the body
 * into AccountCommonResponse of that type. deliver then moves the response or the exception to the
 * main thread. The static isDebug flag is shared by all calls and read on each worker thread.
 */
package com.calrarex.pay.pa.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrarex.pay.core.HttpUtils;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.PaayArg;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.AdUrlRequest;
import com.calrarex.pay.pa.dto.AdUrlResponse;
import com.calrarex.pay.pa.dto.BindMobileRequest;
import com.calrarex.pay.pa.dto.CheckAuthTokenRequest;
import com.calrarex.pay.pa.dto.CheckIdentityRequest;
import com.calrarex.pay.pa.dto.DynamicPassRequest;
import com.calrarex.pay.pa.dto.FindAccountByMobileRequest;
import com.calrarex.pay.pa.dto.FindAccountByiemiRequest;
import com.calrarex.pay.pa.dto.FindAccountResponse;
import com.calrarex.pay.pa.dto.GetCodeByMobileRequest;
import com.calrarex.pay.pa.dto.GetSdkMainRequest;
import com.calrarex.pay.pa.dto.GetSdkMainResponse;
import com.calrarex.pay.pa.dto.GetVerificationCodeRequest;
import com.calrarex.pay.pa.dto.InquiryAccountRequest;
import com.calrarex.pay.pa.dto.InquiryAccountResponse;
import com.calrarex.pay.pa.dto.LoginRequest;
import com.calrarex.pay.pa.dto.LoginResponse;
import com.calrarex.pay.pa.dto.MobileLoginRequest;
import com.calrarex.pay.pa.dto.MobileRegisterRequest;
import com.calrarex.pay.pa.dto.PayActionRequest;
import com.calrarex.pay.pa.dto.PayOrderResponse;
import com.calrarex.pay.pa.dto.RechargeCardData;
import com.calrarex.pay.pa.dto.RegisterInstantRequest;
import com.calrarex.pay.pa.dto.RegisterInstantResponse;
import com.calrarex.pay.pa.dto.ResetPasswordRequest;
import com.calrarex.pay.pa.dto.RoleAddRequest;
import com.calrarex.pay.pa.dto.ShowMsgRequest;
import com.calrarex.pay.pa.dto.ShowMsgResponse;
import com.calrarex.pay.pa.dto.SiteMessageRequest;
import com.calrarex.pay.pa.dto.StatActEvent;
import com.calrarex.pay.pa.dto.ThirdRegisterInstantRequest;
import com.calrarex.pay.pa.dto.TouristLoginRequest;
import com.calrarex.pay.pa.dto.VerifyCodeRequest;
import com.calrarex.pay.pa.dto.VerifyCodeResponse;
import com.calrarex.pay.pa.dto.WalletResponse;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Calls of the SDK's account, statistics and pay server. Each posts the request's signed args on a
 * worker thread and hands the parsed AccountCommonResponse to the callback on the main thread;
 * no answer or an unreadable one goes to onFailed. Statistics are sent without a callback.
 */
public class RPCClient {
    /**
     * Every request class puts this in as version, so it is part of each sign's input; changing it
     * changes every signed map.
     */
    public static final String VERSION = "1.6.2";
    /**
     * Passed to HttpUtils.doPostRequest on every call; when true, post also prints the stack trace
     * of each failure.
     */
    public static boolean isDebug = false;
    private static final String HOST = "http://sdkapi.example";

    /**
     * Built once from anonymous TypeToken subclasses, which keep the nested generic argument so
     * the parser knows the inner response class. Calls that use a type only once build it inline
     * instead.
     */
    private static final Type VERIFY = new TypeToken<AccountCommonResponse<VerifyCodeResponse>>() {
    }.getType();
    private static final Type LOGIN = new TypeToken<AccountCommonResponse<LoginResponse>>() {
    }.getType();
    private static final Type REGISTER = new TypeToken<AccountCommonResponse<RegisterInstantResponse>>() {
    }.getType();
    private static final Type FIND = new TypeToken<AccountCommonResponse<FindAccountResponse>>() {
    }.getType();

    //统计
    public static void statisticStartApp(Context context) {
        // Statistics pass a null type and a null callback: post sends the request and parses
        // nothing, and no outcome is reported, failures included.
        post("/sdk/stat/start_app", actionArgs(context, "start_app"), null, false, null);
    }

    public static void statisticStartSDK(Context context) {
        post("/sdk/stat/start_sdk", actionArgs(context, "start_sdk"), null, false, null);
    }

    /** type 1 app start, 3 enter game, 4 create role. */
    public static void statisticActive(Context context, int type, String roleName, int district, int server) {
        // Extra values are turned to text with + "", so type 4 and district 2 go out as "4" and
        // "2". withArgs then adds them to the map actionArgs built and signs it again.
        post("/sdk/stat/active", withArgs(actionArgs(context, "active"), "type", type + "", "role_name", roleName,
                "district", district + "", "server", server + "",
                "uid", AccountUtil.getInstance(context).getUid()), null, false, null);
    }

    public static void statisticAct(Context context, StatActEvent event) {
        // The event constant's name() is sent as the action, so renaming a StatActEvent constant
        // changes what the server receives.
        post("/sdk/stat/act", actionArgs(context, event.name()), null, false, null);
    }

    public static void getRoleAdd(RoleAddRequest request, HttpCallback callback) {
        // Parsed with VERIFY and errorFails false, so a non-zero server error still reaches
        // onSuccess and the callback has to check the response's error itself.
        post("/sdk/role/add", request.getArgs(), VERIFY, false, callback);
    }

    /** onSuccess only when the server accepts the token. */
    public static void authCheckToken(CheckAuthTokenRequest request, HttpCallback callback) {
        // The only call with errorFails true: a non-zero error becomes an IOException delivered to
        // onFailed.
        post("/sdk/auth/check_token", request.getArgs(), VERIFY, true, callback);
    }

    public static void getAdUrl(AdUrlRequest request, HttpCallback callback) {
        post("/sdk/ad/url", request.getArgs(), new TypeToken<AccountCommonResponse<AdUrlResponse>>() {
        }.getType(), false, callback);
    }

    //账号
    public static void inquiryAccount(InquiryAccountRequest request, HttpCallback callback) {
        post("/sdk/account/inquiry", request.getArgs(), new TypeToken<AccountCommonResponse<InquiryAccountResponse>>() {
        }.getType(), false, callback);
    }

    public static void registerInstant(RegisterInstantRequest request, HttpCallback callback) {
        // Both registration paths share REGISTER, so their answers parse into
        // RegisterInstantResponse.
        post("/sdk/account/register_instant", request.getArgs(), REGISTER, false, callback);
    }

    public static void thirdRegisterLogin(ThirdRegisterInstantRequest request, HttpCallback callback) {
        post("/sdk/account/third_register", request.getArgs(), REGISTER, false, callback);
    }

    public static void login(LoginRequest request, HttpCallback callback) {
        // Login, tourist, mobile login and mobile register answers all parse into LoginResponse
        // through LOGIN.
        post("/sdk/account/login", request.getArgs(), LOGIN, false, callback);
    }

    public static void touristLogin(TouristLoginRequest request, HttpCallback callback) {
        post("/sdk/account/tourist_login", request.getArgs(), LOGIN, false, callback);
    }

    public static void checkIdentity(CheckIdentityRequest request, HttpCallback callback) {
        post("/sdk/account/check_identity", request.getArgs(), VERIFY, false, callback);
    }

    public static void resetPassword(ResetPasswordRequest request, HttpCallback callback) {
        post("/sdk/account/reset_password", request.getArgs(), VERIFY, false, callback);
    }

    public static void findAccountByMobile(FindAccountByMobileRequest request, HttpCallback callback) {
        post("/sdk/account/find_by_mobile", request.getArgs(), FIND, false, callback);
    }

    public static void findAccountByIemi(FindAccountByiemiRequest request, HttpCallback callback) {
        post("/sdk/account/find_by_imei", request.getArgs(), FIND, false, callback);
    }

    //手机
    public static void mobileRegisterLogin(MobileLoginRequest request, HttpCallback callback) {
        post("/sdk/mobile/login", request.getArgs(), LOGIN, false, callback);
    }

    public static void mobileRegister(MobileRegisterRequest request, HttpCallback callback) {
        post("/sdk/mobile/register", request.getArgs(), LOGIN, false, callback);
    }

    public static void bindMobile(BindMobileRequest request, HttpCallback callback) {
        post("/sdk/mobile/bind", request.getArgs(), VERIFY, false, callback);
    }

    //验证码
    public static void getDynamicPass(DynamicPassRequest request, HttpCallback callback) {
        post("/sdk/code/dynamic_pass", request.getArgs(), VERIFY, false, callback);
    }

    public static void getVerifyCode(VerifyCodeRequest request, HttpCallback callback) {
        // VerifyCodeRequest adds no fields of its own, so it sends the args of
        // GetCodeByMobileRequest, only to a different path.
        post("/sdk/code/verify", request.getArgs(), VERIFY, false, callback);
    }

    public static void getCodeByMobile(GetCodeByMobileRequest request, HttpCallback callback) {
        post("/sdk/code/by_mobile", request.getArgs(), VERIFY, false, callback);
    }

    /** The captcha, in user_info.code. */
    public static void getVerificationCode(GetVerificationCodeRequest request, HttpCallback callback) {
        post("/sdk/code/captcha", request.getArgs(), LOGIN, false, callback);
    }

    //用户中心, 消息
    public static void getSdkMain(GetSdkMainRequest request, HttpCallback callback) {
        post("/sdk/main", request.getArgs(), new TypeToken<AccountCommonResponse<GetSdkMainResponse>>() {
        }.getType(), false, callback);
    }

    public static void showMsg(ShowMsgRequest request, HttpCallback callback) {
        post("/sdk/msg/show", request.getArgs(), new TypeToken<AccountCommonResponse<ShowMsgResponse>>() {
        }.getType(), false, callback);
    }

    public static void siteMessage(SiteMessageRequest request, HttpCallback callback) {
        // Parsed with VERIFY, so the answer's fields are read as a VerifyCodeResponse.
        post("/sdk/msg/site", request.getArgs(), VERIFY, false, callback);
    }

    //支付
    /** Wallet balances and coupons of the signed-in account (WalletResponse). */
    public static void getWallet(Context context, HttpCallback callback) {
        // accountArgs reads uid and token from AccountUtil at call time, and the action sent is
        // "wallet".
        post("/sdk/pay/wallet", accountArgs(context, "wallet"), new TypeToken<AccountCommonResponse<WalletResponse>>() {
        }.getType(), false, callback);
    }

    /**
     * Creates the server order for arg (PayOrderResponse). payType names the channel (wallet,
     * red_envelope, coupon, alipay, wechat, unionpay, mo9, recharge_card, junwang); couponIds is the
     * comma list of coupon ids and card the prepaid card, each null when the channel needs none.
     */
    public static void payOrder(Context context, PaayArg arg, String payType, String couponIds,
                                RechargeCardData card, HttpCallback callback) {
        // The pay channel doubles as the action field. The order fields are appended to the
        // account args and the map is signed again. District, server and open uid go through + ""
        // to text, and a null couponIds goes into the map as a null value.
        Map<String, String> args = withArgs(accountArgs(context, payType), "app_order_id", arg.APP_ORDER_ID,
                "app_name", arg.APP_NAME, "app_user_id", arg.APP_USER_ID, "app_user_name", arg.APP_USER_NAME,
                "app_district", arg.APP_DISTRICT + "", "app_server", arg.APP_SERVER + "",
                "money_amount", arg.MONEY_AMOUNT, "notify_uri", arg.NOTIFY_URI, "product_id", arg.PRODUCT_ID,
                "product_name", arg.PRODUCT_NAME, "open_uid", arg.PA_OPEN_UID + "",
                "app_ext1", arg.APP_EXT1, "app_ext2", arg.APP_EXT2, "coupon_ids", couponIds);
        // A card adds four more keys, so withArgs drops and recomputes the sign a second time;
        // without this pass the card fields would sit outside the sign input.
        if (card != null) {
            args = withArgs(args, "card_type", card.getPay_type() + "", "card_id", card.getCard_id(),
                    "card_pass", card.getCard_pass(), "card_money", card.getMoneyRMB());
        }
        // errorFails is false, so a non-zero error or an order still marked unpaid reaches
        // onSuccess, and the caller decides what to do.
        post("/sdk/pay/order", args, new TypeToken<AccountCommonResponse<PayOrderResponse>>() {
        }.getType(), false, callback);
    }

    // The device fields of every SDK event, as a PayActionRequest of this action
    private static Map<String, String> actionArgs(Context context, String action) {
        // The action and the app key, channel code, vendor, network type, MAC and IMEI are fetched
        // on every call.
        PayActionRequest request = new PayActionRequest();
        request.setAction(action);
        request.setApp_key(PPayCenter.getAppKey());
        request.setAd_id(MetaUtils.getQdCode(context));
        request.setDevice_type(PPayCenter.getVendor());
        request.setNetwork_type(PPayCenter.getCurrentNetType(context) + "");
        request.setMac(PPayCenter.getMac());
        request.setImei(PPayCenter.getImei());
        return request.getArgs();
    }

    private static Map<String, String> accountArgs(Context context, String action) {
        AccountUtil account = AccountUtil.getInstance(context);
        // Account calls add uid and token to the device args; withArgs signs again so the sign
        // includes them.
        return withArgs(actionArgs(context, action), "uid", account.getUid(), "token", account.getToken());
    }

    // Adds key, value pairs to signed args and signs them again
    private static Map<String, String> withArgs(Map<String, String> args, String... pairs) {
        // Drops the old sign so it is not part of the data the new one is computed from. This is a
        // no-op when the map has none.
        args.remove("sign");
        // pairs alternate key and value: ("uid", "42", "token", "t") puts uid=42 and token=t. An
        // odd count throws ArrayIndexOutOfBoundsException at the last key, and a key already
        // present is overwritten.
        for (int i = 0; i < pairs.length; i += 2) {
            args.put(pairs[i], pairs[i + 1]);
        }
        // The map is changed in place and also returned, so the caller's original map now holds
        // the new keys and the new sign.
        args.put("sign", MD5Utils.getAccountSign(args));
        return args;
    }

    /**
     * type null: nothing is parsed or delivered. errorFails: a non-zero error counts as a failure.
     */
    private static void post(final String path, final Map<String, String> args, final Type type,
                             final boolean errorFails, final HttpCallback callback) {
        // One new thread per call, with no pool or queue, so calls made together can finish and
        // report in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // Network and HTTP errors thrown here land in the catch below and go on to
                    // deliver; for statistics the null callback then drops them.
                    String body = HttpUtils.doPostRequest(HOST + path, isDebug, args);
                    // Returning here skips deliver entirely, so a non-null callback passed with a
                    // null type would never be called.
                    if (type == null) {
                        return;
                    }
                    // A body that does not fit type throws into the catch; a null result is
                    // handled just below.
                    AccountCommonResponse<?> response = JsonMapper.getInstance().fromJson(body, type);
                    if (response == null) {
                        throw new IOException("empty answer from " + path);
                    }
                    // Only authCheckToken sets errorFails; for every other call a non-zero error
                    // stays inside the response handed to onSuccess.
                    if (errorFails && response.getError() != 0) {
                        throw new IOException("error " + response.getError() + " from " + path);
                    }
                    result = response;
                } catch (Exception e) {
                    if (isDebug) {
                        e.printStackTrace();
                    }
                    // The exception itself becomes the result, and deliver tells it apart from a
                    // response by its type.
                    result = e;
                }
                deliver(callback, result);
            }
        }).start();
    }

    private static void deliver(final HttpCallback callback, final Object result) {
        // A null callback is the statistics case, and nothing is posted to the main thread.
        if (callback == null) {
            return;
        }
        // Posting to a Handler on the main looper runs the callback on the UI thread, so onSuccess
        // and onFailed may touch views but wait until the main thread is free.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any Exception, including the IOExceptions thrown above for empty or error
                // answers, goes to onFailed; anything else is the parsed response.
                if (result instanceof Exception) {
                    callback.onFailed((Exception) result);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
