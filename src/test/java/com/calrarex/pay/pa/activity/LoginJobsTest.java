/*
 * Robolectric tests that drive the payment SDK's login screens the way a player would and check
 * what reaches the game, the saved account stores and the toasts. Each test starts from a fresh
 * install with a built MainActivity, asks PPayCenter for a login or account switch, and builds the
 * PALoginActivity from the intent that request starts on main. Helpers click and type by view id
 * and poll Backend.waitFor for asynchronous replies. Login reports go through results::add into
 * the shared results list, so tests read the latest entry. Accounts, SMS codes and replies come
 * from Backend, except where a test runs its own HttpServer.
 */
package com.calrarex.pay.pa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.R;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.sstx.papa.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Static, so the counter keeps growing across every test run in this JVM and two calls never
     * add the same suffix.
     */
    private static int lastNumber;
    private MainActivity main;
    /**
     * Receives every LoginResult the SDK reports through results::add; JUnit makes a new instance
     * per test, so each test starts with an empty list.
     */
    private final List<LoginResult> results = new ArrayList<LoginResult>();

    @Before
    public void setUp() throws Exception {
        // Runs before MainActivity is built, so the activity is created on top of the reset state
        // rather than a previous test's accounts.
        UserCentreSupport.freshInstall();
        // sentMessages is read through the class, so it outlives a test; clearing it keeps get(0)
        // and isEmpty() checks limited to this test's messages.
        UnityPlayer.sentMessages.clear();
        Backend.get();
        // setup() takes the activity through create, start and resume; main is the context for
        // PPayCenter.login and the place where started intents are read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A name or a phone number no other test has used on the shared stand-in. */
    private static String unique(String prefix) {
        // The suffix is the last six digits of the clock plus the counter; with a clock ending
        // 123456 and the counter becoming 3, unique("u") gives "u1234563".
        return prefix + (System.currentTimeMillis() % 1000000L) + ++lastNumber;
    }

    private static String uniqueMobile() {
        // An 11-digit number: "139" plus eight zero-padded digits from the clock in tens of
        // milliseconds plus the counter, mod 10^8. If that sum is 170000012346, the mod leaves
        // 12346 and the result is "13900012346".
        return "139" + String.format("%08d", (System.currentTimeMillis() / 10 + ++lastNumber) % 100000000L);
    }

    private static void click(Activity activity, int id) {
        // performClick() is false when the view has no click listener, so the assertion fails the
        // test on a button that does nothing.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForView(final Activity activity, final int id) throws Exception {
        // Polls until the view exists; screens swap their layouts after a server reply, so ids of
        // the next screen appear later.
        Backend.waitFor(() -> activity.findViewById(id) != null);
    }

    private static void waitForToast(final String text) throws Exception {
        // Compares with the latest toast only, so an earlier toast with the same text cannot
        // satisfy it after a newer one.
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static PALoginActivity build(Intent intent) {
        // Builds and fully starts the activity from the intent, as the system would after
        // startActivity.
        return Robolectric.buildActivity(PALoginActivity.class, intent).setup().get();
    }

    /** The game asks for a login. */
    private PALoginActivity openLogin() {
        // login() starts the login screen from main; getNextStartedActivity pops that intent, so
        // each call consumes exactly one started activity.
        PPayCenter.login(main, results::add);
        return build(shadowOf(main).getNextStartedActivity());
    }

    /** The game asks to switch account (no debounce, so a test can sign in before its own job). */
    private PALoginActivity openSwitch() {
        // changeAccount takes no activity, yet its intent is read from main's started activities,
        // as in openLogin.
        PPayCenter.changeAccount(results::add);
        return build(shadowOf(main).getNextStartedActivity());
    }

    /** The tips after a new account's first login: the first-login tip, then the forced notice. */
    private LoginResult passNewAccountTips(PALoginActivity login) throws Exception {
        // Waits for the first-login tip's start button, then clicks it and the forced notice's
        // btn_1 in that order. The last result is what the SDK reported once the screen finished;
        // with no report, index -1 throws.
        waitForView(login, R.id.start);
        click(login, R.id.start);
        click(login, R.id.btn_1);
        assertTrue(login.isFinishing());
        return results.get(results.size() - 1);
    }

    private LoginResult signInAsTourist() throws Exception {
        PALoginActivity login = openSwitch();
        // txt_1 on the type select creates a tourist account; a new account always goes through
        // the tips, hence passNewAccountTips.
        click(login, R.id.txt_1);
        return passNewAccountTips(login);
    }

    private LoginResult register(String name, String pass) throws Exception {
        PPayCenter.changeAccount(results::add);
        // Backend.quickRegister takes the switch intent and completes a registration; the returned
        // result is the login that registration reports.
        Backend.quickRegister(shadowOf(main).getNextStartedActivity(), name, pass);
        return results.get(results.size() - 1);
    }

    /** Asks for a code by SMS; the app's answer is a toast. */
    private static String sendPhoneCode(PALoginActivity login, int button, String mobile) throws Exception {
        // Resetting first makes the null check below wait for the toast of this request, not an
        // earlier one.
        ShadowToast.reset();
        click(login, button);
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Reads the code Backend recorded for the number, so the test types the code that was
        // actually sent.
        return Backend.get().accounts.lastCode(mobile);
    }

    /** Phone login with a new number: the code, then the password of the new account. */
    private PALoginActivity phoneRegister(String mobile, String pass) throws Exception {
        PALoginActivity login = openSwitch();
        // txt_2 picks phone login on the type select.
        click(login, R.id.txt_2);
        type(login, R.id.phoneEdit, mobile);
        type(login, R.id.passEdit, sendPhoneCode(login, R.id.verifyCode, mobile));
        click(login, R.id.startGame);
        // phoneEdit disappears when the new-number password step replaces the code form; passEdit
        // and startGame are reused by that step.
        Backend.waitFor(() -> login.findViewById(R.id.phoneEdit) == null);
        type(login, R.id.passEdit, pass);
        click(login, R.id.startGame);
        // Returns before the tips so callers can pass them and read the reported result.
        return login;
    }

    @Test
    public void autoLoginDialogSignsInTheSavedAccountAndTellsTheGame() throws Exception {
        // Signing in first leaves a saved account and token, which is what turns main.Login() into
        // an automatic login.
        LoginResult first = signInAsTourist();
        main.Login();
        assertNull("no login screen", shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The automatic login shows the PAloginLoding dialog instead of starting PALoginActivity.
        assertTrue(dialog instanceof PAloginLoding);
        Backend.waitFor(() -> {
            // Each poll advances the main looper by 500 ms so delayed work, such as the dialog's
            // timed steps, runs before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !UnityPlayer.sentMessages.isEmpty();
        });
        // The game gets one message holding the open uid of the saved account and the token
        // AccountUtil now holds.
        assertEquals("U3DInterface.OnLogin(r=papa&uid=" + first.getOpenUid() + "&token="
                + AccountUtil.getInstance(main).getToken() + ")", UnityPlayer.sentMessages.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginEntryOpensTheAccountLoginWithTheAccountLeftOnTheSdCard() {
        AccountBean left = new AccountBean();
        left.setAccount("sdcard_user");
        left.setPass("secret12");
        // An account written to the SD card copy is what the login entry reads back into the
        // account form.
        AccountUtil.getInstance(main).setAccountToSdcard(left);
        PALoginActivity login = openLogin();
        assertEquals("账号登录", text(login, R.id.titleText));
        assertEquals("sdcard_user", text(login, R.id.username));
        assertEquals("secret12", text(login, R.id.passEdit));
    }

    @Test
    public void loginTypeSelectLeadsToAccountAndPhoneLogin() {
        PALoginActivity login = openLogin();
        // txt_3 on the type select opens account login; backlogin returns to the select.
        click(login, R.id.txt_3);
        assertEquals("账号登录", text(login, R.id.titleText));
        click(login, R.id.backlogin);
        click(login, R.id.txt_2);
        assertEquals("手机登录(免注册)", text(login, R.id.titleText));
    }

    @Test
    public void accountLoginWithNameAndPasswordDeliversTheAccount() throws Exception {
        String name = unique("u");
        LoginResult registered = register(name, "pass1234");
        PALoginActivity login = openSwitch();
        // On the switch screen, textView3 leads to the type select, so txt_3 then opens the
        // account form.
        click(login, R.id.textView3);
        click(login, R.id.txt_3);
        type(login, R.id.username, name);
        type(login, R.id.passEdit, "pass1234");
        click(login, R.id.login);
        // The first login after this install's first one shows the notice screen, which reports it
        Backend.waitFor(() -> login.isFinishing());
        Activity notice = Robolectric.buildActivity(PANoticeDialogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        click(notice, R.id.hasSetingBtn);
        LoginResult result = results.get(results.size() - 1);
        // 1001 is the code these tests get after every completed login; back on the login screen
        // gives 1003.
        assertEquals(1001, result.getCode());
        assertEquals(registered.getOpenUid(), result.getOpenUid());
        assertEquals(name, PrefUtil.getInstance(main).getLastAccount().getAccount());
    }

    // account login, with a server whose login reply has no site message: its own server answers the login
    @Test
    public void accountLoginWhoseReplyHasNoMessageDeliversTheAccount() throws Exception {
        // A successful login reply with user_info only; uid arrives as the string "20001" and is
        // checked below as the int 20001.
        byte[] reply = ("{\"error\":0,\"data\":{\"is_success\":true,\"user_info\":"
                + "{\"uid\":\"20001\",\"account\":\"plain\",\"token\":\"t1\",\"login_num\":\"2\"}}}").getBytes("UTF-8");
        // Port 0 takes a free port and backlog 0 the system default; the real port is read back
        // from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/sdk/account/login", exchange -> {
            // The fixed reply length is sent as the content length, so the body is written in one
            // piece before close.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        PALoginActivity login = openLogin();
        click(login, R.id.txt_3);
        type(login, R.id.username, "plain");
        type(login, R.id.passEdit, "pass1234");
        // Points the standard http.proxyPort property at the local server only for the login
        // click; the finally block stops the server and calls Backend.get() again, as setUp does.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            click(login, R.id.login);
            Backend.waitFor(() -> login.isFinishing());
        } finally {
            server.stop(0);
            Backend.get();
        }
        Robolectric.buildActivity(PANoticeDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.hasSetingBtn).performClick();
        // get(0) holds, because this test reports nothing before the login.
        assertEquals(20001, results.get(0).getOpenUid());
    }

    @Test
    public void savedAccountsDropdownFillsAndDeletesAnAccount() throws Exception {
        // Two accounts, so removing one still leaves one to show.
        String kept = unique("d"), name = unique("d");
        register(kept, "pass5678");
        register(name, "pass1234");
        PALoginActivity login = openSwitch();
        click(login, R.id.textView3);
        click(login, R.id.txt_3);
        AutoCompleteTextView username = (AutoCompleteTextView) login.findViewById(R.id.username);
        // Both fields are emptied so the values checked below can only come from picking a
        // dropdown row.
        username.setText("");
        type(login, R.id.passEdit, "");
        click(login, R.id.moreUser);
        assertTrue(username.isPopupShowing());
        // Lets the popup's adapter fill its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The row order is not fixed by the test, so it finds the row of name: if row 0 shows
        // name, at is 0, otherwise the other of the two rows, 1.
        int at = name.equals(((TextView) username.getAdapter().getView(0, null, null).findViewById(R.id.acountId)).getText().toString()) ? 0 : 1;
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(at));
        assertEquals(name, username.getText().toString());
        assertEquals("pass1234", text(login, R.id.passEdit));

        // deleting the shown account shows the one left
        username.getAdapter().getView(at, null, null).findViewById(R.id.dellAccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefUtil.getInstance(main).getAllAccountHistory().containsKey(name));
        assertEquals(kept, username.getText().toString());
        assertEquals("pass5678", text(login, R.id.passEdit));

        // Only one row remains, so it is at position 0; removing it leaves no saved account and
        // the screen falls back to the type select, where txt_1 exists.
        username.getAdapter().getView(0, null, null).findViewById(R.id.dellAccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no saved account left: the login type select", login.findViewById(R.id.txt_1));
    }

    @Test
    public void switchAccountSignsInTheSavedAccount() throws Exception {
        LoginResult tourist = signInAsTourist();
        PALoginActivity login = openSwitch();
        // With a saved account, the switch screen opens on the account form, filled with the
        // tourist account's name.
        assertEquals("切换账号", text(login, R.id.titleText));
        assertTrue(text(login, R.id.username).contains("游客"));
        click(login, R.id.login);
        // Logging in from the switch screen finishes it and opens the notice screen on main;
        // hasSetingBtn there reports the login.
        Backend.waitFor(() -> login.isFinishing());
        Robolectric.buildActivity(PANoticeDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.hasSetingBtn).performClick();
        assertEquals(tourist.getOpenUid(), results.get(results.size() - 1).getOpenUid());
    }

    @Test
    public void touristLoginCreatesAndSavesATouristAccount() throws Exception {
        PALoginActivity login = openLogin();
        click(login, R.id.txt_1);
        waitForView(login, R.id.start);
        // The first-login tip reuses txt_1 to show the new tourist account's name.
        assertTrue(text(login, R.id.txt_1).contains("游客"));
        LoginResult result = passNewAccountTips(login);
        assertEquals(1001, result.getCode());
        assertTrue(result.getOpenUid() > 0);
        AccountBean last = PrefUtil.getInstance(main).getLastAccount();
        // The tourist account becomes the last account and also goes into the history, keyed by
        // its account name.
        assertEquals(result.getOpenUid(), last.getUid());
        assertTrue(PrefUtil.getInstance(main).getAllAccountHistory().containsKey(last.getAccount()));
    }

    @Test
    public void quickRegisterCreatesTheAccountAndKeepsItOnTheSdCard() throws Exception {
        String name = unique("q");
        LoginResult result = register(name, "pass1234");
        assertEquals(1001, result.getCode());
        // Registration writes name and password to the SD card copy as well.
        AccountBean kept = AccountUtil.getInstance(main).getAccountFromeSdcard();
        assertEquals(name, kept.getAccount());
        assertEquals("pass1234", kept.getPass());
    }

    @Test
    public void phoneCodeLoginSignsInTheAccountOfThePhone() throws Exception {
        String mobile = uniqueMobile();
        LoginResult registered = passNewAccountTips(phoneRegister(mobile, "pass1234"));
        PALoginActivity login = openSwitch();
        click(login, R.id.textView3);
        click(login, R.id.txt_2);
        type(login, R.id.phoneEdit, mobile);
        type(login, R.id.passEdit, sendPhoneCode(login, R.id.verifyCode, mobile));
        // The code request answers with a success toast and relabels the send button to a resend
        // countdown text.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(login, R.id.verifyCode).startsWith("重新获取"));
        click(login, R.id.startGame);
        Backend.waitFor(() -> login.isFinishing());
        Robolectric.buildActivity(PANoticeDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.hasSetingBtn).performClick();
        assertEquals(registered.getOpenUid(), results.get(results.size() - 1).getOpenUid());
    }

    @Test
    public void firstPhoneLoginSetsThePasswordOfTheNewAccount() throws Exception {
        String mobile = uniqueMobile();
        PALoginActivity login = phoneRegister(mobile, "pass1234");
        LoginResult result = passNewAccountTips(login);
        assertEquals(1001, result.getCode());
        // A phone account is kept in the history under the number itself, with the password set on
        // the second step.
        AccountBean saved = PrefUtil.getInstance(main).getAllAccountHistory().get(mobile);
        assertEquals(result.getOpenUid(), saved.getUid());
        assertEquals("pass1234", saved.getPass());
    }

    @Test
    public void findPasswordChecksThePhoneCodeAndSetsANewPassword() throws Exception {
        String mobile = uniqueMobile();
        LoginResult registered = passNewAccountTips(phoneRegister(mobile, "pass1234"));
        PALoginActivity login = openSwitch();
        click(login, R.id.textView3);
        click(login, R.id.txt_3);
        // forgetPass on the account form opens password recovery: number, SMS code, then new
        // password twice.
        click(login, R.id.forgetPass);
        assertEquals("找回密码", text(login, R.id.titleText));
        type(login, R.id.phone, mobile);
        type(login, R.id.verifyCode, sendPhoneCode(login, R.id.verificationCodeGet, mobile));
        click(login, R.id.verify);
        waitForView(login, R.id.newPass1);
        type(login, R.id.newPass1, "newpass99");
        type(login, R.id.newPass2, "newpass99");
        click(login, R.id.finishResetPass);
        // After the reset the same activity shows the account form again, where the new password
        // logs in.
        waitForToast("重置密码成功");
        type(login, R.id.username, mobile);
        type(login, R.id.passEdit, "newpass99");
        click(login, R.id.login);
        Backend.waitFor(() -> login.isFinishing());
        // No notice screen is driven here, so the check reads the uid AccountUtil saved rather
        // than a reported result.
        assertEquals(registered.getOpenUid(), AccountUtil.getInstance(main).getAccountData().getUid());
    }

    @Test
    public void findAccountByPhoneListsTheAccountsOfThePhoneAndCopiesOne() throws Exception {
        String mobile = uniqueMobile();
        passNewAccountTips(phoneRegister(mobile, "pass1234"));
        PALoginActivity login = openSwitch();
        click(login, R.id.textView3);
        click(login, R.id.txt_3);
        click(login, R.id.forgetPass);
        // forgetAccount first lists this device's accounts; the phone option then switches to
        // search by number and code.
        click(login, R.id.forgetAccount);
        waitForView(login, R.id.accountListview);
        click(login, R.id.phone);
        assertEquals("手机找回账号", text(login, R.id.titleText));
        type(login, R.id.phoneEdit, mobile);
        type(login, R.id.verifyCodeEdit, sendPhoneCode(login, R.id.verityCodeButn, mobile));
        click(login, R.id.findAccount);
        waitForView(login, R.id.accountListview);
        assertEquals("曾经绑定过的啪啪帐号", text(login, R.id.titleText));
        View row = row(login, 0);
        assertEquals("登录名:" + mobile, ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The copy button puts the bare account name on the clipboard and shows a toast.
        row.findViewById(R.id.copy).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                login.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(mobile, clipboard.getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    private static View row(PALoginActivity login, int position) {
        ListView list = (ListView) login.findViewById(R.id.accountListview);
        // Builds the row view straight from the adapter, so rows can be read without laying out
        // the list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void thisDevicesAccountsAndTheImeiSearchListTheTouristAccount() throws Exception {
        signInAsTourist();
        String tourist = PrefUtil.getInstance(main).getLastAccount().getAccount();
        PALoginActivity login = openSwitch();
        click(login, R.id.textView3);
        click(login, R.id.txt_3);
        click(login, R.id.forgetPass);
        click(login, R.id.forgetAccount);
        waitForView(login, R.id.accountListview);
        assertEquals("本机曾登录过的帐号", text(login, R.id.titleText));
        assertEquals("登录名:" + tourist, ((TextView) row(login, 0).findViewById(R.id.name)).getText().toString());

        // The IMEI search shows its own four-character check code on verityCodeButn; the test
        // waits for it and types it back with PPayCenter's IMEI.
        click(login, R.id.imei);
        assertEquals("IMEI找回账号", text(login, R.id.titleText));
        Backend.waitFor(() -> text(login, R.id.verityCodeButn).length() == 4);
        type(login, R.id.imeiNumber, PPayCenter.getImei());
        type(login, R.id.verifyCode, text(login, R.id.verityCodeButn));
        click(login, R.id.findAccount);
        Backend.waitFor(() -> "IMEI码找回帐号".equals(text(login, R.id.titleText)));
        assertEquals("登录名:" + tourist, ((TextView) row(login, 0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void bindPhoneSendsACodeAndBindsThePhoneToTheSignedInAccount() throws Exception {
        signInAsTourist();
        String mobile = uniqueMobile();
        // The intentToBindPhone extra opens the activity directly on the bind-phone form for the
        // account already signed in.
        PALoginActivity login = build(new Intent(main, PALoginActivity.class).putExtra("intentToBindPhone", true));
        assertEquals("绑定手机", text(login, R.id.titleText));
        type(login, R.id.phoneNumber, mobile);
        // For binding, the bind button sends the code; showText then echoes the number.
        String code = sendPhoneCode(login, R.id.bind, mobile);
        waitForView(login, R.id.showText);
        assertEquals("已向你的号码" + mobile + "发送验证码", text(login, R.id.showText));
        type(login, R.id.verifyCode, code);
        click(login, R.id.startGame);
        Backend.waitFor(() -> login.isFinishing());
        assertEquals("完成绑定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterLoginTheFloatWindowStartsAndTheUserCentreTabsAreKept() throws Exception {
        // showMsgPoint is static and outlives tests, so it is set false here to show that this
        // login sets it.
        PALoginActivity.showMsgPoint = false;
        PALoginActivity login = openLogin();
        click(login, R.id.txt_1);
        waitForView(login, R.id.start);
        // The float window service starts as soon as the tourist account exists, before the tips
        // are passed.
        assertEquals(FloatWindowService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        Backend.waitFor(() -> PrefUtil.getInstance(main).getSdkMain() != null);
        // The user-centre tabs arrive asynchronously; five are expected from this reply.
        assertEquals(5, PrefUtil.getInstance(main).getSdkMain().size());
        assertTrue("an unread message: the float icon's red dot", PALoginActivity.showMsgPoint);
        click(login, R.id.start);
        // Passing the first-login tip sends a broadcast with this action on the application.
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.calrarex.android.sdk.change".equals(intent.getAction())));
    }

    @Test
    public void firstLoginTipOpensTheAccountPageOfTheUserCentre() throws Exception {
        PALoginActivity login = openLogin();
        click(login, R.id.txt_1);
        // The tip's account button skips the notice: it reports the login, finishes and opens
        // MGMainActivity.
        waitForView(login, R.id.account);
        click(login, R.id.account);
        assertEquals(1001, results.get(0).getCode());
        assertTrue(login.isFinishing());
        Intent centre = shadowOf(login).getNextStartedActivity();
        assertEquals(MGMainActivity.class.getName(), centre.getComponent().getClassName());
    }

    @Test
    public void forcedMessageShowsTheNoticeAndItsLinkOpensTheBrowser() throws Exception {
        PALoginActivity login = openLogin();
        click(login, R.id.txt_1);
        waitForView(login, R.id.start);
        // After start, the same screen shows the forced notice; btn_2 opens its link as an
        // ACTION_VIEW intent, and the login was already reported.
        click(login, R.id.start);
        assertEquals("系统公告", text(login, R.id.titleText));
        assertTrue(text(login, R.id.txt_1).contains("欢迎来到游戏"));
        click(login, R.id.btn_2);
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://h5.pay-sdk.example/notice.html", browser.getDataString());
        assertEquals(1001, results.get(0).getCode());
    }

    @Test
    public void noticeScreenSendsTheUserToTheAppSettingsThenReportsTheLogin() throws Exception {
        LoginResult tourist = signInAsTourist();
        PALoginActivity login = openSwitch();
        click(login, R.id.login);
        Backend.waitFor(() -> login.isFinishing());
        PANoticeDialogActivity notice = Robolectric.buildActivity(PANoticeDialogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        click(notice, R.id.settingBtn);
        // settingBtn opens the app's details settings for a result rather than plainly starting
        // it.
        Intent settings = shadowOf(notice).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        // Even a cancelled return from settings finishes the notice and reports the login.
        shadowOf(notice).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(notice.isFinishing());
        assertEquals(tourist.getOpenUid(), results.get(results.size() - 1).getOpenUid());
    }

    @Test
    public void backOnTheLoginScreenCancelsTheLogin() {
        PALoginActivity login = openLogin();
        login.onBackPressed();
        // Backing out reports 1003 instead of a login.
        assertEquals(1003, results.get(0).getCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void quickRegisterRefusesANameLikeAPhoneNumberAndAShortPassword() throws Exception {
        PALoginActivity login = openLogin();
        click(login, R.id.txt_3);
        click(login, R.id.onekeyRegin);
        // The register form fills a suggested account name asynchronously; waiting keeps the typed
        // name from being replaced.
        Backend.waitFor(() -> text(login, R.id.accountEdit).length() > 0);
        // Eleven digits, all numeric, is refused; the toast is checked right after the click, so
        // the check is synchronous.
        type(login, R.id.accountEdit, "13900000000");
        click(login, R.id.reginFinish);
        assertEquals("帐号不能为十一位纯数字", ShadowToast.getTextOfLatestToast());
        type(login, R.id.accountEdit, unique("p"));
        type(login, R.id.passEdit, "abc");
        click(login, R.id.reginFinish);
        assertEquals("密码格式有误，输入6至16位字母或数字", ShadowToast.getTextOfLatestToast());
        // Neither refusal reported anything to the game.
        assertTrue(results.isEmpty());
    }

    @Test
    public void wrongPasswordIsShownAsAnErrorAndNoLoginIsReported() throws Exception {
        String name = unique("w");
        register(name, "pass1234");
        // Drops the registration's report so only a report from this login would show up.
        results.clear();
        PALoginActivity login = openSwitch();
        click(login, R.id.textView3);
        click(login, R.id.txt_3);
        type(login, R.id.username, name);
        type(login, R.id.passEdit, "wrong999");
        click(login, R.id.login);
        waitForToast("账号或密码错误");
        // A refused login keeps the screen open on the account form with the name still filled.
        assertFalse(login.isFinishing());
        assertEquals("账号登录", text(login, R.id.titleText));
        assertEquals(name, text(login, R.id.username));
        assertTrue(results.isEmpty());
    }

    @Test
    public void autoLoginWithAPasswordTheServerRefusesFallsBackToTheLoginScreen() throws Exception {
        AccountBean stale = new AccountBean();
        stale.setAccount(unique("s"));
        stale.setPass("pass1234");
        // A saved account whose name Backend has never registered, so its automatic login is
        // refused.
        stale.setUid(1);
        AccountUtil.getInstance(main).saveAccountData(stale);
        main.Login();
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // peekNextStartedActivity leaves the intent in place for the assertion below to pop.
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        assertEquals(PALoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
        // The refused automatic login sends nothing to the game.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
