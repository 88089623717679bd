/*
 * Shows the detail screen for one gift-code offer. It reads a JSON-encoded OemDetailBean from the
 * launching intent, fetches a fresh copy through RpcOemClient on a background thread, and renders
 * one of several layouts chosen by the offer's oem_type. Network work runs on plain threads, and
 * results reach the views as mHandler messages (REFRESH_DETAIL, SHOW_TOAST), while progress and
 * failures go through changeLoadingState and the ForumLoadingView. The oemDetail field is the
 * shared state: the intent, the detail response and a successful receive each replace or update
 * it, and every refresh re-renders from it. On leaving, a received offer is handed back to the
 * caller as JSON in the activity result.
 */
package com.calrarex.pay.pa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PapaPlugin;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemRequestBean;
import com.calrarex.pay.pa.dto.OemResponse;
import com.calrarex.pay.pa.http.RpcOemClient;
import com.calrarex.pay.widget.ForumLoadingView;

public class OemDetailActivity extends BaseFragmentActivity {
    /**
     * Intent extra key. Its value must be a JSON string of an OemDetailBean, since getIntentInfo
     * casts it to String and parses it with Gson.
     */
    public static final String KEY_OEM_DETAIL = "key_oem_detail";
    /**
     * Result code passed to setResult, only when the shown offer has been received. Otherwise no
     * result is set and the caller gets the platform default.
     */
    public static final int RESULT_CODE_OEMDETAIL = 1;
    private String TAG = getClass().getSimpleName();
    RelativeLayout actionbarLayout;
    TextView layout_title;
    View bottom;
    ForumLoadingView loadingView;
    /**
     * Guard for loadForumoemDetailData1. A call made while a request is in flight returns without
     * doing anything, and the finally block clears the flag.
     */
    boolean isLoading = false;
    LinearLayout oemTypeLayout1;
    LinearLayout oemTypeLayout2;
    LinearLayout oemTypeLayout3;
    LinearLayout giftRetainLayout;
    TextView cdkNum;
    TextView giftTip;
    Button goToOem;
    Button receiveButton;
    TextView giftTitle;
    TextView giftContent;
    TextView giftUseTitle;
    TextView giftUseContent;
    View                                                myGiftPackage;
    TextView                                            myGiftPackageCount;
    ImageView                                           giftIcon;
    TextView                                            giftName;
    TextView                                            giftExpireDate;
    TextView                                            giftRetain;
    RpcOemClient rpcOemClient;
    /**
     * Current offer being shown. The intent data fills it first, then a successful detail response
     * replaces it, and processReceiveCdk edits it in place. Each refresh reads only this field.
     */
    OemBean.OemDetailBean oemDetail;
    /**
     * Message codes handled by mHandler. Worker threads post these instead of touching views or
     * toasts directly.
     */
    final int SHOW_TOAST = 1;
    final int REFRESH_DETAIL = 2;
    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread constructing the activity. Posted messages therefore run on that thread.
     */
    Handler mHandler = new Handler() {
        // A refresh that throws is caught and printed here, so a malformed bean leaves the screen
        // partly updated instead of stopping the message loop.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOAST: {
                    showToast1((String) msg.obj);
                    break;
                }
                case REFRESH_DETAIL: {
                    try {
                        refreshDetail1();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

    };

    /**
     * rpcOemClient must exist before afterViews, because loading() starts the worker thread that
     * uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rpcOemClient = new RpcOemClient();
        findViews();
        afterViews();
    }

    /**
     * setContentView has to run before every findViewById below, or each lookup would return null.
     */
    private void findViews() {
        setContentView(R.layout.mg_forum_forum_gift_detail_activity);
        View back_image = findViewById(R.id.back_image);
        actionbarLayout = (RelativeLayout) findViewById(R.id.actionbarLayout);
        layout_title = (TextView) findViewById(R.id.layout_title);
        bottom = findViewById(R.id.bottom);
        loadingView = (ForumLoadingView) findViewById(R.id.loadingView);
        oemTypeLayout1 = (LinearLayout) findViewById(R.id.oemTypeLayout1);
        oemTypeLayout2 = (LinearLayout) findViewById(R.id.oemTypeLayout2);
        oemTypeLayout3 = (LinearLayout) findViewById(R.id.oemTypeLayout3);
        giftIcon = (ImageView) findViewById(R.id.giftIcon);
        giftName = (TextView) findViewById(R.id.giftName);
        giftExpireDate = (TextView) findViewById(R.id.giftExpireDate);
        giftRetainLayout = (LinearLayout) findViewById(R.id.giftRetainLayout);
        giftRetain = (TextView) findViewById(R.id.giftRetain);
        cdkNum = (TextView) findViewById(R.id.cdkNum);
        giftTip = (TextView) findViewById(R.id.giftTip);
        receiveButton = (Button) findViewById(R.id.receiveButton);
        goToOem = (Button) findViewById(R.id.goToOem);
        giftTitle = (TextView) findViewById(R.id.giftTitle);
        giftContent = (TextView) findViewById(R.id.giftContent);
        giftUseTitle = (TextView) findViewById(R.id.giftUseTitle);
        giftUseContent = (TextView) findViewById(R.id.giftUseContent);
        myGiftPackage = findViewById(R.id.myGiftPackage);
        myGiftPackageCount = (TextView) findViewById(R.id.myGiftPackageCount);
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });
    }

    /**
     * Order matters: the title view comes from findViews, and getIntentInfo must fill oemDetail
     * before loading() so the request carries the offer id.
     */
    void afterViews() {
        initActionBar();
        initViews();
        getIntentInfo();
        loadingView.reset();
        loading();
    }

    /**
     * Offline, the request is never started. A toast is queued and state 9 is shown, whose reload
     * action calls this method again.
     */
    private void loading() {
        changeLoadingState(1);
        if (NetWorkUtils.isNetworkConnected(this)) {
            loadSrvData();
        } else {
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
        }
    }

    private void initViews() {
        changeLoadingState(1);
    }

    private void initActionBar() {
        layout_title.setText("详情");
    }

    void back_image() {
        setResult4Request();
        finish();
    }

    /**
     * An empty or missing extra calls finish(), but afterViews still goes on to loading().
     * oemDetail then stays null, and the request is sent with an empty oem id. Parse errors are
     * only printed, which also leaves oemDetail null.
     */
    @SuppressWarnings("unchecked")
    public void getIntentInfo() {
        try {
            String extra = (String) getIntent().getSerializableExtra(KEY_OEM_DETAIL);
            if (StringUtils.isEmpty(extra)) {
                finish();
            } else {
                oemDetail = (OemBean.OemDetailBean) JsonMapper.getInstance().fromJson(extra, new TypeToken<OemBean.OemDetailBean>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable from worker threads: it only queues REFRESH_DETAIL, and refreshDetail1 does the
     * view work when the handler runs it.
     */
    void refreshDetail() {
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_DETAIL;
        msg.sendToTarget();
    }

    /**
     * Fills the fields shared by all types, then picks one type branch. Each of the content and
     * how-to-use sections is hidden together with its title when its text is empty. The name
     * colour is reset to normal first, so only types 4 and 3 recolour it.
     */
    @UiThread
    void refreshDetail1() {
        giftName.setText(oemDetail.getOem_name());
        giftExpireDate.setText(getString(R.string.cdk_expired_date, oemDetail.getOem_end_time()));
        String oemContent = oemDetail.getOem_content();
        String oemUseContent = oemDetail.getOem_use_method();
        giftContent.setText(oemContent);
        giftUseContent.setText(oemUseContent);
        if (StringUtils.isEmpty(oemContent)) {
            giftTitle.setVisibility(View.GONE);
            giftContent.setVisibility(View.GONE);
        } else {
            giftTitle.setVisibility(View.VISIBLE);
            giftContent.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(oemUseContent)) {
            giftUseTitle.setVisibility(View.GONE);
            giftUseContent.setVisibility(View.GONE);
        } else {
            giftUseTitle.setVisibility(View.VISIBLE);
            giftUseContent.setVisibility(View.VISIBLE);
        }
        /**
         * 查看礼包中心
         */
        myGiftPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumUtil.goForumGiftPackageActivity(v.getContext());
            }
        });
        String myOemCount = getString(R.string.my_cdk_count, oemDetail.getMy_oem() + "");
        myGiftPackageCount.setText(myOemCount);
        giftName.setTextColor(getResources().getColor(R.color.gift_type_normal));
        // oemType must not be null, because equals is called on it directly. Types other than 1 to
        // 5 keep every type block hidden.
        String oemType = oemDetail.getOem_type();
        // Every type-specific block is hidden first so that a refresh after receiving a code, or
        // after a type change, starts from a clean state. Each refresh*Oem then turns back on only
        // what it needs.
        oemTypeLayout1.setVisibility(View.GONE);
        oemTypeLayout2.setVisibility(View.GONE);
        oemTypeLayout3.setVisibility(View.GONE);
        giftRetainLayout.setVisibility(View.GONE);
        giftTip.setVisibility(View.GONE);
        int main_normal_icon = R.drawable.main_normal_icon;
        if (oemType.equals("4")) {
            //兑换
            main_normal_icon = R.drawable.icon_oem_exchange_default;
            giftName.setTextColor(getResources().getColor(R.color.gift_type_exchange));
            refreshExchangeOem();
        } else if (oemType.equals("3")) {
            //专属
            main_normal_icon = R.drawable.icon_oem_exclusive_default;
            giftName.setTextColor(getResources().getColor(R.color.gift_type_exclusive));
            refreshExclusiveOem();
        } else if (oemType.equals("2")) {
            //新手
            main_normal_icon = R.drawable.icon_oem_new_gamer_default;
            refreshNewPlayerOem();
        } else if (oemType.equals("1") || oemType.equals("5")) {
            //活动
            main_normal_icon = R.drawable.icon_oem_activity_default;
            refreshActivityOem();
        }

        ImageLoader.loadAsBitmap(giftIcon, oemDetail.getOem_icon());
    }

    /**
     * Used for types 1 and 5. The listener is cleared first so a handler from an earlier refresh
     * cannot stay attached. Surplus count "12" gives the label text "12个" and proportion 12. An
     * empty count gives "0个" and proportion 0, which shows the sold-out block if the user has not
     * received a code.
     */
    void refreshActivityOem() {
        oemTypeLayout1.setVisibility(View.VISIBLE);
        giftRetainLayout.setVisibility(View.VISIBLE);
        receiveButton.setOnClickListener(null);
        getResources();
        String proportionNum = (StringUtils.isNotEmpty(oemDetail.getSurplusCount()) ? oemDetail.getSurplusCount() : "0") + "个";
        String propotionStr = getString(R.string.cdk_propotion, proportionNum);
        int proportion = StringUtils.isEmpty(oemDetail.getSurplusCount()) ? 0 : Integer.parseInt(oemDetail.getSurplusCount());
        giftRetain.setText(propotionStr);
        // A received offer shows its code, and the button copies that code instead of requesting a
        // new one.
        if (oemDetail.isReceive()) {
            cdkNum.setText(oemDetail.getCdk_code());
            receiveButton.setBackgroundResource(R.drawable.receive_orange);
            receiveButton.setText("复制");
            receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForumUtil.copyToClickBoard(v.getContext(), oemDetail.getCdk_code());
                }
            });
        } else {
            if (proportion < 1) {//已领完
                oemTypeLayout1.setVisibility(View.GONE);
                oemTypeLayout3.setVisibility(View.VISIBLE);
            } else {//可领的
                cdkNum.setText(getString(R.string.receive_cdk_tip));
                int resId = R.drawable.receive_orange;
                View.OnClickListener mButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receveCdk();
                    }
                };

                final String oem_type = StringUtils.isNotEmpty(oemDetail.getOem_type()) ? oemDetail.getOem_type() : "";
                final String papaUrl=oemDetail.getUrl();
                // Type 5 uses the green button. When PapaPlugin reports it installed, a click
                // records a stat and requests a code. Otherwise the click records a different stat
                // and either unpacks and installs from local data or opens the offer url in the
                // system browser.
                if (oem_type.equals("5")) {//papa专属
                    resId = R.drawable.receive_green;
                    mButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context ctx = v.getContext();
                            if (oem_type.equals("5")) {
                                if (PapaPlugin.isIntallPapa(ctx)) {
                                    StatFactory.clickExlusiveGiftGetIt(ctx);
                                    receveCdk();
                                } else {
                                    StatFactory.clickExclusiveGift(ctx);
                                    if(PapaPlugin.existPapaData(ctx)){
                                        PapaPlugin.unzipDataAndInstallPapa(ctx);
                                    }else{
                                        IntentUtil.getInstance(ctx).goSysBrowser(ctx,papaUrl);
                                    }
                                }
                            } else if (oem_type.equals("1")) {
                                receveCdk();
                            }
                        }
                    };
                }
                receiveButton.setBackgroundResource(resId);
                receiveButton.setText("领取");
                receiveButton.setOnClickListener(mButtonListener);
            }
        }

    }

    /**
     * Type 2 has no in-app receive. The button opens the offer url in the share web activity, or
     * queues a failure toast when the url is empty.
     */
    void refreshNewPlayerOem() {
        oemTypeLayout2.setVisibility(View.VISIBLE);
        goToOem.setText(getString(R.string.receive_cdk_button2));
        goToOem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = oemDetail.getUrl();
                if (StringUtils.isEmpty(url)) {
                    showToast("礼包获取失败");
                } else {
                    IntentDateBean bean = new IntentDateBean();
                    bean.setLink_type_val(url);
                    bean.setObject("领取礼包");
                    ForumUtil.goShareWebActivity(v.getContext(), bean);
                }
            }
        });

    }

    /**
     * Type 3 shows the tip text and opens the offer url in the share web activity. The url is
     * passed on as is, with no empty check.
     */
    void refreshExclusiveOem() {
        oemTypeLayout2.setVisibility(View.VISIBLE);
        giftTip.setVisibility(View.VISIBLE);
        goToOem.setText(getString(R.string.receive_cdk_button3));
        goToOem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = oemDetail.getUrl();
                IntentDateBean bean = new IntentDateBean();
                bean.setLink_type_val(url);
                bean.setObject("啪啪专属礼包");
                ForumUtil.goShareWebActivity(v.getContext(), bean);
            }
        });
    }

    /**
     * Type 4 opens the url only when hasEnoughMoney allows it. Otherwise it queues a
     * not-enough-balance toast.
     */
    void refreshExchangeOem() {
        oemTypeLayout2.setVisibility(View.VISIBLE);
        giftTip.setVisibility(View.VISIBLE);
        goToOem.setText(getString(R.string.receive_cdk_button4));
        goToOem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasEnoughMoney()) {
                    String url = oemDetail.getUrl();
                    IntentDateBean bean = new IntentDateBean();
                    bean.setLink_type_val(url);
                    bean.setObject("铜板兑换礼包");
                    ForumUtil.goShareWebActivity(v.getContext(), bean);
                } else {
                    showToast("您的铜板不足");
                }
            }
        });

    }

    /**
     * Compares the account balance with the offer's required amount, inclusive. Required "50"
     * passes with balance 50 and fails with 49. A value that is not an integer makes parseInt
     * throw NumberFormatException, which this method does not catch.
     */
    boolean hasEnoughMoney() {
        boolean ret = false;
        int papaMoneyRequiredNum = Integer.parseInt(oemDetail.getPapa_money_num());
        AccountBean accountBean = AccountUtil.getInstance(this).getAccountData();
        if (accountBean.getPapaMoney() >= papaMoneyRequiredNum) {
            ret = true;
        }
        return ret;
    }

    /**
     * Routes through mHandler so worker threads can raise toasts. showToast1 does the actual
     * display.
     */
    void showToast(String s) {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_TOAST;
        msg.obj = s;
        msg.sendToTarget();
    }

    /**
     * Runs only from the handler, for messages queued by showToast.
     */
    void showToast1(String msg) {
        ToastUtils.getInstance(this).showToastSystem(msg);
    }

    //==========logic begin==========
    private void loadSrvData() {
        // Always asks for page 1. The page value only decides whether an empty payload shows state
        // 10.
        loadForumoemDetailData(1);
    }

    void loadForumoemDetailData(final int page) {
        // request runs off the UI thread
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadForumoemDetailData1(page);
            }
        }.start();
    }

    /**
     * The logged-out case sends uid "0" and an empty token. Outcomes: a null response or an
     * exception shows state 16, a null payload shows state 10 on page 1, a successful payload is
     * processed and shows state 2, and anything else shows 16. The offline branch mirrors
     * loading().
     */
    void loadForumoemDetailData1(int page) {
        if (NetWorkUtils.isNetworkConnected(this)) {
            if (!isLoading) {
                try {
                    isLoading = true;
                    OemRequestBean.GetOemDetailRequestBean request = new OemRequestBean.GetOemDetailRequestBean();
                    AccountBean accountBean = ForumUtil.getAccountBeann(this);
                    RequestBeanUtil.getInstance(this);
                    String deviceId = RequestBeanUtil.getImei();
                    int uid = 0;
                    String token = "";
                    String oemId = "";
                    if (ForumUtil.isLogined(this)) {
                        uid = accountBean.getUid();
                        token = accountBean.getToken();
                    }
                    if (oemDetail != null) {
                        oemId = oemDetail.getId();
                    }
                    request.setUid(uid + "");
                    request.setToken(token);
                    request.setImei(deviceId);
                    request.setOem_id(oemId);
                    request.setApp_key(PPayCenter.getAppKey());
                    OemResponse<OemData.OemGetOemDetailData> response = rpcOemClient.getOemDetail(request.getParams());
                    if (response == null) {
                        changeLoadingState(16);
                        return;
                    }
                    OemData.OemGetOemDetailData data = response.getData();
                    if (data == null) {
                        if (page == 1) {
                            changeLoadingState(10);

                        }
                        return;
                    } else if (data != null && Boolean.parseBoolean(data.getIs_success())) {
                        OemBean.OemDetailBean _oemDetail = data.getUser_info();
                        processPost(page, _oemDetail);
                        changeLoadingState(2);
                        return;
                    } else {
                        changeLoadingState(16);
                        return;
                    }
                } catch (Exception e) {
                    changeLoadingState(16);
                    e.printStackTrace();
                } finally {
                    isLoading = false;
                }

            }
        } else {
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(9);
        }
    }

    /**
     * Whatever is in oemDetail is replaced by the server's user_info, even when that is null. The
     * refresh is queued, not run here.
     */
    private void processPost(int page, OemBean.OemDetailBean obj) {
        if (oemDetail == null) {
            oemDetail = new OemBean.OemDetailBean();
        }
        oemDetail = obj;
        refreshDetail();
    }

    /**
     * The two failure images are reset on every call, so states 10 and 16, which override them, do
     * not leak into later states. State codes outside this switch only apply those resets.
     */
    @UiThread
    void changeLoadingState(int state) {
        loadingView.setFailedReloadingRes(R.drawable.reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.set_net_butn);
        switch (state) {
            case 1:
                // 加载中
                loadingView.change(1);
                break;
            case 2:
                // 加载成功
                loadingView.change(2);
                break;
            // No-network state. Reload retries loading(), and the extra event opens the wireless
            // settings.
            case 9:
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {

                    @Override
                    public void onReloading() {
                        loading();
                    }

                    @Override
                    public void onEvent(View v) {
                        super.onEvent(v);
                        ForumUtil.goWirelessSettings(v.getContext());
                    }
                });
                // 加载失败
                loadingView.change(9);
                break;
            // States 10 and 16 share the same view mode and differ only in message. Their listener
            // reloads only when the clicked view is the one with id setNetwork.
            case 10:
                loadingView.change(10);
                loadingView.setFailedMsg("没有更多详情哦~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override
                    public void onReloading() {
                        super.onReloading();
                    }

                    @Override
                    public void onEvent(View v) {
                        if (v.getId() == R.id.setNetwork) {
                            loading();
                        }
                    }
                });
                loadingView.setReloadingVisibility(View.VISIBLE);
                loadingView.setFailedImgVisibility(View.VISIBLE);
                loadingView.setFailedImgRes(R.drawable.btn_refresh);
                loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
                break;
            case 16:
                loadingView.change(10);
                loadingView.setFailedMsg("加载失败，再试试吧~");
                loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                    @Override
                    public void onReloading() {
                        super.onReloading();
                    }

                    @Override
                    public void onEvent(View v) {
                        if (v.getId() == R.id.setNetwork) {
                            loading();
                        }
                    }
                });
                loadingView.setReloadingVisibility(View.VISIBLE);
                loadingView.setFailedImgVisibility(View.VISIBLE);
                loadingView.setFailedImgRes(R.drawable.btn_refresh);
                loadingView.setFailedReloadingRes(R.drawable.icon_no_rec);
                break;
        }
    }

    /**
     * Guard against a second receive request, such as from a double tap, while one is still in
     * flight. receveCdk1 clears it in finally.
     */
    boolean receivingCdk = false;

    /**
     * Receive requests run on a new thread for each click. The receivingCdk guard inside, not this
     * method, keeps concurrent calls from both sending.
     */
    void receveCdk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                receveCdk1();
            }
        }).start();
    }

    /**
     * Success needs a non-null response, is_success "true" and non-null user_info. It then updates
     * oemDetail and queues a success toast. A failed payload shows the server's error_msg or the
     * default failure text. An exception is only printed and shows no toast, and the return on a
     * null response still runs the finally block.
     */
    void receveCdk1() {
        if (NetWorkUtils.isNetworkConnected(this)) {
            if (!receivingCdk) {
                try {
                    receivingCdk = true;
                    String failMsg = "礼包码获取失败";
                    String successMsg = "礼包码获取成功";
                    OemRequestBean.ReceiveCdkRequestBean request = new OemRequestBean.ReceiveCdkRequestBean();
                    AccountBean accountBean = ForumUtil.getAccountBeann(this);
                    RequestBeanUtil.getInstance(this);
                    String deviceId = RequestBeanUtil.getImei();
                    int uid = 0;
                    String token = "";
                    String oemId = "";
                    if (ForumUtil.isLogined(this)) {
                        uid = accountBean.getUid();
                        token = accountBean.getToken();
                    }
                    if (oemDetail != null) {
                        oemId = oemDetail.getId();
                    }
                    request.setUid(uid + "");
                    request.setToken(token);
                    request.setImei(deviceId);
                    request.setOem_id(oemId);
                    request.setApp_key(PPayCenter.getAppKey());
                    OemResponse<OemData.OemReceiveCdkData> response = rpcOemClient.receiveCdk(request.getParams());
                    if (response != null) {
                        OemData.OemReceiveCdkData data = response.getData();
                        if (data != null && Boolean.parseBoolean(data.getIs_success()) && data.getUser_info() != null) {
                            OemData.OemReceiveCdkUserInfoData _oemDetail = data.getUser_info();
                            processReceiveCdk(_oemDetail);
                            showToast(successMsg);
                        } else {
                            String errorMsg = data != null ? data.getError_msg() : null;
                            if (StringUtils.isEmpty(errorMsg)) {
                                errorMsg = failMsg;
                            }
                            showToast(errorMsg);
                        }
                    } else {
                        showToast(failMsg);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    receivingCdk = false;
                }
            }
        } else {
            showToast(getString(R.string.net_connect_failed));
        }
    }

    /**
     * Applies the receive result to oemDetail in place. A non-empty surplus count replaces the
     * stored one. A non-empty code marks the offer received and raises my_oem by one, so "2"
     * becomes "3". The refresh then shows the copy button. If parsing my_oem throws, the earlier
     * field changes stay but no refresh is queued.
     */
    private void processReceiveCdk(OemData.OemReceiveCdkUserInfoData data) {
        try {
            String cdkCode = data.getCdk_code();
            String surplusCount = data.getSurplusCount();
            if (StringUtils.isNotEmpty(surplusCount)) {
                oemDetail.setSurplusCount(surplusCount);
            }
            if (StringUtils.isNotEmpty(cdkCode)) {
                oemDetail.setReceive(true);
                oemDetail.setCdk_code(cdkCode);
                oemDetail.setMy_oem("" + (Integer.parseInt(oemDetail.getMy_oem()) + 1));
            }
            refreshDetail();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //==========logic end==========
    //==========help methods begin==========
    private void setTextSpan(TextView view, String s, String spanStr, int color) {
        // Colours the first occurrence of spanStr inside s. For "Left: 12" and "12", start is 6
        // and end is 8. When spanStr is absent, start is -1 and setSpan throws. A null spanStr is
        // matched as the text "null".
        SpannableString ss = new SpannableString(s);
        int start = s.indexOf("" + spanStr);
        int end = start + ("" + spanStr).length();
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(ss);
    }

    /**
     * The hardware back key goes through back_image, so the result is set the same way as with the
     * toolbar back arrow.
     */
    @Override
    public void onBackPressed() {
        back_image();
    }
    /**
     * The JSON form of the updated bean goes back under "receivedOemDetail", so the caller can
     * show the new code and counts without asking the server again.
     */
    void setResult4Request() {
        if (oemDetail != null && oemDetail.isReceive()) {
            Intent intent = new Intent();
            String receivedOemDetailVal = JsonMapper.getInstance().toJson(oemDetail);
            intent.putExtra("receivedOemDetail", receivedOemDetailVal);
            setResult(RESULT_CODE_OEMDETAIL, intent);
        }
    }


}
