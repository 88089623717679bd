/*
 * Keeps an application context in static fields and uses it to fetch and cache the device id for
 * request beans.
 */
package com.calrarex.pay.core;

import android.content.Context;

/** Device fields of the forum and gift requests; getInstance must have been given a context. */
public class RequestBeanUtil {
    private static RequestBeanUtil instance;
    private static Context context;
    private static String imei = "";

    private RequestBeanUtil() {
    }

    public static synchronized RequestBeanUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new RequestBeanUtil();
        }
        // A null context leaves the earlier one in place, so getInstance(null) works after any
        // earlier non-null call.
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
        return instance;
    }

    /** The device id (MetaUtils.getIMEI), read once. */
    public static String getImei() {
        // Retried on each call while empty; once MetaUtils returns a non-empty id it is kept for
        // the life of the process.
        if (StringUtils.isEmpty(imei) && context != null) {
            imei = MetaUtils.getIMEI(context);
        }
        return imei;
    }
}
