/*
 * Renders a forum list (post parts, comments and replies, member lists, a tab strip, and gift/CDK
 * rows) from one flat list of ViewBean entries, each pairing an integer view type with a payload
 * object. getView reads an entry's type and dispatches to a per-type builder. On first use the
 * builder inflates a layout, caches its child views in a ViewHolder stored as the row's tag, and
 * then fills them from the payload. User actions go to a single IForumListener set through
 * setForumListener, and comment and reply actions open one of two lazily created popup windows
 * that are reused across rows. Image rows take their size from a per-URL cache that Glide targets
 * fill after the first load, and default heights derived from screen width are computed once and
 * memoized.
 */
package com.calrarex.pay.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.support.annotation.UiThread;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.*;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.*;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.PapaPlugin;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumCommentBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumCommentReplyBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumGiftBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumPostsBean;
import com.calrarex.pay.pa.dto.ForumBean.GameInfo;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemBean.OemDetailBean;
import com.calrarex.pay.pa.dto.OemBean.OemOemBean;
import com.calrarex.pay.widget.ForumPopupWindow;
import com.calrarex.pay.widget.SlidingTabForumLayout;
import com.calrarex.pay.widget.SlidingTabForumLayout.OnForumSlidingTabListener;
import com.calrarex.pay.widget.transform.GlideRoundTransform;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * ListView hands a builder only a convertView that was created for the same view type, so each
 * builder can cast convertView.getTag() to its own holder class without checking which layout it
 * is.
 */
public class ForumAdapter extends BaseAdapter {

	/**
	 * Callback contract for row actions. Every call site checks that mForumListener is non-null
	 * first, and the ids passed are taken from the row's payload (pid, fid, cid, rid, cdkId) at
	 * bind time.
	 */
	public static interface IForumListener {
		void onPraise(int pid);

		void onDelete(int fid);

		void onReport();
		
		/**
		 * Receives the adapter position of the video row; setOnGoPostVideoPlayer carries it as a
		 * string and parses it back to an int.
		 */
		void onPlayVideo(int position);
		
		/**
		 * setOnCommentReplyLongClick calls this with the comment id cid, before the reply popup is
		 * shown.
		 */
		void onReplyLongClick(View v, int rid);
		void onReplyCancel();
		void onReplyDelete(int rid);
		void onReplyReport(int rid);
		/**
		 * Invoked on a tap on a reply row, and from the comment popup when its event flag is
		 * EVENT_FOR_REPLY. The nickname is the author of the reply being answered.
		 */
		void onReplyReply(int cid, int rid, String rNickname);
		
		/**
		 * Receives the commentId of the long-pressed message, just before showCommentPopWindow
		 * opens the shared popup with event flag 1.
		 */
		void onCommentLongClick(View v, int rid);
		void onCommentDelete(int cid);
		void onCommentReply(int cid, String cNickname);
		void onCommentReport(int cid);
		void onCommentHelpSolve(int cid);

		void onGoForumPost(int pid);
		void onGoForum(int fid);
		void onFollow();
		void onOemDelete(String cdkId);
		/**
		 * param 0 comes from the claim button on unreceived type "1" or "5" gifts that still have
		 * stock. param 1 comes from the "查看" button on already received type "1" or "5" gifts.
		 */
		void onReceiveCdk(String cdkId, int param);
		
	}

	/**
	 * Width-to-height ratios. defaultHeight divides the content width by these. Example: 1080 px
	 * screen at density 3 gives padding (int)(16*3+1)=49, content width 1080-98=982, and a height
	 * of 982/1.5 = 654 px.
	 */
	private final float DEFAULT_ASPECT_RATIO_COMMENT_IMAGE = 1.5f;
	private final float DEFAULT_ASPECT_RATIO_POST_IMAGE = 1.5f;
	/**
	 * With 1.8 the same 982 px content width gives (int)(982/1.8) = 545 px.
	 * getDefaultHeightOfPostVideo and the post video target use this ratio.
	 */
	private final float DEFAULT_ASPECT_RATIO_POST_VIDEO = 1.8f;
	private final float DEFAULT_ASPECT_RATIO_POST_IMAGE_THUMBNAIL= 1.0f;
	private final float DEFAULT_ASPECT_RATIO_POST_VIDEO_THUMBNAIL= 1.8f;
	
	/**
	 * Codes returned by getItemViewType. ListView requires each to lie in [0, getViewTypeCount()),
	 * so every code must stay below VIEW_TYPE_COUNT.
	 */
	public static class ViewType {
		// ///////////////////// 基础 0 - 1
		public static final int FORUM_ITEM = 0;
		/**
		 * FORUM_TAB shares index 1 with FORUM_LAST_INDEX. The basic group covers 0 to 1.
		 */
		private static final int FORUM_LAST_INDEX = 1;
		public static final int FORUM_TAB = 1;
		public static final int FORUM_TYPE_COUNT = 1;
		// ///////////////////// 帖子帖子内容 2 - 12
		public static final int POST_TOP = 2;
		public static final int POST_HEADER = 3;
		public static final int POST_SUBJECT = 4;
		public static final int POST_MESSAGE = 5;
		public static final int POST_IMAGE_THUMBNAIL = 6;
		public static final int POST_VIDEO_THUMBNAIL = 7;
		public static final int POST_IMAGE = 8;
		public static final int POST_VIDEO = 9;
		public static final int POST_GAME = 10;
		public static final int POST_FOOTER = 11;
		public static final int POST_PROFILE = 12;
		private static final int POST_LAST_INDEX = POST_PROFILE;
		/**
		 * 12 - 2 + 1 = 11 post types, codes 2 to 12.
		 */
		public static final int POST_TYPE_COUNT = POST_LAST_INDEX - POST_TOP + 1;
		// ///////////////////// 评论 13 - 16
		public static final int COMMENT_HEADER = 13;
		public static final int COMMENT_MESSAGE = 14;
		public static final int COMMENT_IMAGE = 15;
		public static final int COMMENT_MESSAGE_REPLY = 16;
		/**
		 * 16 - 13 + 1 = 4 comment types, codes 13 to 16.
		 */
		public static final int COMMENT_TYPE_COUNT = COMMENT_MESSAGE_REPLY
				- COMMENT_HEADER + 1;
		private static final int COMMENT_LAST_INDEX = COMMENT_MESSAGE_REPLY;
		// ////////////////////////////////////圈子成员////////////////////////////
		// ///////////////////// 圈子成员 17 - 20
		public static final int MEMBER_MY = 17;
		public static final int MEMBER_MODERATORS = 18;
		public static final int MEMBER_HEADER = 19;
		public static final int MEMBER_ITEM = 20;
		/**
		 * 20 - 17 + 1 = 4 member types, codes 17 to 20.
		 */
		public static final int MEMBER_TYPE_COUNT = MEMBER_ITEM - MEMBER_MY + 1;
		private static final int MEMBER_LAST_INDEX = MEMBER_ITEM;
		//// ////////////////////首页////////////////////////////
		// ///////////////////// 首页 21 - 26
		public static final int WELCOME_ADBLOCK = 21;
		public static final int WELCOME_FORUM_HEADER = 22;
		public static final int WELCOME_FORUM_FOOTER = 23;
		public static final int WELCOME_MY_FORUM = 24;
		public static final int WELCOME_HOT_FORUM = 25;
		public static final int WELCOME_TOPICS = 26;
		/**
		 * 26 - 21 + 1 = 6 home-page types, codes 21 to 26.
		 */
		public static final int WELCOME_TYPE_COUNT = WELCOME_TOPICS - WELCOME_ADBLOCK + 1;
		private static final int WELCOME_LAST_INDEX = WELCOME_TOPICS;
		// ///////////////////// 礼包 GIFT_ITEM 27 - 28
		public static final int GIFT_ITEM = 27;
		public static final int GIFT_PACKAGE_ITEM = 28;
		/**
		 * 28 - 27 + 1 = 2 gift types, codes 27 and 28.
		 */
		public static final int GIFT_TYPE_COUNT = GIFT_PACKAGE_ITEM - GIFT_ITEM + 1;
		private static final int GIFT_LAST_INDEX = GIFT_PACKAGE_ITEM;
		/**
		 * The largest last index is 28, so this is 29. A new group with higher codes must join
		 * this max chain; otherwise its codes would index past ListView's per-type recycle arrays.
		 */
		public static final int VIEW_TYPE_COUNT =
				Math.max(Math.max(Math.max(Math.max(POST_LAST_INDEX, COMMENT_LAST_INDEX), MEMBER_LAST_INDEX), WELCOME_LAST_INDEX), GIFT_LAST_INDEX)
				+ 1;
		

	}
	
	/**
	 * One list row: a type code from ViewType plus a payload. getItem returns only the payload and
	 * each builder casts it to the nested class that pairs with its type. A mismatched pair throws
	 * ClassCastException inside the builder's try block, which prints the trace and leaves the row
	 * unfilled.
	 */
	public static class ViewBean {
		
		//// ////////////////////ForumT////////////////////////////
		/**
		 * @see ViewType#FORUM_TAB
		 */
		public static class ForumTab {
			/**
			 * getForumTabView restores the strip's scroll state from position, offset and scrollX
			 * on every bind, so a rebuilt row shows the tabs where they were left.
			 */
			public List<ForumBean.ForumTabBean> tabBeans;
			public OnForumSlidingTabListener slidingTabListener;
			/**
			 * position and offset go to scrollToChild; scrollX is then applied as an absolute
			 * horizontal scroll.
			 */
			public int position;
			public int offset;
			public int scrollX;
			public ForumTab(List<ForumBean.ForumTabBean> tabBeans,
					OnForumSlidingTabListener slidingTabListener,
					int position, int offset, int scrollX) {
				super();
				this.tabBeans = tabBeans;
				this.slidingTabListener = slidingTabListener;
				this.position = position;
				this.offset = offset;
				this.scrollX = scrollX;
			}
			
			
		}
		
		//////////// 礼包///////
		/**
		 * @see ViewType#GIFT_ITEM
		 */
		public static class GiftItem {
			/**
			 * Set by one of two constructors, so normally only bean or oemBean is non-null.
			 * getGiftItemView reads bean first when both are set, and leaves the row unfilled when
			 * both are null.
			 */
			public boolean showSectionTitle;
			public ForumGiftBean bean;
			public OemOemBean oemBean;
			public GiftItem(boolean showSectionTitle, ForumBean.ForumGiftBean bean) {
				super();
				this.showSectionTitle = showSectionTitle;
				this.bean = bean;
			}
			
			public GiftItem(boolean showSectionTitle,
					OemOemBean oemBean) {
				super();
				this.showSectionTitle = showSectionTitle;
				this.oemBean = oemBean;
			}
			
		}
		
		/**
		 * @see ViewType#GIFT_PACKAGE_ITEM
		 */
		public static class GiftPackageItem {
			/**
			 * showDivider toggles the dividerTop view; bean supplies the code, ids and expiry read
			 * by getGiftPackageItemView.
			 */
			public boolean showDivider;
			public OemBean.OemOemBean bean;
			public GiftPackageItem(boolean showDivider, OemBean.OemOemBean bean) {
				super();
				this.showDivider = showDivider;
				this.bean = bean;
			}
			
		}
		
		//// ////////////////////ForumM////////////////////////////
		/**
		 * @see ViewType#MEMBER_MY
		 */
		public static class MemberMy {
			/**
			 * isFollowed selects which of the two follow icons is visible. The follow tap calls
			 * onFollow with no arguments, so fid is not passed on.
			 */
			public String avatarSrc;
			public String nickName;
			public String desc;
			public boolean isFollowed;
			public int fid;
			public MemberMy(String avatarSrc, String nickName, String desc,
					boolean isFollowed, int fid) {
				super();
				this.avatarSrc = avatarSrc;
				this.nickName = nickName;
				this.desc = desc;
				this.isFollowed = isFollowed;
				this.fid = fid;
			}
			
		}
		/**
		 * @see ViewType#MEMBER_MODERATORS
		 */
		public static class MemberModerators {
			/**
			 * Each map is read with the keys "itemImg" (avatar URL) and "itemName" (nickname) by
			 * ModeratorAdapter. A null or empty list hides the list and shows errorMsg instead.
			 */
			public ArrayList<HashMap<String, Object>> data;
			public String errorMsg;
			public MemberModerators(
					ArrayList<HashMap<String, Object>> data,
					String errorMsg) {
				super();
				this.data = data;
				this.errorMsg = errorMsg;
			}
			
		}
		/**
		 * @see ViewType#MEMBER_ITEM
		 */
		public static class MemberItem {
			/**
			 * Bound by getMemberItemView, which hides the follow button on these rows.
			 */
			public String avatarSrc;
			public String nickName;
			public String desc;

			public MemberItem(String avatarSrc, String nickName, String desc) {
				super();
				this.avatarSrc = avatarSrc;
				this.nickName = nickName;
				this.desc = desc;
			}

		}
		/**
		 * @see ViewType#MEMBER_HEADER
		 */
		public static class MemberHeader {
			/**
			 * Text for the section title of a member list group.
			 */
			public String title;

			public MemberHeader(String title) {
				super();
				this.title = title;
			}

		}
		

		// //////////////////////// 帖子
		/**
		 * @see ViewType#POST_TOP
		 */
		public static class PostTop {
			/**
			 * The three flags toggle the best, picture and video icons. pid is used when the row
			 * is tapped to open the post screen.
			 */
			public int pid;
			public String subject;
			public boolean isBest;
			public boolean isAttachPic;
			public boolean isAttachVideo;

			public PostTop() {
				super();
			}

			public PostTop(int pid, String subject, boolean isBest,
					boolean isAttachPic, boolean isAttachVideo) {
				super();
				this.pid = pid;
				this.subject = subject;
				this.isBest = isBest;
				this.isAttachPic = isAttachPic;
				this.isAttachVideo = isAttachVideo;
			}

		}
		/**
		 * @see ViewType#POST_VIDEO_THUMBNAIL
		 */
		public static class PostVideoThumbnail {
			/**
			 * The tap on this thumbnail forwards the row position through onPlayVideo; videoSrc is
			 * handed to setOnGoPostVideoPlayer but the click reads only the position.
			 */
			public String thumnailUrl;
			public String videoSrc;
			public String actionBarTitle;
			public PostVideoThumbnail(String thumnailUrl, String videoSrc,
					String actionBarTitle) {
				super();
				this.thumnailUrl = thumnailUrl;
				this.videoSrc = videoSrc;
				this.actionBarTitle = actionBarTitle;
			}
			

		}
		/**
		 * @see ViewType#POST_IMAGE_THUMBNAIL
		 */
		public static class PostImageThumbnail {
			/**
			 * resBeans drive up to three thumbnail cells. imgUrlLargeList supplies the "共N张" count
			 * and the full-size list for the image pager, which is indexed by picture order with
			 * videos skipped.
			 */
			public List<ForumBean.ForumPostsBean.ResBean> resBeans;
			public List<String> imgUrlLargeList;
			public int pid;

			public PostImageThumbnail(
					List<ForumBean.ForumPostsBean.ResBean> resBeans,
					List<String> imgUrlLargeList, int pid) {
				super();
				this.resBeans = resBeans;
				this.imgUrlLargeList = imgUrlLargeList;
				this.pid = pid;
			}


		}
		/**
		 * @see ViewType#POST_VIDEO
		 */
		public static class PostVideo {
			/**
			 * imgUrl is the cover image; videoUrl is read but the tap forwards only the position.
			 */
			public String imgUrl;
			public String videoUrl;
			public String actionBarTitle;
			public PostVideo(String imgUrl, String videoUrl,
					String actionBarTitle) {
				super();
				this.imgUrl = imgUrl;
				this.videoUrl = videoUrl;
				this.actionBarTitle = actionBarTitle;
			}
			

		}
		/**
		 * @see ViewType#POST_IMAGE
		 */
		public static class PostImage {
			public String imgUrl;
			/**
			 * imgIndex and imgUrlLarge are package-private and are passed to
			 * ForumUtil.setShowLargeImagePreviwer so a tap opens the large preview at that index.
			 */
			int imgIndex;
			List<String> imgUrlLarge;
			
			public PostImage() {
				super();
			}
			public PostImage(String imgUrl, int imgIndex,
					List<String> imgUrlLarge) {
				super();
				this.imgUrl = imgUrl;
				this.imgIndex = imgIndex;
				this.imgUrlLarge = imgUrlLarge;
			}
			
		}
		/**
		 * @see ViewType#POST_MESSAGE
		 */
		public static class PostMessage {
			/**
			 * Passed straight to setCustomTextView: startWithBest is the best flag, and isAsk with
			 * askMoney adds the question marker. tagInfos stays null when the six-argument
			 * constructor is used.
			 */
			public boolean startWithBest;
			public String message;
			public int pid;
			public int fid;
			public boolean isAsk;
			public String askMoney;
			public List<ForumBean.ForumPostsBean.TagInfo> tagInfos;
			public PostMessage() {
				super();
			}
			public PostMessage(boolean startWithBest, String message, int pid,
					int fid, boolean isAsk, String askMoney) {
				super();
				this.startWithBest = startWithBest;
				this.message = message;
				this.pid = pid;
				this.fid = fid;
				this.isAsk = isAsk;
				this.askMoney = askMoney;
			}
			

			public PostMessage(boolean startWithBest, String message, int pid, int fid,
					boolean isAsk, String askMoney,
					List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
				super();
				this.startWithBest = startWithBest;
				this.message = message;
				this.pid = pid;
				this.fid = fid;
				this.isAsk = isAsk;
				this.askMoney = askMoney;
				this.tagInfos = tagInfos;
			}
			

		}
		/**
		 * @see ViewType#POST_SUBJECT
		 */
		public static class PostSubject {
			/**
			 * Same text pipeline as PostMessage, for the subject line. tagInfos is null unless the
			 * seven-argument constructor is used.
			 */
			public boolean isBest;
			public String subject;
			public int pid;
			public int fid;
			public boolean isAsk;
			public String askMoney;
			public List<ForumBean.ForumPostsBean.TagInfo> tagInfos;
			public PostSubject() {
				super();
			}
			public PostSubject(boolean isBest, String subject, int pid, int fid,
					boolean isAsk, String askMoney) {
				super();
				this.isBest = isBest;
				this.subject = subject;
				this.pid = pid;
				this.fid = fid;
				this.isAsk = isAsk;
				this.askMoney = askMoney;
			}
			
			public PostSubject(boolean isBest, String subject, int pid, int fid,
					boolean isAsk, String askMoney,
					List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
				super();
				this.isBest = isBest;
				this.subject = subject;
				this.pid = pid;
				this.fid = fid;
				this.isAsk = isAsk;
				this.askMoney = askMoney;
				this.tagInfos = tagInfos;
			}
			

		}
		/**
		 * @see ViewType#POST_HEADER
		 */
		public static class PostHeader {
			/**
			 * 顶部离title的距离，不需要时才不显示
			 */
			public boolean removeDivider;
			/**
			 * timestamps is in seconds and is multiplied by 1000 before formatting. solveFlag 1
			 * shows the best-answer flag and any other value hides it. removeDivider hides the top
			 * divider view.
			 */
			public String avatarSrc;
			public String nickName;
			public long timestamps;
			public boolean isTop;
			public int pid;
			public int fid;
			public boolean showDelete;
			public boolean isModerator;
			/**解决了帖子*/
			public int solveFlag;
			
			public PostHeader() {
				super();
			}

			public PostHeader(boolean removeDivider, String avatarSrc,
					String nickName, long timestamps, boolean isTop, int pid,
					int fid, boolean showDelete, boolean isModerator) {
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
			
			public PostHeader(boolean removeDivider, String avatarSrc,
					String nickName, long timestamps, boolean isTop, int pid,
					int fid, boolean showDelete, boolean isModerator,int solveFlag) {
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
		}

		///////////////////// 评论
		/**
		 * @see ViewType#COMMENT_HEADER
		 */
		public static class CommentHeader {
			/**
			 * showAdoptBtn, showReport and showDelete pick which buttons the CommentReplyPopWindow
			 * shows, and each hidden one shrinks its width by 68 dp. floor starts at 1, and floors
			 * 1 and 2 use dedicated strings.
			 */
			public int commentId;
			public String avatarSrc;
			public String nickName;
			public long timestamps;
			public boolean isPostHost;
			/**
			 * 楼层从1开始
			 */
			public int floor;
			public boolean isModerator;
			/**
			 * Only 1 shows the best-answer flag on the comment header.
			 */
			public int solveFlag;
			public boolean showAdoptBtn;
			public boolean showReport;
			public boolean showDelete;

			public CommentHeader() {
				super();
			}

			public CommentHeader(int commentId, String avatarSrc,
					String nickName, long timestamps, boolean isPostHost,
					int floor, boolean isModerator, int solveFlag,
					boolean showAdoptBtn, boolean showReport, boolean showDelete) {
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
			
			
		}

		/**
		 * @see ViewType#COMMENT_MESSAGE
		 */
		public static class CommentMessage {
			/**
			 * showReport, showDelete, nickname and commentId feed the long-press popup, which
			 * opens with event flag 1 (comment).
			 */
			public int commentId;
			public String message;
			public String nickname;
			public int uid;
			public boolean showReport;
			public boolean showDelete;

			public CommentMessage() {
				super();
			}

			public CommentMessage(int commentId, String message, String nickname, int uid,
					boolean showReport, boolean showDelete) {
				super();
				this.commentId = commentId;
				this.message = message;
				this.nickname = nickname;
				this.uid = uid;
				this.showReport = showReport;
				this.showDelete = showDelete;
			}
		}

		/**
		 * @see ViewType#COMMENT_IMAGE
		 */
		public static class CommentImage {
			/**
			 * If imageParams already holds a size for imgUrl, that size is applied directly;
			 * otherwise a Glide target sizes the view to the comment width.
			 */
			public String imgUrl;
			public int imgIndex;
			public List<String> imgUrlLarge;

			public CommentImage() {
				super();
			}

			public CommentImage(String imgUrl, int imgIndex,
					List<String> imgUrlLarge) {
				super();
				this.imgUrl = imgUrl;
				this.imgIndex = imgIndex;
				this.imgUrlLarge = imgUrlLarge;
			}
		}
		
		/**
		 * 评论回复
		 */
		public static class CommentMessageReply {
			/**
			 * commentBean's reply list is rendered by processCommentReply, three replies at a time
			 * when collapsed.
			 */
			public int commentId;
			public ForumBean.ForumCommentBean commentBean;
			/**
			 * 为3或99时可删除任意回复
			 */
			public int myAuth;
			public CommentMessageReply(int commentId,
					ForumBean.ForumCommentBean commentBean, int myAuth) {
				super();
				this.commentId = commentId;
				this.commentBean = commentBean;
				this.myAuth = myAuth;
			}
			
		}
		
		public static class PostGame {
			/**
			 * Game card data: name, description, size in megabytes as a string, icon URL and tag
			 * list.
			 */
			public ForumBean.GameInfo gameInfo;

			public PostGame(GameInfo gameInfo) {
				super();
				this.gameInfo = gameInfo;
			}

			
		}
		
		public static class PostFooter {
			/**
			 * The three totals are shown as strings, with "0" as the fallback passed to
			 * ForumUtil.setTextViewValue. isPraise selects the like or unlike icon.
			 */
			public int postId;
			public int fid;
			public String fname;
			public int viewTotal;
			public int commentTotal;
			public int praiseTotal;
			public boolean isPraise;
			/**
			 * footer上是否需要分割空间
			 */
			public boolean isShowFooterDivider;

			public PostFooter() {
				super();
			}

			public PostFooter(int postId, int fid, String fname, int viewTotal,
					int commentTotal, int praiseTotal, boolean isPraise,
					boolean isShowFooterDivider) {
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

		}

		/**
		 * type is returned by getItemViewType and obj by getItem; both are package-private and can
		 * be changed through the setters.
		 */
		Object obj;
		int type;

		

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

		
		

	}

	/**
	 * Base for per-type holders. A holder caches findViewById results once per inflated row and is
	 * stored as that row's tag, so rebinding skips the view lookups.
	 */
	public static class ViewHolder {
		public static class ForumTopViewHolder extends ViewHolder {
			public ImageView forum_post_best;
			public ImageView forum_post_pic;
			public ImageView forum_post_video;
			public ImageView stickie;
			public TextView subject;
		}

		public static class CommentMessageReplyViewHolder extends ViewHolder {
			/**
			 * Container into which processCommentReply inflates one child row per visible reply
			 * plus an optional more/collapse row.
			 */
			public LinearLayout replyContainerV;
			public TextView replyContentV;
			public View replyDividerV;
			public TextView replyMoreV;
		}

		public static class CommentImageViewHolder extends ViewHolder {
			public ImageView imgV;
		}

		public static class CommentMessageViewHolder extends ViewHolder {
			public TextView commentMessageV;
		}

		public static class CommentHeaderViewHolder extends ViewHolder {
			public TextView addTimeV;
			public ImageView avatarV;
			public ImageView flagBestAnswerV;
			public TextView floorV;
			public ImageView moderatorV;
			public TextView nicknameV;
			public ImageView postHostV;
			public ImageView replyV;
		}

		public static class PostFooterViewHolder extends ViewHolder {
			public TextView fnameV;
			public TextView postCommentV;
			public TextView postPraiseV;
			public TextView postViewV;
		}

		public static class PostGameViewHolder extends ViewHolder {
			public TextView appSize;
			public ImageView btn;
			public TextView describe;
			public ImageView icon;
			public View line;
			public LinearLayout linearLayout2;
			public TextView lodingInfo;
			public TextView name;
			public ProgressBar progressBar;
			public ProgressBar progressBarZip;
			public View relateLayoutApp;
			public TextView size;
			public LinearLayout tipsLayout;
		}

		public static class PostVideoThumbnailViewHolder extends ViewHolder {
			public ImageView coverV;
			public ImageView playV;
		}

		public static class PostImageThumbnailViewHolder extends ViewHolder {
			public RelativeLayout imgContainerV;
			public TextView imgCountV;
		}

		public static class PostVideoViewHolder extends ViewHolder {
			public ImageView coverV;
			public ImageView playV;
		}

		public static class PostImageViewHolder extends ViewHolder {
			public TextView imgTagGifV;
			public ImageView imgV;
		}

		public static class PostMessageViewHolder extends ViewHolder {
			public TextView messageV;
		}

		public static class PostSubjectViewHolder extends ViewHolder {
			public ImageView bestV;
			public TextView subjectV;
		}

		public static class PostHeaderViewHolder extends ViewHolder {
			public TextView addTimeV;
			public ImageView avatarV;
			public View dividerV;
			public ImageView flagBestAnswerV;
			public RelativeLayout forumExtFuncV;
			public ImageView moderatorV;
			public TextView nicknameV;
			public ImageView stickieV;
		}

		public static class ForumTabViewHolder extends ViewHolder {
			public SlidingTabForumLayout tabs;
		}

		public static class MemberModeratorsViewHolder extends ViewHolder {
			public HListView listV;
			public TextView noMoreModerator;
		}

		public static class MemberMyViewHolder extends ViewHolder {
			public ImageView avatarV;
			public TextView descV;
			public ImageView followImgV;
			public RelativeLayout followV;
			public ImageView followedImgV;
			public TextView nickNameV;
		}

		public static class MemberItemViewHolder extends ViewHolder {
			public ImageView avatarV;
			public TextView descV;
			public RelativeLayout followV;
			public TextView nickNameV;
		}

		public static class MemberHeaderViewHolder extends ViewHolder {
			public View dividerV;
			public TextView sectionTitleV;
		}

		public static class GiftPackageItemViewHolder extends ViewHolder {
			public Button actionButton;
			public TextView cdkNum;
			public View deleteLayout;
			public TextView desc;
			public View dividerTop;
			public ImageView icon;
			public TextView name;
		}

		public static class GiftItemViewHolder extends ViewHolder {
			public Button actionButton;
			public TextView giftDesc;
			public ImageView icon;
			public TextView sectionTitle;
			public ImageView tag;
			public TextView title;
		}

		public static class WelcomeAdblockViewHolder extends ViewHolder {
			public TextView adTitle;
			public ImageView img1;
			public ImageView img2;
			public ImageView img3;
			public ImageView img4;
		}
	}

	/**
	 * Used for inflation, resources and screen metrics, and to create both popup windows.
	 */
	private Context mContext;
	/**
	 * The backing list of rows. setItems copies entries into it, and getItemBeans exposes it
	 * directly, so a caller can edit rows in place and then call notifyDataSetChanged.
	 */
	private List<ViewBean> itemBeans;
	

	/**
	 * -1 means "not computed yet". The matching getter computes the value from screen width on
	 * first call and keeps it.
	 */
	private int defaultHeightOfCommentImage = -1;
	
	private int defaultHeightOfPostImage = -1;
	
	private int defaultHeightOfPostVideo = -1;
	
	private int defaultHeightOfPostImageThumbnail = -1;
	
	private int defaultHeightOfPostVideoThumbnail = -1;

	
	/**
	 * Pixel width for comment images, filled on first call to getDefaultWidthOfComment.
	 */
	private int defaultWidthOfComment = -1;

	/**
	 * Starts with an empty list, so getCount returns 0 until setItems is called.
	 */
	public ForumAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		itemBeans = new ArrayList<ViewBean>();
	}

	@Override
	public int getCount() {
		return itemBeans!=null ? itemBeans.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the payload, not the ViewBean; builders cast this result. An out-of-range
		// position throws from List.get.
		return itemBeans!=null ? itemBeans.get(position).getObj():null;
	}

	public List<ViewBean> getItemBeans() {
		return this.itemBeans;
	}

	/**
	 * A null argument is ignored and keeps the current rows. Otherwise the contents are replaced
	 * by clear() then addAll(), and no notification is sent, so the caller must call
	 * notifyDataSetChanged. Do not pass the list from getItemBeans: clear() would empty it before
	 * addAll reads it.
	 */
	public void setItems(List<ViewBean> itemBeans) {
		if(itemBeans!=null){
			if(this.itemBeans == null){
				this.itemBeans = new ArrayList<ForumAdapter.ViewBean>();	
			}
			this.itemBeans.clear();
			this.itemBeans.addAll(itemBeans);
			
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ViewType.VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE and is only returned when the list is null,
		// in which case getCount is 0.
		int type = -1;
		if (itemBeans != null) {
			ViewBean bean = itemBeans.get(position);
			type = bean.getType();
		}
		
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Dispatch by the row's type code. A code without a branch falls through and the recycled
		// convertView is returned as is.
		int type = getItemViewType(position);
		if (type == ViewType.POST_TOP) {
			convertView = getPostTopView(position, convertView, parent);
		} else if (type == ViewType.POST_HEADER) {
			convertView = getPostHeaderView(position, convertView, parent);
		} else if (type == ViewType.POST_SUBJECT) {
			convertView = getPostSubjectView(position, convertView, parent);
		} else if (type == ViewType.POST_MESSAGE) {
			convertView = getPostMessageView(position, convertView, parent);
		} else if (type == ViewType.POST_IMAGE_THUMBNAIL) {
			convertView = getPostImageThumbnailView(position, convertView, parent);
		} else if (type == ViewType.POST_VIDEO_THUMBNAIL) {
			convertView = getPostVideoThumbnailView(position, convertView, parent);
		} else if (type == ViewType.POST_IMAGE) {
			convertView = getPostImageView(position, convertView, parent);
		} else if (type == ViewType.POST_VIDEO) {
			convertView = getPostVideoView(position, convertView, parent);
		} else if (type == ViewType.POST_GAME) {
			convertView = getPostGameView(position, convertView, parent);
		} else if (type == ViewType.POST_FOOTER) {
			convertView = getPostFooterView(position, convertView, parent);
		} else if (type == ViewType.POST_PROFILE) {
			convertView = getPostProfileView(position, convertView, parent);
		} else // ///////////////////////// forum & member
		if (type == ViewType.FORUM_ITEM) {
			convertView = getForumItemView(position, convertView, parent);
		} else if (type == ViewType.FORUM_TAB) {
			convertView = getForumTabView(position, convertView, parent);
		} else if (type == ViewType.MEMBER_MY) {
			convertView = getMemberMyView(position, convertView, parent);
		} else if (type == ViewType.MEMBER_MODERATORS) {
			convertView = getMemberModeratorsView(position, convertView, parent);
		} else if (type == ViewType.MEMBER_HEADER) {
			convertView = getMemberHeaderView(position, convertView, parent);
		} else if (type == ViewType.MEMBER_ITEM) {
			convertView = getMemberItemView(position, convertView, parent);
		} else // ///////////////////////// comment
		if (type == ViewType.COMMENT_HEADER) {
			convertView = getCommentHeaderView(position, convertView, parent);
		} else if (type == ViewType.COMMENT_MESSAGE) {
			convertView = getCommentMessageView(position, convertView, parent);
		} else if (type == ViewType.COMMENT_IMAGE) {
			convertView = getCommentImageView(position, convertView, parent);
		} else if (type == ViewType.COMMENT_MESSAGE_REPLY) {
			convertView = getCommentMessageReplyView(position, convertView,
					parent);
		} else // ///////////////////////////////////////////////////////////////
			// welcome & gift
		if (type == ViewType.WELCOME_ADBLOCK) {
			convertView = getWelcomeAdblockView(position, convertView, parent);
		}else if (type == ViewType.WELCOME_FORUM_HEADER) {
			convertView = getWelcomeForumHeaderView(position, convertView, parent);
		}else if (type == ViewType.WELCOME_FORUM_FOOTER) {
			convertView = getWelcomeForumFooterView(position, convertView, parent);
		}else if (type == ViewType.WELCOME_MY_FORUM) {
			convertView = getWelcomeMyForumView(position, convertView, parent);
		}else if (type == ViewType.WELCOME_HOT_FORUM) {
			convertView = getWelcomeHotForumView(position, convertView, parent);
		}else if (type == ViewType.WELCOME_TOPICS) {
			convertView = getWelcomeTopicsView(position, convertView, parent);
		}else if (type == ViewType.GIFT_ITEM) {
			convertView = getGiftItemView(position, convertView, parent);
		} else if (type == ViewType.GIFT_PACKAGE_ITEM) {
			convertView = getGiftPackageItemView(position, convertView, parent);
		}
		return convertView;
	}
	
	private View getWelcomeAdblockView(int position, View convertView, ViewGroup parent){
		return convertView;
	}
	
	private View getWelcomeForumHeaderView(int position, View convertView, ViewGroup parent){
		return convertView;
	}
	
	private View getWelcomeForumFooterView(int position, View convertView, ViewGroup parent){
		return convertView;
	}
	
	private View getWelcomeTopicsView(int position, View convertView, ViewGroup parent){
		return convertView;
	}
	
	private View getWelcomeMyForumView(int position, View convertView, ViewGroup parent){
		return convertView;
	}
	private View getWelcomeHotForumView(int position, View convertView, ViewGroup parent){
		return convertView;
	}
	
	/**
	 * Builds a gift row. The button's label, background and click handler come from the gift type,
	 * the received flag and the remaining amount, while a tap on the row body opens the gift
	 * detail screen.
	 */
	private View getGiftItemView(int position, View convertView, ViewGroup parent) {
		GiftItemViewHolder holder;
		if (convertView != null) {
			holder = (GiftItemViewHolder) convertView.getTag();
		} else {
			holder = new GiftItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mg_forum_welcome_item_gift_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.forum_icon);
			holder.sectionTitle = (TextView)convertView.findViewById(R.id.sectionTitle);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.tag	= (ImageView)convertView.findViewById(R.id.tag);
			holder.giftDesc = (TextView)convertView.findViewById(R.id.giftDesc);
			holder.actionButton = (Button)convertView.findViewById(R.id.actionButton);
			convertView.setTag(holder);
		}
		// The catch-all covers bad casts, nulls and number parsing. On any of these the stack
		// trace is printed and the row is returned partly filled.
		try {
			final GiftItem item = (GiftItem)getItem(position);
			if (item.showSectionTitle) {
				holder.sectionTitle.setVisibility(View.VISIBLE);
			} else {
				holder.sectionTitle.setVisibility(View.GONE);
			}
			final ForumGiftBean giftBean = item.bean;
			final OemOemBean oemBean = item.oemBean;
			String iconUrl = "";
			String title = "";
			String desc = "";
			String type = "";
			boolean isReceived = false;
			int amount = 0;
			String cdkIdValue = "";
			String url = "";
			if(giftBean!=null){
				iconUrl = giftBean.getOem_icon();
				title = giftBean.getOem_name();
				desc = giftBean.getOem_title();
				type = giftBean.getOem_type();
				isReceived = giftBean.getReceive();
				// The remaining count arrives as a string; empty means 0. Text that is not a
				// number throws NumberFormatException, which the outer catch handles.
				amount = StringUtils.isEmpty(giftBean.getSurplus_amount()) ? 0 : Integer.parseInt(giftBean.getSurplus_amount());
				cdkIdValue = giftBean.getId();
				url = giftBean.getLand_page_url();
			}else if(oemBean!=null){
				iconUrl = oemBean.getOem_icon();
				title = oemBean.getOem_name();
				desc = oemBean.getOem_title();
				type = oemBean.getOem_type();
				isReceived = oemBean.isReceive();
				amount = StringUtils.isEmpty(oemBean.getSurplus_amount()) ? 0 : Integer.parseInt(oemBean.getSurplus_amount());
				cdkIdValue = oemBean.getOemId();
				url = oemBean.getLand_page_url();
			}else{
				// With neither bean present, only the section title visibility has been updated.
				return convertView;
			}
			// With an empty type the row keeps the title and description text of whatever item it
			// last showed.
			if(StringUtils.isEmpty(type)){
				return convertView;
			}
			// Copied into finals so the anonymous click listeners below can capture them.
			final String cdkId = cdkIdValue;
			final String oemType = type;
			final String papaUrl = url;
			//////////////
			int resId = R.drawable.main_normal_icon;
			Resources res = mContext.getResources();
			holder.title.setText(title);
			// The title colour is reset to normal first because a recycled row may still carry the
			// exclusive or exchange colour. Type "3" then switches to the exclusive colour and "4"
			// to the exchange colour.
			holder.title.setTextColor(res.getColor(R.color.gift_type_normal));
			holder.giftDesc.setText(desc);
			if (type.equals("3")) {// 独家礼包
				resId = R.drawable.icon_oem_exclusive_default;
				holder.title.setTextColor(res.getColor(R.color.gift_type_exclusive));
			}else if (type.equals("4")) {// 兑换码
				resId = R.drawable.icon_oem_exchange_default;
				holder.title.setTextColor(res.getColor(R.color.gift_type_exchange));
			}else if (type.equals("2")) {// 新手礼包
				resId = R.drawable.icon_oem_new_gamer_default;
			}else if (type.equals("1")) {// cdk
				resId = R.drawable.icon_oem_activity_default;
			}
			// The icon always comes from the gift's URL through ImageLoader.
			ImageLoader.loadAsBitmap(holder.icon, iconUrl);
			
			resId = R.drawable.received;//已领完
			String receiveText = "";
			/////点击事件
			OnClickListener mAcionListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					OemDetailBean bean = new OemDetailBean();
					bean.setId(cdkId);
					ForumUtil.goOemDetailActivity(v.getContext(), bean);
				}
				
			};
			// The default button action matches the row tap. It is replaced below for unreceived
			// type "1" or "5" gifts that have stock, and for received ones of those types.
			OnClickListener mButtonListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					OemDetailBean bean = new OemDetailBean();
					bean.setId(cdkId);
					ForumUtil.goOemDetailActivity(v.getContext(), bean);
				}
				
			};
			
			// Not received and type "1" or "5" with amount > 0: button "领取", orange (green for
			// "5"), claim handler. Same types with amount 0: gray "已领完". Other unreceived types:
			// orange "领取" opening the detail screen. Received and type "1" or "5": orange "查看",
			// expanding the code with param 1. Example: type "5", not received, surplus "12" gives
			// a green claim button.
			if(!isReceived){
				if(type.equals("1")||type.equals("5")){//可领取
					if(amount>0){
						resId = R.drawable.receive_orange;//领取
						if(type.equals("5")){
							resId = R.drawable.receive_green;//领取
						}
						receiveText = "领取";
						//点击事件
						mButtonListener = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Context ctx = v.getContext();
								// Type "5" depends on PapaPlugin. If it is installed, the stat is
								// logged and the claim goes to the listener. If not, its bundled
								// data is unpacked and installed when present; otherwise the
								// landing page opens in the system browser.
								if(oemType.equals("5")){
									if(PapaPlugin.isIntallPapa(ctx)){
										StatFactory.clickExlusiveGiftGetIt(ctx);
										setOnReceiveCdk(cdkId,0);
									}else{
										StatFactory.clickExclusiveGift(ctx);
										if(PapaPlugin.existPapaData(ctx)){
											PapaPlugin.unzipDataAndInstallPapa(ctx);
										}else{
											IntentUtil.getInstance(ctx).goSysBrowser(ctx, papaUrl);
										}
									}
								}else if(oemType.equals("1")){
									setOnReceiveCdk(cdkId,0);
								}
							}
							
						};
					}else{
						resId = R.drawable.receive_gray;//已领完
						receiveText = "已领完";
					}
				}else{
					//其他类型点击进入详情领取
					resId = R.drawable.receive_orange;
					receiveText = "领取";
				}
			}else{//即使不能领取，已领取状态更为优先；此状态可查看和设置cdk展开状态
				resId = R.drawable.received;//已领取
				if(type.equals("1")||type.equals("5")){//cdk可展开
					resId = R.drawable.receive_orange;
					receiveText = "查看";
					//点击事件
					mButtonListener = new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							setOnReceiveCdk(cdkId,1);//1展开cdk
						}
						
					};
				}else{
					//不可展开
				}
			}
			
			//
			holder.actionButton.setBackgroundResource(resId);
			holder.actionButton.setText(receiveText);
			// The handler is reassigned on every bind so a recycled row does not keep the previous
			// gift's captured cdkId.
			holder.actionButton.setOnClickListener(mButtonListener);
			
			if(convertView!=null){
				convertView.setOnClickListener(mAcionListener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Builds a row for a code the user already holds. An unexpired code gets a "复制" button that
	 * copies it; an expired one shows a gray "已过期" button and reveals a delete area.
	 */
	private View getGiftPackageItemView(int position, View convertView, final ViewGroup parent) {
		GiftPackageItemViewHolder holder;
		if (convertView != null) {
			holder = (GiftPackageItemViewHolder) convertView.getTag();
		} else {
			holder = new GiftPackageItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mg_forum_welcome_item_gift_package_item, null);
			holder.dividerTop = convertView.findViewById(R.id.dividerTop);
			holder.icon = (ImageView)convertView.findViewById(R.id.forum_icon);
			holder.name = (TextView)convertView.findViewById(R.id.forum_name);
			holder.desc = (TextView)convertView.findViewById(R.id.forumDescTv);
			holder.cdkNum = (TextView)convertView.findViewById(R.id.cdkNum);
			holder.deleteLayout = convertView.findViewById(R.id.deleteLayout);
			holder.actionButton = (Button)convertView.findViewById(R.id.actionButton);
			convertView.setTag(holder);
		}
		try {
			final GiftPackageItem item = (GiftPackageItem)getItem(position);
			if (item.showDivider) {
				holder.dividerTop.setVisibility(View.VISIBLE);
			} else {
				holder.dividerTop.setVisibility(View.GONE);
			}
			// bean and type are dereferenced without checks; a null throws inside the try and
			// leaves the row partly filled.
			final OemOemBean bean = item.bean;
			String iconUrl = bean.getOem_icon();
			String title = bean.getOem_name();
			String desc = bean.getOem_title();
			String type = bean.getOem_type();
			final String cdkCode = bean.getCdk_code();
			final String cdkId = bean.getCdk_id();
			final String oemId = bean.getOemId();
			final boolean expired = bean.isExpire();
			//////////////
			holder.name.setText(title);
			holder.desc.setText(desc);
			holder.cdkNum.setText(cdkCode);
			
			int resId = R.drawable.main_normal_icon;
			if (type.equals("3")) {// 独家礼包
				resId = R.drawable.icon_oem_exclusive_default;
			}else if (type.equals("4")) {// 兑换码
				resId = R.drawable.icon_oem_exchange_default;
			}else if (type.equals("2")) {// 新手礼包
				resId = R.drawable.icon_oem_new_gamer_default;
			}else if (type.equals("1")) {// cdk
				resId = R.drawable.icon_oem_activity_default;
			}
			ImageLoader.loadAsBitmap(holder.icon, iconUrl);
			
			resId = R.drawable.receive_gray;//已领完
			String receiveText = "";
			//////////点击事件
			OnClickListener mActionListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
				}
				
			};
			// The copy handler captures cdkCode for this bind, and the delete area is hidden so
			// recycled expired rows do not keep it visible.
			if(!expired){
				//可领取视觉
				resId = R.drawable.receive_orange;//领取
				receiveText = "复制";
				holder.deleteLayout.setVisibility(View.GONE);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	ForumUtil.copyToClickBoard(v.getContext(),cdkCode);
                    }
                });
			}else{
				//已过期视觉
				resId = R.drawable.receive_gray;//已过期
				receiveText = "已过期";
				holder.deleteLayout.setVisibility(View.VISIBLE);
	            //删除cdk按钮
				holder.actionButton.setOnClickListener(null);
	            // Delete reports cdk_id through onOemDelete, while a tap on the row body opens the
	            // detail screen by oemId.
	            holder.deleteLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mForumListener != null) {
							mForumListener.onOemDelete(cdkId);
						}
					}
				});
			}
				
			holder.actionButton.setBackgroundResource(resId);
			holder.actionButton.setText(receiveText);

			if(convertView!=null){
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OemDetailBean bean = new OemDetailBean();
						bean.setId(oemId);
						ForumUtil.goOemDetailActivity(v.getContext(), bean);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private View getPostProfileView(int position, View convertView,
			ViewGroup parent) {
		return convertView;
	}

	/**
	 * Builds the post author line: avatar, nickname, time, sticky and moderator marks, and
	 * best-answer flag. The whole row opens the post through the listener.
	 */
	private View getPostHeaderView(int position, View convertView,
			ViewGroup parent) {
		PostHeaderViewHolder holder;
		if (convertView != null)
			holder = (PostHeaderViewHolder) convertView.getTag();
		else {
			holder = new PostHeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_header, null);
			holder.dividerV = convertView.findViewById(R.id.forum_post_divider);
			holder.avatarV = (ImageView) convertView
					.findViewById(R.id.forum_post_avatar_src);
			holder.nicknameV = (TextView) convertView
					.findViewById(R.id.forum_post_nickname);
			holder.addTimeV = (TextView) convertView
					.findViewById(R.id.forum_post_add_time);
			holder.stickieV = (ImageView) convertView
					.findViewById(R.id.forum_post_stickie);
			holder.moderatorV = (ImageView) convertView
					.findViewById(R.id.forum_post_moderator);
			holder.forumExtFuncV = (RelativeLayout) convertView
					.findViewById(R.id.forumExtFunc);
			holder.flagBestAnswerV = (ImageView) convertView
					.findViewById(R.id.flagBestAnswer);
			convertView.setTag(holder);
		}

		try {
			PostHeader item = (PostHeader) getItem(position);
			if (item != null) {

				// The extra-functions area is hidden on each bind, yet it is still wired to
				// onDelete below.
				holder.forumExtFuncV.setVisibility(View.GONE);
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
				// timestamps is a long in seconds, so the product stays long; for example
				// 1500000000 becomes 1500000000000 ms.
				holder.addTimeV
						.setText(DateUtils.FormatForDownloadTime(item.timestamps * 1000));

				if (item.isTop) {
					holder.stickieV.setVisibility(View.VISIBLE);
				} else {
					holder.stickieV.setVisibility(View.GONE);
				}
				// Both branches set colour and icon visibility, because a recycled row may carry
				// the other state.
				if(item.isModerator){
					holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname_moderator));
					holder.moderatorV.setVisibility(View.VISIBLE);
				}else{
					holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname));
					holder.moderatorV.setVisibility(View.GONE);
				}
				ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);
				
				final int pid = item.pid;
				
				// setonDelete passes the post id pid as its fid argument, so onDelete receives the
				// pid here.
				setOnGoFurumPost(convertView,pid);
				setonDelete(holder.forumExtFuncV,pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Builds the game card: fixed-width download button, name, description, formatted size,
	 * rounded icon and tag chips.
	 */
	private View getPostGameView(final int position, View convertView, ViewGroup parent) {
		PostGameViewHolder holder;
		if (convertView != null) {
			holder = (PostGameViewHolder) convertView.getTag();
		} else {
			holder = new PostGameViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_game, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.mgListviewItemIcon);
			holder.name = (TextView)convertView.findViewById(R.id.mgListviewItemAppname);
			holder.btn = (ImageView)convertView.findViewById(R.id.mgListviewItemInstall);
			holder.size = (TextView)convertView.findViewById(R.id.mgListviewItemSize);
			holder.describe = (TextView)convertView.findViewById(R.id.mgListviewItemDescribe);
			holder.linearLayout2 = (LinearLayout)convertView.findViewById(R.id.linearLayout2);
			holder.tipsLayout = (LinearLayout)convertView.findViewById(R.id.tipsLayout);
			holder.appSize = (TextView)convertView.findViewById(R.id.appSize);
			holder.lodingInfo = (TextView)convertView.findViewById(R.id.loding_info);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			holder.progressBarZip = (ProgressBar)convertView.findViewById(R.id.progressBarZip);
			holder.line = convertView.findViewById(R.id.line);
			holder.relateLayoutApp = convertView.findViewById(R.id.relateLayoutApp);
			convertView.setTag(holder);
		}
		try {
			PostGame item = (PostGame)getItem(position);
			if (item != null) {
				ForumBean.GameInfo gameInfo = item.gameInfo;
				float density = mContext.getResources().getDisplayMetrics().density;
				holder.btn.setImageResource(R.drawable.download_game);
				// 60 dp rounded up by one pixel; at density 3 that is (int)(180 + 1) = 181 px. The
				// cast requires the button's parent in f_post_item_game to be a RelativeLayout.
				int width = (int) (60 * density + 1);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btn.getLayoutParams();
				params.width = width;
				holder.btn.setLayoutParams(params);
				holder.name.setText(gameInfo.getGame_name());
				holder.describe.setText(gameInfo.getGame_desc());
				String gameSize = gameInfo.getGame_size();
				if(!StringUtils.isEmpty(gameSize)){
					// The size string is in megabytes; "12.5" becomes 12.5 * 1024 * 1024 =
					// 13107200 bytes before formatting. An empty size leaves the recycled text
					// unchanged.
					long appSize = (long)(Double.parseDouble(gameSize) * 1024 * 1024);
					holder.size.setText(StringUtils.FormatFileSize(appSize));
				}

				ImageLoader.load(holder.icon
						, gameInfo.getGame_ico_remote()
						, new GlideRoundTransform(mContext, 4));
				List<ForumBean.GameInfo.GameTagInfo> tipBeans = gameInfo.getGame_tag_info();
				// ForumUtil builds the tag views from the game's tag list inside tipsLayout.
				ForumUtil.addTipsInView(tipBeans, holder.tipsLayout, mContext);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	
	
	/**
	 * Builds the footer: forum name, view, comment and praise counts, and a praise button. The
	 * whole row opens the post.
	 */
	private View getPostFooterView(int position, View convertView,
			ViewGroup parent) {
		PostFooterViewHolder holder;
		if (convertView != null) {
			holder = (PostFooterViewHolder) convertView.getTag();
		} else {
			holder = new PostFooterViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_footer, null);
			holder.fnameV = (TextView) convertView
					.findViewById(R.id.forum_name);
			holder.postViewV = (TextView) convertView
					.findViewById(R.id.forum_post_view);
			holder.postCommentV = (TextView) convertView
					.findViewById(R.id.forum_post_commit);
			holder.postPraiseV = (TextView) convertView
					.findViewById(R.id.forum_post_praise);
			convertView.setTag(holder);
		}
		try {
			PostFooter item = (PostFooter) getItem(position);
			if (item != null) {
				
				// The divider is looked up by id on every bind rather than cached in the holder.
				if (item.isShowFooterDivider) {
					convertView.findViewById(R.id.post_footer_divider).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.post_footer_divider).setVisibility(View.GONE);
				}
				
				holder.fnameV.setText(item.fname);
				// The name's parent container is hidden when the name is empty, so its surrounding
				// layout disappears with it.
				if(StringUtils.isEmpty(item.fname)){
					((ViewGroup)holder.fnameV.getParent()).setVisibility(View.GONE);
				}else{
					((ViewGroup)holder.fnameV.getParent()).setVisibility(View.VISIBLE);
				}
				ForumUtil.setTextViewValue(holder.postViewV, item.viewTotal + "", "0");
				ForumUtil.setTextViewValue(holder.postCommentV, item.commentTotal + "", "0");

				
				refreshPraiseView(convertView, item.isPraise, item.praiseTotal);
				
				final int pid = item.postId;
				((View)holder.postPraiseV.getParent()).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mForumListener != null) {
							mForumListener.onPraise(pid);
						}
					}
				});
				
				setOnGoFurumPost(convertView,pid);
				refreshPraiseView(((View)holder.postPraiseV.getParent()), item.isPraise, item.praiseTotal);
				
				setOnPraise(((View)holder.postPraiseV.getParent()),pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private View getPostVideoThumbnailView(final int position, View convertView, ViewGroup parent) {
		PostVideoThumbnailViewHolder holder;
		if (convertView != null) {
			holder = (PostVideoThumbnailViewHolder) convertView.getTag();
		} else {
			holder = new PostVideoThumbnailViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_video, null);
			holder.coverV = (ImageView) convertView.findViewById(R.id.cover);
			holder.playV = (ImageView) convertView.findViewById(R.id.play);
			convertView.setTag(holder);
		}

		try {
			PostVideoThumbnail item = (PostVideoThumbnail) getItem(position);
			if (item != null) {
				// Computed once from the 1.8 ratio; at a 982 px content width it is 545 px.
				int itemHeight = getDefaultHeightOfPostVideoThumbnail();
				// New params on each bind: full width and the fixed height. This cast-free
				// construction assumes coverV's parent is a RelativeLayout.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, itemHeight);
				holder.coverV.setLayoutParams(params);
				String url = item.videoSrc;
				String thumbnail = item.thumnailUrl;
				if(holder.coverV != null){
					holder.coverV.setScaleType(ScaleType.FIT_XY);
					ImageLoader.load(holder.coverV, thumbnail);
				}
				// The position is passed as a string and parsed back to an int when tapped.
				setOnGoPostVideoPlayer(holder.coverV, url, position+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 图文混帖-n图
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getPostImageThumbnailView(int position, View convertView,
			ViewGroup parent) {
		PostImageThumbnailViewHolder holder;
		if (convertView != null) {
			holder = (PostImageThumbnailViewHolder) convertView.getTag();
		} else {
			holder = new PostImageThumbnailViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_image_thumbnail, null);
			holder.imgContainerV = (RelativeLayout) convertView
					.findViewById(R.id.forum_post_media_container);
			holder.imgCountV = (TextView) convertView
					.findViewById(R.id.images_count);

			convertView.setTag(holder);
		}
		try {
			PostImageThumbnail item = (PostImageThumbnail) getItem(position);
			if (item != null) {

				// Fills up to three thumbnail cells. Cells with their own click listeners take
				// taps before they reach the row's post-opening listener.
				processImageThumbnailContent(holder.imgContainerV, item);
				int pid = item.pid;
				setOnGoFurumPost(convertView,pid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 视频播放页面
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getPostVideoView(final int position, View convertView,
			ViewGroup parent) {
		PostVideoViewHolder holder;
		if (convertView != null) {
			holder = (PostVideoViewHolder) convertView.getTag();
		} else {
			holder = new PostVideoViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_video, null);
			holder.coverV = (ImageView) convertView.findViewById(R.id.cover);
			holder.playV = (ImageView) convertView.findViewById(R.id.play);
			convertView.setTag(holder);
		}

		try {
			PostVideo item = (PostVideo) getItem(position);
			if (item != null) {
				// Same sizing as the thumbnail variant, using the post video ratio 1.8.
				int itemHeight = getDefaultHeightOfPostVideo();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, itemHeight);
				holder.coverV.setLayoutParams(params);
				String url = item.videoUrl;
				String thumbnail = item.imgUrl;
				if(holder.coverV != null){
					holder.coverV.setScaleType(ScaleType.FIT_XY);
					ImageLoader.load(holder.coverV,thumbnail);
				}
				setOnGoPostVideoPlayer(holder.coverV, url, position+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 帖子详情页面-单图
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getPostImageView(int position, View convertView,
			ViewGroup parent) {
		PostImageViewHolder holder;
		if (convertView != null) {
			holder = (PostImageViewHolder) convertView.getTag();
		} else {
			holder = new PostImageViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_image, null);
			holder.imgV = (ImageView) convertView.findViewById(R.id.img);
			holder.imgTagGifV = (TextView) convertView
					.findViewById(R.id.img_tag_gif);
			convertView.setTag(holder);
		}
		try {
			PostImage item = (PostImage) getItem(position);
			if (item != null ) {

				// When an earlier load recorded this URL's size, exact params are set before
				// loading so the row opens at its final height. Otherwise a Glide target sizes the
				// view from the bitmap and records the size. Example: an 800×600 bitmap at 982 px
				// width gets height (int)(982 * 0.75) = 736.
				ImageParam p = getParam(item.imgUrl);
				if (p != null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							p.width, p.height);
					holder.imgV.setLayoutParams(params);
					ImageLoader.load(holder.imgV, item.imgUrl);
				} else {
					displayImage(item.imgUrl, getPostImageViewTarget(
							item.imgUrl, holder.imgV));
				}
				// A tap opens the large-image previewer at imgIndex within imgUrlLarge.
				ForumUtil.setShowLargeImagePreviwer(holder.imgV, item.imgIndex, item.imgUrlLarge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 帖子列表页面-文章内容
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getPostMessageView(int position, View convertView,
			ViewGroup parent) {
		PostMessageViewHolder holder;
		if (convertView != null) {
			holder = (PostMessageViewHolder) convertView.getTag();
		} else {
			holder = new PostMessageViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_message, null);
			holder.messageV = (TextView) convertView
					.findViewById(R.id.forum_post_message);
			convertView.setTag(holder);
		}
		try {
			PostMessage item = (PostMessage) getItem(position);
			if (item != null) {
				// Message text is built with tags, best and question markers by setCustomTextView,
				// and the row opens the post.
				setCustomTextView(holder.messageV, item.message, item.startWithBest, item.isAsk, item.askMoney, item.tagInfos);
				int pid = item.pid;
				setOnGoFurumPost(convertView,pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 帖子列表页面-文章标题
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getPostSubjectView(int position, View convertView,
			ViewGroup parent) {
		PostSubjectViewHolder holder;
		if (convertView != null) {
			holder = (PostSubjectViewHolder) convertView.getTag();
		} else {
			holder = new PostSubjectViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_post_item_subject, null);
			holder.bestV = (ImageView) convertView
					.findViewById(R.id.forum_post_best);
			holder.subjectV = (TextView) convertView
					.findViewById(R.id.forum_post_subject);
			convertView.setTag(holder);
		}

		try {
			PostSubject item = (PostSubject) getItem(position);
			if (item != null) {
				// Same text pipeline as the message row, applied to the subject line.
				setCustomTextView(holder.subjectV, item.subject, item.isBest, item.isAsk, item.askMoney, item.tagInfos);
				int pid = item.pid;
				setOnGoFurumPost(convertView,pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * 帖子标题条目
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getPostTopView(int position, View convertView,
			ViewGroup parent) {
		// The whole builder, including inflation, is inside the try, so a failing inflate returns
		// the original convertView.
		try {
			ForumTopViewHolder holder;
			if (convertView != null) {
				holder = (ForumTopViewHolder) convertView.getTag();
			} else {
				holder = new ForumTopViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.f_post_item_top, null);
				holder.subject = (TextView) convertView
						.findViewById(R.id.forum_post_subject);
				holder.stickie = (ImageView) convertView
						.findViewById(R.id.forum_post_stickie);
				holder.forum_post_best = (ImageView) convertView
						.findViewById(R.id.forum_post_best);
				holder.forum_post_pic = (ImageView) convertView
						.findViewById(R.id.forum_post_pic);
				holder.forum_post_video = (ImageView) convertView
						.findViewById(R.id.forum_post_video);
				convertView.setTag(holder);
			}

			PostTop item = (PostTop) getItem(position);
			if (item != null) {

				// An empty subject hides the text view instead of showing blank space.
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
				// This row opens the post directly through ForumUtil with a bean that carries only
				// pid, bypassing the listener.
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

	/**
	 * 评论头部
	 */
	private View getCommentHeaderView(int position, View convertView,
			ViewGroup parent) {
		// Builds the comment header: avatar, name, time, floor label, host and moderator marks,
		// and a reply icon that toggles the comment action popup.
		CommentHeaderViewHolder holder;
		if (convertView != null) {
			holder = (CommentHeaderViewHolder) convertView.getTag();
		} else {
			holder = new CommentHeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_comment_item_header, null);
			holder.avatarV = (ImageView) convertView
					.findViewById(R.id.comment_avatar_src);
			holder.nicknameV = (TextView) convertView
					.findViewById(R.id.comment_nickname);
			holder.addTimeV = (TextView) convertView
					.findViewById(R.id.comment_add_time);
			holder.replyV = (ImageView) convertView
					.findViewById(R.id.comment_reply);
			holder.floorV = (TextView) convertView
					.findViewById(R.id.comment_floor);
			holder.postHostV = (ImageView) convertView
					.findViewById(R.id.forum_post_host);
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

				// Seconds to milliseconds; 1000l keeps the product in long arithmetic.
				holder.addTimeV.setText(DateUtils
						.FormatForDownloadTime(item.timestamps * 1000l));

				ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);
				if (item.isPostHost) {
					holder.postHostV.setVisibility(View.VISIBLE);
				} else {
					holder.postHostV.setVisibility(View.GONE);
				}
				if(item.isModerator){
					holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname_moderator));
					holder.moderatorV.setVisibility(View.VISIBLE);
				}else{
					holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname));
					holder.moderatorV.setVisibility(View.GONE);
				}
				final String floorStr;
				// Floors 1 and 2 use dedicated strings; any other floor fills the f_floor format,
				// so floor 5 passes 5 into it.
				if (item.floor == 1) {
					floorStr = mContext.getResources().getString(
							R.string.f_floor_1st);
				} else if (item.floor == 2) {
					floorStr = mContext.getResources().getString(
							R.string.f_floor_2nd);
				} else {
					floorStr = mContext.getResources().getString(
							R.string.f_floor, item.floor);
				}
				holder.floorV.setText(floorStr);
				// A tap on the header cancels a pending reply, while a tap on the reply icon
				// toggles the popup built from this item.
				setOnCommentReplyCancel(convertView);
				setOnCommentReply(holder.replyV, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private View getCommentMessageView(int position, View convertView,
			ViewGroup parent) {
		CommentMessageViewHolder holder;
		if (convertView != null) {
			holder = (CommentMessageViewHolder) convertView.getTag();
		} else {
			holder = new CommentMessageViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_comment_item_message, null);
			holder.commentMessageV = (TextView) convertView
					.findViewById(R.id.comment_message);
			convertView.setTag(holder);
		}
		try {
			CommentMessage item = (CommentMessage) getItem(position);
			
			if (item != null) {
				holder.commentMessageV.setText(item.message);
				// A tap on the row cancels a pending reply; a long press on the message text opens
				// the comment popup.
				setOnCommentReplyCancel(convertView);
				setOnCommentLongClick(holder.commentMessageV, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private View getCommentImageView(int position, View convertView,
			ViewGroup parent) {
		CommentImageViewHolder holder;
		if (convertView != null) {
			holder = (CommentImageViewHolder) convertView.getTag();
		} else {
			holder = new CommentImageViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_comment_item_image, null);
			holder.imgV = (ImageView) convertView
					.findViewById(R.id.comment_img);
			convertView.setTag(holder);
		}
		try {
			CommentImage item = (CommentImage) getItem(position);
			if (item != null && holder.imgV != null) {
				ImageView imageView = holder.imgV;
				ImageParam p = getParam(item.imgUrl);
				if (p != null) {
					// LinearLayout params mean the image's parent in f_comment_item_image must be
					// a LinearLayout. The 4 dp top and bottom margins become 8 px at density 2.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							p.width, p.height);
					int marginTB = 4;
					int margin = (int) (marginTB * mContext.getResources()
							.getDisplayMetrics().density);
					params.setMargins(0, margin, 0, margin);
					imageView.setLayoutParams(params);
					ImageLoader.load(imageView, item.imgUrl);
				} else {
					// The comment target passes getDefaultWidthOfComment as the width instead of
					// -1, so the bitmap is scaled to the narrower comment column.
					displayImage(item.imgUrl, getCommentImageViewTarget(
							item.imgUrl, imageView));
				}
				ForumUtil.setShowLargeImagePreviwer(imageView, item.imgIndex, item.imgUrlLarge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private View getCommentMessageReplyView(int position, View convertView,
			final ViewGroup parent) {
		try {
			CommentMessageReplyViewHolder holder;
			if (convertView != null) {
				holder = (CommentMessageReplyViewHolder) convertView.getTag();
			} else {
				holder = new CommentMessageReplyViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.f_comment_item_reply, null);
				holder.replyContainerV = (LinearLayout) convertView
						.findViewById(R.id.comment_reply_container);
				holder.replyDividerV = convertView
						.findViewById(R.id.comment_reply_divider);
				holder.replyContentV = (TextView) convertView
						.findViewById(R.id.comment_reply_content);
				holder.replyMoreV = (TextView) convertView
						.findViewById(R.id.comment_reply_more);
				convertView.setTag(holder);
			}

			CommentMessageReply item = (CommentMessageReply) getItem(position);
			if (item != null && item.commentBean != null) {
				List<ForumCommentReplyBean> replyList = item.commentBean.getReply_list();
				// An empty list clears the container so a recycled row drops the previous
				// comment's replies. Otherwise processCommentReply renders them collapsed
				// (hideMore true).
				if(replyList == null || replyList.size() == 0){
					holder.replyDividerV.setVisibility(View.GONE);
					holder.replyContainerV.removeAllViews();
				}else{
					holder.replyDividerV.setVisibility(View.VISIBLE);
					processCommentReply(holder.replyContainerV,item,true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	
	/********************************** 圈子成员  ********************************************/
	private View getMemberHeaderView(int position, View convertView,
			ViewGroup parent) {
		MemberHeaderViewHolder holder;
		if (convertView != null) {
			holder = (MemberHeaderViewHolder) convertView.getTag();
		} else {
			holder = new MemberHeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mg_forum_forum_t_member_item_header, null);
			holder.dividerV = convertView
					.findViewById(R.id.dividerTop);
			holder.sectionTitleV = (TextView) convertView
					.findViewById(R.id.sectionTitle);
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
	 * Builds a plain member row: avatar, nickname, description, with the follow button hidden.
	 */
	private View getMemberItemView(int position, View convertView, ViewGroup parent) {
		MemberItemViewHolder holder;
		if (convertView != null) {
			holder = (MemberItemViewHolder) convertView.getTag();
		} else {
			holder = new MemberItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mg_forum_forum_t_member_item, null);
			holder.avatarV = (ImageView)convertView.findViewById(R.id.avatar);
			holder.nickNameV = (TextView)convertView.findViewById(R.id.nickName);
			holder.descV = (TextView)convertView.findViewById(R.id.desc);
			holder.followV = (RelativeLayout)convertView.findViewById(R.id.follow);
			convertView.setTag(holder);
		}
		try {
			MemberItem item = (MemberItem)getItem(position);
			if (item != null) {
				// The concatenation always passes a String; a null avatarSrc becomes the text
				// "null".
				ImageLoader.loadAsBitmap(holder.avatarV, "" + item.avatarSrc);
				holder.nickNameV.setText(item.nickName);
				holder.descV.setText(item.desc);
				holder.followV.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private View getMemberModeratorsView(int position, View convertView, ViewGroup parent) {
		MemberModeratorsViewHolder holder;
		if (convertView != null) {
			holder = (MemberModeratorsViewHolder) convertView.getTag();
		} else {
			holder = new MemberModeratorsViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mg_forum_forum_t_member_item_moderators, null);
			holder.listV = (HListView)convertView.findViewById(R.id.list);
			holder.noMoreModerator = (TextView) convertView
					.findViewById(R.id.noMoreModerator);
			convertView.setTag(holder);
		}
		try {
			MemberModerators item = (MemberModerators) getItem(position);
			if (item != null) {

				// With no moderators the horizontal list is hidden and errorMsg is shown in its
				// place.
				if(item.data == null || item.data.size() == 0){
					holder.listV.setVisibility(View.GONE);
					holder.noMoreModerator.setVisibility(View.VISIBLE);
					holder.noMoreModerator.setText(item.errorMsg);
				}else{
					holder.listV.setVisibility(View.VISIBLE);
					holder.noMoreModerator.setVisibility(View.GONE);

					// The nested adapter is created once per inflated row and reused on rebinds;
					// setData swaps the list reference and the notify redraws it.
					ModeratorAdapter adapter = (ModeratorAdapter)holder.listV.getAdapter();
					if(adapter == null){
						adapter = new ModeratorAdapter();
						holder.listV.setAdapter(adapter);
					}
					adapter.setData(item.data);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Inner rather than static because it inflates through the outer mContext. It binds one avatar
	 * and name per moderator map.
	 */
	public class ModeratorAdapter extends BaseAdapter{

		final String KEY_ITEM_IMG = "itemImg";
		final String KEY_ITEM_NAME = "itemName";

		/**
		 * Held by reference, not copied, so changes made by the caller show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<HashMap<String,Object>> data;
		public ModeratorAdapter(){

		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ModeratorViewHolder holder;
				if(convertView!=null){
					holder = (ModeratorViewHolder) convertView.getTag();
				}else{
					holder = new ModeratorViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.mg_forum_forum_t_member_item_moderators_item, null);
					holder.img = (ImageView)convertView.findViewById(R.id.itemImg);
					holder.name = (TextView)convertView.findViewById(R.id.itemName);
					convertView.setTag(holder);
				}

				// Unchecked cast; both key values must be Strings, or the ClassCastException is
				// caught and the cell keeps its old content.
				HashMap<String,Object> map = (HashMap<String, Object>) getItem(position);
				String avatarSrc = (String)map.get(KEY_ITEM_IMG);
				String nickName = (String)map.get(KEY_ITEM_NAME);

				ImageLoader.loadAsBitmap(holder.img, avatarSrc);
				holder.name.setText(nickName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ModeratorViewHolder {
			public ImageView img;
			public TextView name;
			public TextView noMoreModerator;
		}
	}

	/**
	 * SimpleAdapter maps each key in the from array to the view id at the same index, so "itemImg"
	 * goes to R.id.itemImg and "itemName" to R.id.itemName.
	 */
	private SimpleAdapter getModeratorAdapter(ArrayList<HashMap<String, Object>> data) {
		SimpleAdapter simperAdapter = new SimpleAdapter(mContext, data,
				R.layout.mg_forum_forum_t_member_item_moderators_item,
				new String[] { "itemImg", "itemName"},
				new int[] { R.id.itemImg, R.id.itemName, }

		) {
		};
		return simperAdapter;
	}

	/**
	 * Builds the current user's member row with a follow control.
	 */
	private View getMemberMyView(int position, View convertView, ViewGroup parent) {
		MemberMyViewHolder holder;
		if (convertView != null) {
			holder = (MemberMyViewHolder) convertView.getTag();
		} else {
			holder = new MemberMyViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mg_forum_forum_t_member_item_my, null);
			holder.avatarV = (ImageView)convertView.findViewById(R.id.avatar);
			holder.nickNameV = (TextView)convertView.findViewById(R.id.nickName);
			holder.descV = (TextView)convertView.findViewById(R.id.desc);
			holder.followV = (RelativeLayout)convertView.findViewById(R.id.follow);
			holder.followImgV = (ImageView)convertView.findViewById(R.id.followImg);
			holder.followedImgV = (ImageView)convertView.findViewById(R.id.followedImg);
			convertView.setTag(holder);
		}
		try {
			MemberMy item = (MemberMy)getItem(position);
			if (item != null) {
				ImageLoader.loadAsBitmap(holder.avatarV, "" + item.avatarSrc);
				holder.nickNameV.setText(item.nickName);
				holder.descV.setText(item.desc);
				// The two icons are set as opposites, so exactly one of followImgV and
				// followedImgV is visible.
				holder.followImgV.setVisibility(item.isFollowed ? View.GONE : View.VISIBLE);
				holder.followedImgV.setVisibility(item.isFollowed ? View.VISIBLE : View.GONE);
				holder.followV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mForumListener != null) {
							mForumListener.onFollow();
						}
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/********************************** 帖子 ********************************************/
	private View getForumTabView(int position, View convertView,
			ViewGroup parent) {
		ForumTabViewHolder holder;
		if (convertView != null) {
			holder = (ForumTabViewHolder) convertView.getTag();
		} else {
			holder = new ForumTabViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.f_forum_item_tab, null);
			holder.tabs = (SlidingTabForumLayout) convertView
					.findViewById(R.id.tabs);
			convertView.setTag(holder);
		}
		try {
			ForumTab item = (ForumTab) getItem(position);
			
			if (item != null && item.tabBeans != null) {
				// With 4 or fewer tabs the strip expands them to fill its width; with more, tabs
				// keep their own width and the strip scrolls. Example: 3 tabs expand, 6 scroll.
				int threshold =  4;
				if(item.tabBeans.size() <= threshold){
					holder.tabs.setShouldExpand(true);
				}else{
					holder.tabs.setShouldExpand(false);
				}
				// The scroll calls come after setItem and notifyDataSetChanged, so they act on
				// tabs built from the current list; scrollTo then applies the saved absolute
				// offset after scrollToChild.
				holder.tabs.setOnForumSlidingTabListener(item.slidingTabListener);
				holder.tabs.setItem(item.tabBeans);
				holder.tabs.notifyDataSetChanged();
				Logger.log("ForumAdapter", "item:", "position="+item.position, "offset="+item.offset, "scrollX="+item.scrollX);
				holder.tabs.scrollToChild(item.position, item.offset);
				holder.tabs.scrollTo(item.scrollX, 0);
				holder.tabs.postInvalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private View getForumItemView(int position, View convertView,
			ViewGroup parent) {
		return convertView;
	}


	////////////////// image loader
	ImageViewTarget<Bitmap> getPostImageViewTarget(final String url, ImageView view) {
		// Width -1 tells setImageParam to use the full content width; in onLoadStarted -1 is also
		// the value of MATCH_PARENT.
		return getImageTarget(url, view, -1, getDefaultHeightOfPostImage(), DEFAULT_ASPECT_RATIO_POST_IMAGE);
	}
	ImageViewTarget<Bitmap> getPostVideoViewTarget(final String url, ImageView view) {
		// Same as the post image target, but with the video ratio 1.8 for the reserved minimum
		// height.
		return getImageTarget(url, view, -1, getDefaultHeightOfPostVideo(), DEFAULT_ASPECT_RATIO_POST_VIDEO);
	}
	
	ImageViewTarget<Bitmap> getCommentImageViewTarget(final String url, ImageView view) {
		// Passes an explicit comment column width so comment bitmaps scale to that width rather
		// than the full content width.
		return getImageTarget(url, view, getDefaultWidthOfComment(), getDefaultHeightOfCommentImage(), DEFAULT_ASPECT_RATIO_COMMENT_IMAGE);
	}
	
	public int getDefaultHeightOfCommentImage(){
		// Memoized on first call; the value is computed from screen width once per adapter.
		if(defaultHeightOfCommentImage == -1){
			defaultHeightOfCommentImage = defaultHeight(mContext, DEFAULT_ASPECT_RATIO_COMMENT_IMAGE);
		}
		return defaultHeightOfCommentImage;
	}
	
	public int getDefaultHeightOfPostImage(){
		if(defaultHeightOfPostImage == -1){
			defaultHeightOfPostImage = defaultHeight(mContext, DEFAULT_ASPECT_RATIO_POST_IMAGE);
		}
		return defaultHeightOfPostImage;
	}
	
	
	public int getDefaultHeightOfPostVideo(){
		if(defaultHeightOfPostVideo == -1){
			defaultHeightOfPostVideo = defaultHeight(mContext, DEFAULT_ASPECT_RATIO_POST_VIDEO);
		}
		return defaultHeightOfPostVideo;
	}
	
	/**图文混帖图片*/
	public int getDefaultHeightOfPostImageThumbnail(){
		return defaultHeightOfPostImageThumbnail;
	}
	
	public int getDefaultHeightOfPostVideoThumbnail(){
		// Memoized like the other default heights, using the 1.8 video thumbnail ratio.
		if(defaultHeightOfPostVideoThumbnail == -1){
			defaultHeightOfPostVideoThumbnail = defaultHeight(mContext, DEFAULT_ASPECT_RATIO_POST_VIDEO_THUMBNAIL);
		}
		return defaultHeightOfPostVideoThumbnail;
	}
	
	/**
	 * Screen width minus 16 dp padding and a 30 dp avatar allowance. At 1080 px and density 3:
	 * padding 49, avatar (int)(90 + 1) = 91, width 1080 - 49 - 91 = 940.
	 */
	public int getDefaultWidthOfComment(){
		if(defaultWidthOfComment == -1){
			Context context = mContext;
			Resources res = context.getResources();
			int deviceWidthPixel = res.getDisplayMetrics().widthPixels;
			float density = context.getResources().getDisplayMetrics().density;
			int avatarPlaceHolder = (int)(30 * density + 1);//avatar width + (image margin width)
			int paddingLR = (int)(16 * density + 1);//container padding width
			int itemWidth = deviceWidthPixel - paddingLR - avatarPlaceHolder ;
			defaultWidthOfComment = itemWidth;
		}
		return defaultWidthOfComment;
	}

	/**
	 * The order matters: tag text is appended to the message first, the span with best and
	 * question markers is built from that text, and tag spans are applied to that same
	 * SpannableString.
	 */
	private void setCustomTextView(TextView tv, String message, boolean best, boolean ask, String moneyForAnswer, List<ForumPostsBean.TagInfo> tagInfos) {
		String messageWithTag = ForumUtil.attachPostBeanTag(message,tagInfos);
		SpannableString ss = ForumUtil.setTextViewSpan(tv, messageWithTag, best, ask, moneyForAnswer);
		ForumUtil.setPostBeanTag(tv,ss,tagInfos);
	}

	private void processImageThumbnailContent(RelativeLayout container, PostImageThumbnail item) {

		// Zero resources hide the whole thumbnail container.
		if (item == null || item.resBeans.size() == 0) {
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);
		List<String> imgUrlLargeList = item.imgUrlLargeList;
		// Thumbnail size is computed once and shared by all cells in all rows.
		if(imageThumbnailParams == null){
			imageThumbnailParams = getThumbnailItemParam();
		}
		List<String> imgRawList = item.imgUrlLargeList;
		// The count label shows when there are more than 3 full-size images; for example 5 gives
		// "共5张".
		TextView count = (TextView)container.findViewById(R.id.images_count);
		if(imgRawList != null && imgRawList.size() > 3){
			count.setVisibility(View.VISIBLE);
			count.setText("共"+imgRawList.size()+"张");
		}else{
			count.setVisibility(View.GONE);
		}
		// Three fixed cells; those past the number of resources are hidden.
		int[] imgIds = {R.id.img_m_1,R.id.img_m_2,R.id.img_m_3};
		// The pager index skips videos: resources [video, pic, pic] put pictures in cells 1 and 2
		// with pager indexes 0 and 1.
		int videoCount = 0;
		for (int i = 0; i < 3; i++) {
			ImageView img = (ImageView)container.findViewById(imgIds[i]);
			if(i >= item.resBeans.size()){
				img.setVisibility(View.GONE);
			}else{
				final ForumPostsBean.ResBean resBean = item.resBeans.get(i);
				if(resBean.getType().equals("pic")){
					setImageThumb(img, i, resBean.getThumb(), i - videoCount, imgRawList);
				}else if(resBean.getType().equals("video")){
					videoCount ++;
					setVideoThumb(img, i, resBean.getThumb(),resBean.getRaw());
				}
			}

		}
	}
	/**
	 * Sizes a cell from the cached square params, adds a 6 dp left gap to every cell after the
	 * first, and hides the cell when the URL is empty. A tap opens the image pager at imgIndex
	 * over the full raw list.
	 */
	void setImageThumb(ImageView img, int showIndex, String url,int imgIndex,List<String> rawPicList){
		if(imageThumbnailParams == null){
			imageThumbnailParams = getThumbnailItemParam();
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		final float density = dm.density;
		// 6 dp rounded down; 12 px at density 2.
		int spacing = (int)(6 * density);
		final LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(imageThumbnailParams.width, imageThumbnailParams.height);
		if(showIndex > 0){
			cParams.setMargins(spacing, 0, 0, 0);
		}else{
			cParams.setMargins(0, 0, 0, 0);
		}
		if(!StringUtils.isEmpty(url)){
			img.setVisibility(View.VISIBLE);
			img.setLayoutParams(cParams);
			img.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.load(img, url);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] strArr = new String[rawPicList.size()];
					rawPicList.toArray(strArr);
					ForumUtil.goImagePagerActivity(v.getContext(), imgIndex, strArr);
				}
			});
		}else{
			img.setVisibility(View.GONE);
		}
	}

	/**
	 * Same sizing and gap rules as setImageThumb. The empty listener still makes the cell
	 * clickable, so a tap on a video cell is consumed and does not reach the row's post-opening
	 * listener.
	 */
	void setVideoThumb(ImageView img, int showIndex, String url,String href){

		if(imageThumbnailParams == null){
			imageThumbnailParams = getThumbnailItemParam();
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		final float density = dm.density;
		int spacing = (int)(6 * density);
		final LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(imageThumbnailParams.width, imageThumbnailParams.height);
		if(showIndex > 0){
			cParams.setMargins(spacing, 0, 0, 0);
		}else{
			cParams.setMargins(0, 0, 0, 0);
		}
		if(!StringUtils.isEmpty(url)){
			img.setVisibility(View.VISIBLE);
			img.setLayoutParams(cParams);
			img.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.load(img, url);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}else{
			img.setVisibility(View.GONE);
		}
	}
	/**
	 * Computed once on first use and reused for every thumbnail cell.
	 */
	LinearLayout.LayoutParams imageThumbnailParams;
	/**
	 * Square cell of a third of the padded width, snapped down to 210 dp or 160 dp when larger.
	 * Example 1080 px at density 3: padding 49, spacing 18, (int)(1080 - 98 - 108) / 3 = 291,
	 * below 480, so 291 stays.
	 */
	LinearLayout.LayoutParams getThumbnailItemParam(){
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float density = dm.density;
		int widthPixels = dm.widthPixels;
		int thresholdUpper = (int)(210 * density);
		int thresholdLower = (int)(160 * density);
		int spacing = (int)(6 * density);
		int padding = (int)(16 * density + 1);//container padding width
		final int itemWidth = (int)(widthPixels - padding * 2 - spacing * density * 2) / 3;
		final int itemHeight = itemWidth;
		int w = itemWidth;
		int h = itemHeight;
		// Example 2560 px at density 2: (int)(2560 - 66 - 48) / 3 = 815, which exceeds the 420 px
		// upper threshold and becomes 420.
		if(itemWidth > thresholdUpper){
			w = thresholdUpper;
			h = thresholdUpper;
		}else if(itemWidth > thresholdLower){
			w = thresholdLower;
			h = thresholdLower;
		}
		final LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(w, h);
		return cParams;
	}

	/**
	 * Looks the ids up under the given parent, so it works on either the whole footer or the
	 * praise container. Only the icon differs between states; the count text is the same.
	 */
	private void refreshPraiseView(View parent, boolean like, int count){
		TextView praise = (TextView)parent.findViewById(R.id.forum_post_praise);
		ImageView praiseIcon = (ImageView)parent.findViewById(R.id.forum_post_praise_icon);
		if (like) {
			praiseIcon.setImageResource(R.drawable.like);
			praise.setText("" + count);
		} else {
			praiseIcon.setImageResource(R.drawable.unlike);
			praise.setText("" + count);
		}
	}
	
	
	/**
	 * Rebuilds reply rows in parent, which must be a LinearLayout. The loop runs size + 1 times,
	 * with index size reserved for a collapse row. Collapsed, 5 replies give rows 0 to 2, a "more"
	 * row at 3 showing 5 - 3 = 2, and 4 and 5 skipped. Expanded, they give rows 0 to 4 and "收起" at
	 * 5.
	 */
	private void processCommentReply(View parent ,ViewBean.CommentMessageReply commentMessageReply , boolean hideMore) {
		final int cid = commentMessageReply.commentId;
		ForumCommentBean forumCommentBean = commentMessageReply.commentBean;
		final List<ForumBean.ForumCommentReplyBean> reply_list = forumCommentBean.getReply_list();
		((LinearLayout)parent).removeAllViews();
		
		// Number of replies shown while collapsed; the "more" row sits at this index.
		final int  morePosition = 3;
		for (int i = 0; i < reply_list.size() +1; i++) {
			if(i > morePosition && hideMore){
				continue;
			}
			View v = View.inflate(mContext, R.layout.comment_reply_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(params);

			TextView content = (TextView)v.findViewById(R.id.comment_reply_content);
			TextView more = (TextView)v.findViewById(R.id.comment_reply_more);
			
			int size = reply_list.size();
			// The collapse row appears only when expanded with more than 3 replies, because
			// collapsed iterations past 3 were already skipped above.
			if(i == size && size > morePosition){
				content.setVisibility(View.GONE);
				more.setVisibility(View.VISIBLE);
				more.setText("收起");
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A tap rebuilds the same container collapsed, with the parent and reply
						// data captured from this call.
						processCommentReply(parent, commentMessageReply, true);
					};
				});
			}else if(i == morePosition && hideMore&& size > morePosition){
				// Collapsed with more than 3 replies: the fourth slot becomes a "more" row showing
				// how many are hidden, and a tap rebuilds the container expanded.
				content.setVisibility(View.GONE);
				more.setVisibility(View.VISIBLE);
				more.setText(more.getResources().getString(R.string.f_comment_content_more, size - morePosition));
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						processCommentReply(parent, commentMessageReply, false);
					};
				});
			}else if(i >= reply_list.size() || i>=morePosition && hideMore){
				// Skipped slots are not added: the trailing slot when there are 3 or fewer
				// replies, and collapsed indexes at or past 3.
				continue;
			}else if(i < reply_list.size() && (i<morePosition || !hideMore)){
				ForumBean.ForumCommentReplyBean item = reply_list.get(i);
				final String fromName = item.getNickname();
				String toName = item.getRnickname();
				// rrid 0 marks a reply to the comment itself, so no target name is shown.
				if (item.getRrid() == 0) {
					toName = "";
				}
				final String msg = item.getMessage();
				content.setVisibility(View.VISIBLE);
				more.setVisibility(View.GONE);
				ForumUtil.setCommentReplyText(content, fromName, toName, msg);
				final int rid = item.getRid();
				final int ruid = item.getUid();
				final String rNickname = item.getNickname();
				
				// A tap on a reply answers that reply through onReplyReply.
				setOnCommentReplyReply(v, cid, rid, rNickname);
				
				AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
				boolean isMyReply = false;
				int myAuth = commentMessageReply.myAuth;
				// The account uid is turned into text and parsed, so any uid whose string form is
				// an integer compares against the reply's uid.
				if(accountBean != null && ruid == Integer.parseInt(accountBean.getUid()+"")){
					isMyReply = true;
				}
				// Delete is offered when myAuth is 3 or 99 or the reply is the user's own; report
				// is offered only for other people's replies.
				boolean showDelete = (myAuth == 3 || myAuth ==99 || isMyReply);
				setOnCommentReplyLongClick(v, showDelete, !isMyReply, cid, rid, rNickname);
			}
			((LinearLayout)parent).addView(v);
			
		}
	}

	/**
	 * 加载图片到指定target
	 * 
	 * @param url
	 * @param target
	 */
	private void displayImage(String url, Target target) {
		BitmapRequestBuilder<String, Bitmap> drawableTypeRequest = ImageLoader.load(mContext, url);
		if (drawableTypeRequest != null) {
			drawableTypeRequest.into(target);
		}
	}

	/**
	 * Pixel size recorded after a bitmap has been laid out, keyed by URL in imageParams.
	 */
	public class ImageParam {
		public int width;
		public int height;
	}

	/**
	 * Created on the first addParam and kept for the adapter's lifetime. Hashtable rejects null
	 * keys, so a null URL throws from put or get; the surrounding try blocks catch it.
	 */
	Hashtable<String, ImageParam> imageParams;

	void addParam(String key, ImageParam value) {
		if (imageParams == null) {
			imageParams = new Hashtable<String, ForumAdapter.ImageParam>();
		}
		imageParams.put(key, value);
	}

	/**
	 * Null until the first image finishes loading, so early binds take the target path.
	 */
	ImageParam getParam(String key) {
		return imageParams == null ? null : imageParams.get(key);
	}

	/**
	 * 从缓存里获取
	 * @param key
	 * @return
	 */
	private Options getImageOptionsFromCache(String key){
		return null;
	}
	/**
	 * 
	 * @param url
	 * @param view
	 * @param image
	 * @return ViewGroup.LayoutParams if fail return null
	 */
	private ViewGroup.LayoutParams setImageParam(String url, View view, Bitmap image, int itemWidth, float aspectRatio) {
		Options result = getImageOptionsFromCache(url);
		
		int rawHeight;
        int rawWidth;
        if(result != null){
        	rawHeight = result.outHeight;
            rawWidth = result.outWidth;
        }else{
        	
        	if (image == null) {
				return null;
			}
           	rawWidth = image.getWidth();
            rawHeight = image.getHeight();
        }

		Context context = view.getContext();
		
//		get device width
		Resources res = context.getResources();
		int deviceWidthPixel = res.getDisplayMetrics().widthPixels;
		
		float density = context.getResources().getDisplayMetrics().density;
		int paddingLR = (int)(16 * density + 1);
		int width = itemWidth;
		
		if(itemWidth == -1){
			width = deviceWidthPixel - paddingLR * 2;
		}

		// The 1f factor forces float division; in ints 600 / 800 would be 0.
		float ratio = 1f * rawHeight / rawWidth;
		
		int itemHeight = (int)(1f * width * ratio);

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = itemHeight;
		if (view != null) {
			// Clears the minimum height reserved in onLoadStarted so the view can shrink to the
			// computed height.
			view.setMinimumHeight(0);
			view.setLayoutParams(layoutParams);
		}
		return layoutParams;
	}

	/**
	 * onLoadStarted reserves minHeight and sets the width (-1 is MATCH_PARENT) before the bitmap
	 * arrives. setResource sizes the view from the bitmap, shows it, and records the size so later
	 * binds skip this path. view is the ImageView held by Glide's ImageViewTarget.
	 */
	ImageViewTarget<Bitmap> getImageTarget(final String url, ImageView imageView, final int  defaultWidth, final int minHeight, final float aspectRatio) {
		return new ImageViewTarget<Bitmap>(imageView) {

			@Override
			public void onLoadStarted(Drawable placeholder) {
				super.onLoadStarted(placeholder);
				if (view != null) {
					ImageView imageV = view;
					imageV.setMinimumHeight(minHeight);
					
					ViewGroup.LayoutParams params = imageV.getLayoutParams();
					params.width = defaultWidth;
				}

			}

			@Override
			protected void setResource(Bitmap bitmap) {
				try {
					ImageView imageV = view;
					ViewGroup.LayoutParams params = setImageParam(url, imageV, bitmap, defaultWidth, aspectRatio);
					imageV.setImageBitmap(bitmap);
					if(params != null){
						ImageParam p = new ImageParam();
						p.width = params.width;
						p.height = params.height;
						addParam(url, p);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Content width (screen minus 16 dp padding on each side) divided by the ratio; a null context
	 * gives 0.
	 */
	private int defaultHeight(Context context,float aspectRatio){
		int height = 0;
		if (context != null) {
			//get device width
			Resources res = context.getResources();
			int deviceWidthPixel = res.getDisplayMetrics().widthPixels;
			
			float density = res.getDisplayMetrics().density;//获取屏幕的密度
			float ratioDefault = aspectRatio; 
			int paddingLR = (int)(16 * density + 1);
			int itemWidth = deviceWidthPixel - paddingLR * 2;
			height = (int)(1 * itemWidth / ratioDefault);
		}
		return height;
	}

	
	/**
	 * Uses the text-only setText of android.content.ClipboardManager.
	 */
	void copyToClickBoard(Context context, String text){
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
		cm.setText(text);
	}
	@UiThread
	void showToast(String msg) {
		ToastUtils.getInstance(mContext).showToastSystem(msg);
	}

	/**
	 * Shows the shared comment action popup next to the anchor. It starts at 280 dp wide and loses
	 * 68 dp for each hidden button; at density 2 hiding adopt and report gives 561 - 137 - 137 =
	 * 287 px. xoff is minus the width so the popup sits left of the anchor.
	 */
	@SuppressWarnings("deprecation")
	private void showCommentReplyPopWindow(View view, ViewBean.CommentHeader item){
		if(item != null){
			//valid data
			
			One:
			 {
				 if(mPopWindow == null){
					 mPopWindow = new CommentReplyPopWindow(mContext);
				 }
				 // A showing popup is dismissed before reconfiguring; since mEventId is reset on
				 // each show, a dismiss without a button tap dispatches nothing.
				 if(mPopWindow.isShowing()){
					 mPopWindow.dismiss();
				 }
				 mPopWindow.setCid(item.commentId);
				 mPopWindow.setcNickname(item.nickName);
				 float density = mContext.getResources().getDisplayMetrics().density;
				 int width = (int)(280 * density+1);
				 int height = (int)(34 * density+1);
				 int itemWidth = (int)(68 * density+1);

				 if(item.showAdoptBtn){
					 mPopWindow.getContentView().findViewById(R.id.resolve).setVisibility(View.VISIBLE);
				 }else{
					 mPopWindow.getContentView().findViewById(R.id.resolve).setVisibility(View.GONE);
					 width -= itemWidth;
				 }
				 
				 if(item.showReport){
					 mPopWindow.getContentView().findViewById(R.id.report).setVisibility(View.VISIBLE);
				 }else{
					 mPopWindow.getContentView().findViewById(R.id.report).setVisibility(View.GONE);
					 width -= itemWidth;
				 }
				 
				 if(item.showDelete){
					 mPopWindow.getContentView().findViewById(R.id.delete).setVisibility(View.VISIBLE);
				 }else{
					 mPopWindow.getContentView().findViewById(R.id.delete).setVisibility(View.GONE);
					 width -= itemWidth;
				 }
				 
				 mPopWindow.setWidth(width);
				 int xoff = mPopWindow.getWidth();
				 int yoff = mPopWindow.getHeight();
				 xoff = -xoff;
				 // The constructor sets the height to 34 dp, so the fallback is used only if that
				 // height reads as 0.
				 if(yoff == 0){
					 yoff = height;
				 }
				 // Centres the popup vertically on the anchor: minus half the popup height and
				 // half the anchor height.
				 yoff = -(yoff / 2 + view.getMeasuredHeight() / 2);
				 mPopWindow.showAsDropDown(view,xoff,yoff);
				mPopWindow.setTouchInterceptor(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 Logger.log("mPopWindow.setTouchInterceptor",event.toString());
						 // A touch outside the popup that is not on the anchor sets
						 // isOutSideClose, so the next tap on the anchor reopens the popup instead
						 // of only resetting its toggle.
						 if(checkOutSideTouch(mPopWindow, event) && !checkViewTouch(view, event)){
							 isOutSideClose = true;
						 }
							return false;
					}
				});
				
			 }
		}
		
		
	}
	
	/**
	 * True when the popup has a content view and the raw touch point lies outside its on-screen
	 * rectangle.
	 */
	private boolean checkOutSideTouch(PopupWindow w, MotionEvent ev){
		boolean result = false;
		if(w != null && ev != null){
			View v = w.getContentView();
			if(v != null){
				if(!checkViewTouch(v, ev)){
					result = true;
				}
			}
		}

		return result;
	}
	/**
	 * The bounds use strict comparisons, so edges count as outside. Example: a 50×40 view at (100,
	 * 200): touch (100, 210) gives false, touch (120, 210) gives true.
	 */
	private boolean checkViewTouch(View v, MotionEvent ev){
		boolean result = false;
		if(v != null){
			int[] xy = new int[2];
			v.getLocationOnScreen(xy);
			int tx = (int)ev.getRawX();
			int ty = (int)ev.getRawY();
			if( xy[0] < tx && xy[1] < ty && tx < (xy[0]+v.getWidth()) && ty < (xy[1]+v.getHeight()) ){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * One shared instance, created on the first call to showCommentPopWindow and reconfigured on
	 * each show.
	 */
	ForumCommentFuncWindow mCommentPopWindow;
	
	/**
	 * Long-press popup for comments and replies. eventFlag selects the callbacks: 1 calls the
	 * comment methods with cid, 2 calls the reply methods with rid (and cid for a reply), and 3
	 * calls nothing.
	 */
	public class ForumCommentFuncWindow extends ForumPopupWindow implements View.OnClickListener{
		public static final int EVENT_FOR_COMMENT = 1;
		public static final int EVENT_FOR_REPLY = 2;
		public static final int EVENT_FOR_REPLY_REPLY = 3;

		View delete;
		View comment;
		View report;
		View divider1;
		View divider2;
		int cid;
		int rid;
		String nickname;
		int eventFlag;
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
		public View getDelete() {
			return delete;
		}
		public void setDelete(View delete) {
			this.delete = delete;
		}
		@SuppressWarnings("deprecation")
		public ForumCommentFuncWindow(Context context) {
			super(context);
			setupAttrs();
			initViews();
		}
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
		void setupAttrs() {
			// Animation style 0 turns off popup animation; non-focusable means the popup does not
			// take key focus from the list.
			setAnimationStyle(0);
			setFocusable(false);
		}
		private void initViews() {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.mg_forum_popupwindow_layout, null);
			delete = view.findViewById(R.id.btn_forum_comment_delete);
			divider1 = view.findViewById(R.id.divider_forum_comment_1);
			comment = view.findViewById(R.id.btn_forum_comment);
			divider2 = view.findViewById(R.id.divider_2);
			report = view.findViewById(R.id.btn_forum_report);
			
			delete.setOnClickListener(this);
			comment.setOnClickListener(this);
			report.setOnClickListener(this);

			setContentView(view);
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
		}
		
		public void resetVisibility(){
			if(delete != null){
				delete.setVisibility(View.VISIBLE);
			}
			if(comment != null){
				comment.setVisibility(View.VISIBLE);
			}
			if(report != null){
				report.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * divider1 follows the delete button's visibility, so no stray divider shows when delete
		 * is hidden.
		 */
		public void setDeleteVisibility(int visibility) {
			if(delete != null){
				delete.setVisibility(visibility);
			}
			if(visibility == View.VISIBLE){
				divider1.setVisibility(View.VISIBLE);	
			}else{
				divider1.setVisibility(View.GONE);
			}
			
		}
		public void setCommentVisibility(int visibility) {
			if(comment != null){
				comment.setVisibility(visibility);
			}
		}
		/**
		 * divider2 follows the report button's visibility in the same way.
		 */
		void setReportVisibility(int visibility) {
			if(report != null){
				report.setVisibility(visibility);
			}
			if(visibility == View.VISIBLE){
				divider2.setVisibility(View.VISIBLE);
			}else{
				divider2.setVisibility(View.GONE);
			}
		}

		void onComment(){
			if (mForumListener != null) {
				if(eventFlag == EVENT_FOR_COMMENT){
					mForumListener.onCommentReply(cid,nickname);
				}else if(eventFlag == EVENT_FOR_REPLY){
					mForumListener.onReplyReply(cid, rid, nickname);
				}else if(eventFlag == EVENT_FOR_REPLY_REPLY){
					
				}
			}
		}
		
		void onDelete(){
			if (mForumListener != null) {
				if(eventFlag == EVENT_FOR_COMMENT){
					mForumListener.onCommentDelete(cid);
				}else if(eventFlag == EVENT_FOR_REPLY){
					mForumListener.onReplyDelete(rid);
				}else if(eventFlag == EVENT_FOR_REPLY_REPLY){
					
				}
			}
		}
		void onReport(){
			if (mForumListener != null) {
				if(eventFlag == EVENT_FOR_COMMENT){
					mForumListener.onCommentReport(cid);
				}else if(eventFlag == EVENT_FOR_REPLY){
					mForumListener.onReplyReport(rid);
				}else if(eventFlag == EVENT_FOR_REPLY_REPLY){
					
				}
			}
		}
		
		/**
		 * Places the popup above the anchor: yoff is minus the anchor height minus 40 dp. An
		 * anchor 120 px tall at density 3 gives -120 - 121 = -241.
		 */
		@Override
		public void showAsDropDown(View anchor) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int yoff = anchor.getMeasuredHeight() * -1 - (int)(40 * density+1);
			int xoff = 0;
			showAsDropDown(anchor, xoff, yoff);
			clearBackground();
		}

		@Override
		public void dismiss() {
			// The ids are cleared after dismissing, so a stale cid or rid cannot reach a later
			// action.
			super.dismiss();
			cid = 0;
			rid = 0;
			nickname = "";
		}
		/**
		 * The action runs before dismiss() because dismiss zeroes cid, rid and nickname.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_forum_comment_delete){
				onDelete();
			}else if(id == R.id.btn_forum_comment){
				onComment();
			}else if(id == R.id.btn_forum_report){
				onReport();
			}
			dismiss();
		}
	}
	
	CommentReplyPopWindow mPopWindow;
	/**
	 * Set by the reply popup's touch interceptor and read and cleared by setOnCommentReply's
	 * toggle logic.
	 */
	boolean isOutSideClose = false;
	/**
	 * Actions run when the popup is dismissed, not on tap: a button tap records its id and
	 * dismisses, and dismiss dispatches the matching callback. A dismissal without a tap leaves
	 * mEventId 0 and calls nothing.
	 */
	@SuppressWarnings("deprecation")
	public class CommentReplyPopWindow extends ForumPopupWindow implements View.OnClickListener{
		/**
		 * The last anchor shown against. dismiss restores its clickable and focusable state, and
		 * setOnCommentReply uses it to reset a previous anchor's toggle tag.
		 */
		View anchorView;
		int cid;
		String cNickname;
		int mEventId;
		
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
		 * Fixed at 280×34 dp; showCommentReplyPopWindow later narrows the width for hidden
		 * buttons.
		 */
		@SuppressWarnings("deprecation")
		public CommentReplyPopWindow(Context context) {
			super(context);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.mg_forum_forum_post_a_comment_reply_popwindow, null);
			float density = mContext.getResources().getDisplayMetrics().density;
			int width = (int)(280 * density + 1);
			int height = (int)(34 * density + 1);
			
			setContentView(view);
			setWidth(width);
			setHeight(height);
			setAnimationStyle(R.style.animationCommentReplyPop);
			setEvent(view);
			setFocusable(false);
		}
		
		/**
		 * All four buttons share one listener that only records which id was tapped; the report
		 * action calls onReport without the comment id.
		 */
		private void setEvent(View view){
			View resolve = view.findViewById(R.id.resolve);
			View report = view.findViewById(R.id.report);
			View reply = view.findViewById(R.id.reply);
			View delete = view.findViewById(R.id.delete);
			OnClickListener listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mEventId = v.getId();
					mPopWindow.dismiss();
				}
			};
			resolve.setOnClickListener(listener );
			report.setOnClickListener(listener );
			reply.setOnClickListener(listener );
			delete.setOnClickListener(listener );
		}
		
		/**
		 * mEventId is reset after showing, so a tap recorded for an earlier show cannot fire
		 * again.
		 */
		@Override
		public void showAsDropDown(View anchor, int xoff, int yoff) {
			anchorView = anchor;
			super.showAsDropDown(anchor, xoff, yoff);
			clearBackground();
			mEventId = 0;
		}

		@Override
		public void dismiss() {
			super.dismiss();
			// Restores the anchor's clickable and focusable flags before dispatching the recorded
			// action.
			if(anchorView != null){
				anchorView.setClickable(true);
				anchorView.setFocusable(true);
			}
			if(mEventId == R.id.resolve){
				if (mForumListener != null) {
					mForumListener.onCommentHelpSolve(cid);
				}
			}else if(mEventId == R.id.report){
				if (mForumListener != null) {
					mForumListener.onReport();
				}
			}else if(mEventId == R.id.reply){
				if (mForumListener != null) {
					mForumListener.onCommentReply(cid,cNickname);
				}
			}else if(mEventId == R.id.delete){
				if (mForumListener != null) {
					mForumListener.onCommentDelete(cid);
				}
			}
		}

		@Override
		public void onClick(View v) {

		}

		
	}

	//////////////////////////////////
	IForumListener mForumListener;
	
	
	/**
	 * A null listener is allowed; every call site checks for it before calling.
	 */
	public void setForumListener(IForumListener l) {
		this.mForumListener = l;
	}
	/**
	 * Replaces any click listener already on v with one that forwards the captured pid.
	 */
	public void setOnGoFurumPost(View v, final int pid){
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onGoForumPost(pid);
				}
			}
		});
	}
	
	public void setOnGoFurum(View v, final int fid){
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onGoForum(fid);
				}
			}
		});
	}
	
	public void setonDelete(View v, final int fid){
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onDelete(fid);
				}
			}
		});
	}
	
	/**
	 * The scale animation plays on every tap. The login check runs only when a listener is set,
	 * and a logged-out user gets a toast instead of onPraise.
	 */
	public void setOnPraise(View v, final int pid){
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Animation scaleAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.scale_reset_papa);
				v.findViewById(R.id.forum_post_praise_icon).startAnimation(scaleAnim);
				if (mForumListener != null) {
					Context context = v.getContext();
					if (!ForumUtil.isLogined(context)) {
						ToastUtils.getInstance(context).showToastSystem("用户未登录，请登录");
					} else {
						mForumListener.onPraise(pid);
					}
					
				}
			}
		});
	}
	/**
	 * The position string is parsed on tap, so it must be a decimal integer such as position + "".
	 */
	public void setOnGoPostVideoPlayer(View v, final String videoSrc, final String position) {
		if(v != null){
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(position);
					if(mForumListener != null){
						mForumListener.onPlayVideo(pos);
					}
				}
			});
		}
	}
	
	public void setOnCommentReplyCancel(View v) {
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mForumListener != null){
					mForumListener.onReplyCancel();
				}
			}
		});
	}
	
	/**
	 * The reply icon's own tag stores a Boolean open toggle, separate from the row's holder tag.
	 * First tap: tag null, popup shown, tag true. Next tap: the tag is true with no outside close,
	 * so it only flips to false. After an outside close, a tap reopens it. A tap on another anchor
	 * resets the previous anchor's tag to false.
	 */
	public void setOnCommentReply(View v, final ViewBean.CommentHeader item) {
		v.setOnClickListener(new OnClickListener() {//定制一款pop
			
			@Override
			public void onClick(View v) {
				Logger.log("v.setOnClickListener");
				if(mPopWindow != null && mPopWindow.anchorView != null && mPopWindow.anchorView != v){
					mPopWindow.anchorView.setTag(Boolean.valueOf(false) );
				}
				
				boolean isClicked = false;
				if(v.getTag() == null){
					v.setTag(Boolean.valueOf(true) );
				}else{
					isClicked = (Boolean) v.getTag();
				}
				
				if(isClicked && (!isOutSideClose)){
					v.setTag(Boolean.valueOf(false));
				}else{
					showCommentReplyPopWindow(v, item);
					v.setTag(Boolean.valueOf(true));
					isOutSideClose = false;
				}
				
			}
		});
	}

	/**
	 * Returns true to consume the long press, so no click follows it.
	 */
	public void setOnCommentLongClick(View v, final ViewBean.CommentMessage item) {
		v.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (mForumListener != null) {
					mForumListener.onCommentLongClick(v,item.commentId);
				}
				showCommentPopWindow(v,1,item.showDelete,item.showReport,item.commentId,0,item.nickname);
				return true;
			}
		});
	}

	/**
	 * Called on every bind of a reply row, so it logs once per visible reply.
	 */
	public void setOnCommentReplyReply(View v, final int cid, final int rid, final String rNickname) {
		Logger.log("setOnCommentReplyReply", "cid="+cid + " rid="+rid + " rNickname="+rNickname);
		v.setOnClickListener(new OnClickListener() {//进行回复，长按删除、举报
			public void onClick(View v) {
				if (mForumListener != null) {
					mForumListener.onReplyReply(cid,rid,rNickname);
				}
			}
		});
	}

	public void setOnCommentReplyLongClick(View v, final boolean showDelete, final boolean showReport, final int cid, final int rid,
			final String nickname) {
		// Reply long press: notifies the listener with cid, then opens the shared popup with event
		// flag 2 and the reply's ids and nickname.
		v.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mForumListener != null) {
					mForumListener.onReplyLongClick(v,cid);
				}
				showCommentPopWindow(v,2,showDelete,showReport,cid,rid,nickname);
				return true;
			}
		});
	}
	
	/**
	 * Forwards directly to the listener; nothing happens when none is set.
	 */
	public void setOnReceiveCdk(final String cdkId, final int param){
		if(mForumListener != null){
			mForumListener.onReceiveCdk(cdkId, param);
		}
	}
	
	/**
	 * 
	 * @param eventFlag
	 * @param showDelete
	 * @param showReport
	 * @param cid 作为reply时回复的id
	 * @param rid 作为reply时被回复的id
	 * @param nickname replyonly取被回复的nickname
	 */
	void showCommentPopWindow(View v, int eventFlag, boolean showDelete, boolean showReport, int cid, int rid, String nickname){
		if (mCommentPopWindow == null) {
			mCommentPopWindow = new ForumCommentFuncWindow(mContext);
		}
		mCommentPopWindow.setCid(cid);
		mCommentPopWindow.setRid(rid);
		mCommentPopWindow.setEventFlag(eventFlag);
		if(showDelete){
			mCommentPopWindow.setDeleteVisibility(View.VISIBLE);
		}else{
			mCommentPopWindow.setDeleteVisibility(View.GONE);
		}
		if(showReport){
			mCommentPopWindow.setReportVisibility(View.VISIBLE);
		}else{
			mCommentPopWindow.setReportVisibility(View.GONE);
		}
		if(StringUtils.isEmpty(nickname)){
			nickname = "";
		}
		mCommentPopWindow.setNickname(nickname);
		mCommentPopWindow.showAsDropDown(v);

	}
	
	/**
	 * No-op implementation of every callback, so a caller can extend it and override only the
	 * events it handles.
	 */
	public static class ForumListener implements IForumListener{

		@Override
		public void onPraise(int pid) {
			
		}

		@Override
		public void onDelete(int fid) {
			
		}

		@Override
		public void onReport() {
			
		}

		@Override
		public void onPlayVideo(int position) {
			
		}

		@Override
		public void onCommentLongClick(View view, int cid) {
			
		}

		@Override
		public void onCommentDelete(int cid) {
			
		}

		@Override
		public void onCommentReport(int cid) {
			
		}

		@Override
		public void onCommentReply(int cid,String cNickname) {
			
		}

		@Override
		public void onCommentHelpSolve(int cid) {
			
		}

		@Override
		public void onReplyLongClick(View view, int rid) {
			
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
		public void onReplyReply(int cid ,int rid,String rNickname) {
			
		}

		@Override
		public void onGoForumPost(int pid) {
			
		}

		@Override
		public void onGoForum(int fid) {
			
		}

		@Override
		public void onFollow() {
		}

		@Override
		public void onOemDelete(String cdkId) {
			
		}

		@Override
		public void onReceiveCdk(String cdkId, int param) {
			
		}
		
	}
}
