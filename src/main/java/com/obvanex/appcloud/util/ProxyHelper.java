/*
 * Sets the carrier proxy headers on a request: the two fixed ids, the target host, the caller's
 * line id, a timestamp in seconds, and a token built from that timestamp and the full URI.
 */
package com.obvanex.appcloud.util;

import com.obvanex.appcloud.layoutstyle.NetworkUtil;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 运营商代理请求头(代理地址由调用方设置)
 */
public final class ProxyHelper {

	public static final String SPID = "YOUR_SP_ID";
	public static final String SPKEY = "YOUR_SP_KEY";

	private ProxyHelper() {
	}

	public static void addProxyHeaders(HttpUriRequest request) {
		String host = request.getURI().getHost() + (request.getURI().getPort() == -1 ? "" : ":" + request.getURI().getPort());
		// Computed once, so the timestamp header and the token are built from the same value.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		request.setHeader("spid", SPID);
		request.setHeader("spkey", SPKEY);
		request.setHeader("Host", host);
		request.setHeader("x-up-calling-line-id", NetworkUtil.getCallingLineId());
		request.setHeader("timestamp", timestamp);
		request.setHeader("token", NetworkUtil.generateToken(timestamp, request.getURI().toString()));
	}
}
