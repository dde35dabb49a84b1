/*
 * Static helper that sends a request built by the caller through HttpClient and returns only the
 * body of a 200 response. HttpTask and ImageLoadTask call execute from their background step, and
 * both report through the shared ResultListener type.
 */
package com.obvanex.appcloud.download;

import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.NetConfig;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求工具, HttpTask/PostTask/ImageLoadTask共用
 */
public final class HttpHelper {

	/** 异步任务结果回调(主线程), 失败时result为null, tag为任务创建时传入的对象 */
	public interface ResultListener {
		void onComplete(Object result, Object tag);
	}

	private HttpHelper() {
	}

	/** 执行请求, 返回200的响应体, 其他状态返回null */
	static byte[] execute(HttpUriRequest request) throws IOException {
		// A User-Agent the caller has already set is kept; only a missing one gets the device
		// default.
		if (!request.containsHeader("User-Agent")) {
			request.setHeader("User-Agent", DeviceInfo.getUserAgent());
		}
		HttpResponse response = NetConfig.createHttpClient().execute(request);
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		return EntityUtils.toByteArray(response.getEntity());
	}
}
