package com.calrarex.pay.pa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumProfileFavoritesAdapter;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/** 我的收藏: the signed-in user's favourite posts, paged, in the rows of ForumProfileFavoritesAdapter. */
public class ForumProfileFavoritesActivity extends BaseFragmentActivity {

    RpcForumClient rpcForumClient;

    TextView layout_title;
    ForumProfileFavoritesAdapter adapter;
    XListView listView;
    ForumLoadingView loadingView;

    /** Read and written on the main thread only; loader threads hand their result back to it. */
    boolean pageLoading, noMore;
    int pageCount;
    List<ForumBean.ForumPostsBean> posts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rpcForumClient = new RpcForumClient();
        findViews();
        afterViews();
    }

    private void findViews() {
        setContentView(R.layout.forum_profile_favorites_activity);
        layout_title = (TextView) findViewById(R.id.layout_title);
        loadingView = (ForumLoadingView) findViewById(R.id.loadingView);
        listView = (XListView) findViewById(R.id.listView);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    void afterViews() {
        layout_title.setText("我的收藏");
        initListView();
        loading();
    }

    private void loading() {
        changeLoadingState(1);
        if (isNetWorkConnected()) {
            refreshCurrentTabData();
        } else {
            changeLoadingState(9);
        }
    }

    private void initListView() {
        listView.setPreLoadCount(ForumUtil.preloadCount);
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override public void onLoadMore() {
                if (noMore || !isNetWorkConnected()) {
                    stopXlistRefreshAndLoadMore();
                } else {
                    loadForumPostsData(pageCount + 1);
                }
            }
        });
        listView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override public void onRefresh() {
                if (isNetWorkConnected()) {
                    refreshCurrentTabData();
                } else {
                    stopXlistRefreshAndLoadMore();
                }
            }
        });
        adapter = new ForumProfileFavoritesAdapter(this);
        listView.setAdapter(adapter);
        adapter.setForumPostsOnClickListener(new ForumProfileFavoritesAdapter.ForumPostsOnClickListener() {
            @Override public void onPraise(int pid) {
                refreshPraiseChanged(pid);
                praisePosts(pid);
            }

            @Override public void onGoFurum(int fid) {
            }

            @Override public void onGoFurumPost(int pid) {
                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                bean.setPid(pid);
                ForumUtil.goForumPostActivity(ForumProfileFavoritesActivity.this, bean);
            }

            @Override public void onDelete(int pid) {
            }

            @Override public void onPlayVideo(int position) {
                // No inline player here: the video opens in the web screen, as a video slot of an image row does.
                Object row = adapter.getItem(position);
                if (row instanceof ForumProfileFavoritesAdapter.ViewBean.PostVideoThumbnail) {
                    ForumUtil.goShareWebBackDirectActivity(ForumProfileFavoritesActivity.this,
                            ((ForumProfileFavoritesAdapter.ViewBean.PostVideoThumbnail) row).videoSrc);
                }
            }
        });
    }

    void showToast(String msg) {
        ToastUtils.getInstance(this).showToastSystem(msg);
    }

    boolean isNetWorkConnected() {
        boolean ret = NetWorkUtils.isNetworkConnected(this);
        if (!ret) {
            showToast(getString(R.string.net_connect_failed));
        }
        return ret;
    }

    void stopXlistRefreshAndLoadMore() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (noMore) {
            listView.setNoMore();
        }
    }

    void refreshCurrentTabData() {
        noMore = false;
        loadForumPostsData(1);
    }

    /** One page at a time: a request made while another is loading only stops the list's spinners. */
    void loadForumPostsData(final int page) {
        if (pageLoading) {
            stopXlistRefreshAndLoadMore();
            return;
        }
        pageLoading = true;
        new Thread() {
            public void run() {
                loadForumPostsData1(page);
            }
        }.start();
    }

    void loadForumPostsData1(final int page) {
        ForumResponse<ForumData.ForumProfileFavoritesPostsData> response = null;
        try {
            AccountBean accountBean = ForumUtil.getAccountBeann(this);
            int uid = 0;
            String token = "";
            if (accountBean != null) {
                uid = accountBean.getUid();
                token = accountBean.getToken();
            }
            response = rpcForumClient.getForumProfileFavoritesPosts(ForumUtil.getForumId(), uid, token, page,
                    ForumUtil.limit, RequestBeanUtil.getImei());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ForumResponse<ForumData.ForumProfileFavoritesPostsData> result = response;
        runOnUiThread(new Runnable() {
            public void run() {
                processPost(page, result);
            }
        });
    }

    /**
     * Page 1 replaces the list and later pages append; an empty page ends paging, and an empty first
     * page shows the empty state.
     */
    void processPost(int page, ForumResponse<ForumData.ForumProfileFavoritesPostsData> response) {
        pageLoading = false;
        if (response == null) {
            if (posts.isEmpty()) {
                changeLoadingState(16);
            } else {
                showToast("加载失败，再试试吧~");
            }
            stopXlistRefreshAndLoadMore();
            return;
        }
        List<ForumBean.ForumPostsBean> _posts = response.getData() == null ? null : response.getData().getPosts_list();
        if (page == 1) {
            posts.clear();
        }
        if (_posts == null || _posts.isEmpty()) {
            noMore = true;
        } else {
            posts.addAll(_posts);
            pageCount = page;
        }
        stopXlistRefreshAndLoadMore();
        notifyAdapterDataChanged();
        changeLoadingState(posts.isEmpty() ? 10 : 2);
    }

    /** States: 1 loading, 2 loaded, 9 no network, 10 no favourites, 16 failed. */
    void changeLoadingState(int state) {
        loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.set_net_butn);
        loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
            @Override public void onReloading() {
                loading();
            }
            @Override public void onEvent(View view) {
                ForumUtil.goWirelessSettings(view.getContext());
            }
        });
        loadingView.setReloadingVisibility(View.VISIBLE);
        loadingView.setFailedImgVisibility(state == 9 ? View.VISIBLE : View.GONE);
        if (state == 10) {
            loadingView.setFailedMsg("还没有收藏的帖子哦~");
        } else if (state == 16) {
            loadingView.setFailedMsg("加载失败，再试试吧~");
        }
        loadingView.change(state == 16 ? 10 : state);
    }

    /** Optimistic toggle of the praise flag and count; praisePosts undoes it when the server refuses. */
    void refreshPraiseChanged(int pid) {
        for (ForumBean.ForumPostsBean postsBean : posts) {
            if (postsBean.getPid() == pid) {
                postsBean.setPraise(postsBean.is_praise() ? postsBean.getPraise() - 1 : postsBean.getPraise() + 1);
                postsBean.setIs_praise(!postsBean.is_praise());
                notifyAdapterDataChanged();
                break;
            }
        }
    }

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
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshPraiseChanged(pid);
                        }
                    });
                }
            }
        }.start();
    }

    void notifyAdapterDataChanged() {
        List<ForumProfileFavoritesAdapter.ViewBean> listData = new ArrayList<>();
        for (ForumBean.ForumPostsBean bean : posts) {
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
        boolean hasSubject = posts.getSubject() != null && StringUtils.isNotEmpty(posts.getSubject().trim());
        if (hasSubject) {
            listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_SUBJECT,
                    new ForumProfileFavoritesAdapter.ViewBean.PostSubject(posts.getBest() > 0, posts.getSubject(),
                            posts.getPid(), posts.getFid(), posts.getHelp() > 0, "" + posts.getHelp_money(),
                            posts.getTag_info())));
        }
        // Without a subject the badges and tags go in front of the message.
        if (posts.getMessage() != null && StringUtils.isNotEmpty(posts.getMessage().trim())) {
            listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_MESSAGE,
                    new ForumProfileFavoritesAdapter.ViewBean.PostMessage(!hasSubject && posts.getBest() > 0,
                            posts.getMessage(), posts.getPid(), posts.getFid(), !hasSubject && posts.getHelp() > 0,
                            "" + posts.getHelp_money(), hasSubject ? null : posts.getTag_info())));
        }

        List<ForumBean.ForumPostsBean.ResBean> resBeans = posts.getRs_list();
        List<String> picRawList = new ArrayList<>();
        String videoSrc = "", videoThumbnail = "";
        for (int i = 0; resBeans != null && i < resBeans.size(); i++) {
            ForumBean.ForumPostsBean.ResBean resBean = resBeans.get(i);
            if ("pic".equals(resBean.getType())) {
                picRawList.add(resBean.getRaw());
            } else if ("video".equals(resBean.getType()) && StringUtils.isEmpty(videoSrc)) {
                videoThumbnail = resBean.getThumb();
                videoSrc = resBean.getRaw();
            }
        }
        if (posts.isAttach_video()) {
            listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_VIDEO_THUMBNAIL,
                    new ForumProfileFavoritesAdapter.ViewBean.PostVideoThumbnail(videoThumbnail, videoSrc,
                            hasSubject ? posts.getSubject() : posts.getMessage())));
        } else if (resBeans != null && resBeans.size() != 0) {
            listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_IMAGE_THUMBNAIL,
                    new ForumProfileFavoritesAdapter.ViewBean.PostImageThumbnail(resBeans, picRawList, posts.getPid())));
        }

        listData.add(new ForumProfileFavoritesAdapter.ViewBean(ForumProfileFavoritesAdapter.ViewType.POST_FOOTER,
                new ForumProfileFavoritesAdapter.ViewBean.PostFooter(posts.getPid(), posts.getFid(), posts.getFname(),
                        posts.getView(), posts.getCommit(), posts.getPraise(), posts.is_praise(), false)));
    }
}
