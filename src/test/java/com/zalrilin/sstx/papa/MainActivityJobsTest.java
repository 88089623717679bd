/*
 * Robolectric tests that call MainActivity's Unity-facing methods as the engine would. They check
 * the lines UnityPlayer records, the intents and services MainActivity starts, its dialogs, the
 * SDK's state in AccountUtil and PPayCenter, and lylx log lines. Tests needing an account call
 * login. login waits out PPayCenter's 500 ms debounce through the static lastLogin, answers the
 * login screen with Backend.quickRegister, and waits for OnLogin. network, lastMessage and printed
 * are the shared setters and readers for connectivity, the message list and the log.
 */
package com.zalrilin.sstx.papa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.activity.PaayActivity;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.lanbevex.sstx.PullService;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The Unity bridge jobs: what the engine calls on MainActivity and what the game gets back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    private static final String PAY = "1 u1 hero p1 6 ext";
    // PPayCenter.login ignores a call within 500 ms of the last one (an earlier test class may have just made one)
    private static long lastLogin = System.currentTimeMillis();

    /**
     * The controller is kept so a test can pause and stop the activity later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Backend.get();
        // sentMessages is static, so it is cleared before the activity is built; each test then
        // reads only its own messages.
        UnityPlayer.sentMessages.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The SDK's singletons keep the first test's Context, so a sign-in outlives its test: start signed out
        AccountUtil.getInstance(main).accountLoginOut(main);
    }

    @Test
    public void startInitsTheSdkAndRemapsItsIds() {
        // The game's R and the SDK's R must give the same ids, so an SDK layout inflated in the
        // game still finds its views.
        assertEquals(R.layout.login_type_select, com.calrarex.pay.R.layout.login_type_select);
        assertEquals(R.style.loginLodingDialog, com.calrarex.pay.R.style.loginLodingDialog);
        View view = LayoutInflater.from(main).inflate(com.calrarex.pay.R.layout.login_type_select, null);
        assertNotNull(view.findViewById(com.calrarex.pay.R.id.txt_1));
        assertEquals("papa_app_key", PPayCenter.getAppKey());
    }

    @Test
    public void initSendsNetStateAndDeviceInfoAndStartsPullService() {
        // Connected WiFi before Init, so the first message names wifi.
        network(ConnectivityManager.TYPE_WIFI, 0);
        main.Init();
        assertEquals("U3DInterface.OnChangeNetState(wifi)", UnityPlayer.sentMessages.get(0));
        // The device line begins with the model and the Android release, joined by a tilde; what
        // follows is not checked.
        assertTrue(UnityPlayer.sentMessages.get(1).startsWith(
                "U3DInterface.OnGetInfo(" + Build.MODEL + "~" + Build.VERSION.RELEASE + "~"));
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(PullService.class.getName(), service.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), service.getStringExtra("mainActivityName"));

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // The broadcast reaches its receiver through the main looper, so idle must run before the
        // message is read.
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Mobile with the LTE subtype maps to 4g. A network of null afterwards gives the text
        // null.
        assertEquals("U3DInterface.OnChangeNetState(4g)", lastMessage());
        network(-1, 0);
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("U3DInterface.OnChangeNetState(null)", lastMessage());
    }

    @Test
    public void initWithoutThePhoneStatePermissionStillSendsTheDeviceInfo() {
        // Android 10 and later refuse the device id to apps
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        main.Init();
        // Without the permission, OnGetInfo is still the second message; only its model prefix is
        // checked.
        assertTrue(UnityPlayer.sentMessages.get(1).startsWith("U3DInterface.OnGetInfo(" + Build.MODEL + "~"));
    }

    @Test
    public void loginSendsOnLoginWithTheAccountsUidAndToken() throws Exception {
        login();
        AccountUtil account = AccountUtil.getInstance(main);
        assertNotEquals("0", account.getUid());
        assertEquals("U3DInterface.OnLogin(r=papa&uid=" + account.getUid() + "&token=" + account.getToken() + ")",
                lastMessage());
    }

    @Test
    public void showCenterOpensTheUserCentre() throws Exception {
        login();
        Backend.waitFor(() -> IntentUtil.getInstance(main).getMainTabs() != null); // the tabs come after the login
        main.ShowCenter();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("key"));
        MGMainActivity centre = Robolectric.buildActivity(MGMainActivity.class, intent).setup().get();
        assertFalse(centre.isFinishing());
        assertNotNull(centre.findViewById(R.id.mainContent));
    }

    @Test
    public void payChecksItsArgumentsThenThePayScreenReports() throws Exception {
        main.Pay(PAY);
        assertEquals(1009, Backend.lastPayStatus()); // no open uid before the login
        login();
        main.Pay(PAY);
        // After login, Pay no longer fails at once but starts PaayActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PaayActivity.class.getName(), intent.getComponent().getClassName());
        PaayActivity pay = Robolectric.buildActivity(PaayActivity.class, intent).setup().get();
        ListView channels = pay.findViewById(R.id.listView);
        channels.performItemClick(null, 1, 1); // Alipay
        pay.findViewById(R.id.pay).performClick();
        // the order is made; billing has not confirmed it
        Backend.waitFor(() -> Backend.lastPayStatus() == 5003);
    }

    // Exit, and the exit dialog PaExtDialog
    @Test
    public void exitDialogReportsExitCommunityAndCancel() throws Exception {
        // Signed out, enterForm logs 1003. Signed in, the same button logs 1002 and also opens
        // MGMainActivity as the community.
        main.Exit();
        ShadowDialog.getLatestDialog().findViewById(R.id.enterForm).performClick();
        assertTrue(printed("是否是退出 1003"));

        login();
        main.Exit();
        ShadowDialog.getLatestDialog().findViewById(R.id.enterForm).performClick();
        assertTrue(printed("是否是退出 1002"));
        Intent community = shadowOf(main).getNextStartedActivity();
        assertEquals(MGMainActivity.class.getName(), community.getComponent().getClassName());

        // 1001 makes MainActivity end the process, so the dialog is shown here with a callback of the test's own
        final List<Integer> codes = new ArrayList<Integer>();
        // loginOut shows the same dialog with the test's callback, and its extApp button answers
        // 1001.
        PPayCenter.loginOut(main, 0, result -> codes.add(result.getCode()));
        ShadowDialog.getLatestDialog().findViewById(R.id.extApp).performClick();
        assertEquals("[1001]", codes.toString());
    }

    @Test
    public void doChangeSwitchesTheAccountThatPays() throws Exception {
        login();
        String first = AccountUtil.getInstance(main).getUid();
        // doChange starts the login screen again, and a new quick registration there signs in a
        // second account.
        main.doChange();
        Backend.quickRegister(shadowOf(main).getNextStartedActivity());
        String second = AccountUtil.getInstance(main).getUid();
        assertNotEquals(first, second);
        assertEquals("U3DInterface.OnLogin(r=papa&uid=" + second + "&token=" + AccountUtil.getInstance(main).getToken() + ")",
                lastMessage());
        main.Pay(PAY);
        // Appending "" turns PA_OPEN_UID into text. Its matching the second uid shows Pay uses the
        // current account.
        assertEquals(second, PPayCenter.getArgs().PA_OPEN_UID + "");
    }

    @Test
    public void createRoleReadsTheRoleAndSendsItToTheServer() throws Exception {
        login();
        // What the app sends, caught by a server of the test's own in place of the stand-in
        final List<String> sent = new ArrayList<String>();
        // Port 0 lets the system pick a free loopback port; a backlog of 0 takes the default.
        HttpServer catcher = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        catcher.createContext("/sdk/role/add", exchange -> {
            // The \A delimiter matches only at the start, so next returns the whole body. It is
            // then URL-decoded into a form such as role_name=勇者&server=3.
            sent.add(URLDecoder.decode(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8"));
            // A length of -1 sends 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        catcher.start();
        // Only the proxy port changes, so the app's HTTP requests reach this server as long as the
        // proxy host already points at 127.0.0.1.
        System.setProperty("http.proxyPort", "" + catcher.getAddress().getPort());
        try {
            // Fields are split by spaces. The second, 勇者, is the role name and the fourth, 3, is
            // the zone, as the checks below show.
            main.CreateRole("r1 勇者 5 3 三区 100 2 公会 1500000000");
            Backend.waitFor(() -> !sent.isEmpty());
        } finally {
            catcher.stop(0);
            Backend.get();
        }
        assertEquals("勇者", main.roleName);
        assertEquals("3", main.zoneId);
        AccountUtil account = AccountUtil.getInstance(main);
        for (String field : new String[]{"role_name=勇者", "server=3", "uid=" + account.getUid(), "token=" + account.getToken()}) {
            // Wrapping the body in & makes each field match whole, so server=3 cannot match
            // server=30.
            assertTrue(field, ("&" + sent.get(0) + "&").contains("&" + field + "&"));
        }
    }

    @Test
    public void updatePlayerInfoSetsThePayCallbackHost() {
        // The tenth field, game.example:8080, becomes the host of the notify URL. The third field,
        // 6, is the level.
        main.UpdatePlayerInfo("r1 勇者 6 3 三区 100 2 公会 1500000000 game.example:8080");
        assertEquals("6", main.roleLevel);
        main.Pay(PAY);
        assertEquals("http://game.example:8080/hhsy/api/pay_callback.php?r=papa", PPayCenter.getArgs().NOTIFY_URI);
    }

    @Test
    public void updateLevelKeepsTheLevel() {
        main.UpdateLevel(7);
        assertEquals("7", main.roleLevel);
    }

    @Test
    public void popupDialogButtonSendsOnClickRetry() {
        // The text after the first word, 网络断开, becomes the dialog's message.
        main.PopupDialog("重试 网络断开");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络断开", shadowOf(dialog).getMessage().toString());
        // a window of the game's activity, which needs no overlay permission
        assertEquals(main.getWindow().getAttributes().token, dialog.getWindow().getAttributes().token);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle lets work that the click posted to the main looper run before the last message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("U3DInterface.OnClickRetry()", lastMessage());
    }

    @Test
    public void shieldPushMutesPullServiceReminders() {
        main.Init();
        ServiceController<PullService> service = Robolectric.buildService(PullService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // The activity leaves the foreground before PullService's second start. That start's
        // lastLoginTime is now minus 2 × 86,400,000 ms, which is 48 hours.
        controller.pause().stop();
        // last played two days ago
        service.withIntent(new Intent().putExtra("lastLoginTime", System.currentTimeMillis() - 2 * 86400000L))
                .startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        main.ShieldPush("true");
        // An hour of looper time lets any delayed reminder run. With the shield on none is posted;
        // with it off exactly one is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(0, shadowOf(notifications).size());
        main.ShieldPush("false");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void netStateMetaClipboardAndAssets() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        // Mobile with the UMTS subtype maps to 3g.
        assertEquals("3g", main.GetNetState());
        assertEquals("papa", MainActivity.getManifestMeta(main, "GameName"));
        assertNull(MainActivity.getManifestMeta(main, "NoSuchKey"));
        // Unity calls by name through JNI, which does not mind Java's access rules
        Method setClipboard = com.lanbevex.sstx.CommonBaseActivity.class.getDeclaredMethod("setClipboard", String.class);
        setClipboard.setAccessible(true);
        setClipboard.invoke(main, "CODE-1");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A missing asset gives an empty string rather than an exception.
        assertEquals("", main.getFromAssets("no_such_file.txt"));
    }

    @Test
    public void checkTokenAnswersValidAndInvalid() throws Exception {
        login();
        AccountUtil account = AccountUtil.getInstance(main);
        final List<Boolean> answers = new ArrayList<Boolean>();
        // checkToken takes the uid as an int, so a uid outside int range would throw here.
        int uid = Integer.parseInt(account.getUid());
        PPayCenter.checkToken(uid, account.getToken(), answers::add);
        PPayCenter.checkToken(uid, "forged", answers::add);
        // The answers may arrive in either order, so contains checks for both.
        Backend.waitFor(() -> answers.size() == 2);
        assertTrue(answers.contains(true) && answers.contains(false));
    }

    @Test
    public void aSecondLoginWithin500MsIsIgnored() throws Exception {
        waitForLoginDebounce();
        main.Login();
        main.Login();
        // The time is recorded so the next login waits out these calls.
        lastLogin = System.currentTimeMillis();
        assertEquals(PALoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void login() throws Exception {
        waitForLoginDebounce();
        main.Login();
        lastLogin = System.currentTimeMillis();
        Backend.quickRegister(shadowOf(main).getNextStartedActivity());
        // lastMessage is "" until a message arrives, so startsWith stays false until OnLogin
        // comes.
        Backend.waitFor(() -> lastMessage().startsWith("U3DInterface.OnLogin("));
    }

    private static void waitForLoginDebounce() throws InterruptedException {
        // Sleeps until 501 ms after lastLogin, one past the 500 ms window. With lastLogin at 1000
        // and now at 1200 it sleeps 301 ms; later than that, max gives 0.
        Thread.sleep(Math.max(0, lastLogin + 501 - System.currentTimeMillis()));
    }

    private void network(int type, int subType) {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setBackgroundDataSetting(true); // what Android answers since 4.0
        // A negative type means no active network; otherwise the active network is a connected one
        // of this type and subtype.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    private static String lastMessage() {
        // Returning "" for an empty list lets callers use startsWith without a null or size check.
        return UnityPlayer.sentMessages.isEmpty() ? "" : UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    private static boolean printed(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lylx")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
