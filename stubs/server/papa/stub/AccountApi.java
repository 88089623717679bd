// Stand-in of the SDK's sign-in, statistics and billing back end: answers RPCClient's calls (paths /sdk/...)
// from in-memory state. Answers are {"error": 0 | 1, "data": {"is_success", "error_msg", "error_code", "user_info"}}.
// Verification codes are printed to System.out instead of being texted. Pay orders stay unpaid until a test
// calls markOrderPaid.
package papa.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static papa.stub.ForumApi.num;
import static papa.stub.ForumApi.text;

/**
 * Serves each /sdk/ call from accounts, sent codes, captchas and orders held in maps, and every
 * public method is synchronized, so concurrent requests share one state. handle finds the
 * signed-in account from uid and token, then switches on the rest of the path; it returns null for
 * any other path or unknown call, which lets BackendServer try its other handlers. Sign-in and
 * registration go through login, which issues a fresh token that isValidToken then checks. A sent
 * code stays in codes until a call that consumes it removes it or a new send replaces it. An order
 * stays unpaid until markOrderPaid deducts its balance or coupons.
 */
public class AccountApi {
    private static final String P = "/sdk/";
    private static final String MOBILE = "1\\d{10}";
    private static final String NAME = "[a-zA-Z0-9_\\u4E00-\\u9FA5]{1,12}";
    private static final String PASSWORD = "[a-zA-Z0-9_]{6,16}";
    private static final String ALPHANUMERIC = "abcdefghijkmnpqrstuvwxyz23456789";

    static class Notice {
        String id, title, is_test, rich_text, url;
        transient boolean read;
    }

    static class Account {
        int uid, loginNum, money = 1000, redEnvelope = 500;
        String account, password, mobile = "", token, appKey = "", touristImei;
        long registerTime, lastLogin;
        final Set<String> devices = new LinkedHashSet<String>();
        final Map<String, Integer> coupons = new LinkedHashMap<String, Integer>();
        final List<Notice> notices = new ArrayList<Notice>();
    }

    static class Order {
        String appOrderId, channel, couponIds;
        Account account;
        int cents;
        boolean paid;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private int lastUid = 10000, lastCoupon;

    /** The code last sent to this phone and not used yet, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Billing confirms the order (the game's order id): it is paid and its balance spent. */
    public synchronized void markOrderPaid(String orderId) {
        for (Order order : orders.values()) {
            if (!order.paid && order.appOrderId.equals(orderId)) {
                order.paid = true;
                if ("wallet".equals(order.channel)) {
                    order.account.money -= order.cents;
                } else if ("red_envelope".equals(order.channel)) {
                    order.account.redEnvelope -= order.cents;
                } else if ("coupon".equals(order.channel)) {
                    for (String id : order.couponIds.split(",")) {
                        order.account.coupons.remove(id.trim());
                    }
                }
                return;
            }
        }
        throw new IllegalArgumentException("no unpaid order " + orderId);
    }

    /** The account's name (the forum shows people by it). */
    public synchronized String name(int uid) {
        return accounts.get(uid).account;
    }

    public synchronized boolean isValidToken(String uid, String token) {
        Account account = accounts.get(parse(uid));
        return account != null && account.token != null && account.token.equals(token);
    }

    public synchronized String handle(String path, Map<String, String> params) {
        if (path == null || !path.startsWith(P)) {
            return null;
        }
        String call = path.substring(P.length());
        String mobile = text(params, "mobile");
        Account signed = isValidToken(text(params, "uid"), params.get("token")) ? accounts.get(num(params, "uid")) : null;
        if (call.startsWith("stat/")) {
            return result(true, "", null);
        }
        switch (call) {
            case "auth/check_token":
                return signed == null ? answer(1, data(false, "token无效", null)) : result(true, "", null);
            case "role/add":
                return signed == null ? fail("登录已失效，请重新登录") : result(true, "", null);
            case "ad/url":
                return answer(0, obj("is_success", true, "ad", obj("icon", "http://static.example/ad/exit_ad.png",
                        "url", "http://h5.pay-sdk.example/ad.html")));
            case "account/inquiry": {
                String name;
                do {
                    name = "pa" + (100000 + random.nextInt(900000));
                } while (find(name) != null);
                return result(true, "", obj("account", name, "password", randomText(8)));
            }
            case "account/register_instant":
                return register(text(params, "account"), text(params, "password"), params);
            case "account/login": {
                Account account = find(text(params, "account"));
                String password = text(params, "password");
                if (account == null || password.isEmpty() || !password.equals(account.password)) {
                    return fail("账号或密码错误");
                }
                return login(account, params);
            }
            case "account/tourist_login": {
                String imei = text(params, "imei"), password = text(params, "password");
                for (Account account : accounts.values()) {
                    if (imei.equals(account.touristImei)) {
                        return password.equals(account.password) ? login(account, params) : fail("游客密码错误");
                    }
                }
                if (imei.isEmpty() || password.isEmpty()) {
                    return fail("无法识别设备");
                }
                Account account = create("游客" + (lastUid + 1), password);
                account.touristImei = imei;
                return login(account, params);
            }
            case "account/check_identity":
                if (owner(mobile) == null) {
                    return fail("该手机号未绑定账号");
                }
                return codeMatches(mobile, params.get("code")) ? result(true, "", null) : fail("验证码错误");
            case "account/reset_password": {
                Account account = owner(mobile);
                if (account == null || !codeMatches(mobile, params.get("code"))) {
                    return result(false, "验证码已失效，请重新获取", "102", null);
                }
                if (!text(params, "password").matches(PASSWORD)) {
                    return fail("密码需为6-16位字母、数字或下划线");
                }
                codes.remove(mobile);
                account.password = text(params, "password");
                return result(true, "", null);
            }
            case "account/find_by_mobile": {
                if (!codeMatches(mobile, params.get("code"))) {
                    return fail("验证码错误");
                }
                codes.remove(mobile);
                JsonArray found = new JsonArray();
                for (Account account : accounts.values()) {
                    if (account.mobile.equals(mobile)) {
                        found.add(foundAccount(account));
                    }
                }
                return result(true, "", found);
            }
            case "account/find_by_imei": {
                String device = text(params, "device_id"), imei = text(params, "imei"), code = text(params, "code");
                if ("sdkx".equals(code)) {
                    imei = device;
                } else if (!code.equalsIgnoreCase(captchas.get(device))) {
                    return answer(1, data(false, "验证码错误", null));
                } else {
                    captchas.remove(device);
                }
                JsonArray found = new JsonArray();
                for (Account account : accounts.values()) {
                    if (account.devices.contains(imei)) {
                        found.add(foundAccount(account));
                    }
                }
                return result(true, "", found);
            }
            case "mobile/login": {
                if (!codeMatches(mobile, params.get("password"))) {
                    return fail("动态密码错误");
                }
                Account account = owner(mobile);
                if (account == null) {
                    // A new number: the code stays valid for mobile/register, which sets the password
                    return result(true, "", new JsonObject());
                }
                codes.remove(mobile);
                return login(account, params);
            }
            case "mobile/register": {
                if (!codeMatches(mobile, params.get("code"))) {
                    return result(false, "验证码已失效，请重新获取", "102", null);
                }
                if (find(mobile) != null) {
                    return fail("该手机号已注册");
                }
                if (!text(params, "password").matches(PASSWORD)) {
                    return fail("密码需为6-16位字母、数字或下划线");
                }
                codes.remove(mobile);
                Account account = create(mobile, text(params, "password"));
                account.mobile = mobile;
                return login(account, params);
            }
            case "mobile/bind": {
                if (signed == null) {
                    return fail("登录已失效，请重新登录");
                }
                if (!codeMatches(mobile, params.get("code"))) {
                    return fail("验证码错误");
                }
                Account owner = owner(mobile);
                if (owner != null && owner != signed) {
                    return result(false, "手机号已被绑定", "101", null);
                }
                codes.remove(mobile);
                signed.mobile = mobile;
                return result(true, "", null);
            }
            case "code/dynamic_pass":
                return mobile.matches(MOBILE) ? send(mobile) : fail("手机号格式不正确");
            case "code/by_mobile":
                return mobile.matches(MOBILE) ? send(mobile) : answer(1, data(false, "手机号格式不正确", null));
            case "code/verify": {
                // type 2 (reset password) needs a bound phone; 4 and 6 (bind) a free one
                String type = text(params, "type");
                boolean bound = owner(mobile) != null;
                String refused = !mobile.matches(MOBILE) ? "手机号格式不正确"
                        : "2".equals(type) && !bound ? "该手机号未绑定账号"
                        : !"2".equals(type) && bound ? "手机号已被绑定" : null;
                if (refused != null) {
                    return answer("6".equals(type) ? 0 : 1, obj("is_success", false, "error_msg", refused,
                            "error_code", bound ? "101" : "1"));
                }
                return send(mobile);
            }
            case "code/captcha": {
                String captcha = randomText(Math.max(num(params, "length"), 4));
                captchas.put(text(params, "imei"), captcha);
                return result(true, "", obj("code", captcha));
            }
            case "main":
                return signed == null ? fail("登录已失效，请重新登录") : result(true, "", tabs());
            case "msg/show": {
                Account account = accounts.get(num(params, "uid"));
                if (account == null) {
                    return fail("账号不存在");
                }
                for (Notice notice : account.notices) {
                    if (notice.id.equals(text(params, "id"))) {
                        notice.read = true;
                    }
                }
                return result(true, "", obj("unread_count", msg(account).get("unread_count")));
            }
            case "pay/wallet":
                return signed == null ? answer(1, data(false, "登录已失效，请重新登录", null)) : wallet(signed);
            case "pay/order":
                return signed == null ? fail("登录已失效，请重新登录") : order(signed, params);
            default:
                return null;
        }
    }

    private String register(String name, String password, Map<String, String> params) {
        if (!name.matches(NAME) || name.matches("\\d{11}")) {
            return fail("账号需为1-12位中英文、数字或下划线");
        }
        if (!password.matches(PASSWORD)) {
            return fail("密码需为6-16位字母、数字或下划线");
        }
        if (find(name) != null) {
            return fail("该账号已存在");
        }
        return login(create(name, password), params);
    }

    private Account create(String name, String password) {
        Account account = new Account();
        account.uid = ++lastUid;
        account.account = name;
        account.password = password;
        account.registerTime = System.currentTimeMillis() / 1000;
        account.coupons.put("C" + ++lastCoupon, 500);
        account.coupons.put("C" + ++lastCoupon, 1000);
        Notice notice = new Notice();
        notice.id = "1";
        notice.title = "系统公告";
        notice.is_test = "2";
        notice.rich_text = "<p>欢迎来到游戏，请遵守社区规则。</p>";
        notice.url = "http://h5.pay-sdk.example/notice.html";
        account.notices.add(notice);
        accounts.put(account.uid, account);
        return account;
    }

    /** A new token, and the full user_info of the account. */
    private String login(Account account, Map<String, String> params) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.loginNum++;
        account.lastLogin = System.currentTimeMillis();
        account.appKey = text(params, "app_key");
        account.devices.add(text(params, "imei"));
        JsonObject msg = msg(account);
        return result(true, "", obj("uid", account.uid + "", "account", account.account, "token", account.token,
                "bbs_id", ForumApi.load(ForumApi.SEED, ForumApi.Seed.class).forum.fid + "", "login_num", account.loginNum + "", "gender", 0, "avatarSrc", "",
                "exp", "0", "level", "1", "papaMoney", account.money / 100 + "", "surplusExp", "100",
                "registerTime", account.registerTime + "", "mobile", account.mobile,
                "unread_count", msg.get("unread_count"), "msg", msg, "sdk_main", tabs()));
    }

    /** The unread count and the first unread notice (an empty one when all are read). */
    private JsonObject msg(Account account) {
        Notice first = null;
        int unread = 0;
        for (Notice notice : account.notices) {
            if (!notice.read) {
                unread++;
                first = first == null ? notice : first;
            }
        }
        return obj("unread_count", unread + "", "message", first == null ? obj("is_test", "0") : first);
    }

    private JsonArray tabs() {
        JsonArray tabs = new JsonArray();
        String[][] list = {{"activity", "活动", ""}, {"gift", "礼包", ""},
                {"account", "账号", "http://h5.pay-sdk.example/account.html"}, {"strategy", "攻略", ""}, {"forum", "社区", ""}};
        for (String[] tab : list) {
            tabs.add(obj("type", tab[0], "name", tab[1], "url", tab[2]));
        }
        return tabs;
    }

    private JsonObject foundAccount(Account account) {
        return obj("account", account.account, "businessid", account.appKey,
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(account.lastLogin)));
    }

    private String wallet(Account account) {
        JsonArray coupons = new JsonArray();
        for (Map.Entry<String, Integer> coupon : account.coupons.entrySet()) {
            coupons.add(obj("id", coupon.getKey(), "money", coupon.getValue()));
        }
        return answer(0, obj("wallet", obj("money", account.money + "", "red_envelope", account.redEnvelope + ""),
                "coupons", coupons, "support_coupon_wallet", false));
    }

    /** Creates the order unpaid (a repeated game order id gives the order made before). */
    private String order(Account account, Map<String, String> params) {
        Order order = orders.get(text(params, "app_order_id"));
        if (order == null || order.account != account) {
            int cents = cents(text(params, "money_amount"));
            String channel = text(params, "action"), couponIds = text(params, "coupon_ids"), refused = null;
            if (text(params, "app_order_id").isEmpty() || cents <= 0 || order != null) {
                refused = "订单参数错误";
            } else if (channel.equals("wallet") || channel.equals("red_envelope")) {
                refused = (channel.equals("wallet") ? account.money : account.redEnvelope) < cents ? "余额不足" : null;
            } else if (channel.equals("coupon")) {
                int sum = 0;
                for (String id : couponIds.split(",")) {
                    Integer money = account.coupons.get(id.trim());
                    sum += money == null ? 0 : money;
                    refused = money == null ? "代金券不可用" : refused;
                }
                refused = refused == null && sum < cents ? "代金券金额不足" : refused;
            } else if (channel.equals("recharge_card") || channel.equals("junwang")) {
                refused = text(params, "card_id").isEmpty() || text(params, "card_pass").isEmpty() ? "请输入卡号和密码" : null;
            } else if (!channel.matches("alipay|wechat|unionpay|mo9")) {
                refused = "不支持的支付方式";
            }
            if (refused != null) {
                return fail(refused);
            }
            order = new Order();
            order.appOrderId = text(params, "app_order_id");
            order.account = account;
            order.channel = channel;
            order.couponIds = couponIds;
            order.cents = cents;
            orders.put(order.appOrderId, order);
        }
        return answer(0, obj("is_success", true, "error_msg", "", "status", order.paid ? "paid" : "unpaid"));
    }

    private String send(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        System.out.println("[AccountApi] verification code for " + mobile + ": " + code);
        return result(true, "验证码已发送", null);
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.trim().equals(codes.get(mobile));
    }

    /** The account of this name, or else the one bound to this phone. */
    private Account find(String name) {
        for (Account account : accounts.values()) {
            if (account.account.equals(name)) {
                return account;
            }
        }
        return owner(name);
    }

    private Account owner(String mobile) {
        for (Account account : accounts.values()) {
            if (!mobile.isEmpty() && account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return text.toString();
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int cents(String yuan) {
        try {
            return (int) Math.round(Double.parseDouble(yuan) * 100);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            object.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return object;
    }

    private JsonObject data(boolean success, String message, JsonElement userInfo) {
        return obj("is_success", success, "error_msg", message, "error_code", success ? "0" : "1", "user_info", userInfo);
    }

    private String answer(int error, JsonElement data) {
        return gson.toJson(obj("error", error, "data", data));
    }

    private String result(boolean success, String message, JsonElement userInfo) {
        return answer(0, data(success, message, userInfo));
    }

    private String result(boolean success, String message, String code, JsonElement userInfo) {
        JsonObject data = data(success, message, userInfo);
        data.addProperty("error_code", code);
        return answer(0, data);
    }

    private String fail(String message) {
        return result(false, message, null);
    }
}
