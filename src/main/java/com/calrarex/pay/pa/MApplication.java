/*
 * Application subclass that only runs the default onCreate.
 */
package com.calrarex.pay.pa;

import android.app.Application;

public class MApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
