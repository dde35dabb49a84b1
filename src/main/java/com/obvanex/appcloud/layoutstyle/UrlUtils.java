package com.obvanex.appcloud.layoutstyle;

import android.net.Uri;

/**
 * 链接工具
 */
public final class UrlUtils {

	private UrlUtils() {
	}

	/** 主机名, 有端口时为"主机:端口" */
	public static String getHost(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost() == null ? "" : uri.getHost();
		// -1 means the url names no port, so default ports are never added.
		return uri.getPort() == -1 ? host : host + ":" + uri.getPort();
	}
}
