package com.calrarex.pay.pa.activity;

import static com.calrarex.pay.pa.activity.ForumJobsTest.findInRows;
import static com.calrarex.pay.pa.activity.ForumJobsTest.list;
import static com.calrarex.pay.pa.activity.ForumJobsTest.row;
import static com.calrarex.pay.pa.activity.ForumJobsTest.signed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.zalrilin.sstx.papa.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The forum client's calls against the back end, and the forum's answer to a token the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ForumRulesTest {
    final RpcForumClient client = new RpcForumClient();

    static List<Integer> pids(List<ForumBean.ForumPostsBean> posts) {
        List<Integer> pids = new ArrayList<Integer>();
        for (ForumBean.ForumPostsBean post : posts) {
            pids.add(post.getPid());
        }
        return pids;
    }

    ForumData.ForumForumPlateData plate(AccountBean me, String tab, int page, int limit) {
        return client.getForumPlateData(1, page, limit, tab, me.getUid(), me.getToken(), "", "", "d", "key", "").getData();
    }

    @Test
    public void theForumListPagesItsPostsAndKeepsPinnedOnesApart() throws Exception {
        Backend.get();
        AccountBean me = ForumJobsTest.otherPlayer();
        ForumData.ForumForumPlateData first = plate(me, "normal", 1, 2), second = plate(me, "normal", 2, 2);
        assertEquals("帕帕专区", first.getForum().getName());
        assertEquals(8, first.getTab_list().size());
        assertEquals(Arrays.asList(101), pids(first.getTop_list()));
        assertEquals(2, first.getPosts_list().size());
        assertEquals(2, second.getPosts_list().size());
        List<Integer> both = pids(first.getPosts_list());
        both.addAll(pids(second.getPosts_list()));
        assertEquals(4, new java.util.HashSet<Integer>(both).size());
        assertFalse(both.contains(101));
        for (ForumBean.ForumPostsBean post : first.getPosts_list()) {
            assertNotNull(post.getRs_list());
        }
        ForumData.ForumForumPlateData members = plate(me, "member", 1, 10);
        assertFalse(members.getMembers_list().isEmpty());
        assertEquals("版主小帕", members.getModeratorList().get(0).getNickname());
    }

    @Test
    public void aSubmittedPostKeepsItsTextPictureFormAndHelpReward() throws Exception {
        Backend.get();
        AccountBean me = ForumJobsTest.otherPlayer();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        HashMap<String, Object> form = new HashMap<String, Object>(signed(me));
        form.put("fid", "1");
        form.put("subject", "攻略&心得=100%");
        form.put("message", "第一行\r\n第二行");
        form.put("help", "1");
        form.put("help_money", "30");
        form.put("pic", Arrays.asList(picture));
        ForumResponse<ForumData.ForumPostsSubmitData> res = client.submitPosts(form);
        assertEquals(0, res.getError());
        ForumBean.ForumPostsBean post = ForumJobsTest.serverPost(me, res.getData().getPosts().getPid());
        assertEquals("攻略&心得=100%", post.getSubject());
        assertEquals("第一行\r\n第二行", post.getMessage());
        assertEquals(1, post.getHelp());
        assertEquals("30", post.getHelp_money() + "");
        assertTrue(pids(plate(me, "help", 1, 50).getHelp_posts_list()).contains(post.getPid()));
    }

    @Test
    public void aCommentAndTheRepliesToItAreListedUnderThePost() throws Exception {
        Backend.get();
        AccountBean me = ForumJobsTest.otherPlayer(), other = ForumJobsTest.otherPlayer();
        HashMap<String, Object> comment = new HashMap<String, Object>(signed(me));
        comment.put("pid", "103");
        comment.put("message", "a&b=c 好");
        int commentPid = client.commentPosts(comment).getData().getComment().getPid();
        HashMap<String, String> reply = signed(other);
        reply.put("comment_pid", commentPid + "");
        reply.put("rrid", "0");
        reply.put("message", "同意+1");
        ForumBean.ForumCommentReplyBean first = client.replyComment(reply).getData().getComment().getReply_list().get(0);
        reply = signed(me);
        reply.put("comment_pid", commentPid + "");
        reply.put("rrid", first.getRid() + "");
        reply.put("message", "谢谢");
        client.replyCommentReply(reply);

        ForumData.ForumPostsData detail = client.getPostsDetailData(103, 50, 0, "asc", me.getUid(), me.getToken(), "d", "", "").getData();
        ForumBean.ForumCommentBean listed = null;
        for (ForumBean.ForumCommentBean c : detail.getComments_list()) {
            listed = c.getPid() == commentPid ? c : listed;
        }
        assertEquals("a&b=c 好", listed.getMessage());
        assertEquals("同意+1", listed.getReply_list().get(0).getMessage());
        assertEquals("", listed.getReply_list().get(0).getRnickname());
        assertEquals(first.getNickname(), listed.getReply_list().get(1).getRnickname());
    }

    @Test
    public void aRefusedTokenIsAnsweredLoginInvalid() throws Exception {
        Backend.get();
        AccountBean me = ForumJobsTest.otherPlayer();
        me.setToken("expired");
        HashMap<String, String> praise = signed(me);
        praise.put("pid", "103");
        ForumResponse<ForumData.ForumPostsPraiseData> res = client.praiseForumPosts(praise);
        assertEquals(701, res.getError());
        assertNull(res.getData());
    }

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
        me.setToken("expired");
        AccountUtil.getInstance(main).saveAccountData(me);

        row(list, ForumAdapter.ViewBean.MemberMy.class).findViewById(R.id.follow).performClick();
        Backend.waitFor(ForumJobsTest.toast(center.getString(R.string.forum_user_login_invalid)));
        ForumJobsTest.clickTab(list, ForumJobsTest.TAB_MEMBER);
        ForumJobsTest.idle();
        assertNotNull(ForumJobsTest.find(row(list, ForumAdapter.ViewBean.MemberMy.class), "还未加入本专区"));
    }
}
