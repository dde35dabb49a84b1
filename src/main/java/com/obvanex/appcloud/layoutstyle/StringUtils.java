/*
 * String helpers for links: an emptiness test, a home-page check against AppInfo, and the
 * directory part of a url. A query parser backs matches, which tests a url against required
 * parameters.
 */
package com.obvanex.appcloud.layoutstyle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 字符串与链接参数工具
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** 是否为应用主页: 服务器指定的主页, 未指定时为 <root_path>index?appid=<app_id> */
	public static boolean isHomeUrl(String url) {
		AppInfo info = AppInfo.instance;
		if (url == null || info == null) {
			return false;
		}
		String home = info.homeUrl != null ? info.homeUrl : info.getServerUrl() + "index?appid=" + info.getAppId();
		return url.equals(home);
	}

	/** 链接中最后一个'/'(查询参数之前)及其之前的部分 */
	public static String getRootPath(String url) {
		int q = url.indexOf('?');
		String path = q < 0 ? url : url.substring(0, q);
		// Searching only the part before '?' keeps slashes in the query out: "a/b?c=d/e" gives
		// "a/".
		return url.substring(0, path.lastIndexOf('/') + 1);
	}

	/** 解析"a=b&c=d"形式的参数 */
	public static Map<String, String> parseParams(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null) {
			return map;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			// A pair without '=' maps to "", and a repeated key keeps its last value: "a=1&b&a=2"
			// gives {a=2, b=""}.
			map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		return map;
	}

	/** value(链接或参数串)是否含有pattern中的全部参数及取值(不区分大小写) */
	public static boolean matches(String value, String pattern) {
		if (value == null || pattern == null) {
			return false;
		}
		// With no '?', indexOf gives -1, so the whole value is parsed as parameters.
		Map<String, String> params = parseParams(value.substring(value.indexOf('?') + 1));
		for (Map.Entry<String, String> e : parseParams(pattern).entrySet()) {
			// A key missing from value is compared with null and fails; an empty pattern matches
			// any value.
			if (!e.getValue().equalsIgnoreCase(params.get(e.getKey()))) {
				return false;
			}
		}
		return true;
	}
}
