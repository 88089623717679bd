/*
 * Runs one payment. It reads the order and the game's callback from PPayCenter and shows a list of
 * channels beside the selected channel's pane. On the pay button it sends the order with that
 * channel's pay type and any coupon or card data through RPCClient.payOrder. The server's answer
 * is mapped to a result code, and payFinished reports that code to the callback and closes the
 * screen; Back and the back image report a cancel the same way. The wallet is fetched on start
 * only to fill the wallet pane's coupons.
 */
package com.calrarex.pay.pa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.PaayArg;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.PayOrderResponse;
import com.calrarex.pay.pa.dto.RechargeCardData;
import com.calrarex.pay.pa.dto.WalletResponse;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.Locale;

/**
 * The pay screen started by PPayCenter.pay: the order, one pane per channel and a pay button. The
 * order is created on the SDK server and its state goes to the game's PPayCallback, then the screen
 * closes: 5000 paid, 5001 failed, 5002 cancelled, 5003 made but not paid yet.
 */
public class PaayActivity extends BaseFragmentActivity {
    public static final int PAY_SUCCESS = 5000;
    public static final int PAY_FAILED = 5001;
    public static final int PAY_CANCEL = 5002;
    public static final int PAY_WAITING = 5003;

    /**
     * CHANNEL_NAMES, PAY_TYPES and fragments are parallel arrays: a list position is the channel
     * index into all three, so a new channel needs an entry in each.
     */
    private static final String[] CHANNEL_NAMES = {"啪啪钱包", "支付宝", "微信支付", "银行卡", "手机充值卡", "骏网一卡通", "先玩后付(mo9)"};
    // The server's pay_type of each channel; the wallet pane names its own
    private static final String[] PAY_TYPES = {"", "alipay", "wechat", "unionpay", "recharge_card", "junwang", "mo9"};

    private PaayArg arg;
    private PPayCallback callback;
    private int payMoney;
    private View pay;
    private PapapayFragment papapayFragment;
    private RechargeCardFragment rechargeCardFragment;
    private JunwangpayFragment junwangpayFragment;
    private Fragment[] fragments;
    private int channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arg = PPayCenter.getArgs();
        callback = PPayCenter.getCallBackListener();
        try {
            // The amount in yuan is converted to whole cents by rounding; for example "12.5" gives
            // 1250.
            payMoney = (int) Math.round(Double.parseDouble(arg.MONEY_AMOUNT) * 100);
        } catch (NumberFormatException e) {
            // A non-numeric amount is reported as failed before any layout exists, and the return
            // skips the rest of setup.
            payFinished(PAY_FAILED);
            return;
        }
        // Locale.US keeps a dot as the decimal mark; 1250 becomes "12.50".
        String payRmb = String.format(Locale.US, "%.2f", payMoney / 100.0);

        setContentView(R.layout.papa_pay_activity);
        ((TextView) findViewById(R.id.titleText)).setText(arg.PRODUCT_NAME + "  " + payRmb + "元");
        pay = findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFinished(PAY_CANCEL);
            }
        });

        papapayFragment = new PapapayFragment();
        rechargeCardFragment = new RechargeCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pay_rmb", payRmb);
        rechargeCardFragment.setArguments(bundle);
        junwangpayFragment = new JunwangpayFragment();
        // The panes are created once and reused, so each one keeps its input when the user
        // switches channels and back.
        fragments = new Fragment[]{papapayFragment, new AlipayFragment(), new WebChatFragment(), new CreditCardFragment(),
                rechargeCardFragment, junwangpayFragment, new Mo9payFragment()};

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, CHANNEL_NAMES));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checking row 0 matches showChannel(0) below.
        listView.setItemChecked(0, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current channel again does not replace its pane.
                if (position != channel) {
                    showChannel(position);
                }
            }
        });
        showChannel(0);
        loadWallet();
    }

    private void showChannel(int position) {
        channel = position;
        // A pane can hide the button through setPayButnGone, so every channel switch shows it
        // again.
        setPayButnVisible();
        getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, fragments[position]).commit();
        if (fragments[position] == rechargeCardFragment) {
            // The pane judges the amount itself only when a carrier is tapped: judge the preset one
            getSupportFragmentManager().executePendingTransactions();
            rechargeCardFragment.updateStatus();
        }
    }

    private void loadWallet() {
        RPCClient.getWallet(this, new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                AccountCommonResponse<WalletResponse> data = (AccountCommonResponse<WalletResponse>) response;
                WalletResponse wallet = data.getData();
                // A server error or missing wallet leaves the wallet pane without coupon data, and
                // no notice is shown for it.
                if (data.getError() == 0 && wallet != null) {
                    papapayFragment.setCouponData(wallet.getCoupons(), wallet.getWallet(), wallet.isSupport_coupon_wallet());
                }
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtils.getInstance(PaayActivity.this).showToastSystem("连接服务器失败");
            }
        });
    }

    private void pay() {
        // This is the channel's default pay type. The wallet pane supplies its own, and an empty
        // one stops here with no request and the button still enabled.
        String payType = PAY_TYPES[channel];
        String couponIds = null;
        RechargeCardData card = null;
        if (fragments[channel] == papapayFragment) {
            payType = papapayFragment.getPayType();
            if (StringUtils.isEmpty(payType)) {
                return;
            }
            if (papapayFragment.getCouponPay()) {
                couponIds = papapayFragment.getCardID();
            }
        } else if (fragments[channel] == rechargeCardFragment) {
            card = rechargeCardFragment.getData();
        } else if (fragments[channel] == junwangpayFragment) {
            card = junwangpayFragment.getData();
        }
        // Disabled to keep a second order from being sent while one is in flight. Every answer
        // closes the screen, so it is never enabled again here.
        pay.setEnabled(false);
        RPCClient.payOrder(this, arg, payType, couponIds, card, new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                AccountCommonResponse<PayOrderResponse> data = (AccountCommonResponse<PayOrderResponse>) response;
                PayOrderResponse order = data.getData();
                // A non-zero error, missing data and is_success false all count as failed; the
                // server's message is shown only when it is non-empty.
                if (data.getError() != 0 || order == null || !order.isIs_success()) {
                    if (order != null && StringUtils.isNotEmpty(order.getError_msg())) {
                        ToastUtils.getInstance(PaayActivity.this).showToastSystem(order.getError_msg());
                    }
                    payFinished(PAY_FAILED);
                } else if ("paid".equals(order.getStatus())) {
                    payFinished(PAY_SUCCESS);
                } else {
                    // Channels handing over to an outside pay app end here too: the order stays unpaid
                    payFinished(PAY_WAITING);
                }
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtils.getInstance(PaayActivity.this).showToastSystem("连接服务器失败");
                payFinished(PAY_FAILED);
            }
        });
    }

    // Reports once: a late server answer after Back is dropped
    private void payFinished(int code) {
        if (isFinishing()) {
            return;
        }
        callback.onPayFinished(code);
        finish();
    }

    @Override
    public void onBackPressed() {
        payFinished(PAY_CANCEL);
    }

    /** Order price in cents (fen). */
    public int getPayMoney() {
        return payMoney;
    }

    /**
     * Public so the channel panes can hide the button; showChannel shows it again on the next
     * switch.
     */
    public void setPayButnGone() {
        pay.setVisibility(View.GONE);
    }

    public void setPayButnVisible() {
        pay.setVisibility(View.VISIBLE);
    }
}
