/*
 * Shows the signed-in user's favourite posts as a paged list. It overrides the paged-list hooks:
 * loadPage fetches one page and getPageItems takes that page's posts. notifyAdapterDataChanged
 * then turns every post in items into a run of typed rows for ForumProfileFavoritesAdapter. Taps
 * come back through the adapter's listener. A praise tap flips the post at once, sends the request
 * on a background thread and flips it back on failure. A post tap opens the post by pid, and a
 * video tap opens the row's video source in the web screen.
 */
package com.calrarex.pay.pa.activity;

import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumProfileFavoritesAdapter;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.ForumResponse;

import java.util.ArrayList;
import java.util.List;

/** 我的收藏: the signed-in user's favourite posts, paged, in the rows of ForumProfileFavoritesAdapter. */
public class ForumProfileFavoritesActivity
        extends ForumPagedListActivity<ForumBean.ForumPostsBean, ForumData.ForumProfileFavoritesPostsData> {

    /**
     * Set in initAdapter. It holds the flattened rows, several per post, so its positions index
     * rows, not items.
     */
    ForumProfileFavoritesAdapter adapter;

    public ForumProfileFavoritesActivity() {
        super("我的收藏", "还没有收藏的帖子哦~");
    }

    @Override int getLayoutId() {
        return R.layout.forum_profile_favorites_activity;
    }

    @Override void initAdapter() {
        adapter = new ForumProfileFavoritesAdapter(this);
        listView.setAdapter(adapter);
        adapter.setForumPostsOnClickListener(new ForumProfileFavoritesAdapter.ForumPostsOnClickListener() {
            @Override public void onPraise(int pid) {
                // The local flip must come first: praisePosts undoes a refused praise by calling
                // the same toggle again, which assumes the flip already happened.
                refreshPraiseChanged(pid);
                praisePosts(pid);
            }

            @Override public void onGoFurum(int fid) {
            }

            @Override public void onGoFurumPost(int pid) {
                // Only the pid is filled in, so the post screen gets nothing else from this row.
                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                bean.setPid(pid);
                ForumUtil.goForumPostActivity(ForumProfileFavoritesActivity.this, bean);
            }

            @Override public void onDelete(int pid) {
            }

            @Override public void onPlayVideo(int position) {
                // No inline player here: the video opens in the web screen, as a video slot of an image row does.
                Object row = adapter.getItem(position);
                // The position can point at a header, text, image or footer row; only a
                // video-thumbnail row carries videoSrc, so any other row is ignored.
                if (row instanceof ForumProfileFavoritesAdapter.ViewBean.PostVideoThumbnail) {
                    ForumUtil.goShareWebBackDirectActivity(ForumProfileFavoritesActivity.this,
                            ((ForumProfileFavoritesAdapter.ViewBean.PostVideoThumbnail) row).videoSrc);
                }
            }
        });
    }

    @Override ForumResponse<ForumData.ForumProfileFavoritesPostsData> loadPage(int page) throws Exception {
        AccountBean accountBean = ForumUtil.getAccountBeann(this);
        // With no stored account the request still goes out, with uid 0 and an empty token.
        int uid = 0;
        String token = "";
        if (accountBean != null) {
            uid = accountBean.getUid();
            token = accountBean.getToken();
        }
        return rpcForumClient.getForumProfileFavoritesPosts(ForumUtil.getForumId(), uid, token, page,
                ForumUtil.limit, RequestBeanUtil.getImei());
    }

    @Override List<ForumBean.ForumPostsBean> getPageItems(ForumData.ForumProfileFavoritesPostsData data) {
        return data.getPosts_list();
    }

    /** Optimistic toggle of the praise flag and count; praisePosts undoes it when the server refuses. */
    void refreshPraiseChanged(int pid) {
        // Linear search that stops at the first post with this pid; if the post is no longer in
        // items, nothing changes.
        for (ForumBean.ForumPostsBean postsBean : items) {
            if (postsBean.getPid() == pid) {
                // The count is taken from the old flag before the next line flips it. For example,
                // 7 unpraised becomes 8 praised, and a second call restores 7 unpraised; swapping
                // the two lines would move the count the wrong way.
                postsBean.setPraise(postsBean.is_praise() ? postsBean.getPraise() - 1 : postsBean.getPraise() + 1);
                postsBean.setIs_praise(!postsBean.is_praise());
                notifyAdapterDataChanged();
                break;
            }
        }
    }

    /**
     * The request runs off the UI thread. A thrown exception leaves response null, so a null
     * response, a non-zero error and a network failure all lead to the undo branch. Only success
     * stores the result through saveForumPostsPraiseRequestResult.
     */
    void praisePosts(final int pid) {
        new Thread() {
            public void run() {
                ForumResponse<ForumData.ForumPostsPraiseData> response = null;
                ForumRequestBean.ForumPostsPraiseRequestBean request = ForumUtil.getForumPostsPraiseRequestParam(
                        ForumProfileFavoritesActivity.this, pid);
                request.setDevice_id(RequestBeanUtil.getImei());
                try {
                    response = rpcForumClient.praiseForumPosts(request.getParams());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null && response.getError() == 0) {
                    ForumUtil.saveForumPostsPraiseRequestResult(request, response.getData());
                } else {
                    // The undo touches items and the adapter, so it is posted back to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshPraiseChanged(pid);
                        }
                    });
                }
            }
        }.start();
    }

    @Override void notifyAdapterDataChanged() {
        // The whole row list is rebuilt from items on every change, so any praise flip or new page
        // redraws all loaded posts.
        List<ForumProfileFavoritesAdapter.ViewBean> listData = new ArrayList<>();
        for (ForumBean.ForumPostsBean bean : items) {
            setPostViewData(listData, bean);
        }
        adapter.setItems(listData);
        adapter.notifyDataSetChanged();
    }

    /** One post as consecutive rows: header, subject, message, one video or image row, footer. */
    private void setPostViewData(List<ForumProfileFavoritesAdapter.ViewBean> listData, ForumBean.ForumPostsBean posts) {
        listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_HEADER,
                new ForumProfileFavoritesAdapter.ViewBean.PostHeader(false, posts.getAvatar_src(), posts.getNickname(),
                        posts.getAdd_time(), posts.getFirst() > 0, posts.getPid(), posts.getFid(), false,
                        posts.getForum_auth() == 1)));
        // A subject of only whitespace counts as none. For example, "  " adds no subject row, and
        // the badges and tags then move to the message row.
        boolean hasSubject = posts.getSubject() != null && StringUtils.isNotEmpty(posts.getSubject().trim());
        if (hasSubject) {
            listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_SUBJECT,
                    new ForumProfileFavoritesAdapter.ViewBean.PostSubject(posts.getBest() > 0, posts.getSubject(),
                            posts.getPid(), posts.getFid(), posts.getHelp() > 0, "" + posts.getHelp_money(),
                            posts.getTag_info())));
        }
        // Without a subject the badges and tags go in front of the message.
        if (posts.getMessage() != null && StringUtils.isNotEmpty(posts.getMessage().trim())) {
            // If both subject and message are blank, neither row is added and the best, help and
            // tag data are not shown at all.
            listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_MESSAGE,
                    new ForumProfileFavoritesAdapter.ViewBean.PostMessage(!hasSubject && posts.getBest() > 0,
                            posts.getMessage(), posts.getPid(), posts.getFid(), !hasSubject && posts.getHelp() > 0,
                            "" + posts.getHelp_money(), hasSubject ? null : posts.getTag_info())));
        }

        List<ForumBean.ForumPostsBean.ResBean> resBeans = posts.getRs_list();
        List<String> picRawList = new ArrayList<>();
        String videoSrc = "", videoThumbnail = "";
        // Every pic raw URL is kept in order, but only the first video's thumb and raw are kept.
        // For example, [pic a, video v1, pic b, video v2] gives picRawList [a, b] and v1's source.
        for (int i = 0; resBeans != null && i < resBeans.size(); i++) {
            ForumBean.ForumPostsBean.ResBean resBean = resBeans.get(i);
            if ("pic".equals(resBean.getType())) {
                picRawList.add(resBean.getRaw());
            } else if ("video".equals(resBean.getType()) && StringUtils.isEmpty(videoSrc)) {
                videoThumbnail = resBean.getThumb();
                videoSrc = resBean.getRaw();
            }
        }
        // A post gets at most one media row. The attach_video flag picks the video row; otherwise
        // any non-empty rs_list gives an image row, which is passed the whole list together with
        // the pic URLs.
        if (posts.isAttach_video()) {
            listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_VIDEO_THUMBNAIL,
                    new ForumProfileFavoritesAdapter.ViewBean.PostVideoThumbnail(videoThumbnail, videoSrc,
                            hasSubject ? posts.getSubject() : posts.getMessage())));
        } else if (resBeans != null && resBeans.size() != 0) {
            listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_IMAGE_THUMBNAIL,
                    new ForumProfileFavoritesAdapter.ViewBean.PostImageThumbnail(resBeans, picRawList, posts.getPid())));
        }

        // The footer shows the post's current praise count and flag, which is why a praise toggle
        // rebuilds the rows.
        listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_FOOTER,
                new ForumProfileFavoritesAdapter.ViewBean.PostFooter(posts.getPid(), posts.getFid(), posts.getFname(),
                        posts.getView(), posts.getCommit(), posts.getPraise(), posts.is_praise(), false)));
    }
}
