/*
 * Runs one request on AsyncTask's background thread. The request is a GET, or whatever a subclass
 * builds in createRequest. Headers collected by setHeader are applied, and a 200 body is decoded
 * as UTF-8. The result goes to whichever of the two callbacks was given. A non-200 status or any
 * exception ends as a null result.
 */
package com.obvanex.appcloud.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 异步GET请求, 在主线程把响应文本(失败时为null)交给回调
 */
public class HttpTask extends AsyncTask<String, Void, String> {

	private final Object tag;
	private final HttpHelper.ResultListener listener;
	private final HttpResulter resulter;
	private final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Written by the background thread and read by abort from another thread, so volatile; null
	 * until doInBackground builds it.
	 */
	private volatile HttpUriRequest request;

	public HttpTask(Context context, Object tag, HttpHelper.ResultListener listener) {
		this(context, tag, listener, null);
	}

	public HttpTask(Context context, Object tag, HttpResulter resulter) {
		this(context, tag, null, resulter);
	}

	private HttpTask(Context context, Object tag, HttpHelper.ResultListener listener, HttpResulter resulter) {
		this.tag = tag;
		this.listener = listener;
		this.resulter = resulter;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** 取消任务并中断请求 */
	public void abort(boolean mayInterrupt) {
		cancel(mayInterrupt);
		HttpUriRequest r = request;
		if (r != null) {
			r.abort();
		}
	}

	protected HttpUriRequest createRequest(String url) throws Exception {
		return new HttpGet(escape(url));
	}

	/** URI不接受的字符(空格、中文等)按UTF-8转义, 已转义的%xx不变 */
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Bytes 0x21..0x7E other than the listed chars pass through; others are escaped, since
			// bytes above 0x7F are negative and fail the test. A space becomes %20 and 'é' (C3 A9)
			// becomes %C3%A9, while '%' itself passes, so %20 stays.
			sb.append(b > 0x20 && b < 0x7f && "\"<>\\^`{|}".indexOf(b) < 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			request = createRequest(params[0]);
			// Headers are copied when the task runs, so setHeader calls must come before execute.
			for (Map.Entry<String, String> h : headers.entrySet()) {
				request.setHeader(h.getKey(), h.getValue());
			}
			byte[] body = HttpHelper.execute(request);
			return body == null ? null : new String(body, "UTF-8");
		} catch (Exception e) {
			Log.w("HttpTask", "request failed: " + params[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onComplete(result, tag);
		}
		if (resulter != null) {
			resulter.httpResult(this, result);
		}
	}
}
