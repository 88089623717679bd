/*
 * Wraps Log.d so debug lines are written only in a debug build, under a shared tag unless the
 * caller gives one.
 */
package com.calrarex.pay.core;

import android.util.Log;

import com.calrarex.pay.BuildConfig;

/** Debug log of the SDK; silent unless BuildConfig.DEBUG. */
public class Logger {
    private static final String TAG = "PPaySdk";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            // Prefixing "" turns a null msg into the text null instead of passing null to Log.d.
            Log.d(tag, "" + msg);
        }
    }

    /** Joins the parts with ", " into one debug line. */
    public static void log(String... parts) {
        if (!BuildConfig.DEBUG || parts == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // A null element prints as null, e.g. log("a", null) writes "a, null".
            sb.append(parts[i]);
        }
        Log.d(TAG, sb.toString());
    }
}
