/*
 * Exposes the device's API level as one shared constant for the SDK.
 */
package com.calrarex.pay.wrapper;

import android.os.Build;

/**
 * Platform facts the SDK reads in one place.
 */
public class Wrapper {
	public static final int SDK_INT = Build.VERSION.SDK_INT;
}
