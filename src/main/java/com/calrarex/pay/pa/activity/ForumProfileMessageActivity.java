/*
 * Lists the user's messages page by page, one row per message, drawn by the inner MessageAdapter
 * straight from the shared items list. A tap on a message row, while the network is up, sends a
 * background request for the message's reply target using its comment_pid. Back on the UI thread
 * it opens the returned post, or shows a toast that the post is gone. Both requests send uid 0 and
 * an empty token when no account is stored.
 */
package com.calrarex.pay.pa.activity;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumResponse;

import java.util.List;

/** 我的消息: replies to the user's posts and comments, paged; a tap opens the post it is about. */
public class ForumProfileMessageActivity
        extends ForumPagedListActivity<ForumBean.ForumMessageBean, ForumData.ForumProfileMessageData> {

    /**
     * It reads items directly, so notifyAdapterDataChanged only needs to call
     * notifyDataSetChanged.
     */
    MessageAdapter adapter;

    public ForumProfileMessageActivity() {
        super("我的消息", "还没有消息哦~");
    }

    @Override int getLayoutId() {
        return R.layout.forum_profile_message_activity;
    }

    @Override void initAdapter() {
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header and footer rows carry no message.
                Object item = parent.getItemAtPosition(position);
                // With no network the tap does nothing and shows no notice.
                if (item instanceof ForumBean.ForumMessageBean && isNetWorkConnected()) {
                    openMessage((ForumBean.ForumMessageBean) item);
                }
            }
        });
    }

    @Override ForumResponse<ForumData.ForumProfileMessageData> loadPage(int page) throws Exception {
        AccountBean accountBean = ForumUtil.getAccountBeann(this);
        return rpcForumClient.getForumProfileMessage(accountBean == null ? 0 : accountBean.getUid(),
                accountBean == null ? "" : accountBean.getToken(), page, ForumUtil.limit, RequestBeanUtil.getImei());
    }

    @Override List<ForumBean.ForumMessageBean> getPageItems(ForumData.ForumProfileMessageData data) {
        return data.getMessage_list();
    }

    @Override void notifyAdapterDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /** Loads the message's reply target (its post and comment), then opens that post. */
    void openMessage(final ForumBean.ForumMessageBean message) {
        // Each tap starts its own thread for the lookup.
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
                // A thrown exception leaves response null, and a null response gives null data.
                // Both end in the toast below, as does a response with no posts.
                final ForumData.ForumProfileMessageReplyData data = response == null ? null : response.getData();
                // This is reached on every path, so the user always gets either the post or the
                // toast.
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
            return items.size();
        }

        @Override public Object getItem(int position) {
            // It returns the message bean itself, which is what onItemClick's instanceof check
            // expects from getItemAtPosition.
            return items.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so text, colour and typeface are all set again below; otherwise a
            // reused row could stay bold from an earlier unread message.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ForumBean.ForumMessageBean message = items.get(position);
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
            text1.setText(message.getNickname() + "：" + message.getMessage());
            text1.setTextColor(0xFF333333);
            text1.setTypeface(message.is_read() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            // add_time is in seconds and is multiplied by a long 1000 to get milliseconds. A value
            // like 1,700,000,000 would overflow int arithmetic. A null subject becomes an empty
            // string before the two spaces and the time.
            text2.setText((message.getSubject() == null ? "" : message.getSubject()) + "  " + DateUtils.FormatForDownloadTime(message.getAdd_time() * 1000L));
            text2.setTextColor(0xFF999999);
            return convertView;
        }
    }
}
