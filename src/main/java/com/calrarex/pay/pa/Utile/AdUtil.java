/*
 * Asks the server for advertisement data for this install, identified by the channel code from
 * MetaUtils and the app key and IMEI from PPayCenter. On a successful reply, it saves the
 * advertisement as JSON through PrefUtil.setAd and starts loading its icon image. Failures are
 * dropped: onFailed is empty, and exceptions in the success path are only printed.
 */
package com.calrarex.pay.pa.Utile;

import android.content.Context;

import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AdUrlData;
import com.calrarex.pay.pa.dto.AdUrlRequest;
import com.calrarex.pay.pa.dto.AdUrlResponse;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;

public class AdUtil {
    public static void requestData(final Context context) {
        AdUrlRequest request = new AdUrlRequest();
        request.setAd_id(MetaUtils.getQdCode(context));
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        RPCClient.getAdUrl(request, new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // The unchecked cast assumes getAdUrl delivers this response type; a different
                    // type throws ClassCastException, which the catch below prints.
                    AccountCommonResponse<AdUrlResponse> data = (AccountCommonResponse<AdUrlResponse>) response;
                    // Both error code 0 and the is_success flag are required, so a reply with
                    // error 0 but is_success false leaves the stored advertisement unchanged.
                    if (data != null && data.getError() == 0 && data.getData().isIs_success()) {
                        AdUrlData urlData = data.getData().getAd();
                        if (urlData != null) {
                            String url = urlData.getIcon();
                            // Saved before the icon check, so advertisement data without an icon
                            // is still stored.
                            PrefUtil.setAd(context, JsonMapper.getInstance().toJson(urlData));
                            if (url != null) {
                                AsyncBitmapLoader loader = new AsyncBitmapLoader();
                                // Passes null for the first and third arguments, so nothing is
                                // given to display the bitmap in; the call only triggers the load.
                                loader.loadBitmap(null, url, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }
}
