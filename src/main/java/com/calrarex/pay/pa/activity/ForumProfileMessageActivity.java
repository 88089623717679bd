package com.calrarex.pay.pa.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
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
import java.util.List;

/** 我的消息: replies to the user's posts and comments, paged; a tap opens the post it is about. */
public class ForumProfileMessageActivity extends BaseFragmentActivity {

    RpcForumClient rpcForumClient;

    TextView layout_title;
    MessageAdapter adapter;
    XListView listView;
    ForumLoadingView loadingView;

    /** Read and written on the main thread only; loader threads hand their result back to it. */
    boolean pageLoading, noMore;
    int pageCount;
    List<ForumBean.ForumMessageBean> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rpcForumClient = new RpcForumClient();
        findViews();
        afterViews();
    }

    private void findViews() {
        setContentView(R.layout.forum_profile_message_activity);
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
        layout_title.setText("我的消息");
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
                    loadMessageData(pageCount + 1);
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
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header and footer rows carry no message.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ForumBean.ForumMessageBean && isNetWorkConnected()) {
                    openMessage((ForumBean.ForumMessageBean) item);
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
        loadMessageData(1);
    }

    /** One page at a time: a request made while another is loading only stops the list's spinners. */
    void loadMessageData(final int page) {
        if (pageLoading) {
            stopXlistRefreshAndLoadMore();
            return;
        }
        pageLoading = true;
        new Thread() {
            public void run() {
                ForumResponse<ForumData.ForumProfileMessageData> response = null;
                try {
                    AccountBean accountBean = ForumUtil.getAccountBeann(ForumProfileMessageActivity.this);
                    response = rpcForumClient.getForumProfileMessage(accountBean == null ? 0 : accountBean.getUid(),
                            accountBean == null ? "" : accountBean.getToken(), page, ForumUtil.limit, RequestBeanUtil.getImei());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ForumResponse<ForumData.ForumProfileMessageData> result = response;
                runOnUiThread(new Runnable() {
                    public void run() {
                        processMessage(page, result);
                    }
                });
            }
        }.start();
    }

    /**
     * Page 1 replaces the list and later pages append; an empty page ends paging, and an empty first
     * page shows the empty state.
     */
    void processMessage(int page, ForumResponse<ForumData.ForumProfileMessageData> response) {
        pageLoading = false;
        if (response == null) {
            if (messages.isEmpty()) {
                changeLoadingState(16);
            } else {
                showToast("加载失败，再试试吧~");
            }
            stopXlistRefreshAndLoadMore();
            return;
        }
        List<ForumBean.ForumMessageBean> list = response.getData() == null ? null : response.getData().getMessage_list();
        if (page == 1) {
            messages.clear();
        }
        if (list == null || list.isEmpty()) {
            noMore = true;
        } else {
            messages.addAll(list);
            pageCount = page;
        }
        stopXlistRefreshAndLoadMore();
        adapter.notifyDataSetChanged();
        changeLoadingState(messages.isEmpty() ? 10 : 2);
    }

    /** States: 1 loading, 2 loaded, 9 no network, 10 no messages, 16 failed. */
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
            loadingView.setFailedMsg("还没有消息哦~");
        } else if (state == 16) {
            loadingView.setFailedMsg("加载失败，再试试吧~");
        }
        loadingView.change(state == 16 ? 10 : state);
    }

    /** Loads the message's reply target (its post and comment), then opens that post. */
    void openMessage(final ForumBean.ForumMessageBean message) {
        new Thread() {
            public void run() {
                ForumResponse<ForumData.ForumProfileMessageReplyData> response = null;
                try {
                    AccountBean accountBean = ForumUtil.getAccountBeann(ForumProfileMessageActivity.this);
                    response = rpcForumClient.getForumProfileMessageReply(accountBean == null ? 0 : accountBean.getUid(),
                            accountBean == null ? "" : accountBean.getToken(), message.getComment_pid(), RequestBeanUtil.getImei());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ForumData.ForumProfileMessageReplyData data = response == null ? null : response.getData();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (data != null && data.getPosts() != null) {
                            ForumUtil.goForumPostActivity(ForumProfileMessageActivity.this, data.getPosts());
                        } else {
                            showToast("该帖子不存在或已被删除");
                        }
                    }
                });
            }
        }.start();
    }

    /** One row per message: "nickname：message" (bold while unread) over the post's subject and the time. */
    class MessageAdapter extends BaseAdapter {
        @Override public int getCount() {
            return messages.size();
        }

        @Override public Object getItem(int position) {
            return messages.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ForumBean.ForumMessageBean message = messages.get(position);
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
            text1.setText(message.getNickname() + "：" + message.getMessage());
            text1.setTextColor(0xFF333333);
            text1.setTypeface(message.is_read() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            text2.setText((message.getSubject() == null ? "" : message.getSubject()) + "  " + DateUtils.FormatForDownloadTime(message.getAdd_time() * 1000L));
            text2.setTextColor(0xFF999999);
            return convertView;
        }
    }
}
