/*
 * Shows forum posts as a list of flat rows: each ViewBean pairs a ViewType with a payload object,
 * and getView picks a row layout by the type's ordinal, casts the payload to the matching nested
 * class and binds it through a per-type view holder kept as the row's tag. Clicks on rows, praise
 * areas, thumbnails and comment replies go to two optional listener interfaces or straight to
 * ForumUtil screens. Each listener field is read when the click happens, so it may be set after
 * binding. Sizes for thumbnails, video covers, footer dividers and comment images come from
 * display metrics and are cached in fields on first use. Callers fill the rows with setItems and
 * must then call notifyDataSetChanged themselves.
 */
package com.calrarex.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.ForumBean;

import java.util.ArrayList;
import java.util.List;

public class ForumProfileFavoritesAdapter extends BaseAdapter {

    /**
     * Rows in display order. The constructor creates the list and setItems refills it in place, so
     * getItemBeans hands out this same live list.
     */
    private List<ViewBean> itemBeans;
    /**
     * Used for inflation and display metrics. It must be non-null, because the constructor already
     * reads its resources through initAttrs.
     */
    private Context mContext;

    /**
     * Cached video cover height in pixels; 0 means it has not been computed yet (see
     * getPostVideoDefaultHeight).
     */
    int postVideoDefaultHeight = 0;
    /**
     * Size template for the three thumbnail slots. Only its width and height are read; each slot
     * gets its own new params built from them.
     */
    LinearLayout.LayoutParams imageThumbnailParams;
    /**
     * Filled by getFooterDividerParam with the first view's own params object once its bottom
     * margin has been set.
     */
    LinearLayout.LayoutParams fFooterDividerParam;
    /**
     * Filled by getCommentImageItemParams from the width passed on its first call.
     */
    LinearLayout.LayoutParams commentImageParam;

    /**
     * Receives reply taps and long presses from the rows built by processCommentReply; it may stay
     * null.
     */
    OnCommetnReplyListener mCommentRpelyListener = null;

    /**
     * Receives praise, open-post, delete and video clicks. Each click handler checks it for null
     * when the click happens.
     */
    private ForumPostsOnClickListener mForumPostsOnClickListener = null;

    public ForumProfileFavoritesAdapter(Context context) {

        this.mContext = context;
        itemBeans = new ArrayList<>();
        // Computes the thumbnail size once up front; the binding methods recompute it only while
        // it is still null.
        initAttrs();

    }

    private void initAttrs() {

        if (imageThumbnailParams == null) {
            imageThumbnailParams = getThumbnailItemParam();
        }

    }

    @Override
    public int getCount() {
        return itemBeans != null ? itemBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the payload, not the ViewBean, and callers cast it to the nested class that
        // matches the row's ViewType. An out-of-range position throws from List.get.
        return itemBeans != null ? itemBeans.get(position).getObj() : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setItems changes the rows.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ViewType constant, nine in all. The ListView therefore keeps a
        // separate recycle pool per type, and a recycled view always carries the holder class its
        // type expects.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        int type = -1;
        if (itemBeans != null) {
            ViewBean bean = itemBeans.get(position);
            // The ordinal must stay below getViewTypeCount. Reordering the enum changes the
            // numbers but keeps them in range.
            type = bean.getViewType().ordinal();
        }

        return type;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each branch reuses or inflates a row and returns it. The holder tag is cast without a
        // check, which relies on the per-type recycling set up above. getView has branches for
        // seven of the nine types, and a row of any other type gets convertView back as it was
        // passed.
        int type = getItemViewType(position);
        if (type == ViewType.POST_HEADER.ordinal()) {
            convertView = getPostHeaderView(position, convertView, parent);
        } else if (type == ViewType.POST_FOOTER.ordinal()) {
            convertView = getPostFooterView(position, convertView, parent);
        } else if (type == ViewType.POST_IMAGE_THUMBNAIL.ordinal()) {
            convertView = getPostImageThumbnailView(position, convertView, parent);
        } else if (type == ViewType.POST_VIDEO_THUMBNAIL.ordinal()) {
            convertView = getPostVideoThumbnailView(position, convertView, parent);
        } else if (type == ViewType.POST_MESSAGE.ordinal()) {
            convertView = getPostMessageView(position, convertView, parent);
        } else if (type == ViewType.POST_SUBJECT.ordinal()) {
            convertView = getPostSubjectView(position, convertView, parent);
        } else if (type == ViewType.POST_TOP.ordinal()) {
            convertView = getPostTopView(position, convertView, parent);
        }

        return convertView;
    }

    private View getPostHeaderView(int position, View convertView, ViewGroup parent) {

        PostHeaderViewHolder holder;
        if (convertView != null) {
            holder = (PostHeaderViewHolder) convertView.getTag();
        } else {
            holder = new PostHeaderViewHolder();

            // Inflating with a null root drops the layout_* attributes of the XML root, so the
            // list gives the row default params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_welcome_item_post_header, null);
            holder.dividerV = convertView.findViewById(R.id.forum_post_divider);
            holder.avatarV = (ImageView) convertView.findViewById(R.id.forum_post_avatar_src);
            holder.nicknameV = (TextView) convertView.findViewById(R.id.forum_post_nickname);
            holder.addTimeV = (TextView) convertView.findViewById(R.id.forum_post_add_time);
            holder.stickieV = (ImageView) convertView.findViewById(R.id.forum_post_stickie);
            holder.forumExtFuncV = (RelativeLayout) convertView.findViewById(R.id.forumExtFunc);
            holder.moderatorV = (ImageView) convertView.findViewById(R.id.forum_post_moderator);

            convertView.setTag(holder);
        }

        // If the payload is of the wrong class, the cast below throws ClassCastException, which is
        // only printed. The row then shows whatever the recycled or freshly inflated view already
        // held.
        try {

            ViewBean.PostHeader item = (ViewBean.PostHeader) getItem(position);
            if (item != null) {

                // The extra-function area is hidden on every bind, yet setonDelete below still
                // gives it a click handler.
                holder.forumExtFuncV.setVisibility(View.GONE);

                // Visibility is set in both branches because a recycled view may still carry the
                // previous row's state.
                if (item.removeDivider) {
                    holder.dividerV.setVisibility(View.GONE);
                } else {
                    holder.dividerV.setVisibility(View.VISIBLE);
                }

                holder.nicknameV.setText(item.nickName);
                // timestamps is multiplied by 1000 before formatting; for example, 1500 becomes
                // 1500000. The long literal keeps the product in long arithmetic.
                holder.addTimeV.setText(DateUtils.FormatForDownloadTime(item.timestamps * 1000L));
                if (item.isTop) {
                    holder.stickieV.setVisibility(View.VISIBLE);
                } else {
                    holder.stickieV.setVisibility(View.GONE);
                }

                if (item.isModerator) {
                    holder.moderatorV.setVisibility(View.VISIBLE);
                } else {
                    holder.moderatorV.setVisibility(View.GONE);
                }
                ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);

                final int pid = item.pid;

                // A tap on the whole row opens the post. The extra-function area passes the same
                // post id pid to onDelete.
                setOnGoFurumPost(convertView, pid);
                setonDelete(holder.forumExtFuncV, pid);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private View getPostFooterView(int position, View convertView, ViewGroup parent) {

        PostFooterViewHolder holder;
        if (convertView != null) {
            holder = (PostFooterViewHolder) convertView.getTag();
        } else {
            holder = new PostFooterViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_welcome_item_post_footer, null);
            holder.fnameV = (TextView) convertView.findViewById(R.id.forum_name);
            holder.postViewV = (TextView) convertView.findViewById(R.id.forum_post_view);
            holder.postCommentV = (TextView) convertView.findViewById(R.id.forum_post_commit);
            holder.postPraiseV = (TextView) convertView.findViewById(R.id.forum_post_praise);

            convertView.setTag(holder);
        }

        try {

            ViewBean.PostFooter item = (ViewBean.PostFooter) getItem(position);
            if (item != null) {

                // The divider is looked up by id on each bind instead of being kept in the holder.
                if (item.isShowFooterDivider) {
                    convertView.findViewById(R.id.post_footer_divider).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.post_footer_divider).setVisibility(View.GONE);
                }

                holder.fnameV.setText(item.fname);
                // When the forum name is empty, this hides the parent group of the name view and
                // not only its text.
                if (StringUtils.isEmpty(item.fname)) {
                    ((ViewGroup) holder.fnameV.getParent()).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) holder.fnameV.getParent()).setVisibility(View.VISIBLE);
                }

                // Counts are turned into strings before ForumUtil applies them, with "0" passed as
                // the fallback text.
                ForumUtil.setTextViewValue(holder.postViewV, "" + item.viewTotal, "0");
                ForumUtil.setTextViewValue(holder.postCommentV, "" + item.commentTotal, "0");
                // refreshPraiseView searches by id under the view it is given. This call searches
                // the whole row; the later call searches only the praise area.
                refreshPraiseView(convertView, item.isPraise, item.praiseTotal);

                // A view holds one click listener, so the handler set on the praise area here is
                // replaced by setOnPraise below. That later handler adds a login check before it
                // calls onPraise.
                final int pid = item.postId;
                ((View) holder.postPraiseV.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mForumPostsOnClickListener != null) {
                            mForumPostsOnClickListener.onPraise(pid);
                        }
                    }
                });

                // A tap on the row opens the post, while taps inside the praise area go to that
                // area's own handler.
                setOnGoFurumPost(convertView, pid);
                refreshPraiseView((View) holder.postPraiseV.getParent(), item.isPraise, item.praiseTotal);
                setOnPraise((View) holder.postPraiseV.getParent(), pid);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private View getPostImageThumbnailView(int position, View convertView, ViewGroup parent) {

        PostImageThumbnailViewHolder holder;
        if (convertView != null) {
            holder = (PostImageThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new PostImageThumbnailViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_welcome_item_post_thumbnail, null);
            holder.imgContainerV = (RelativeLayout) convertView.findViewById(R.id.forum_post_media_container);
            holder.imgCountV = (TextView) convertView.findViewById(R.id.images_count);
            convertView.setTag(holder);
        }

        try {

            ViewBean.PostImageThumbnail item = (ViewBean.PostImageThumbnail) getItem(position);
            if (item != null) {

                // Fills the three slots and the image count inside the container; the row view
                // itself only carries the open-post click.
                processImageThumbnailContent(holder.imgContainerV, item);

                int pid = item.pid;

                setOnGoFurumPost(convertView, pid);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private View getPostVideoThumbnailView(int position, View convertView, ViewGroup parent) {

        PostVideoThumbnailViewHolder holder;
        if (convertView != null) {
            holder = (PostVideoThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new PostVideoThumbnailViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_post_activity_item_post_video1, null);
            holder.coverV = (ImageView) convertView.findViewById(R.id.cover);
            holder.playV = (ImageView) convertView.findViewById(R.id.play);
            convertView.setTag(holder);
        }

        try {

            ViewBean.PostVideoThumbnail item = (ViewBean.PostVideoThumbnail) getItem(position);
            if (item != null) {

                // The height is computed once for the adapter and reused for every video row.
                int itemHeight = getPostVideoDefaultHeight(mContext);

                // The width fills the parent, and the height keeps the cover at about 1.8:1
                // against the padded screen width.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        itemHeight);
                // RelativeLayout params are set here, so the cover is expected to sit inside a
                // RelativeLayout.
                holder.coverV.setLayoutParams(params);

                String url = item.videoSrc;
                String thumbnail = item.thumnailUrl;

                if (holder.coverV != null) {
                    holder.coverV.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.load(holder.coverV, thumbnail);
                }

                // The row position is passed as text and parsed back to an int when the cover is
                // tapped.
                setOnGoPostVideoPlayer(holder.coverV, url, "" + position);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private View getPostMessageView(int position, View convertView, ViewGroup parent) {

        PostMessageViewHolder holder;
        if (convertView != null) {
            holder = (PostMessageViewHolder) convertView.getTag();
        } else {
            holder = new PostMessageViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_welcome_item_post_message, null);
            holder.messageV = (TextView) convertView.findViewById(R.id.forum_post_message);
            convertView.setTag(holder);
        }

        try {

            ViewBean.PostMessage item = (ViewBean.PostMessage) getItem(position);
            if (item != null) {
                // Message rows pass startWithBest where subject rows pass isBest; both go through
                // the same tag and span formatting.
                setCustomTextView(holder.messageV, item.message, item.startWithBest, item.isAsk, item.askMoeny, item.tagInfos);

                int pid = item.pid;

                setOnGoFurumPost(convertView, pid);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private View getPostSubjectView(int position, View convertView, ViewGroup parent) {

        PostSubjectViewHolder holder;
        if (convertView != null) {
            holder = (PostSubjectViewHolder) convertView.getTag();
        } else {
            holder = new PostSubjectViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_welcome_item_post_subject, null);
            holder.bestV = (ImageView) convertView.findViewById(R.id.forum_post_best);
            holder.subjectV = (TextView) convertView.findViewById(R.id.forum_post_subject);
            convertView.setTag(holder);
        }

        try {

            ViewBean.PostSubject item = (ViewBean.PostSubject) getItem(position);

            if (item != null) {

                setCustomTextView(holder.subjectV, item.subject, item.isBest, item.isAsk, item.askMoeny, item.tagInfos);
                int pid = item.pid;

                setOnGoFurumPost(convertView, pid);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private View getPostTopView(int position, View convertView, ViewGroup parent) {

        // Unlike the other binders, this one creates the holder inside the try, so an inflation or
        // tag-cast failure is also only printed.
        try {
            ForumTopViewHolder holder;
            if (convertView != null) {
                holder = (ForumTopViewHolder) convertView.getTag();
            } else {
                holder = new ForumTopViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_activity_top_item, null);
                holder.subject = (TextView) convertView.findViewById(R.id.forum_post_subject);
                holder.stickie = (ImageView) convertView.findViewById(R.id.forum_post_stickie);
                holder.forum_post_best = (ImageView) convertView.findViewById(R.id.forum_post_best);
                holder.forum_post_pic = (ImageView) convertView.findViewById(R.id.forum_post_pic);
                holder.forum_post_video = (ImageView) convertView.findViewById(R.id.forum_post_video);
                convertView.setTag(holder);
            }

            ViewBean.PostTop item = (ViewBean.PostTop) getItem(position);
            if (item != null) {

                // An empty subject hides the text view entirely instead of leaving blank space.
                if (StringUtils.isEmpty(item.subject)) {
                    holder.subject.setVisibility(View.GONE);
                } else {

                    holder.subject.setVisibility(View.VISIBLE);
                    holder.subject.setText(item.subject);
                }

                if (item.isBest) {
                    holder.forum_post_best.setVisibility(View.VISIBLE);
                } else {
                    holder.forum_post_best.setVisibility(View.GONE);
                }

                if (item.isAttachPic) {
                    holder.forum_post_pic.setVisibility(View.VISIBLE);
                } else {
                    holder.forum_post_pic.setVisibility(View.GONE);
                }

                if (item.isAttachVideo) {
                    holder.forum_post_video.setVisibility(View.VISIBLE);
                } else {
                    holder.forum_post_video.setVisibility(View.GONE);
                }

                final int pid = item.pid;

                // This row does not go through mForumPostsOnClickListener. It opens the post
                // screen directly with a bean that holds only the pid.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                        bean.setPid(pid);
                        ForumUtil.goForumPostActivity(v.getContext(), bean);
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }


    /**
     * Empty base type shared by all the holders.
     */
    class ViewHolder {


    }

    class PostHeaderViewHolder extends ViewHolder {
        public View dividerV;
        public ImageView avatarV;
        public TextView nicknameV;

        public TextView addTimeV;

        public RelativeLayout forumExtFuncV;
        public ImageView deleteV;

        public ImageView stickieV;

        public ImageView moderatorV;


    }

    class PostImageViewHolder extends ViewHolder {
        public ImageView imgV;
    }

    class PostImageThumbnailViewHolder extends ViewHolder {
        public RelativeLayout imgContainerV;

        public TextView imgCountV;
    }

    class PostVideoThumbnailViewHolder extends ViewHolder {
        public ImageView coverV;
        public ImageView playV;
    }

    class PostMessageViewHolder extends ViewHolder {
        public TextView messageV;

    }

    class PostSubjectViewHolder extends ViewHolder {
        public ImageView bestV;
        public TextView subjectV;
    }

    class PostFooterViewHolder extends ViewHolder {
        public TextView fnameV;

        public TextView postViewV;

        public TextView postCommentV;

        public TextView postPraiseV;
    }

    class ForumTopViewHolder extends ViewHolder {
        public TextView subject;
        public ImageView stickie;
        public ImageView forum_post_best;
        public ImageView forum_post_pic;
        public ImageView forum_post_video;
    }

    public List<ViewBean> getItemBeans() {
        return itemBeans;
    }

    /**
     * Replaces the rows with a copy of the given elements, and a null list leaves the current rows
     * untouched. Nothing is notified here, so the caller must call notifyDataSetChanged afterwards
     * for the list to redraw.
     */
    public void setItems(List<ViewBean> items) {
        if (items != null) {
            if (itemBeans == null) {
                itemBeans = new ArrayList<>();
            }
            itemBeans.clear();
            itemBeans.addAll(items);
        }
    }

    /**
     * getView dispatches on the ordinals of these constants, and getViewTypeCount returns how many
     * there are.
     */
    public enum ViewType {
        POST_HEADER,

        POST_SUBJECT,

        POST_MESSAGE,

        POST_IMAGE,
        POST_VIDEO,

        POST_IMAGE_THUMBNAIL,
        POST_VIDEO_THUMBNAIL,

        POST_FOOTER,
        POST_TOP;

    }

    /**
     * Pairs a ViewType with its payload. The payload must be the nested class that getView casts
     * for that type, for example POST_HEADER with PostHeader and POST_FOOTER with PostFooter.
     */
    public static class ViewBean {
        ViewType viewType;
        Object obj;

        public ViewBean() {
        }

        public ViewBean(ViewType viewType, Object obj) {
            this.viewType = viewType;
            this.obj = obj;
        }

        public ViewType getViewType() {
            return viewType;
        }

        public void setViewType(ViewType viewType) {
            this.viewType = viewType;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }

        /**
         * top部分
         */
        public static class PostTop {

            /**
             * Post id that the top row's click opens directly.
             */
            public int pid;

            public String subject;

            public boolean isBest;

            public boolean isAttachPic;

            public boolean isAttachVideo;

            public PostTop() {
            }

            public PostTop(int pid, String subject, boolean isBest, boolean isAttachPic,
                           boolean isAttachVideo) {
                this.pid = pid;
                this.subject = subject;
                this.isBest = isBest;
                this.isAttachPic = isAttachPic;
                this.isAttachVideo = isAttachVideo;
            }
        }

        /**
         * footer部分
         */
        public static class PostFooter {

            /**
             * Post id passed to onPraise and onGoFurumPost when the footer is clicked.
             */
            public int postId;

            public int fid;

            public String fname;

            public int viewTotal;

            public int commentTotal;

            /**
             * Shown as text next to the praise icon; isPraise picks between the like and unlike
             * drawables.
             */
            public int praiseTotal;

            public boolean isPraise;

            /**
             * Decides on each bind whether the view with id post_footer_divider is visible or
             * gone.
             */
            public boolean isShowFooterDivider;

            public PostFooter() {
            }

            public PostFooter(int postId, int fid, String fname, int viewTotal, int commentTotal, int praiseTotal,
                              boolean isPraise, boolean isShowFooterDivider) {
                this.postId = postId;
                this.fid = fid;
                this.fname = fname;
                this.viewTotal = viewTotal;
                this.commentTotal = commentTotal;
                this.praiseTotal = praiseTotal;
                this.isPraise = isPraise;
                this.isShowFooterDivider = isShowFooterDivider;
            }
        }

        /**
         * 视频略缩图片
         */
        public static class PostVideoThumbnail {

            /**
             * Loaded into the cover with FIT_XY, so the picture stretches to the cover's computed
             * size.
             */
            public String thumnailUrl;

            /**
             * Kept per row, but the cover click reports only the row position to onPlayVideo.
             */
            public String videoSrc;

            public String actionBarTitle;

            public PostVideoThumbnail(String thumnailUrl, String videoSrc, String actionBarTitle) {
                this.thumnailUrl = thumnailUrl;
                this.videoSrc = videoSrc;
                this.actionBarTitle = actionBarTitle;
            }
        }

        /**
         * 图片略缩图片
         */
        public static class PostImageThumbnail {

            /**
             * Only the first three entries are shown. A slot is filled only if its entry's type is
             * "pic" or "video".
             */
            public List<ForumBean.ForumPostsBean.ResBean> resBeans;
            //为了做图片浏览器
            public List<String> imgUrlLargeList;
            /**
             * Post id opened by a tap on the thumbnail row outside the slots, since each filled
             * slot has its own click handler.
             */
            public int pid;


            public PostImageThumbnail(List<ForumBean.ForumPostsBean.ResBean> resBeans, List<String> imgUrlLargeList, int pid) {
                this.resBeans = resBeans;
                this.imgUrlLargeList = imgUrlLargeList;
                this.pid = pid;
            }
        }

        /**
         * message 不带subject的贴子
         */
        public static class PostMessage {
            public boolean startWithBest;

            public String message;

            public int pid;

            public int fid;

            public boolean isAsk;

            /**
             * Passed with isAsk to ForumUtil's span formatting.
             */
            public String askMoeny;


            /**
             * Appended to the text and then styled by ForumUtil in setCustomTextView.
             */
            public List<ForumBean.ForumPostsBean.TagInfo> tagInfos;

            public PostMessage() {
            }

            public PostMessage(boolean startWithBest, String message, int pid, int fid, boolean isAsk, String askMoeny, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
                this.startWithBest = startWithBest;
                this.message = message;
                this.pid = pid;
                this.fid = fid;
                this.isAsk = isAsk;
                this.askMoeny = askMoeny;
                this.tagInfos = tagInfos;
            }
        }

        /**
         * subject 带subject贴子
         */
        public static class PostSubject {
            public boolean isBest;

            public String subject;

            public int pid;

            public int fid;

            public boolean isAsk;

            public String askMoeny;


            public List<ForumBean.ForumPostsBean.TagInfo> tagInfos;

            public PostSubject() {
            }

            public PostSubject(boolean isBest, String subject, int pid, int fid, boolean isAsk, String askMoeny, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
                this.isBest = isBest;
                this.subject = subject;
                this.pid = pid;
                this.fid = fid;
                this.isAsk = isAsk;
                this.askMoeny = askMoeny;
                this.tagInfos = tagInfos;
            }
        }

        /**
         * header部分
         */
        public static class PostHeader {

            public boolean removeDivider;
            public String avatarSrc;
            public String nickName;
            /**
             * Multiplied by 1000 before DateUtils formats it.
             */
            public long timestamps;

            public boolean isTop;

            public int pid;

            public int fid;

            public boolean showDelete;

            public boolean isModerator;

            public PostHeader() {
            }

            /**
             * Leaves isModerator false; the nine-argument constructor below sets it.
             */
            public PostHeader(boolean removeDivider, String avatarSrc, String nickName,
                              long timestamps, boolean isTop, int pid, int fid, boolean showDelete) {

                this.removeDivider = removeDivider;
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.timestamps = timestamps;
                this.isTop = isTop;
                this.pid = pid;
                this.fid = fid;
                this.showDelete = showDelete;
            }

            public PostHeader(boolean removeDivider, String avatarSrc, String nickName,
                              long timestamps, boolean isTop, int pid, int fid, boolean showDelete, boolean isModerator) {

                this.removeDivider = removeDivider;
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.timestamps = timestamps;
                this.isTop = isTop;
                this.pid = pid;
                this.fid = fid;
                this.showDelete = showDelete;
                this.isModerator = isModerator;
            }

        }

    }

    /**
     * Runs three steps in order: ForumUtil appends the tags to the text, builds a span for the
     * best and ask markers on the text view, then applies the tag styling to that span.
     */
    private void setCustomTextView(TextView tv, String message, boolean best, boolean ask, String moneyForAnswer, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
        String messageWithTag = ForumUtil.attachPostBeanTag(message, tagInfos);
        SpannableString ss = ForumUtil.setTextViewSpan(tv, messageWithTag, best, ask, moneyForAnswer);
        ForumUtil.setPostBeanTag(tv, ss, tagInfos);
    }


    /**
     * A null context returns 0 and caches nothing. Otherwise, with width 1080 px and density 3,
     * the padding is (int)(48+1)=49, the item width is 1080-98=982 and the height is
     * (int)(982/1.8)=545.
     */
    private int getPostVideoDefaultHeight(Context context) {
        int height = 0;

        if (context == null) {
            return height;
        }

        // Measured only once. Later changes in screen width, such as after rotation, reuse the
        // first value for as long as this adapter lives.
        if (postVideoDefaultHeight == 0) {

            Resources res = context.getResources();
            int widthPixels = res.getDisplayMetrics().widthPixels;

            float ratioDefault = 1.8f;
            // 16dp of padding on each side, rounded up by adding 1 before truncation.
            int paddingLR = (int) (16 * res.getDisplayMetrics().density + 1);

            int itemWidth = widthPixels - (paddingLR * 2);
            int itemHeight = (int) (itemWidth * 1.0f / ratioDefault);
            postVideoDefaultHeight = itemHeight;

        }

        height = postVideoDefaultHeight;

        return height;
    }

    private void processImageThumbnailContent(RelativeLayout container, ViewBean.PostImageThumbnail item) {

        // An empty resource list hides the whole container, so neither slots nor count are shown.
        if (item == null || item.resBeans.size() == 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);

        List<String> imgUrlLargeList = item.imgUrlLargeList;
        if (imageThumbnailParams == null) {
            imageThumbnailParams = getThumbnailItemParam();
        }

        final List<String> imgRawList = item.imgUrlLargeList;

        TextView count = (TextView) container.findViewById(R.id.images_count);
        // The count label appears only when there are more than three large images, since only
        // three slots exist. For example, 5 images show 共5张 (5 in total).
        if (imgRawList != null && imgRawList.size() > 3) {
            count.setVisibility(View.VISIBLE);

            count.setText("共" + imgRawList.size() + "张");
        } else {
            count.setVisibility(View.GONE);
        }


        // The slots have fixed ids inside the container, and a slot beyond the resource count is
        // hidden.
        int[] imgIds = {R.id.img_m_1, R.id.img_m_2, R.id.img_m_3};

        int videoCount = 0;
        for (int i = 0; i < imgIds.length; i++) {

            ImageView img = (ImageView) container.findViewById(imgIds[i]);
            if (i >= item.resBeans.size()) {
                img.setVisibility(View.GONE);
            } else {
                ForumBean.ForumPostsBean.ResBean resBean = item.resBeans.get(i);
                if (resBean.getType().equals("pic")) {
                    // imgIndex is the slot index minus the videos seen so far, so it counts
                    // pictures only. For [video, pic, pic], the pictures get 0 and 1 while their
                    // slots are 1 and 2.
                    setImageThumb(img, i, resBean.getThumb(), i - videoCount, imgRawList);
                } else if (resBean.getType().equals("video")) {
                    videoCount++;
                    // Video slots open the raw link in a web screen instead of the image pager.
                    setVideoThumb(img, i, resBean.getThumb(), resBean.getRaw());
                }
            }

        }

    }

    /**
     * Lays out one slot at the shared thumbnail size, and slots after the first get a 6dp left
     * gap. An empty thumb URL hides the slot.
     */
    void setImageThumb(ImageView img, int showIndex, String url, final int imgIndex, final List<String> rawPicList) {
        if (imageThumbnailParams == null) {
            imageThumbnailParams = getThumbnailItemParam();
        }

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int horizontalSpacing = (int) (6 * density);

        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                imageThumbnailParams.width,
                imageThumbnailParams.height);

        if (showIndex > 0) {
            cParams.setMargins(horizontalSpacing, 0, 0, 0);
        } else {
            cParams.setMargins(0, 0, 0, 0);
        }

        if (!StringUtils.isEmpty(url)) {
            img.setVisibility(View.VISIBLE);
            img.setLayoutParams(cParams);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadAsBitmap(img, url);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is copied to an array when the tap happens, so any changes made to
                    // it before the tap are seen.
                    String[] arr = new String[rawPicList.size()];
                    rawPicList.toArray(arr);

                    ForumUtil.goImagePagerActivity(v.getContext(), imgIndex, arr);

                }
            });

        } else {
            img.setVisibility(View.GONE);
        }
    }


    /**
     * Same layout as setImageThumb, but it loads with ImageLoader.load and a tap opens href in a
     * web screen.
     */
    void setVideoThumb(ImageView img, int showIndex, String url, final String href) {
        if (imageThumbnailParams == null) {
            imageThumbnailParams = getThumbnailItemParam();
        }

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int horizontalSpacing = (int) (6 * density);

        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                imageThumbnailParams.width,
                imageThumbnailParams.height);

        if (showIndex > 0) {
            cParams.setMargins(horizontalSpacing, 0, 0, 0);
        } else {
            cParams.setMargins(0, 0, 0, 0);
        }

        if (!StringUtils.isEmpty(url)) {
            img.setVisibility(View.VISIBLE);
            img.setLayoutParams(cParams);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(img, url);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ForumUtil.goShareWebBackDirectActivity(v.getContext(), href);

                }
            });

        } else {
            img.setVisibility(View.GONE);
        }
    }


    /**
     * Computes a square slot size that fits three slots across the screen.
     */
    LinearLayout.LayoutParams getThumbnailItemParam() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int screenWidth = dm.widthPixels;

        int maxImageWidth = (int) (210 * density);
        int maxImageHeight = (int) (160 * density);
        int horizontalSpacing = (int) (6 * density);
        int paddingLR = (int) (7 * density + 1);

        // The cast applies before /3, and the spacing is multiplied by density a second time. With
        // widthPixels 1080 and density 2, padding is 15 and spacing is 12, so
        // (int)(1080-30-48)=1002, and 1002/3 = 334.
        int itemWidth = (int) (screenWidth - paddingLR * 2 - horizontalSpacing * density * 2) / 3;
        int itemHeight = itemWidth;

        // A width above 210dp becomes 210dp, a width between 160dp and 210dp becomes 160dp, and
        // smaller widths stay as they are. The 334 px above, with density 2, falls in the middle
        // band and becomes 320x320.
        if (itemWidth > maxImageWidth) {
            itemWidth = maxImageWidth;
            itemHeight = maxImageWidth;
        } else if (itemWidth > maxImageHeight) {
            itemWidth = maxImageHeight;
            itemHeight = maxImageHeight;
        }

        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);


        return cParams;
    }

    /**
     * Sizes a full-width media view at 1.8:1 after 6 scaled units of spacing per side. For
     * example, 1080 px with scaledDensity 3 gives spacing 18, width 1044 and height 580. The view
     * must already have LinearLayout params, which are changed in place, and an empty URL hides
     * it.
     */
    private void setPostImageAndVideoImageParam(ImageView view, String imgUrl) {
        if (StringUtils.isEmpty(imgUrl)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            Context context = view.getContext();
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;

            float density = context.getResources().getDisplayMetrics().scaledDensity;
            int horizontalSpacing = (int) (6 * density);

            int itemWidth = widthPixels - horizontalSpacing * 2;
            int itemHeight = (int) (itemWidth * 1.0f / 1.8f);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            view.setLayoutParams(params);
        }
    }

    /**
     * Flips the bean's praise flag and moves its count by one, so liked with 5 becomes unliked
     * with 4. It then repaints from the updated bean.
     */
    private void reversePraise(View parent, ForumBean.ForumPostsBean bean) {
        boolean like = bean.is_praise();
        int praiseCount = bean.getPraise();
        if (like) {
            praiseCount -= 1;
        } else {
            praiseCount += 1;
        }
        bean.setPraise(praiseCount);
        bean.setIs_praise(!like);
        refreshPraiseView(parent, bean.is_praise(), bean.getPraise());
    }


    /**
     * parent must contain both forum_post_praise and forum_post_praise_icon. Only the icon differs
     * between the two states; the count text is the same.
     */
    private void refreshPraiseView(View parent, boolean like, int count) {
        TextView praise = (TextView) parent.findViewById(R.id.forum_post_praise);
        ImageView praiseIcon = (ImageView) parent.findViewById(R.id.forum_post_praise_icon);
        if (like) {
            praiseIcon.setImageResource(R.drawable.like);
            praise.setText("" + count);
        } else {
            praiseIcon.setImageResource(R.drawable.unlike);
            praise.setText("" + count);
        }
    }

    /**
     * Caches the first view's own params object after setting its bottom margin, and every later
     * call returns that same object whatever view is passed. density is truncated before
     * multiplying, so 2.75 gives 6*2 = 12 px.
     */
    LinearLayout.LayoutParams getFooterDividerParam(View view) {
        if (fFooterDividerParam == null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            int margin = 6 * (int) (view.getContext().getResources().getDisplayMetrics().density);
            params.setMargins(0, 0, 0, margin);
            fFooterDividerParam = params;
        }
        return fFooterDividerParam;
    }

    LinearLayout.LayoutParams getCommentImageItemParams(int measuredWidth) {
        if (commentImageParam == null) {
            int pWidth = measuredWidth;
            float density = mContext.getResources().getDisplayMetrics().scaledDensity;
            int maxWidth = (int) (225 * density);
            int maxHeight = (int) (150 * density);
            int margin = (int) (4 * density);

            int itemWidth = 0;
            if (pWidth > maxWidth) {
                itemWidth = maxWidth;
            } else if (pWidth > 0) {
                itemWidth = pWidth;
            }

            // The height keeps a 3:2 ratio. With scaledDensity 2 and measuredWidth 600, the 450
            // cap wins and the height is 300. A width of zero or less falls back to MATCH_PARENT
            // with a 150dp height.
            int itemHeight = (int) (itemWidth / 1.5f);
            if (pWidth <= 0) {
                itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                itemHeight = maxHeight;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            params.setMargins(0, margin, 0, margin);
            commentImageParam = params;
        }
        return commentImageParam;
    }

    /**
     * Rebuilds the reply rows of one comment inside parent, which must be a LinearLayout. With
     * hideMore, it shows at most three replies and a more row; without it, it shows all replies
     * plus a collapse row when there are more than three. The more and collapse rows call this
     * method again with the flag flipped.
     */
    private void processCommentReply(final View parent, final ForumBean.ForumCommentBean forumCommentBean, boolean hideMore) {

        List<ForumBean.ForumCommentReplyBean> reply_list = forumCommentBean.getReply_list();
        ((LinearLayout) parent).removeAllViews();

        final int morePosition = 3;
        // Runs size + 1 times so the slot after the last reply can hold the collapse row. With 5
        // replies, the collapsed view gives replies 0 to 2 and a more row saying 2 remain; the
        // expanded view gives replies 0 to 4 and then the collapse row.
        for (int i = 0; i < reply_list.size() + 1; i++) {
            if (i <= morePosition || !hideMore) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.comment_reply_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                view.setLayoutParams(params);
                TextView content = (TextView) view.findViewById(R.id.comment_reply_content);
                TextView more = (TextView) view.findViewById(R.id.comment_reply_more);
                int size = reply_list.size();
                // Reached only when expanded. With hideMore true, only i up to morePosition is
                // inflated, so i never reaches a size greater than morePosition. The label 收起
                // means collapse.
                if (i == size && size > morePosition) {
                    content.setVisibility(View.GONE);
                    more.setVisibility(View.VISIBLE);
                    more.setText("收起");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processCommentReply(parent, forumCommentBean, true);
                        }
                    });
                } else if (i == morePosition && hideMore && size > morePosition) {
                    // The fourth slot becomes the more row, with size minus three as its count; 7
                    // replies show 4.
                    content.setVisibility(View.GONE);
                    more.setVisibility(View.VISIBLE);
                    more.setText(more.getResources().getString(R.string.comment_item_content_more, size - morePosition));

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processCommentReply(parent, forumCommentBean, false);
                        }
                    });
                } else {
                    // && binds tighter than ||, so a row is skipped when it lies past the last
                    // reply or, while collapsed, at or beyond the fourth slot. The inflated view
                    // is then dropped without being added.
                    if (i >= reply_list.size() || i >= morePosition && hideMore) {
                        continue;
                    }

                    final ForumBean.ForumCommentReplyBean item = reply_list.get(i);
                    String fromName = item.getNickname();
                    String toName = item.getRnickname();
                    // An rrid of 0 clears the target name, so the reply text shows no addressee.
                    if (item.getRrid() == 0) {
                        toName = "";
                    }
                    String msg = item.getMessage();

                    content.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                    ForumUtil.setCommentReplyText(content, fromName, toName, msg);
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCommentRpelyListener != null) {
                                mCommentRpelyListener.onCommentReplyReply(forumCommentBean.getPid(), item);
                            }
                        }
                    });
                    content.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The long press is consumed only when a listener is set; otherwise it
                            // is left unconsumed for the system to handle.
                            boolean consumeEvent = false;
                            if (mCommentRpelyListener != null) {
                                mCommentRpelyListener.onCommentReplyLongClick(v, forumCommentBean.getPid(), item);
                                consumeEvent = true;
                            }

                            return consumeEvent;
                        }
                    });
                }

                ((ViewGroup) parent).addView(view);
            }
        }

    }

    public void setCommentRpelyListener(OnCommetnReplyListener l) {
        mCommentRpelyListener = l;
    }

    /**
     * Reply callbacks carry the parent comment's pid together with the tapped reply bean.
     */
    public interface OnCommetnReplyListener {
        public void onCommentReply(ForumBean.ForumCommentBean bean);

        public void onCommentReplyReply(int pid, ForumBean.ForumCommentReplyBean replyBean);

        public void onCommentReplyLongClick(View view, int pid, ForumBean.ForumCommentReplyBean replyBean);
    }


    public interface ForumPostsOnClickListener {
        public void onPraise(int pid);

        public void onGoFurum(int fid);

        public void onGoFurumPost(int pid);

        public void onDelete(int fid);

        public void onPlayVideo(int position);
    }

    public void setForumPostsOnClickListener(ForumPostsOnClickListener l) {
        this.mForumPostsOnClickListener = l;
    }


    //表示跳转到页楼区
    public void setOnGoFurumPost(View view, final int pid) {
        // Replaces any earlier click handler on the view; the listener field is read only when the
        // click happens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumPostsOnClickListener != null) {
                    mForumPostsOnClickListener.onGoFurumPost(pid);
                }
            }
        });
    }

    //表示跳转到板块详情
    public void setOnGoFurum(View view, final int fid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumPostsOnClickListener != null) {
                    mForumPostsOnClickListener.onGoFurum(fid);
                }
            }
        });
    }

    //表是删除
    public void setonDelete(View view, final int fid) {
        // Header rows pass the post id here under the parameter name fid.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumPostsOnClickListener != null) {
                    mForumPostsOnClickListener.onDelete(fid);
                }
            }
        });
    }

    //点赞功能
    public void setOnPraise(View view, final int pid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, not even the login check.
                if (mForumPostsOnClickListener != null) {
                    Context context = v.getContext();
                    // If the user is not logged in, this shows the toast 用户未登录，请登录 (user not
                    // logged in, please log in) and opens the account center instead of calling
                    // onPraise.
                    if (!ForumUtil.isLogined(context)) {
                        ToastUtils.getInstance(context).showToastSystem("用户未登录，请登录");
                        ForumUtil.goMyAccountCenterActivity(context);
                    } else {
                        mForumPostsOnClickListener.onPraise(pid);
                    }
                }
            }
        });
    }

    //表是播放视频
    public void setOnGoPostVideoPlayer(View view, final String videoSrc, final String position) {
        // A null view is ignored. position is parsed on each tap before the listener check, so it
        // must be a decimal int string; getPostVideoThumbnailView builds it from the row position.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int playPosition = Integer.parseInt(position);
                    if (mForumPostsOnClickListener != null) {
                        mForumPostsOnClickListener.onPlayVideo(playPosition);
                    }
                }
            });
        }
    }
}
