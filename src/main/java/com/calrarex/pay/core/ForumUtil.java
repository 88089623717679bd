/*
 * Static helpers for the community screens. Login state comes from AccountUtil's stored account,
 * and praise requests are filled from it. Navigation methods build intents with the extra keys
 * declared here, and all of them go through one startActivity helper that adds NEW_TASK outside an
 * activity. Screens register with putBackToGame so that backToGame can finish them together. Post
 * text is styled in two steps: attachPostBeanTag prefixes 【tag】 labels, and setPostBeanTag later
 * finds and colours those labels in a SpannableString, such as the one setTextViewSpan returns
 * after adding badges.
 */
package com.calrarex.pay.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.pa.activity.ForumMyPostsActivity;
import com.calrarex.pay.pa.activity.ForumPostDetailActivity;
import com.calrarex.pay.pa.activity.ForumProfileFavoritesActivity;
import com.calrarex.pay.pa.activity.ForumProfileMessageActivity;
import com.calrarex.pay.pa.activity.ImagePagerActivity;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.OemDetailActivity;
import com.calrarex.pay.pa.activity.OemListActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.activity.ShareWebActivity;
import com.calrarex.pay.pa.activity.SharePostsActivity;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.OemBean;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** Forum helpers: login state, navigation to the community screens, and post text styling. */
public class ForumUtil {
    /** MGMainActivity: index of the tab to open, as a String. */
    public static final String KEY_MAIN_TAB = "key";
    /** ForumPostDetailActivity: the post id (int). */
    public static final String KEY_POSTS_PID = "key_posts_pid";
    /** ImagePagerActivity: the index to show first (int) and the image urls (String[]). */
    public static final String KEY_IMAGE_INDEX = "key_image_index";
    public static final String KEY_IMAGE_URLS = "key_image_urls";
    /** SharePostsActivity: the ForumPostsSubmitRequestBean (Serializable). */
    public static final String KEY_POSTS_SUBMIT = "key_posts_submit";

    public static int limit = 10;
    public static int preloadCount = 3;

    /**
     * Request code passed with startActivityForResult in goOemDetailActivity, so the calling
     * activity's onActivityResult must check for 1.
     */
    private static final int REQUEST_CODE_OEM_DETAIL = 1;
    /**
     * Both brackets must stay the same for attachPostBeanTag and setPostBeanTag, or the colouring
     * pass finds no labels.
     */
    private static final String TAG_PREFIX = "【";
    private static final String TAG_SUFFIX = "】";
    /**
     * Used when a tag has no colour or one that does not parse.
     */
    private static final int DEFAULT_TAG_COLOR = Color.parseColor("#8dbbec");
    /**
     * Fully opaque ARGB colour for the help reward amount.
     */
    private static final int HELP_MONEY_COLOR = 0xFFF47500;

    /**
     * Shared registry of screens for backToGame, guarded by synchronizing on the list itself. Weak
     * references let finished screens be collected.
     */
    private static final List<WeakReference<Activity>> backToGameActivities = new ArrayList<WeakReference<Activity>>();

    /**
     * Reads the stored account through the AccountUtil singleton; null means signed out, which
     * isLogined and the praise request rely on.
     */
    public static AccountBean getAccountBeann(Context context) {
        return AccountUtil.getInstance(context).getAccountData();
    }

    public static boolean isLogined(Context context) {
        return getAccountBeann(context) != null;
    }

    /** The game's forum, sent by the server with the login (bbs_id); 0 when unknown. */
    public static int getForumId() {
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so both give 0, while "12" gives 12.
        try {
            return Integer.parseInt(PALoginActivity.bbs_id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String convert(List<ForumBean> forums) {
        return JsonMapper.getInstance().toJson(forums);
    }

    /**
     * Both directions use the shared JsonMapper. The anonymous TypeToken subclass keeps the
     * List<ForumBean> element type, which erasure would lose with a plain List.class.
     */
    public static List<ForumBean> convert2ForumBeanList(String json) {
        return JsonMapper.getInstance().fromJson(json, new TypeToken<List<ForumBean>>() {
        }.getType());
    }

    /** Counts from 10000 up in 万 with one decimal, e.g. 12345 -> "1.2万". */
    public static String formateFraction(int count) {
        // Counts below 10000 are shown as plain digits, e.g. 9999.
        if (count < 10000) {
            return String.valueOf(count);
        }
        // "0.#" drops a trailing zero, so 10000 gives 1万, and 99999 rounds 9.9999 up to 10万.
        return new DecimalFormat("0.#").format(count / 10000.0) + "万";
    }

    public static void copyToClickBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.getInstance(context).showToastSystem("已复制到剪贴板");
    }

    public static ForumRequestBean.ForumPostsPraiseRequestBean getForumPostsPraiseRequestParam(Context context, int pid) {
        // Signed out, the request is still built, with uid 0 and an empty token.
        AccountBean account = getAccountBeann(context);
        return new ForumRequestBean.ForumPostsPraiseRequestBean(pid,
                account == null ? 0 : account.getUid(), account == null ? "" : account.getToken());
    }

    /** Nothing reads a praise answer back (the answer carries no fields), so there is nothing to keep. */
    public static void saveForumPostsPraiseRequestResult(ForumRequestBean.ForumPostsPraiseRequestBean request,
                                                         ForumData.ForumPostsPraiseData data) {
    }

    // ---------- navigation ----------

    /** Starts the intent, as a new task when the context is not an activity. */
    static void startActivity(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application or a service. Started from an activity, the new screen
        // joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goMGMainActivity(Context context, int tab) {
        Intent intent = new Intent(context, MGMainActivity.class);
        intent.putExtra(KEY_MAIN_TAB, String.valueOf(tab));
        startActivity(context, intent);
    }

    /** The user centre's account page, where a signed-out user signs in. */
    public static void goMyAccountCenterActivity(Context context) {
        IntentUtil.getInstance(context).goMGMainActivityAccount(context);
    }

    public static void goWirelessSettings(Context context) {
        // Goes through the helper, so it also works from a non-activity context.
        startActivity(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static void goSysBrowser(Context context, String url) {
        IntentUtil.getInstance(context).goSysBrowser(context, url);
    }

    public static void goForumPostActivity(Context context, ForumBean.ForumPostsBean post) {
        Intent intent = new Intent(context, ForumPostDetailActivity.class);
        // Only the post id is sent, not the post object.
        intent.putExtra(KEY_POSTS_PID, post.getPid());
        startActivity(context, intent);
    }

    public static void goImagePagerActivity(Context context, int index, String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(KEY_IMAGE_INDEX, index);
        intent.putExtra(KEY_IMAGE_URLS, urls);
        startActivity(context, intent);
    }

    public static void goSharePostsActivity(Context context, ForumRequestBean.ForumPostsSubmitRequestBean bean, Class<?> from) {
        Intent intent = new Intent(context, SharePostsActivity.class);
        intent.putExtra(KEY_POSTS_SUBMIT, bean);
        startActivity(context, intent);
    }

    public static void goForumProfileFavoritesActivity(Context context) {
        startActivity(context, new Intent(context, ForumProfileFavoritesActivity.class));
    }

    public static void goForumProfileMessageActivity(Context context) {
        startActivity(context, new Intent(context, ForumProfileMessageActivity.class));
    }

    public static void goForumMyPostsActivity(Context context) {
        startActivity(context, new Intent(context, ForumMyPostsActivity.class));
    }

    /** The gift package list. */
    public static void goForumGiftPackageActivity(Context context) {
        startActivity(context, new Intent(context, OemListActivity.class));
    }

    /** From an activity, for its result: code 1 with extra "receivedOemDetail" once a code is claimed. */
    public static void goOemDetailActivity(Context context, OemBean.OemDetailBean bean) {
        Intent intent = new Intent(context, OemDetailActivity.class);
        // The detail bean travels as a JSON string from the shared JsonMapper, so it needs no
        // Parcelable or Serializable form.
        intent.putExtra(OemDetailActivity.KEY_OEM_DETAIL, JsonMapper.getInstance().toJson(bean));
        // Only an activity can get the result back; from any other context the screen opens as a
        // new task and no result is delivered.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OEM_DETAIL);
        } else {
            startActivity(context, intent);
        }
    }

    public static void goShareWebActivity(Context context, IntentDateBean bean) {
        Intent intent = new Intent(context, ShareWebActivity.class);
        intent.putExtra(ShareWebActivity.KEY_INTENTDATE, bean);
        startActivity(context, intent);
    }

    /** A bare url (e.g. a post's video) in the web screen. */
    public static void goShareWebBackDirectActivity(Context context, String url) {
        IntentDateBean bean = new IntentDateBean();
        // Only the link value is set, and every other field keeps IntentDateBean's default.
        bean.setLink_type_val(url);
        goShareWebActivity(context, bean);
    }

    /** Registers a community screen that backToGame closes. */
    public static void putBackToGame(Context context) {
        // Non-activity contexts are ignored. Registering the same screen twice is harmless,
        // because backToGame skips a screen that is already finishing.
        if (context instanceof Activity) {
            synchronized (backToGameActivities) {
                backToGameActivities.add(new WeakReference<Activity>((Activity) context));
            }
        }
    }

    /** Closes every registered community screen, which uncovers the game. */
    public static void backToGame() {
        // Finishes the screens still alive and not already finishing, then empties the list, so
        // each registration is used once.
        synchronized (backToGameActivities) {
            for (WeakReference<Activity> reference : backToGameActivities) {
                Activity activity = reference.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            backToGameActivities.clear();
        }
    }

    // ---------- views ----------

    public static void setTextViewValue(TextView textView, String value, String defaultValue) {
        // Falls back to defaultValue whenever StringUtils.isEmpty accepts value.
        textView.setText(StringUtils.isEmpty(value) ? defaultValue : value);
    }

    public static void setShowLargeImagePreviwer(ImageView imageView, final int index, final List<String> urls) {
        // Without urls any earlier click listener is removed, so a reused ImageView cannot open an
        // old gallery.
        if (urls == null || urls.isEmpty()) {
            imageView.setOnClickListener(null);
            return;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list becomes an array only at click time, so the pager gets the list as it
                // is then; index is passed on unchecked.
                goImagePagerActivity(v.getContext(), index, urls.toArray(new String[urls.size()]));
            }
        });
    }

    /** Puts the post's tags in front of the message as 【name】. */
    public static String attachPostBeanTag(String message, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
        // Empty tag names are skipped and a null message becomes empty, so tags 攻略 and an unnamed
        // one with message hi give 【攻略】hi.
        StringBuilder text = new StringBuilder();
        if (tagInfos != null) {
            for (ForumBean.ForumPostsBean.TagInfo tag : tagInfos) {
                if (StringUtils.isNotEmpty(tag.getTag_name())) {
                    text.append(TAG_PREFIX).append(tag.getTag_name()).append(TAG_SUFFIX);
                }
            }
        }
        return text.append(message == null ? "" : message).toString();
    }

    /** Badges in front of the message: best (精华), then help (求助) with its reward. */
    public static SpannableString setTextViewSpan(TextView textView, String message, boolean best, boolean ask, String money) {
        // Each badge is one placeholder character and a space. The character is later covered by
        // an image span, and the space keeps a gap before the next part.
        StringBuilder text = new StringBuilder();
        if (best) {
            text.append("精 ");
        }
        int askStart = text.length();
        if (ask) {
            text.append("助 ");
        }
        // The reward shows only for a help post with a non-empty reward other than "0".
        boolean showMoney = ask && StringUtils.isNotEmpty(money) && !"0".equals(money);
        // With best, ask, reward "50" and message m the text is 精 助 50 m, so askStart is 2,
        // moneyStart is 4, and the colour spans 4 to 6.
        int moneyStart = text.length();
        if (showMoney) {
            text.append(money).append(' ');
        }
        text.append(message == null ? "" : message);
        SpannableString span = new SpannableString(text);
        // Badges follow the view's current text size in pixels, so the text size must be set
        // before this call.
        int size = (int) textView.getTextSize();
        if (best) {
            span.setSpan(badge(textView.getContext(), R.drawable.icon_best_m, size), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (ask) {
            span.setSpan(badge(textView.getContext(), R.drawable.icon_ask, size), askStart, askStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (showMoney) {
            span.setSpan(new ForegroundColorSpan(HELP_MONEY_COLOR), moneyStart, moneyStart + money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
        return span;
    }

    /**
     * ALIGN_BOTTOM aligns the image with the bottom of the line rather than the text baseline.
     */
    private static ImageSpan badge(Context context, int drawableId, int size) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        int width = size;
        // The width keeps the drawable's aspect ratio at the given height, e.g. a 32×16 image at
        // size 24 is 48 wide. A drawable that reports no intrinsic size (-1) is drawn square.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            width = size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        drawable.setBounds(0, 0, width, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    /** Colours each 【name】 that attachPostBeanTag added with its tag's colour, then shows the text. */
    public static void setPostBeanTag(TextView textView, SpannableString span, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
        // With null tags the span is shown unchanged.
        if (tagInfos != null) {
            String text = span.toString();
            int from = 0;
            for (ForumBean.ForumPostsBean.TagInfo tag : tagInfos) {
                if (StringUtils.isEmpty(tag.getTag_name())) {
                    continue;
                }
                String label = TAG_PREFIX + tag.getTag_name() + TAG_SUFFIX;
                // The search resumes after the previous match, so tags must come in the order
                // attachPostBeanTag wrote them, and two tags of one name colour successive labels.
                // A label that is not found is skipped without moving the search point.
                int start = text.indexOf(label, from);
                if (start < 0) {
                    continue;
                }
                from = start + label.length();
                span.setSpan(new ForegroundColorSpan(parseColor(tag.getTag_color(), DEFAULT_TAG_COLOR)), start, from,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
    }

    /** "from 回复 to：message" with the names coloured; without a target "from：message". */
    public static void setCommentReplyText(TextView textView, String fromName, String toName, String message) {
        // One resource colour is used for both names.
        int nameColor = textView.getResources().getColor(R.color.f_nickname);
        SpannableStringBuilder text = new SpannableStringBuilder();
        // For A, B and hi the result is A 回复 B：hi. A null or empty toName drops the 回复 part, and a
        // null name becomes empty text.
        appendColored(text, fromName, nameColor);
        if (StringUtils.isNotEmpty(toName)) {
            text.append(" 回复 ");
            appendColored(text, toName, nameColor);
        }
        text.append("：").append(message == null ? "" : message);
        textView.setText(text);
    }

    private static void appendColored(SpannableStringBuilder text, String part, int color) {
        // The span covers exactly the text just appended, so nothing before it is coloured.
        int start = text.length();
        text.append(part == null ? "" : part);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** One small label per game tag, on a background tinted with the tag's colour. */
    public static void addTipsInView(List<ForumBean.GameInfo.GameTagInfo> tags, LinearLayout layout, Context context) {
        // Old labels are removed first, so a repeat call replaces them instead of adding more. A
        // null list leaves the layout empty.
        layout.removeAllViews();
        if (tags == null) {
            return;
        }
        // 4dp in pixels, used both as horizontal padding and as the gap after each label.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (ForumBean.GameInfo.GameTagInfo tag : tags) {
            if (StringUtils.isEmpty(tag.getTag_name())) {
                continue;
            }
            TextView tip = new TextView(context);
            tip.setText(tag.getTag_name());
            tip.setTextSize(10);
            tip.setTextColor(Color.WHITE);
            tip.setPadding(padding, 0, padding, 0);
            // A null tag colour is passed on as an empty string rather than null. mutate() gives
            // this label its own drawable state, so later changes stay with this label.
            String color = tag.getTag_color() == null ? "" : tag.getTag_color();
            tip.setBackgroundDrawable(TipViewUtil.getDrawableUseColor(context, color).mutate());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, padding, 0);
            layout.addView(tip, params);
        }
    }

    /**
     * Empty input, and any text Color.parseColor rejects such as "#12", gives the default. The
     * accepted forms include #RRGGBB and #AARRGGBB.
     */
    private static int parseColor(String color, int defaultColor) {
        if (StringUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
