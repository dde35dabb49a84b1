/*
 * Answers carrier network questions from the application context in AppConfig, which
 * DeviceInfo.init sets. It reports whether the mobile connection is a WAP access point and the
 * line number. It also builds a hashed token for proxied requests and reads two on/off switches
 * from the app config.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obvanex.appcloud.util.HashUtil;
import com.obvanex.appcloud.util.ProxyHelper;

/**
 * 运营商网络设置: WAP代理判断、免流量订购、请求拦截
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/** 当前网络是否为运营商WAP接入点(需经代理访问) */
	public static boolean useProxy() {
		// Until that context is set, no proxy is assumed.
		if (AppConfig.appContext == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
			return false;
		}
		// The access point name from getExtraInfo decides: any name containing "wap", in any
		// letter case, counts.
		return info.getExtraInfo().toLowerCase().contains("wap");
	}

	/** 本机号码, 取不到时为"" */
	public static String getCallingLineId() {
		try {
			TelephonyManager tm = (TelephonyManager) AppConfig.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	/** 代理请求的token: spid+spkey+主机+时间戳+本机号码的摘要 */
	public static String generateToken(String timestamp, String url) {
		return HashUtil.hash(ProxyHelper.SPID + ProxyHelper.SPKEY + UrlUtils.getHost(url) + timestamp + getCallingLineId());
	}

	public static boolean isFreeOrderEnabled() {
		// Only the exact config value "true" turns this on; a missing key or "TRUE" leaves it off.
		return "true".equals(DeviceInfo.getConfigValue(AppConfig.appContext, "free_order"));
	}

	public static boolean isInterceptEnabled() {
		return "true".equals(DeviceInfo.getConfigValue(AppConfig.appContext, "intercept"));
	}
}
