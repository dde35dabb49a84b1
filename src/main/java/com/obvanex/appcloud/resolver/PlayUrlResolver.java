/*
 * Resolves a play address by sending a HEAD request through the current access point's HTTP proxy
 * and taking the address the connection ended on. prepare() sets the shared proxy field that
 * resolve() then uses, and one lazily created instance holds it between calls.
 */
package com.obvanex.appcloud.resolver;

import com.obvanex.appcloud.download.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 运营商代理网络下的播放地址: 经接入点代理跟随跳转, 得到交给MediaPlayer的最终地址.
 * resolve返回{原地址, 播放地址}, 解析失败时播放地址为原地址
 */
public final class PlayUrlResolver {

	private static PlayUrlResolver instance;
	private Proxy proxy = Proxy.NO_PROXY;

	public static synchronized PlayUrlResolver getInstance() {
		if (instance == null) {
			instance = new PlayUrlResolver();
		}
		return instance;
	}

	/** 按当前接入点取代理, 每次解析前调用 */
	public void prepare() {
		String host = NetworkUtils.getProxyHost();
		proxy = host == null ? Proxy.NO_PROXY
				: new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, NetworkUtils.getProxyPort()));
	}

	public String[] resolve(String url) {
		String playUrl = url;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			conn.setRequestMethod("HEAD");
			// Reading the response code makes the request run; HttpURLConnection follows
			// same-protocol redirects by default, so getURL() then gives the final address.
			conn.getResponseCode();
			playUrl = conn.getURL().toString();
			conn.disconnect();
		} catch (Exception e) {
			// 保留原地址
		}
		return new String[] { url, playUrl };
	}
}
