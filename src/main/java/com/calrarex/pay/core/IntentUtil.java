/*
 * Routes navigation from the SDK to other screens and apps. User-centre tabs are rebuilt from the
 * SdkMainBean list stored by PrefUtil, and links go to the system browser through
 * ForumUtil.startActivity. Intent URIs coming from web pages are parsed and started. A singleton
 * keeps the application context from the latest getInstance call, which getMainTabs and start use;
 * the other methods take a context per call. Each tab becomes a MainTabBean that picks its
 * float-menu and tab-bar icons from its type.
 */
package com.calrarex.pay.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calrarex.pay.R;
import com.calrarex.pay.pa.dto.SdkMainBean;

import java.util.ArrayList;
import java.util.List;

/** Opens pages outside the forum: the user centre's tabs, browsers and the companion app. */
public class IntentUtil {
    /** Tab kinds (SdkMainBean type) that the user centre shows with its own fragment; other kinds are web pages. */
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_ACCOUNT = "account";
    public static final String TYPE_STRATEGY = "strategy";
    public static final String TYPE_FORUM = "forum";

    /** Placeholder address of the companion app's pay centre (the code names none). */
    private static final String PAPA_PAY_CENTER = "papa://paycenter";

    /**
     * Created lazily under the class lock. Each getInstance replaces context, so the latest
     * caller's application context wins.
     */
    private static IntentUtil instance;
    private Context context;

    private IntentUtil() {
    }

    public static synchronized IntentUtil getInstance(Context context) {
        if (instance == null) {
            instance = new IntentUtil();
        }
        // The application context outlives any activity, so holding it in the static singleton
        // does not keep a screen alive; a null context throws here.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The user centre's tabs in the server's order, or null when none were stored. */
    public List<MainTabBean> getMainTabs() {
        // Read on every call, so a newly stored list shows up on the next call; the returned list
        // is new each time.
        List<SdkMainBean> sdkMain = PrefUtil.getInstance(context).getSdkMain();
        if (sdkMain == null) {
            return null;
        }
        List<MainTabBean> tabs = new ArrayList<MainTabBean>();
        for (SdkMainBean bean : sdkMain) {
            tabs.add(new MainTabBean(bean));
        }
        return tabs;
    }

    /** The account tab: index 2 with more than 3 tabs, else 1 (the float menu's order). */
    public void goMGMainActivityAccount(Context context) {
        List<MainTabBean> tabs = getMainTabs();
        // With no stored tabs or three or fewer, the index is 1; with four or more it is 2, e.g.
        // five stored tabs open index 2.
        ForumUtil.goMGMainActivity(context, tabs != null && tabs.size() > 3 ? 2 : 1);
    }

    public void goSysBrowser(Context context, String url) {
        // An ActivityNotFoundException from the start is printed and swallowed, so the caller sees
        // no error when no app can open the url.
        try {
            ForumUtil.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void goShareWebActivity(Context context, String url) {
        ForumUtil.goShareWebBackDirectActivity(context, url);
    }

    /** Opens a link (the exit dialog's ad) in the system browser. */
    public void start(String url) {
        // Uses the context stored by getInstance, so getInstance must have run first.
        goSysBrowser(context, url);
    }

    /** Starts what an intent URI ("intent:..." or a plain url) from a web page names. */
    public void intentPapa(Context context, String uri) {
        try {
            // URI_INTENT_SCHEME accepts the intent: form with its extras and flags, as well as a
            // plain url, which becomes an ACTION_VIEW intent on that data.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            // Clearing component and selector means the URI cannot name a specific class; the
            // system resolves the intent from its action, data and categories.
            intent.setComponent(null);
            intent.setSelector(null);
            ForumUtil.startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The companion app's pay centre; without the app, its bundled installer when there is one. */
    public void intentPapaAppPay(Context context) {
        // Checked in order: open the pay centre when the app is installed, else install from the
        // bundled zip when the asset exists, else show a toast asking the user to install it.
        if (PapaPlugin.isIntallPapa(context)) {
            intentPapa(context, PAPA_PAY_CENTER);
        } else if (PapaPlugin.existPapaData(context)) {
            PapaPlugin.unzipDataAndInstallPapa(context);
        } else {
            ToastUtils.getInstance(context).showToastSystem("请先安装啪啪");
        }
    }

    /** Icons of a float-menu slot: the state selector, and {normal, pressed}. */
    public static class MainShortcutIcon {
        private int shortcutSelector;
        private int[] shortIconsSelector;

        MainShortcutIcon(int shortcutSelector, int normal, int pressed) {
            this.shortcutSelector = shortcutSelector;
            // Index 0 is the normal icon and 1 the pressed one; getShortIconsSelector hands out
            // this same array.
            this.shortIconsSelector = new int[]{normal, pressed};
        }

        public int getShortcutSelector() {
            return shortcutSelector;
        }

        public int[] getShortIconsSelector() {
            return shortIconsSelector;
        }
    }

    /** One user-centre tab from the server's list, with the icons of its kind. */
    public static class MainTabBean extends SdkMainBean {
        private MainShortcutIcon mainShortcutIcon;
        private int[] mainTabIcons;

        /** The R ids are read here, after PPayCenter.init has mapped them to the app's. */
        MainTabBean(SdkMainBean bean) {
            // Only the three fields are copied into the inherited ones; the source bean itself is
            // not kept.
            type = bean.getType();
            name = bean.getName();
            url = bean.getUrl();
            // Calling equals on the constant lets a null type through without throwing; null and
            // unknown kinds fall through to the news icons.
            if (TYPE_ACTIVITY.equals(type)) {
                setIcons(R.drawable.activity_papa, R.drawable.activity_normal_papa, R.drawable.activity_pressed_papa,
                        R.drawable.mg_main_activity_normal, R.drawable.mg_main_activity_selected);
            } else if (TYPE_GIFT.equals(type)) {
                setIcons(R.drawable.gift_papa, R.drawable.gift_normal_papa, R.drawable.gift_pressed_papa,
                        R.drawable.mg_main_gift_normal, R.drawable.mg_main_gift_selected);
            } else if (TYPE_ACCOUNT.equals(type)) {
                setIcons(R.drawable.account_papa, R.drawable.account_normal_papa, R.drawable.account_pressed_papa,
                        R.drawable.mg_main_account_normal, R.drawable.mg_main_account_selected);
            } else if (TYPE_STRATEGY.equals(type)) {
                setIcons(R.drawable.strategy_papa, R.drawable.strategy_normal_papa, R.drawable.strategy_pressed_papa,
                        R.drawable.mg_main_strategy_normal, R.drawable.mg_main_strategy_selected);
            } else if (TYPE_FORUM.equals(type)) {
                setIcons(R.drawable.community_papa, R.drawable.community_normal_papa, R.drawable.community_pressed,
                        R.drawable.mg_main_forum_normal, R.drawable.mg_main_forum_selected);
            } else {
                setIcons(R.drawable.news_papa, R.drawable.news_normal_papa, R.drawable.news_pressed_papa,
                        R.drawable.mg_main_news_normal, R.drawable.mg_main_news_selected);
            }
        }

        /**
         * Each call builds new objects, so two tabs of the same type never share icon arrays.
         */
        private void setIcons(int shortcutSelector, int shortcutNormal, int shortcutPressed, int tabNormal, int tabSelected) {
            mainShortcutIcon = new MainShortcutIcon(shortcutSelector, shortcutNormal, shortcutPressed);
            mainTabIcons = new int[]{tabNormal, tabSelected};
        }

        public MainShortcutIcon getMainShortcutIcon() {
            return mainShortcutIcon;
        }

        /** The tab bar icon: {normal, selected}. */
        public int[] getMainTabIcons() {
            return mainTabIcons;
        }
    }
}
