/*
 * Callback that HttpTask invokes on the main thread with its text result.
 */
package com.obvanex.appcloud.download;

/**
 * HttpTask结果回调(主线程), 失败时message为null
 */
public interface HttpResulter {
	void httpResult(HttpTask action, String message);
}
