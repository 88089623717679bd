/*
 * Reports whether the device has any connected network. It scans every NetworkInfo from
 * ConnectivityManager and stops at the first one in the CONNECTED state. Creating an instance also
 * replaces the process-wide default hostname verifier used by HttpsURLConnection.
 */
package com.pribetra.plugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.net.ssl.HttpsURLConnection;

public final class NetworkChecker {

	// 上下文
	private Context context;

	public NetworkChecker(Context context) {
		this.context = context;

		// 设置验证
		HttpsURLConnection
				.setDefaultHostnameVerifier(new PluginHostnameVerifier(this));
	}

	/**
	 * 检查 获取网络连接状态
	 */
	public final boolean isNetworkConnected() {
		// 网络连接管理
		ConnectivityManager mgrConn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接
		if (mgrConn != null) {
			// A missing service or a null array falls through to false.
			NetworkInfo[] arrNetworkInfo = mgrConn.getAllNetworkInfo();
			if (arrNetworkInfo != null) {
				for (int i = 0; i < arrNetworkInfo.length; i++) {
					if (arrNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
