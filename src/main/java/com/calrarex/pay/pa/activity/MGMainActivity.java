/*
 * Hosts the user centre as a bar of tabs built from IntentUtil's main tab list. Each tab shows one
 * fragment stored under TAB_TAG plus its index. A fragment is created the first time its tab is
 * selected and is only shown or hidden after that, so it keeps its state while the activity lives.
 * Fragments call back through FragmentCallBack: full-screen video hides the tab bar, unread
 * messages light the forum tab's dot, and a set-tab request switches tabs. The float window
 * service is stopped while this screen is open and restarted in onDestroy unless showFloatWindow
 * was cleared.
 */
package com.calrarex.pay.pa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.CommonWebCallback;
import com.calrarex.pay.callback.FragmentCallBack;
import com.calrarex.pay.core.DensityUtil;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.service.FloatWindowService;

import java.util.List;

/**
 * 用户中心: one tab per entry of IntentUtil.getMainTabs(), the extra "key" names the tab to open.
 */
public class MGMainActivity extends BaseFragmentActivity implements FragmentCallBack {

    /** Set false when the screen closes into the login screen, so the float icon is not restarted. */
    public static boolean showFloatWindow = true;
    /** The unread red dot of the account tab. */
    public static View bigCenterRound;

    /**
     * Used both to add and to find a tab's fragment, so the suffix must match the tab's index in
     * mainTabBeans.
     */
    private static final String TAB_TAG = "mg_main_tab_";

    /**
     * Only CMD_FULLSCREEN is read in this class, and it is matched by name() against a string from
     * the callback bundle.
     */
    public enum MediaCmd {
        CMD_PLAY,
        CMD_PLAY_BACKGROUND,
        CMD_PAUSE,
        CMD_STOP,
        CMD_FULLSCREEN,
        CMD_TRANSLATE_Y,
    }

    List<IntentUtil.MainTabBean> mainTabBeans;
    LinearLayout mainTabs;
    TextView[] tabNames;
    View[] tabRounds;
    /**
     * It starts at -1 so that the first selectTab never returns early.
     */
    int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static and may have been cleared by an earlier instance, so each new screen
        // sets it again.
        showFloatWindow = true;
        ForumUtil.putBackToGame(this);
        stopService(new Intent(this, FloatWindowService.class));
        mainTabBeans = IntentUtil.getInstance(this).getMainTabs();
        // With no tabs the screen closes before any layout is set; the return keeps initTabs from
        // running on a null list.
        if (mainTabBeans == null || mainTabBeans.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.mg_main_activity);
        mainTabs = (LinearLayout) findViewById(R.id.mainTabs);
        initTabs();
        selectTab(getTabIndex(getIntent().getStringExtra(ForumUtil.KEY_MAIN_TAB)));
    }

    private void initTabs() {
        int size = mainTabBeans.size();
        tabNames = new TextView[size];
        tabRounds = new View[size];
        // Cleared first so a dot view from an earlier instance is dropped; it is set again only
        // when there is an account tab.
        bigCenterRound = null;
        int roundSize = DensityUtil.dip2px(this, 8);
        for (int i = 0; i < size; i++) {
            final int index = i;
            IntentUtil.MainTabBean bean = mainTabBeans.get(i);
            FrameLayout tab = new FrameLayout(this);
            tabNames[i] = new TextView(this);
            tabNames[i].setText(bean.getName());
            tabNames[i].setGravity(Gravity.CENTER);
            tab.addView(tabNames[i], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tabRounds[i] = new View(this);
            tabRounds[i].setBackgroundResource(R.drawable.mygame_big_round);
            tabRounds[i].setVisibility(View.GONE);
            tab.addView(tabRounds[i], new FrameLayout.LayoutParams(roundSize, roundSize, Gravity.TOP | Gravity.RIGHT));
            if (IntentUtil.TYPE_ACCOUNT.equals(bean.getType())) {
                bigCenterRound = tabRounds[i];
                bigCenterRound.setVisibility(PALoginActivity.showMsgPoint ? View.VISIBLE : View.GONE);
            }
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the bar.
            mainTabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** The tab index from the "key" extra, clamped to the tab list (0 when absent or not a number). */
    int getTabIndex(String key) {
        // A null or non-numeric key throws NumberFormatException and leaves 0. The result is then
        // clamped: with 3 tabs, "7" gives 2 and "-1" gives 0.
        int index = 0;
        try {
            index = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Math.max(0, Math.min(index, mainTabBeans.size() - 1));
    }

    private Fragment createFragment(IntentUtil.MainTabBean bean) {
        String type = bean.getType();
        Fragment fragment;
        Bundle args = new Bundle();
        // Any type not matched below falls back to a web fragment loading the tab's URL, or ""
        // when it has none. The strategy fragment gets no title.
        if (IntentUtil.TYPE_ACTIVITY.equals(type)) {
            fragment = new ActivityFragment();
            args.putCharSequence("title", bean.getName());
            args.putCharSequence("tab_id", ForumBean.ForumTabBean.Type.TAB_TYPE_ACTIVITY.getName());
        } else if (IntentUtil.TYPE_GIFT.equals(type)) {
            fragment = new GiftMainFragment();
            args.putCharSequence("title", bean.getName());
        } else if (IntentUtil.TYPE_STRATEGY.equals(type)) {
            fragment = new StrategyFragment();
        } else if (IntentUtil.TYPE_FORUM.equals(type)) {
            fragment = new ForumFragment();
            args.putCharSequence("title", bean.getName());
        } else {
            fragment = new CommonWebFragment();
            args.putInt(CommonWebFragment.KEY_ACTION_BAR_TYPE, 0);
            args.putCharSequence(CommonWebFragment.KEY_ACTION_BAR_TITLE, bean.getName());
            args.putCharSequence(CommonWebFragment.KEY_FIRST_URL, bean.getUrl() == null ? "" : bean.getUrl());
        }
        fragment.setArguments(args);
        return fragment;
    }

    void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The loop also restyles every label, so only the selected tab shows the selected icon and
        // the orange text.
        for (int i = 0; i < mainTabBeans.size(); i++) {
            Fragment fragment = manager.findFragmentByTag(TAB_TAG + i);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.mainContent, createFragment(mainTabBeans.get(i)), TAB_TAG + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            int[] icons = mainTabBeans.get(i).getMainTabIcons();
            // Index 0 of the icon pair is the normal icon and index 1 the selected one, so each
            // array needs at least two entries.
            tabNames[i].setCompoundDrawablesWithIntrinsicBounds(0, icons[i == index ? 1 : 0], 0, 0);
            tabNames[i].setSelected(i == index);
            tabNames[i].setTextColor(i == index ? 0xFFF47500 : 0xFF666666);
        }
        transaction.commit();
        // Runs the transaction now, so the new fragment can be found by tag at once, for example
        // by getCurrentFragment on the next Back press.
        manager.executePendingTransactions();
        currentTab = index;
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAB_TAG + currentTab);
    }

    @Override
    public void callbackPlayVideo(Bundle arg) {
        String cmd = arg.getString(ForumFragment.KEY_MEDIACMD);
        String[] params = arg.getStringArray(ForumFragment.KEY_MEDIACMDPARAMS);
        if (MediaCmd.CMD_FULLSCREEN.name().equals(cmd) && params != null && params.length > 0) {
            // Only a first parameter of "true" hides the bar; any other text shows it again.
            mainTabs.setVisibility(Boolean.parseBoolean(params[0]) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void callbackUnReadMessage(Bundle arg) {
        int unReadMessage = arg.getInt("UnReadMessage", 0);
        for (int i = 0; i < mainTabBeans.size(); i++) {
            if (IntentUtil.TYPE_FORUM.equals(mainTabBeans.get(i).getType())) {
                // The count lights the dot on every forum-type tab, not just the first one.
                tabRounds[i].setVisibility(unReadMessage > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void callbackSetTab(Bundle arg) {
        selectTab(getTabIndex(arg.getString("key_select_tab")));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled, not key repeats. The current fragment gets the
        // first chance if it is a CommonWebCallback; otherwise the screen closes, and Back never
        // reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof CommonWebCallback && ((CommonWebCallback) fragment).onKeydown(keyCode, event)) {
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Results of screens started with this activity as context (e.g. the gift detail) go to the tabs. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every tab fragment created so far gets the result, not only the visible one, so each
        // must ignore request codes that are not its own.
        for (int i = 0; i < mainTabBeans.size(); i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAG + i);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is static; it is cleared only if it belongs to this instance, so a newer
        // instance's dot is kept.
        if (bigCenterRound != null && bigCenterRound.getContext() == this) {
            bigCenterRound = null;
        }
        if (showFloatWindow) {
            startService(new Intent(this, FloatWindowService.class));
        }
    }
}
