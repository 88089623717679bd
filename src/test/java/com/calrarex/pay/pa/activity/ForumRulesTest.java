/*
 * Checks that a follow the server refuses is rolled back. The test signs in, opens the forum on
 * its member tab and waits for the not-yet-joined prompt. It then overwrites the saved token and
 * taps follow. It expects the login-invalid toast and, once the member tab is clicked again, the
 * same prompt in the user's own member row, so the follow did not stick.
 */
package com.calrarex.pay.pa.activity;

import static com.calrarex.pay.pa.activity.ForumJobsTest.findInRows;
import static com.calrarex.pay.pa.activity.ForumJobsTest.list;
import static com.calrarex.pay.pa.activity.ForumJobsTest.row;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.zalrilin.sstx.papa.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The forum's answer to a token the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ForumRulesTest {
    @Test
    public void followWithARefusedTokenIsUndoneAndSaysLoginInvalid() throws Exception {
        UserCentreSupport.freshInstall();
        MainActivity main = UserCentreSupport.signIn();
        MGMainActivity center = ForumJobsTest.openForum(main);
        final ListView list = list(center);
        ForumJobsTest.clickTab(list, ForumJobsTest.TAB_MEMBER);
        Backend.waitFor(() -> findInRows(list, "还未加入本专区") != null);
        // The saved sign-in is no longer valid on the server (e.g. the account signed in elsewhere)
        AccountBean me = AccountUtil.getInstance(main).getAccountData();
        // The token is changed only after the member tab has loaded, so the listing came in with
        // the valid sign-in and the follow tap is the first action after the change.
        me.setToken("expired");
        AccountUtil.getInstance(main).saveAccountData(me);

        row(list, ForumAdapter.ViewBean.MemberMy.class).findViewById(R.id.follow).performClick();
        Backend.waitFor(ForumJobsTest.toast(center.getString(R.string.forum_user_login_invalid)));
        // The row is rebuilt from the list after the tab is clicked again and the main looper
        // idles, so the check reads the state left by the refusal and not the row built before the
        // tap.
        ForumJobsTest.clickTab(list, ForumJobsTest.TAB_MEMBER);
        ForumJobsTest.idle();
        assertNotNull(ForumJobsTest.find(row(list, ForumAdapter.ViewBean.MemberMy.class), "还未加入本专区"));
    }
}
