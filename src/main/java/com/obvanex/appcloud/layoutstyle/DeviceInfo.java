/*
 * Collects device facts for the rest of the app. init stores the application context in AppConfig,
 * builds AppInfo, and caches the subscriber id and a User-Agent in static fields that the getters
 * return. The storage, Wi-Fi and config checks are read fresh on each call.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 设备信息: IMSI、User-Agent、存储与网络状态
 */
public final class DeviceInfo {

	private static String imsi = "";
	/**
	 * Before init this is the system http.agent alone, or "Android" when that property is unset;
	 * init then appends the package name after a space.
	 */
	private static String userAgent = System.getProperty("http.agent", "Android");

	private DeviceInfo() {
	}

	public static void init(Context context) {
		AppConfig.appContext = context.getApplicationContext();
		AppInfo.getInstance(context);
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getSubscriberId();
			// A null id and any exception both leave "" here, so callers never see null.
			imsi = id == null ? "" : id;
		} catch (Exception e) {
			imsi = "";
		}
		userAgent = System.getProperty("http.agent", "Android") + " " + context.getPackageName();
	}

	public static String getImsi() {
		return imsi;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when the active network is connected and is Wi-Fi; mobile or no network gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 应用设置中的值 */
	public static String getConfigValue(Context context, String key) {
		return AppInfo.getInstance(context).getConfig().get(key);
	}
}
