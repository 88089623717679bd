/*
 * Meant to be set as the default uncaught-exception hook. The error log gets the thread name, the
 * package name (empty with a null context) and the stack trace, and the crash then goes on through
 * the captured handler.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception, then hands it on to the handler that was installed before. */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "DefaultExceptionHandler";
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public DefaultExceptionHandler(Context context) {
        this.context = context;
        // Captured once here, so a default installed after this object is built is never seen by
        // it.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName() + " of "
                + (context == null ? "" : context.getPackageName()), ex);
        // With no previous handler the exception is only logged and goes no further.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
