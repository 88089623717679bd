/*
 * Shows a long-duration toast through a static call; the eagerly created instance holds no state.
 */
package com.pribetra.plugin.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {

	private static ToastHelper instance = new ToastHelper();

	public static ToastHelper getInstance() {
		return instance;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

}
