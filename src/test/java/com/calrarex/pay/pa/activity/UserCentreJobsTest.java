/*
 * Robolectric tests that drive the user centre (MGMainActivity), the FloatWindowService overlay
 * icon and ShareWebActivity from a MainActivity that setUp logs in before each test. Robolectric
 * only records the intents and services a component starts, so each test builds the next screen
 * itself from that recorded intent, then checks views, the shadow WebView's loaded URLs and the
 * intents it fires. The JS bridges are fetched as registered under "papa" and called directly, as
 * the page would. Views added to the window manager are shared by the whole application, so
 * float-window tests record the count first and index new views from it.
 */
package com.calrarex.pay.pa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.R;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.widget.LJWebView;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.sstx.papa.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

/** The user centre, the float window and the web screens with their JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The tab list comes from the server after login; tests that count or select tabs depend
        // on this wait having seen a non-null list.
        main = PayJobsTest.startLoggedIn();
        // the tabs arrive from the server after the login
        Backend.waitFor(() -> IntentUtil.getInstance(main).getMainTabs() != null);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * WebView has loaded its first URL when this returns.
     */
    private ActivityController<MGMainActivity> centre(Intent intent) {
        return Robolectric.buildActivity(MGMainActivity.class, intent).setup();
    }

    /**
     * ShowCenter only records a start intent; the centre exists only once this helper builds it
     * from that intent.
     */
    private MGMainActivity showCenter() {
        main.ShowCenter();
        return centre(shadowOf(main).getNextStartedActivity()).get();
    }

    /**
     * Each tab is a group whose first child carries the selected state; the index is zero-based,
     * so 2 is the third tab.
     */
    private static boolean selected(MGMainActivity centre, int tab) {
        ViewGroup tabs = (ViewGroup) centre.findViewById(R.id.mainTabs);
        return ((ViewGroup) tabs.getChildAt(tab)).getChildAt(0).isSelected();
    }

    private static WebView web(Activity activity) {
        return ((LJWebView) activity.findViewById(R.id.web)).getWebView();
    }

    /**
     * The object registered under "papa" on the inner WebView; calling its methods stands in for
     * the page's script.
     */
    private static CommonWebFragment.MyJavaScriptInterface bridge(MGMainActivity centre) {
        return (CommonWebFragment.MyJavaScriptInterface) shadowOf(web(centre)).getJavascriptInterface("papa");
    }

    /**
     * Every view added through the window manager so far, including views from earlier tests,
     * which is why callers compare with a count taken at their start.
     */
    private static List<View> windows() {
        ShadowWindowManagerImpl manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    /**
     * Runs tasks queued on the main looper, such as broadcast deliveries and view changes posted
     * from bridge calls, so the following assertions see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Five tabs arrive and the centre opens on index 2 with the account page; a click moves the
     * selection to 1, and goMGMainActivity with 4 starts a centre that selects index 4.
     */
    @Test
    public void userCentreTabsAndTabByKey() throws Exception {
        MGMainActivity centre = showCenter();
        assertEquals(5, ((ViewGroup) centre.findViewById(R.id.mainTabs)).getChildCount());
        assertTrue(selected(centre, 2));
        assertEquals("http://h5.pay-sdk.example/account.html", shadowOf(web(centre)).getLastLoadedUrl());
        ((ViewGroup) centre.findViewById(R.id.mainTabs)).getChildAt(1).performClick();
        assertTrue(selected(centre, 1));
        assertFalse(selected(centre, 2));
        // the exit dialog's "community" asks for tab 4
        ForumUtil.goMGMainActivity(main, 4);
        assertTrue(selected(centre(shadowOf(main).getNextStartedActivity()).get(), 4));
    }

    @Test
    public void floatWindow() throws Exception {
        int before = windows().size();
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        // The service's first added view sits at index before and is the icon.
        ImageView icon = (ImageView) windows().get(before);
        assertEquals(R.drawable.home_papa, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the game's broadcasts hide and show it
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.calrarex.android.sdk.hideFloat"));
        idle();
        assertEquals(View.GONE, icon.getVisibility());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.calrarex.android.sdk.showFloat"));
        idle();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // hidden while the game is in the background
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The shadow now reports the app's process as background; the icon hides later rather than
        // on a queued task, so the test polls with waitFor instead of idling.
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        Backend.waitFor(() -> icon.getVisibility() == View.GONE);
        // importance is changed on the same object that was handed to the shadow.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Backend.waitFor(() -> icon.getVisibility() == View.VISIBLE);
        // the game's hide lasts while the game stays in front, until its show
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.calrarex.android.sdk.hideFloat"));
        idle();
        // The pause gives any background check time to run; the icon must still be gone, as the
        // game's hide broadcast holds while the game stays in front.
        Thread.sleep(1500);
        idle();
        assertEquals(View.GONE, icon.getVisibility());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.calrarex.android.sdk.showFloat"));
        idle();
        // dragged right of the middle, it docks at the right edge
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) icon.getLayoutParams();
        // the only overlay type that Android 8 and later let an app add
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, position.type);
        // The finger moves by 200 and 30 from down to up, so the params move by the same amounts:
        // x ends at 200, which means it started at 0, and y ends 30 lower.
        int y = position.y;
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 210, 40);
        touch(icon, MotionEvent.ACTION_UP, 210, 40);
        assertEquals(200, position.x);
        assertEquals(y + 30, position.y);
        // A drag adds no window; only the icon is there.
        assertEquals(before + 1, windows().size());
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // At 200 the icon is right of the screen's middle, so it settles at x equal to the screen
        // width, reached after the release rather than at it.
        Backend.waitFor(() -> position.x == width);
        // a tap opens the menu; its account item opens that tab of the user centre
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertEquals(before + 2, windows().size());
        // The account item starts the centre with key "2", stops the service, and both the icon
        // and the menu windows are removed.
        windows().get(before + 1).findViewById(R.id.accountPapa).performClick();
        Intent tab = shadowOf(service).getNextStartedActivity();
        assertEquals(MGMainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("2", tab.getStringExtra("key"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(before, windows().size());
    }

    /**
     * Moving 30 pixels up before release is a drag, not a tap, so no menu window is added.
     */
    @Test
    public void draggingTheIconUpDoesNotOpenTheMenu() throws Exception {
        int before = windows().size();
        Robolectric.buildService(FloatWindowService.class).create();
        View icon = windows().get(before);
        touch(icon, MotionEvent.ACTION_DOWN, 10, 40);
        touch(icon, MotionEvent.ACTION_MOVE, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertEquals(before + 1, windows().size());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void webTabAndItsBridge() throws Exception {
        MGMainActivity centre = showCenter();
        CommonWebFragment.MyJavaScriptInterface js = bridge(centre);
        // Login sent Unity a message carrying the same uid and token the bridge reports.
        assertEquals(UnityPlayer.sentMessages.get(0), "U3DInterface.OnLogin(r=papa&uid=" + js.uid() + "&token=" + js.token() + ")");
        // the page follows a link, names its title bar, and takes Back
        WebView web = web(centre);
        // A link on the same host loads inside the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.pay-sdk.example/bind.html");
        // a link to another site opens in the browser, out of the bridge's reach
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/faq.html");
        assertEquals("http://www.example.com/faq.html", shadowOf(centre).getNextStartedActivity().getDataString());
        assertEquals("http://h5.pay-sdk.example/bind.html", shadowOf(web).getLastLoadedUrl());
        // With history reported, Back goes to the page instead of closing the screen.
        shadowOf(web).setCanGoBack(true);
        // Mode 1 shows the back arrow and sets the title; both changes are posted, hence the idle.
        js.setActionBar(1, "绑定手机");
        idle();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.back_image).getVisibility());
        assertEquals("绑定手机", ((TextView) centre.findViewById(R.id.layout_title)).getText().toString());
        // Back calls the page's papaBackPageUp through a javascript: URL and the activity stays
        // open.
        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:papaBackPageUp()", shadowOf(web).getLastLoadedUrl());
        assertFalse(centre.isFinishing());
        // a new tab list, and a page in the web screen
        js.setMenu("{\"error\":0,\"data\":{\"is_success\":true,\"error_msg\":\"\",\"user_info\":[{\"type\":\"activity\",\"name\":\"活动\"},"
                + "{\"type\":\"account\",\"name\":\"账号\",\"url\":\"http://h5.pay-sdk.example/account.html\"},{\"type\":\"gift\",\"name\":\"礼包\"}]}}");
        assertEquals(3, ((ViewGroup) showCenter().findViewById(R.id.mainTabs)).getChildCount());
        // goBrowser starts ShareWebActivity with the URL inside the IntentDateBean extra under
        // KEY_INTENTDATE.
        js.goBrowser("http://h5.pay-sdk.example/gift.html");
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals("http://h5.pay-sdk.example/gift.html", ((IntentDateBean) page.getSerializableExtra(ShareWebActivity.KEY_INTENTDATE)).getLink_type_val());
    }

    @Test
    public void shareWebActivity() throws Exception {
        IntentDateBean page = new IntentDateBean();
        page.setLink_type_val("h5.pay-sdk.example/notice.html");
        page.setObject("公告");
        ForumUtil.goShareWebActivity(main, page);
        ActivityController<ShareWebActivity> controller = Robolectric.buildActivity(ShareWebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ShareWebActivity web = controller.get();
        WebView view = web(web);
        assertEquals("http://h5.pay-sdk.example/notice.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("公告", ((TextView) web.findViewById(R.id.layout_title)).getText().toString());
        ShareWebActivity.WebJSPInterfaceMethedBean js = (ShareWebActivity.WebJSPInterfaceMethedBean) shadowOf(view).getJavascriptInterface("papa");
        // The title change is posted, hence the idle before the check.
        js.setTitle("活动公告");
        idle();
        assertEquals("活动公告", ((TextView) web.findViewById(R.id.layout_title)).getText().toString());
        // a link to another site opens in the browser, out of the bridge's reach
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/faq.html");
        assertEquals("http://www.example.com/faq.html", shadowOf(web).getNextStartedActivity().getDataString());
        assertEquals("http://h5.pay-sdk.example/notice.html", shadowOf(view).getLastLoadedUrl());
        // the user leaves and comes back: the page runs again, and reloads as it asked
        js.refreshWhenResume(true);
        controller.pause().resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // a failed load offers a retry
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "http://h5.pay-sdk.example/notice.html");
        assertEquals(View.VISIBLE, web.findViewById(R.id.loding_faile).getVisibility());
        web.findViewById(R.id.loding_faile).performClick();
        assertEquals(View.VISIBLE, web.findViewById(R.id.web).getVisibility());
        // Back asks the page; a page without papaBackPageUp closes the screen
        web.findViewById(R.id.back_image).performClick();
        assertEquals("javascript:papaBackPageUp()", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "Uncaught ReferenceError: papaBackPageUp is not defined", "", 1, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(web.isFinishing());
    }

    /**
     * backToGame finishes both the page and the centre under it; destroying the centre then starts
     * FloatWindowService.
     */
    @Test
    public void backToGameClosesTheCentreAndItsPages() throws Exception {
        main.ShowCenter();
        ActivityController<MGMainActivity> controller = centre(shadowOf(main).getNextStartedActivity());
        MGMainActivity centre = controller.get();
        bridge(centre).goBrowser("http://h5.pay-sdk.example/gift.html");
        ShareWebActivity page = Robolectric.buildActivity(ShareWebActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.backToGame).performClick();
        assertTrue(page.isFinishing());
        assertTrue(centre.isFinishing());
        // back in the game the float icon returns
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        controller.destroy();
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unreadRedDot() throws Exception {
        MGMainActivity centre = showCenter();
        // The dot is the second child of tab 2; after login it is gone, as the only notice was
        // read.
        View dot = ((ViewGroup) ((ViewGroup) centre.findViewById(R.id.mainTabs)).getChildAt(2)).getChildAt(1);
        // the login read the only notice
        assertEquals(View.GONE, dot.getVisibility());
        // cleanRedDot(true) shows the dot, and an icon created while it shows uses the red
        // drawable; cleanRedDot(false) hides it again.
        bridge(centre).cleanRedDot(true);
        idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        Robolectric.buildService(FloatWindowService.class).create();
        ImageView icon = (ImageView) windows().get(windows().size() - 1);
        assertEquals(R.drawable.home_papa_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        bridge(centre).cleanRedDot(false);
        idle();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void logoutFromTheWebPage() throws Exception {
        main.ShowCenter();
        ActivityController<MGMainActivity> controller = centre(shadowOf(main).getNextStartedActivity());
        CommonWebFragment.MyJavaScriptInterface js = bridge(controller.get());
        // Logout resets the bridge's uid to "0", finishes the centre and starts PALoginActivity.
        js.logoutAccount();
        assertEquals("0", js.uid());
        assertTrue(controller.get().isFinishing());
        assertEquals(PALoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // the login screen follows, not the float icon
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Destroying the centre after logout starts no service, so no float icon comes back.
        controller.destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
