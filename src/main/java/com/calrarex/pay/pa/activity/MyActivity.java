/*
 * Drives PPayCenter from a test screen with one button per action: login, account change, role
 * creation, game entry, payment and logout. PPayCenter.init runs in onCreate before any listener
 * can fire, and destroy runs in onDestroy. The openUid field links the calls. A successful login
 * or account change stores it, and doPay and both logout paths send whatever value it holds at
 * that moment. Result codes from the callbacks are shown in the msg view, and some of them decide
 * whether the activity finishes.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.PaayArg;
import com.calrarex.pay.pa.dto.LogoutResult;

public class MyActivity extends Activity {

    Button login, pay;
    private Button extApp;
    TextView msg;

    /**
     * Starts at 0 and changes only when a login or account-change callback reports code 1001.
     * Until then, pay and logout send 0.
     */
    private int openUid;
    private Button enterGame;
    private Button creatRole;
    private Button changeAccount;
    private EditText pamoney;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        login = (Button) findViewById(R.id.login);
        pay = (Button) findViewById(R.id.pay);
        extApp = (Button) findViewById(R.id.extApp);
        enterGame = (Button) findViewById(R.id.enterGame);
        creatRole = (Button) findViewById(R.id.creatRole);
        changeAccount = (Button) findViewById(R.id.changeAccount);
        msg = (TextView) findViewById(R.id.msg);
        pamoney = (EditText) findViewById(R.id.pamoney);

        /** 初始化PPayCenter **/
        PPayCenter.init(this);

        /** 登录支付打开界面 **/
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doLogin();
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doPay();
            }
        });
        creatRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCreateRole("角色名",1,1);
            }
        });
        changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles results the same way as doLogin. Code 1001 replaces openUid with the new
                // account's value, and any other code leaves the previous value in place.
                PPayCenter.changeAccount(new PPLoginCallBack() {
                    @Override
                    public void onLoginFinish(LoginResult result) {
                        msg.setText(result.toString());
                        switch (result.getCode()) {
                            case 1001:
                                openUid = result.getOpenUid();
                                break;
                            case 1002:
                                String message = result.getMessage();
                                break;
                        }
                    }
                });
            }
        });

        extApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1001 closes the screen, and 1002 keeps it open with a message. Any other
                // code is only logged, and the activity stays as it is.
                PPayCenter.loginOut(MyActivity.this, openUid, new PpaLogoutCallback() {
                    @Override
                    public void onLoginOut(LogoutResult logoutResult) {
                        switch (logoutResult.getCode()) {
                            case 1001:
                                msg.setText("退出app");
                                finish();
                                break;
                            case 1002:
                                msg.setText("进入论坛");
                                break;
                        }
                        Log.e("退出登录", "是否是退出 " + logoutResult.getCode() + "  loggetMessage=" + logoutResult.getMessage());
                    }
                });
            }
        });
        enterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a fixed role name, district 2 and server 4. No callback is given, so
                // nothing on screen reflects the outcome.
                PPayCenter.enterGame("用户角色一", 2, 4);
            }
        });
    }


    /**
     * Every PaayArg field except the amount holds a fixed test value. The amount comes from the
     * pamoney field, and the user id comes from the last successful login.
     */
    public void doPay() {
        String money = pamoney.getText().toString().trim();

        PaayArg arg = new PaayArg();
        arg.APP_NAME = "游戏名称1";
        arg.APP_ORDER_ID = "1234567890";
        arg.APP_DISTRICT = 2;
        arg.APP_SERVER = 1;
        arg.APP_USER_ID = "666";
        arg.APP_USER_NAME = "用户名阿拉拉拉";
        // A blank field falls back to "1.00". Any other text is sent as typed after trimming, with
        // no numeric check here. For example, " 12.5 " becomes "12.5", and "abc" is sent
        // unchanged.
        if (StringUtils.isEmpty(money)) {
            arg.MONEY_AMOUNT = "1.00";// 充值的游戏币数额
        } else {
            arg.MONEY_AMOUNT = money;
        }
        arg.NOTIFY_URI = "http://sdkapi.example/pay/pay_callback/test";
        arg.PRODUCT_ID = "test_000000001";
        arg.PRODUCT_NAME = "产品名字闪闪发光的石头";//产品名字
        // Holds 0 if no login or account change has succeeded yet.
        arg.PA_OPEN_UID = openUid;// 登录时获取到的OPEN_UID

        /** 扩展参数 **/
        arg.APP_EXT1 = "ex1...";
        arg.APP_EXT2 = "ext2...";

        // Codes 1001 to 1012 mean parameter errors, and 5000 to 5003 mean payment outcomes. Here
        // 1001 means an unconfigured callback, while in the login callbacks the same number means
        // success.
        PPayCenter.pay(arg, new PPayCallback() {
            @Override
            public void onPayFinished(int code) {
                Log.e("支付结果", "" + code);
                String resultText = "";
                // Codes not listed here leave resultText empty, so the message view is cleared.
                switch (code) {
                    case 1009:
                        resultText = "参数错误:OPEN_UID无效";
                        break;
                    case 1012:
                        resultText = "参数错误:APP_KEY无效";
                        break;
                    case 1002:
                        resultText = "参数错误:金额无效";
                        break;
                    case 1004:
                        resultText = "参数错误:游戏名称无效";
                        break;
                    case 1005:
                        resultText = "参数错误:APP_APP_ORDER_ID无效";
                        break;
                    case 1010:
                        resultText = "参数错误:PRODUCT_ID无效";
                        break;
                    case 1011:
                        resultText = "参数错误:PRODUCT_NAME无效";
                        break;
                    case 1006:
                        resultText = "参数错误:APP_USER_ID无效";
                        break;
                    case 1007:
                        resultText = "参数错误:APP_USER_NAME无效";
                        break;
                    case 1008:
                        resultText = "参数错误:NOTIFY_URI无效";
                        break;
                    case 1001:
                        resultText = "参数错误:回调函数未配置";
                        break;
                    case 5001:
                        resultText = "支付失败";
                        break;
                    case 5003:
                        resultText = "支付等待";
                        break;
                    case 5000:
                        resultText = "支付成功";
                        break;
                    case 5002:
                        resultText = "支付取消";
                        break;
                }
                msg.setText(resultText);
            }
        });

    }

    /**
     * A thin wrapper around PPayCenter.createRole. The only caller passes fixed values, so role
     * creation is not tied to openUid or any input field.
     */
    private void doCreateRole(String roleName, int district, int server) {
        PPayCenter.createRole(roleName, district, server);
    }

    /**
     * Passes this activity to the SDK. The result text is shown for every code, but only 1001
     * stores the returned openUid for later pay and logout calls.
     */
    private void doLogin() {
        PPayCenter.login(this, new PPLoginCallBack() {
            @Override
            public void onLoginFinish(LoginResult result) {
                msg.setText(result.toString());
                switch (result.getCode()) {
                    case 1001:
                        openUid = result.getOpenUid();
                        break;
                    case 1002:
                        String message = result.getMessage();
                        break;
                }
            }
        });
    }

    /**
     * 接管返回按钮
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back closes the screen only when logout reports
        // 1001. Unlike the extApp button, code 1002 here shows no message.
        PPayCenter.loginOut(MyActivity.this, openUid, new PpaLogoutCallback() {
            @Override
            public void onLoginOut(LogoutResult logoutResult) {
                switch (logoutResult.getCode()) {
                    case 1001:
                        finish();
                        break;
                    case 1002:
                        break;
                }
                Log.e("退出登录", "是否是退出 " + logoutResult.getCode() + "  loggetMessage=" + logoutResult.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the init call in onCreate, so each creation of this activity initializes
        // PPayCenter and each destruction tears it down. This happens on every exit path,
        // including the finish calls made after a logout.
        PPayCenter.destroy();
        super.onDestroy();
    }
}
