/*
 * One shared instance keeps the last non-null application context given to getInstance and uses it
 * for every later toast.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pribetra.plugin.util.ToastHelper;

/** Toasts on the application context; safe from any thread (off the main thread it posts there). */
public class ToastUtils {
    private static ToastUtils instance;
    private Context context;

    private ToastUtils() {
    }

    public static synchronized ToastUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtils();
        }
        // A null context leaves the earlier one in place, so getInstance(null) still returns a
        // working instance once any real context was given.
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void showToastSystem(final String msg) {
        // Copied to a local so the posted Runnable uses the context seen now, even if getInstance
        // replaces it before the post runs; with none set yet, the message is dropped.
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastHelper.showToast(ctx, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(ctx, msg);
                }
            });
        }
    }
}
