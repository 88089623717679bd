/*
 * Shows a forum post list in a ListView, with each post already split by the caller into typed
 * rows: a ViewBean pairs a ViewType with a payload of the matching nested class. getView reads the
 * row's type ordinal and passes control to one builder per type. Each builder inflates its layout
 * once, keeps the child views in a holder stored as the view's tag, and rebinds the payload on
 * every call, because ListView reuses rows of the same type. Bound rows attach click listeners
 * that pass post ids, forum ids or row positions to one ForumPostsOnClickListener field, which is
 * read only when a click happens. Thumbnail and video sizes come from the display metrics and are
 * cached in fields that all rows share.
 */
package com.calrarex.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

/**
 * Flattens each post into several rows (header, subject, message, media, footer) so ListView can
 * recycle each part by type. Clicks go to ForumPostsOnClickListener, and nothing happens while it
 * is unset.
 */
public class ForumTopicAdapter extends BaseAdapter {

    /**
     * Used to inflate every row, to read display metrics for thumbnail and video sizes, and to
     * load the praise animation. It is held for the adapter's whole lifetime.
     */
    private Context mContext;

    /**
     * Rows in display order, so one post usually fills several consecutive entries. It is set in
     * the constructor, and setItems only replaces its contents, so the shown code never sets it to
     * null.
     */
    private List<ViewBean> itemBeans;

    /**
     * Every click handler reads this field when the click happens, so clicks made before a
     * listener is set are dropped.
     */
    private ForumPostsOnClickListener mForumPostsOnClickListener = null;

    /**
     * Each constant's ordinal is used as the ListView view type, and getViewTypeCount returns the
     * number of constants. getView needs a branch for every constant. A type with no branch gets
     * convertView back unchanged.
     */
    public enum ViewType {
        POST_HEADER,
        POST_SUBJECT,
        POST_MESSAGE,
        POST_IMAGE_THUMBNAIL,
        POST_VIDEO_THUMBNAIL,
        POST_FOOTER
    }

    /**
     * One list row: viewType selects the layout and obj must be the nested class of the same kind,
     * for example PostHeader for POST_HEADER. AdBlock and the HotForum classes have no ViewType
     * here.
     */
    public static class ViewBean {
        /**
         * Must not be null, because getItemViewType calls ordinal() on it for every row.
         */
        ViewType viewType;
        /**
         * getItem returns this payload, and the builder for viewType casts it to its own class.
         */
        Object obj;

        public ViewBean() {
        }

        /**
         * The caller must pass an obj whose class matches viewType. Nothing here checks that they
         * match.
         */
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
         * Data for a post's author row: avatar, nickname, post time, the pinned and moderator
         * badges, and whether the delete control is shown.
         */
        public static class PostHeader {
            public boolean removeDivider;
            public String avatarSrc;
            public String nickName;
            /**
             * In seconds. The header builder multiplies it by 1000 before it formats the time.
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
             * This overload leaves isModerator false, so rows built with it always hide the
             * moderator badge.
             */
            public PostHeader(boolean removeDivider, String avatarSrc, String nickName, long timestamps, boolean isTop, int pid, int fid, boolean showDelete) {
                this.removeDivider = removeDivider;
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.timestamps = timestamps;
                this.isTop = isTop;
                this.pid = pid;
                this.fid = fid;
                this.showDelete = showDelete;
            }

            public PostHeader(boolean removeDivider, String avatarSrc, String nickName, long timestamps, boolean isTop, int pid, int fid, boolean showDelete, boolean isModerator) {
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

        /**
         * Subject text plus the flags passed to setCustomTextView: isBest is the best-post flag,
         * isAsk and askMoeny the question marker and its amount, and tagInfos the tags added to
         * the text.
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
         * Same shape as PostSubject, but it holds the body text. startWithBest goes into the same
         * best argument of setCustomTextView that isBest fills for the subject.
         */
        public static class PostMessage {
            public boolean startWithBest;
            public String message;
            public int pid;
            public int fid;
            public boolean isAsk;
            public String askMoeny;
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
         * resBeans fills up to three mixed picture and video slots. imgUrlLargeList is handed
         * whole to the image pager, which indexes it by picture position only.
         */
        public static class PostImageThumbnail {
            public List<ForumBean.ForumPostsBean.ResBean> resBeans;
            public  List<String> imgUrlLargeList;
            public int pid;

            public PostImageThumbnail(List<ForumBean.ForumPostsBean.ResBean>  resBeans, List<String> imgUrlLargeList, int pid) {
                this.resBeans = resBeans;
                this.imgUrlLargeList = imgUrlLargeList;
                this.pid = pid;
            }
        }

        /**
         * The cover row loads thumnailUrl. videoSrc is captured by the click listener, but a click
         * reports only the row position.
         */
        public static class PostVideoThumbnail {
            public String thumnailUrl;
            public String videoSrc;
            public String actionBarTitle;

            public PostVideoThumbnail(String thumnailUrl, String videoSrc, String actionBarTitle) {
                this.thumnailUrl = thumnailUrl;
                this.videoSrc = videoSrc;
                this.actionBarTitle = actionBarTitle;
            }
        }

        /**
         * Data for a post's footer row: the forum link, the view, comment and praise counts, and
         * whether the current user has praised the post.
         */
        public static class PostFooter {
            public boolean isShowFooterDivider;
            public int postId;
            public int fid;
            public String fname;
            public int viewTotal;
            public int commentTotal;
            public int praiseTotal;
            public boolean isPraise;

            public PostFooter() {
            }

            /**
             * The argument order differs from the field order. isShowFooterDivider comes last,
             * after isPraise, so two adjacent boolean arguments are easy to swap.
             */
            public PostFooter(int postId, int fid, String fname, int viewTotal, int commentTotal, int praiseTotal, boolean isPraise, boolean isShowFooterDivider) {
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
         * Holds a list of ad items. It has no ViewType, so it cannot be bound as a row here.
         */
        public static class AdBlock {
            public List<ForumBean.ForumWelcomeAdItemBean> adItemBeans;

            public AdBlock() {
            }

            public AdBlock(List<ForumBean.ForumWelcomeAdItemBean> adItemBeans) {
                this.adItemBeans = adItemBeans;
            }
        }

        public static class HotForumHeader {
        }

        public static class HotForumFooter {
        }

        /**
         * Pairs two ForumBean entries. The fields are package-private and are set only through the
         * two-argument constructor.
         */
        public static class HotForumItem {
            ForumBean item;
            ForumBean item1;

            public HotForumItem() {
            }

            public HotForumItem(ForumBean item, ForumBean item1) {
                this.item = item;
                this.item1 = item1;
            }
        }
    }

    /**
     * mContext must be assigned before initAttrs runs, because the thumbnail size is computed from
     * its display metrics.
     */
    public ForumTopicAdapter(Context context) {
        this.mContext = context;
        itemBeans = new ArrayList<>();
        initAttrs();
    }

    /**
     * Thumbnail size is computed once from mContext at construction. Later screen-size changes
     * don't update it.
     */
    private void initAttrs() {
        // Because of the null check, calling this again does nothing once the size exists. The
        // later lazy checks on the same field then find it already set.
        if (imageThumbnailParams == null) {
            imageThumbnailParams = getThumbnailItemParam();
        }
    }

    /**
     * One entry per row, not per post. A post with a header, subject, message, images and footer
     * counts as five.
     */
    public int getCount() {
        return itemBeans != null ? itemBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the payload object, not the ViewBean. A position outside the list throws
        // IndexOutOfBoundsException from List.get.
        return itemBeans != null ? itemBeans.get(position).getObj() : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type, sized by this count. Every ordinal returned by
        // getItemViewType must be below it, which holds because both come from the same enum.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is only reached when itemBeans is null. It equals Adapter.IGNORE_ITEM_VIEW_TYPE, so
        // ListView would not recycle that view.
        int viewType = -1;
        if (itemBeans != null) {
            ViewBean viewBean = itemBeans.get(position);
            viewType = viewBean.getViewType().ordinal();
        }
        return viewType;
    }

    /**
     * Each branch assumes convertView was recycled from a row of the same type, because every
     * helper casts its tag to that type's holder. ListView gives this only while getItemViewType
     * and getViewTypeCount agree.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: a row whose ViewBean holds POST_FOOTER gets ordinal 5, matches only the footer
        // branch, and is built by getPostFooterView.
        int viewType = getItemViewType(position);
        if (viewType == ViewType.POST_HEADER.ordinal()) {
            convertView = getPostHeaderView(position, convertView, parent);
        } else if (viewType == ViewType.POST_FOOTER.ordinal()) {
            convertView = getPostFooterView(position, convertView, parent);
        } else if (viewType == ViewType.POST_IMAGE_THUMBNAIL.ordinal()) {
            convertView = getPostImageThumbnailView(position, convertView, parent);
        } else if (viewType == ViewType.POST_VIDEO_THUMBNAIL.ordinal()) {
            convertView = getPostVideoThumbnailView(position, convertView, parent);
        } else if (viewType == ViewType.POST_MESSAGE.ordinal()) {
            convertView = getPostMessageView(position, convertView, parent);
        } else if (viewType == ViewType.POST_SUBJECT.ordinal()) {
            convertView = getPostSubjectView(position, convertView, parent);
        }

        // If no branch matched, the convertView passed in is returned unchanged, which can be null
        // for a newly created row.
        return convertView;
    }

    private View getPostHeaderView(int position, View convertView, ViewGroup parent) {
        PostHeaderViewHolder holder;
        if (convertView != null) {
            // This cast is outside the try block, so a tag of another holder type throws out of
            // getView instead of being printed.
            holder = (PostHeaderViewHolder) convertView.getTag();
        } else {
            holder = new PostHeaderViewHolder();
            // A null parent means the layout's own root layout_ attributes are dropped, and
            // ListView gives the row its own layout params.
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
        // A ViewBean whose obj does not match its viewType throws ClassCastException here. It is
        // printed, and the recycled row is returned with whatever content it held before.
        try {
            ViewBean.PostHeader headerBean = (ViewBean.PostHeader) getItem(position);
            // forumExtFuncV follows showDelete, so the delete control shows only when allowed.
            if (headerBean != null) {
                holder.forumExtFuncV.setVisibility(headerBean.showDelete ? View.VISIBLE : View.GONE);
                // Both branches set the visibility, because a recycled header may still hold the
                // divider state of another post.
                if (headerBean.removeDivider) {
                    holder.dividerV.setVisibility(View.GONE);
                } else {
                    holder.dividerV.setVisibility(View.VISIBLE);
                }
                holder.nicknameV.setText(headerBean.nickName);
                // timestamps is in seconds; times 1000 gives milliseconds. The field is long, so
                // the product does not overflow int.
                holder.addTimeV.setText(DateUtils.FormatForDownloadTime(headerBean.timestamps * 1000));
                if (headerBean.isTop) {
                    holder.stickieV.setVisibility(View.VISIBLE);
                } else {
                    holder.stickieV.setVisibility(View.GONE);
                }
                if (headerBean.isModerator) {
                    holder.moderatorV.setVisibility(View.VISIBLE);
                } else {
                    holder.moderatorV.setVisibility(View.GONE);
                }
                ImageLoader.loadAsBitmap(holder.avatarV, headerBean.avatarSrc);

                // The whole row opens the post. The delete control gets its own listener, so a
                // click on it reports onDelete and not onGoFurumPost.
                final int pid = headerBean.pid;
                setOnGoFurumPost(convertView, pid);
                setonDelete(holder.forumExtFuncV, pid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    private View getPostFooterView(int position, View convertView, ViewGroup parent) {
        PostFooterViewHolder holder;
        if (convertView != null) {
            // As in the header builder, the holder cast happens before the try block.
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
            // A ViewBean whose obj does not match its viewType throws ClassCastException here. The
            // recycled row keeps its previous content.
            ViewBean.PostFooter footerBean = (ViewBean.PostFooter) getItem(position);
            if (footerBean != null) {

                // Visibility is set in both branches because a recycled row may still carry the
                // state of another post.
                if (footerBean.isShowFooterDivider) {
                    convertView.findViewById(R.id.post_footer_divider).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.post_footer_divider).setVisibility(View.GONE);
                }


                // The text is set even when fname is empty. The check below then hides the
                // container that holds it.
                holder.fnameV.setText(footerBean.fname);
                // An empty forum name hides the whole name container, not just the text. The
                // visibility is reset both ways because the row is recycled.
                if (StringUtils.isEmpty(footerBean.fname))
                    ((ViewGroup) holder.fnameV.getParent()).setVisibility(View.GONE);
                else
                    ((ViewGroup) holder.fnameV.getParent()).setVisibility(View.VISIBLE);

                // The int counts become text by string concatenation, so a zero count reaches
                // ForumUtil as "0", the same text as the last argument.
                ForumUtil.setTextViewValue(holder.postViewV,  footerBean.viewTotal + "", "0");
                ForumUtil.setTextViewValue(holder.postCommentV,  footerBean.commentTotal + "", "0") ;

                // 点赞总数
                modifyPraiseView(convertView, footerBean.isPraise, footerBean.praiseTotal);

                // postId is the same post id used for the row click and for both listeners set on
                // the praise container.
                final int pid = footerBean.postId;
                ((View) holder.postPraiseV.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mForumPostsOnClickListener != null) {
                            mForumPostsOnClickListener.onPraise(pid);
                        }
                    }
                });

                // The whole footer opens the post. The forum-name container and the praise
                // container have their own listeners, so clicks on them don't reach this one.
                setOnGoFurumPost(convertView, pid);


                // The forum id goes only to the forum-name container, whose click reports
                // onGoFurum.
                final int fid = footerBean.fid;
                setOnGoFurum((View) holder.fnameV.getParent(), fid);

                // These values are captured by setOnPraise, but its click handler passes only pid
                // to the listener.
                boolean isPraise =  footerBean.isPraise;
                int praiseTotal = footerBean.praiseTotal;
                // This is the last listener set on the praise container, so it is the one that
                // runs. It adds the login check and the icon animation.
                setOnPraise((View) holder.postPraiseV.getParent(), pid, isPraise, praiseTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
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
            ViewBean.PostImageThumbnail thumbnailBean = (ViewBean.PostImageThumbnail) getItem(position);
            if (thumbnailBean != null) {
                // All slot filling, hiding and count-label logic runs in
                // processImageThumbnailContent, with the container found from the holder.
                processImageThumbnailContent(holder.imgContainerV, thumbnailBean);

                final int pid = thumbnailBean.pid;
                // A click on a visible slot is handled by that slot's own listener. A click
                // anywhere else in the row opens the post.
                setOnGoFurumPost(convertView, pid);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private View getPostVideoThumbnailView(int position, View convertView, ViewGroup parent) {
        PostVideoThumbnailViewHolder holder;
        if (convertView != null) {
            holder = (PostVideoThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new PostVideoThumbnailViewHolder();
            // The video cover row has no click listener on the row itself. Only the cover image
            // responds to clicks.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_post_activity_item_post_video1, null);
            holder.coverV = (ImageView) convertView.findViewById(R.id.cover);
            holder.playV = (ImageView) convertView.findViewById(R.id.play);
            convertView.setTag(holder);
        }
        try {
            ViewBean.PostVideoThumbnail videoBean = (ViewBean.PostVideoThumbnail) getItem(position);
            if (videoBean != null) {
                // The height is computed once from the screen width and cached, so every video
                // cover in the list has the same height.
                int itemHeight = getPostVideoDefaultHeight(mContext);

                // New params on every bind, so the cover height always matches the cached value.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                holder.coverV.setLayoutParams(params);

                // videoSrc is captured in a final local and passed to setOnGoPostVideoPlayer,
                // whose click handler reports only the parsed position.
                final String url = videoBean.videoSrc;
                String thumnailUrl = videoBean.thumnailUrl;
                if (holder.coverV != null) {
                    // FIT_XY scales width and height separately. A thumbnail whose aspect ratio is
                    // not 1.8 is stretched to fill the box, not cropped.
                    holder.coverV.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.load(holder.coverV, thumnailUrl);
                }

                // The adapter position goes in as a string and is parsed back on click. The
                // listener gets the row position in the whole list, not an index among the videos.
                setOnGoPostVideoPlayer(holder.coverV, url, position + "");
            }
        } catch (final Exception e) {
            e.printStackTrace();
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
            ViewBean.PostMessage messageBean = (ViewBean.PostMessage) getItem(position);
            if (messageBean != null) {
                // The message text goes through the same tag and span steps as the subject, and
                // startWithBest takes the place of the best flag.
                setCustomTextView(holder.messageV, messageBean.message, messageBean.startWithBest, messageBean.isAsk, messageBean.askMoeny, messageBean.tagInfos);

                final int pid = messageBean.pid;
                // The whole message row opens the post, the same as the header, subject and footer
                // rows of the same pid.
                setOnGoFurumPost(convertView, pid);
            }
        } catch (Exception e) {
            e.printStackTrace();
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
            ViewBean.PostSubject subjectBean = (ViewBean.PostSubject) getItem(position);
            if (subjectBean != null) {
                // isBest, isAsk, askMoeny and tagInfos all take effect inside the subject text
                // through setCustomTextView.
                setCustomTextView(holder.subjectV, subjectBean.subject, subjectBean.isBest, subjectBean.isAsk, subjectBean.askMoeny, subjectBean.tagInfos);

                final int pid = subjectBean.pid;
                setOnGoFurumPost(convertView, pid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        // This only calls super. Callers must call it after setItems or after changing the list
        // from getItems, or the ListView keeps showing the old rows.
        super.notifyDataSetChanged();
    }

    public List<ViewBean> getItems() {
        // Returns the adapter's own list, not a copy. Changes made through it show in the list
        // after notifyDataSetChanged.
        return itemBeans;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list have
     * no effect here. Null is ignored and keeps the current items. This does not call
     * notifyDataSetChanged.
     */
    public void setItems(final List<ViewBean> items) {
        if (items != null) {
            if (itemBeans == null) {
                itemBeans = new ArrayList<>();
            }
            // The old contents are cleared before the new ones are added. An empty list therefore
            // empties the adapter, while null leaves it as it was.
            itemBeans.clear();
            itemBeans.addAll(items);
        }
    }

    private void setCustomTextView(TextView tv, String message, boolean best, boolean ask, String moneyForAnswer, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
        // Each step takes the result of the step before: ForumUtil builds a string from the
        // message and tags, turns it into a SpannableString with the best and ask flags, and then
        // receives that span with the tags again to finish the TextView.
        String messageWithTag = ForumUtil.attachPostBeanTag(message, tagInfos);
        SpannableString ss = ForumUtil.setTextViewSpan(tv, messageWithTag, best, ask, moneyForAnswer);
        ForumUtil.setPostBeanTag(tv, ss, tagInfos);
    }

    /**
     * An empty base type for all holders. Each builder casts the view tag to its own subtype, and
     * that only works because ListView recycles rows by view type.
     */
    class ViewHolder {
    }

    /**
     * The views of the author row, found once when the row is inflated and reused on every later
     * bind.
     */
    class PostHeaderViewHolder extends ViewHolder {
        public View dividerV;
        public ImageView avatarV;
        public TextView nicknameV;
        public TextView addTimeV;
        public ImageView stickieV;
        public RelativeLayout forumExtFuncV;
        public ImageView moderatorV;
    }

    class PostSubjectViewHolder extends ViewHolder {
        public ImageView bestV;
        public TextView subjectV;
    }

    class PostMessageViewHolder extends ViewHolder {
        public TextView messageV;
    }

    class PostImageViewHolder extends ViewHolder {
        public ImageView imgV;
    }

    /**
     * The image row's holder keeps the slot container. The three image slots are looked up inside
     * it by id on every bind.
     */
    class PostImageThumbnailViewHolder extends ViewHolder {
        public RelativeLayout imgContainerV;
        public TextView imgCountV;
    }

    /**
     * coverV is resized, loaded and given the click listener on each bind.
     */
    class PostVideoThumbnailViewHolder extends ViewHolder {
        public ImageView coverV;
        public ImageView playV;
    }

    /**
     * The praise icon is not kept here. modifyPraiseView and setOnPraise find it by id inside the
     * row.
     */
    class PostFooterViewHolder extends ViewHolder {
        public TextView fnameV;
        public TextView postViewV;
        public TextView postCommentV;
        public TextView postPraiseV;
    }


    /**
     * 0 means the video height is not computed yet; see getPostVideoDefaultHeight.
     */
    int postVideoDefaultHeight = 0;
    /**
     * The side length of every image or video slot, computed once. setImageThumb and setVideoThumb
     * copy its width and height into new params for each slot, so they can set margins without
     * changing this shared object.
     */
    LinearLayout.LayoutParams imageThumbnailParams;
    /**
     * Null until the first getFooterDividerParam call. After that it holds that view's own params
     * object.
     */
    LinearLayout.LayoutParams fFooterDividerParam;
    //=================================================================================================
    //    定义方法
    //=================================================================================================

    private int getPostVideoDefaultHeight(Context context) {
        // A null context returns 0 without caching anything, so a later call with a context still
        // computes the height.
        if (context == null)
            return 0;

        // Example: a 1080px screen at density 3 gives padding (int)(48 + 1) = 49, item width 1080
        // - 98 = 982, and height (int)(982 / 1.8) = 545, which is then cached.
        if (postVideoDefaultHeight == 0) {
            Resources res = context.getResources();
            int screenW = res.getDisplayMetrics().widthPixels;
            float ratioDefault = 1.8f;
            // 16dp plus one pixel, truncated to an int, taken off each side of the screen width.
            int paddingLeftRight = (int) (16 * res.getDisplayMetrics().density + 1);
            int itemW = screenW - paddingLeftRight * 2;
            // A width-to-height ratio of 1.8, so the cover's width is 1.8 times its height.
            int itemH = (int) (itemW * 1.0f / ratioDefault);

            postVideoDefaultHeight = itemH;
        }
        return postVideoDefaultHeight;
    }

    /**
     * Fills at most three slots (img_m_1..3), in resBeans order. Unused slots are hidden. A null
     * or empty resBeans hides the whole container; otherwise the container is made visible again,
     * so a recycled row shows its images.
     */
    private void processImageThumbnailContent(RelativeLayout convertView, ViewBean.PostImageThumbnail videoBean) {
        if (videoBean == null || videoBean.resBeans.size() == 0)
            convertView.setVisibility(View.GONE);
        else {
            convertView.setVisibility(View.VISIBLE);
            List<String> imgUrlLargeList = videoBean.imgUrlLargeList;
            if (imageThumbnailParams == null)
                imageThumbnailParams = getThumbnailItemParam();

            final List<String> imgRawList = videoBean.imgUrlLargeList;
            // The count label is found by id inside the container on every bind, not taken from
            // the holder.
            final TextView count = (TextView) convertView.findViewById(R.id.images_count);
            // The count label appears only when there are more than three large images, since only
            // three slots are shown.
            if (imgRawList != null && imgRawList.size() > 3) {
                count.setVisibility(View.VISIBLE);
                // Example: five large images show the label with the number 5, while the slots
                // still show only the first three resources.
                count.setText("共" + imgRawList.size() + "张");
            } else
                count.setVisibility(View.GONE);

            // Slot ids in left-to-right order. index is both the slot number and the position in
            // resBeans.
            int[] imgIds = new int[]{R.id.img_m_1, R.id.img_m_2, R.id.img_m_3};
            int index = 0;
            int iVideo = 0;
            for (index = 0; index < 3; index++) {
                ImageView img = (ImageView) convertView.findViewById(imgIds[index]);

                // Example: with two resources, the loop fills the first two slots and hides the
                // third. This hiding resets slots that a recycled row had filled.
                if (index >= videoBean.resBeans.size()) {
                    img.setVisibility(View.GONE);
                    continue;
                }
                ForumBean.ForumPostsBean.ResBean resBean = videoBean.resBeans.get(index);
                // index - iVideo is this picture's position among pictures alone, which matches
                // imgUrlLargeList when that list holds only pictures. Example: resBeans [pic,
                // video, pic] opens the third slot at image index 1. A type other than "pic" or
                // "video" leaves the slot as the recycled row had it.
                if (resBean.getType().equals("pic"))
                    setImageThumb(img, index, resBean.getThumb(), index - iVideo, imgRawList);
                else if (resBean.getType().equals("video")) {
                    // Counts the videos before the next slot, so each later picture's pager index
                    // shifts back by one.
                    iVideo++;
                    // A video slot opens getRaw's value through ForumUtil and does not use the
                    // image pager.
                    setVideoThumb(img, index, resBean.getThumb(), resBean.getRaw());
                }
            }
        }
    }

    /**
     * showIndex is the slot position and only decides the left margin. imgIndex is where the pager
     * starts in rawPicList. An empty thumb URL hides the slot.
     */
    void setImageThumb(ImageView img, int showIndex, String sImg, int imgIndex, List<String> rawPicList) {
        if (imageThumbnailParams == null)
            imageThumbnailParams = getThumbnailItemParam();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int spWidth = (int) (6 * density);   //6个单位
        // New params are made for each slot, so the margin set below never changes the shared
        // imageThumbnailParams.
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(imageThumbnailParams.width, imageThumbnailParams.height);
        // The first slot gets no left margin; later slots get a 6dp gap.
        if (showIndex > 0)
            cParams.setMargins(spWidth, 0, 0, 0);
        else
            cParams.setMargins(0, 0, 0, 0);

        // The sizing, scale type and image load apply only when there is a thumb URL. An empty one
        // leaves the slot hidden and keeps its old listener.
        if (!StringUtils.isEmpty(sImg)) {
            img.setVisibility(View.VISIBLE);
            img.setLayoutParams(cParams);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(img, sImg);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is copied to an array at click time, so it reflects rawPicList as
                    // it is then.
                    String[] temp = new String[rawPicList.size()];
                    // The list is copied into an array sized to match, because the pager is passed
                    // a String array.
                    rawPicList.toArray(temp);
                    // Example: for a slot showing the second picture, imgIndex is 1, so the pager
                    // opens at the second entry of rawPicList.
                    ForumUtil.goImagePagerActivity(view.getContext(), imgIndex, temp);
                }
            });
        } else
            img.setVisibility(View.GONE);
    }
    /**
     * Same sizing and margins as setImageThumb. A click opens rawVideo through ForumUtil instead
     * of the image pager.
     */
    void setVideoThumb(ImageView img, int showIndex, String sImg, final String rawVideo) {
        if (imageThumbnailParams == null)
            imageThumbnailParams = getThumbnailItemParam();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int spWidth = (int) (6 * density);   //6个单位
        // New params are made for each slot, for the same reason as in setImageThumb.
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(imageThumbnailParams.width, imageThumbnailParams.height);
        if (showIndex > 0)
            cParams.setMargins(spWidth, 0, 0, 0);
        else
            cParams.setMargins(0, 0, 0, 0);

        if (!StringUtils.isEmpty(sImg)) {
            img.setVisibility(View.VISIBLE);
            img.setLayoutParams(cParams);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(img, sImg);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // rawVideo is the resource's raw value, captured when the slot is bound.
                    ForumUtil.goShareWebBackDirectActivity(view.getContext(), rawVideo);
                }
            });
        } else
            img.setVisibility(View.GONE);
    }

    /**
     * Side of a square thumbnail: a third of the screen width minus 7dp padding on each side and
     * two gaps. The gap term is multiplied by density a second time. Widths above 210dp become
     * 210dp, and widths between 160dp and 210dp become 160dp. Example: 1080px at density 2 gives
     * (int)(1080 - 30 - 48) / 3 = 334, which is above 320, so the result is 320 x 320.
     */
    LinearLayout.LayoutParams getThumbnailItemParam() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        // Screen width in pixels, taken from the current display metrics when this runs.
        int sw = dm.widthPixels;
        int limitThreshold = (int) (210 * density);
        int minThreshold =(int) (160 * density) ;
        int spWidth = (int) (6 * density);   //6个单位
        int paddingLeft = (int) (7 * density + 1);
        // The inner expression is a float because density is a float. It is cast to int before the
        // division by 3, so the division truncates. Example: 1002 / 3 gives 334.
        int itemWidth = (int) ((sw - paddingLeft * 2 - spWidth * density * 2)) / 3;
        int itemH = itemWidth;
        // Widths at or below 160dp are kept as computed, so small screens get slots smaller than
        // the minThreshold.
        if (itemWidth > limitThreshold) {
            itemWidth = limitThreshold;
            itemH = limitThreshold;
        } else if (itemWidth > minThreshold) {
            itemWidth = minThreshold;
            itemH = minThreshold;
        }

        // Width and height are always equal here, so each slot is square.
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(itemWidth, itemH);
        return cParams;
    }

    /**
     * 反转喜欢
     */
    private void reversePraise(View view, ForumBean.ForumPostsBean forumPostsBean) {
        // The bean's current praise state and count are read before either is changed.
        boolean isLike = forumPostsBean.is_praise();
        int praiseCount = forumPostsBean.getPraise();

        // Example: a post that is praised with a count of 10 becomes not praised with 9. An
        // unpraised post with 0 becomes praised with 1.
        if (isLike)
            praiseCount -= 1;
        else
            praiseCount += 1;

        forumPostsBean.setPraise(praiseCount);
        forumPostsBean.setIs_praise(!isLike);

        // The view is redrawn from the values just written back to the bean, so the bean and the
        // UI match.
        modifyPraiseView(view, forumPostsBean.is_praise(), forumPostsBean.getPraise());
    }

    /**
     * 修改喜欢状态ui
     */
    private void modifyPraiseView(View view, boolean isLike, int praiseCount) {
        // Both views are found by id under the given view, so the caller must pass a view that
        // contains both. The footer passes its whole row.
        TextView tvPraise = (TextView) view.findViewById(R.id.forum_post_praise);
        ImageView ivPraiseIcon = (ImageView) view.findViewById(R.id.forum_post_praise_icon);
        // The count text is set the same way in both branches. Only the icon drawable differs
        // between praised and not praised.
        if (isLike) {
            ivPraiseIcon.setImageResource(R.drawable.like);
            tvPraise.setText(praiseCount + "");
        } else {
            ivPraiseIcon.setImageResource(R.drawable.unlike);
            tvPraise.setText(praiseCount + "");
        }

    }

    /**
     * The first view's own LayoutParams object is changed to add a 6dp bottom margin, then cached
     * and returned for every later call.
     */
    LinearLayout.LayoutParams getFooterDividerParam(View view) {
        // Only the first view's params are read. Every later call returns that cached object,
        // whatever view it is given.
        if (fFooterDividerParam == null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The density is truncated to an int before it is multiplied by 6. Example: a density
            // of 2.75 becomes 2, which gives a 12px margin, not 16.5px.
            int spWidth = (int) (view.getContext().getResources().getDisplayMetrics().density);

            layoutParams.setMargins(0, 0, 0, spWidth * 6);
            fFooterDividerParam = layoutParams;
        }
        return fFooterDividerParam;
    }


    //=================================================================================================
// 操作接口
//=================================================================================================
    public void setForumPostsOnClickListener(ForumPostsOnClickListener l) {
        // Replaces any earlier listener. Passing null stops every click callback while the row
        // listeners stay attached.
        mForumPostsOnClickListener = l;
    }


    /**
     * The listener field is read at click time, so a listener set after binding still receives
     * clicks.
     */
    public void setOnGoFurumPost(View view, final int pid) {
        // setOnClickListener replaces any listener already on the view. That matters when a
        // recycled row is bound to another post.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mForumPostsOnClickListener != null)
                    mForumPostsOnClickListener.onGoFurumPost(pid);
            }
        });
    }

    public void setOnGoFurum(View view, final int fid) {
        // The fid is captured when the row is bound, so a recycled row reports the forum of the
        // post it was last bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mForumPostsOnClickListener != null)
                    mForumPostsOnClickListener.onGoFurum(fid);
            }
        });
    }

    /**
     * Header rows pass the post pid here, even though the parameter is named fid.
     */
    public void setonDelete(View view, final int fid) {
        // The captured value is reported to onDelete exactly as it is passed in.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mForumPostsOnClickListener != null)
                    mForumPostsOnClickListener.onDelete(fid);
            }
        });
    }

    /**
     * The icon animates on every click. If no listener is set, nothing else happens. A user who is
     * not logged in gets a toast and the account center, and onPraise is not called.
     */
    public void setOnPraise(View view, final int pid, final boolean isPraise, final int praiseTotal) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The animation is loaded from mContext on every click. It runs before the listener
            // check, so it plays even without a listener.
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_reset_papa);
                view.findViewById(R.id.forum_post_praise_icon).startAnimation(anim);
                if (mForumPostsOnClickListener != null) {
                    Context context = view.getContext();
                    // The login state is checked on every click, so a user who logs in later can
                    // praise without the row being rebound.
                    if (!ForumUtil.isLogined(context))  {
                        ToastUtils.getInstance(context).showToastSystem("用户未登录，请登录");
                        ForumUtil.goMyAccountCenterActivity(context);
                    }
                    else
                        mForumPostsOnClickListener.onPraise(pid);
                }

            }
        });

    }

    public void setOnGoPostVideoPlayer(View view, final String videoSrc, final String position) {
        // A null view is skipped, so no listener is set and no exception is thrown.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position was built from an int with string concatenation, so parsing it back
                    // to an int always succeeds.
                    int index = Integer.parseInt(position);
                    if (mForumPostsOnClickListener != null)
                        mForumPostsOnClickListener.onPlayVideo(index);
                }
            });
        }

    }

// =================================================================================================
// 接口
// =================================================================================================
    public interface ForumPostsOnClickListener {

        /**
         * Called with the post id from the header, subject, message, image and footer rows.
         */
        void onGoFurumPost(int pid);

        /**
         * Called with the forum id from the footer's forum-name container.
         */
        void onGoFurum(int fid);

        /**
         * Header rows pass the post pid here.
         */
        void onDelete(int fid);

        /**
         * Called with the footer's post id. The setOnPraise listener calls it only for a logged-in
         * user.
         */
        void onPraise(int pid);

        /**
         * index is the clicked row's position in the whole adapter, not its position among video
         * rows.
         */
        void onPlayVideo(int index);
    }

}
