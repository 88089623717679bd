/*
 * Drives the SDK's login screens: it chooses an entry screen from stored account history, swaps
 * sub-screens into one shared FrameLayout, and sends each form through RPCClient with an
 * HttpCallback. On success the account is written to PrefUtil history, the last-account slot and
 * AccountUtil's sdcard copy, and startGame builds a LoginResult that reaches PPLoginCallBack or
 * PPayCenter.loadNotice. The list and accountBeanMap fields back the account dropdown, and
 * dellAccount and addAccount keep them in step with preferences. Any screen built with mainLayout
 * needs addFirst to have run after the last full setContentView, because only addFirst rebinds
 * mainLayout, titleText and inflater.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PapaCore;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.Utile.AdUtil;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.BindMobileRequest;
import com.calrarex.pay.pa.dto.CheckIdentityRequest;
import com.calrarex.pay.pa.dto.DynamicPassRequest;
import com.calrarex.pay.pa.dto.FindAccountByMobileRequest;
import com.calrarex.pay.pa.dto.FindAccountByiemiRequest;
import com.calrarex.pay.pa.dto.FindAccountResponse;
import com.calrarex.pay.pa.dto.GetCodeByMobileRequest;
import com.calrarex.pay.pa.dto.GetSdkMainRequest;
import com.calrarex.pay.pa.dto.GetSdkMainResponse;
import com.calrarex.pay.pa.dto.GetVerificationCodeRequest;
import com.calrarex.pay.pa.dto.InquiryAccountRequest;
import com.calrarex.pay.pa.dto.InquiryAccountResponse;
import com.calrarex.pay.pa.dto.LoginRequest;
import com.calrarex.pay.pa.dto.LoginResponse;
import com.calrarex.pay.pa.dto.MobileLoginRequest;
import com.calrarex.pay.pa.dto.MobileRegisterRequest;
import com.calrarex.pay.pa.dto.Msg;
import com.calrarex.pay.pa.dto.RegisterInstantRequest;
import com.calrarex.pay.pa.dto.RegisterInstantResponse;
import com.calrarex.pay.pa.dto.ResetPasswordRequest;
import com.calrarex.pay.pa.dto.ShowMsgRequest;
import com.calrarex.pay.pa.dto.ShowMsgResponse;
import com.calrarex.pay.pa.dto.SiteMessageRequest;
import com.calrarex.pay.pa.dto.ThirdRegisterInstantRequest;
import com.calrarex.pay.pa.dto.TouristLoginRequest;
import com.calrarex.pay.pa.dto.UserInfo;
import com.calrarex.pay.pa.dto.VerifyCodeRequest;
import com.calrarex.pay.pa.dto.VerifyCodeResponse;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 类描述：登录场景页
 */
public class PALoginActivity extends Activity implements View.OnClickListener {

    /**
     * Set once by the static initializer below. It is true only when the system property is
     * exactly V5, V6, V7 or V8, and it stays false if the reflective lookup throws.
     */
    private static boolean sIsMiui;

    /**
     * Taken from PPayCenter in onCreate. Success, cancel and the tip screens report through it,
     * but the bind-phone path and the bind Cancel button finish without calling it.
     */
    private PPLoginCallBack callBack;

    /**
     * Built only in startGame with code 1001, the token and the numeric uid. The tip screens and
     * startFinalLoginTip later pass this same object to the callback or to PPayCenter.loadNotice.
     */
    private LoginResult loginResultSub;

    /**
     * Assigned in addFirst. Every screen that inflates into mainLayout uses it, so those screens
     * rely on addFirst having run first.
     */
    private LayoutInflater inflater;
    /**
     * Holds the activity itself. Network callbacks use it for toasts and PrefUtil access after the
     * screen that started them may already have been replaced.
     */
    private Context context;
    /**
     * The container that every add* sub-screen clears and refills. It is only valid while the
     * papa_login_main layout set by addFirst is the content view.
     */
    private FrameLayout mainLayout;

    private TextView titleText;
    private ImageView imageView;

    /**
     * Read from the intentToBindPhone extra each time addFirst runs. When true it skips the
     * account-switch screen in onCreate and stops onBackPressed from reporting a cancel.
     */
    private boolean intentTo = false;


    // region 公用变量
    Dialog loadingDialog;

    /**
     * Loaded in onCreate to prefill the login form. addChangeAccountStepOne reloads it and nulls
     * it once used, and dellAccount reloads it after a deletion.
     */
    private AccountBean accountlast;
    /**
     * The account that AccountUtil reads back from external storage. It is used as a prefill
     * fallback when no last account is stored in preferences.
     */
    private AccountBean accountSdcard;
    /**
     * Account history from PrefUtil, keyed by account name. Any key containing 游客 is treated as a
     * tourist entry by the back buttons and the dropdown filter. Login paths replace it with a
     * fresh copy before they use it.
     */
    private Map<String, AccountBean> accountBeanMap;
    /**
     * The account names shown in the dropdown. Both spinner adapters read this outer field, and
     * ArrayFilter.publishResults can swap in a different ArrayList instance.
     */
    private ArrayList<String> list;
    /**
     * Only this adapter is notified by dellAccount and addAccount. The switch screen's adapter
     * refreshes only when its view is rebuilt.
     */
    private AccountListSpinnerAdapter accountLoginAdapter;
    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept as a field so anonymous callbacks and inner classes can reach the activity without
        // qualifying this.
        context = this;

        // Both stored accounts are read before any screen is built, because addFirst, which runs
        // next, goes straight into addLoginMainView and prefills from them.
        accountlast = PrefUtil.getInstance(context).getLastAccount();
        accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();

        // Fetched once here. Later code calls it without a null check, so it has to be registered
        // in PPayCenter before this activity starts.
        callBack = PPayCenter.getLoginCallBack();
        // One shared loading dialog. Each request shows it before sending, and both callback paths
        // dismiss it first thing.
        loadingDialog = DialogUtils.createLoadingDialog(context, "");
        // This history snapshot only chooses the entry screen. The screens themselves reload
        // history from PrefUtil when they are built.
        accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();

        //如果有缓存账号，说明不是第一次登陆
        if (accountBeanMap != null && accountBeanMap.size() != 0) {
            // With history present, addFirst builds the bind-phone or account-login screen and
            // sets intentTo from the intent. Unless this is the bind flow, the account-switch
            // screen then replaces that view.
            addFirst();
            if (!intentTo)
                addChangeAccountStepOne();
        } else {
            // With no history but an sdcard account, the account-login screen is rebuilt with that
            // name. The password still comes from the prefill rules in addLoginMainView.
            if (accountSdcard != null) {
                addFirst();
                addLoginMainView(accountSdcard.getAccount());
            } else {
                // With no history and no sdcard account, the chooser is shown. It replaces the
                // whole content view, so mainLayout stays unset until one of its options calls
                // addFirst.
                this.addTouristLoginMainView();
            }
        }
        //统计初始化SDK
        RPCClient.statisticStartSDK(context);
    }

    static {
        try {
            // android.os.SystemProperties is not public API, so the class and its get method are
            // found by reflection at class-load time.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored. The key is a
            // compile-time constant, so it is already usable even though it is declared below this
            // block.
            String version = (String) get.invoke(c, PALoginActivity.KEY_MIUI_VERSION_CODE);
            // Only exact string matches count. For example, V9 or an empty value leaves the flag
            // false.
            sIsMiui = "V5".equals(version) || "V6".equals(version) || "V7".equals(version) || "V8".equals(version);
        } catch (Exception e) {
            // Any reflective failure is only printed, and the flag keeps its default of false.
            e.printStackTrace();
        }
    }


    /**
     * Because it is a static final String literal, it is inlined where it is used, and the static
     * block above can read it despite the textual order.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.name";   //MIUI版本参数key


    /// region 入口

    /**
     * 选择登录方式
     */
    private void addTouristLoginMainView() {
        // setContentView here replaces the whole window, which detaches mainLayout. That is why
        // the phone and account options below call addFirst before building their screen.
        setContentView(R.layout.login_type_select);

        TextView txt_1 = (TextView) findViewById(R.id.txt_1);
        TextView txt_2 = (TextView) findViewById(R.id.txt_2);
        TextView txt_3 = (TextView) findViewById(R.id.txt_3);

        //登陆方式 1
        txt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计点击快速游戏
                StatFactory.clickFastGameIcon(context);
                // The tourist option needs no form. It logs in right away with a password derived
                // from the device.
                startTouristLogin();
            }
        });
        //登陆方式 2
        txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计点击手机快连
                StatFactory.clickMobileIcon(context);
                // addFirst first builds the account-login view, or the bind view, inside a fresh
                // shell. addPhoneRegin then clears it and shows the phone form.
                addFirst();
                addPhoneRegin();
            }
        });

        //登陆方式 3
        txt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计点击账号登录
                StatFactory.clickPapaIcon(context);
                addFirst();
                addLoginMainView(null);
            }
        });
    }


    /**
     * Rebuilds the shell layout and rebinds the three shared views. It then shows bind-phone when
     * both the intent extra and AccountUtil's saved account data are present, and account login
     * otherwise.
     */
    private void addFirst() {
        setContentView(R.layout.papa_login_main);
        mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
        titleText = (TextView) findViewById(R.id.titleText);
        imageView = (ImageView) findViewById(R.id.imageView);


        // Recreated each time because it is cheap. What matters is that it is set before any add*
        // screen inflates.
        inflater = LayoutInflater.from(this);
        //判断是否是绑定手机跳转过来的
        this.intentTo = getIntent().getBooleanExtra("intentToBindPhone", false);
        AccountBean info = AccountUtil.getInstance(this).getAccountData();

        // Both conditions are needed. A bind request with no saved account data falls back to the
        // plain login screen.
        if (this.intentTo && info != null) {
            addBindPhone(info);
        } else
            addLoginMainView(null);

    }

    /**
     * 第一种需求:帐号登录
     */
    private void addLoginMainView(String usernameAccount) {
        // Clears whatever sub-screen was showing. The param, when not empty, names an account to
        // put in the username box, for example after a failed login.
        mainLayout.removeAllViews();
        titleText.setText("账号登录");
        View view = inflater.inflate(R.layout.login_main_include, null);

        //xml
        AutoCompleteTextView username = (AutoCompleteTextView) view.findViewById(R.id.username);
        EditText passEdit = (EditText) view.findViewById(R.id.passEdit);
        TextView forgetPass = (TextView) view.findViewById(R.id.forgetPass);
        Button onekeyRegin = (Button) view.findViewById(R.id.onekeyRegin);
        Button login = (Button) view.findViewById(R.id.login);
        moreUser = (ImageView) view.findViewById(R.id.moreUser);
        ImageView phone = (ImageView) view.findViewById(R.id.phone);


        // Prefill order: the preferences' last account wins, and the sdcard account is used only
        // when there is no last account. Tourist names are never prefilled, so a last account of
        // 游客123 leaves both boxes empty even if the sdcard holds another name.
        if (accountlast != null)//添加本地最后一个登录账号
        {
            if (!accountlast.getAccount().contains("游客")) {
                username.setText(accountlast.getAccount());
                passEdit.setText(accountlast.getPass());
            }
        } else if (accountSdcard != null && !accountSdcard.getAccount().contains("游客")) {
            username.setText(accountSdcard.getAccount());
            passEdit.setText(accountSdcard.getPass());
        }
        // Only the username is overridden. The password box keeps whatever the prefill step above
        // put there.
        if (!TextUtils.isEmpty(usernameAccount))
            username.setText(usernameAccount);
        username.setDropDownBackgroundResource(R.drawable.spinner_back_drawable);
        //设置AutoCompleteTextView的下来列表框的偏移位置
        username.setDropDownVerticalOffset(3);
        // With a threshold of 1, one typed character opens suggestions. The adapter's filter
        // returns every stored name anyway.
        username.setDropDownHorizontalOffset(0);
        // 从第一个字符开始提示
        username.setThreshold(1);

        //xml后台
        forgetPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addForgetPass();
            }
        });
        onekeyRegin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addOnekeyRegin();
            }
        });

        // Resets the manual toggle because this is a new view. A stale true from an earlier screen
        // would make the first tap dismiss instead of open.
        isdropDown = false;
        moreUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isdropDown) //展开下拉列表
                {
                    username.showDropDown();
                    isdropDown = true;
                } else //隐藏下拉列表
                {
                    username.dismissDropDown();
                    isdropDown = false;
                }

            }
        });

        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //按下登陆按钮
                String name = username.getText().toString();
                String pass = passEdit.getText().toString();
                // Here only emptiness is checked. The format rules in checkUsernameAccount apply
                // only to quick registration.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {
                    startLogin(name, pass);
                } else
                    ToastUtils.getInstance(PALoginActivity.this)
                            .showToastSystem("请正确填写账号、密码");
            }
        });
        // The adapter reads the outer list and accountBeanMap fields, so both are rebuilt below
        // before the adapter is attached.
        accountLoginAdapter = new AccountListSpinnerAdapter(this);
        accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
        list = new ArrayList<>();

        if (accountBeanMap == null) {
            accountBeanMap = new HashMap<>();
        } else {
            // Names are collected from the map values, skipping tourist keys, empty names and
            // repeats. The order follows the map's iteration order.
            for (String key : accountBeanMap.keySet()) {
                //过滤掉游客
                if (!key.contains("游客")) {
                    String account = accountBeanMap.get(key).getAccount();
                    if (StringUtils.isNotEmpty(account)) {
                        if (!list.contains(account)) {
                            list.add(account);
                        }
                    }
                }
            }
        }


        // The adapter is not attached yet, so this notify has no visible effect. The list is read
        // when setAdapter runs below.
        accountLoginAdapter.notifyDataSetChanged();
        if (list.size() == 0) {
            moreUser.setVisibility(View.GONE);
        } else {
            moreUser.setVisibility(View.VISIBLE);
        }

        username.setAdapter(accountLoginAdapter);
        // This runs after the list-size check, so a map holding only tourist entries still shows
        // the dropdown icon even though the list is empty.
        if (accountBeanMap != null && accountBeanMap.size() != 0)
            moreUser.setVisibility(View.VISIBLE);
        // AutoComplete条目选择监听事件
        username.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                isdropDown = false;
                // The picked name is looked up as a map key. Login paths key history by account
                // name, so name and key match for entries they wrote.
                username.setText(accountBeanMap.get(list.get(position)).getAccount());
                passEdit.setText(accountBeanMap.get(list.get(position)).getPass());
            }
        });
        // The phone icon goes to the activity-wide onClick, which opens the phone-login screen in
        // the same shell.
        phone.setOnClickListener(this);
        Button backlogin = (Button) view.findViewById(R.id.backlogin);
        backlogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // History is re-read at tap time. A stored tourist key leads to step two, which
                // offers only phone and account login. Otherwise the full chooser, including the
                // tourist option, is shown.
                accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();

                // 是否 包含游客
                boolean judgeTwo = false;

                if (accountBeanMap == null) {
                    //空的
                } else {
                    for (String key : accountBeanMap.keySet()) {
                        if (key.contains("游客")) {
                            judgeTwo = true;
                        }
                    }
                }
                if (judgeTwo) {
                    addChangeAccountStepTwo();
                } else {
                    addTouristLoginMainView();
                }
            }

        });
        // Adding the view last means the listeners and adapter are all in place before it becomes
        // visible.
        mainLayout.addView(view);
    }


    /**
     * The username box of the account-switch screen, kept as a field so its listeners can reach
     * it.
     */
    AutoCompleteTextView autoUsername;
    /**
     * Points at the dropdown icon of whichever screen was built last. dellAccount and addAccount
     * change its visibility through this field.
     */
    private ImageView moreUser;
    /**
     * Shared toggle for the dropdown icon on both screens. Only the icon and item clicks update
     * it.
     */
    private boolean isdropDown;
    /**
     * Adapter for the switch screen. It reads the same outer list as accountLoginAdapter, but no
     * other code notifies it.
     */
    private AccountListSpinnerAdapter switchAccountAdapter;

    /**
     * Credentials the switch screen's login button sends. They are filled from the stored last or
     * sdcard account, a dropdown pick, or dellAccount's fallback choice.
     */
    String changeName = "";
    String changePassword = "";

    /**
     * 第三种情况:切换账号
     */
    private void addChangeAccountStepOne() {
        // Shows one remembered account with a single login button and no password box. The stored
        // password is sent for it.
        mainLayout.removeAllViews();
        titleText.setText("切换账号");
        View view = inflater.inflate(R.layout.login_change_account, null);
        Button textView3 = (Button) view.findViewById(R.id.textView3);

        // Same rule as the other back buttons: a stored tourist entry leads to step two, otherwise
        // to the full chooser.
        textView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //判断是否包含游客
                accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                // 是否 包含游客
                boolean judgeTwo = false;

                if (accountBeanMap == null) {
                    //空的
                } else {
                    for (String key : accountBeanMap.keySet()) {
                        if (key.contains("游客")) {
                            judgeTwo = true;
                        }
                    }
                }
                if (judgeTwo) {
                    addChangeAccountStepTwo();
                } else {
                    addTouristLoginMainView();
                }
            }

        });

        autoUsername = (AutoCompleteTextView) view.findViewById(R.id.username);
        Button login = (Button) view.findViewById(R.id.login);
        moreUser = (ImageView) view.findViewById(R.id.moreUser);


        // Both stored accounts are re-read here. The one that was used is then nulled, so a later
        // addLoginMainView in this activity prefills from the other source, or from nothing.
        accountlast = PrefUtil.getInstance(context).getLastAccount();
        accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();
        if (accountlast != null) {
            autoUsername.setText(accountlast.getAccount());
            changeName = accountlast.getAccount();
            changePassword = accountlast.getPass();
            accountlast = null;
        } else if (accountSdcard != null) {
            autoUsername.setText(accountSdcard.getAccount());
            changeName = accountSdcard.getAccount();
            changePassword = accountSdcard.getPass();
            accountSdcard = null;
        }

        autoUsername.setDropDownBackgroundResource(R.drawable.spinner_back_drawable);
        //设置AutoCompleteTextView的下来列表框的偏移位置
        autoUsername.setDropDownVerticalOffset(3);
        autoUsername.setDropDownHorizontalOffset(0);
        // 从第一个字符开始提示
        autoUsername.setThreshold(1);
        // Reset because the switch view is new. See the same reset on the login screen.
        isdropDown = false;
        moreUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //展开下拉列表
                if (!isdropDown) {
                    autoUsername.showDropDown();
                    isdropDown = true;
                } else //隐藏下拉列表
                {
                    autoUsername.dismissDropDown();
                    isdropDown = false;
                }
            }
        });
        switchAccountAdapter = new AccountListSpinnerAdapter(this);
        accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
        list = new ArrayList<>();

        if (accountBeanMap == null) {
            accountBeanMap = new HashMap<>();
        } else {
            // Unlike the login screen, tourist entries are kept here, so a tourist account can be
            // picked and logged in again.
            for (String key : accountBeanMap.keySet()) {
                String account = accountBeanMap.get(key).getAccount();
                if (StringUtils.isNotEmpty(account)) {
                    if (!list.contains(account)) {
                        list.add(account);
                    }
                }
            }
        }
        switchAccountAdapter.notifyDataSetChanged();

        if (list.size() == 0) {
            moreUser.setVisibility(View.GONE);

        } else {
            moreUser.setVisibility(View.VISIBLE);

        }

        autoUsername.setAdapter(switchAccountAdapter);


        // A name containing 游客 goes to the device-derived tourist login, which never reads the
        // stored password. Other names need a stored password, or the user is asked to log in
        // again.
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //按下登陆按钮
                if (changeName.contains("游客"))
                    startTouristLogin();
                else {
                    if (StringUtils.isEmpty(changePassword)) {
                        ToastUtils.getInstance(context)
                                .showToastSystem("请重新登录");
                    } else
                        startLogin(changeName, changePassword);
                }
            }
        });
        // Shows the icon whenever history is not empty, even when every stored name was empty and
        // the list stayed empty.
        if (accountBeanMap != null && accountBeanMap.size() != 0)
            moreUser.setVisibility(View.VISIBLE);
        // AutoComplete条目选择监听事件
        autoUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                isdropDown = false;
                // The picked entry fills both the visible name and the hidden credentials used by
                // the login button.
                autoUsername.setText(accountBeanMap.get(list.get(position)).getAccount());
                changeName = accountBeanMap.get(list.get(position)).getAccount();
                changePassword = accountBeanMap.get(list.get(position)).getPass();

            }
        });
        mainLayout.addView(view);
    }

    /**
     * 第三种情况:切换账号第二步
     */
    private void addChangeAccountStepTwo() {
        // Replaces the whole window, so its back button has to run addFirst before rebuilding step
        // one.
        setContentView(R.layout.login_change_account_2);
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFirst();
                addChangeAccountStepOne();
            }
        });

        // This chooser has no tourist option. It is only reached when a tourist entry already
        // exists in history.
        TextView txt_2 = (TextView) findViewById(R.id.txt_2);
        TextView txt_3 = (TextView) findViewById(R.id.txt_3);

        //登陆方式 2
        txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计点击手机快连
                StatFactory.clickMobileIcon(context);
                addFirst();
                addPhoneRegin();
            }
        });

        //登陆方式 3
        txt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计点击账号登录
                StatFactory.clickPapaIcon(context);
                addFirst();
                addLoginMainView(null);
            }
        });


    }

    /**
     * 减少账号
     */
    public void dellAccount(String accountdel) {
        // Removes every copy of the name from the list and its key from the map, saves the map,
        // and refreshes the login adapter. It then picks a follow-up from what is left.
        try {
            Iterator<String> t = list.iterator();
            while (t.hasNext()) {
                String account = t.next();
                if (account.equals(accountdel))
                    t.remove();
            }

            // Removes by name, which works because login paths key history by account name.
            accountBeanMap.remove(accountdel);
            PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
            accountLoginAdapter.notifyDataSetChanged();
            // Reloaded after the save so prefill reflects the current last account. The branches
            // below may replace or clear it.
            accountlast = PrefUtil.getInstance(context).getLastAccount();
            // Case one: no visible names and exactly one map entry left. The login screen's list
            // excludes tourist keys, so deleting the last real account leaves, for example, only
            // 游客1. If that entry's name contains 游客, it becomes the last account.
            if (list.size() == 0 && accountBeanMap.size() == 1) {
                Set<String> keys = accountBeanMap.keySet();
                for (Iterator<String> key = keys.iterator(); key.hasNext(); ) {
                    String partnerLoginBusinessId = key.next();
                    AccountBean accountBean = accountBeanMap.get(partnerLoginBusinessId);
                    if (accountBean.getAccount().contains("游客")) {
                        PrefUtil.getInstance(context).setLastAccount(accountBean);
                    }
                }
            } else if (list.size() == 0 && moreUser != null) {
                // Case two: nothing visible remains. The icon is hidden and the chooser is shown,
                // which replaces the window. accountlast is cleared afterwards so a later login
                // screen will not prefill from it.
                moreUser.setVisibility(View.GONE);
                addTouristLoginMainView();
                accountlast = null;
            } else {
                // Case three: the first remaining name becomes the selection. Its bean fills the
                // username box, also the password box when that view exists, and the switch
                // credentials, and it is saved as the last account.
                Iterator<String> i = list.iterator();
                String account = i.next();
                AccountBean accountBean = accountBeanMap.get(account);
                if (accountBean != null) {
                    ((TextView) findViewById(R.id.username)).setText(accountBean.getAccount());
                    if (findViewById(R.id.passEdit) != null) {// 账号登录 shows the pass too
                        ((TextView) findViewById(R.id.passEdit)).setText(accountBean.getPass());
                    }
                    changeName = accountBean.getAccount();
                    changePassword = accountBean.getPass();
                    PrefUtil.getInstance(context).setLastAccount(accountBean);
                }
            }
        } catch (Exception e) {
            // Failures such as a null list before any dropdown screen was built are only printed,
            // and the screen is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * The password typed on the quick-register screen. addAccount uses it when a newly added
     * account bean has no password.
     */
    String fastRegisterPass = "";

    /**
     * 增加账号
     *
     * @param accountBean
     */
    public void addAccount(AccountBean accountBean) {
        // Does nothing for a null bean, or while no dropdown screen has built the list yet.
        try {
            if (accountBean == null || list == null)
                return;

            // Names already listed are skipped, so this never refreshes a stored password.
            // startLogin and the mobile-register callback rewrite the entry themselves.
            if (!list.contains(accountBean.getAccount())) {
                // Checked before the add, so the icon is shown only when at least one other name
                // is already listed.
                if (list.size() > 0 && moreUser != null) {
                    moreUser.setVisibility(View.VISIBLE);
                }

                // Only an empty password is filled. fastRegisterPass is empty unless the
                // quick-register screen was used in this activity.
                if (StringUtils.isEmpty(accountBean.getPass())) {
                    accountBean.setPass(fastRegisterPass);
                }

                list.add(accountBean.getAccount());

                accountBeanMap.put(accountBean.getAccount(), accountBean);

                // Saves the whole in-memory map, which may be the snapshot loaded when the current
                // screen was built.
                PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);

                // Only the login screen's adapter is notified. The switch screen's adapter is not
                // notified here.
                accountLoginAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            // Exceptions, for example from a null accountBeanMap, are printed and the account is
            // simply not added.
            e.printStackTrace();
        }

    }
    //endregion

    /// region 快速去注册
    /**
     * ====================================================XML=====================================================================================
     * ====================================================快速去注册=====================================================================================
     */
    private void addOnekeyRegin() {
        // A quick-register form. The server is asked for a suggested name and password as soon as
        // the view is added.
        mainLayout.removeAllViews();
        titleText.setText("快速游戏");
        View view = inflater.inflate(R.layout.login_transport_register_include, null);
        // xml
        final EditText accountEdit = (EditText) view.findViewById(R.id.accountEdit);
        final EditText passEdit = (EditText) view.findViewById(R.id.passEdit);
        Button reginFinish = (Button) view.findViewById(R.id.reginFinish);
        ImageView accountlogin = (ImageView) view.findViewById(R.id.accountlogin);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);

        // Both controls go through the activity's onClick, where both ids lead back to account
        // login.
        accountlogin.setOnClickListener(this);
        backlogin.setOnClickListener(this);

        reginFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString();
                String pass = passEdit.getText().toString();
                // Stored before any validation, so even a rejected attempt updates the value that
                // addAccount later uses.
                fastRegisterPass = pass;
                // An 11-digit all-numeric name is rejected here first with its own message. For
                // example, 13800000000 stops here, while 1380000000, with 10 digits, goes on to
                // checkUsernameAccount.
                if (account.length() == 11 && account.matches("[0-9]+")) {

                    ToastUtils.getInstance(context).showToastSystem("帐号不能为十一位纯数字");
                } else {
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pass)) {
                        // checkUsernameAccount shows its own toast on failure, so nothing more is
                        // shown here when it returns false.
                        if (checkUsernameAccount(account, pass))//判断用户名和密码格式是否正确
                            startOnekeyRegin(account, pass);
                    } else
                        ToastUtils.getInstance(context).showToastSystem("请正确填写账号、密码");
                }
            }
        });

        mainLayout.addView(view);

        // Runs after addView so the suggestion fills fields that are already on screen. A failed
        // request leaves them editable and empty.
        registerGetaccount(accountEdit, passEdit);
    }
    /**
     * ====================================================网络请求===============================================================================
     * ====================================================获取一键注册帐号=====================================================================================
     */
    private void registerGetaccount(final EditText editText, final EditText passTxt) {
        // Asks the server for a suggested account and password for this device and channel, and
        // writes them into the two boxes on success.
        InquiryAccountRequest request = new InquiryAccountRequest();
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setAd_id(MetaUtils.getQdCode(context));
        loadingDialog.show();
        RPCClient.inquiryAccount(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<InquiryAccountResponse> data = (AccountCommonResponse<InquiryAccountResponse>) obj;
                    // Server errors show the message carried in data. If data or its payload is
                    // null, the exception goes to the catch, and the generic connection toast is
                    // shown instead.
                    if (data.getError() == 0) {
                        InquiryAccountResponse response = data.getData();
                        if (response.isIs_success()) {
                            UserInfo info = response.getUser_info();
                            editText.setText(info.getAccount());
                            passTxt.setText(info.getPassword());
                        } else
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================一键快速注册+登陆=====================================================================================
     */
    private void startOnekeyRegin(final String account, final String pass) {
        // Registers the chosen name and password and logs in with them in one request, and on
        // success goes straight to startGame.
        RegisterInstantRequest request = new RegisterInstantRequest();
        request.setImei(PPayCenter.getImei());
        request.setAppKey(PPayCenter.getAppKey());
        request.setDeviceType(PPayCenter.getVendor());
        request.setNetworktype(PPayCenter.getCurrentNetType(context) + "");
        request.setAccount(account);
        request.setPassword(pass);
        request.setMac(PPayCenter.getMac());
        request.setRegType("4");
        request.setAd_id(MetaUtils.getQdCode(context));
        loadingDialog.show();
        RPCClient.registerInstant(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<RegisterInstantResponse> data = (AccountCommonResponse<RegisterInstantResponse>) obj;
                    if (data.getError() == 0) {
                        RegisterInstantResponse response = data.getData();
                        if (response.isIs_success()) {
                            UserInfo info = response.getUser_info();
                            // bbs_id is static and only overwritten with a non-empty value, so an
                            // earlier id stays when the response has none.
                            if (!TextUtils.isEmpty(info.getBbs_id()))
                                bbs_id = info.getBbs_id();
                            AccountBean accountBean = info.getAccountBean();
                            // The server's bean is given the typed password before it is saved to
                            // preferences and sdcard, so a later prefill can log in with it.
                            accountBean.setPass(pass);
                            PrefUtil.getInstance(context).setLastAccount(accountBean);
                            AccountUtil.getInstance(context).setAccountToSdcard(accountBean);

                            // startGame reads the password from info rather than from the bean, so
                            // it is copied onto info as well.
                            info.setPassword(pass);
                            startGame(info);

                        } else
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }
    //endregion

    //region 忘记密码
    /**
     * ====================================================XML=====================================================================================
     * ====================================================忘记密码=====================================================================================
     */
    TextView verificationCodeGet;

    /**
     * First step of password recovery: phone number plus a code sent by SMS. Verification leads to
     * the new-password step.
     */
    private void addForgetPass() {
        mainLayout.removeAllViews();
        titleText.setText("找回密码");
        View view = inflater.inflate(R.layout.login_find_password_step_1_include, null);

        final EditText phone = (EditText) view.findViewById(R.id.phone);
        final EditText verifyCode = (EditText) view.findViewById(R.id.verifyCode);
        // Kept as a field because FindPasswordCodeCount writes to it, so it must point at this
        // screen's button before a countdown starts.
        verificationCodeGet = (TextView) view.findViewById(R.id.verificationCodeGet);
        Button verify = (Button) view.findViewById(R.id.verify);
        Button forgetAccount = (Button) view.findViewById(R.id.forgetAccount);
        TextView accountAppeal = (TextView) view.findViewById(R.id.accountAppeal);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);

        verificationCodeGet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as a lock. While a countdown shows 重新获取, taps are
                // ignored.
                if (!verificationCodeGet.getText().toString().contains("重新获取")) {
                    if (TextUtils.isEmpty(phone.getText().toString()))
                        ToastUtils.getInstance(context).showToastSystem("手机号为空");
                    else {
                        String phoneS = phone.getText().toString();
                        // Type 2 makes startGetCode start the find-password countdown and toast on
                        // success.
                        startGetCode(phoneS, "2", null);
                    }
                }
            }
        });
        verify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = phone.getText().toString();
                String verifyCodeS = verifyCode.getText().toString();
                if (!TextUtils.isEmpty(phoneS) && !TextUtils.isEmpty(verifyCodeS)) {
                    // Only emptiness is checked here. The server decides whether the code matches.
                    startVerify(phoneS, verifyCodeS);
                } else
                    ToastUtils.getInstance(context).showToastSystem("手机号码、动态密码不能为空");
            }
        });
        forgetAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up accounts for this device's IMEI with the marker code sdkx.
                // startFindAccountBYImei uses the same marker to pick the list title.
                startFindAccountBYImei(PPayCenter.getImei(), "sdkx");
            }
        });
        accountAppeal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://service.example/shensu.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        // Goes through the activity's onClick, which returns to account login.
        backlogin.setOnClickListener(this);

        mainLayout.addView(view);
    }

    /**
     * ====================================================XML=====================================================================================
     * ====================================================输入新密码=====================================================================================
     */
    private void addFinishBackPass(final String verifyCode, final String phone) {
        // Second recovery step. The phone and the already checked code are kept in the closure
        // because the reset request needs them again.
        mainLayout.removeAllViews();
        titleText.setText("找回密码");
        View view = inflater.inflate(R.layout.login_find_password_step_2_include, null);

        final EditText newPass1 = (EditText) view.findViewById(R.id.newPass1);
        final EditText newPass2 = (EditText) view.findViewById(R.id.newPass2);
        Button finishResetPass = (Button) view.findViewById(R.id.finishResetPass);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);

        finishResetPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass1 = newPass1.getText().toString();
                String pass2 = newPass2.getText().toString();
                if (StringUtils.isNotEmpty(pass1) && StringUtils.isNotEmpty(pass2)) {
                    // Length is checked on the first box only. The equality check then covers the
                    // second. For example, abc12, five characters, is rejected, and abc123 typed
                    // twice is accepted.
                    if (pass1.length() >= 6 && pass1.length() <= 16) {
                        if (pass1.equals(pass2)) {
                            startResetPass(pass1, verifyCode, phone);
                        } else
                            ToastUtils.getInstance(context).showToastSystem("密码输入不一致");
                    } else
                        ToastUtils.getInstance(context).showToastSystem("密码长度为6-16位");
                } else
                    ToastUtils.getInstance(context).showToastSystem("密码不能为空");
            }
        });
        backlogin.setOnClickListener(this);

        mainLayout.addView(view);

    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================验证重设密码=====================================================================================
     */
    public void startVerify(final String phone, final String verifyCode) {
        // Checks the phone and code with the server. On success it moves to the new-password step
        // with the same values.
        CheckIdentityRequest request = new CheckIdentityRequest();
        request.setMobile(phone);
        request.setCode(verifyCode);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.checkIdentity(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) obj;
                    if (data.getError() == 0) {
                        VerifyCodeResponse codeResponse = data.getData();
                        if (codeResponse.isIs_success()) {
                            addFinishBackPass(verifyCode, phone);
                            // Returns early so the loading state and toasts below are skipped once
                            // the next screen is shown.
                            return;
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================重设密码=====================================================================================
     */
    public void startResetPass(final String pass, String verifyCode, final String mobile) {
        // Sends the new password with the verified phone and code. On success it returns to
        // account login, where the user has to type the new password.
        ResetPasswordRequest requet = new ResetPasswordRequest();
        requet.setCode(verifyCode);
        requet.setPassword(pass);
        requet.setMobile(mobile);
        requet.setImei(PPayCenter.getImei());
        requet.setAppKey(PPayCenter.getAppKey());
        loadingDialog.show();
        requet.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.resetPassword(requet, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) obj;
                    if (data.getError() == 0) {
                        VerifyCodeResponse response = data.getData();
                        if (response.isIs_success()) {
                            ToastUtils.getInstance(context).showToastSystem("重置密码成功");
                            addLoginMainView(null);
                        } else {
                            // Error code 102 sends the user back to the first recovery step before
                            // the server's message is toasted. Other codes stay on this screen.
                            if (data.getData().getError_code().equals("102")) {
                                addForgetPass();
                            }
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }
    //endregion

    //region 手机注册
    /**
     * ====================================================XML=====================================================================================
     * ====================================================手机登录（免注册）=====================================================================================
     */
    TextView verifyCode;

    /**
     * Phone login without registration: phone number plus a dynamic password sent by SMS. A new
     * number continues to a set-password screen.
     */
    private void addPhoneRegin() {
        mainLayout.removeAllViews();
        titleText.setText("手机登录(免注册)");
        View view = inflater.inflate(R.layout.login_phone_login_include, null);

        final EditText phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
        final EditText passEdit = (EditText) view.findViewById(R.id.passEdit);
        // The outer verifyCode field is this screen's code button. DynamicPassCount writes its
        // countdown text to it.
        verifyCode = (TextView) view.findViewById(R.id.verifyCode);
        Button startGame = (Button) view.findViewById(R.id.startGame);
        Button backlogin = (Button) view.findViewById(R.id.backlogin);
        ImageView accountlogin = (ImageView) view.findViewById(R.id.accountlogin);
        accountlogin.setOnClickListener(this);

        backlogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                // Same tourist-entry rule as the other back buttons.
                boolean judgeTwo = false;
                if (accountBeanMap == null) {
                    //空的
                } else {
                    for (String key : accountBeanMap.keySet()) {
                        if (key.contains("游客")) {
                            judgeTwo = true;
                        }
                    }
                }
                if (judgeTwo) {
                    addChangeAccountStepTwo();
                } else {
                    addTouristLoginMainView();
                }
            }

        });


        startGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计快连进入游戏
                StatFactory.clickEnterGameForMobile(context);
                String phone = phoneEdit.getText().toString();
                String pass = passEdit.getText().toString();
                // The second box holds the dynamic password, not a saved account password.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pass)) {
                    startPhoneLoginRegin(phone, pass);
                } else
                    ToastUtils.getInstance(context).showToastSystem("手机号码、动态密码不能为空");
            }
        });

        verifyCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计快连获取验证码
                StatFactory.clickGetVerifyCodeIcon(context);
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.getInstance(context).showToastSystem("手机号码不能为空");
                } else {
                    // Requests are sent only when the button is not counting down, so a new code
                    // cannot be asked for before the timer ends.
                    if (!verifyCode.getText().toString().contains("重新获取")) {
                        startGetPhonePass(phone);
                    }
                }
            }
        });

        mainLayout.addView(view);
    }

    /**
     * ====================================================XML=====================================================================================
     * ====================================================手机登录设置密码=====================================================================================
     */
    private void addPhoneReginFisrtSetPassword(final String phone, final String code) {
        // Shown for a number with no account yet. code is the dynamic password that
        // startPhoneLoginRegin received, and it is sent on as the registration code.
        mainLayout.removeAllViews();
        titleText.setText("手机登录(免注册)");
        View view = inflater.inflate(R.layout.login_phone_login_include_password, null);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        ImageView accountlogin = (ImageView) view.findViewById(R.id.accountlogin);
        final EditText passEdit = (EditText) view.findViewById(R.id.passEdit);

        accountlogin.setOnClickListener(this);
        backlogin.setOnClickListener(this);
        Button startGame = (Button) view.findViewById(R.id.startGame);
        startGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //统计快连完成注册
                StatFactory.clickEnterGameForMobileInitPass(context);

                // The value is trimmed before both checks. For example, "  abc123  " becomes
                // abc123, which is six characters and accepted.
                if (StringUtils.isNotEmpty(passEdit.getText().toString().trim())) {
                    if (passEdit.getText().toString().trim().length() >= 6 && passEdit.getText().toString().trim().length() <= 16) {
                        startPhoneLoginReginPassWord(phone, code, passEdit.getText().toString().trim());
                    } else {
                        ToastUtils.getInstance(context).
                                showToastSystem("密码长度为6-16位");
                    }
                } else {
                    ToastUtils.getInstance(context).
                            showToastSystem("密码不能为空");
                }
            }
        });

        mainLayout.addView(view);
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================手机登录=====================================================================================
     */
    private void startPhoneLoginRegin(String phone, String pass) {
        // Logs in by phone and dynamic password. A response with a uid enters the game directly,
        // and a missing user or uid means the number still needs a password.
        MobileLoginRequest request = new MobileLoginRequest();
        request.setMobile(phone);
        request.setPassword(pass);
        request.setImei(PPayCenter.getImei());
        request.setDeviceType(PPayCenter.getVendor());
        request.setNetworktype(PPayCenter.getCurrentNetType(context) + "");
        request.setAppKey(PPayCenter.getAppKey());
        request.setMac(PPayCenter.getMac());
        request.setRegType("4");
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.mobileRegisterLogin(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) obj;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            UserInfo userInfo = data.getData().getUser_info();
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getBbs_id()))
                                bbs_id = userInfo.getBbs_id();
                            if (userInfo != null) {
                                if (TextUtils.isEmpty(userInfo.getUid())) {
                                    // The dynamic password doubles as the code for
                                    // startPhoneLoginReginPassWord on the next screen.
                                    addPhoneReginFisrtSetPassword(phone, pass);
                                } else
                                    startGame(data.getData().getUser_info());
                            } else {
                                addPhoneReginFisrtSetPassword(phone, pass);
                            }
                            // Returns early after taking a success path. History is not written
                            // here, and startGame's addAccount is the only place this login
                            // reaches the dropdown.
                            return;
                        } else
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================手机注册=====================================================================================
     */
    private void startPhoneLoginReginPassWord(final String phone, String code, final String pass) {
        // Registers the phone with the chosen password and SMS code. It uses the snake_case
        // setters of MobileRegisterRequest.
        MobileRegisterRequest request = new MobileRegisterRequest();
        request.setMobile(phone);
        request.setPassword(pass);
        request.setCode(code);
        request.setImei(PPayCenter.getImei());
        request.setDevice_type(PPayCenter.getVendor());
        request.setNetwork_type(PPayCenter.getCurrentNetType(context) + "");
        request.setApp_key(PPayCenter.getAppKey());
        request.setMac(PPayCenter.getMac());
        request.setReg_type("4");
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.mobileRegister(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) obj;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            UserInfo userinfo = data.getData().getUser_info();
                            if (userinfo != null) {
                                userinfo.setPassword(pass);
                                // startGame runs before the history writes below. It may already
                                // finish the activity, but the rest of this callback still runs.
                                startGame(userinfo);
                            }
                            if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id()))
                                bbs_id = data.getData().getUser_info().getBbs_id();
                            Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                            if (accountBeanMap == null) {
                                accountBeanMap = new HashMap<>();
                            }
                            // Removing and then putting replaces any stored entry, so the map
                            // keeps only the fresh bean with the typed password.
                            if (accountBeanMap.containsKey(userinfo.getAccount())) {
                                accountBeanMap.remove(userinfo.getAccount());
                            }
                            AccountBean accountBean = data.getData().getUser_info().getAccountBean();
                            accountBean.setPass(pass);
                            accountBeanMap.put(userinfo.getAccount(), accountBean);
                            PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
                            PrefUtil.getInstance(context).setLastAccount(accountBean);
                            // Persisted in three places: history, the last-account slot and the
                            // sdcard copy. They are read back on the next launch in onCreate.
                            AccountUtil.getInstance(context).setAccountToSdcard(accountBean);
                            return;
                        } else {
                            // Error code 102 rebuilds the phone-login form before the toast, so
                            // the user can request a new code.
                            if (data.getData().getError_code().equals("102")) {
                                addPhoneRegin();
                            }
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================获取动态密码=====================================================================================
     */

    private void startGetPhonePass(String phone) {
        // Asks for an SMS dynamic password. Only a successful response starts the countdown.
        DynamicPassRequest request = new DynamicPassRequest();
        request.setMobile(phone);
        request.setMac(PPayCenter.getMac());
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());

        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getDynamicPass(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) obj;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            ToastUtils.getInstance(context).
                                    showToastSystem("发送成功");
                            // 30000 ms total with a 1000 ms tick. onTick shows the whole seconds
                            // left, for example 12500 ms shows 重新获取: (12), and onFinish restores
                            // the button after about 30 seconds.
                            DynamicPassCount dynamicPassCount = new DynamicPassCount(30000,1000,"重新获取","获取动态密码");
                            dynamicPassCount.start();
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    //endregion

    // region 账号找回
    /**
     * ====================================================XML=====================================================================================
     * ====================================================显示本机存在帐号列表=====================================================================================
     */

    private void addLocalAccount(FindAccountResponse response, String title) {
        // Shows recovered accounts, or the empty layout when the response, its list or the list
        // size is missing. The title comes from the caller.
        mainLayout.removeAllViews();
        titleText.setText(title);
        View view = inflater.inflate(R.layout.login_account_list_include, null);
        ListView listView = (ListView) view.findViewById(R.id.accountListview);
        LinearLayout no_data_lay = (LinearLayout) view.findViewById(R.id.no_data_lay);

        if (response != null && response.getUser_info() != null && response.getUser_info().size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // Built only for a non-empty list, so UserAdapter never sees a null list.
            UserAdapter adapter = new UserAdapter(response.getUser_info());
            listView.setAdapter(adapter);
        } else {
            // Only the empty layout's visibility is switched on here, and the list is hidden.
            listView.setVisibility(View.GONE);
            no_data_lay.setVisibility(View.VISIBLE);
        }
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        Button imei = (Button) view.findViewById(R.id.imei);
        Button phone = (Button) view.findViewById(R.id.phone);
        backlogin.setOnClickListener(this);

        imei.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFindAccountByImei();
            }
        });

        phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFindAccountByPhone();
            }
        });

        mainLayout.addView(view);
    }

    /**
     * ====================================================XML=====================================================================================
     * ====================================================通过手机找回帐号=====================================================================================
     */
    TextView verityCodeButn;

    /**
     * Recovery by phone: an SMS code of type 5, then a lookup. It also links to IMEI recovery and
     * to this device's history.
     */
    private void addFindAccountByPhone() {
        mainLayout.removeAllViews();
        titleText.setText("手机找回账号");
        View view = inflater.inflate(R.layout.login_phone_find_account_include, null);

        final EditText verifyCodeEdit = (EditText) view.findViewById(R.id.verifyCodeEdit);
        final EditText phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
        // Assigned to the field because FindAccountCodeCount writes its countdown to it.
        verityCodeButn = (TextView) view.findViewById(R.id.verityCodeButn);

        Button findAccount = (Button) view.findViewById(R.id.findAccount);
        Button imei = (Button) view.findViewById(R.id.imei);
        Button history = (Button) view.findViewById(R.id.history);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);

        verityCodeButn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = phoneEdit.getText().toString();
                // Same text lock as the other code buttons. Taps during the countdown do nothing.
                if (!verityCodeButn.getText().toString().contains("重新获取")) {
                    if (TextUtils.isEmpty(phoneS)) ToastUtils.getInstance(context).showToastSystem("手机号为空");
                    else
                        startGetCodeByMobile(phoneS, "5", null);
                }
            }
        });

        findAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = phoneEdit.getText().toString();
                String verifyCodeS = verifyCodeEdit.getText().toString();
                // Uses StringUtils.isEmpty, while the IMEI screen uses TextUtils for the same
                // empty check.
                if (!StringUtils.isEmpty(phoneS) && !StringUtils.isEmpty(verifyCodeS)) {
                    startFindAccountBYPhone(phoneS, verifyCodeS);
                } else
                    ToastUtils.getInstance(context).showToastSystem("手机号码、动态密码不能为空");
            }
        });

        history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startFindAccountBYImei(PPayCenter.getImei(), "sdkx");
            }
        });

        imei.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFindAccountByImei();
            }
        });

        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /**
     * ====================================================XML=====================================================================================
     * ====================================================通过IMEI码找回帐号=====================================================================================
     */
    private void addFindAccountByImei() {
        // Recovery by IMEI with a code that the server shows on screen. A code is requested as
        // soon as the view is added.
        mainLayout.removeAllViews();
        titleText.setText("IMEI找回账号");
        View view = inflater.inflate(R.layout.login_find_account_include, null);

        final EditText imeiNumber = (EditText) view.findViewById(R.id.imeiNumber);
        final EditText verifyCode = (EditText) view.findViewById(R.id.verifyCode);
        // This local shadows the verityCodeButn field, so FindAccountCodeCount never touches this
        // button. startGetVerify writes the code into it instead.
        final TextView verityCodeButn = (TextView) view.findViewById(R.id.verityCodeButn);
        Button findAccount = (Button) view.findViewById(R.id.findAccount);
        Button phone = (Button) view.findViewById(R.id.phone);
        Button history = (Button) view.findViewById(R.id.history);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);

        findAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = imeiNumber.getText().toString();
                String verifyCodeS = verifyCode.getText().toString();
                if (!TextUtils.isEmpty(phoneS) && !TextUtils.isEmpty(verifyCodeS)) {
                    // checkImei shows its own toast when it rejects the value.
                    if (checkImei(phoneS))
                        startFindAccountBYImei(phoneS, verifyCodeS);
                } else
                    ToastUtils.getInstance(context).showToastSystem("IMEI码、验证码不能为空");
            }
        });

        verityCodeButn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetVerify(verityCodeButn); //获取验证码
            }
        });

        phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFindAccountByPhone();
            }
        });
        history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startFindAccountBYImei(PPayCenter.getImei(), "sdkx");
            }
        });

        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
        // Called after addView so the loading dialog and the code text appear over a visible
        // screen.
        startGetVerify(verityCodeButn);      //进入这个页面获取验证码

    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================获取验证码=====================================================================================
     */
    private void startGetVerify(final TextView editText) {
        // Requests a four-character code and writes it into the given view. Nothing is sent by SMS
        // here.
        GetVerificationCodeRequest request = new GetVerificationCodeRequest();
        request.setImei(PPayCenter.getImei());
        request.setAppKey(PPayCenter.getAppKey());
        request.setLength("4");
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getVerificationCode(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) obj;
                    if (data.getError() == 0) {
                        LoginResponse response = data.getData();
                        if (response.isIs_success()) {
                            UserInfo backBean = response.getUser_info();
                            editText.setText(backBean.getCode());
                            // When error is 0 but is_success is false, the method ends with no
                            // toast, and the button keeps its old text.
                            return;
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================通过手机号找回帐号=====================================================================================
     */
    private void startFindAccountBYPhone(String phone, String verify) {
        // Looks up accounts bound to a phone using its SMS code. Only a successful response opens
        // the account list.
        FindAccountByMobileRequest request = new FindAccountByMobileRequest();
        request.setMobile(phone);
        request.setCode(verify);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.findAccountByMobile(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<FindAccountResponse> data = (AccountCommonResponse<FindAccountResponse>) obj;
                    if (data.getError() == 0) {
                        FindAccountResponse response = data.getData();
                        if (response.isIs_success()) {
                            // The title is fixed here, while the IMEI lookups choose their title
                            // in startFindAccountBYImei.
                            addLocalAccount(response, "曾经绑定过的啪啪帐号");
                        } else
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================通过IEM找回帐号=====================================================================================
     */
    private void startFindAccountBYImei(String imei, final String verify) {
        // imei may be a typed number or this device's IMEI, while device_id is always this
        // device's IMEI.
        FindAccountByiemiRequest request = new FindAccountByiemiRequest();
        request.setImei(imei);
        request.setCode(verify);
        request.setDevice_id(PPayCenter.getImei());
        request.setAppKey(PPayCenter.getAppKey());
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.findAccountByIemi(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<FindAccountResponse> data = (AccountCommonResponse<FindAccountResponse>) obj;
                    if (data.getError() == 0) {
                        FindAccountResponse response = data.getData();
                        // The sdkx marker, sent as the code by the history buttons, picks the
                        // title. Any error-free response is shown without checking is_success.
                        if ("sdkx".equals(verify)) {
                            addLocalAccount(response, "本机曾登录过的帐号");
                        } else {
                            addLocalAccount(response, "IMEI码找回帐号");
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }
    //endregion

    //region 绑定手机
    private void addBindPhone(final AccountBean info) {
        // First bind step: enter a phone number. Type 4 in startGetCode moves to step two once the
        // request succeeds.
        mainLayout.removeAllViews();
        titleText.setText("绑定手机");
        View view = inflater.inflate(R.layout.login_bind_phone_step_1_include, null);
        final EditText phoneNumber = (EditText) view.findViewById(R.id.phoneNumber);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        Button bind = (Button) view.findViewById(R.id.bind);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneNumber.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.getInstance(context).showToastSystem("手机号码不能为空");
                } else {
                    startGetCode(phone, "4", info);
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without any login callback, because this flow was opened for
                // binding only.
                finish();
            }
        });
        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /**
     * Code button of the second bind step. BindPhoneCodeCount writes to this field.
     */
    TextView regetVerifyCode;

    private void addBindPhoneFinish(final String phone, final AccountBean info) {
        mainLayout.removeAllViews();
        titleText.setText("绑定手机");

        View view = inflater.inflate(R.layout.login_bind_phone_step_2_include, null);
        TextView showText = (TextView) view.findViewById(R.id.showText);
        final EditText verifyCode = (EditText) view.findViewById(R.id.verifyCode);
        regetVerifyCode = (TextView) view.findViewById(R.id.regetVerifyCode);
        Button startGame = (Button) view.findViewById(R.id.startGame);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        showText.setText("已向你的号码" + phone + "发送验证码");

        // One timer is made per screen and started at the end of this method, since a code was
        // just sent. Because of the text lock it can only be restarted after it finishes.
        final BindPhoneCodeCount bindPhoneCodeCount = new BindPhoneCodeCount(30000, 1000, "重新获取", "获取验证码");

        regetVerifyCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!regetVerifyCode.getText().toString().contains("重新获取")) {
                    // The countdown starts right after the request is sent, whether or not the
                    // server accepts it.
                    startGetCodeBindPhone(phone, "4", info);
                    bindPhoneCodeCount.start();
                }
            }
        });

        startGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = verifyCode.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    // Codes shorter than five characters are rejected before any request is sent,
                    // for example 1234.
                    if (code.length() >= 5)
                        startFinishBind(phone, code, info);
                    else
                        ToastUtils.getInstance(context).showToastSystem("请正确填写验证码");
                } else
                    ToastUtils.getInstance(context).showToastSystem("请正确填写验证码");
            }
        });
        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
        // Started after addView so the first tick writes to a button that is already on screen.
        bindPhoneCodeCount.start();
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================绑定获取验证码=====================================================================================
     */
    private void startGetCodeBindPhone(String phone, String type, final AccountBean info) {
        // Resends the bind SMS code. It only toasts the result, since the caller already handles
        // the countdown.
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setMobile(phone);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setType(type);
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getVerifyCode(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) obj;
                    if (data.getError() == 0) {
                        ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }


    class BindPhoneCodeCount extends CountDownTimer {

        /**
         * begin and end are stored but unread. onFinish below sets fixed text.
         */
        String begin;//开始语句
        String end;//结束语句

        /**
         * 参数 millisInFuture-倒计时总时间,countDownInterval-间隔时间,begin-开始语句，end-结束语句*
         */
        public BindPhoneCodeCount(long millisInFuture, long countDownInterval, String begin, String end) {
            super(millisInFuture, countDownInterval);
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void onFinish() {
            // Restores the active background and label so the text lock in addBindPhoneFinish lets
            // taps through again.
            regetVerifyCode.setBackgroundResource(R.drawable.papalogin_greenbutn_seleter);
            regetVerifyCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, by integer division. For example, 7900 ms shows 重新获取: (7).
            regetVerifyCode.setText("重新获取: (" + millisUntilFinished / 1000 + ")");
            regetVerifyCode.setBackgroundResource(R.drawable.login_grey_bg);
        }

    }

    /**
     * Countdown for the phone-login code button. It writes to the verifyCode field set by
     * addPhoneRegin.
     */
    class DynamicPassCount extends CountDownTimer {

        String begin;//开始语句
        String end;//结束语句

        /**
         * 参数 millisInFuture-倒计时总时间,countDownInterval-间隔时间,begin-开始语句，end-结束语句*
         */
        public DynamicPassCount(long millisInFuture, long countDownInterval, String begin, String end) {
            super(millisInFuture, countDownInterval);
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void onFinish() {
            verifyCode.setBackgroundResource(R.drawable.papalogin_greenbutn_seleter);
            // Uses the end text given at construction, which startGetPhonePass sets to 获取动态密码.
            verifyCode.setText(this.end);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyCode.setText("重新获取: (" + millisUntilFinished / 1000 + ")");
            verifyCode.setBackgroundResource(R.drawable.login_grey_bg);
        }

    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================完成绑定=====================================================================================
     */
    private void startFinishBind(String phone, String code, AccountBean info) {
        // Binds the phone to the saved account, using the token and uid kept by AccountUtil.
        BindMobileRequest request = new BindMobileRequest();
        request.setMobile(phone);
        request.setCode(code);
        request.setImei(PPayCenter.getImei());
        request.setAppKey(PPayCenter.getAppKey());
        request.setToken(info.getToken());
        // Appending "" turns the uid into the string the request takes.
        request.setUid(info.getUid() + "");
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.bindMobile(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) obj;
                    if (data.getError() == 0) {
                        VerifyCodeResponse respond = data.getData();
                        if (respond.isIs_success()) {
                            Toast.makeText(context, "完成绑定", Toast.LENGTH_LONG).show();
                            // A successful bind finishes the activity without a login callback.
                            // When error is not 0, nothing is shown.
                            finish();
                            return;
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("绑定失败");
            }
        });
    }

    //endregion

    //region 账号登录
    /**
     * ====================================================网络请求===============================================================================
     * ====================================================请求获取验证码=====================================================================================
     */
    private void startGetCode(String phone, final String type, final AccountBean info) {
        // Sends an SMS code, and the type chooses what follows on success: type 2 starts the
        // recovery countdown, types 4 and 6 go to bind step two, and type 1 and other values do
        // nothing more.
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setMobile(phone);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setType(type);
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getVerifyCode(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) obj;
                    if (data.getError() == 0) {
                        if ("1".equals(type)) {
                        } else if ("2".equals(type)) {
                            FindPasswordCodeCount findPasswordCodeCount = new FindPasswordCodeCount(30000, 1000, "重新获取", "获取验证码");
                            findPasswordCodeCount.start();
                            ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                        } else if ("4".equals(type)) {
                            // Type 4 goes to step two without checking is_success. Only type 6
                            // checks it below.
                            ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                            addBindPhoneFinish(phone, info);
                        } else if ("6".equals(type)) {
                            if (data.getData().isIs_success()) {
                                ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                                addBindPhoneFinish(phone, info);
                            } else {
                                // Error code 101 with type 6 shows a long toast and closes the
                                // activity. Other failures only show the server's message.
                                if (data.getData().getError_code().equals("101")) {
                                    Toast.makeText(PALoginActivity.this, "手机号已被绑定，请在账号->账号安全中绑定号码", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                                }
                            }
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });

    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================请求获取验证码=====================================================================================
     */
    private void startGetCodeByMobile(String phone, final String type, final UserInfo info) {
        // Sends an SMS code for phone-based lookups. Only type 5 starts the account-recovery
        // countdown.
        GetCodeByMobileRequest request = new GetCodeByMobileRequest();
        request.setMobile(phone);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setType(type);
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getCodeByMobile(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) obj;
                    if (data.getError() == 0) {
                        if (type.equals("5")) {
                            FindAccountCodeCount findAccountCodeCount = new FindAccountCodeCount(30000, 1000, "重新获取", "获取验证码");
                            findAccountCodeCount.start();
                        }
                        ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * ====================================================网络请求===============================================================================
     * ====================================================请求登陆二级页面=====================================================================================
     */
    private void startLogin(final String account, final String pass) {
        // Password login. On success it enters the game and then saves the account, and a failed
        // login rebuilds the form.
        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setAd_id(MetaUtils.getQdCode(context));
        request.setPassword(pass);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setMac(PPayCenter.getMac());
        loadingDialog.show();
        RPCClient.login(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) obj;
                    switch (data.getError()) {
                        // Only error 0 can log in. Any other value shows the server's message as a
                        // long toast.
                        case 0:
                            if (data.getData().isIs_success()) {
                                UserInfo userinfo = data.getData().getUser_info();
                                if (userinfo != null) {
                                    userinfo.setPassword(pass);
                                    // startGame runs first. Its addAccount may save the in-memory
                                    // map, and the fresh preferences copy loaded below then
                                    // overwrites it with this account's entry.
                                    startGame(userinfo);
                                }
                                if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id()))
                                    bbs_id = data.getData().getUser_info().getBbs_id();
                                Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                                if (accountBeanMap == null) {
                                    accountBeanMap = new HashMap<>();
                                }
                                if (accountBeanMap.containsKey(userinfo.getAccount())) {
                                    accountBeanMap.remove(userinfo.getAccount());
                                }
                                AccountBean accountBean = data.getData().getUser_info().getAccountBean();
                                // The stored password is the one just used successfully, so the
                                // switch screen can log in again without asking.
                                accountBean.setPass(pass);
                                accountBeanMap.put(userinfo.getAccount(), accountBean);
                                PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
                                PrefUtil.getInstance(context).setLastAccount(accountBean);
                                AccountUtil.getInstance(context).setAccountToSdcard(accountBean);

                            } else {//登录失败
                                // The shell is rebuilt in case a full-window screen replaced it,
                                // and the typed name is put back in the username box.
                                addFirst();
                                addLoginMainView(account);

                                Toast.makeText(context, data.getData().getError_msg(), Toast.LENGTH_LONG).show();
                            }
                            break;
                        default:
                            Toast.makeText(context, data.getData().getError_msg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });

    }
    //endregion

    /**
     * ====================================================三方登录开始===============================================================================
     */
    private void startLoginThird(final String uniqueId, String regType, String gender, String userIcon, final String account) {
        // Registers or logs in a third-party identity. On success it only records bbs_id. The
        // loading dialog is not shown here, though onFailed dismisses it.
        ThirdRegisterInstantRequest request = new ThirdRegisterInstantRequest();
        request.setAccount(account);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setAvatarSrc(userIcon);
        request.setGender(gender);
        request.setMac(PPayCenter.getMac());
        // An empty password is sent. The identity is given by uniqueId and regType.
        request.setPassword("");
        request.setRegType(regType);
        request.setUniqueId(uniqueId);
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.thirdRegisterLogin(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    AccountCommonResponse<RegisterInstantResponse> data = (AccountCommonResponse<RegisterInstantResponse>) obj;
                    if (data.getError() == 0) {
                        if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id()))
                            bbs_id = data.getData().getUser_info().getBbs_id();
                    } else
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * ====================================================游客登录===============================================================================
     */
    private void startTouristLogin() {
        // The password comes from this device's IMEI plus the app key, so the same device and app
        // always send the same value. The tourist branch of the switch screen relies on this.
        final String password = PapaCore.encode(PPayCenter.getImei() + PPayCenter.getAppKey());
        //调用游客登录
        TouristLoginRequest request = new TouristLoginRequest();
        request.setApp_key(PPayCenter.getAppKey());
        request.setAd_id(MetaUtils.getQdCode(context));
        request.setDevice_type(PPayCenter.getVendor());
        request.setNetwork_type(PPayCenter.getCurrentNetType(context) + "");
        request.setPassword(password);
        request.setReg_type("4");
        request.setMac(PPayCenter.getMac());
        request.setImei(PPayCenter.getImei());
        loadingDialog.show();
        RPCClient.touristLogin(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) obj;
                    switch (data.getError()) {
                        case 0:
                            if (data.getData().isIs_success()) {
                                if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id())) {
                                    bbs_id = data.getData().getUser_info().getBbs_id();
                                }
                                UserInfo userinfo = data.getData().getUser_info();
                                // The same encode input is recomputed, so pass equals password. It
                                // is stored in history below.
                                final String pass = PapaCore.encode(PPayCenter.getImei() + PPayCenter.getAppKey());
                                if (userinfo != null) {
                                    // Tourist logins update history and the last account, but not
                                    // the sdcard copy.
                                    userinfo.setPassword(password);
                                    startGame(userinfo);
                                }
                                if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id()))
                                    bbs_id = data.getData().getUser_info().getBbs_id();
                                Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                                if (accountBeanMap == null) {
                                    accountBeanMap = new HashMap<>();
                                }
                                // Replaces any stored entry for this tourist account, so the
                                // history keeps one entry per name.
                                if (accountBeanMap.containsKey(userinfo.getAccount())) {
                                    accountBeanMap.remove(userinfo.getAccount());
                                }
                                AccountBean accountBean = data.getData().getUser_info().getAccountBean();
                                accountBean.setPass(pass);
                                accountBeanMap.put(userinfo.getAccount(), accountBean);
                                PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
                                PrefUtil.getInstance(context).setLastAccount(accountBean);
                            } else {//登录失败
                                Toast.makeText(context, data.getData().getError_msg(), Toast.LENGTH_LONG).show();
                            }
                            break;
                        default:
                            Toast.makeText(context, data.getData().getError_msg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception exception) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    //region 进入SDK后
    /**
     * ======================================================登陆成功进入游戏===============================================================================
     */
    private void startGame(UserInfo info) {
        // Shared success path. It records the account, builds the LoginResult, starts the float
        // window, picks a tip screen, and fetches SDK main data.
        AdUtil.requestData(context);
        AccountBean accountBeanhis = new AccountBean();
        accountBeanhis.setUserName(info.getAccount());
        accountBeanhis.setRegisterTime(System.currentTimeMillis());
        accountBeanhis.setGameName("");
        // A separate store from the login history, keyed by uid. Each login records the name and
        // the time of this login.
        Map<String, AccountBean> maps = PrefUtil.getInstance(context).getAllAccount();
        if (maps == null) {
            maps = new HashMap<>();
        }
        maps.put(info.getUid(), accountBeanhis);
        PrefUtil.getInstance(context).setAllAccount(maps);
        AccountBean accountBean = info.getAccountBean();

        // AccountUtil's saved data is what addFirst later reads to allow the bind-phone flow.
        AccountUtil.getInstance(context).saveAccountData(accountBean);
        // Adds the name to the dropdown list, filling in fastRegisterPass when the bean has no
        // password.
        addAccount(accountBean);
        loginResultSub = new LoginResult();
        // 1001 marks success, while loginFailed uses 1002 and loginCancle uses 1003.
        loginResultSub.setCode(1001);
        loginResultSub.setMessage("登陆成功");
        // Integer.parseInt throws for a non-numeric uid. Most callers catch that and show the
        // connection toast, which ends the flow.
        if (StringUtils.isNotEmpty(info.getUid()))
            loginResultSub.setOpenUid(Integer.parseInt(info.getUid()));
        loginResultSub.setToken(info.getToken());

        //启动浮窗
        startService(new Intent(context, FloatWindowService.class));

        // One-time flag. When it is still true, it is cleared below and the final tip goes to
        // PPayCenter.loadNotice instead of the callback.
        boolean first = PrefUtil.getInstance(context).getPapaNoticeFirst();
        Msg msg = info.getMsg();
        if (msg != null) {
            // The unread count is compared as a string. Any value other than "0" turns the message
            // dot on.
            if (msg.getUnread_count().equals("0")) {
                showMsgPoint = false;
            } else {
                showMsgPoint = true;
            }
        }

        // A login count of "1" shows the first-login tip, whose buttons later reach
        // showFinalLoginTip or the callback.
        if (!TextUtils.isEmpty(info.getLogin_num()) && info.getLogin_num().equals("1")) {
            showFirstLoginTip(info);
        } else if (first) {
            PrefUtil.getInstance(context).setPapaNoticeFirst(false);
            showFinalLoginTip(info, true);
        } else {
            showFinalLoginTip(info, false);
        }

        // Sent after the tip screen is chosen, so it may finish after the activity has closed.
        // Only preferences are touched when it returns.
        GetSdkMainRequest getSdkMainRequest = new GetSdkMainRequest();
        getSdkMainRequest.setAppKey(PPayCenter.getAppKey());
        getSdkMainRequest.setAdId(MetaUtils.getQdCode(context));
        getSdkMainRequest.setToken(accountBean.getToken());
        getSdkMainRequest.setUid(accountBean.getUid() + "");
        getSdkMainRequest.setImei(PPayCenter.getImei());
        RPCClient.getSdkMain(getSdkMainRequest, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                AccountCommonResponse<GetSdkMainResponse> data = (AccountCommonResponse<GetSdkMainResponse>) obj;
                if (data.getError() == 0) {
                    if (data.getData().isIs_success()) {
                        // Stored only when both the error code and is_success say so. Failures are
                        // silently ignored.
                        PrefUtil.getInstance(context).setSdkMain(data.getData().getUser_info());
                    }
                }
            }

            @Override
            public void onFailed(Exception exception) {

            }
        });

    }

    //第一次登录提示
    private void showFirstLoginTip(final UserInfo info) {
        // Shows the new account's name. Start goes on to the final tip, and the account button
        // reports the result and opens the account screen.
        setContentView(R.layout.login_first_tip);
        TextView textView = (TextView) findViewById(R.id.txt_1);
        textView.setText("已为你创建了游客账号:" + info.getAccount());

        Button accountBtn = (Button) findViewById(R.id.account);
        Button start = (Button) findViewById(R.id.start);
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinalLoginTip(info, false);
            }
        });
        accountBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported before finish and before the account activity opens, so the game gets
                // the result first.
                callBack.onLoginFinish(loginResultSub);
                finish();
                IntentUtil.getInstance(context).goMGMainActivityAccount(context);
            }
        });
    }

    /**
     * 展示最终提示
     */
    private void showFinalLoginTip(final UserInfo info, final boolean showWindow) {
        // Three outcomes. With no message or an empty title, it finishes and reports. With is_test
        // 2, it shows the message screen. Otherwise it finishes and reports. showWindow chooses
        // loadNotice over the callback.
        if (info.getMsg() == null || TextUtils.isEmpty(info.getMsg().getMessage().getTitle())) {
            finish();
            if (showWindow) {
                PPayCenter.loadNotice(loginResultSub);
            } else {
                callBack.onLoginFinish(loginResultSub);
            }
        } else if (info.getMsg().getMessage().getIs_test().equals("2")) {
            // An unread count of exactly "1" sends the change broadcast and clears showMsgPoint
            // before the server confirms. The showMsg reply below may set it again.
            if (info.getMsg().getUnread_count().equals("1")) {
                Intent intent = new Intent("com.calrarex.android.sdk.change");
                context.sendBroadcast(intent);
                showMsgPoint = false;
            }
            // Tells the server this message was shown, and takes the new unread count from its
            // reply.
            ShowMsgRequest request = new ShowMsgRequest();
            request.setAppKey(PPayCenter.getAppKey());
            request.setAd_id(MetaUtils.getQdCode(context));
            request.setId(info.getMsg().getMessage().getId());
            request.setImei(PPayCenter.getImei());
            request.setUid(info.getUid());
            RPCClient.showMsg(request, new HttpCallback() {
                @Override
                public void onSuccess(Object obj) {
                    AccountCommonResponse<ShowMsgResponse> data = (AccountCommonResponse<ShowMsgResponse>) obj;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            if (data.getData().getUserInfo().getUnread_count().equals("0")) {
                                showMsgPoint = false;
                            } else {
                                showMsgPoint = true;
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Exception exception) {
                }
            });

            // The message screen replaces the whole window. The titleText here is a local that
            // shadows the field.
            StatFactory.mandatoryMsgShow(context);
            setContentView(R.layout.login_final_tip);
            TextView titleText = (TextView) findViewById(R.id.titleText);
            TextView txt_1 = (TextView) findViewById(R.id.txt_1);
            titleText.setText(info.getMsg().getMessage().getTitle());

            String s = info.getMsg().getMessage().getRich_text();
            if (s != null) {
                // Rich text is shown as HTML. A null body leaves the layout's default text.
                txt_1.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
            }

            Button btn_1 = (Button) findViewById(R.id.btn_1);
            btn_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showWindow) {
                        PPayCenter.loadNotice(loginResultSub);
                    } else {
                        callBack.onLoginFinish(loginResultSub);
                    }
                    // finish comes after reporting here, while the no-message paths call finish
                    // first. Both report exactly once.
                    finish();
                }
            });

            Button btn_2 = (Button) findViewById(R.id.btn_2);
            String url = info.getMsg().getMessage().getUrl();
            // The second button is hidden when there is no link. When shown, it opens the link.
            if(StringUtils.isEmpty(url)){
                btn_2.setVisibility(View.GONE);
            }

            btn_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatFactory.clickMandatoryMsgToSee(context);
                    IntentUtil.getInstance(context).goSysBrowser(context, info.getMsg().getMessage().getUrl());
                    // This button always reports through the callback, even when showWindow asked
                    // for loadNotice.
                    callBack.onLoginFinish(loginResultSub);
                    finish();
                }
            });
        } else {
            finish();
            if (showWindow) {
                PPayCenter.loadNotice(loginResultSub);
            } else {
                callBack.onLoginFinish(loginResultSub);
            }
        }
    }

    /**
     * Static, so other SDK classes can read the latest forum id. It is set from any successful
     * response that carries a non-empty id.
     */
    public static String bbs_id;
    /**
     * Static flag for an unread-message dot. startGame and the showMsg reply set it from unread
     * counts.
     */
    public static boolean showMsgPoint;

    /**
     * Fetches the site message for a uid, and shows it only when is_test is "2". Every other
     * outcome finishes the activity and reports like the no-message path.
     */
    private void startFinalLoginTip(String id, final boolean showWindow) {
        SiteMessageRequest request = new SiteMessageRequest();
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setAd_id(MetaUtils.getQdCode(context));
        request.setUid(id);
        RPCClient.siteMessage(request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) obj;
                if (data.getError() == 0) {
                    if (data.getData().isIs_success()) {
                        VerifyCodeResponse response = data.getData();
                        UserInfo info = response.getUser_info();
                        // The info is passed on as-is, and showFinalLoginTip then reads its
                        // message object.
                        if(info != null && info.getIs_test().equals("2")){
                            PALoginActivity.this.showFinalLoginTip(info,showWindow);
                        }else{
                            finish();
                            if (showWindow) {
                                PPayCenter.loadNotice(loginResultSub);
                            } else {
                                callBack.onLoginFinish(loginResultSub);
                            }
                        }
                    } else {
                        finish();
                        if (showWindow) {
                            PPayCenter.loadNotice(loginResultSub);
                        } else {
                            callBack.onLoginFinish(loginResultSub);
                        }
                    }

                } else {
                    finish();
                    if (showWindow) {
                        PPayCenter.loadNotice(loginResultSub);
                    } else {
                        callBack.onLoginFinish(loginResultSub);
                    }
                }
            }

            @Override
            public void onFailed(Exception exception) {
                finish();
                if (showWindow) {
                    PPayCenter.loadNotice(loginResultSub);
                } else {
                    callBack.onLoginFinish(loginResultSub);
                }

            }
        });
    }

    /**
     * Reports code 1003. onBackPressed calls it unless the activity was opened for binding.
     */
    private void loginCancle() {
        LoginResult result = new LoginResult();
        result.setCode(1003);
        result.setMessage("取消登录");
        callBack.onLoginFinish(result);
    }


    /**
     * Reports code 1002 through the same callback.
     */
    private void loginFailed() {
        LoginResult result = new LoginResult();
        result.setCode(1002);
        result.setMessage("登录失败");
        callBack.onLoginFinish(result);
    }

    @Override
    public void onBackPressed() {
        // Bind flows skip the cancel report, so only a real login attempt tells the game it was
        // cancelled.
        if (!intentTo)
            loginCancle();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the plain buttons wired with this. Ids are compared with if/else
        // because library resource ids may not be constants.
        int id = v.getId();
        if (id == R.id.phone) {
            addPhoneRegin();
        } else if (id == R.id.web) {
        } else if (id == R.id.onekeyRegin) {
            addOnekeyRegin();
        } else if (id == R.id.accountlogin || id == R.id.backlogin) {
            // Both the account-login icon and the back text lead to a fresh account-login view in
            // the current shell.
            addLoginMainView(null);
        }
    }
    //endregion

    public void copy(String content) {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the trimmed text with the legacy setText API and confirms with a toast.
        cmb.setText(content.trim());
        ToastUtils.getInstance(context).
                showToastSystem("已复制");
    }
    /**
     * 判断用户名和密码的格式
     */
    private boolean checkUsernameAccount(String usernameT, String passwordT) {
        // Checks run in order, and the first failure shows its toast and returns false. Only a
        // name and password passing every rule return true.
        boolean valid = false;
        if (!StringUtils.isEmpty(passwordT) && !StringUtils.isEmpty(usernameT)) {
            // Letters, digits, underscore and the CJK range U+4E00 to U+9FA5 are allowed. A name
            // with a space or a hyphen fails here.
            if (!Pattern.matches("^[a-zA-Z0-9_\u4E00-\u9FA5]*$", usernameT)) {
                //用户名不合法
                ToastUtils.getInstance(PALoginActivity.this).
                        showToastSystem("用户名为中文/字母/数字/下划线" + "\n" + "请检查后重新输入");
            } else if (usernameT.length() > 12 || usernameT.length() < 1) {
                // length() counts each character once, so 张三abc has length 5 and passes.
                ToastUtils.getInstance(PALoginActivity.this).
                        showToastSystem("用户名为1~12个字符，中文为2个字符" + "\n" + "请检查后重新输入");
            } else if (usernameT.length() == 11 && usernameT.matches("[0-9]+")) {
                // The same 11-digit rule as in addOnekeyRegin, with a different message.
                ToastUtils.getInstance(PALoginActivity.this).
                        showToastSystem("为保护你的信息安全，用户名不能类似手机号哦");

            } else if (Pattern.matches("^[a-zA-Z0-9_]*$", passwordT)) {//判断用户名和密码格式是否正确
                //密码长度6-16位
                if (passwordT.length() < 6 || passwordT.length() > 16) {
                    ToastUtils.getInstance(context).
                            showToastSystem("密码格式有误，输入6至16位字母或数字");
                } else {
                    // For example, abc_12 passes, while abc-12 fails the pattern and abc12 is too
                    // short.
                    valid = true;
                }
            } else {
                ToastUtils.getInstance(context).
                        showToastSystem("密码格式有误，输入6至16位字母或数字");
            }
        } else {
            ToastUtils.getInstance(PALoginActivity.this).
                    showToastSystem("用户名和密码不能为空");
        }
        return valid;
    }

    private boolean checkImei(String imei) {
        // Only the character set is checked. An empty string matches, but the caller already
        // rejects empty input.
        boolean valid = false;
        if (!Pattern.matches("^[a-zA-Z0-9_]*$", imei)) {
            ToastUtils.getInstance(PALoginActivity.this).
                    showToastSystem("IMEI号不合法");
        } else valid = true;
        return valid;
    }

    /**
     * 类描述：下拉列表适配器
     */
    class AccountListSpinnerAdapter extends BaseAdapter implements android.widget.Filterable {

        /**
         * Kept so the delete dialog can be built with this activity.
         */
        private PALoginActivity contextApp;
        private LayoutInflater inflater;

        public AccountListSpinnerAdapter(PALoginActivity contextApp) {
            this.contextApp = contextApp;
            inflater = LayoutInflater.from(contextApp);
        }

        @Override
        public int getCount() {
            // Reads the outer list at call time, so it follows any rebuild or filter swap of that
            // field.
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            // A new row is inflated on every call, and recycled views are not used.
            View itemView = inflater.inflate(R.layout.spinner_item, null);
            final TextView acountId = (TextView) itemView.findViewById(R.id.acountId);
            final ImageView dellAccount = (ImageView) itemView.findViewById(R.id.dellAccount);

            try {
                // Rows whose name has no bean in the map keep the layout's default text instead of
                // failing.
                if (accountBeanMap != null && list != null && list.size() > 0) {
                    String key = list.get(position);
                    if (StringUtils.isNotEmpty(key)) {
                        AccountBean accountBean = accountBeanMap.get(key);
                        if (accountBean != null && StringUtils.isNotEmpty(accountBean.getAccount())) {
                            acountId.setText(accountBean.getAccount());
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            dellAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The delete icon opens a confirmation dialog for this row's name, built by
                    // DialogUtils.
                    Dialog dialog = DialogUtils.createDellAccountDialog(contextApp, list.get(position));
                    dialog.show();
                }
            });

            return itemView;
        }

        private android.widget.Filter mFilter;

        @Override
        public android.widget.Filter getFilter() {
            // Created lazily and reused, so its snapshot survives later calls.
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }
        private class ArrayFilter extends android.widget.Filter {
            /**
             * Snapshot of the list, taken on the first filtering only. Names added or deleted
             * afterwards are not in it.
             */
            private ArrayList<String> mUnfilteredData;

            @Override
            protected Filter.FilterResults performFiltering(CharSequence prefix) {
                android.widget.Filter.FilterResults results = new android.widget.Filter.FilterResults();

                if (mUnfilteredData == null) {
                    mUnfilteredData = new ArrayList<>(list);
                }

                // Both branches return the whole snapshot, so typed text never narrows the
                // suggestions.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<String> list = mUnfilteredData;
                    results.values = list;
                    results.count = list.size();
                } else {
                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList<String> unfilteredValues = mUnfilteredData;
                    int count = unfilteredValues.size();

                    // 不做过滤，返回全部账号
                    final ArrayList<String> newValues = unfilteredValues;

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, android.widget.Filter.FilterResults results) {
                // Replaces the outer list field with the snapshot, so later dellAccount and
                // addAccount changes go to that instance.
                list = (ArrayList<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the data set, and the dropdown has nothing to
                    // show.
                    notifyDataSetInvalidated();
                }
            }

        }


    }



    //倒计时
    class FindPasswordCodeCount extends CountDownTimer {

        /**
         * begin and end are stored but unused. onFinish sets fixed text.
         */
        String begin;//开始语句
        String end;//结束语句

        /**
         * 参数 millisInFuture-倒计时总时间,countDownInterval-间隔时间,begin-开始语句，end-结束语句*
         */
        public FindPasswordCodeCount(long millisInFuture, long countDownInterval, String begin, String end) {
            super(millisInFuture, countDownInterval);
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void onFinish() {
            // Writes to verificationCodeGet, the field set by addForgetPass, and restores the
            // label that unlocks the button.
            verificationCodeGet.setBackgroundResource(R.drawable.papalogin_greenbutn_seleter);
            verificationCodeGet.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verificationCodeGet.setBackgroundResource(R.drawable.login_grey_bg);
            verificationCodeGet.setText("重新获取: (" + millisUntilFinished / 1000 + ")");
        }

    }

    /**
     * Countdown for the phone-recovery code button. It writes to the verityCodeButn field set by
     * addFindAccountByPhone.
     */
    class FindAccountCodeCount extends CountDownTimer {

        String begin;//开始语句
        String end;//结束语句

        /**
         * 参数 millisInFuture-倒计时总时间,countDownInterval-间隔时间,begin-开始语句，end-结束语句*
         */
        public FindAccountCodeCount(long millisInFuture, long countDownInterval, String begin, String end) {
            super(millisInFuture, countDownInterval);
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void onFinish() {
            verityCodeButn.setBackgroundResource(R.drawable.papalogin_greenbutn_seleter);
            verityCodeButn.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verityCodeButn.setText("重新获取: (" + millisUntilFinished / 1000 + ")");
            verityCodeButn.setBackgroundResource(R.drawable.login_grey_bg);
        }

    }

    /**
     * 类描述：找回的账号列表适配器
     */
    private class UserAdapter extends BaseAdapter {

        /**
         * Shadows the outer list, so this adapter only sees the recovered accounts.
         */
        private List<UserInfo> list;

        public UserAdapter(List<UserInfo> accountBeans) {

            this.list = accountBeans;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {

            // Each row shows the login name, last login time and business id from the server, with
            // a copy button for the name.
            View view = LayoutInflater.from(context).inflate(R.layout.login_account_list_item_include, null);
            String accout = list.get(position).getAccount();
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText("登录名:" + accout);
            String time = list.get(position).getTime();
            TextView last = (TextView) view.findViewById(R.id.time);
            last.setText("最后一次登录:" + time);
            String businessid = list.get(position).getBusinessid();
            TextView game = (TextView) view.findViewById(R.id.game);
            game.setText("登录业务:" + businessid);
            Button copy = (Button) view.findViewById(R.id.copy);
            copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies that row's account name, not the whole label text.
                    PALoginActivity.this.copy(list.get(position).getAccount());
                }

            });
            return view;
        }
    }//endregion


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for the changes the activity says it handles. Both orientation
        // branches are empty, and any exception is ignored.
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        } catch (Exception e) {

        }
    }
}
