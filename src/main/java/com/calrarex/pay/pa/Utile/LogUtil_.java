/*
 * Thin wrappers over android.util.Log: errors always log under the caller's tag, verbose messages
 * under one fixed tag and only in debug builds.
 */
package com.calrarex.pay.pa.Utile;

import android.util.Log;

import com.calrarex.pay.BuildConfig;

public class LogUtil_ {
    private static final String TAG = "PPaySdk";

    public static void logError(String tag, String msg) {
        // Concatenating with "" turns a null msg into the text "null", so a String message is
        // always passed.
        Log.e(tag, "" + msg);
    }

    public static void logVerbos(String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, "" + msg);
        }
    }
}
