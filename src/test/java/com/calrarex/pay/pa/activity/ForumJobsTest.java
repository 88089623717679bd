/*
 * Drives the forum end to end. Each test starts the game's MainActivity, signs in either as a
 * tourist or through UserCentreSupport, opens the user centre's community tab and then taps views.
 * Robolectric records started activities without launching them, so each next screen is built from
 * the intent the previous one started. Row helpers build views straight from a list's adapter and
 * search them for text. Other players' actions and server-side checks go through RpcForumClient
 * and HttpUtils directly. Waits go through Backend.waitFor, and later moves the paused main
 * looper's clock for delayed list updates. Pictures serves the device gallery from one folder.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.adapter.ForumTopicAdapter;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.HttpUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.ForumExtFuncPopWindow;
import com.calrarex.pay.widget.MyDialog;
import com.calrarex.pay.widget.video.MediaController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrilin.sstx.papa.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** The forum jobs, each from the game's activity through the user centre's community tab. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
    /**
     * FORUM_TAB indexes the user centre's main tabs and forms the forum fragment's tag. The TAB_
     * constants index the forum's inner strip of eight tabs, so the equal values 4 refer to
     * different strips.
     */
    static final int FORUM_TAB = 4, TAB_HELP = 3, TAB_STRATEGY = 4, TAB_GIFT = 6, TAB_MEMBER = 7;
    /**
     * The current test's game activity; me() reads the signed-in account through it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh install state.
        UserCentreSupport.freshInstall();
    }

    // ---------- the user's steps ----------

    /** The game's Login, answered with the login screen's quick game: a tourist account. */
    static MainActivity tourist() throws Exception {
        // Makes sure the server runs and HTTP goes to it before any activity sends a request.
        Backend.get();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login starts the login screen, so the test waits until the intent has been recorded.
        main.Login();
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The login screen is built from the captured intent, since Robolectric did not launch it.
        final Activity login = Robolectric.buildActivity(PALoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The quick-game entry; login counts as finished once PrefUtil holds the SDK main value.
        login.findViewById(R.id.txt_1).performClick();
        Backend.waitFor(() -> PrefUtil.getInstance(login).getSdkMain() != null);
        return main;
    }

    /** The game's ShowCenter, then a tap on the user centre's community tab; waits for the posts. */
    static MGMainActivity openForum(final MainActivity main) throws Exception {
        main.ShowCenter();
        // ShowCenter may start the centre after a request, hence the wait for the recorded intent.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        MGMainActivity center = Robolectric.buildActivity(MGMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewGroup) center.findViewById(R.id.mainTabs)).getChildAt(FORUM_TAB).performClick();
        final ListView list = list(center);
        // At least one post header means the first page has been bound.
        Backend.waitFor(() -> count(list, ForumAdapter.ViewBean.PostHeader.class) > 0);
        return center;
    }

    static View forum(MGMainActivity center) {
        // The fragment's tag is mg_main_tab_ plus the tab index, so FORUM_TAB must match the tab
        // that was tapped.
        return center.getSupportFragmentManager().findFragmentByTag("mg_main_tab_" + FORUM_TAB).getView();
    }

    static ListView list(MGMainActivity center) {
        return (ListView) forum(center).findViewById(R.id.listView);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by ms. */
    static boolean later(long ms) {
        // Runs the main-looper tasks due within ms. It returns true so it can be chained with &&
        // inside a waitFor condition and advance the clock on every poll.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return true;
    }

    static PopupWindow popup() {
        // The most recently shown popup anywhere in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Callable<Boolean> toast(final String text) {
        // A waitFor condition: true once the latest toast's text equals the given text.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The row view of the n-th item of that row type, as the list builds it. */
    static View row(ListView list, Class<?> type, int n) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // n counts down only on matching items, so n=0 picks the first match. For items [A, B,
            // A] with type A and n=1, the second A at index 2 is returned.
            if (type.isInstance(adapter.getItem(i)) && n-- == 0) {
                // A fresh view on every call; changes made to one are not seen in another.
                return adapter.getView(i, null, list);
            }
        }
        // Fails the test instead of returning null when there are too few matches.
        throw new AssertionError("no row " + type.getSimpleName());
    }

    static View row(ListView list, Class<?> type) {
        return row(list, type, 0);
    }

    static int count(ListView list, Class<?> type) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += type.isInstance(list.getAdapter().getItem(i)) ? 1 : 0;
        }
        return n;
    }

    static TextView find(View root, String text) {
        // Depth-first: the root itself is checked before its children, in order. The first
        // TextView whose text contains the substring is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's row (header, item or footer; not the tab strip, whose binding scrolls the tabs) that shows the text, or null. */
    static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ForumAdapter.ViewBean.ForumTab) {
                continue;
            }
            // Each row is built afresh from the adapter, so its text reflects the current data.
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    static int rowsShowing(ListView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only PostSubject rows count, so each post is counted at most once, whatever its
            // other rows show.
            n += list.getAdapter().getItem(i) instanceof ForumAdapter.ViewBean.PostSubject
                    && find(list.getAdapter().getView(i, null, list), text) != null ? 1 : 0;
        }
        return n;
    }

    static TextView findInRows(ListView list, String text) {
        View row = rowShowing(list, text);
        // Returns the TextView inside the matching row, not the row itself.
        return row == null ? null : find(row, text);
    }

    /** Pulls up page after page until a row shows the text (other tests' posts come first). */
    static void loadUntil(final ListView list, String text) throws Exception {
        // Stops as soon as the text shows; a page that adds no rows fails the inner wait after 10
        // s instead of looping forever.
        while (findInRows(list, text) == null) {
            // Lets 1.5 s pass first, because the footer offers the next page only once the spinner
            // from the last load has stopped.
            later(1500);
            // Row count before the pull; the wait below needs it to grow.
            final int rows = list.getAdapter().getCount();
            ((View) findInRows(list, "上拉加载更多").getParent()).performClick();
            Backend.waitFor(() -> list.getAdapter().getCount() > rows);
        }
    }

    static void clickTab(ListView list, int index) {
        // The strip's first child holds the tab views, so index counts tabs within it.
        ViewGroup strip = (ViewGroup) row(list, ForumAdapter.ViewBean.ForumTab.class).findViewById(R.id.tabs);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
    }

    // ---------- what other players do, through the app's own forum client ----------

    static HashMap<String, String> signed(AccountBean account) {
        // The sign-in fields the forum client expects: uid, token and a fixed device_id, the same
        // one serverPost sends.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid() + "");
        params.put("token", account.getToken());
        params.put("device_id", "test-device");
        return params;
    }

    /** Another player on another device signs in as a tourist. */
    static AccountBean otherPlayer() throws Exception {
        HashMap<String, String> form = new HashMap<String, String>();
        // nanoTime makes every call a new device and therefore a new tourist account.
        form.put("imei", "other-" + System.nanoTime());
        form.put("password", "pw123456");
        // The uid and token come from the response's data.user_info object.
        JsonObject info = new JsonParser().parse(HttpUtils.doPostRequest("http://sdkapi.example/sdk/account/tourist_login", false, form))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user_info");
        AccountBean account = new AccountBean();
        account.setUid(info.get("uid").getAsInt());
        account.setToken(info.get("token").getAsString());
        return account;
    }

    static int submit(AccountBean account, String subject) {
        // Copies the signed fields into the Object map submitPosts takes, then posts to forum 1
        // with the subject as both title and body.
        HashMap<String, Object> form = new HashMap<String, Object>(signed(account));
        form.put("fid", "1");
        form.put("subject", subject);
        form.put("message", subject);
        // Returns the new post's pid, which later lookups and intent checks use.
        return new RpcForumClient().submitPosts(form).getData().getPosts().getPid();
    }

    AccountBean me() {
        // The account the SDK stored for the current main activity.
        return AccountUtil.getInstance(main).getAccountData();
    }

    // ---------- the tests ----------

    @Test
    public void forumHomeShowsTheForumHeaderItsTabsAndTheFirstTabsPosts() throws Exception {
        main = tourist();
        MGMainActivity center = openForum(main);
        View forum = forum(center);
        assertEquals("社区", ((TextView) forum.findViewById(R.id.forum_title_center)).getText().toString());
        assertEquals("帕帕专区", ((TextView) forum.findViewById(R.id.forum_name)).getText().toString());
        assertEquals("游戏官方社区：攻略、活动、礼包", ((TextView) forum.findViewById(R.id.forumDescTv)).getText().toString());
        ListView list = list(center);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) row(list, ForumAdapter.ViewBean.ForumTab.class).findViewById(R.id.tabs)).getChildAt(0);
        // Eight tabs, indices 0 to 7, which the TAB_ constants index.
        assertEquals(8, tabs.getChildCount());
        // The tab at index 3 matches TAB_HELP.
        assertEquals("求助", ((TextView) tabs.getChildAt(3)).getText().toString());
        assertEquals("【公告】专区规则", ((TextView) row(list, ForumAdapter.ViewBean.PostTop.class).findViewById(R.id.forum_post_subject)).getText().toString());
        // At least five headers rather than an exact count, since other tests' posts share the
        // server.
        assertTrue(count(list, ForumAdapter.ViewBean.PostHeader.class) >= 5);
    }

    @Test
    public void refreshShowsNewPostsAndPullUpLoadsTheNextPageUntilNoMore() throws Exception {
        main = UserCentreSupport.signIn();
        MGMainActivity center = openForum(main);
        final ListView list = list(center);
        // Submits limit + 1 posts, one more than a page holds. With limit 10 that makes eleven, so
        // page 2 must add exactly one.
        for (int i = 0; i <= ForumUtil.limit; i++) {
            submit(me(), "分页帖" + i);
        }
        // The refresh reloads page 1 so the new posts appear.
        forum(center).findViewById(R.id.refresh).performClick();
        // Page 1 holds the newest posts: ten of the eleven
        Backend.waitFor(() -> rowsShowing(list, "分页帖") == ForumUtil.limit);
        // Every header on page 1 belongs to these posts, as they are the newest.
        assertEquals(ForumUtil.limit, count(list, ForumAdapter.ViewBean.PostHeader.class));

        later(1500);
        ((View) findInRows(list, "上拉加载更多").getParent()).performClick();
        Backend.waitFor(() -> rowsShowing(list, "分页帖") == ForumUtil.limit + 1);
        // The list's spinners stop 1.5 s after an answer; then the footer offers the next page
        Backend.waitFor(() -> later(1500) && findInRows(list, "上拉加载更多") != null);
        ((View) findInRows(list, "上拉加载更多").getParent()).performClick();
        // The third pull finds nothing more, and the footer says so once its spinner stops.
        Backend.waitFor(() -> later(1500) && findInRows(list, "没有更多了") != null);
    }

    @Test
    public void openAPostShowsItsCommentsAndSendsACommentAndAReply() throws Exception {
        main = UserCentreSupport.signIn();
        MGMainActivity center = openForum(main);
        // The seeded post may lie past the first page, so pages are pulled until it shows.
        loadUntil(list(center), "今天的截图");
        rowShowing(list(center), "今天的截图").performClick();
        // Tapping the row starts the detail screen with the post's pid under key_posts_pid.
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(102, intent.getIntExtra("key_posts_pid", 0));
        final Activity detail = Robolectric.buildActivity(ForumPostDetailActivity.class, intent).setup().get();
        final ListView comments = (ListView) detail.findViewById(R.id.listView);
        // Comments load asynchronously; a known seeded comment showing means the list is filled.
        Backend.waitFor(() -> findInRows(comments, "好看！") != null);
        assertEquals("今天的截图", ((TextView) detail.findViewById(R.id.forum_post_subject)).getText().toString());

        ((EditText) detail.findViewById(R.id.commentEdit)).setText("顶一下");
        detail.findViewById(R.id.commentSend).performClick();
        Backend.waitFor(toast("评论成功"));
        // The new comment appears in the list without reopening the screen.
        Backend.waitFor(() -> findInRows(comments, "顶一下") != null);

        // After the first comment's reply button is tapped, the same send button posts a reply
        // instead, as the different toast shows.
        row(comments, ForumBean.ForumCommentBean.class).findViewById(R.id.comment_reply).performClick();
        ((EditText) detail.findViewById(R.id.commentEdit)).setText("同意");
        detail.findViewById(R.id.commentSend).performClick();
        Backend.waitFor(toast("回复成功"));
        // The reply is shown inside the comment row, with its text after a full-width colon.
        assertTrue(find(row(comments, ForumBean.ForumCommentBean.class), "同意").getText().toString().endsWith("：同意"));
    }

    @Test
    public void praiseCountsAtOnceAndTheServerKeepsIt() throws Exception {
        main = tourist();
        MGMainActivity center = openForum(main);
        final ListView list = list(center);
        View footer = row(list, ForumAdapter.ViewBean.PostFooter.class);
        // The footer bean supplies the count and the post id from before the tap.
        final ForumAdapter.ViewBean.PostFooter post = (ForumAdapter.ViewBean.PostFooter) list.getAdapter().getItem(indexOf(list, ForumAdapter.ViewBean.PostFooter.class));
        ((View) footer.findViewById(R.id.forum_post_praise).getParent()).performClick();
        // Runs the UI update so the new count can be seen before the server answers.
        idle();
        // The count is read from a freshly built row, so it reflects the adapter's updated data.
        assertEquals(post.praiseTotal + 1 + "", ((TextView) row(list, ForumAdapter.ViewBean.PostFooter.class).findViewById(R.id.forum_post_praise)).getText().toString());
        // The server may lag behind the screen, so it is polled until it records the praise.
        Backend.waitFor(() -> serverPost(me(), post.postId).is_praise());
        assertEquals(post.praiseTotal + 1, serverPost(me(), post.postId).getPraise());
    }

    @Test
    public void postMenuFavouritesMakesBestReportsRepliesAndDeletesThroughTheServer() throws Exception {
        main = UserCentreSupport.signIn();
        MGMainActivity center = openForum(main);
        // Posted directly through the client, so it is already listed when My Posts opens.
        final int pid = submit(me(), "待删除的帖子");
        Activity myPosts = openMenuItem(center, R.id.moreFuncMyPosts, ForumMyPostsActivity.class);
        final ListView list = (ListView) myPosts.findViewById(R.id.listView);
        Backend.waitFor(() -> findInRows(list, "待删除的帖子") != null);

        // Opens the post's menu popup from its header row.
        row(list, ForumTopicAdapter.ViewBean.PostHeader.class).findViewById(R.id.forumExtFunc).performClick();
        // The popup just opened; the same instance is used for every later menu click.
        final ForumExtFuncPopWindow menu = (ForumExtFuncPopWindow) popup();
        find(menu.getContentView(), "收藏").performClick();
        // Each menu action is confirmed on the server rather than on screen.
        Backend.waitFor(() -> serverPost(me(), pid).is_favorite());
        find(menu.getContentView(), "设为精华").performClick();
        Backend.waitFor(() -> serverPost(me(), pid).getBest() > 0);
        // The menu opened again shows the post's new state
        Backend.waitFor(() -> {
            // The menu is reopened on every poll, until it shows both toggled labels.
            row(list, ForumTopicAdapter.ViewBean.PostHeader.class).findViewById(R.id.forumExtFunc).performClick();
            return find(menu.getContentView(), "取消收藏") != null && find(menu.getContentView(), "取消精华") != null;
        });
        find(menu.getContentView(), "举报").performClick();
        Backend.waitFor(toast("举报成功"));
        // Reply opens the post's detail screen, where the reply is written
        find(menu.getContentView(), "回复").performClick();
        // Only the pid in the started intent is checked; the detail screen itself is not built.
        assertEquals(pid, shadowOf(myPosts).getNextStartedActivity().getIntExtra("key_posts_pid", 0));

        find(menu.getContentView(), "删除").performClick();
        Backend.waitFor(toast("删除成功"));
        // The deleted post's row is gone from the list.
        assertNull(findInRows(list, "待删除的帖子"));
        AccountBean me = me();
        // A nonzero error from the detail request shows that the server no longer has the post.
        assertTrue(new RpcForumClient().getPostsDetailData(pid, 1, 0, "asc", me.getUid(), me.getToken(), "d", "", "").getError() != 0);
    }

    /** The forum's more menu (top right), then one of its items; returns the screen it opened. */
    static <T extends Activity> T openMenuItem(MGMainActivity center, int item, Class<T> screen) {
        forum(center).findViewById(R.id.forumMoreFunc).performClick();
        popup().getContentView().findViewById(item).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        // Fails the test if the item opened some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds and sets up the opened screen, which starts its loading.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aVideoPlaysOverItsRowAndGoesFullScreen() throws Exception {
        main = tourist();
        MGMainActivity center = openForum(main);
        final ListView list = list(center);
        // Switches the forum's inner strip to the strategy tab, where the seeded video post is
        // listed.
        clickTab(list, TAB_STRATEGY);
        Backend.waitFor(() -> indexOf(list, ForumAdapter.ViewBean.PostVideoThumbnail.class) >= 0);
        // Scrolls to the video row, then lets 100 ms of looper time pass before the tap.
        list.setSelection(indexOf(list, ForumAdapter.ViewBean.PostVideoThumbnail.class));
        later(100);
        row(list, ForumAdapter.ViewBean.PostVideoThumbnail.class).findViewById(R.id.cover).performClick();
        later(100);
        View forum = forum(center);
        assertEquals(View.VISIBLE, forum.findViewById(R.id.videoContainer).getVisibility());
        assertEquals("http://forum-api.example/static/boss.mp4", shadowOf((VideoView) forum.findViewById(R.id.video)).getVideoPath());

        ViewGroup videoLayout = (ViewGroup) forum.findViewById(R.id.videoLayout);
        MediaController controller = null;
        // Looks among the video layout's children for the MediaController; if several match, the
        // last one is kept.
        for (int i = 0; i < videoLayout.getChildCount(); i++) {
            if (videoLayout.getChildAt(i) instanceof MediaController) {
                controller = (MediaController) videoLayout.getChildAt(i);
            }
        }
        ViewGroup bar = (ViewGroup) controller.getChildAt(0);
        // Taps the last child of the controller's bar; the checks below show that it turns on full
        // screen.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // Full screen requests landscape and hides both the main tabs and the list.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, center.getRequestedOrientation());
        assertEquals(View.GONE, center.findViewById(R.id.mainTabs).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void tappingAThumbnailOrAPictureOfThePostOpensTheImagePagerAtThatImage() throws Exception {
        main = tourist();
        MGMainActivity center = openForum(main);
        loadUntil(list(center), "今天的截图");
        // The seed's oldest post's pictures are the last listed (newer posts may have pictures too)
        ListView list = list(center);
        // count - 1 picks the last image row, which belongs to the oldest seeded post, as noted
        // above.
        row(list, ForumAdapter.ViewBean.PostImageThumbnail.class, count(list, ForumAdapter.ViewBean.PostImageThumbnail.class) - 1)
                .findViewById(R.id.img_m_2).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) pager.findViewById(R.id.viewPager);
        // The post has two pictures, and img_m_2 opens the pager at the second one, index 1.
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        // Tapping the shown page closes the pager.
        viewPager.getChildAt(viewPager.getChildCount() - 1).performClick();
        assertTrue(pager.isFinishing());

        rowShowing(list, "今天的截图").performClick();
        Activity detail = Robolectric.buildActivity(ForumPostDetailActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        final ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.forum_post_media_container);
        // The detail screen adds its pictures after loading; two children mean both have been
        // placed.
        Backend.waitFor(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(0).performClick();
        intent = shadowOf(detail).getNextStartedActivity();
        // Tapping the first picture opens the pager at index 0 with both urls.
        assertEquals(0, intent.getIntExtra(ForumUtil.KEY_IMAGE_INDEX, -1));
        assertEquals(2, intent.getStringArrayExtra(ForumUtil.KEY_IMAGE_URLS).length);
    }

    /** The device's media store: the pictures of one folder. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by each test before the gallery is queried.
         */
        static File dir;

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Each file in dir becomes one row holding its absolute path in the DATA column,
            // whatever the query asks.
            for (File file : dir.listFiles()) {
                cursor.addRow(new Object[]{file.getAbsolutePath()});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing; the gallery is only read.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aHelpRequestWithTwoPicturesIsPostedAndListedWithThemInTheHelpTab() throws Exception {
        Pictures.dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        Pictures.dir.mkdirs();
        // Writes two real 8×8 PNGs so the gallery has decodable pictures.
        for (String name : new String[]{"shot.png", "shot2.png"}) {
            FileOutputStream out = new FileOutputStream(new File(Pictures.dir, name));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        MGMainActivity center = signInWithGallery();

        // For a full account, the follow button opens a posting popup whose help item starts a
        // help post.
        forum(center).findViewById(R.id.forumFollowBtn).performClick();
        popup().getContentView().findViewById(R.id.goSendHelp).performClick();
        final Activity share = Robolectric.buildActivity(SharePostsActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        assertEquals("求助", ((TextView) share.findViewById(R.id.layout_title)).getText().toString());
        final GridView grid = (GridView) share.findViewById(R.id.grideView);
        // The grid's adapter is set once the gallery query has finished.
        Backend.waitFor(() -> grid.getAdapter() != null);
        // Positions 1 and 2 are the two pictures; position 0 is the camera cell, which is all that
        // remains in the removed-folder test.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // The album label counts the selections out of a maximum of nine.
        assertTrue(((TextView) share.findViewById(R.id.share_album)).getText().toString().contains("已选2/9"));
        ((EditText) share.findViewById(R.id.share_subject)).setText("第五关求助");
        ((EditText) share.findViewById(R.id.share_message)).setText("附截图");
        ((EditText) share.findViewById(R.id.share_help_money)).setText("20");
        share.findViewById(R.id.share_submit).performClick();
        // The share screen finishes once the server accepts the post.
        Backend.waitFor(() -> share.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        final ListView list = list(center);
        // The help tab is where the new help post must show up.
        clickTab(list, TAB_HELP);
        Backend.waitFor(() -> findInRows(list, "第五关求助") != null);
        // The newest post's pictures are the first listed; they open in the pager
        row(list, ForumAdapter.ViewBean.PostImageThumbnail.class).findViewById(R.id.img_m_2).performClick();
        // Only the file names are checked, because the full urls come back from the server.
        String urls = java.util.Arrays.toString(shadowOf(center).getNextStartedActivity().getStringArrayExtra(ForumUtil.KEY_IMAGE_URLS));
        assertTrue(urls, urls.contains("/shot.png") && urls.contains("/shot2.png"));
    }

    @Test
    public void aPictureFolderRemovedBeforeItIsChosenShowsJustTheCameraCell() throws Exception {
        // A different folder from the help test, so the two tests' pictures never mix.
        Pictures.dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Screenshots");
        Pictures.dir.mkdirs();
        File shot = new File(Pictures.dir, "shot.png");
        // An empty file is enough, since no picture is ever shown from it.
        shot.createNewFile();
        MGMainActivity center = signInWithGallery();
        forum(center).findViewById(R.id.forumFollowBtn).performClick();
        popup().getContentView().findViewById(R.id.goSendPost).performClick();
        Activity share = Robolectric.buildActivity(SharePostsActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        final GridView grid = (GridView) share.findViewById(R.id.grideView);
        Backend.waitFor(() -> grid.getAdapter() != null);
        // The folder is emptied and removed in the gallery while the screen is open, then chosen
        shot.delete();
        // The folder is removed only after the grid has loaded its first contents.
        Pictures.dir.delete();
        // Tapping the album label opens a folder chooser dialog; its first entry is then picked.
        share.findViewById(R.id.share_album).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Only the camera cell remains.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aTouristWhoWantsToPostIsAskedToCompleteTheAccount() throws Exception {
        main = tourist();
        MGMainActivity center = openForum(main);
        forum(center).findViewById(R.id.forumFollowBtn).performClick();
        // A tourist gets a dialog instead of the posting popup.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, center.getString(R.string.tourist_tip)));
        // Its button switches the centre to main tab 2 and starts no screen.
        find(dialog, "完善账号").performClick();
        // The forum fragment is hidden and main tab 2 is shown instead.
        assertTrue(center.getSupportFragmentManager().findFragmentByTag("mg_main_tab_2").isVisible());
        assertFalse(center.getSupportFragmentManager().findFragmentByTag("mg_main_tab_" + FORUM_TAB).isVisible());
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    @Test
    public void theMoreMenuOpensFavouritesMyPostsAndTheGiftPackage() throws Exception {
        main = UserCentreSupport.signIn();
        // Post 103 is favourited on the server before the forum opens, so the favourites screen
        // has an entry.
        HashMap<String, String> favourite = signed(me());
        favourite.put("pid", "103");
        new RpcForumClient().favoritesForumPosts(favourite);
        MGMainActivity center = openForum(main);
        Activity favourites = openMenuItem(center, R.id.moreFuncFavorite, ForumProfileFavoritesActivity.class);
        final ListView list = (ListView) favourites.findViewById(R.id.listView);
        // Waits for the favourited post's subject to show.
        Backend.waitFor(() -> findInRows(list, "新手职业推荐") != null);
        // The other menu items only need to open the right screens, which openMenuItem asserts.
        openMenuItem(center, R.id.moreFuncMyPosts, ForumMyPostsActivity.class);
        openMenuItem(center, R.id.moreFuncGiftPackage, OemListActivity.class);
    }

    @Test
    public void aReplyToMyCommentShowsTheUnreadBadgeAndTheMessageOpensItsPost() throws Exception {
        main = UserCentreSupport.signIn();
        HashMap<String, Object> comment = new HashMap<String, Object>(signed(me()));
        comment.put("pid", "102");
        comment.put("message", "我的看法");
        // The reply below targets this comment's own pid.
        int commentPid = new RpcForumClient().commentPosts(comment).getData().getComment().getPid();
        // A second tourist account replies, so the reply counts as an unread message for the
        // signed-in user.
        HashMap<String, String> reply = signed(otherPlayer());
        reply.put("comment_pid", commentPid + "");
        reply.put("rrid", "0");
        reply.put("message", "说得对");
        // Error 0 means the server accepted the reply.
        assertEquals(0, new RpcForumClient().replyComment(reply).getError());

        final MGMainActivity center = openForum(main);
        final TextView badge = (TextView) forum(center).findViewById(R.id.profileMessageFlag);
        // The badge appears once the unread count has loaded.
        Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // The forum's main tab also shows its unread mark.
        assertEquals(View.VISIBLE, center.tabRounds[FORUM_TAB].getVisibility());

        forum(center).findViewById(R.id.myProfileMessage).performClick();
        final Activity messages = Robolectric.buildActivity(ForumProfileMessageActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.listView);
        Backend.waitFor(() -> findInRows(list, "说得对") != null);
        int at = indexOf(list, ForumBean.ForumMessageBean.class);
        // Clicked through the list, so the list's item-click listener runs.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // Opening the post may wait for a request, hence the wait for the recorded intent.
        Backend.waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
        assertEquals(102, shadowOf(messages).getNextStartedActivity().getIntExtra("key_posts_pid", 0));
    }

    /** The row of that type that shows the text. */
    static View rowWith(ListView list, Class<?> type, String text) {
        // Builds each row of the type in turn until one contains the text; null when none does.
        for (int n = 0; n < count(list, type); n++) {
            View row = row(list, type, n);
            if (find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aGiftCodeIsClaimedFromItsRowAndShownAgainLater() throws Exception {
        main = UserCentreSupport.signIn();
        MGMainActivity center = openForum(main);
        final ListView list = list(center);
        clickTab(list, TAB_GIFT);
        Backend.waitFor(() -> rowWith(list, ForumAdapter.ViewBean.GiftItem.class, "新春礼包") != null);
        // clickButton checks the label before tapping, so a gift that was already claimed fails
        // here.
        clickButton(rowWith(list, ForumAdapter.ViewBean.GiftItem.class, "新春礼包"), "领取");
        // The claim result comes in a MyDialog after the server answers.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("领号成功", ((TextView) dialog.findViewById(R.id.tip_title)).getText().toString());
        String code = ((TextView) dialog.findViewById(R.id.saveCodeContent)).getText().toString();
        assertTrue(code.startsWith("XC11-"));
        // Closing the dialog returns to the list, which then updates the row.
        dialog.findViewById(R.id.dialog_button_ok).performClick();

        // The row on screen turns into a "show" button
        Backend.waitFor(() -> later(50) && find(list, "查看") != null);
        clickButton(rowWith(list, ForumAdapter.ViewBean.GiftItem.class, "新春礼包"), "查看");
        idle();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("已领取", ((TextView) dialog.findViewById(R.id.tip_title)).getText().toString());
        // Showing the gift again gives the same code, not a new one.
        assertEquals(code, ((TextView) dialog.findViewById(R.id.saveCodeContent)).getText().toString());
    }

    static void clickButton(View row, String text) {
        TextView button = (TextView) row.findViewById(R.id.actionButton);
        // The label check stops a test from tapping a button that is in the wrong state.
        assertEquals(text, button.getText().toString());
        button.performClick();
    }

    @Test
    public void theMembersTabListsMeTheModeratorsAndTheMembers() throws Exception {
        main = tourist();
        MGMainActivity center = openForum(main);
        final ListView list = list(center);
        clickTab(list, TAB_MEMBER);
        // Member rows being listed means the members page has loaded.
        Backend.waitFor(() -> count(list, ForumAdapter.ViewBean.MemberItem.class) > 0);
        assertNotNull(findInRows(list, "我在本专区"));
        assertNotNull(findInRows(list, "还未加入本专区"));
        assertNotNull(findInRows(list, "吧务管理人员"));
        assertNotNull(findInRows(list, "成员（"));
        assertNotNull(findInRows(list, "剑客阿飞"));
    }

    @Test
    public void followJoinsTheForumAndUnfollowAsksFirst() throws Exception {
        main = UserCentreSupport.signIn();
        MGMainActivity center = openForum(main);
        final ListView list = list(center);
        clickTab(list, TAB_MEMBER);
        Backend.waitFor(() -> findInRows(list, "还未加入本专区") != null);
        // The follow button joins while the forum is not yet followed.
        row(list, ForumAdapter.ViewBean.MemberMy.class).findViewById(R.id.follow).performClick();
        Backend.waitFor(toast("关注成功"));
        // The user's own row changes to a just-joined line with the followed mark.
        Backend.waitFor(() -> find(row(list, ForumAdapter.ViewBean.MemberMy.class), "刚刚 加入 帕帕专区") != null);
        assertEquals(View.VISIBLE, row(list, ForumAdapter.ViewBean.MemberMy.class).findViewById(R.id.followedImg).getVisibility());
        AccountBean me = me();
        // Asks the server directly whether forum 1 is followed for this account.
        assertTrue(new RpcForumClient().getForumPlateData(1, 1, 1, "", me.getUid(), me.getToken(), "", "", "d", "", "")
                .getData().getForum().is_follow());

        row(list, ForumAdapter.ViewBean.MemberMy.class).findViewById(R.id.follow).performClick();
        // Unfollowing asks for confirmation first; confirming the dialog carries it out.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Backend.waitFor(toast("取消关注成功"));
        Backend.waitFor(() -> find(row(list, ForumAdapter.ViewBean.MemberMy.class), "还未加入本专区") != null);
    }

    @Test
    public void aFollowTapWhileLoggedOutJoinsNothingAndLaterFollowsAgain() throws Exception {
        main = UserCentreSupport.signIn();
        MGMainActivity center = openForum(main);
        final ListView list = list(center);
        clickTab(list, TAB_MEMBER);
        Backend.waitFor(() -> findInRows(list, "还未加入本专区") != null);
        AccountBean me = me();
        // Logged out elsewhere (as a web page's logout does) while the members tab is still shown
        AccountUtil.getInstance(main).accountLoginOut(main);
        // A tap while logged out gives the not-logged-in toast, and the forum stays unjoined.
        row(list, ForumAdapter.ViewBean.MemberMy.class).findViewById(R.id.follow).performClick();
        Backend.waitFor(toast(center.getString(R.string.forum_user_not_login)));
        // Signed in again, the forum is still not joined, so a tap follows it (no unfollow prompt)
        AccountUtil.getInstance(main).saveAccountData(me);
        // No confirmation dialog appears, since the forum was never joined; the tap follows at
        // once.
        row(list, ForumAdapter.ViewBean.MemberMy.class).findViewById(R.id.follow).performClick();
        Backend.waitFor(toast("关注成功"));
    }

    @Test
    public void offlineAndFailedLoadsShowTheirStateAndReloadFromIt() throws Exception {
        main = tourist();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network before the centre opens, so the forum's first load sees it offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.ShowCenter();
        MGMainActivity center = Robolectric.buildActivity(MGMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewGroup) center.findViewById(R.id.mainTabs)).getChildAt(FORUM_TAB).performClick();
        final View loading = forum(center).findViewById(R.id.forumLoadingView);
        // The forum's loading view shows the offline state rather than the list.
        Backend.waitFor(() -> find(loading, "网络不可用") != null);
        assertEquals(center.getString(R.string.net_connect_failed), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Reloads from the loading view once the network is back.
        loading.findViewById(R.id.relodingimag).performClick();
        final ListView list = list(center);
        Backend.waitFor(() -> loading.getVisibility() == View.GONE && count(list, ForumAdapter.ViewBean.PostHeader.class) > 0);

        // A closed port as the proxy makes the refresh fail to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        closed.close();
        forum(center).findViewById(R.id.refresh).performClick();
        // A failed load brings back the loading view with its failure text.
        Backend.waitFor(() -> loading.getVisibility() == View.VISIBLE && find(loading, "加载失败，再试试吧~") != null);
        // Routes HTTP back to the server before retrying.
        Backend.get();
        // The retry button on the failed-load view reloads the forum.
        loading.findViewById(R.id.setNetwork).performClick();
        Backend.waitFor(() -> loading.getVisibility() == View.GONE && count(list, ForumAdapter.ViewBean.PostHeader.class) > 0);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) row(list, ForumAdapter.ViewBean.ForumTab.class).findViewById(R.id.tabs)).getChildAt(0);
        // After recovery the tab strip is built again with all eight tabs.
        assertEquals(8, tabs.getChildCount());
    }

    @Test
    public void myPostsIsEmptyFirstThenListsMyPostAndOpensIt() throws Exception {
        main = UserCentreSupport.signIn();
        MGMainActivity center = openForum(main);
        final Activity empty = openMenuItem(center, R.id.moreFuncMyPosts, ForumMyPostsActivity.class);
        assertEquals("我的帖子", ((TextView) empty.findViewById(R.id.layout_title)).getText().toString());
        // With no posts yet, the loading view shows the empty message.
        Backend.waitFor(() -> find(empty.findViewById(R.id.loadingView), "没有更多帖子哦~") != null);

        // A freshly opened My Posts lists the new post.
        int pid = submit(me(), "我的第一帖");
        Activity mine = openMenuItem(center, R.id.moreFuncMyPosts, ForumMyPostsActivity.class);
        final ListView list = (ListView) mine.findViewById(R.id.listView);
        Backend.waitFor(() -> findInRows(list, "我的第一帖") != null);
        // The loading view hides once there are posts to show.
        assertEquals(View.GONE, mine.findViewById(R.id.loadingView).getVisibility());
        rowShowing(list, "我的第一帖").performClick();
        assertEquals(pid, shadowOf(mine).getNextStartedActivity().getIntExtra("key_posts_pid", 0));
    }

    @Test
    public void leavingMyPostsWhileTheyLoadDoesNotCrash() throws Exception {
        main = UserCentreSupport.signIn();
        MGMainActivity center = openForum(main);
        forum(center).findViewById(R.id.forumMoreFunc).performClick();
        popup().getContentView().findViewById(R.id.moreFuncMyPosts).performClick();
        final ActivityController<ForumMyPostsActivity> screen = Robolectric.buildActivity(ForumMyPostsActivity.class,
                shadowOf(center).getNextStartedActivity());
        // back before the posts are shown: the loader waits for the screen's lock to hand them over
        synchronized (screen.get()) {
            // Holding the screen's lock while it is created and destroyed keeps the loader from
            // delivering posts until the screen is already gone.
            screen.create().destroy();
        }
        // Any log entry under DefaultExceptionHandler counts as a crash.
        final Callable<Boolean> crashed = () -> !ShadowLog.getLogsForTag("DefaultExceptionHandler").isEmpty();
        // Waits until either a crash has been logged or the destroyed screen shows the empty
        // message, then requires that no crash happened.
        Backend.waitFor(() -> crashed.call() || find(screen.get().findViewById(R.id.loadingView), "没有更多帖子哦~") != null);
        assertFalse(crashed.call());
    }

    /** Signs in with Pictures.dir as the device's one picture folder, and opens the forum. */
    MGMainActivity signInWithGallery() throws Exception {
        // Registers Pictures under the media store authority so gallery queries reach it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // Reports external storage as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Grants image-read permission so the gallery is allowed to query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        main = UserCentreSupport.signIn();
        return openForum(main);
    }

    static int indexOf(ListView list, Class<?> type) {
        // Index of the first item of the type, or -1 when none is listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    static ForumBean.ForumPostsBean serverPost(AccountBean account, int pid) {
        // Asks the server for the post directly, under the given account, without going through
        // any screen.
        return new RpcForumClient().getPostsDetailData(pid, 1, 0, "asc", account.getUid(), account.getToken(), "test-device", "", "")
                .getData().getPosts();
    }
}
