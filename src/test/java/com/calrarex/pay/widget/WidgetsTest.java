/*
 * Robolectric tests that host each widget in a bare Activity, set it as the content, and run the
 * main looper with idle so layout and posted work happen. They then drive it by touch gestures,
 * row selection, a worker thread or a click, and read the callbacks, visibility or selection that
 * result.
 */
package com.calrarex.pay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.calrarex.pay.R;
import com.calrarex.pay.pa.dto.ForumBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** What no job test reaches in the list and tab widgets: the pull gesture, preloading, a worker's state change, the selected tab. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void idle() {
        // In Robolectric's paused looper, posted work and layout passes wait in the main looper
        // until this runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one gesture at x 50, with events 20 ms apart. The first y is ACTION_DOWN, the last is
     * ACTION_UP and those between are ACTION_MOVE. For 10, 60, 400, 400 that is a down at 10,
     * moves to 60 and 400, and an up at 400.
     */
    private void drag(View view, float... ys) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(now, now + i * 20, action, 50, ys[i], 0);
            view.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    @Test
    public void xListViewRefreshesOnlyOnAPullPastTheHeaderAndLoadsMoreAtTheEnd() {
        XListView list = new XListView(activity, null);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        final int[] refreshes = {0};
        final int[] loads = {0};
        list.setPullRefreshEnable(() -> refreshes[0]++);
        list.setPullLoadEnable(() -> loads[0]++);
        list.setPreLoadCount(2);
        activity.setContentView(list);
        idle();

        // A 40-pixel pull, from 10 to 50, is too short to refresh. The next pull travels 390
        // pixels, which is enough.
        drag(list, 10, 30, 50, 50);
        assertEquals("a short pull does not refresh", 0, refreshes[0]);
        drag(list, 10, 60, 400, 400);
        assertEquals(1, refreshes[0]);
        // A refresh does not also trigger load-more.
        assertEquals(0, loads[0]);

        list.stopRefresh();
        // Jumping to the last of the 40 rows brings the list to its end, and load-more fires once
        // idle runs the scroll.
        list.setSelection(rows.size() - 1);
        idle();
        assertEquals(1, loads[0]);
    }

    /** Screens set the state from their worker threads too. */
    @Test
    public void forumLoadingViewShowsTheFailedStateFromAWorkerOnTheMainThread() throws Exception {
        final ForumLoadingView view = new ForumLoadingView(activity, null);
        activity.setContentView(view);
        View retry = view.findViewById(R.id.setNetwork);
        assertFalse(retry.isShown());

        // Here change(10) is expected to bring up the setNetwork view.
        Thread worker = new Thread(() -> view.change(10));
        worker.start();
        // The join means change has already returned. A view still hidden then shows the work was
        // queued for the main looper, and idle runs it.
        worker.join();
        assertFalse("handed to the main thread, not run on the worker", retry.isShown());
        idle();
        assertTrue(retry.isShown());
    }

    @Test
    public void slidingTabForumLayoutSelectsTheTappedTab() {
        SlidingTabForumLayout tabs = new SlidingTabForumLayout(activity, null);
        List<ForumBean.ForumTabBean> beans = new ArrayList<ForumBean.ForumTabBean>();
        for (String name : new String[]{"看帖", "精华", "求助"}) {
            ForumBean.ForumTabBean bean = new ForumBean.ForumTabBean();
            bean.setTab_name(name);
            beans.add(bean);
        }
        tabs.setItem(beans);
        activity.setContentView(tabs);
        idle();

        // The third tab is clicked, and it alone must end up selected.
        tabs.tabsContainer.getChildAt(2).performClick();
        assertTrue(tabs.tabsContainer.getChildAt(2).isSelected());
        assertFalse(tabs.tabsContainer.getChildAt(0).isSelected());
    }
}
