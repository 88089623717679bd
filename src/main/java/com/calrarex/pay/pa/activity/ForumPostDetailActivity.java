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
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A post with its comments (paged), a comment box for the post, and replies to a comment or to a reply. */
public class ForumPostDetailActivity extends BaseFragmentActivity {

    static final String COMMENT_ORDER = "asc";
    static final int LOGIN_INVALID = 701;

    RpcForumClient rpcForumClient;

    TextView layout_title;
    XListView listView;
    ForumLoadingView loadingView;
    EditText commentEdit;

    ImageView postAvatar;
    TextView postNickname, postAddTime, postSubject, postMessage, postView, postCommit, postPraise;
    LinearLayout postMedia;

    ForumCommentAdapter adapter;
    final List<ForumBean.ForumCommentBean> comments = new ArrayList<>();

    int pid;
    ForumBean.ForumPostsBean post;
    /** Page being fetched (0 idle) and the last page that brought comments; touched on the main thread only. */
    int pageLoading, pageCount;
    boolean noMore, sending, reloadPending;
    /** Target of the comment box: 0 = the post; else the comment's pid, and the reply answered (0 = the comment). */
    int replyCommentPid, replyRrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rpcForumClient = new RpcForumClient();
        ForumUtil.putBackToGame(this);
        pid = getIntent().getIntExtra(ForumUtil.KEY_POSTS_PID, 0);
        findViews();
        afterViews();
    }

    private void findViews() {
        setContentView(R.layout.forum_post_detail_activity);
        layout_title = (TextView) findViewById(R.id.layout_title);
        loadingView = (ForumLoadingView) findViewById(R.id.loadingView);
        listView = (XListView) findViewById(R.id.listView);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.commentSend).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendComment();
            }
        });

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
    }

    void afterViews() {
        layout_title.setText("帖子详情");
        initListView();
        loadingView.reset();
        loading();
    }

    private void loading() {
        changeLoadingState(1);
        if (isNetWorkConnected()) {
            loadPostsData(1);
        }
    }

    private void initListView() {
        listView.setPreLoadCount(ForumUtil.preloadCount);
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override public void onLoadMore() {
                if (isNetWorkConnected())
                    loadPostsData(pageCount + 1);
            }
        });
        listView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override public void onRefresh() {
                if (isNetWorkConnected())
                    loadPostsData(1);
            }
        });
        adapter = new ForumCommentAdapter(this, comments);
        adapter.setCommentRpelyListener(new ForumCommentAdapter.OnCommetnReplyListener() {
            @Override
            public void onCommentReply(ForumBean.ForumCommentBean item) {
                setReplyTarget(item.getPid(), 0, item.getNickname());
            }

            @Override
            public void onCommentReplyReply(int commentPid, ForumBean.ForumCommentReplyBean item) {
                setReplyTarget(commentPid, item.getRid(), item.getNickname());
            }

            @Override
            public void onCommentReplyLongClick(View v, int commentPid, ForumBean.ForumCommentReplyBean item) {
                ForumUtil.copyToClickBoard(v.getContext(), item.getMessage());
            }
        });
        listView.setAdapter(adapter);
    }

    @UiThread void showToast(String msg) {
        ToastUtils.getInstance(this).showToastSystem(msg);
    }

    @UiThread boolean isNetWorkConnected() {
        if (NetWorkUtils.isNetworkConnected(this)) {
            return true;
        }
        showToast(getString(R.string.net_connect_failed));
        changeLoadingState(9);
        stopXlistRefreshAndLoadMore();
        return false;
    }

    @UiThread void stopXlistRefreshAndLoadMore() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (noMore) {
            listView.setNoMore();
        }
    }

    //////////////////////////////////////////////////////////////////////////

    /** Page 1 is the post's detail (the post and its first comments); later pages are comments only. */
    @UiThread void loadPostsData(final int page) {
        if (pageLoading != 0 || (page > 1 && noMore)) {
            // A reload asked for while another page loads (e.g. after a new comment) runs once that page is in
            reloadPending |= page == 1 && pageLoading != 0;
            stopXlistRefreshAndLoadMore();
            return;
        }
        pageLoading = page;
        new Thread() {
            public void run() {
                final ForumResponse<ForumData.ForumPostsData> response = loadPostsData1(page);
                runOnUiThread(new Runnable() {
                    public void run() {
                        processPostsData(page, response);
                    }
                });
            }
        }.start();
    }

    ForumResponse<ForumData.ForumPostsData> loadPostsData1(int page) {
        AccountBean accountBean = ForumUtil.getAccountBeann(this);
        int uid = 0;
        String token = "";
        if (accountBean != null) {
            uid = accountBean.getUid();
            token = accountBean.getToken();
        }
        RequestBeanUtil.getInstance(this);
        String deviceId = RequestBeanUtil.getImei();
        if (page == 1) {
            return rpcForumClient.getPostsDetailData(pid, ForumUtil.limit, 0, COMMENT_ORDER, uid, token, deviceId, "", "");
        }
        return rpcForumClient.getPostsCommentData(pid, page, ForumUtil.limit, 0, COMMENT_ORDER, uid, token, deviceId, "", "");
    }

    /** An empty page ends paging; a failed first load shows the failed state (16), a failed later one a toast. */
    @UiThread void processPostsData(int page, ForumResponse<ForumData.ForumPostsData> response) {
        if (isFinishing()) {
            return;
        }
        pageLoading = 0;
        if (reloadPending) {
            reloadPending = false;
            loadPostsData(1);
            return;
        }
        ForumData.ForumPostsData data = response == null ? null : response.getData();
        if (data == null || (page == 1 && data.getPosts() == null)) {
            if (post == null) {
                changeLoadingState(16);
            } else {
                showToast("加载失败，再试试吧~");
            }
            stopXlistRefreshAndLoadMore();
            return;
        }
        if (page == 1) {
            post = data.getPosts();
            refreshPost();
            comments.clear();
        }
        List<ForumBean.ForumCommentBean> list = data.getComments_list();
        noMore = list == null || list.size() == 0;
        if (!noMore) {
            comments.addAll(list);
            pageCount = page;
        }
        adapter.notifyDataSetChanged();
        changeLoadingState(2);
        stopXlistRefreshAndLoadMore();
    }

    @UiThread void refreshPost() {
        ImageLoader.load(postAvatar, post.getAvatar_src());
        ForumUtil.setTextViewValue(postNickname, post.getNickname(), "");
        postAddTime.setText(DateUtils.FormatForDownloadTime(post.getAdd_time() * 1000L));
        // The badges and tags go in front of the subject, or of the message when there is no subject.
        boolean hasSubject = setPostText(postSubject, post.getSubject(), true);
        setPostText(postMessage, post.getMessage(), !hasSubject);
        postView.setText("浏览 " + post.getView());
        postCommit.setText("评论 " + post.getCommit());
        postPraise.setText("赞 " + post.getPraise());

        postMedia.removeAllViews();
        List<ForumBean.ForumPostsBean.ResBean> resBeans = post.getRs_list();
        List<String> picRawList = new ArrayList<>();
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
                ForumUtil.setShowLargeImagePreviwer(imageView, picRawList.size() - 1, picRawList);
            } else if ("video".equals(resBean.getType())) {
                imageView.setBackgroundColor(0xFF333333);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ForumUtil.goShareWebBackDirectActivity(v.getContext(), resBean.getRaw());
                    }
                });
            } else {
                continue;
            }
            ImageLoader.load(imageView, resBean.getThumb());
            postMedia.addView(imageView, params);
        }
    }

    /** Shows the text (hidden when blank), with the post's badges and tags when asked; true when shown. */
    private boolean setPostText(TextView textView, String text, boolean withTags) {
        if (text == null || StringUtils.isEmpty(text.trim())) {
            textView.setVisibility(View.GONE);
            return false;
        }
        textView.setVisibility(View.VISIBLE);
        if (withTags) {
            SpannableString span = ForumUtil.setTextViewSpan(textView, ForumUtil.attachPostBeanTag(text, post.getTag_info()),
                    post.getBest() > 0, post.getHelp() > 0, "" + post.getHelp_money());
            ForumUtil.setPostBeanTag(textView, span, post.getTag_info());
        } else {
            textView.setText(text);
        }
        return true;
    }

    /**
     * The state numbers are 1 loading, 2 loaded, 9 no network and 16 failed (the view's state 10);
     * reload starts over with loading().
     */
    @UiThread void changeLoadingState(int state) {
        loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.set_net_butn);
        switch (state) {
            case 1:
            case 2:
                loadingView.change(state);
                break;
            case 9:
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override public void onReloading() {
                        loading();
                    }
                    @Override public void onEvent(View view) {
                        ForumUtil.goWirelessSettings(view.getContext());
                    }
                });
                loadingView.change(9);
                break;
            case 16:
                loadingView.change(10);
                loadingView.setFailedMsg("加载失败，再试试吧~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override public void onEvent(View view) {
                        if (view.getId() == R.id.setNetwork) {
                            loading();
                        }
                    }
                });
                loadingView.setReloadingVisibility(View.VISIBLE);
                loadingView.setFailedImgVisibility(View.VISIBLE);
                loadingView.setFailedImgRes(R.drawable.btn_refresh);
                loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////

    @UiThread void setReplyTarget(int commentPid, int rrid, String nickname) {
        replyCommentPid = commentPid;
        replyRrid = rrid;
        commentEdit.setHint(commentPid == 0 ? "写评论..." : "回复 " + nickname + "：");
        commentEdit.requestFocus();
        if (commentPid != 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Back first turns a reply back into a comment on the post. */
    @Override
    public void onBackPressed() {
        if (replyCommentPid != 0) {
            setReplyTarget(0, 0, "");
        } else {
            super.onBackPressed();
        }
    }

    @UiThread void sendComment() {
        final String message = commentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(message)) {
            showToast("请输入内容");
            return;
        }
        if (!ForumUtil.isLogined(this)) {
            ForumUtil.goMyAccountCenterActivity(this);
            showToast("尚未登录，请先登录！");
            return;
        }
        if (sending || !isNetWorkConnected()) {
            return;
        }
        sending = true;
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
        AccountBean accountBean = ForumUtil.getAccountBeann(this);
        RequestBeanUtil.getInstance(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", accountBean.getUid() + "");
        params.put("token", accountBean.getToken());
        params.put("device_id", RequestBeanUtil.getImei());
        params.put("message", message);
        if (commentPid == 0) {
            HashMap<String, Object> args = new HashMap<String, Object>(params);
            args.put("pid", pid + "");
            return rpcForumClient.commentPosts(args);
        }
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
        if (isFinishing()) {
            return;
        }
        if (response == null || response.getError() != 0) {
            showToast(response != null && response.getError() == LOGIN_INVALID
                    ? getString(R.string.forum_user_login_invalid) : "发送失败，请稍后再试");
            return;
        }
        commentEdit.setText("");
        setReplyTarget(0, 0, "");
        if (commentPid == 0) {
            showToast("评论成功");
            listView.showHeaderLoading();
            loadPostsData(1);
            return;
        }
        showToast("回复成功");
        Object data = response.getData();
        ForumBean.ForumCommentBean comment = data == null ? null : ((ForumData.ForumCommentReplyData) data).getComment();
        for (int i = 0; comment != null && i < comments.size(); i++) {
            if (comments.get(i).getPid() == comment.getPid()) {
                comments.set(i, comment);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
