/*
 * A notice screen that finishes a login flow: it reads a LoginResult from the "papaResult" extra
 * and delivers it to the login callback from PPayCenter. One button delivers it at once. The other
 * calls StatFactory.goSetting and opens the system app-details settings for this package, then
 * delivers the result when that screen returns with request code 10001. Each path finishes the
 * activity in a finally block, so it closes even if the callback throws.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;

public class PANoticeDialogActivity extends Activity {

    private PPLoginCallBack callBack;

    private LoginResult papaResult;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.papa_dialog_showpopnotice_dialog);

        papaResult = (LoginResult) getIntent().getSerializableExtra("papaResult");

        callBack = PPayCenter.getLoginCallBack();

        Button hasSetingBtn = (Button)findViewById(R.id.hasSetingBtn);
        Button settingBtn = (Button)findViewById(R.id.settingBtn);

        hasSetingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callBack.onLoginFinish(papaResult);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }

            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.goSetting(v.getContext());
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivityForResult(intent,10001);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001){
            try {
                callBack.onLoginFinish(papaResult);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finish();
            }
        }

    }
}
