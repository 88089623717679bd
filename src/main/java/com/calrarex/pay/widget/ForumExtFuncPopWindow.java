/*
 * Builds a bottom menu for one forum post and runs the chosen action. show stores the post and
 * relabels the favourite and best items from the post's current flags. A tap always dismisses the
 * menu first. Cancel and reply are handled at once, while the other four items need a login and
 * then go to request on a new thread. request sends the shared pid, uid, token and device_id
 * parameters to the matching RpcForumClient call and posts the outcome back through mainHandler.
 * show must run before any tap, since onClick reads the stored post.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;

import java.util.HashMap;

/**
 * Post menu at the bottom of the screen: favourite, best, report, reply, delete, cancel. Favourite,
 * best, report and delete are sent to the server off the main thread; the listener hears the
 * result on the main thread, with the post's new favourite / best flag on success. Reply opens the
 * post's detail screen, where the reply is written.
 */
public class ForumExtFuncPopWindow extends ForumPopupWindow implements View.OnClickListener {

    public interface IForumExtFuncListener {
        void onFavorite(ForumBean.ForumPostsBean bean);

        void onBest(ForumBean.ForumPostsBean bean);

        void onReply(int pid);

        void onReport(ForumBean.ForumPostsBean bean);

        void onDelete(int pid, boolean success);

        void onCancel();
    }

    private final Context context;
    /**
     * Bound to the main looper, so request, which runs on a worker thread, can reach the listener
     * and show toasts on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RpcForumClient rpcForumClient = new RpcForumClient();
    private final LinearLayout menu;
    private final TextView favorite;
    private final TextView best;
    private final TextView report;
    private final TextView reply;
    private final TextView delete;
    private final TextView cancel;
    /**
     * Set by the last show call. onClick copies it into a local before starting the worker, so a
     * later show cannot change which post a running request updates.
     */
    private ForumBean.ForumPostsBean bean;
    /**
     * Called without a null check in onClick and request, so it must be set before the menu is
     * shown.
     */
    private IForumExtFuncListener listener;

    public ForumExtFuncPopWindow(Context context) {
        super(context);
        this.context = context;
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        // Items stack in the order they are added. onClick and request tell them apart by
        // comparing the tapped view with these fields.
        favorite = addItem("收藏");
        best = addItem("设为精华");
        report = addItem("举报");
        reply = addItem("回复");
        delete = addItem("删除");
        delete.setTextColor(0xFFE53935);
        cancel = addItem("取消");
        setContentView(menu);
        // Full screen width; the height is the sum of the six items, each
        // R.dimen.mg_forum_ext_func_item_height tall.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Creates one centred row, makes this window its click handler and appends it to menu, so menu
     * must be created before the first call.
     */
    private TextView addItem(String text) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(0xFF333333);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(this);
        int height = (int) context.getResources().getDimension(R.dimen.mg_forum_ext_func_item_height);
        menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return item;
    }

    public void setForumExtFuncListener(IForumExtFuncListener listener) {
        this.listener = listener;
    }

    public void show(View anchor, ForumBean.ForumPostsBean bean) {
        this.bean = bean;
        // Labels are recomputed on every show because the same window is reused for other posts,
        // and request flips these flags after success. A best value above 0 counts as best.
        favorite.setText(bean.is_favorite() ? "取消收藏" : "收藏");
        best.setText(bean.getBest() > 0 ? "取消精华" : "设为精华");
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(final View v) {
        dismiss();
        final ForumBean.ForumPostsBean post = bean;
        if (v == cancel) {
            listener.onCancel();
        } else if (v == reply) {
            ForumUtil.goForumPostActivity(context, post);
            listener.onReply(post.getPid());
        } else if (!ForumUtil.isLogined(context)) {
            ForumUtil.goMyAccountCenterActivity(context);
            ToastUtils.getInstance(context).showToastSystem("尚未登录，请先登录！");
        } else {
            // Each tap gets its own thread, so the UI thread never waits on the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    request(v, post);
                }
            }).start();
        }
    }

    /** Worker thread: one server call for the tapped item, then the result on the main thread. */
    private void request(final View item, final ForumBean.ForumPostsBean post) {
        // Runs on the worker thread. pid and uid are sent as their decimal text.
        AccountBean account = ForumUtil.getAccountBeann(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", post.getPid() + "");
        params.put("uid", account.getUid() + "");
        params.put("token", account.getToken());
        params.put("device_id", RequestBeanUtil.getInstance(context).getImei());
        ForumResponse<?> res;
        if (item == favorite) {
            res = rpcForumClient.favoritesForumPosts(params);
        } else if (item == best) {
            res = rpcForumClient.bestForumPosts(params);
        } else if (item == report) {
            res = rpcForumClient.reportForumPosts(params);
        } else {
            res = rpcForumClient.deletePosts(params);
        }
        // A call succeeds only when a response came back and its error code is 0. A null response
        // counts as failure.
        final boolean success = res != null && res.getError() == 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Delete reports both outcomes to the listener and shows no toast of its own. The
                // other actions show a toast on failure and call the listener only on success.
                if (item == delete) {
                    listener.onDelete(post.getPid(), success);
                } else if (!success) {
                    ToastUtils.getInstance(context).showToastSystem("操作失败，请稍后再试");
                } else if (item == favorite) {
                    // The local flag is flipped only after the server succeeded. For example, a
                    // favourited post becomes unfavourited, so the next show offers favouriting
                    // again.
                    post.setIs_favorite(!post.is_favorite());
                    listener.onFavorite(post);
                } else if (item == best) {
                    // Best collapses to 0 or 1: any value above 0 becomes 0, and 0 becomes 1.
                    post.setBest(post.getBest() > 0 ? 0 : 1);
                    listener.onBest(post);
                } else {
                    ToastUtils.getInstance(context).showToastSystem("举报成功");
                    listener.onReport(post);
                }
            }
        });
    }
}
