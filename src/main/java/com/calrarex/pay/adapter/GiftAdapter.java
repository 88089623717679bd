/*
 * Backs a list that mixes forum post, comment, member and gift/code rows. Callers fill it with
 * ViewBean entries: each entry's type picks one of the ViewType ids, and its obj carries the
 * payload that the matching get*View method casts and binds. getView dispatches on that id, and
 * each binder reuses a holder stored in the recycled row's tag. User actions are forwarded to the
 * one IForumListener set through setForumListener. Two lazily created popup windows hold comment
 * and reply ids from the moment they are shown until a button fires. Image rows size themselves
 * from the screen width and cache each loaded image's measured size by URL, so later binds can
 * size the view before loading.
 */
package com.calrarex.pay.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.UiThread;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.GiftAdapter.ViewBean.*;
import com.calrarex.pay.adapter.GiftAdapter.ViewHolder.*;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.PapaPlugin;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.activity.GiftMainFragment;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumCommentBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumCommentReplyBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumGiftBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumPostsBean.ResBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumPostsBean.TagInfo;
import com.calrarex.pay.pa.dto.ForumBean.GameInfo;
import com.calrarex.pay.pa.dto.ForumBean.GameInfo.GameTagInfo;
import com.calrarex.pay.pa.dto.OemBean.OemDetailBean;
import com.calrarex.pay.pa.dto.OemBean.OemOemBean;
import com.calrarex.pay.widget.ForumPopupWindow;
import com.calrarex.pay.widget.SlidingTabForumLayout;
import com.calrarex.pay.widget.SlidingTabGiftLayout;
import com.calrarex.pay.widget.transform.GlideRoundTransform;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class GiftAdapter extends BaseAdapter {

	/**
	 * Shared by every binder and popup in this adapter: it inflates the row layouts, reads display
	 * metrics for dp-to-pixel sizing, and backs the two popup windows.
	 */
	private Context mContext;

	/**
	 * Starts with an empty list rather than null, so getCount is 0 and the ListView shows nothing
	 * until setItems supplies entries.
	 */
	public GiftAdapter(Context context) {
		this.mContext = context;
		itemBeans = new ArrayList<ViewBean>();
	}

	@Override
	public int getCount() {
		// The null check only matters if itemBeans were ever nulled; the constructor and setItems
		// both keep a list in place.
		return itemBeans != null ? itemBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry's payload, not the ViewBean itself, so every get*View casts this
		// result straight to its payload class (for example GiftItem for GIFT_ITEM rows).
		return itemBeans != null ? itemBeans.get(position).getObj() : null;
	}

	/**
	 * Ordered rows shown by the list; index i here is ListView position i, and getItemViewType
	 * reads each entry's type from it.
	 */
	private List<ViewBean> itemBeans;

	/**
	 * Hands out the live list, so edits made through it change what the adapter reports without
	 * going through setItems.
	 */
	public List<ViewBean> getItemBeans() {
		return itemBeans;
	}

	/**
	 * A null argument is ignored and the old rows stay. Otherwise the contents are replaced by
	 * copying into the adapter's own list, so later changes to the caller's list do not leak in.
	 * It does not notify the list, so callers follow it with notifyDataSetChanged for the change
	 * to be drawn.
	 */
	public void setItems(List<ViewBean> items) {
		if (items != null) {
			if (itemBeans == null) {
				itemBeans = new ArrayList<ViewBean>();
			}
			itemBeans.clear();
			itemBeans.addAll(items);
		}
	}

	/**
	 * One row: type must be one of the ViewType ids and obj must be the payload class that id's
	 * binder casts to. A mismatch throws ClassCastException inside that binder's try block, which
	 * is printed, and the row is not bound.
	 */
	public static class ViewBean {
		int type;
		Object obj;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public Object getObj() {
			return obj;
		}

		public void setObj(Object obj) {
			this.obj = obj;
		}

		public ViewBean(int type, Object obj) {
			super();
			this.type = type;
			this.obj = obj;
		}

		/**
		 * Payload for a FORUM_TAB row: the tab list, the listener the tab strip reports to, and
		 * the saved position, offset and scrollX that getForumTabView reapplies on every bind so a
		 * recycled strip returns to where it was.
		 */
		public static class ForumTab {
			public ForumTab(List<ForumBean.ForumTabBean> tabBeans, SlidingTabForumLayout.OnForumSlidingTabListener slidingTabListener, int position, int offset,
					int scrollX) {
				super();
				this.tabBeans = tabBeans;
				this.slidingTabListener = slidingTabListener;

				this.position = position;
				this.offset = offset;
				this.scrollX = scrollX;
			}

			public List<ForumBean.ForumTabBean> tabBeans;
			public SlidingTabForumLayout.OnForumSlidingTabListener slidingTabListener;
			public int position;
			public int offset;
			public int scrollX;
		}

		/**
		 * Same shape as ForumTab but for the gift tab strip bound by getGiftTabView; position,
		 * offset and scrollX are reapplied on each bind.
		 */
		public static class GiftTab {
			public GiftTab(List<GiftMainFragment.GiftTabBean> tabBeans, SlidingTabGiftLayout.OnForumSlidingTabListener slidingTabListener, int position, int offset, int scrollX) {
				super();
				this.tabBeans = tabBeans;
				this.slidingTabListener = slidingTabListener;

				this.position = position;
				this.offset = offset;
				this.scrollX = scrollX;
			}

			public List<GiftMainFragment.GiftTabBean> tabBeans;
			public SlidingTabGiftLayout.OnForumSlidingTabListener slidingTabListener;
			public int position;
			public int offset;
			public int scrollX;
		}

		/**
		 * Payload for a GIFT_ITEM row. Each constructor fills only one of bean or oemBean;
		 * getGiftItemView reads bean first and falls back to oemBean, and binds nothing beyond the
		 * section title when both are null.
		 */
		public static class GiftItem {
			public boolean showSectionTitle;
			public ForumGiftBean bean;
			public OemOemBean oemBean;

			public GiftItem(boolean showSectionTitle, ForumGiftBean bean) {
				super();
				this.showSectionTitle = showSectionTitle;
				this.bean = bean;
			}

			public GiftItem(boolean showSectionTitle, OemOemBean oemBean) {
				super();
				this.showSectionTitle = showSectionTitle;
				this.oemBean = oemBean;
			}
		}

		/**
		 * Payload for a GIFT_PACKAGE_ITEM row; showDivider toggles the top divider, and bean
		 * supplies the code, expiry and ids that decide between the copy button and the delete
		 * action.
		 */
		public static class GiftPackageItem {
			public boolean showDivider;
			public OemOemBean bean;

			public GiftPackageItem(boolean showDivider, OemOemBean bean) {
				super();
				this.showDivider = showDivider;
				this.bean = bean;
			}
		}

		/**
		 * Payload for a POST_TOP row; the three flags each toggle one icon, and pid is the only
		 * field the click handler passes on when opening the post.
		 */
		public static class PostTop {
			public PostTop(int pid, String subject, boolean isBest, boolean isAttachPic, boolean isAttachVideo) {
				super();
				this.pid = pid;
				this.subject = subject;
				this.isBest = isBest;
				this.isAttachPic = isAttachPic;
				this.isAttachVideo = isAttachVideo;
			}

			public PostTop() {
				super();
			}

			public int pid;

			public String subject;

			public boolean isBest;

			public boolean isAttachPic;

			public boolean isAttachVideo;
		}

		/**
		 * Payload for a POST_HEADER row. timestamps is in seconds and is multiplied by 1000 before
		 * formatting. The nine-argument constructor leaves solveFlag at 0, which hides the
		 * best-answer flag; only a solveFlag of 1 shows it.
		 */
		public static class PostHeader {
			public PostHeader(boolean removeDivider, String avatarSrc, String nickName, long timestamps, boolean isTop, int pid, int fid, boolean showDelete,
					boolean isModerator) {
				super();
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

			public PostHeader(boolean removeDivider, String avatarSrc, String nickName, long timestamps, boolean isTop, int pid, int fid, boolean showDelete,
					boolean isModerator, int solveFlag) {
				super();
				this.removeDivider = removeDivider;
				this.avatarSrc = avatarSrc;
				this.nickName = nickName;
				this.timestamps = timestamps;
				this.isTop = isTop;
				this.pid = pid;
				this.fid = fid;
				this.showDelete = showDelete;
				this.isModerator = isModerator;
				this.solveFlag = solveFlag;
			}

			public PostHeader() {
				super();
			}

			public boolean removeDivider;
			public String avatarSrc;
			public String nickName;
			public long timestamps;
			public boolean isTop;

			public int pid;
			public int fid;
			public boolean showDelete;
			public boolean isModerator;
			public int solveFlag;
		}

		/**
		 * Payload for a POST_SUBJECT row; subject, isBest, isAsk, askMoney and tagInfos all feed
		 * setCustomTextView, which builds the styled text.
		 */
		public static class PostSubject {
			public PostSubject(boolean isBest, String subject, int pid, int fid, boolean isAsk, String askMoney, List<TagInfo> taginfos) {
				super();
				this.isBest = isBest;
				this.subject = subject;
				this.pid = pid;
				this.fid = fid;
				this.isAsk = isAsk;
				this.askMoney = askMoney;
				this.tagInfos = taginfos;
			}

			public PostSubject() {
				super();
			}

			public boolean isBest;
			public String subject;
			public int pid;
			public int fid;
			public boolean isAsk;
			public String askMoney;
			public List<TagInfo> tagInfos;
		}

		/**
		 * Payload for a POST_MESSAGE row; startWithBest is passed to setCustomTextView in the
		 * isBest slot, so it drives the same marker as a subject's isBest flag.
		 */
		public static class PostMessage {
			public PostMessage(boolean startWithBest, String message, int pid, int fid, boolean isAsk, String askMoney, List<TagInfo> taginfos) {
				super();
				this.startWithBest = startWithBest;
				this.message = message;
				this.pid = pid;
				this.fid = fid;
				this.isAsk = isAsk;
				this.askMoney = askMoney;
				this.tagInfos = taginfos;
			}

			public PostMessage() {
				super();
			}

			public boolean startWithBest;
			public String message;
			public int pid;
			public int fid;
			public boolean isAsk;
			public String askMoney;
			public List<TagInfo> tagInfos;
		}

		/**
		 * Payload for a POST_IMAGE row; imgUrl is both the load URL and the key into the image
		 * size cache, and imgIndex picks the starting entry of imgUrlLarge in the large image
		 * previewer.
		 */
		public static class PostImage {
			public PostImage(String imgUrl, int imgIndex, List<String> imgUrlLarge) {
				super();
				this.imgUrl = imgUrl;
				this.imgIndex = imgIndex;
				this.imgUrlLarge = imgUrlLarge;
			}

			public PostImage() {
				super();
			}

			public String imgUrl;
			int imgIndex;
			List<String> imgUrlLarge;
		}

		/**
		 * Payload for a POST_VIDEO row; imgUrl is the cover image, while taps report only the row
		 * position to the listener, not videoUrl.
		 */
		public static class PostVideo {
			public PostVideo(String imgUrl, String videoUrl, String actionBarTitle) {
				super();
				this.imgUrl = imgUrl;
				this.videoUrl = videoUrl;
				this.actionBarTitle = actionBarTitle;
			}

			public String imgUrl;
			public String videoUrl;
			public String actionBarTitle;
		}

		/**
		 * Payload for a POST_IMAGE_THUMBNAIL row. At most the first three resBeans are drawn,
		 * imgUrlLargeList gives the image count badge and the pager's URL list, and pid is used
		 * for the row click.
		 */
		public static class PostImageThumbnail {

			public PostImageThumbnail(List<ResBean> resBeans, List<String> imgUrlLargeList, int pid) {
				this.resBeans = resBeans;
				this.imgUrlLargeList = imgUrlLargeList;
				this.pid = pid;
			}

			public List<ResBean> resBeans;

			public List<String> imgUrlLargeList;
			public int pid;

		}

		/**
		 * Payload for a POST_VIDEO_THUMBNAIL row; thumnailUrl is the cover shown at the default
		 * video thumbnail height, and a tap reports the row position.
		 */
		public static class PostVideoThumbnail {
			public String thumnailUrl;

			public String videoSrc;
			public String actionBarTitle;

			public PostVideoThumbnail(String thumnailUrl, String videoSrc, String actionBarTitle) {
				super();
				this.thumnailUrl = thumnailUrl;
				this.videoSrc = videoSrc;
				this.actionBarTitle = actionBarTitle;
			}

		}

		/**
		 * Payload for a POST_GAME row; gameInfo supplies the name, description, size in megabytes,
		 * icon and tag list.
		 */
		public static class PostGame {

			public PostGame(GameInfo gameInfo) {
				super();
				this.gameInfo = gameInfo;
			}

			public GameInfo gameInfo;
		}

		/**
		 * Payload for a POST_FOOTER row; praiseTotal and isPraise drive the like icon and count,
		 * postId is sent with praise and open-post events, and an empty fname hides the forum name
		 * block.
		 */
		public static class PostFooter {
			public PostFooter(int postId, int fid, String fname, int viewTotal, int commentTotal, int praiseTotal, boolean isPraise, boolean isShowFooterDivider) {
				super();
				this.postId = postId;
				this.fid = fid;
				this.fname = fname;
				this.viewTotal = viewTotal;
				this.commentTotal = commentTotal;
				this.praiseTotal = praiseTotal;
				this.isPraise = isPraise;
				this.isShowFooterDivider = isShowFooterDivider;
			}

			public PostFooter() {
				super();
			}

			public int postId;
			public int fid;
			public String fname;
			public int viewTotal;
			public int commentTotal;
			public int praiseTotal;
			public boolean isPraise;
			public boolean isShowFooterDivider;
		}

		/**
		 * Payload for a COMMENT_HEADER row. floor 1 and 2 use their own strings and higher floors
		 * use a formatted one. showAdoptBtn, showReport and showDelete decide which buttons the
		 * reply popup shows and how wide it is.
		 */
		public static class CommentHeader {
			public CommentHeader(int commentId, String avatarSrc, String nickName, long timestamps, boolean isPostHost, int floor, boolean isModerator,
					int solveFlag, boolean showAdoptBtn, boolean showReport, boolean showDelete) {
				super();
				this.commentId = commentId;
				this.avatarSrc = avatarSrc;
				this.nickName = nickName;
				this.timestamps = timestamps;
				this.isPostHost = isPostHost;
				this.floor = floor;
				this.isModerator = isModerator;
				this.solveFlag = solveFlag;
				this.showAdoptBtn = showAdoptBtn;
				this.showReport = showReport;
				this.showDelete = showDelete;
			}

			public CommentHeader() {
				super();
			}

			public int commentId;
			public String avatarSrc;
			public String nickName;
			public long timestamps;
			public boolean isPostHost;
			public int floor;
			public boolean isModerator;
			public int solveFlag;
			public boolean showAdoptBtn;
			public boolean showReport;
			public boolean showDelete;
		}

		/**
		 * Payload for a COMMENT_MESSAGE row; commentId, nickname, showDelete and showReport are
		 * handed to the long-press popup, and uid is carried but not read by the shown binders.
		 */
		public static class CommentMessage {
			public CommentMessage(int commentId, String message, String nickname, int uid, boolean showReport, boolean showDelete) {
				super();
				this.commentId = commentId;
				this.message = message;
				this.nickname = nickname;
				this.uid = uid;
				this.showReport = showReport;
				this.showDelete = showDelete;
			}

			public CommentMessage() {
				super();
			}

			public int commentId;
			public String message;
			public String nickname;
			public int uid;
			public boolean showReport;
			public boolean showDelete;
		}

		/**
		 * Payload for a COMMENT_IMAGE row, sized and previewed the same way as PostImage but with
		 * a comment-width default.
		 */
		public static class CommentImage {
			public CommentImage(String imgUrl, int imgIndex, List<String> imgUrlLarge) {
				super();
				this.imgUrl = imgUrl;
				this.imgIndex = imgIndex;
				this.imgUrlLarge = imgUrlLarge;
			}

			public CommentImage() {
				super();
			}

			public String imgUrl;
			public int imgIndex;
			public List<String> imgUrlLarge;
		}

		/**
		 * Payload for a COMMENT_MESSAGE_REPLY row; commentBean supplies the reply list, and myAuth
		 * is compared with 3 and 99 in processCommentReply to decide whether each reply offers
		 * delete.
		 */
		public static class CommentMessageReply {
			public CommentMessageReply(int commentId, ForumCommentBean commentBean, int myAuth) {
				super();
				this.commentId = commentId;
				this.commentBean = commentBean;
				this.myAuth = myAuth;
			}

			public int commentId;
			public ForumCommentBean commentBean;
			public int myAuth;
		}

		/**
		 * Payload for a MEMBER_HEADER row; only the title is bound, and the divider is looked up
		 * but left as inflated.
		 */
		public static class MemberHeader {
			public MemberHeader(String title) {
				super();
				this.title = title;
			}

			public String title;
		}

		/**
		 * Payload for a MEMBER_MY row; avatar, nickname and description are bound, while
		 * isFollowed and fid are carried without being read by getMemberMyView.
		 */
		public static class MemberMy {
			public MemberMy(String avatarSrc, String nickName, String desc, boolean isFollowed, int fid) {
				super();
				this.avatarSrc = avatarSrc;
				this.nickName = nickName;
				this.desc = desc;
				this.isFollowed = isFollowed;
				this.fid = fid;
			}

			public String avatarSrc;
			public String nickName;
			public String desc;
			public boolean isFollowed;
			public int fid;
		}

		/**
		 * Payload for a MEMBER_MODERATORS row; an empty or null data list shows errorMsg instead
		 * of the horizontal list, and each map is read by ModeratorAdapter through its itemImg and
		 * itemName keys.
		 */
		public static class MemberModerators {

			public MemberModerators(ArrayList<HashMap<String, Object>> data, String errorMsg) {
				super();
				this.data = data;
				this.errorMsg = errorMsg;
			}

			public ArrayList<HashMap<String, Object>> data;
			public String errorMsg;
		}

		/**
		 * Payload for a MEMBER_ITEM row; getMemberItemView binds all three fields and always hides
		 * the follow control.
		 */
		public static class MemberItem {
			public MemberItem(String avatarSrc, String nickName, String desc) {
				super();
				this.avatarSrc = avatarSrc;
				this.nickName = nickName;
				this.desc = desc;
			}

			public String avatarSrc;
			public String nickName;
			public String desc;

		}

		/**
		 * Payload for a GIFT_LOADING_UI row: type 0 shows the loading layout, type 1 shows the
		 * failure layout plus msg when it is not empty, and type 2 leaves every part hidden.
		 */
		public static class GiftLoadingUi {
			public GiftLoadingUi(int type, String msg) {
				super();
				this.type = type;
				this.msg = msg;
			}

			public String msg;
			public int type;
		}
	}

	/**
	 * Row type ids, each one more than the previous, so they run without gaps from FORUM_ITEM at 0
	 * to GIFT_PACKAGE_ITEM at 30. getView and getViewTypeCount both depend on that range, so a new
	 * type must be appended at the end and VIEW_TYPE_COUNT derived from the new last id.
	 */
	@SuppressWarnings({ "unused", })
	public static class ViewType {

		public static final int FORUM_ITEM = 0;
		public static final int FORUM_TAB = FORUM_ITEM + 1;
		public static final int POST_TOP = FORUM_TAB + 1;
		public static final int POST_HEADER = POST_TOP + 1;
		public static final int POST_SUBJECT = POST_HEADER + 1;
		public static final int POST_MESSAGE = POST_SUBJECT + 1;
		public static final int POST_IMAGE_THUMBNAIL = POST_MESSAGE + 1;
		public static final int POST_VIDEO_THUMBNAIL = POST_IMAGE_THUMBNAIL + 1;
		public static final int POST_IMAGE = POST_VIDEO_THUMBNAIL + 1;
		public static final int POST_VIDEO = POST_IMAGE + 1;
		public static final int POST_GAME = POST_VIDEO + 1;
		public static final int POST_FOOTER = POST_GAME + 1;
		public static final int POST_PROFILE = POST_FOOTER + 1;

		public static final int COMMENT_HEADER = POST_PROFILE + 1;
		public static final int COMMENT_MESSAGE = COMMENT_HEADER + 1;
		public static final int COMMENT_IMAGE = COMMENT_MESSAGE + 1;
		public static final int COMMENT_MESSAGE_REPLY = COMMENT_IMAGE + 1;

		public static final int MEMBER_MY = COMMENT_MESSAGE_REPLY + 1;
		public static final int MEMBER_MODERATORS = MEMBER_MY + 1;

		public static final int MEMBER_HEADER = MEMBER_MODERATORS + 1;
		public static final int MEMBER_ITEM = MEMBER_HEADER + 1;

		public static final int WELCOME_ADBLOCK = MEMBER_ITEM + 1;
		public static final int WELCOME_FORUM_HEADER = WELCOME_ADBLOCK + 1;
		public static final int WELCOME_FORUM_FOOTER = WELCOME_FORUM_HEADER + 1;
		public static final int WELCOME_MY_FORUM = WELCOME_FORUM_FOOTER + 1;
		public static final int WELCOME_HOT_FORUM = WELCOME_MY_FORUM + 1;

		public static final int WELCOME_TOPICS = WELCOME_HOT_FORUM + 1;

		public static final int GIFT_TAB = WELCOME_TOPICS + 1;

		public static final int GIFT_LOADING_UI = GIFT_TAB + 1;
		public static final int GIFT_ITEM = GIFT_LOADING_UI + 1;
		public static final int GIFT_PACKAGE_ITEM = GIFT_ITEM + 1;

		// Last id of each group, used to derive the per-group counts below.
		private static final int FORUM_LAST_INDEX = FORUM_TAB;
		private static final int POST_LAST_INDEX = POST_PROFILE;
		private static final int COMMENT_LAST_INDEX = COMMENT_MESSAGE_REPLY;
		private static final int WELCOME_LAST_INDEX = WELCOME_TOPICS;
		private static final int MEMBER_LAST_INDEX = MEMBER_ITEM;
		private static final int GIFT_LAST_INDEX = GIFT_PACKAGE_ITEM;

		// Counts are last minus first plus one for every group except the forum one:
		// GIFT_TYPE_COUNT is 30 - 27 + 1 = 4, POST_TYPE_COUNT is 12 - 2 + 1 = 11, while
		// FORUM_TYPE_COUNT has no +1 and evaluates to 1 - 0 = 1.
		public static final int FORUM_TYPE_COUNT = FORUM_LAST_INDEX - FORUM_ITEM;
		public static final int POST_TYPE_COUNT = POST_LAST_INDEX - POST_TOP + 1;
		public static final int COMMENT_TYPE_COUNT = COMMENT_LAST_INDEX - COMMENT_HEADER + 1;
		public static final int WELCOME_TYPE_COUNT = WELCOME_LAST_INDEX - WELCOME_ADBLOCK + 1;
		public static final int MEMBER_TYPE_COUNT = MEMBER_LAST_INDEX - MEMBER_MY + 1;
		public static final int GIFT_TYPE_COUNT = GIFT_LAST_INDEX - GIFT_TAB + 1;

		// view types run from 0 to the last index
		public static final int VIEW_TYPE_COUNT = GIFT_LAST_INDEX + 1;
	}

	@SuppressWarnings({ "static-access" })
	@Override
	public int getViewTypeCount() {
		// ListView keeps one recycle pool per type and needs every getItemViewType result below
		// this value; with ids 0 to 30 that gives 31 pools, so a recycled row handed to a binder
		// was always built by that same binder.
		return ViewType.VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Stays -1, the adapter framework's ignore-type value, only when itemBeans is null;
		// otherwise it is the entry's own type, which must lie in 0 to VIEW_TYPE_COUNT - 1.
		int type = -1;
		if (itemBeans != null) {
			ViewBean bean = itemBeans.get(position);
			type = bean.getType();
		}
		return type;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across setItems calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Dispatches to one binder per type id; each binder inflates its layout when convertView
		// is null, otherwise reuses the holder in the view's tag, then binds the payload. An id
		// with no branch returns convertView as passed in.
		int viewType = getItemViewType(position);
		if (viewType == ViewType.POST_TOP) {
			convertView = getPostTopView(position, convertView, parent);
		} else if (viewType == ViewType.POST_HEADER) {
			convertView = getPostHeaderView(position, convertView, parent);
		} else if (viewType == ViewType.POST_SUBJECT) {
			convertView = getPostSubjectView(position, convertView, parent);
		} else if (viewType == ViewType.POST_MESSAGE) {
			convertView = getPostMessageView(position, convertView, parent);
		} else if (viewType == ViewType.POST_IMAGE_THUMBNAIL) {
			convertView = getPostImageThumbnailView(position, convertView, parent);
		} else if (viewType == ViewType.POST_VIDEO_THUMBNAIL) {
			convertView = getPostVideoThumbnailView(position, convertView, parent);
		} else if (viewType == ViewType.POST_IMAGE) {
			convertView = getPostImageView(position, convertView, parent);
		} else if (viewType == ViewType.POST_VIDEO) {
			convertView = getPostVideoView(position, convertView, parent);
		} else if (viewType == ViewType.POST_GAME) {
			convertView = getPostGameView(position, convertView, parent);
		} else if (viewType == ViewType.POST_FOOTER) {
			convertView = getPostFooterView(position, convertView, parent);
		} else if (viewType == ViewType.POST_PROFILE) {
			convertView = getPostProfileView(position, convertView, parent);
		} else if (viewType == ViewType.FORUM_ITEM) {
			convertView = getForumItemView(position, convertView, parent);
		} // 礼包信息
		else if (viewType == ViewType.GIFT_TAB) {
			convertView = getGiftTabView(position, convertView, parent);
		} else if (viewType == ViewType.GIFT_ITEM) {
			convertView = getGiftItemView(position, convertView, parent);
		} else if (viewType == ViewType.GIFT_PACKAGE_ITEM) {
			convertView = getGiftPackageItemView(position, convertView, parent);
		} else if (viewType == ViewType.GIFT_LOADING_UI) {
			convertView = getGiftLoadingUiView(position, convertView, parent);
		}
		// 论坛信息
		else if (viewType == ViewType.FORUM_TAB) {
			convertView = getForumTabView(position, convertView, parent);
		} else if (viewType == ViewType.MEMBER_MY) {
			convertView = getMemberMyView(position, convertView, parent);
		} else if (viewType == ViewType.MEMBER_MODERATORS) {

			convertView = getMemberModeratorsView(position, convertView, parent);
		} else if (viewType == ViewType.MEMBER_HEADER) {
			convertView = getMemberHeaderView(position, convertView, parent);
		} else if (viewType == ViewType.MEMBER_ITEM) {
			convertView = getMemberItemView(position, convertView, parent);
		}
		// 评论处理
		else if (viewType == ViewType.COMMENT_HEADER) {
			convertView = getCommentHeaderView(position, convertView, parent);
		} else if (viewType == ViewType.COMMENT_MESSAGE) {
			convertView = getCommentMessageView(position, convertView, parent);
		} else if (viewType == ViewType.COMMENT_IMAGE) {
			convertView = getCommentImageView(position, convertView, parent);
		} else if (viewType == ViewType.COMMENT_MESSAGE_REPLY) {
			convertView = getCommentMessageReplyView(position, convertView, parent);
		} else if (viewType == ViewType.WELCOME_ADBLOCK) {

			convertView = getWelcomeAdblockView(position, convertView, parent);
		} else if (viewType == ViewType.WELCOME_FORUM_HEADER) {

			convertView = getWelcomeForumHeaderView(position, convertView, parent);
		} else if (viewType == ViewType.WELCOME_FORUM_FOOTER) {

			convertView = getWelcomeForumFooterView(position, convertView, parent);
		} else if (viewType == ViewType.WELCOME_MY_FORUM) {

			convertView = getWelcomeMyForumView(position, convertView, parent);
		} else if (viewType == ViewType.WELCOME_HOT_FORUM) {

			convertView = getWelcomeHotForumView(position, convertView, parent);
		} else if (viewType == ViewType.WELCOME_TOPICS) {

			convertView = getWelcomeTopicsView(position, convertView, parent);
		}
		return convertView;
	}

	/**
	 * Inflates and binds nothing; returns convertView exactly as received.
	 */
	private View getWelcomeAdblockView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	private View getWelcomeTopicsView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * Measured display size of a loaded image, stored in imageParams under its URL by
	 * getImageTarget so later binds can size the ImageView before the image arrives.
	 */
	public class ImageParam {

		public int height;
		public int width;
	}

	/**
	 * Adapter for the horizontal moderator strip inside a MEMBER_MODERATORS row; it is an inner
	 * class so it can inflate with the outer mContext, and getMemberModeratorsView creates one per
	 * strip and then only swaps its data.
	 */
	public class ModeratorAdapter extends BaseAdapter {
		public ModeratorAdapter() {
			super();
		}

		private ArrayList<HashMap<String, Object>> data;

		class ModeratorViewHolder {
			public ImageView img;
			public TextView name;
			public TextView noMoreModerator;
		}

		/**
		 * Map keys each moderator entry must use; a missing key yields null, so the image load
		 * gets a null source and the name is set to null text.
		 */
		final String KEY_ITEM_IMG = "itemImg";
		final String KEY_ITEM_NAME = "itemName";

		public ArrayList<HashMap<String, Object>> getData() {
			return data;
		}

		public void setData(ArrayList<HashMap<String, Object>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The whole bind, including the holder cast and the map cast, sits in one try block, so a
		 * malformed entry prints a stack trace and the row keeps whatever the recycled view
		 * showed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ModeratorViewHolder holder;
				if (convertView != null) {
					holder = (ModeratorViewHolder) convertView.getTag();

				} else {
					holder = new ModeratorViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_t_member_item_moderators_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.itemImg);
					holder.name = (TextView) convertView.findViewById(R.id.itemName);
					convertView.setTag(holder);
				}
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
				String avatarSrc = (String) map.get(KEY_ITEM_IMG);
				String nickName = (String) map.get(KEY_ITEM_NAME);
				ImageLoader.loadAsBitmap(holder.img, avatarSrc);
				holder.name.setText(nickName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Binds one member row; the holder lives in the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private View getMemberItemView(int position, View convertView, ViewGroup parent) {
		MemberItemViewHolder holder;
		if (convertView != null) {
			holder = (MemberItemViewHolder) convertView.getTag();

		} else {
			holder = new MemberItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_t_member_item, null);
			holder.avatarV = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nickNameV = (TextView) convertView.findViewById(R.id.nickName);
			holder.descV = (TextView) convertView.findViewById(R.id.desc);
			holder.followV = (RelativeLayout) convertView.findViewById(R.id.follow);

			convertView.setTag(holder);
		}
		try {
			MemberItem item = (MemberItem) getItem(position);
			if (item != null) {
				// The empty-string concatenation turns a null avatarSrc into the text "null"
				// instead of passing null to ImageLoader.
				ImageLoader.loadAsBitmap(holder.avatarV, "" + item.avatarSrc);
				holder.nickNameV.setText(item.nickName);
				holder.descV.setText(item.desc);

				// The follow control is hidden on every bind, whatever the payload holds.
				holder.followV.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Base type for every row holder; each subclass caches the views of one layout and is stored
	 * with setTag on the row it belongs to, so the per-binder casts of getTag are only safe
	 * because ListView recycles rows by view type.
	 */
	public static class ViewHolder {
		public static class PostHeaderViewHolder extends ViewHolder {
			public View dividerV;
			public ImageView avatarV;
			public TextView nicknameV;
			public TextView addTimeV;
			public ImageView stickieV;
			public RelativeLayout forumExtFuncV;
			public ImageView moderatorV;
			public ImageView flagBestAnswerV;

		}

		public static class PostSubjectViewHolder extends ViewHolder {
			public ImageView bestV;
			public TextView subjectV;
		}

		public static class PostMessageViewHolder extends ViewHolder {
			public TextView messageV;
		}

		public static class PostImageThumbnailViewHolder extends ViewHolder {
			public RelativeLayout imgContainerV;
			public TextView imgCountV;
		}

		public static class PostVideoThumbnailViewHolder extends ViewHolder {
			public ImageView coverV;
			public ImageView playV;
		}

		public static class PostImageViewHolder extends ViewHolder {
			public ImageView imgV;
			public TextView imgTagGifV;
		}

		public static class PostVideoViewHolder extends ViewHolder {
			public ImageView coverV;
			public ImageView playV;
		}

		public static class PostFooterViewHolder extends ViewHolder {
			public TextView fnameV;
			public TextView postViewV;
			public TextView postCommentV;
			public TextView postPraiseV;
		}

		public static class PostGameViewHolder extends ViewHolder {
			public ImageView icon;
			public TextView name;

			public ImageView btn;
			public TextView size;
			public TextView describe;
			public LinearLayout linearLayout2;

			public LinearLayout tipsLayout;
			public TextView appSize;
			public TextView lodingInfo;
			public ProgressBar progressBar;
			public ProgressBar progressBarZip;

			public View line;

			public View relateLayoutApp;
		}

		public static class CommentHeaderViewHolder extends ViewHolder {
			public ImageView avatarV;
			public TextView nicknameV;
			public TextView addTimeV;
			public ImageView replyV;
			public TextView floorV;
			public ImageView postHostV;
			public ImageView moderatorV;
			public ImageView flagBestAnswerV;

		}

		public static class CommentMessageViewHolder extends ViewHolder {
			public TextView commentMessageV;
		}

		public static class CommentImageViewHolder extends ViewHolder {
			public ImageView imgV;
		}

		public static class CommentMessageReplyViewHolder extends ViewHolder {
			public LinearLayout replyContainerV;
			public View replyDividerV;
			public TextView replyContentV;
			public TextView replyMoreV;
		}

		public static class MemberHeaderViewHolder extends ViewHolder {
			public View dividerV;
			public TextView sectionTitleV;
		}

		public static class MemberModeratorsViewHolder extends ViewHolder {
			public TextView noMoreModerator;
			public HListView listV;
		}

		public static class MemberMyViewHolder extends ViewHolder {
			public ImageView avatarV;
			public TextView nickNameV;
			public TextView descV;
			public RelativeLayout followV;
			public ImageView followImgV;
			public ImageView followedImgV;
		}

		public static class MemberItemViewHolder extends ViewHolder {
			public ImageView avatarV;
			public TextView nickNameV;
			public TextView descV;
			public RelativeLayout followV;
		}

		public static class WelcomeAdblockViewHolder extends ViewHolder {
			public TextView adTitle;
			public ImageView img1;
			public ImageView img2;
			public ImageView img3;
			public ImageView img4;
		}

		public static class GiftItemViewHolder extends ViewHolder {
			public TextView sectionTitle;
			public TextView title;
			public ImageView tag;
			public TextView giftDesc;
			public ImageView icon;
			public Button actionButton;
		}

		public static class GiftPackageItemViewHolder extends ViewHolder {
			public View dividerTop;
			public TextView name;
			public ImageView icon;
			public TextView desc;
			public TextView cdkNum;
			public View deleteLayout;
			public Button actionButton;
		}

		public static class ForumTabViewHolder extends ViewHolder {
			public SlidingTabForumLayout tabs;
		}

		public static class GiftTabViewHolder extends ViewHolder {
			public SlidingTabGiftLayout tabs;
		}

		public static class GiftLoadingUiViewHolder extends ViewHolder {
			public View loadingV;
			public View loadingFailV;
			public ImageView relodingimag;
			public ImageView lodingBackImage;
			public ImageView setNetwork;
			public TextView failedMessage;
			public TextView setting;
		}

		public static class ForumTopViewHolder extends ViewHolder {
			public TextView subject;
			public ImageView stickie;
			public ImageView forum_post_best;
			public ImageView forum_post_pic;
			public ImageView forum_post_video;
		}
	}

	// viewtype = 0, 范例
	private View getForumItemView(int position, View convertView, ViewGroup parent) {
		// Returns convertView untouched; nothing is inflated for this type.
		return convertView;
	}

	// viewtype = 1,论坛列表
	private View getForumTabView(int position, View convertView, ViewGroup parent) {
		// The strip's contents and scroll position are reapplied on every bind because the same
		// recycled strip may have been showing a different ForumTab.
		ForumTabViewHolder holder;
		if (convertView != null) {
			holder = (ForumTabViewHolder) convertView.getTag();
		} else {
			holder = new ForumTabViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_forum_item_tab, null);
			holder.tabs = (SlidingTabForumLayout) convertView.findViewById(R.id.tabs);
			convertView.setTag(holder);
		}
		try {
			ForumTab item = (ForumTab) getItem(position);
			if (item != null && item.tabBeans != null) {
				// Four or fewer tabs are stretched to fill the width, more than four keep their
				// natural width and scroll, so with five tabs setShouldExpand(false) is used.
				if (item.tabBeans.size() <= 4) {
					holder.tabs.setShouldExpand(true);
				} else {
					holder.tabs.setShouldExpand(false);
				}
				holder.tabs.setOnForumSlidingTabListener(item.slidingTabListener);
				holder.tabs.setItem(item.tabBeans);
				holder.tabs.notifyDataSetChanged();
				Logger.log("ForumAdapter", "item:", "position=" + item.position, "offset=" + item.offset, "scrollX=" + item.scrollX);

				// The saved position is applied only after setItem and notifyDataSetChanged, so
				// the strip already holds the child views it scrolls to; postInvalidate then asks
				// for a redraw from whatever thread this runs on.
				holder.tabs.scrollToChild(item.position, item.offset);
				holder.tabs.scrollTo(item.scrollX, 0);

				holder.tabs.postInvalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Same binding as getForumTabView, but for SlidingTabGiftLayout and GiftTab payloads,
	 * including the four-tab expand rule and the scroll restore order.
	 */
	private View getGiftTabView(int position, View convertView, ViewGroup parent) {
		GiftTabViewHolder holder;
		if (convertView != null) {
			holder = (GiftTabViewHolder) convertView.getTag();
		} else {
			holder = new GiftTabViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_gift_item_tab, null);
			holder.tabs = (SlidingTabGiftLayout) convertView.findViewById(R.id.tabs);
			convertView.setTag(holder);
		}
		try {
			GiftTab item = (GiftTab) getItem(position);
			if (item != null && item.tabBeans != null) {
				if (item.tabBeans.size() <= 4) {
					holder.tabs.setShouldExpand(true);
				} else {
					holder.tabs.setShouldExpand(false);
				}
				holder.tabs.setOnForumSlidingTabListener(item.slidingTabListener);
				holder.tabs.setItem(item.tabBeans);
				holder.tabs.notifyDataSetChanged();
				Logger.log("ForumAdapter", "item:", "position=" + item.position, "offset=" + item.offset, "scrollX=" + item.scrollX);

				holder.tabs.scrollToChild(item.position, item.offset);
				holder.tabs.scrollTo(item.scrollX, 0);

				holder.tabs.postInvalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Binds one gift row: picks the fields from the gift bean or the oem bean, colors the title by
	 * oem type, then chooses the button background, text and click action from the received state,
	 * the type and the remaining amount.
	 */
	private View getGiftItemView(int position, View convertView, ViewGroup parent) {
		GiftItemViewHolder holder;
		if (convertView != null) {
			holder = (GiftItemViewHolder) convertView.getTag();

		} else {
			holder = new GiftItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_welcome_item_gift_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.forum_icon);
			holder.sectionTitle = (TextView) convertView.findViewById(R.id.sectionTitle);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.tag = (ImageView) convertView.findViewById(R.id.tag);
			holder.giftDesc = (TextView) convertView.findViewById(R.id.giftDesc);
			holder.actionButton = (Button) convertView.findViewById(R.id.actionButton);
			convertView.setTag(holder);
		}
		try {
			GiftItem item = (GiftItem) getItem(position);
			// The section title is toggled on every bind because a recycled row may carry the
			// previous item's visibility.
			if (item.showSectionTitle) {
				holder.sectionTitle.setVisibility(View.VISIBLE);

			} else {
				holder.sectionTitle.setVisibility(View.GONE);
			}

			String icon;
			String title;
			String desc;
			String type;
			boolean isReceive;
			int surplusAmount;
			String id;
			String papaUrl;
			ForumGiftBean gift = item.bean;
			OemOemBean oem = item.oemBean;

			// The gift bean wins when both are set; with neither, the method returns after
			// updating only the section title.
			if (gift != null) {
				icon = gift.getOem_icon();
				title = gift.getOem_name();
				desc = gift.getOem_title();
				type = gift.getOem_type();

				isReceive = gift.getReceive();
				// An empty surplus counts as 0, which leads to the gray "已领完" (all claimed) button
				// for types 1 and 5. A non-numeric value throws NumberFormatException, which the
				// outer catch prints, leaving the row only partly bound.
				surplusAmount = StringUtils.isEmpty(gift.getSurplus_amount()) ? 0 : Integer.parseInt(gift.getSurplus_amount());

				id = gift.getId();
				papaUrl = gift.getLand_page_url();
			} else if (oem != null) {
				icon = oem.getOem_icon();
				title = oem.getOem_name();
				desc = oem.getOem_title();
				type = oem.getOem_type();

				isReceive = oem.isReceive();
				surplusAmount = StringUtils.isEmpty(oem.getSurplus_amount()) ? 0 : Integer.parseInt(oem.getSurplus_amount());

				id = oem.getOemId();
				papaUrl = oem.getLand_page_url();
			} else {
				return convertView;
			}

			// Rows without an oem type stop here, after the section title has been set and before
			// any text or button is bound.
			if (StringUtils.isEmpty(type)) {
				return convertView;
			}
			String buttonText = "";
			if (StringUtils.isEmpty(desc)) {
				desc = "";
			}
			// Copied into finals so the click listeners created below can capture them.
			final String cdkId = id;
			final String oemType = type;
			final String papaUrl_ = papaUrl;
			int tagResId = R.drawable.main_normal_icon;

			Resources res = mContext.getResources();
			// The title color is reset to the normal color before the type checks, so a recycled
			// row does not keep the exclusive or exchange color of its last item.
			holder.title.setText(title);
			holder.title.setTextColor(res.getColor(R.color.gift_type_normal));
			holder.giftDesc.setText(StringUtils.toDBC(desc));

			// Only types "3" and "4" change the title color. Every listed type also assigns
			// tagResId; a type outside "1" to "5" keeps the normal color and the default tag.
			if (type.equals("3")) {
				holder.title.setTextColor(res.getColor(R.color.gift_type_exclusive));
				tagResId = R.drawable.icon_oem_exclusive_default;
			} else if (type.equals("4")) {
				holder.title.setTextColor(res.getColor(R.color.gift_type_exchange));
				tagResId = R.drawable.icon_oem_exchange_default;
			} else if (type.equals("2")) {
				tagResId = R.drawable.icon_oem_new_gamer_default;
			} else if (type.equals("1")) {
				tagResId = R.drawable.icon_oem_activity_default;
			} else if (type.equals("5")) {
				tagResId = R.drawable.icon_oem_activity_default;
			}
			ImageLoader.loadAsBitmap(holder.icon, icon);
			// Row-level listener: tapping anywhere on the row opens the detail screen for this id;
			// it is attached to convertView at the end of the bind.
			View.OnClickListener mAcionListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					OemDetailBean oemDetail = new OemDetailBean();
					oemDetail.setId(cdkId);
					ForumUtil.goOemDetailActivity(v.getContext(), oemDetail);
				}
			};
			// Default background for the already-received case whose type is neither "1" nor "5";
			// that path never reassigns it and leaves buttonText empty.
			int receive = R.drawable.received;

			// Default button action, also opening the detail screen. The branches below replace it
			// with setOnClickListener, which drops this one, so it stays only for paths that do
			// not attach their own listener.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OemDetailBean oemDetail = new OemDetailBean();
					oemDetail.setId(cdkId);
					ForumUtil.goOemDetailActivity(v.getContext(), oemDetail);
				}
			});

			// Example: type "1", not received, surplus "5" gives the orange background, "领取"
			// (claim), and a tap that calls setOnReceiveCdk(id, 0). The same with surplus "0"
			// gives the gray background, "已领完", and the detail listener.
			if (!isReceive) {
				if (type.equals("1") || type.equals("5")) {
					// Within this branch type "5" switches the orange background to green; both
					// types then get the claim text and the claim click listener.
					if (surplusAmount > 0) {
						// 领取橘色取号
						receive = R.drawable.receive_orange;
						if (type.equals("5")) {
							// 领取绿色取号
							receive = R.drawable.receive_green;
						}
						buttonText = "领取";
						holder.actionButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Context ctx = v.getContext();
								// For type "5" a claim first needs PapaPlugin: installed means
								// record the stat and request the code; otherwise unpack and
								// install from bundled data if present, else open papaUrl_ in the
								// system browser.
								if (oemType.equals("5")) {
									if (PapaPlugin.isIntallPapa(ctx)) {
										StatFactory.clickExlusiveGiftGetIt(ctx);
										setOnReceiveCdk(cdkId, 0);
									} else {
										StatFactory.clickExclusiveGift(ctx);
										if (PapaPlugin.existPapaData(ctx)) {
											PapaPlugin.unzipDataAndInstallPapa(ctx);
										} else {
											IntentUtil.getInstance(ctx).goSysBrowser(ctx, papaUrl_);
										}
									}
								} else if (oemType.equals("1")) {
									setOnReceiveCdk(cdkId, 0);
								}
							}
						});
					} else {
						// 置灰
						receive = R.drawable.receive_gray;
						// No click listener is set here, so the sold-out button keeps the
						// detail-screen listener from above.
						buttonText = "已领完";
					}
				} else {
					// 领取橘色取号
					receive = R.drawable.receive_orange;
					// Unreceived types other than "1" and "5" show the orange claim button but
					// keep the detail-screen listener rather than a direct claim.
					buttonText = "领取";
				}
			} else {
				// Already received: types "1" and "5" show "查看" (view), and a tap calls
				// setOnReceiveCdk(id, 1), where action 1 marks a view request as opposed to 0 for
				// a claim.
				if (type.equals("1") || type.equals("5")) {
					// 查看橘色
					receive = R.drawable.receive_orange;
					buttonText = "查看";
					holder.actionButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setOnReceiveCdk(cdkId, 1);
						}
					});
				}
			}
			// Background and text are written last, once, from whichever branch ran, so every bind
			// resets both on a recycled button.
			holder.actionButton.setBackgroundResource(receive);
			holder.actionButton.setText(buttonText);

			// convertView is already non-null at this point, since it was inflated above when
			// missing; the check always passes here.
			if (convertView != null) {
				convertView.setOnClickListener(mAcionListener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Binds one owned code row: the code text, an active copy button or an expired state with a
	 * delete action, and a row tap that opens the detail screen.
	 */
	private View getGiftPackageItemView(int position, View convertView, ViewGroup parent) {
		GiftPackageItemViewHolder holder;
		if (convertView != null) {
			holder = (GiftPackageItemViewHolder) convertView.getTag();

		} else {
			holder = new GiftPackageItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_welcome_item_gift_package_item, null);
			holder.dividerTop = convertView.findViewById(R.id.dividerTop);
			holder.icon = (ImageView) convertView.findViewById(R.id.forum_icon);
			holder.name = (TextView) convertView.findViewById(R.id.forum_name);
			holder.desc = (TextView) convertView.findViewById(R.id.forumDescTv);
			holder.cdkNum = (TextView) convertView.findViewById(R.id.cdkNum);
			holder.deleteLayout = convertView.findViewById(R.id.deleteLayout);
			holder.actionButton = (Button) convertView.findViewById(R.id.actionButton);
			convertView.setTag(holder);
		}
		try {
			GiftPackageItem item = (GiftPackageItem) getItem(position);
			if (item.showDivider) {
				holder.dividerTop.setVisibility(View.VISIBLE);

			} else {
				holder.dividerTop.setVisibility(View.GONE);
			}

			// A null bean or null type throws NullPointerException inside the try; the catch
			// prints it and the row stays partly bound.
			OemOemBean oem = item.bean;
			String icon = oem.getOem_icon(); // 图标
			String title = oem.getOem_name(); // 大标题
			String desc = oem.getOem_title();// 描述
			String type = oem.getOem_type(); // 礼包类型
			String cdkCode = oem.getCdk_code(); // 礼包cdk
			String cdkId = oem.getCdk_id();
			String oemId = oem.getOemId();
			final boolean expired = oem.isExpire(); // 是否过期

			holder.name.setText(title);
			holder.desc.setText(desc);
			holder.cdkNum.setText(cdkCode);
			int tagResId = R.drawable.main_normal_icon;

			// Type "5" has no branch here, unlike in getGiftItemView, so it keeps the default
			// tagResId.
			if (type.equals("3")) {
				tagResId = R.drawable.icon_oem_exclusive_default;
			} else if (type.equals("4")) {
				tagResId = R.drawable.icon_oem_exchange_default;
			} else if (type.equals("2")) {
				tagResId = R.drawable.icon_oem_new_gamer_default;
			} else if (type.equals("1")) {
				tagResId = R.drawable.icon_oem_activity_default;
			}
			ImageLoader.loadAsBitmap(holder.icon, icon);
			View.OnClickListener mAcionListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			};

			int receive = R.drawable.receive_gray;
			String buttonText = "复制";
			final String cdkCode_ = cdkCode;
			final String cdkId_ = cdkId;
			final String oemId_ = oemId;
			// Not expired: the delete area is hidden and a tap copies the code through
			// ForumUtil.copyToClickBoard.
			if (!expired) {
				// 点击复制
				holder.deleteLayout.setVisibility(View.GONE);
				receive = R.drawable.receive_orange;
				buttonText = "复制";
				holder.actionButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ForumUtil.copyToClickBoard(v.getContext(), cdkCode_);
					}
				});
			} else {
				// 置灰
				receive = R.drawable.receive_gray;
				buttonText = "已过期";
				holder.deleteLayout.setVisibility(View.VISIBLE);
				// The expired path clears the button's listener so a recycled row cannot still
				// copy the previous item's code.
				holder.actionButton.setOnClickListener(null);
				// Delete reports the cdk id, not the oem id, to the listener; nothing happens when
				// no listener is set.
				holder.deleteLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mForumListener != null) {
							mForumListener.onOemDelete(cdkId_);
						}
					}
				});

			}
			holder.actionButton.setBackgroundResource(receive);
			holder.actionButton.setText(buttonText);

			// The row tap opens details by oem id, unlike the delete action, which reports the cdk
			// id.
			if (convertView != null) {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						OemDetailBean oemDetail = new OemDetailBean();
						oemDetail.setId(oemId_);
						ForumUtil.goOemDetailActivity(v.getContext(), oemDetail);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// 加载中或者网络错误
	private View getGiftLoadingUiView(int position, View convertView, ViewGroup parent) {
		// Footer row that shows loading, failure or nothing, depending on GiftLoadingUi.type.
		GiftLoadingUiViewHolder holder;
		if (convertView != null) {
			holder = (GiftLoadingUiViewHolder) convertView.getTag();

		} else {
			holder = new GiftLoadingUiViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_list_loading_footer, null);
			holder.loadingV = convertView.findViewById(R.id.loadingLayout);
			holder.loadingFailV = convertView.findViewById(R.id.loadingFailLayout);
			holder.relodingimag = (ImageView) convertView.findViewById(R.id.relodingimag);
			holder.lodingBackImage = (ImageView) convertView.findViewById(R.id.lodingBackImage);
			holder.setNetwork = (ImageView) convertView.findViewById(R.id.setNetwork);
			holder.failedMessage = (TextView) convertView.findViewById(R.id.failedMessage);
			holder.setting = (TextView) convertView.findViewById(R.id.setting);
			convertView.setTag(holder);
		}
		try {
			GiftLoadingUi item = (GiftLoadingUi) getItem(position);
			if (item != null) {

				String msg = item.msg;

				// Every part is hidden first, so only the views the current type turns on are
				// visible even when a recycled row showed another state.
				holder.loadingV.setVisibility(View.GONE);
				holder.loadingFailV.setVisibility(View.GONE);
				holder.relodingimag.setVisibility(View.GONE);
				holder.lodingBackImage.setVisibility(View.GONE);
				holder.setNetwork.setVisibility(View.GONE);
				holder.failedMessage.setVisibility(View.GONE);
				holder.setting.setVisibility(View.GONE);

				holder.setNetwork.setImageResource(R.drawable.btn_refresh);
				holder.relodingimag.setImageResource(R.drawable.icon_no_rec);

				// Type 1 reveals the failure layout and adds the message only when msg is not
				// empty; type 2 and any other value leave everything hidden.
				if (item.type == 0) {
					holder.loadingV.setVisibility(View.VISIBLE);

				} else if (item.type == 1) {
					holder.loadingFailV.setVisibility(View.VISIBLE);
					if (StringUtils.isNotEmpty(msg)) {
						holder.failedMessage.setVisibility(View.VISIBLE);
						holder.failedMessage.setText(msg);
					}
				} else if (item.type == 2) {

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// viewtype = 12，帖子个人信息
	private View getPostProfileView(int position, View convertView, ViewGroup parent) {

		return convertView;
	}

	// viewtype = 2, 置顶帖子
	private View getPostTopView(int position, View convertView, ViewGroup parent) {
		// Unlike most binders, the holder setup also sits inside the try, so an inflate or cast
		// failure is printed too and convertView is returned as it stands.
		try {
			ForumTopViewHolder holder;
			if (convertView != null) {
				holder = (ForumTopViewHolder) convertView.getTag();

			} else {
				holder = new ForumTopViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_top, null);
				holder.subject = (TextView) convertView.findViewById(R.id.forum_post_subject);
				holder.stickie = (ImageView) convertView.findViewById(R.id.forum_post_stickie);
				holder.forum_post_best = (ImageView) convertView.findViewById(R.id.forum_post_best);
				holder.forum_post_pic = (ImageView) convertView.findViewById(R.id.forum_post_pic);
				holder.forum_post_video = (ImageView) convertView.findViewById(R.id.forum_post_video);
				convertView.setTag(holder);
			}
			// Each flag both shows and hides its view, so recycled rows never keep icons from an
			// earlier post.
			PostTop item = (PostTop) getItem(position);
			if (item != null) {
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
				// The click builds a new ForumPostsBean holding only the pid and opens the post
				// screen directly, without going through mForumListener.
				final int pid = item.pid;
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
						bean.setPid(pid);
						ForumUtil.goForumPostActivity(v.getContext(), bean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 3，帖子个人信息
	private View getPostHeaderView(int position, View convertView, ViewGroup parent) {
		// Binds the author block of a post: divider, nickname and color, relative time, sticky and
		// moderator icons, best-answer flag, and click handlers.
		PostHeaderViewHolder holder;
		if (convertView != null) {
			holder = (PostHeaderViewHolder) convertView.getTag();

		} else {
			holder = new PostHeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_header, null);
			holder.dividerV = convertView.findViewById(R.id.forum_post_divider);
			holder.avatarV = (ImageView) convertView.findViewById(R.id.forum_post_avatar_src);
			holder.nicknameV = (TextView) convertView.findViewById(R.id.forum_post_nickname);
			holder.addTimeV = (TextView) convertView.findViewById(R.id.forum_post_add_time);
			holder.stickieV = (ImageView) convertView.findViewById(R.id.forum_post_stickie);
			holder.moderatorV = (ImageView) convertView.findViewById(R.id.forum_post_moderator);
			holder.forumExtFuncV = (RelativeLayout) convertView.findViewById(R.id.forumExtFunc);
			holder.flagBestAnswerV = (ImageView) convertView.findViewById(R.id.flagBestAnswer);
			convertView.setTag(holder);
		}
		try {
			PostHeader item = (PostHeader) getItem(position);
			if (item != null) {
				// The extra-function area is hidden on every bind, yet it still gets the delete
				// click handler below.
				holder.forumExtFuncV.setVisibility(View.GONE);
				// Only solveFlag 1 shows the best-answer flag; 0 and any other value hide it.
				switch (item.solveFlag) {
				case 1:
					holder.flagBestAnswerV.setVisibility(View.VISIBLE);
					break;
				default:
					holder.flagBestAnswerV.setVisibility(View.GONE);
					break;
				}
				if (item.removeDivider) {
					holder.dividerV.setVisibility(View.GONE);
				} else {
					holder.dividerV.setVisibility(View.VISIBLE);
				}
				holder.nicknameV.setText(item.nickName);
				// Seconds are turned into milliseconds before formatting, for example 60 becomes
				// 60000; long arithmetic keeps large timestamps from overflowing.
				holder.addTimeV.setText(DateUtils.FormatForDownloadTime(item.timestamps * 1000));
				if (item.isTop) {
					holder.stickieV.setVisibility(View.VISIBLE);
				} else {
					holder.stickieV.setVisibility(View.GONE);
				}

				// The moderator color and icon are set in both branches, so a recycled row is
				// always reset.
				if (item.isModerator) {
					holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname_moderator));
					holder.moderatorV.setVisibility(View.VISIBLE);
				} else {
					holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname));
					holder.moderatorV.setVisibility(View.GONE);
				}

				ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);
				int pid = item.pid;
				// A tap on the whole row reports the post id through onGoForumPost.
				setOnGoFurumPost(convertView, pid);
				// setonDelete receives the post id in its parameter named fid and passes it to
				// onDelete.
				setonDelete(holder.forumExtFuncV, pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// viewtype = 4，帖子主题
	private View getPostSubjectView(int position, View convertView, ViewGroup parent) {
		// Binds the post subject through setCustomTextView and makes the row open the post on tap.
		PostSubjectViewHolder holder;
		if (convertView != null) {
			holder = (PostSubjectViewHolder) convertView.getTag();

		} else {
			holder = new PostSubjectViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_subject, null);
			holder.bestV = (ImageView) convertView.findViewById(R.id.forum_post_best);
			holder.subjectV = (TextView) convertView.findViewById(R.id.forum_post_subject);
			convertView.setTag(holder);
		}
		try {
			PostSubject item = (PostSubject) getItem(position);
			if (item != null) {
				setCustomTextView(holder.subjectV, item.subject, item.isBest, item.isAsk, item.askMoney,item.tagInfos);
				int pid = item.pid;
				setOnGoFurumPost(convertView, pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The tag text is merged into the message first; the spans are then built over that merged
	 * string, and the tag styling is finally applied to that SpannableString, so tags can only be
	 * styled after the text and spans exist.
	 */
	private void setCustomTextView(TextView tv, String message,boolean isBest,boolean isAsk,String askMoney, List<TagInfo> taginfos) {
		message = ForumUtil.attachPostBeanTag(message, taginfos);
		SpannableString ss = ForumUtil.setTextViewSpan(tv, message, isBest, isAsk, askMoney);
		ForumUtil.setPostBeanTag(tv, ss, taginfos);
	}

	// viewtype = 5, 帖子内容
	private View getPostMessageView(int position, View convertView, ViewGroup parent) {

		// Same binding as the subject row, but startWithBest fills the isBest argument of
		// setCustomTextView.
		PostMessageViewHolder holder;
		if (convertView != null) {
			holder = (PostMessageViewHolder) convertView.getTag();

		} else {
			holder = new PostMessageViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_message, null);
			holder.messageV = (TextView) convertView.findViewById(R.id.forum_post_message);
			convertView.setTag(holder);
		}
		try {
			PostMessage item = (PostMessage) getItem(position);
			if (item != null) {
				setCustomTextView(holder.messageV, item.message,item.startWithBest,item.isAsk,item.askMoney,item.tagInfos);
				int pid = item.pid;
				setOnGoFurumPost(convertView, pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 6, 帖子缩略图
	private View getPostImageThumbnailView(int position, View convertView, ViewGroup parent) {
		// Delegates the three-slot thumbnail layout to processImageThumbnailContent and makes the
		// row open the post.
		PostImageThumbnailViewHolder holder;
		if (convertView != null) {
			holder = (PostImageThumbnailViewHolder) convertView.getTag();

		} else {
			holder = new PostImageThumbnailViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_image_thumbnail, null);
			holder.imgContainerV = (RelativeLayout) convertView.findViewById(R.id.forum_post_media_container);
			holder.imgCountV = (TextView) convertView.findViewById(R.id.images_count);

			convertView.setTag(holder);
		}
		try {
			PostImageThumbnail item = (PostImageThumbnail) getItem(position);
			if (item != null) {
				processImageThumbnailContent(holder.imgContainerV, item);
				int pid = item.pid;
				setOnGoFurumPost(convertView, pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 7, 帖子视频缩略图
	private View getPostVideoThumbnailView(int position, View convertView, ViewGroup parent) {
		// Video thumbnail row; it shares the f_post_item_video layout with getPostVideoView, but
		// each has its own view type and so its own recycle pool.
		PostVideoThumbnailViewHolder holder;
		if (convertView != null) {
			holder = (PostVideoThumbnailViewHolder) convertView.getTag();

		} else {
			holder = new PostVideoThumbnailViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_video, null);
			holder.coverV = (ImageView) convertView.findViewById(R.id.cover);
			holder.playV = (ImageView) convertView.findViewById(R.id.play);
			convertView.setTag(holder);
		}
		try {
			PostVideoThumbnail item = (PostVideoThumbnail) getItem(position);
			if (item != null) {
				// The height comes from screen width minus two margins of 16dp + 1, divided by
				// 1.8; for example 1080 pixels at density 3 gives (1080 - 98) / 1.8 = 545.
				int itemHeight = getDefaultHeightOfPostVideoThumbnail();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
				holder.coverV.setLayoutParams(params);
				String url = item.videoSrc;
				String thumbnail = item.thumnailUrl;
				if (holder.coverV != null) {
					holder.coverV.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageLoader.load(holder.coverV, thumbnail);
				}
				// The position is passed as a string and parsed back in the click handler; the
				// listener receives the list position, not the video URL.
				setOnGoPostVideoPlayer(holder.coverV, url, "" + position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 8, 帖子图片
	private View getPostImageView(int position, View convertView, ViewGroup parent) {
		// Binds one full-width post image, sized from the cache when this URL was loaded before,
		// otherwise by a Glide target that measures the bitmap.
		PostImageViewHolder holder;
		if (convertView != null) {
			holder = (PostImageViewHolder) convertView.getTag();

		} else {
			holder = new PostImageViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_image, null);
			holder.imgV = (ImageView) convertView.findViewById(R.id.img);
			holder.imgTagGifV = (TextView) convertView.findViewById(R.id.img_tag_gif);
			convertView.setTag(holder);
		}
		try {
			PostImage item = (PostImage) getItem(position);
			if (item != null) {
				// A cache hit sets the exact width and height before loading, so the row does not
				// resize when the image arrives.
				ImageParam imageParam = getParam(item.imgUrl);
				if (imageParam != null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageParam.width, imageParam.height);
					holder.imgV.setLayoutParams(params);
					ImageLoader.load(holder.imgV, item.imgUrl);
				} else {
					// On a cache miss the target first applies a minimum height, then sizes the
					// view to the bitmap's aspect ratio and records the size for later binds.
					displayImage(item.imgUrl, getPostImageViewTarget(item.imgUrl, holder.imgV));
				}
				// Set up on both paths, so a tap opens the large image previewer at imgIndex
				// within imgUrlLarge.
				ForumUtil.setShowLargeImagePreviwer(holder.imgV, item.imgIndex, item.imgUrlLarge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 9, 帖子视频
	private View getPostVideoView(int position, View convertView, ViewGroup parent) {
		PostVideoViewHolder holder;
		if (convertView != null) {
			holder = (PostVideoViewHolder) convertView.getTag();

		} else {
			holder = new PostVideoViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_video, null);
			holder.coverV = (ImageView) convertView.findViewById(R.id.cover);
			holder.playV = (ImageView) convertView.findViewById(R.id.play);
			convertView.setTag(holder);
		}
		try {
			PostVideo item = (PostVideo) getItem(position);
			if (item != null) {
				int itemHeight = getDefaultHeightOfPostVideo();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
				holder.coverV.setLayoutParams(params);
				String url = item.videoUrl;
				String thumbnail = item.imgUrl;
				if (holder.coverV != null) {
					holder.coverV.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageLoader.load(holder.coverV, thumbnail);
				}
				setOnGoPostVideoPlayer(holder.coverV, url, "" + position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 10, 评测
	private View getPostGameView(int position, View convertView, ViewGroup parent) {

		// Binds the game card: fixed button width, name, description, formatted size, rounded icon
		// and tag chips.
		PostGameViewHolder holder;
		if (convertView != null) {
			holder = (PostGameViewHolder) convertView.getTag();

		} else {
			holder = new PostGameViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_game, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.mgListviewItemIcon);
			holder.name = (TextView) convertView.findViewById(R.id.mgListviewItemAppname);
			holder.btn = (ImageView) convertView.findViewById(R.id.mgListviewItemInstall);
			holder.size = (TextView) convertView.findViewById(R.id.mgListviewItemSize);
			holder.describe = (TextView) convertView.findViewById(R.id.mgListviewItemDescribe);
			holder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);

			holder.tipsLayout = (LinearLayout) convertView.findViewById(R.id.tipsLayout);
			holder.appSize = (TextView) convertView.findViewById(R.id.appSize);
			holder.lodingInfo = (TextView) convertView.findViewById(R.id.loding_info);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.progressBarZip = (ProgressBar) convertView.findViewById(R.id.progressBarZip);
			holder.line = convertView.findViewById(R.id.line);
			holder.relateLayoutApp = convertView.findViewById(R.id.relateLayoutApp);
			convertView.setTag(holder);
		}
		try {
			PostGame item = (PostGame) getItem(position);

			if (item != null) {
				GameInfo gameInfo = item.gameInfo;

				holder.btn.setImageResource(R.drawable.download_game);
				// 60dp plus 1 pixel before truncation, so at density 3 the width is (int)181.0 =
				// 181 pixels.
				int width_dp = (int) (60 * mContext.getResources().getDisplayMetrics().density + 1);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.btn.getLayoutParams();
				layoutParams.width = width_dp;
				holder.btn.setLayoutParams(layoutParams);

				holder.name.setText(gameInfo.getGame_name());
				holder.describe.setText(gameInfo.getGame_desc());

				String gameSize = gameInfo.getGame_size();

				if (!StringUtils.isEmpty(gameSize)) {
					// The size string is taken as megabytes, so "12.5" becomes 12.5 × 1024 × 1024
					// = 13107200 bytes before formatting. An empty string leaves the size text as
					// the recycled row had it, and a non-numeric one throws into the catch.
					long appSize = (long) (Double.parseDouble(gameSize) * 1024 * 1024);
					holder.size.setText(StringUtils.FormatFileSize(appSize));
				}

				// The icon is loaded with a rounded-corner transform of radius 4.
				ImageLoader.load(holder.icon, gameInfo.getGame_ico_remote(), new GlideRoundTransform(mContext, 4));

				List<GameTagInfo> tipBeans = gameInfo.getGame_tag_info();
				ForumUtil.addTipsInView(tipBeans, holder.tipsLayout, mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// viewtype = 11, 帖子底部
	private View getPostFooterView(int position, View convertView, ViewGroup parent) {
		// Binds counts, praise state and click actions for the bottom bar of a post.
		PostFooterViewHolder holder;
		if (convertView != null) {
			holder = (PostFooterViewHolder) convertView.getTag();

		} else {
			holder = new PostFooterViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_post_item_footer, null);
			holder.fnameV = (TextView) convertView.findViewById(R.id.forum_name);
			holder.postViewV = (TextView) convertView.findViewById(R.id.forum_post_view);
			holder.postCommentV = (TextView) convertView.findViewById(R.id.forum_post_commit);
			holder.postPraiseV = (TextView) convertView.findViewById(R.id.forum_post_praise);
			convertView.setTag(holder);
		}
		try {
			PostFooter item = (PostFooter) getItem(position);

			if (item != null) {
				if (item.isShowFooterDivider) {
					// The divider is looked up by id on each bind rather than cached in the
					// holder.
					convertView.findViewById(R.id.post_footer_divider).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.post_footer_divider).setVisibility(View.GONE);
				}
				holder.fnameV.setText(item.fname);
				// The whole parent of the forum name is hidden when fname is empty, not just the
				// text.
				if (StringUtils.isEmpty(item.fname)) {
					((ViewGroup) holder.fnameV.getParent()).setVisibility(View.GONE);
				} else {
					((ViewGroup) holder.fnameV.getParent()).setVisibility(View.VISIBLE);
				}
				// The counts are passed as strings with "0" as the fallback value for
				// setTextViewValue.
				ForumUtil.setTextViewValue(holder.postViewV, "" + item.viewTotal, "0");
				ForumUtil.setTextViewValue(holder.postCommentV, "" + item.commentTotal, "0");
				// Praise icon and count are refreshed on the whole row here and again on the
				// praise parent below; both look up the same ids.
				refreshPraiseView(convertView, item.isPraise, item.praiseTotal);

				// This direct onPraise listener is replaced a few lines later by setOnPraise on
				// the same view; setOnClickListener keeps only the last listener, so taps get the
				// animation and the login check.
				final int pid = item.postId;
				((View) holder.postPraiseV.getParent()).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mForumListener != null) {
							mForumListener.onPraise(pid);
						}
					}
				});
				// Taps elsewhere on the footer open the post through onGoForumPost with postId.
				setOnGoFurumPost(convertView, pid);
				refreshPraiseView((View) holder.postPraiseV.getParent(), item.isPraise, item.praiseTotal);
				setOnPraise((View) holder.postPraiseV.getParent(), pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 13, 评论头部
	private View getCommentHeaderView(int position, View convertView, ViewGroup parent) {
		// Binds a comment's author line and wires the reply button to toggle the
		// CommentReplyPopWindow for this comment.
		CommentHeaderViewHolder holder;
		if (convertView != null) {
			holder = (CommentHeaderViewHolder) convertView.getTag();

		} else {
			holder = new CommentHeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_comment_item_header, null);
			holder.avatarV = (ImageView) convertView.findViewById(R.id.comment_avatar_src);
			holder.nicknameV = (TextView) convertView.findViewById(R.id.comment_nickname);
			holder.addTimeV = (TextView) convertView.findViewById(R.id.comment_add_time);
			holder.replyV = (ImageView) convertView.findViewById(R.id.comment_reply);
			holder.floorV = (TextView) convertView.findViewById(R.id.comment_floor);

			holder.postHostV = (ImageView) convertView.findViewById(R.id.forum_post_host);
			holder.moderatorV = (ImageView) convertView.findViewById(R.id.forum_post_moderator);
			holder.flagBestAnswerV = (ImageView) convertView.findViewById(R.id.flagBestAnswer);
			convertView.setTag(holder);
		}
		try {
			CommentHeader item = (CommentHeader) getItem(position);

			if (item != null) {
				switch (item.solveFlag) {
				case 1:
					holder.flagBestAnswerV.setVisibility(View.VISIBLE);
					break;
				default:
					holder.flagBestAnswerV.setVisibility(View.GONE);
					break;
				}
				holder.nicknameV.setText(item.nickName);
				// Seconds are converted to milliseconds, as in the post header.
				holder.addTimeV.setText(DateUtils.FormatForDownloadTime(item.timestamps * 1000));
				ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);

				if (item.isPostHost) {
					holder.postHostV.setVisibility(View.VISIBLE);
				} else {
					holder.postHostV.setVisibility(View.GONE);
				}
				if (item.isModerator) {
					holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname_moderator));
					holder.moderatorV.setVisibility(View.VISIBLE);
				} else {
					holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname));
					holder.moderatorV.setVisibility(View.GONE);
				}

				String floorStr = "";
				// Floors 1 and 2 have dedicated strings; any other value, including 0 or
				// negatives, goes through the formatted f_floor string, for example floor 5
				// formats with 5.
				if (item.floor == 1) {
					floorStr = mContext.getResources().getString(R.string.f_floor_1st);
				} else if (item.floor == 2) {
					floorStr = mContext.getResources().getString(R.string.f_floor_2nd);
				} else {
					floorStr = mContext.getResources().getString(R.string.f_floor, item.floor);
				}
				holder.floorV.setText(floorStr);

				// A tap on the row body cancels a pending reply, while the reply icon gets its own
				// toggle handler.
				setOnCommentReplyCancel(convertView);
				setOnCommentReply(holder.replyV, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 14, 评论文本
	private View getCommentMessageView(int position, View convertView, ViewGroup parent) {
		// Binds the comment text; a plain tap cancels a pending reply and a long press opens the
		// comment function popup.
		CommentMessageViewHolder holder;
		if (convertView != null) {
			holder = (CommentMessageViewHolder) convertView.getTag();

		} else {
			holder = new CommentMessageViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_comment_item_message, null);
			holder.commentMessageV = (TextView) convertView.findViewById(R.id.comment_message);
			convertView.setTag(holder);
		}
		try {
			CommentMessage item = (CommentMessage) getItem(position);

			if (item != null) {
				holder.commentMessageV.setText(item.message);
				setOnCommentReplyCancel(convertView);
				// The long press is attached to the text view, not the row, so the popup anchors
				// on the message.
				setOnCommentLongClick(holder.commentMessageV, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 15, 评论图片
	private View getCommentImageView(int position, View convertView, ViewGroup parent) {

		// Same sizing scheme as getPostImageView, but the fallback width is the comment column
		// width and cached sizes add 4dp top and bottom margins.
		CommentImageViewHolder holder;
		if (convertView != null) {
			holder = (CommentImageViewHolder) convertView.getTag();

		} else {
			holder = new CommentImageViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.f_comment_item_image, null);
			holder.imgV = (ImageView) convertView.findViewById(R.id.comment_img);

			convertView.setTag(holder);
		}
		try {
			CommentImage item = (CommentImage) getItem(position);

			if (item != null && holder.imgV != null) {
				ImageView imageView = holder.imgV;
				ImageParam imageParam = getParam(item.imgUrl);
				if (imageParam != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageParam.width, imageParam.height);
					// 4dp truncated to pixels, for example 12 at density 3.
					int margin = (int) (4 * mContext.getResources().getDisplayMetrics().density);
					params.setMargins(0, margin, 0, margin);
					imageView.setLayoutParams(params);
					ImageLoader.load(imageView, item.imgUrl);
				} else {
					displayImage(item.imgUrl, getCommentImageViewTarget(item.imgUrl, imageView));
				}
				ForumUtil.setShowLargeImagePreviwer(imageView, item.imgIndex, item.imgUrlLarge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// viewtype = 16，评论区的回复
	private View getCommentMessageReplyView(int position, View convertView, ViewGroup parent) {
		// The whole bind is in the try, including inflation and the holder cast.
		try {
			CommentMessageReplyViewHolder holder;
			if (convertView != null) {
				holder = (CommentMessageReplyViewHolder) convertView.getTag();

			} else {
				holder = new CommentMessageReplyViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.f_comment_item_reply, null);
				holder.replyContainerV = (LinearLayout) convertView.findViewById(R.id.comment_reply_container);
				holder.replyDividerV = convertView.findViewById(R.id.comment_reply_divider);
				holder.replyContentV = (TextView) convertView.findViewById(R.id.comment_reply_content);
				holder.replyMoreV = (TextView) convertView.findViewById(R.id.comment_reply_more);

				convertView.setTag(holder);
			}
			CommentMessageReply item = (CommentMessageReply) getItem(position);

			if (item != null && item.commentBean != null) {
				List<ForumCommentReplyBean> list = item.commentBean.getReply_list();
				// With no replies the divider is hidden and the container emptied, so a recycled
				// row shows no replies left from another comment.
				if (list == null || list.size() == 0) {
					holder.replyDividerV.setVisibility(View.GONE);
					holder.replyContainerV.removeAllViews();

				} else {
					holder.replyDividerV.setVisibility(View.VISIBLE);
					// Every bind starts collapsed (retracted true), so an expanded list collapses
					// again once the row is rebound.
					processCommentReply(holder.replyContainerV, item, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Section header for the member list; only the title text is bound.
	 */
	private View getMemberHeaderView(int position, View convertView, ViewGroup parent) {
		MemberHeaderViewHolder holder;
		if (convertView != null) {
			holder = (MemberHeaderViewHolder) convertView.getTag();

		} else {
			holder = new MemberHeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_t_member_item_header, null);
			holder.dividerV = convertView.findViewById(R.id.dividerTop);
			holder.sectionTitleV = (TextView) convertView.findViewById(R.id.sectionTitle);

			convertView.setTag(holder);
		}
		try {
			MemberHeader item = (MemberHeader) getItem(position);
			if (item != null) {
				String title = item.title;
				holder.sectionTitleV.setText(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Long-press popup for a comment or reply. showCommentPopWindow fills cid, rid, eventFlag and
	 * nickname before showing it; a button click dispatches to mForumListener using those fields
	 * and then dismiss clears them.
	 */
	public class ForumCommentFuncWindow extends ForumPopupWindow implements OnClickListener {
		public static final int EVENT_FOR_COMMENT = 1;
		public static final int EVENT_FOR_REPLY = EVENT_FOR_COMMENT + 1;
		public static final int EVENT_FOR_REPLY_REPLY = EVENT_FOR_REPLY + 1;
		/**
		 * 1 for a comment, 2 for a reply, 3 for a reply to a reply; for 3 the three dispatch
		 * methods do nothing.
		 */
		int eventFlag;// 1,comment; 2,reply
		int cid;
		String nickname;

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public int getEventFlag() {
			return eventFlag;
		}

		public void setEventFlag(int eventFlag) {
			this.eventFlag = eventFlag;
		}

		View delete;

		public View getDelete() {
			return delete;
		}

		public void setDelete(View delete) {
			this.delete = delete;
		}

		View comment;
		View report;
		View divider1;
		View divider2;

		public int getCid() {
			return cid;
		}

		public void setCid(int cid) {
			this.cid = cid;
		}

		public int getRid() {
			return rid;
		}

		public void setRid(int rid) {
			this.rid = rid;
		}

		int rid;

		/**
		 * The attributes and views are set up once here; the adapter reuses one instance for every
		 * long press.
		 */
		public ForumCommentFuncWindow(Context context) {
			super(context);
			setupAttrs();
			initViews();
		}

		void setupAttrs() {
			// Animation style 0 and non-focusable: the popup appears without a transition and does
			// not take key focus from the window below.
			setAnimationStyle(0);
			setFocusable(false);
		}

		private void initViews() {

			final View view = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_popupwindow_layout, null);
			delete = view.findViewById(R.id.btn_forum_comment_delete);
			divider1 = view.findViewById(R.id.divider_forum_comment_1);
			comment = view.findViewById(R.id.btn_forum_comment);
			divider2 = view.findViewById(R.id.divider_2);
			report = view.findViewById(R.id.btn_forum_report);

			delete.setOnClickListener(this);
			comment.setOnClickListener(this);
			report.setOnClickListener(this);

			setContentView(view);

			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		}

		/**
		 * Makes delete, comment and report visible again; the dividers are left as they are.
		 */
		public void resetVisibility() {
			if (delete != null) {
				delete.setVisibility(View.VISIBLE);
			}
			if (comment != null) {
				comment.setVisibility(View.VISIBLE);
			}
			if (report != null) {
				report.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * The delete button and its divider move together; any visibility other than VISIBLE hides
		 * the divider with GONE.
		 */
		public void setDeleteVisibility(int visibility) {
			if (delete != null) {
				delete.setVisibility(visibility);
			}
			if (visibility == View.VISIBLE) {
				divider1.setVisibility(View.VISIBLE);
			} else {
				divider1.setVisibility(View.GONE);
			}
		}

		public void setCommentVisibility(int visibility) {
			if (comment != null) {
				comment.setVisibility(visibility);
			}
		}

		/**
		 * Report and its divider move together, in the same way as setDeleteVisibility.
		 */
		void setReportVisibility(int visibility) {
			if (report != null) {
				report.setVisibility(visibility);
			}
			if (visibility == View.VISIBLE) {
				divider2.setVisibility(View.VISIBLE);
			} else {
				divider2.setVisibility(View.GONE);
			}
		}

		/**
		 * A comment event sends cid and nickname; a reply event also sends rid.
		 */
		void onComment() {
			if (mForumListener != null) {
				if (eventFlag == EVENT_FOR_COMMENT) {
					mForumListener.onCommentReply(cid, nickname);
				} else if (eventFlag == EVENT_FOR_REPLY) {
					mForumListener.onReplyReply(cid, rid, nickname);
				} else if (eventFlag == EVENT_FOR_REPLY_REPLY) {
					// 先不处理这个
				}
			}
		}

		/**
		 * A comment delete sends cid, a reply delete sends only rid.
		 */
		void onDelete() {
			if (mForumListener != null) {
				if (eventFlag == EVENT_FOR_COMMENT) {
					mForumListener.onCommentDelete(cid);
				} else if (eventFlag == EVENT_FOR_REPLY) {
					mForumListener.onReplyDelete(rid);
				} else if (eventFlag == EVENT_FOR_REPLY_REPLY) {
					// 先不处理这个
				}
			}
		}

		/**
		 * Report follows the same split: cid for comments, rid for replies.
		 */
		void onReport() {
			if (mForumListener != null) {
				if (eventFlag == EVENT_FOR_COMMENT) {
					mForumListener.onCommentReport(cid);
				} else if (eventFlag == EVENT_FOR_REPLY) {
					mForumListener.onReplyReport(rid);
				} else if (eventFlag == EVENT_FOR_REPLY_REPLY) {
					// 先不处理这个
				}
			}
		}

		@Override
		public void showAsDropDown(View anchor) {
			// Offsets the popup upward by the anchor height plus 40dp + 1; with a 60 pixel anchor
			// at density 3 the y offset is -60 - 121 = -181, so the popup sits above the anchor.
			int height = (int) (40 * mContext.getResources().getDisplayMetrics().density + 1);
			int yoff = -anchor.getMeasuredHeight() - height;
			showAsDropDown(anchor, 0, yoff);
			clearBackground();
		}

		@Override
		public void dismiss() {
			// The ids and nickname are cleared after every dismissal, so a stale id cannot reach a
			// later click.
			super.dismiss();
			cid = 0;
			rid = 0;
			nickname = "";
		}

		@Override
		public void onClick(View v) {
			// The handler is chosen by clicked view id, and dismiss runs only afterwards, because
			// dismiss zeroes cid and rid that the handlers read.
			int id = v.getId();
			if (id == R.id.btn_forum_comment_delete) {
				onDelete();
			} else if (id == R.id.btn_forum_comment) {
				onComment();
			} else if (id == R.id.btn_forum_report) {
				onReport();
			}
			dismiss();
		}

	}

	/**
	 * Reply popup for a comment header. A click records the clicked view's id and dismisses the
	 * popup; the matching listener call then happens inside dismiss, after the popup has closed.
	 */
	public class CommentReplyPopWindow extends ForumPopupWindow implements OnClickListener {

		/**
		 * Id of the button that closed the popup. It is reset to 0 on each show, so a dismiss
		 * without a button press triggers no action.
		 */
		int mEventId;
		int cid;
		String cNickname;
		/**
		 * The view the popup was last shown against; dismiss makes it clickable and focusable
		 * again.
		 */
		View anchorView;

		public int getCid() {
			return cid;
		}

		public void setCid(int cid) {
			this.cid = cid;
		}

		public String getcNickname() {
			return cNickname;
		}

		public void setcNickname(String cNickname) {
			this.cNickname = cNickname;
		}

		/**
		 * Width and height are fixed here, and showCommentReplyPopWindow later narrows the width
		 * for each hidden button.
		 */
		public CommentReplyPopWindow(Context context) {
			super(context);

			final View view = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_post_a_comment_reply_popwindow, null);

			// 280dp + 1 and 34dp + 1 truncated; at density 2 that is 561 by 69 pixels.
			int width = (int) (280 * mContext.getResources().getDisplayMetrics().density + 1);
			int height = (int) (34 * mContext.getResources().getDisplayMetrics().density + 1);

			setContentView(view);
			setWidth(width);
			setHeight(height);
			setAnimationStyle(R.style.animationCommentReplyPop);
			setEvent(view);
			setFocusable(false);

		}

		private void setEvent(View view) {
			View resolve = view.findViewById(R.id.resolve);
			View report = view.findViewById(R.id.report);
			View reply = view.findViewById(R.id.reply);
			View delete = view.findViewById(R.id.delete);

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener dismisses through the adapter's mPopWindow field, which
					// showCommentReplyPopWindow sets to this same instance.
					mEventId = v.getId();
					mPopWindow.dismiss();
				}
			};
			resolve.setOnClickListener(listener);
			report.setOnClickListener(listener);
			reply.setOnClickListener(listener);
			delete.setOnClickListener(listener);
		}

		@Override
		public void showAsDropDown(View anchor, int xoff, int yoff) {
			// The anchor is stored before showing so that dismiss can restore its clickable and
			// focusable state.
			anchorView = anchor;
			super.showAsDropDown(anchor, xoff, yoff);
			clearBackground();
			// Cleared after showing so that only a button press made while this popup is open sets
			// an event.
			mEventId = 0;
		}

		@Override
		public void dismiss() {
			// The action runs after the popup has closed; each branch checks mForumListener
			// separately, and the report branch sends no comment id.
			super.dismiss();
			if (anchorView != null) {
				anchorView.setClickable(true);
				anchorView.setFocusable(true);
			}
			if (mEventId == R.id.resolve) {
				if (mForumListener != null) {
					mForumListener.onCommentHelpSolve(cid);
				}
			} else if (mEventId == R.id.report) {
				if (mForumListener != null) {
					mForumListener.onReport();
				}
			} else if (mEventId == R.id.reply) {
				if (mForumListener != null) {
					mForumListener.onCommentReply(cid, cNickname);
				}
			} else if (mEventId == R.id.delete) {
				if (mForumListener != null) {
					mForumListener.onCommentDelete(cid);
				}
			}
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * The single receiver of all row and popup actions; every call site checks it for null, so
	 * until it is set every action is a no-op.
	 */
	IForumListener mForumListener;
	/**
	 * Created on first use by showCommentReplyPopWindow and then reused; the reply toggle reads
	 * its anchorView.
	 */
	CommentReplyPopWindow mPopWindow;
	/**
	 * Created on first use by showCommentPopWindow and reused for every comment and reply long
	 * press.
	 */
	ForumCommentFuncWindow mCommentPopWindow;

	/**
	 * Callbacks for row and popup actions; ids are the post, comment or reply ids stored in the
	 * payloads.
	 */
	public interface IForumListener {
		void onPraise(int pid);

		void onDelete(int pid);

		void onReport();

		void onPlayVideo(int position);

		void onReplyLongClick(View v, int rid);

		void onReplyCancel();

		void onReplyDelete(int rid);

		void onReplyReport(int rid);

		void onReplyReply(int cid, int rid, String cNickname);

		void onCommentLongClick(View v, int cid);

		void onCommentDelete(int cid);

		void onCommentReply(int cid, String cNickname);

		void onCommentReport(int cid);

		void onCommentHelpSolve(int cid);

		void onGoForumPost(int fid);

		void onGoForum(int fid);

		void onOemDelete(String cdkId);

		void onReceiveCdk(String cdkId, int cdkAction);
	}

	/**
	 * No-op implementation of every callback, so a caller can extend it and override only the
	 * events it handles.
	 */
	public static class ForumListener implements IForumListener {
		@Override
		public void onPraise(int pid) {
		}

		@Override
		public void onDelete(int pid) {
		}

		@Override
		public void onReport() {
		}

		@Override
		public void onPlayVideo(int position) {
		}

		@Override
		public void onReplyLongClick(View v, int rid) {
		}

		@Override
		public void onReplyCancel() {
		}

		@Override
		public void onReplyDelete(int rid) {
		}

		@Override
		public void onReplyReport(int rid) {
		}

		@Override
		public void onReplyReply(int cid, int rid, String cNickname) {
		}

		@Override
		public void onCommentLongClick(View v, int cid) {
		}

		@Override
		public void onCommentDelete(int cid) {
		}

		@Override
		public void onCommentReply(int cid, String cNickname) {
		}

		@Override
		public void onCommentReport(int cid) {
		}

		@Override
		public void onCommentHelpSolve(int cid) {
		}

		@Override
		public void onGoForumPost(int fid) {
		}

		@Override
		public void onGoForum(int fid) {
		}

		@Override
		public void onOemDelete(String cdkId) {
		}

		@Override
		public void onReceiveCdk(String cdkId, int cdkAction) {
		}
	}

	/**
	 * Replaces any previous listener; rows bound earlier pick up the new one on their next click,
	 * because the click handlers read the field at click time.
	 */
	public void setForumListener(IForumListener forumListener) {
		this.mForumListener = forumListener;
	}

	/**
	 * Sends the given post id through onGoForumPost when tapped; the handler reads mForumListener
	 * at click time.
	 */
	public void setOnGoFurumPost(View v, final int pid) {
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onGoForumPost(pid);
				}
			}
		});
	}

	/**
	 * Sends the forum id through onGoForum; none of the binders shown here attach it.
	 */
	public void setOnGoFurum(View v, final int fid) {
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onGoForum(fid);
				}
			}
		});
	}

	/**
	 * Despite the parameter name, getPostHeaderView passes a post id here, which reaches onDelete
	 * unchanged.
	 */
	public void setonDelete(View v, final int fid) {
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onDelete(fid);
				}
			}
		});
	}

	/**
	 * Each tap plays the scale animation on the praise icon inside the clicked view, so that view
	 * must contain forum_post_praise_icon or findViewById returns null.
	 */
	public void setOnPraise(View v, final int pid) {
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation scaleAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_reset_papa);
				v.findViewById(R.id.forum_post_praise_icon).startAnimation(scaleAnim);
				if (mForumListener != null) {
					Context ctx = v.getContext();
					// With a listener set, a logged-out user gets the toast "用户未登录，请登录" (not
					// logged in, please log in) and onPraise is not called.
					if (!ForumUtil.isLogined(ctx)) {
						ToastUtils.getInstance(ctx).showToastSystem("用户未登录，请登录");
					} else {

						mForumListener.onPraise(pid);
					}
				}
			}
		});
	}

	/**
	 * Does nothing when v is null; otherwise the position string must be numeric, because it is
	 * parsed inside the click.
	 */
	public void setOnGoPostVideoPlayer(View v, String videoSrc, final String position) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int playPosition = Integer.parseInt(position);
					if (mForumListener != null) {
						mForumListener.onPlayVideo(playPosition);
					}
				}
			});
		}
	}

	/**
	 * Plain taps on comment rows cancel any reply in progress through onReplyCancel.
	 */
	public void setOnCommentReplyCancel(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onReplyCancel();
				}
			}
		});
	}

	/**
	 * The reply icon's own tag holds a Boolean meaning the popup was last opened from it. Tap one
	 * on a fresh icon shows the popup; tap two on the same icon only sets the tag to false; tap
	 * three shows it again, unless an outside touch has set isOutSideClose in between.
	 */
	public void setOnCommentReply(View v, final CommentHeader commentHeader) {

		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log("v.setOnClickListener");
				// Opening from a different icon clears the previous anchor's flag, so going back
				// to that icon opens the popup on its first tap.
				if (mPopWindow != null && mPopWindow.anchorView != null) {
					if (mPopWindow.anchorView != v) {
						mPopWindow.anchorView.setTag(false);
					}
				}
				// The first tap ever has no tag; the tag becomes true but the local value stays
				// false, so the popup still opens.
				boolean tag = false;
				if (v.getTag() == null) {
					v.setTag(true);
				} else {
					tag = (Boolean) v.getTag();
				}
				// isOutSideClose covers the case where the popup was closed by a touch outside it:
				// the next tap on the same icon reopens it instead of only flipping the tag.
				if (!tag || isOutSideClose) {
					showCommentReplyPopWindow(v, commentHeader);
					v.setTag(true);
					isOutSideClose = false;
				} else {
					v.setTag(false);
				}

			}
		});
	}

	/**
	 * Long press on a comment notifies the listener and opens the function popup as a comment
	 * event with rid 0.
	 */
	public void setOnCommentLongClick(View v, final CommentMessage commentMessage) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (mForumListener != null) {
					mForumListener.onCommentLongClick(v, commentMessage.commentId);
				}
				showCommentPopWindow(v, ForumCommentFuncWindow.EVENT_FOR_COMMENT, commentMessage.showDelete, commentMessage.showReport, commentMessage.commentId,
						0, commentMessage.nickname);
				// Returning true consumes the long press, so no click fires after it.
				return true;
			}

		});
	}

	/**
	 * Tapping a reply row starts a reply to that reply, carrying the comment id, reply id and the
	 * replier's nickname.
	 */
	public void setOnCommentReplyReply(View v, final int cid, final int rid, final String rNickname) {
		Logger.log("setOnCommentReplyReply", "cid=" + cid + " rid=" + rid + " rNickname=" + rNickname);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onReplyReply(cid, rid, rNickname);
				}
			}
		});
	}

	/**
	 * The listener's onReplyLongClick receives the comment id cid, while the popup gets both cid
	 * and rid as a reply event.
	 */
	public void setOnCommentReplyLongClick(View v, final boolean showDelete, final boolean showReport, final int cid, final int rid, final String nickname) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (mForumListener != null) {
					mForumListener.onReplyLongClick(v, cid);
				}
				showCommentPopWindow(v, ForumCommentFuncWindow.EVENT_FOR_REPLY, showDelete, showReport, cid, rid, nickname);
				return true;
			}

		});
	}

	/**
	 * Forwards a claim (action 0) or view (action 1) request for the given code id; nothing
	 * happens without a listener.
	 */
	public void setOnReceiveCdk(String cdkId, int cdkAction) {
		if (mForumListener != null) {
			mForumListener.onReceiveCdk(cdkId, cdkAction);
		}
	}

	/**
	 * Set by the reply popup's touch interceptor when a touch lands outside both the popup and its
	 * anchor, and cleared by the next reply-icon tap that opens the popup.
	 */
	boolean isOutSideClose = false;

	/**
	 * Rebuilds and positions the reply popup for one comment header: it sets ids, hides unneeded
	 * buttons, narrows the width, and shows the popup to the left of the anchor, centered on it
	 * vertically.
	 */
	private void showCommentReplyPopWindow(View v, CommentHeader commentHeader) {
		if (commentHeader != null) {
			// A popup still open from another comment is dismissed first; that dismiss fires no
			// action, because mEventId is 0 unless a button was pressed.
			if (mPopWindow != null && mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
			if (mPopWindow == null) {
				mPopWindow = new CommentReplyPopWindow(mContext);
			}
			mPopWindow.setCid(commentHeader.commentId);
			mPopWindow.setcNickname(commentHeader.nickName);
			// Each hidden button subtracts 68dp + 1. At density 2, hiding adopt and report gives
			// 561 - 137 - 137 = 287 pixels.
			int width = (int) (280 * mContext.getResources().getDisplayMetrics().density + 1);
			int height = (int) (34 * mContext.getResources().getDisplayMetrics().density + 1);
			int itembWidth = (int) (68 * mContext.getResources().getDisplayMetrics().density + 1);

			if (commentHeader.showAdoptBtn) {
				mPopWindow.getContentView().findViewById(R.id.resolve).setVisibility(View.VISIBLE);
			} else {
				mPopWindow.getContentView().findViewById(R.id.resolve).setVisibility(View.GONE);
				width = width - itembWidth;
			}

			if (commentHeader.showReport) {
				mPopWindow.getContentView().findViewById(R.id.report).setVisibility(View.VISIBLE);
			} else {
				mPopWindow.getContentView().findViewById(R.id.report).setVisibility(View.GONE);
				width = width - itembWidth;
			}

			if (commentHeader.showDelete) {
				mPopWindow.getContentView().findViewById(R.id.delete).setVisibility(View.VISIBLE);
			} else {
				mPopWindow.getContentView().findViewById(R.id.delete).setVisibility(View.GONE);
				width = width - itembWidth;
			}
			mPopWindow.setWidth(width);

			// A negative x offset equal to the popup width puts its right edge at the anchor's
			// left edge.
			int xoff = mPopWindow.getWidth();
			int yoff = mPopWindow.getHeight();
			xoff = -xoff;
			if (yoff == 0) {
				yoff = height;
			}
			// The popup's top starts at the anchor's bottom, so moving up by half of each height
			// aligns their centers; with a height of 69 and a 48 pixel anchor, yoff is -(34 + 24)
			// = -58 in integer division.
			yoff = -(yoff / 2 + v.getMeasuredHeight() / 2);
			mPopWindow.showAsDropDown(v, xoff, yoff);

			// 让空白区域可点
			mPopWindow.setTouchInterceptor(new OnTouchListener() {
				// Touches inside the popup and touches on the anchor leave the flag alone;
				// returning false lets the popup keep its normal touch handling.
				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					Logger.log("mPopWindow.setTouchInterceptor", event.toString());
					if (checkOutSideTouch(mPopWindow, event)) {
						if (!checkViewTouch(v, event)) {
							isOutSideClose = true;
						}
					}
					return false;
				}
			});
		}
	}

	// 判断是否在PopupWindow外点击
	private boolean checkOutSideTouch(PopupWindow w, MotionEvent ev) {
		// Outside means the touch is not within the content view's on-screen rectangle; it returns
		// false when the window, event or content view is null.
		boolean outSide = false;
		if (w != null && ev != null) {
			View v = w.getContentView();
			if (v != null) {
				outSide = !checkViewTouch(v, ev);
			}
		}
		return outSide;
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen rectangle using strict
	 * comparisons. A view at (100, 200) sized 50 by 40 contains a touch at (120, 230), but not one
	 * at (100, 230) on its left edge.
	 */
	private boolean checkViewTouch(View v, MotionEvent ev) {
		boolean inside = false;
		if (v != null) {
			int[] xy = new int[2];
			v.getLocationOnScreen(xy);
			int touchX = (int) ev.getRawX();
			int touchY = (int) ev.getRawY();
			if (xy[0] < touchX && xy[1] < touchY) {
				if (touchX < xy[0] + v.getWidth() && touchY < xy[1] + v.getHeight()) {
					inside = true;
				}
			}
		}
		return inside;
	}

	/**
	 * Sets the shared function popup's ids, event type and button visibility before showing; the
	 * comment button's visibility is not touched here.
	 */
	void showCommentPopWindow(View v, int eventFlag, boolean showDelete, boolean showReport, int cid, int rid, String nickname) {


		if (mCommentPopWindow == null) {
			mCommentPopWindow = new ForumCommentFuncWindow(mContext);
		}
		mCommentPopWindow.setCid(cid);
		mCommentPopWindow.setRid(rid);
		mCommentPopWindow.setEventFlag(eventFlag);
		if (showDelete) {
			mCommentPopWindow.setDeleteVisibility(View.VISIBLE);
		} else {
			mCommentPopWindow.setDeleteVisibility(View.GONE);
		}
		if (showReport) {
			mCommentPopWindow.setReportVisibility(View.VISIBLE);
		} else {
			mCommentPopWindow.setReportVisibility(View.GONE);
		}
		// A null or empty nickname becomes "", so the listener never receives null from this
		// popup.
		if (StringUtils.isEmpty(nickname)) {
			nickname = "";
		}
		mCommentPopWindow.setNickname(nickname);
		mCommentPopWindow.showAsDropDown(v);
	}

	// viewtype = 17
	private View getMemberMyView(int position, View convertView, ViewGroup parent) {
		// Binds the user's own member row; the null avatar becomes the text "null" through the
		// concatenation, and the follow views are looked up but not changed.
		MemberMyViewHolder holder;
		if (convertView != null) {
			holder = (MemberMyViewHolder) convertView.getTag();

		} else {
			holder = new MemberMyViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_t_member_item_my, null);
			holder.avatarV = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nickNameV = (TextView) convertView.findViewById(R.id.nickName);
			holder.descV = (TextView) convertView.findViewById(R.id.desc);
			holder.followV = (RelativeLayout) convertView.findViewById(R.id.follow);
			holder.followImgV = (ImageView) convertView.findViewById(R.id.followImg);
			holder.followedImgV = (ImageView) convertView.findViewById(R.id.followedImg);
			convertView.setTag(holder);
		}
		try {

			MemberMy item = (MemberMy) getItem(position);
			if (item != null) {
				ImageLoader.loadAsBitmap(holder.avatarV, "" + item.avatarSrc);
				holder.nickNameV.setText(item.nickName);
				holder.descV.setText(item.desc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Shows either the moderator strip or the error text; the strip's adapter is created once per
	 * recycled row and afterwards only gets new data.
	 */
	private View getMemberModeratorsView(int position, View convertView, ViewGroup parent) {
		MemberModeratorsViewHolder holder;
		if (convertView != null) {
			holder = (MemberModeratorsViewHolder) convertView.getTag();

		} else {
			holder = new MemberModeratorsViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_t_member_item_moderators, null);
			holder.listV = (HListView) convertView.findViewById(R.id.list);
			holder.noMoreModerator = (TextView) convertView.findViewById(R.id.noMoreModerator);
			convertView.setTag(holder);
		}
		try {
			MemberModerators item = (MemberModerators) getItem(position);

			// A null item throws here and is printed by the catch, because item.data is read
			// without a null check.
			if (item.data == null || item.data.size() == 0) {
				holder.listV.setVisibility(View.GONE);
				holder.noMoreModerator.setVisibility(View.VISIBLE);
				holder.noMoreModerator.setText(item.errorMsg);

			} else {
				holder.listV.setVisibility(View.VISIBLE);
				holder.noMoreModerator.setVisibility(View.GONE);
				// The cast holds because the only adapter this method installs on the strip is a
				// ModeratorAdapter.
				ModeratorAdapter adapter = (ModeratorAdapter) holder.listV.getAdapter();
				if (adapter == null) {
					adapter = new ModeratorAdapter();
					holder.listV.setAdapter(adapter);
				}
				adapter.setData(item.data);
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Maps the itemImg and itemName keys of each map onto the itemImg and itemName views of the
	 * moderator item layout; getMemberModeratorsView uses ModeratorAdapter instead.
	 */
	private SimpleAdapter getModeratorAdapter(ArrayList<HashMap<String, Object>> data) {

		SimpleAdapter simperAdapter = new SimpleAdapter(mContext,
				data,// 数据来源
				R.layout.mg_forum_forum_t_member_item_moderators_item,
				new String[] { "itemImg", "itemName" },
				new int[] { R.id.itemImg, R.id.itemName }) {
		};

		return simperAdapter;
	}

	/**
	 * Returns convertView unchanged; the WELCOME_FORUM_HEADER row inflates nothing here.
	 */
	private View getWelcomeForumHeaderView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * Returns convertView unchanged; the WELCOME_FORUM_FOOTER row inflates nothing here.
	 */
	private View getWelcomeForumFooterView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * Returns convertView unchanged; the WELCOME_MY_FORUM row inflates nothing here.
	 */
	private View getWelcomeMyForumView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * Returns convertView unchanged; the WELCOME_HOT_FORUM row inflates nothing here.
	 */
	private View getWelcomeHotForumView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * MATCH_PARENT is -1, which setImageParam takes as a request for screen width minus two 16dp +
	 * 1 margins when it sizes the loaded bitmap.
	 */
	ImageViewTarget<Bitmap> getPostImageViewTarget(String url, ImageView imageView) {
		return getImageTarget(url, imageView, ViewGroup.LayoutParams.MATCH_PARENT, getDefaultHeightOfPostImage(), DEFAULT_ASPECT_RATIO_POST_IMAGE);
	}

	ImageViewTarget<Bitmap> getPostVideoViewTarget(String url, ImageView imageView) {
		return getImageTarget(url, imageView, ViewGroup.LayoutParams.MATCH_PARENT, getDefaultHeightOfPostVideo(), DEFAULT_ASPECT_RATIO_POST_VIDEO);
	}

	/**
	 * Passes a concrete comment column width, so loaded comment images are scaled to that width
	 * instead of the full-row width.
	 */
	ImageViewTarget<Bitmap> getCommentImageViewTarget(String url, ImageView imageView) {
		return getImageTarget(url, imageView, getDefaultWidthOfComment(), getDefaultHeightOfCommentImage(), DEFAULT_ASPECT_RATIO_COMMENT_IMAGE);
	}

	/**
	 * Ratios are width divided by height: defaultHeight computes height as width / ratio, so 1.5
	 * gives a landscape placeholder.
	 */
	private final float DEFAULT_ASPECT_RATIO_COMMENT_IMAGE = 1.5f;
	private final float DEFAULT_ASPECT_RATIO_POST_IMAGE = 1.5f;
	private final float DEFAULT_ASPECT_RATIO_POST_VIDEO = 1.8f;

	private final float DEFAULT_ASPECT_RATIO_POST_IMAGE_THUMBNAIL = 1;
	private final float DEFAULT_ASPECT_RATIO_POST_VIDEO_THUMBNAIL = 1.8f;

	/**
	 * Lazy caches of pixel sizes; -1 means not computed yet, and each getter fills its value on
	 * first use from the current display metrics.
	 */
	private int defaultHeightOfCommentImage = -1;
	private int defaultHeightOfPostImage = -1;
	private int defaultHeightOfPostVideo = -1;
	private int defaultHeightOfPostImageThumbnail = -1;
	private int defaultHeightOfPostVideoThumbnail = -1;

	private int defaultWidthOfComment = -1;

	/**
	 * Computed once from the display width; 1080 pixels at density 3 gives (1080 - 49 - 49) / 1.5
	 * = 654.
	 */
	public int getDefaultHeightOfCommentImage() {
		if (defaultHeightOfCommentImage == -1) {
			defaultHeightOfCommentImage = defaultHeight(mContext, DEFAULT_ASPECT_RATIO_COMMENT_IMAGE);
		}
		return defaultHeightOfCommentImage;
	}

	public int getDefaultHeightOfPostImage() {
		if (defaultHeightOfPostImage == -1) {
			defaultHeightOfPostImage = defaultHeight(mContext, DEFAULT_ASPECT_RATIO_POST_IMAGE);
		}
		return defaultHeightOfPostImage;
	}

	public int getDefaultHeightOfPostVideo() {
		if (defaultHeightOfPostVideo == -1) {
			defaultHeightOfPostVideo = defaultHeight(mContext, DEFAULT_ASPECT_RATIO_POST_VIDEO);
		}
		return defaultHeightOfPostVideo;
	}

	public int getDefaultHeightOfPostImageThumbnail() {
		return defaultHeightOfPostImageThumbnail;
	}

	/**
	 * Uses the post video ratio of 1.8, the same value as the video thumbnail constant, so at 1080
	 * pixels and density 3 it returns 545.
	 */
	public int getDefaultHeightOfPostVideoThumbnail() {
		if (defaultHeightOfPostVideoThumbnail == -1) {
			defaultHeightOfPostVideoThumbnail = defaultHeight(mContext, DEFAULT_ASPECT_RATIO_POST_VIDEO);
		}
		return defaultHeightOfPostVideoThumbnail;
	}

	/**
	 * Screen width minus a 16dp + 1 left margin and a 30dp + 1 avatar column; 1080 pixels at
	 * density 3 gives 1080 - 49 - 91 = 940.
	 */
	public int getDefaultWidthOfComment() {
		if (defaultWidthOfComment == -1) {
			Resources res = mContext.getResources();
			int width = res.getDisplayMetrics().widthPixels;
			float DENSITY = mContext.getResources().getDisplayMetrics().density;
			final int DEFAULT_AVATAR = (int) (30 * DENSITY + 1);
			final int DEFAULT_MARGIN_LEFT = (int) (16 * DENSITY + 1);
			defaultWidthOfComment = width - DEFAULT_MARGIN_LEFT - DEFAULT_AVATAR;
		}
		return defaultWidthOfComment;
	}

	// Image Option
	Hashtable<String, ImageParam> imageParams;
	// 缩略图布局
	LinearLayout.LayoutParams imageThumbnailParams;

	// Option
	void addParam(String key, ImageParam value) {
		// The table is created on the first store; Hashtable rejects null keys and values, so a
		// null URL makes put throw.
		if (imageParams == null) {
			imageParams = new Hashtable<String, GiftAdapter.ImageParam>();
		}

		imageParams.put(key, value);
	}

	/**
	 * Returns null until a size has been stored for this URL, which sends binders down the
	 * measuring-target path.
	 */
	ImageParam getParam(String key) {
		return imageParams == null ? null : imageParams.get(key);
	}

	/**
	 * Writes plain text to the system clipboard through the older android.content clipboard API.
	 */
	void copyToClickBoard(Context ctx, String content) {
		ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(content);
	}

	/**
	 * Marked for the main thread because it shows a toast through ToastUtils.
	 */
	@UiThread
	void showToast(String msg) {
		ToastUtils.getInstance(mContext).showToastSystem(msg);
	}

	/**
	 * Lays out at most three thumbnails. Slots past the end of the list are hidden, and when there
	 * are more than three large images the count badge shows "共N张" (N images in total), for
	 * example "共5张".
	 */
	private void processImageThumbnailContent(RelativeLayout imgContainerV, PostImageThumbnail item) {
		// An empty resource list hides the whole container.
		if (item == null || item.resBeans.size() == 0) {

			imgContainerV.setVisibility(View.GONE);
		} else {
			imgContainerV.setVisibility(View.VISIBLE);
			List<ResBean> newList = item.resBeans;
			List<String> rawPicList = item.imgUrlLargeList;
			if (imageThumbnailParams == null) {
				imageThumbnailParams = getThumbnailItemParam();
			}
			List<String> imgRawList = item.imgUrlLargeList;

			TextView textView = (TextView) imgContainerV.findViewById(R.id.images_count);

			// The badge counts the large image list, not resBeans, so videos in resBeans are not
			// included in it.
			if (imgRawList != null && imgRawList.size() > 3) {
				textView.setVisibility(View.VISIBLE);
				textView.setText("共" + imgRawList.size() + "张");
			} else {
				textView.setVisibility(View.GONE);
			}
			int[] img_m = { R.id.img_m_1, R.id.img_m_2, R.id.img_m_3 };
			// Counts the videos seen so far, so each picture's pager index skips them. For [video,
			// pic, pic], slot 1 opens index 0 and slot 2 opens index 1.
			int indexForVideo = 0;
			for (int i = 0; i < 3; i++) {
				ImageView img = (ImageView) imgContainerV.findViewById(img_m[i]);
				if (i >= newList.size()) {
					img.setVisibility(View.GONE);
				} else {
					ResBean resBean = newList.get(i);
					// A resource whose type is neither "pic" nor "video" gets no handling, and its
					// slot keeps its previous state.
					if (resBean.getType().equals("pic")) {
						// 是图片
						setImageThumb(img, i, resBean.getThumb(), i - indexForVideo, imgRawList);
					} else if (resBean.getType().equals("video")) {
						// 是视频
						indexForVideo++;
						setVideoThumb(img, i, resBean.getThumb(), resBean.getRaw());
					}
				}
			}
		}

	}

	/**
	 * Sizes and loads one picture slot and makes it open the image pager at imgIndex over the full
	 * list of large images.
	 */
	void setImageThumb(ImageView img, int showIndex, String url, final int imgIndex, final List<String> rawPicList) {
		if (imageThumbnailParams == null) {
			imageThumbnailParams = getThumbnailItemParam();
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float DENSITY = dm.density;
		int margin = (int) (6 * DENSITY);
		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(imageThumbnailParams.width, imageThumbnailParams.height);
		// Only slots after the first get a left margin of 6dp, truncated to pixels, so the row
		// starts flush.
		if (showIndex > 0) {
			cParams.setMargins(margin, 0, 0, 0);
		} else {
			cParams.setMargins(0, 0, 0, 0);
		}

		if (!StringUtils.isEmpty(url)) {
			img.setVisibility(View.VISIBLE);
			img.setLayoutParams(cParams);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.load(img, url);
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The list is copied into an array at click time, so the pager sees the list's
					// contents as they are when tapped.
					String[] urls = new String[rawPicList.size()];
					rawPicList.toArray(urls);
					ForumUtil.goImagePagerActivity(v.getContext(), imgIndex, urls);
				}
			});
		} else {
			img.setVisibility(View.GONE);
		}
	}

	/**
	 * Same sizing as setImageThumb for a video cover; the click listener does nothing, and it
	 * replaces any pager listener left on a recycled slot.
	 */
	void setVideoThumb(ImageView img, int showIndex, String url, String href) {
		if (imageThumbnailParams == null) {
			imageThumbnailParams = getThumbnailItemParam();
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float DENSITY = dm.density;
		int margin = (int) (6 * DENSITY);
		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(imageThumbnailParams.width, imageThumbnailParams.height);
		if (showIndex > 0) {
			cParams.setMargins(margin, 0, 0, 0);
		} else {
			cParams.setMargins(0, 0, 0, 0);
		}

		if (!StringUtils.isEmpty(url)) {
			img.setVisibility(View.VISIBLE);
			img.setLayoutParams(cParams);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.load(img, url);
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		} else {
			img.setVisibility(View.GONE);
		}
	}

	/**
	 * One square thumbnail size from a third of the screen width minus side margins, capped to
	 * fixed dp limits; the result is computed once and stored in imageThumbnailParams.
	 */
	LinearLayout.LayoutParams getThumbnailItemParam() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float DENSITY = dm.density;
		int width_dp = dm.widthPixels;
		LinearLayout.LayoutParams cParams = null;
		final int MAX_WIDTH = (int) (210 * DENSITY);
		final int THRESHOLD_WIDTH = (int) (160 * DENSITY);
		int margin = (int) (6 * DENSITY);

		int width = 0;
		int height = 0;
		int marginLR = (int) (16 * mContext.getResources().getDisplayMetrics().density + 1);
		// The 6dp gap, already in pixels, is multiplied by density again. At 1080 pixels and
		// density 3: (1080 - 98 - 108) / 3 = 291, which is below both caps. At density 1: (1080 -
		// 34 - 12) / 3 = 344.
		width = (int) ((width_dp - marginLR * 2 - margin * DENSITY * 2) / 3);

		height = width;
		// Widths above 210dp drop to 210dp, and widths between 160dp and 210dp drop to 160dp, so
		// at density 1 the 344 from above becomes 210. Height always equals width.
		if (width > MAX_WIDTH) {
			width = MAX_WIDTH;
			height = width;
		} else if (width > THRESHOLD_WIDTH) {
			width = THRESHOLD_WIDTH;
			height = THRESHOLD_WIDTH;
		}
		cParams = new LinearLayout.LayoutParams(width, height);
		return cParams;
	}

	/**
	 * Loads through ImageLoader's Glide bitmap request into the given target; a null request
	 * builder means nothing is loaded.
	 */
	private void displayImage(String url, Target target) {
		BitmapRequestBuilder<String, Bitmap> drawableTypeRequest = ImageLoader.load(mContext, url);
		if (drawableTypeRequest != null) {
			drawableTypeRequest.into(target);
		}
	}

	/**
	 * Always returns null, so setImageParam reads sizes from the decoded bitmap.
	 */
	private BitmapFactory.Options getImageOptionsFromCache(String url) {
		return null;
	}

	/**
	 * Resizes the view to defaultWidth, or to screen width minus two 16dp + 1 margins when that is
	 * -1, and keeps the bitmap's aspect ratio. It clears the minimum height set while loading and
	 * returns the new params, or null when there is neither bitmap nor options.
	 */
	private ViewGroup.LayoutParams setImageParam(String url, View view, Bitmap bitmap, int defaultWidth, float defaultAspectRatio) {
		int imageHeight = 0;
		int imageWidth = 0;
		BitmapFactory.Options options = getImageOptionsFromCache(url);
		if (options != null) {
			imageHeight = options.outHeight;
			imageWidth = options.outWidth;
		} else if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		} else {
			return null;
		}
		Resources res = view.getContext().getResources();
		int width = res.getDisplayMetrics().widthPixels;
		int DEFAULT_MARGIN_LEFT = (int) (16 * res.getDisplayMetrics().density + 1);
		int DEFAULT_MARGIN_RIGHT = DEFAULT_MARGIN_LEFT;
		// For post images this branch is taken because MATCH_PARENT equals -1; at 1080 pixels and
		// density 3 the width becomes 982.
		if (defaultWidth == -1) {
			defaultWidth = width - DEFAULT_MARGIN_LEFT - DEFAULT_MARGIN_RIGHT;
		}

		// keep the image's own aspect ratio at the resolved width
		float aspectRatio = 1f * imageHeight / imageWidth;
		imageHeight = (int) (1f * defaultWidth * aspectRatio);
		// With a 600 by 400 bitmap and a width of 982, the height is (int)(982 × 0.6667) = 654.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = defaultWidth;
		layoutParams.height = imageHeight;
		if (view != null) {
			view.setMinimumHeight(0);
			view.setLayoutParams(layoutParams);
		}
		return layoutParams;
	}

	/**
	 * Builds a Glide target that reserves minHeight while loading, then sizes the view to the
	 * bitmap and stores that size under url, so the next bind of the same URL takes the cached
	 * path.
	 */
	ImageViewTarget<Bitmap> getImageTarget(final String url, ImageView imageView, int defaultWidth, final int minHeight, float defaultAspectRatio) {
		return new ImageViewTarget<Bitmap>(imageView) {

			@Override
			public void onLoadStarted(Drawable placeholder) {
				super.onLoadStarted(placeholder);
				// A placeholder minimum height keeps the row from collapsing to zero while the
				// image downloads.
				if (view != null) {
					ImageView imageV = view;
					imageV.setMinimumHeight(minHeight);
					ViewGroup.LayoutParams layoutParams = imageV.getLayoutParams();
					layoutParams.width = defaultWidth;
				}
			}

			// The size is cached only after setImageParam succeeds; an exception is printed and
			// nothing is stored.
			@Override
			protected void setResource(final Bitmap bitmap) {
				try {
					ImageView imageV = view;
					ViewGroup.LayoutParams params = setImageParam(url, imageV, bitmap, defaultWidth, defaultAspectRatio);
					imageV.setImageBitmap(bitmap);
					if (params != null) {
						ImageParam imageParam = new ImageParam();
						imageParam.width = params.width;
						imageParam.height = params.height;
						addParam(url, imageParam);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	}

	/**
	 * Returns 0 for a null context. Otherwise the row width, screen width minus two 16dp + 1
	 * margins, is divided by the ratio and truncated: 982 / 1.8 = 545.
	 */
	private int defaultHeight(Context ctx, float defaultAspectRatio) {
		if (ctx == null) {
			return 0;
		}
		Resources res = ctx.getResources();
		int width = res.getDisplayMetrics().widthPixels;
		int DEFAULT_MARGIN_LEFT = (int) (16 * res.getDisplayMetrics().density + 1);
		int DEFAULT_MARGIN_RIGHT = DEFAULT_MARGIN_LEFT;
		int widthOfItem = width - DEFAULT_MARGIN_LEFT - DEFAULT_MARGIN_RIGHT;
		float ratio = defaultAspectRatio;
		int heightOfItem = (int) (1f * widthOfItem / ratio);
		return heightOfItem;
	}

	/**
	 * Both branches show the same count and differ only in the icon, so the count text is written
	 * on every refresh.
	 */
	private void refreshPraiseView(View view, boolean isPraise, int praiseTotal) {
		TextView praise = (TextView) view.findViewById(R.id.forum_post_praise);
		ImageView praiseIcon = (ImageView) view.findViewById(R.id.forum_post_praise_icon);
		if (isPraise) {
			praiseIcon.setImageResource(R.drawable.like);
			praise.setText("" + praiseTotal);
		} else {
			praiseIcon.setImageResource(R.drawable.unlike);
			praise.setText("" + praiseTotal);
		}

	}

	/**
	 * Fills the container with reply rows. When collapsed it shows at most three replies followed
	 * by a "more" row that expands. When expanded it shows every reply, plus a "收起" (collapse) row
	 * if there are more than three. Both toggle rows call this method again on the same container.
	 */
	private void processCommentReply(View contentView, final CommentMessageReply commentMessageReply, boolean retracted) {
		final int cid = commentMessageReply.commentId;
		final View parent = contentView;
		ForumCommentBean forumCommentBean = commentMessageReply.commentBean;
		List<ForumCommentReplyBean> replybeanList = forumCommentBean.getReply_list();
		((LinearLayout) parent).removeAllViews();
		// The loop runs once past the last reply, so index size can become the collapse row; while
		// collapsed, indexes above 3 are skipped entirely.
		int maxReplies = 3;
		for (int i = 0; i < replybeanList.size() + 1; i++) {
			if (i <= maxReplies || !retracted) {

				View view = LayoutInflater.from(mContext).inflate(R.layout.comment_reply_item, null);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(param);
				TextView contentTv = (TextView) view.findViewById(R.id.comment_reply_content);
				final TextView more = (TextView) view.findViewById(R.id.comment_reply_more);
				int size = replybeanList.size();
				// Collapse row: appears only when expanded and there are more than three replies,
				// at the extra index after the last reply.
				if (i == size && size > maxReplies) {
					contentTv.setVisibility(View.GONE);
					more.setVisibility(View.VISIBLE);
					more.setText("收起");
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							processCommentReply(parent, commentMessageReply, true);
						}
					});
				} else if (i == maxReplies && retracted && size > maxReplies) {
					// "More" row at index 3 while collapsed, with the hidden count; five replies
					// give 5 - 3 = 2 in f_comment_content_more.
					contentTv.setVisibility(View.GONE);
					more.setVisibility(View.VISIBLE);
					more.setText(more.getResources().getString(R.string.f_comment_content_more, (size - maxReplies)));
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							processCommentReply(parent, commentMessageReply, false);
						}
					});
				} else if (i < replybeanList.size() && (i < maxReplies || !retracted)) {
					// A normal reply row. With two replies collapsed, index 2 matches nothing and
					// reaches the continue branch, so no extra row is added.
					ForumCommentReplyBean replyBean = replybeanList.get(i);
					String fromName = replyBean.getNickname();
					String toName = replyBean.getRnickname();
					// An rrid of 0 clears the target name, so the text shows only the author and
					// the message.
					if (replyBean.getRrid() == 0) {
						toName = "";
					}
					String message = replyBean.getMessage();
					contentTv.setVisibility(View.VISIBLE);
					more.setVisibility(View.GONE);
					ForumUtil.setCommentReplyText(contentTv, fromName, toName, message);
					final int rid = replyBean.getRid();
					final int ruid = replyBean.getUid();
					final String rNickname = replyBean.getNickname();

					setOnCommentReplyReply(view, cid, rid, rNickname);
					boolean showDelete = false;
					// The account is read once for each reply row; a null account makes every
					// reply count as someone else's.
					AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
					int myAuth = commentMessageReply.myAuth;
					boolean isMyReply = false;
					// The account uid goes through a string and is parsed as an int, so a
					// non-numeric uid throws NumberFormatException.
					if (accountBean != null && ruid == Integer.parseInt("" + accountBean.getUid())) {
						isMyReply = true;
					}
					// A myAuth of 3 or 99 shows delete on every reply; otherwise delete appears
					// only on the user's own replies.
					if (myAuth == 3 || myAuth == 99) {
						showDelete = true;
					} else if (isMyReply) {
						showDelete = true;
					}
					// Report is offered on every reply except the user's own.
					setOnCommentReplyLongClick(view, showDelete, !isMyReply, cid, rid, rNickname);

				} else {
					// Skips the inflated view without adding it, so only the reply, "more" and
					// collapse rows reach the container.
					continue;
				}
				((LinearLayout) parent).addView(view);
			}
		}

	}

}
