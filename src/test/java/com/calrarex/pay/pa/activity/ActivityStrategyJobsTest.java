/*
 * Tests the user centre's activity and strategy tabs. Each test signs in through
 * UserCentreSupport, opens the centre on one tab and waits for its list. The helpers find items in
 * the ListView by bean type and build row views straight from its adapter for tapping. The server
 * is polled through RpcForumClient where the screen alone cannot prove what happened. Network
 * failure is produced by pointing the HTTP proxy at a closed port or by removing the active
 * network.
 */
package com.calrarex.pay.pa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.zalrilin.sstx.papa.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The activity tab and the strategy tab of the user centre, against the stand-in forum. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStrategyJobsTest {
    /**
     * Set by openTab, or directly in the offline test, and read by the helpers below.
     */
    private MGMainActivity centre;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh install state.
        UserCentreSupport.freshInstall();
    }

    /** Signed in, the user centre on the tab of this key, once its posts are listed. */
    private void openTab(String key) throws Exception {
        // Tab keys are strings: "0" opens the activity tab and "3" the strategy tab, as the title
        // checks show.
        centre = UserCentreSupport.open(UserCentreSupport.signIn(), key);
        list = (ListView) centre.findViewById(R.id.listView);
        // A PostFooter is the last item of each post, so its presence means at least one post has
        // been bound.
        Backend.waitFor(() -> item(ViewBean.PostFooter.class) != null);
    }

    /**
     * Index of the first item of this type, or -1 when there is none.
     */
    private int position(Class<?> type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private <T> T item(Class<T> type) {
        int i = position(type);
        // Returns null when no item of the type is listed, which lets wait conditions test for it.
        return i < 0 ? null : (T) list.getItemAtPosition(i);
    }

    /** The list's own view of the first row of this type. */
    private View row(Class<?> type) {
        // Builds a fresh row with no recycled view, so its clicks reach the listeners the adapter
        // sets. The type must be listed, since position -1 is not checked.
        return list.getAdapter().getView(position(type), null, list);
    }

    private String title() {
        return ((TextView) centre.findViewById(R.id.forum_title_center)).getText().toString();
    }

    // activity tab
    @Test
    public void activityTabListsTheForumsActivityPosts() throws Exception {
        openTab("0");
        assertEquals("活动", title());
        assertEquals("春节登录送好礼", item(ViewBean.PostSubject.class).subject);
        // A hidden loading view means the loading state gave way to the list.
        assertEquals(View.GONE, centre.findViewById(R.id.loadingView).getVisibility());
    }

    // strategy tab: lists
    @Test
    public void strategyTabListsTheStrategyPostsWithTheirVideo() throws Exception {
        openTab("3");
        assertEquals("攻略", title());
        assertEquals("BOSS打法视频攻略", item(ViewBean.PostSubject.class).subject);
        assertEquals("http://forum-api.example/static/boss.mp4", item(ViewBean.PostVideoThumbnail.class).videoSrc);
    }

    // strategy tab: praise and refresh
    @Test
    public void praiseCountsAtOnceAndStaysAfterARefresh() throws Exception {
        openTab("3");
        // The bean is kept to compare counts, and its identity shows when the list has been
        // rebuilt.
        final ViewBean.PostFooter before = item(ViewBean.PostFooter.class);
        assertFalse(before.isPraise);
        ((View) row(ViewBean.PostFooter.class).findViewById(R.id.forum_post_praise).getParent()).performClick();
        // Rebuilding the list replaces its items, so a different PostFooter object shows the
        // praise has been applied.
        Backend.waitFor(() -> item(ViewBean.PostFooter.class) != before);
        final ViewBean.PostFooter praised = item(ViewBean.PostFooter.class);
        // The count rises by one locally, before any server check.
        assertEquals(before.praiseTotal + 1, praised.praiseTotal);

        // The account's uid and token let the test ask the server directly whether the first
        // strategy post is praised.
        final AccountBean me = AccountUtil.getInstance(centre).getAccountData();
        // the praise goes out on its own thread: the refresh must not overtake it
        Backend.waitFor(() -> new RpcForumClient().getForumPlateData(ForumUtil.getForumId(), 1, ForumUtil.limit, "strategy",
                me.getUid(), me.getToken(), "", "", "", PPayCenter.getAppKey()).getData().getStrategy_posts_list().get(0).is_praise());
        // The refresh only starts once the server has the praise, so the reloaded list must still
        // show it.
        centre.findViewById(R.id.refresh).performClick();
        // Waits for a rebuilt list, that is, a footer other than the praised one.
        Backend.waitFor(() -> item(ViewBean.PostFooter.class) != null && item(ViewBean.PostFooter.class) != praised);
        assertTrue(item(ViewBean.PostFooter.class).isPraise);
        assertEquals(before.praiseTotal + 1, item(ViewBean.PostFooter.class).praiseTotal);
    }

    @Test
    public void aPraiseThatCannotReachTheServerIsTakenBack() throws Exception {
        openTab("3");
        final ViewBean.PostFooter before = item(ViewBean.PostFooter.class);
        // Port 0 binds a free port. Closing it leaves the proxy pointed where nothing listens, so
        // the praise request fails to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        closed.close();
        ((View) row(ViewBean.PostFooter.class).findViewById(R.id.forum_post_praise).getParent()).performClick();
        // the list is rebuilt with the praise counted, then once more with it taken back
        Backend.waitFor(() -> item(ViewBean.PostFooter.class) != before && !item(ViewBean.PostFooter.class).isPraise);
        // The count falls back to its value from before the tap.
        assertEquals(before.praiseTotal, item(ViewBean.PostFooter.class).praiseTotal);
        // Routes HTTP back through the test server so later tests can reach it.
        Backend.get();
    }

    // strategy tab: open post
    @Test
    public void tappingAPostOpensItsDetail() throws Exception {
        openTab("3");
        row(ViewBean.PostSubject.class).performClick();
        // Robolectric records started activities instead of launching them; this takes the intent
        // the tap started.
        Intent started = shadowOf(centre).getNextStartedActivity();
        assertEquals(ForumPostDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen must receive the post id under KEY_POSTS_PID; 0 would mean the extra
        // is missing.
        assertEquals(105, started.getIntExtra(ForumUtil.KEY_POSTS_PID, 0));
    }

    // strategy tab: video
    @Test
    public void videoPlaysOverTheListAndStopsWhenTheTabIsLeft() throws Exception {
        openTab("3");
        View container = centre.findViewById(R.id.videoContainer);
        VideoView video = (VideoView) centre.findViewById(R.id.video);
        // Tapping the thumbnail's cover shows the video container over the list.
        row(ViewBean.PostVideoThumbnail.class).findViewById(R.id.cover).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        ShadowVideoView player = shadowOf(video);
        assertEquals("http://forum-api.example/static/boss.mp4", player.getVideoPath());
        // Robolectric's VideoView never prepares by itself, so the test fires the prepared
        // callback to start playback.
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());

        ((LinearLayout) centre.findViewById(R.id.mainTabs)).getChildAt(0).performClick();
        // Tapping the first main tab leaves the strategy tab, which must hide the container and
        // stop playback.
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(video.isPlaying());
    }

    @Test
    public void aVideoThatFailsStopsWithAToast() throws Exception {
        openTab("3");
        row(ViewBean.PostVideoThumbnail.class).findViewById(R.id.cover).performClick();
        // Fires the error listener directly, as a failing player would.
        shadowOf((VideoView) centre.findViewById(R.id.video)).getOnErrorListener().onError(null, 1, 0);
        // Runs the toast and the hiding that the error handler posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, centre.findViewById(R.id.videoContainer).getVisibility());
    }

    @Test
    public void offlineShowsTheNetworkStateAndItsReloadLoadsOnceOnline() throws Exception {
        MainActivity main = UserCentreSupport.signIn();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection before the centre opens.
        shadowOf(network).setActiveNetworkInfo(null);
        centre = UserCentreSupport.open(main, "0");
        list = (ListView) centre.findViewById(R.id.listView);
        // Runs the offline handling so its toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(centre.getString(R.string.net_connect_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.loadingView).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        // The reload image on the loading view retries the load once the network is back.
        centre.findViewById(R.id.relodingimag).performClick();
        Backend.waitFor(() -> item(ViewBean.PostSubject.class) != null);
        assertEquals(View.GONE, centre.findViewById(R.id.loadingView).getVisibility());
    }
}
