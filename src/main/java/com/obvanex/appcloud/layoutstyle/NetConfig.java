/*
 * Creates Apache HTTP clients with fixed timeouts: each request waits at most 15 seconds to
 * connect and 30 seconds for data while reading.
 */
package com.obvanex.appcloud.layoutstyle;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络超时设置
 */
public final class NetConfig {

	/** 连接超时(毫秒) */
	public static final int CONNECT_TIMEOUT = 15000;
	/** 读取超时(毫秒) */
	public static final int SO_TIMEOUT = 30000;

	private NetConfig() {
	}

	public static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		// Each call builds a new client with its own connection manager, so callers share nothing.
		return new DefaultHttpClient(params);
	}
}
