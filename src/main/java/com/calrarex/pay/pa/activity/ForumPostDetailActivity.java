/*
 * Shows one forum post, chosen by the pid in the Intent, with its comments paged beneath it, and
 * sends new comments and replies from one input box. Page 1 carries the post, which fills a list
 * header, together with its first comments; later pages add comments. Taps in the comment adapter
 * set the box's target. Sending runs on a worker thread, and a success either reloads the whole
 * post (a new comment) or swaps in the one comment that got a reply. reloadPending links the two
 * flows, so a reload asked for during a page load is not lost.
 */
package com.calrarex.pay.pa.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumCommentAdapter;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A post with its comments (paged), a comment box for the post, and replies to a comment or to a reply. */
public class ForumPostDetailActivity
        extends ForumPagedListActivity<ForumBean.ForumCommentBean, ForumData.ForumPostsData> {

    /**
     * Every page request asks for comments in ascending order.
     */
    static final String COMMENT_ORDER = "asc";
    /**
     * Server error code that selects the login-invalid message instead of the general failure
     * toast.
     */
    static final int LOGIN_INVALID = 701;

    EditText commentEdit;

    ImageView postAvatar;
    TextView postNickname, postAddTime, postSubject, postMessage, postView, postCommit, postPraise;
    LinearLayout postMedia;

    ForumCommentAdapter adapter;

    int pid;
    ForumBean.ForumPostsBean post;
    /**
     * sending blocks a second send until the first result arrives; reloadPending is set when a
     * reload is needed while a page is still loading.
     */
    boolean sending, reloadPending;
    /** Target of the comment box: 0 = the post; else the comment's pid, and the reply answered (0 = the comment). */
    int replyCommentPid, replyRrid;

    public ForumPostDetailActivity() {
        // The empty-state text is never reached here: hasContent is true once the post arrives,
        // and a page 1 without the post is treated as failed.
        super("帖子详情", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ForumUtil.putBackToGame(this);
        // Read before super.onCreate, because that call already starts page 1's load, and loadPage
        // uses pid.
        pid = getIntent().getIntExtra(ForumUtil.KEY_POSTS_PID, 0);
        super.onCreate(savedInstanceState);
    }

    @Override int getLayoutId() {
        return R.layout.forum_post_detail_activity;
    }

    @Override void initAdapter() {
        // Runs inside the base's initListView, after setContentView, so the input box and the list
        // exist here.
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        findViewById(R.id.commentSend).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendComment();
            }
        });

        // Inflated with the list as parent only for its layout params and not attached;
        // addHeaderView puts it above the comments, and the false makes it unselectable.
        View header = LayoutInflater.from(this).inflate(R.layout.forum_post_detail_header, listView, false);
        postAvatar = (ImageView) header.findViewById(R.id.forum_post_avatar_src);
        postNickname = (TextView) header.findViewById(R.id.forum_post_nickname);
        postAddTime = (TextView) header.findViewById(R.id.forum_post_add_time);
        postSubject = (TextView) header.findViewById(R.id.forum_post_subject);
        postMessage = (TextView) header.findViewById(R.id.forum_post_message);
        postMedia = (LinearLayout) header.findViewById(R.id.forum_post_media_container);
        postView = (TextView) header.findViewById(R.id.forum_post_view);
        postCommit = (TextView) header.findViewById(R.id.forum_post_commit);
        postPraise = (TextView) header.findViewById(R.id.forum_post_praise);
        listView.addHeaderView(header, null, false);

        // The adapter shares items with the base class, so processPage and processCommentResult
        // change the list it shows.
        adapter = new ForumCommentAdapter(this, items);
        adapter.setCommentRpelyListener(new ForumCommentAdapter.OnCommetnReplyListener() {
            @Override
            public void onCommentReply(ForumBean.ForumCommentBean item) {
                // Replying to the comment itself: rrid 0 selects the comment-reply call in
                // sendComment1.
                setReplyTarget(item.getPid(), 0, item.getNickname());
            }

            @Override
            public void onCommentReplyReply(int commentPid, ForumBean.ForumCommentReplyBean item) {
                // Replying to a reply: its rid becomes rrid, together with the pid of the comment
                // that holds it.
                setReplyTarget(commentPid, item.getRid(), item.getNickname());
            }

            @Override
            public void onCommentReplyLongClick(View v, int commentPid, ForumBean.ForumCommentReplyBean item) {
                // A long press copies the reply's text instead of starting a reply.
                ForumUtil.copyToClickBoard(v.getContext(), item.getMessage());
            }
        });
        listView.setAdapter(adapter);
    }

    /** Page 1 is the post's detail (the post and its first comments); later pages are comments only. */
    @Override ForumResponse<ForumData.ForumPostsData> loadPage(int page) {
        // Without a saved account, the request goes out with uid 0 and an empty token, so reading
        // works while logged out.
        AccountBean accountBean = ForumUtil.getAccountBeann(this);
        int uid = 0;
        String token = "";
        if (accountBean != null) {
            uid = accountBean.getUid();
            token = accountBean.getToken();
        }
        // Called before the static getImei, as sendComment1 also does; the returned instance is
        // not used.
        RequestBeanUtil.getInstance(this);
        String deviceId = RequestBeanUtil.getImei();
        if (page == 1) {
            // The detail call takes no page number; later pages pass page to the comment call,
            // both with the same limit and order.
            return rpcForumClient.getPostsDetailData(pid, ForumUtil.limit, 0, COMMENT_ORDER, uid, token, deviceId, "", "");
        }
        return rpcForumClient.getPostsCommentData(pid, page, ForumUtil.limit, 0, COMMENT_ORDER, uid, token, deviceId, "", "");
    }

    @Override List<ForumBean.ForumCommentBean> getPageItems(ForumData.ForumPostsData data) {
        return data.getComments_list();
    }

    @Override void notifyAdapterDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /** Once the post is in, the screen shows it, with or without comments. */
    @Override boolean hasContent() {
        return post != null;
    }

    /** A first page without the post counts as failed. */
    @Override void processPage(int page, ForumResponse<ForumData.ForumPostsData> response) {
        if (reloadPending) {
            // A reload asked for while this page loaded (after a new comment) runs now
            pageLoading = reloadPending = false;
            // Clearing pageLoading first is what lets this refresh start; the dropped response is
            // never shown, so a page fetched before the new comment cannot overwrite the fresh
            // list.
            refreshCurrentTabData();
            return;
        }
        ForumData.ForumPostsData data = response == null ? null : response.getData();
        // Missing data, or a page 1 without its post, becomes a null response, so the base shows
        // the failed state or a toast; here a later page without data is a failure, not the end of
        // paging.
        if (data == null || (page == 1 && data.getPosts() == null)) {
            response = null;
        } else if (page == 1) {
            // Only page 1 replaces the post, so a refresh also updates its counts in the header.
            post = data.getPosts();
            refreshPost();
        }
        super.processPage(page, response);
    }

    @UiThread void refreshPost() {
        ImageLoader.load(postAvatar, post.getAvatar_src());
        ForumUtil.setTextViewValue(postNickname, post.getNickname(), "");
        // add_time is multiplied by 1000 in long arithmetic, so it is taken as seconds and passed
        // on as milliseconds.
        postAddTime.setText(DateUtils.FormatForDownloadTime(post.getAdd_time() * 1000L));
        // The badges and tags go in front of the subject, or of the message when there is no subject.
        boolean hasSubject = setPostText(postSubject, post.getSubject(), true);
        setPostText(postMessage, post.getMessage(), !hasSubject);
        postView.setText("浏览 " + post.getView());
        postCommit.setText("评论 " + post.getCommit());
        postPraise.setText("赞 " + post.getPraise());

        // Cleared first so a refresh rebuilds the media row instead of adding to it.
        postMedia.removeAllViews();
        List<ForumBean.ForumPostsBean.ResBean> resBeans = post.getRs_list();
        // Holds picture URLs only, in order, so a picture's index is its place among the pictures,
        // not among all media.
        List<String> picRawList = new ArrayList<>();
        // 180 dp and 8 dp in pixels; at density 2.0 each image is 360 px high with a 16 px margin
        // above it.
        int height = (int) (180 * getResources().getDisplayMetrics().density);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; resBeans != null && i < resBeans.size(); i++) {
            final ForumBean.ForumPostsBean.ResBean resBean = resBeans.get(i);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.topMargin = margin;
            if ("pic".equals(resBean.getType())) {
                imageView.setBackgroundColor(0xFFDDDDDD);
                picRawList.add(resBean.getRaw());
                // The index is taken after adding the picture, so it points at that picture's own
                // URL: the third picture gets index 2.
                ForumUtil.setShowLargeImagePreviwer(imageView, picRawList.size() - 1, picRawList);
            } else if ("video".equals(resBean.getType())) {
                imageView.setBackgroundColor(0xFF333333);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Videos open their raw URL in a web screen instead of the image
                        // previewer.
                        ForumUtil.goShareWebBackDirectActivity(v.getContext(), resBean.getRaw());
                    }
                });
            } else {
                // Other media types get no view; the ImageView built for them is dropped.
                continue;
            }
            // Pictures and videos both show their thumb here, not the raw file.
            ImageLoader.load(imageView, resBean.getThumb());
            postMedia.addView(imageView, params);
        }
    }

    /** Shows the text (hidden when blank), with the post's badges and tags when asked; true when shown. */
    private boolean setPostText(TextView textView, String text, boolean withTags) {
        // trim makes a text of only spaces count as blank, so the view is hidden.
        if (text == null || StringUtils.isEmpty(text.trim())) {
            textView.setVisibility(View.GONE);
            return false;
        }
        textView.setVisibility(View.VISIBLE);
        if (withTags) {
            // Builds a span from the text with the tags attached, marked by best > 0, help > 0 and
            // help_money, then passes it to setPostBeanTag with the same tag_info.
            SpannableString span = ForumUtil.setTextViewSpan(textView, ForumUtil.attachPostBeanTag(text, post.getTag_info()),
                    post.getBest() > 0, post.getHelp() > 0, "" + post.getHelp_money());
            ForumUtil.setPostBeanTag(textView, span, post.getTag_info());
        } else {
            textView.setText(text);
        }
        return true;
    }

    //////////////////////////////////////////////////////////////////////////

    @UiThread void setReplyTarget(int commentPid, int rrid, String nickname) {
        replyCommentPid = commentPid;
        replyRrid = rrid;
        // Target 0 restores the plain comment hint; the keyboard is asked for only when a reply
        // target is set, and resetting to the post just moves the focus.
        commentEdit.setHint(commentPid == 0 ? "写评论..." : "回复 " + nickname + "：");
        commentEdit.requestFocus();
        if (commentPid != 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @UiThread void sendComment() {
        final String message = commentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(message)) {
            showToast("请输入内容");
            return;
        }
        // When not logged in, the account screen opens and the typed text stays in the box.
        if (!ForumUtil.isLogined(this)) {
            ForumUtil.goMyAccountCenterActivity(this);
            showToast("尚未登录，请先登录！");
            return;
        }
        // A tap while a send is in flight is ignored silently; no network shows the toast from
        // isNetWorkConnected.
        if (sending || !isNetWorkConnected()) {
            return;
        }
        sending = true;
        // Copied now so a tap that changes the target during the send changes neither where this
        // message goes nor how its result is handled.
        final int commentPid = replyCommentPid, rrid = replyRrid;
        new Thread() {
            public void run() {
                final ForumResponse<?> response = sendComment1(message, commentPid, rrid);
                runOnUiThread(new Runnable() {
                    public void run() {
                        processCommentResult(commentPid, response);
                    }
                });
            }
        }.start();
    }

    /** posts/comment (pid, message) for the post, else comment/reply (comment_pid, rrid, message). */
    ForumResponse<?> sendComment1(String message, int commentPid, int rrid) {
        // Runs on the worker thread; an account is expected here because sendComment checks the
        // login first.
        AccountBean accountBean = ForumUtil.getAccountBeann(this);
        RequestBeanUtil.getInstance(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", accountBean.getUid() + "");
        params.put("token", accountBean.getToken());
        params.put("device_id", RequestBeanUtil.getImei());
        params.put("message", message);
        if (commentPid == 0) {
            // The post-comment call takes a Map of Object values, so the shared String params are
            // copied into one and pid is added.
            HashMap<String, Object> args = new HashMap<String, Object>(params);
            args.put("pid", pid + "");
            return rpcForumClient.commentPosts(args);
        }
        // Both reply calls get the comment's pid and rrid; rrid 0 means a reply to the comment,
        // any other value a reply to that reply.
        params.put("comment_pid", commentPid + "");
        params.put("rrid", rrid + "");
        if (rrid == 0) {
            return rpcForumClient.replyComment(params);
        }
        return rpcForumClient.replyCommentReply(params);
    }

    /** A new comment reloads the post (its count and the comment list); a reply swaps in the comment it went to. */
    @UiThread void processCommentResult(int commentPid, ForumResponse<?> response) {
        sending = false;
        // Cleared before anything else so the flag never sticks; a closing screen skips the rest.
        if (isFinishing()) {
            return;
        }
        if (response == null || response.getError() != 0) {
            // LOGIN_INVALID gets the login message; any other error, or a null response, gets the
            // general failure text.
            showToast(response != null && response.getError() == LOGIN_INVALID
                    ? getString(R.string.forum_user_login_invalid) : "发送失败，请稍后再试");
            return;
        }
        // Only on success is the box emptied and the target set back to the post.
        commentEdit.setText("");
        setReplyTarget(0, 0, "");
        if (commentPid == 0) {
            showToast("评论成功");
            listView.showHeaderLoading();
            // If a page is still loading, loadPageData would refuse this refresh, so reloadPending
            // makes processPage start it when that page returns; otherwise it is false and the
            // refresh runs at once.
            reloadPending = pageLoading;
            refreshCurrentTabData();
            return;
        }
        showToast("回复成功");
        Object data = response.getData();
        // For a reply, the data is taken as ForumCommentReplyData, and its comment replaces the
        // loaded entry with the same pid, found by a linear scan; if no entry matches, nothing
        // changes.
        ForumBean.ForumCommentBean comment = data == null ? null : ((ForumData.ForumCommentReplyData) data).getComment();
        for (int i = 0; comment != null && i < items.size(); i++) {
            if (items.get(i).getPid() == comment.getPid()) {
                items.set(i, comment);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
