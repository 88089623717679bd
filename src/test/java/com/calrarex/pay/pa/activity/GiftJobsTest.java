/*
 * Drives the user centre's gift screens under Robolectric. Each test starts from a fresh install,
 * signs in, opens the centre and waits until the claimable gift's row is listed. Helpers find a
 * row by its adapter item type and its gift's oem id, then ask the adapter for a new view of that
 * position, so the assertions read what the adapter would render now. Dialogs, toasts, started
 * intents and the clipboard are read through Robolectric shadows. Every wait goes through
 * Backend.waitFor because lists and claims finish asynchronously.
 */
package com.calrarex.pay.pa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.adapter.GiftAdapter;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.PermissionUtils;
import com.calrarex.pay.core.TipViewUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemRequestBean;
import com.calrarex.pay.pa.http.RpcOemClient;
import com.calrarex.pay.widget.LodingDialog;
import com.calrarex.pay.widget.SlidingTabGiftLayout;
import com.zalrilin.sstx.papa.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The user centre's gift tab, the gift detail and the gift box screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
    /**
     * These are the oem ids of the gifts the tests rely on: one that can be claimed, a new-player
     * page, a coin exchange, a companion-app gift and an ended gift.
     */
    private static final String CLAIMABLE = "11", NEW_PLAYER = "12", COIN_EXCHANGE = "13", PAPA_ONLY = "14", ENDED = "15";
    /**
     * These fields are set by openGiftTab, which must run before list, tab or footer are used.
     */
    private MGMainActivity centre;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        UserCentreSupport.freshInstall();
    }

    /** Signed in, the user centre's gift tab once its gifts are listed. */
    private void openGiftTab() throws Exception {
        // The centre is opened from the signed-in MainActivity, and its listView is read only
        // after open returns.
        centre = UserCentreSupport.open(UserCentreSupport.signIn(), "1");
        list = (ListView) centre.findViewById(R.id.listView);
        // The tab counts as ready only once the CLAIMABLE row exists, because the gifts arrive
        // asynchronously and an earlier read could find an empty list.
        Backend.waitFor(() -> position(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE) >= 0);
    }

    /** The list position of the row of this type whose gift has this oem id, or -1. */
    private static int position(ListView list, Class<?> type, String oemId) {
        // Headers, the tab strip, gift rows and the footer all share one adapter, so every item is
        // checked.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // The four row classes keep their gift in fields with different names (oemBean or
            // bean), so each is unpacked on its own. Any other item yields null and can never
            // match.
            OemBean.OemOemBean bean = item instanceof GiftAdapter.ViewBean.GiftItem ? ((GiftAdapter.ViewBean.GiftItem) item).oemBean
                    : item instanceof GiftAdapter.ViewBean.GiftPackageItem ? ((GiftAdapter.ViewBean.GiftPackageItem) item).bean
                    : item instanceof ForumAdapter.ViewBean.GiftItem ? ((ForumAdapter.ViewBean.GiftItem) item).oemBean
                    : item instanceof ForumAdapter.ViewBean.GiftPackageItem ? ((ForumAdapter.ViewBean.GiftPackageItem) item).bean : null;
            // Both the class and the id must match, because one gift can show up as a GiftItem on
            // the gift tab and as a GiftPackageItem in the box, as CLAIMABLE does after a claim.
            if (type.isInstance(item) && bean != null && oemId.equals(bean.getOemId())) {
                return i;
            }
        }
        // Returning -1 lets callers test for presence with >= 0 or for absence with < 0.
        return -1;
    }

    /** The list's own view of that row. */
    private static View row(ListView list, Class<?> type, String oemId) {
        // The view is built with no convertView, so its texts and listeners reflect the item's
        // current state rather than an earlier rendering.
        return list.getAdapter().getView(position(list, type, oemId), null, list);
    }

    /** A tab of the list's own tab row. */
    private View tab(int index) {
        for (int i = 0; i < list.getCount(); i++) {
            // The tab strip is itself a list item, and the first GiftTab item found is used.
            if (list.getItemAtPosition(i) instanceof GiftAdapter.ViewBean.GiftTab) {
                SlidingTabGiftLayout tabs = (SlidingTabGiftLayout) list.getAdapter().getView(i, null, list).findViewById(R.id.tabs);
                // The strip's first child holds the tab views, so index 1 is the second tab, which
                // the box test uses. The method returns null when the list has no GiftTab item.
                return ((ViewGroup) tabs.getChildAt(0)).getChildAt(index);
            }
        }
        return null;
    }

    /** The list's load-more footer. */
    private View footer() {
        // The footer is taken to be the last adapter item.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static String clipboard(Context context) {
        // This reads the text of the primary clip's first item, which the copy buttons are
        // expected to have just set.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Dialog waitForDialog(final String title) throws Exception {
        // The wait ends only when the newest dialog is showing, has a tip_title view and that
        // title equals the one asked for, so a spinner or an earlier dialog does not satisfy it.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tip_title) != null
                && title.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.tip_title))));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the gift's row and builds the detail screen it starts, once its detail is shown. */
    private OemDetailActivity openDetail(String oemId) throws Exception {
        row(list, GiftAdapter.ViewBean.GiftItem.class, oemId).performClick();
        // The tap only records the intent. The test checks its target and then builds the activity
        // from that same intent, so the extras reach the detail screen as a real launch would pass
        // them.
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(OemDetailActivity.class.getName(), intent.getComponent().getClassName());
        final OemDetailActivity detail = Robolectric.buildActivity(OemDetailActivity.class, intent).setup().get();
        // The screen counts as loaded once giftName has text.
        Backend.waitFor(() -> text(detail.findViewById(R.id.giftName)).length() > 0);
        return detail;
    }

    @Test
    public void giftTabClaimsACodeThenCopiesAndShowsIt() throws Exception {
        openGiftTab();
        assertEquals("领取", text(row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton)));
        row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton).performClick();
        Dialog dialog = waitForDialog("领号成功");
        String code = text(dialog.findViewById(R.id.saveCodeContent));
        // Only the prefix is fixed, so the code is captured here and compared after the copy and
        // again in the view dialog.
        assertTrue(code.startsWith("XC11-"));
        dialog.findViewById(R.id.saveCodeTv).performClick();
        // The clipboard is checked straight after the tap with no wait, so the copy must happen
        // synchronously.
        assertEquals(code, clipboard(centre));
        dialog.findViewById(R.id.dialog_button_ok).performClick();

        // The row is rebuilt after OK so that it reflects the claim: the button now reads 查看, and
        // tapping it opens the 已领取 dialog with the same code and a visible time.
        View button = row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton);
        assertEquals("查看", text(button));
        button.performClick();
        dialog = waitForDialog("已领取");
        assertEquals(code, text(dialog.findViewById(R.id.saveCodeContent)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_time).getVisibility());
    }

    @Test
    public void giftTabPullUpLoadsTheNextPagesUntilNoMore() throws Exception {
        // ForumUtil.limit is a shared static, so it is saved here and restored in finally for the
        // tests that follow.
        int pageSize = ForumUtil.limit;
        ForumUtil.limit = 2; // the five seeded gifts fill three pages
        try {
            openGiftTab();
            // With a limit of 2, ENDED cannot be on the first page.
            assertTrue(position(list, GiftAdapter.ViewBean.GiftItem.class, ENDED) < 0);
            // the footer offers the next page once the list's spinners stop, 2 s after an answer
            Backend.waitFor(() -> {
                ForumJobsTest.later(2000);
                TextView more = ForumJobsTest.find(footer(), "上拉加载更多");
                if (more != null) {
                    ((View) more.getParent()).performClick();
                }
                return position(list, GiftAdapter.ViewBean.GiftItem.class, ENDED) >= 0;
            });
            // Once the last page is in, the footer reads 没有更多了 instead of 上拉加载更多.
            Backend.waitFor(() -> ForumJobsTest.later(2000) && ForumJobsTest.find(footer(), "没有更多了") != null);
        } finally {
            ForumUtil.limit = pageSize;
        }
    }

    @Test
    public void aClaimTheServerRefusesShowsWhyAndClosesTheSpinner() throws Exception {
        openGiftTab();
        // claimed meanwhile elsewhere: the list on screen still offers it
        AccountBean account = AccountUtil.getInstance(centre).getAccountData();
        // The same gift is claimed directly through RpcOemClient with the signed-in account's uid
        // and token, the imei and the app key. The server now counts it as claimed while the row
        // on screen still offers 领取.
        OemRequestBean.ReceiveCdkRequestBean request = new OemRequestBean.ReceiveCdkRequestBean();
        request.setUid(account.getUid() + "");
        request.setToken(account.getToken());
        request.setImei(PPayCenter.getImei());
        request.setOem_id(CLAIMABLE);
        request.setApp_key(PPayCenter.getAppKey());
        new RpcOemClient().receiveCdk(request.getParams());
        // The number of dialogs shown so far is counted before the tap, so the first dialog this
        // tap shows, the loading spinner, can be picked out even after it has closed.
        final int shown = ShadowDialog.getShownDialogs().size();
        row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton).performClick();
        Backend.waitFor(() -> "您已经领取过该礼包".equals(ShadowToast.getTextOfLatestToast()));
        Dialog spinner = ShadowDialog.getShownDialogs().get(shown);
        assertTrue(spinner instanceof LodingDialog);
        Backend.waitFor(() -> !spinner.isShowing());
        // A refused claim leaves the row's button at 领取.
        assertEquals("领取", text(row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton)));
    }

    @Test
    public void aClaimWhileOfflineSaysSoAndClosesTheSpinner() throws Exception {
        openGiftTab();
        // Clearing the active network info makes the app find no connection before the claim is
        // sent.
        shadowOf((ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The spinner counted from this point must close even though the claim never reached the
        // server.
        final int shown = ShadowDialog.getShownDialogs().size();
        row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton).performClick();
        Backend.waitFor(() -> centre.getString(R.string.net_connect_failed).equals(ShadowToast.getTextOfLatestToast()));
        Dialog spinner = ShadowDialog.getShownDialogs().get(shown);
        assertTrue(spinner instanceof LodingDialog);
        Backend.waitFor(() -> !spinner.isShowing());
    }

    // gift box, and the tab strip
    @Test
    public void giftBoxTabListsMyCodesToCopyAndDeletesAnExpiredOne() throws Exception {
        openGiftTab();
        row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton).performClick();
        String code = text(waitForDialog("领号成功").findViewById(R.id.saveCodeContent));
        // The success dialog is dismissed directly rather than through its OK button.
        ShadowDialog.getLatestDialog().dismiss();

        tab(1).performClick();
        Backend.waitFor(() -> position(list, GiftAdapter.ViewBean.GiftPackageItem.class, CLAIMABLE) >= 0);
        // The count of 2 is the code just claimed plus the ended gift's code that a new account
        // already holds.
        assertEquals("存号箱 （2）", text(tab(1)));
        View box = row(list, GiftAdapter.ViewBean.GiftPackageItem.class, CLAIMABLE);
        assertEquals(code, text(box.findViewById(R.id.cdkNum)));
        assertEquals("复制", text(box.findViewById(R.id.actionButton)));
        // deleteLayout stays hidden for a live code and is shown for the expired one below.
        assertEquals(View.GONE, box.findViewById(R.id.deleteLayout).getVisibility());
        box.findViewById(R.id.actionButton).performClick();
        assertEquals(code, clipboard(centre));

        // a new account holds a code of the ended gift
        View expired = row(list, GiftAdapter.ViewBean.GiftPackageItem.class, ENDED);
        assertEquals("已过期", text(expired.findViewById(R.id.actionButton)));
        expired.findViewById(R.id.deleteLayout).performClick();
        ArrayList<View> confirm = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(confirm.size() - 1).performClick(); // the title 确定要删除礼包？ comes first
        Backend.waitFor(() -> "礼包删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The deleted code's row must leave the box list, not only show the toast.
        Backend.waitFor(() -> position(list, GiftAdapter.ViewBean.GiftPackageItem.class, ENDED) < 0);
    }

    // OemDetailActivity claim, copy and result; OemListActivity from its "my codes" row
    @Test
    public void detailClaimsACodeCopiesItAndHandsItBackToTheList() throws Exception {
        openGiftTab();
        OemDetailActivity detail = openDetail(CLAIMABLE);
        assertEquals("领取", text(detail.findViewById(R.id.receiveButton)));
        detail.findViewById(R.id.receiveButton).performClick();
        // The receive button turns from 领取 to 复制 once the claim succeeds, and from then on it
        // copies the code.
        Backend.waitFor(() -> "复制".equals(text(detail.findViewById(R.id.receiveButton))));
        String code = text(detail.findViewById(R.id.cdkNum));
        assertTrue(code.startsWith("XC11-"));
        // The count of 2 is the same as the box tab's: the new code plus the ended gift's code.
        assertEquals(detail.getString(R.string.my_cdk_count, "2"), text(detail.findViewById(R.id.myGiftPackageCount)));
        detail.findViewById(R.id.receiveButton).performClick();
        assertEquals(code, clipboard(detail));

        detail.findViewById(R.id.myGiftPackage).performClick();
        Intent boxIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(OemListActivity.class.getName(), boxIntent.getComponent().getClassName());
        // The gift box activity is built from the intent the detail screen started, just as the
        // detail screen was.
        final OemListActivity box = Robolectric.buildActivity(OemListActivity.class, boxIntent).setup().get();
        final ListView boxList = (ListView) box.findViewById(R.id.listView);
        Backend.waitFor(() -> position(boxList, ForumAdapter.ViewBean.GiftPackageItem.class, CLAIMABLE) >= 0);
        assertEquals(code, text(row(boxList, ForumAdapter.ViewBean.GiftPackageItem.class, CLAIMABLE).findViewById(R.id.cdkNum)));

        // Going back sets RESULT_CODE_OEMDETAIL. The test hands that result to the centre as a
        // returning activity would, and the centre's row must then read 查看.
        detail.onBackPressed();
        assertEquals(OemDetailActivity.RESULT_CODE_OEMDETAIL, shadowOf(detail).getResultCode());
        shadowOf(centre).receiveResult(new Intent(centre, OemDetailActivity.class),
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Backend.waitFor(() -> "查看".equals(text(row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton))));
    }

    // OemDetailActivity web types
    @Test
    public void detailOpensTheNewPlayerAndCompanionPagesAndRefusesAnExchangeWithoutCoins() throws Exception {
        openGiftTab();
        OemDetailActivity detail = openDetail(NEW_PLAYER);
        detail.findViewById(R.id.goToOem).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareWebActivity.class.getName(), web.getComponent().getClassName());
        // The page link and its title travel in an IntentDateBean extra under KEY_INTENTDATE.
        IntentDateBean page = (IntentDateBean) web.getSerializableExtra(ShareWebActivity.KEY_INTENTDATE);
        assertEquals("http://forum-api.example/static/newbie.html", page.getLink_type_val());
        assertEquals("领取礼包", page.getObject());

        detail = openDetail(COIN_EXCHANGE);
        assertEquals(detail.getString(R.string.receive_cdk_button4), text(detail.findViewById(R.id.goToOem)));
        detail.findViewById(R.id.goToOem).performClick();
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您的铜板不足", ShadowToast.getTextOfLatestToast());
        // When the coins fall short, the detail screen starts nothing.
        assertNull(shadowOf(detail).peekNextStartedActivity());

        // without the companion app, its exclusive gift's 领取 opens the gift's page in the browser
        detail = openDetail(PAPA_ONLY);
        detail.findViewById(R.id.receiveButton).performClick();
        // The gift's page is opened with ACTION_VIEW on its link, not in ShareWebActivity.
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://forum-api.example/static/papa.html", browser.getDataString());
    }

    @Test
    public void oneTabGiftAndBoxFragmentsListTheGiftsAndMyCodes() throws Exception {
        openGiftTab();
        row(list, GiftAdapter.ViewBean.GiftItem.class, CLAIMABLE).findViewById(R.id.actionButton).performClick();
        // A claim is made first so that the box fragment below has a code to list.
        waitForDialog("领号成功").dismiss();

        GiftFragment gifts = new GiftFragment();
        centre.getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, gifts).commit();
        // executePendingTransactions runs the commit at once, so the fragment's view exists when
        // it is read on the next line.
        centre.getSupportFragmentManager().executePendingTransactions();
        final ListView giftList = (ListView) gifts.getView().findViewById(R.id.listView);
        Backend.waitFor(() -> position(giftList, ForumAdapter.ViewBean.GiftItem.class, NEW_PLAYER) >= 0);
        // A row in GiftFragment opens OemDetailActivity, as the centre's list does.
        row(giftList, ForumAdapter.ViewBean.GiftItem.class, NEW_PLAYER).performClick();
        assertEquals(OemDetailActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        GiftBoxFragment box = new GiftBoxFragment();
        centre.getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, box).commit();
        centre.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(box.getView());
        final ListView boxList = (ListView) box.getView().findViewById(R.id.listView);
        // The box fragment lists the code claimed above as a ForumAdapter GiftPackageItem.
        Backend.waitFor(() -> position(boxList, ForumAdapter.ViewBean.GiftPackageItem.class, CLAIMABLE) >= 0);
    }

    @Test
    public void floatWindowPermissionIsCheckedAndTagLabelsTakeTheirColour() throws Exception {
        // MainActivity is used on its own here, without a sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the app's requested permissions in place the check passes and posts a toast.
        // Emptying requestedPermissions in the package info makes the same check fail.
        assertTrue(PermissionUtils.isMiuiFloatWindowOpAllowed(main));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("有这个权限", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).requestedPermissions = new String[0];
        assertFalse(PermissionUtils.isMiuiFloatWindowOpAllowed(main));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("木有这个权限", ShadowToast.getTextOfLatestToast());

        // The colour string becomes the LightingColorFilter's multiply colour with full alpha:
        // "#3399ff" gives 0xff3399ff, and the name "blue" gives 0xff8dbbec.
        assertEquals(0xff3399ff, ((LightingColorFilter) TipViewUtil.getDrawableUseColor(main, "#3399ff").getColorFilter()).getColorMultiply());
        assertEquals(0xff8dbbec, ((LightingColorFilter) TipViewUtil.getDrawableUseColor(main, "blue").getColorFilter()).getColorMultiply());
    }
}
