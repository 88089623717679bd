/*
 * Binds a list of forum comments to list rows and reuses inflated rows through a ViewHolder kept
 * in each row's tag. getView fills in the author, time, message, avatar, best-answer mark and up
 * to nine picture slots. It then builds the nested reply rows through processCommentReply, which
 * rebuilds those rows itself when the user expands or collapses them. Clicks and long presses are
 * not handled here; they are passed to an optional OnCommetnReplyListener set with
 * setCommentRpelyListener.
 */
package com.calrarex.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.dto.ForumBean.ForumCommentBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumCommentReplyBean;

import java.util.List;

/**
 * 帖子回复适配器
 *
 */
public class ForumCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<ForumCommentBean> forumCommentBeans;
	/**
	 * Optional; every callback checks it for null, so clicks do nothing until a listener is set.
	 */
	OnCommetnReplyListener mCommentRpelyListener = null;

	public ForumCommentAdapter(Context context,
			List<ForumCommentBean> forumCommentBeans) {
		super();
		this.mContext = context;
		this.forumCommentBeans = forumCommentBeans;
	}

	@Override
	public int getCount() {
		return forumCommentBeans == null ? 0 : forumCommentBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return forumCommentBeans == null ? null : forumCommentBeans
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in its tag, so the view lookups below
			// run only once per inflated row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mg_forum_post_comment_item, null);
				holder.comment_avatar_src = (ImageView) convertView
						.findViewById(R.id.comment_avatar_src);
				holder.comment_nickname = (TextView) convertView
						.findViewById(R.id.comment_nickname);
				holder.comment_add_time = (TextView) convertView
						.findViewById(R.id.comment_add_time);
				holder.comment_reply = (ImageView) convertView
						.findViewById(R.id.comment_reply);
				holder.comment_message = (TextView) convertView
						.findViewById(R.id.comment_message);
				holder.comment_reply_container = (LinearLayout) convertView
						.findViewById(R.id.comment_reply_container);
				holder.comment_reply_divider = convertView
						.findViewById(R.id.comment_reply_divider);

				holder.comment_images = (LinearLayout) convertView
						.findViewById(R.id.comment_images);
				holder.flagBestAnswerV = (ImageView) convertView
						.findViewById(R.id.flagBestAnswer);
				convertView.setTag(holder);
			}

			if (holder != null) {
				final ForumCommentBean item = (ForumCommentBean) getItem(position);

				// Only a flag of 1 shows the best-answer mark. It must be hidden explicitly
				// otherwise, because a recycled row may still show it from an earlier comment.
				switch (item.getAnswer_flg()) {
				case 1:
					holder.flagBestAnswerV.setVisibility(View.VISIBLE);
					break;
				default:
					holder.flagBestAnswerV.setVisibility(View.GONE);
					break;
				}

				if (holder.comment_nickname != null) {
					// Empty values become empty text instead of leaving stale text from a recycled
					// row.
					setTextView(holder.comment_nickname, item.getNickname(), "");
				}
				if (holder.comment_add_time != null) {
					// The time is multiplied by 1000 to get milliseconds. The long literal makes
					// the product a long, so a value like 1,700,000,000 does not overflow int.
					setTextView(
							holder.comment_add_time,
							DateUtils.FormatForDownloadTime(item.getAdd_time() * 1000L),
							"");
				}
				if (holder.comment_message != null) {
					setTextView(holder.comment_message, item.getMessage(), "");
				}
				if (holder.comment_avatar_src != null) {
					ImageLoader.load(holder.comment_avatar_src,
							item.getAvatar_src());
				}
				List<ForumCommentReplyBean> reply_list = item.getReply_list();
				// Clearing the container is required because a recycled row may still hold the
				// previous comment's reply rows.
				if (reply_list == null || reply_list.size() == 0) {
					holder.comment_reply_divider.setVisibility(View.GONE);
					holder.comment_reply_container.removeAllViews();
				} else {
					holder.comment_reply_divider.setVisibility(View.VISIBLE);
					processCommentReply(holder.comment_reply_container, item,
							true);
				}
				holder.comment_reply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mCommentRpelyListener != null) {
							mCommentRpelyListener.onCommentReply(item);
						}
					}
				});

				List<String> pic_list = item.getPic_list();
				final List<String> rawPicList = item.getRaw_pic_list();
				// Assumes the image container has at least nine ImageView children. Pictures
				// beyond nine are not shown, and slots past the list size are hidden. With a null
				// list the loop is skipped and the container is hidden below.
				for (int i = 0; pic_list != null && i < 9; i++) {
					ImageView imgV = (ImageView) holder.comment_images
							.getChildAt(i);
					if (i < pic_list.size()) {
						imgV.setVisibility(View.VISIBLE);
						ImageLoader.load(imgV, pic_list.get(i));
						int commentImgWidth = 0;
						// The measured width is 0 before the first layout pass. Otherwise the
						// width is capped at 225 scaled pixels and the height is the width divided
						// by 1.5. Example at scaledDensity 2: the cap is 450, so a 600px container
						// gives 450 by 300.
						int pWidth = holder.comment_images.getMeasuredWidth();
						final int commentImgHeight = (int) (150 * mContext
								.getResources().getDisplayMetrics().scaledDensity);
						final int commentImgMaxWidth = (int) (225 * mContext
								.getResources().getDisplayMetrics().scaledDensity);

						if (pWidth > commentImgMaxWidth) {
							commentImgWidth = commentImgMaxWidth;
						} else if (pWidth > 0) {
							commentImgWidth = pWidth;
						}

						int commentImgHeight_ = 0; // 图片高度

						commentImgHeight_ = (int) (commentImgWidth / 1.5f);

						// Fallback when the container is unmeasured: full width and a fixed height
						// of 150 scaled pixels, for example 300px at scaledDensity 2.
						if (pWidth <= 0) {
							commentImgWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
							commentImgHeight_ = commentImgHeight;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								commentImgWidth, commentImgHeight_);
						imgV.setLayoutParams(params);

						final int imgIndex = i;
						imgV.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The tapped slot index is applied to the raw list, so this relies
								// on pic_list and raw_pic_list being in the same order.
								String[] images = new String[rawPicList.size()];
								rawPicList.toArray(images);
								ForumUtil.goImagePagerActivity(v.getContext(),
										imgIndex, images);
							}
						});
					} else {
						imgV.setVisibility(View.GONE);
					}
				}
				if (pic_list == null || pic_list.size() == 0) {
					holder.comment_images.setVisibility(View.GONE);
				} else {
					holder.comment_images.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// Any failure while binding, such as a missing child view, is printed, and the partly
			// bound row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 缩减多个回复
	 */
	private void processCommentReply(final View parent,
			final ForumCommentBean item, final boolean hideMore) {
		// In hidden mode, replies 0 to 2 are shown and index 3 becomes a "more" row. In expanded
		// mode, every reply is shown, followed by a collapse row.
		int more_length_limit = 3; // 大于该数值的数量被隐藏
		List<ForumCommentReplyBean> reply_list = item.getReply_list();
		LinearLayout container = (LinearLayout) parent;
		// Clearing first lets each expand or collapse click rebuild the rows from scratch.
		container.removeAllViews();
		// Runs one extra step (i == size) to make room for the collapse row. For 5 replies in
		// hidden mode: rows 0 to 2 are replies, row 3 shows "more" with a count of 2, and rows 4
		// and 5 are skipped. In expanded mode, rows 0 to 4 are replies and row 5 collapses. With 3
		// or fewer replies, no extra row is added.
		for (int i = 0; i < reply_list.size() + 1; i++) {
			if (i > more_length_limit && hideMore) {
				continue;
			}

			View v = LayoutInflater.from(mContext).inflate(
					R.layout.comment_reply_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(params);
			TextView content = (TextView) v
					.findViewById(R.id.comment_reply_content);
			TextView more = (TextView) v.findViewById(R.id.comment_reply_more);
			final int size = reply_list.size();

			// Tapping the collapse row redraws the same container in hidden mode.
			if (i == size && size > more_length_limit) {
				content.setVisibility(View.GONE);
				more.setVisibility(View.VISIBLE);
				more.setText("收起");
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						processCommentReply(parent, item, true);
					}
				});
			} else if (i == more_length_limit && hideMore && size > more_length_limit) {
				content.setVisibility(View.GONE);
				more.setVisibility(View.VISIBLE);
				more.setText(more
						.getResources()
						.getString(
								R.string.comment_item_content_more,
								size
										- more_length_limit));
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						processCommentReply(parent, item, false);
					}
				});
			} else if (i < reply_list.size()
					&& !(i >= more_length_limit && hideMore)) {
				final ForumCommentReplyBean reply = reply_list.get(i);
				String fromName = reply.getNickname();
				String toName = reply.getRnickname();
				// An rrid of 0 marks a reply with no target, so no recipient name is shown.
				if (reply.getRrid() == 0) {
					toName = "";
				}
				String msg = reply.getMessage();

				content.setVisibility(View.VISIBLE);
				more.setVisibility(View.GONE);

				ForumUtil.setCommentReplyText(content, fromName, toName, msg);
				content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (mCommentRpelyListener != null) {
							mCommentRpelyListener.onCommentReplyReply(
									item.getPid(), reply);
						}
					}
				});
				content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mCommentRpelyListener != null) {
							mCommentRpelyListener.onCommentReplyLongClick(v,
									item.getPid(), reply);
							// Returns true only when a listener took the long press; otherwise the
							// press is reported as unhandled.
							return true;
						}
						return false;
					}
				});
			} else {
				// Reached at i == size when there are too few replies for a collapse row; the
				// inflated view is discarded.
				continue;
			}

			((ViewGroup) parent).addView(v);
		}
	}

	/**
	 * 设置文字
	 * 
	 * @param textView
	 *            要被设置的控件
	 * @param value
	 *            值
	 * @param defValue
	 *            没有赋值时的默认字符串
	 */
	private void setTextView(TextView textView, String value, String defValue) {
		if (StringUtils.isEmpty(value)) {
			textView.setText(defValue);
		} else {
			textView.setText(value);
		}
	}

	public void setCommentRpelyListener(OnCommetnReplyListener l) {
		mCommentRpelyListener = l;
	}

	public interface OnCommetnReplyListener {
		void onCommentReply(ForumCommentBean item);

		void onCommentReplyReply(int pid, ForumCommentReplyBean item);

		void onCommentReplyLongClick(View v, int pid, ForumCommentReplyBean item);
	}

	/**
	 * Holds the row's child views so that getView does not repeat findViewById calls.
	 */
	class ViewHolder {
		ImageView comment_avatar_src;
		TextView comment_nickname;
		TextView comment_add_time;
		ImageView comment_reply;
		TextView comment_message;
		LinearLayout comment_reply_container;
		LinearLayout comment_images;
		View comment_reply_divider;
		public ImageView flagBestAnswerV;
	}
}
