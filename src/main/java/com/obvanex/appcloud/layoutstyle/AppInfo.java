/*
 * Lazily created singleton that loads settings from a properties file in the app's assets into a
 * map, trimming each value. getAppId and getServerUrl read from that map, and openUrl records a
 * home URL and sends it to the main activity's launcher. A missing or unreadable file leaves the
 * map empty, so the getters return null.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 应用设置, 读自assets/appinfo.properties(应用id、服务器地址等)
 */
public final class AppInfo {

	static AppInfo instance;
	private final Map<String, String> config = new HashMap<String, String>();
	/** 服务器指定的主页地址 */
	String homeUrl;

	private AppInfo(Context context) {
		try {
			InputStream in = context.getAssets().open("appinfo.properties");
			Properties props = new Properties();
			props.load(in);
			in.close();
			for (String key : props.stringPropertyNames()) {
				config.put(key, props.getProperty(key).trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized AppInfo getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfo(context);
		}
		return instance;
	}

	/** 可修改的设置表 */
	public Map<String, String> getConfig() {
		return config;
	}

	public String getAppId() {
		return config.get("app_id");
	}

	public String getServerUrl() {
		return config.get("root_path");
	}

	/** 作为主页在主界面打开 */
	public void openUrl(String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		homeUrl = url;
		// Without a main activity the URL is only stored in homeUrl.
		if (AppConfig.mainActivity != null) {
			AppConfig.mainActivity.appLauncher.dispatch(url, AppConfig.TARGET_SELF);
		}
	}
}
