/*
 * Static queries of the platform connectivity service and of the system-wide proxy, the latter
 * through the deprecated android.net.Proxy calls.
 */
package com.obvanex.appcloud.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态与系统代理
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives a null info, reported as offline.
		return info != null && info.isConnected();
	}

	/** 系统代理主机, 无代理时为null */
	@SuppressWarnings("deprecation")
	public static String getProxyHost() {
		return android.net.Proxy.getDefaultHost();
	}

	@SuppressWarnings("deprecation")
	public static int getProxyPort() {
		return android.net.Proxy.getDefaultPort();
	}
}
