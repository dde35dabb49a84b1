/*
 * Fetches a JSON document in the background with a conditional, gzip-accepting GET and tries up to
 * three times, then hands the bean and a result code to a LoadCallback on the UI thread. A 200
 * whose body parses as JSON is saved through CacheManager and reported as 200. After the request
 * loop, every other outcome, including 304, swaps in the cached bean for the URL and reports 417.
 * UrlCacheStore supplies the If-Modified-Since value and records new Last-Modified headers.
 */
package com.obvanex.appcloud.download;

import android.os.AsyncTask;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.beans.AppDataBean;
import com.obvanex.appcloud.layoutstyle.CacheManager;
import com.obvanex.appcloud.layoutstyle.UrlCacheStore;
import com.obvanex.appcloud.layoutstyle.NetConfig;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.NetworkUtil;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.util.ProxyHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataLoadTask extends
		AsyncTask<String, Integer, Integer> {
	private AppcloudActivity activity;
	LoadCallback callback;
	private String url;
	private AppDataBean dataBean;
	private String lastModified;
	/**
	 * volatile because onCancelled sets it on the UI thread while loadData reads it on the worker
	 * thread.
	 */
	private volatile boolean cancelled = false;
	/**
	 * This is the starting result of loadData and the value forced on cancellation. Being public
	 * and static, it is shared by every instance.
	 */
	public static int defaultResult = -1;

	@Override
	protected final Integer doInBackground(String... params) {
		return loadData(params);
	}

	// runs on the ui thread
	@Override
	protected final void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The callback still runs when the flag is set, but it receives defaultResult with
		// whatever dataBean holds.
		if (cancelled) {
			result = defaultResult;
		}
		callback.onDataLoaded(dataBean, result);
	}

	// runs on the ui thread
	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public DataLoadTask(AppcloudActivity activity,
			LoadCallback callback) {
		super();
		this.activity = activity;
		this.callback = callback;
		// A fresh bean means the callback gets a non-null object when loading stops before any
		// cache lookup, e.g. on a rejected URL.
		dataBean = new AppDataBean();
	}



	private Integer loadData(String... params) {
		long startTime = System.currentTimeMillis();
		url = params[0];
		// All spaces are stripped, so a path x y becomes xy. Only plain http URLs pass the check
		// below, and anything else returns 417 without touching the cache.
		url=url.replace(" ", "");
		lastModified = UrlCacheStore.getInstance()
				.getLastModified(url);
		Log.d(logTag, "load Data time start: " + lastModified + "   " + url);
		if (url==null||url.length() == 0 || !url.startsWith("http://"))
			return 417;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, NetConfig.CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, NetConfig.SO_TIMEOUT);
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		int feedbackCode = defaultResult;
		if (!cancelled) {
			int attempt = 0;
			// The fourth pass breaks out, so at most three requests are sent while the status is
			// neither 200 nor 304.
			do {
				attempt++;
				if (attempt > 3)
					break;
				HttpResponse httpResponse;
				HttpGet httpRequest = new HttpGet(url);
				try {
					// The conditional header is sent only when CacheManager already holds data for
					// this URL. A 304 then ends the loop and the cached bean is used.
					if (CacheManager.getInstance(activity).getData(url) != null) {
						Log.e(logTag, "request node : local cache exists " + url);
						httpRequest.setHeader("If-Modified-Since", lastModified); // header
					}
					httpRequest.setHeader("Accept-Encoding", "gzip");
					httpRequest.setHeader("User-Agent", DeviceInfo.getUserAgent());
					if(NetworkUtil.useProxy()){
						 String hostName = "203.0.113.46";
						    int port = 80;
						    HttpHost proxy = new HttpHost(hostName, port);
						    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
						    ProxyHelper.addProxyHeaders(httpRequest);
					}
					httpResponse = httpClient.execute(httpRequest);
					StringBuilder sb = new StringBuilder();
					if (cancelled) {
						return feedbackCode;
					}
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == 304) {
						Log.i(logTag, "request node code:304. lastTime_since:"
								+ lastModified + " url:" + url);
						feedbackCode = 304;
					} else if (statusCode == 200)
					// 返回200，则为更新JSON
					{
						Log.i(logTag, "request node load 200. lastTime_since:"
								+ lastModified + " url:" + url);
						// Last-Modified is recorded before the body is read. A response without
						// that header throws on index 0, and the error is skipped silently.
						try {
							UrlCacheStore.getInstance().setLastModified(url,
									httpResponse.getHeaders("Last-Modified")[0].getValue());
						} catch (Exception e) {
						}

						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream inputStream = httpEntity.getContent();

						String contentEncoding = null;
						try {
							if (httpEntity.getContentEncoding() != null) {
								contentEncoding = httpEntity.getContentEncoding()
										.getValue();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						InputStream is;

						// The body is gunzipped only when Content-Encoding names gzip, then
						// decoded as UTF-8.
						if (contentEncoding != null
								&& contentEncoding.contains("gzip")) {
							is = new GZIPInputStream(inputStream);
						} else {
							is = inputStream;
						}

						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "utf-8"));
						char[] buf = new char[1024];
						int index = 0;
						while ((index = reader.read(buf)) > 0) {
							sb.append(buf, 0, index);
						}
						reader.close(); // also closes the gzip and response streams

						// The JSONObject is built only to validate the body. An empty or
						// non-object body throws, which gives 417 and ends the retries at once.
						try {
							new JSONObject(sb.toString());
							if (sb.toString().length() != 0) {
								dataBean.setJson(sb.toString());
								dataBean.setKey(AppConfig.getUrlKey(url));
								CacheManager.getInstance(activity).saveData(dataBean); // save
																			// new
																			// dataJSON
								feedbackCode = 200;
							}
						} catch (JSONException e) {
							Log.i(logTag, "load error(JSONException):"
									+ e.getMessage() + " url:" + url);
							feedbackCode = 417;
							break;
						}
						if (cancelled) {
							return feedbackCode;
						}
					} else {

						Log.i(logTag, "load error:url:" + url);
						httpRequest.abort(); // frees the connection for the retry

						feedbackCode = 417;
					}

				} catch (ClientProtocolException e) {
					Log.i(logTag, "load error(ClientProtocolException):"
							+ e.getMessage() + " url:" + url);
					// Protocol and I/O errors also count as 417 and lead to another attempt while
					// attempts remain.
					feedbackCode = 417;
				} catch (IOException e) {
					Log.i(logTag, "load error(IOException):" + e.toString()
							+ " url:" + url);
					httpRequest.abort(); // frees the connection and its streams for the retry
					feedbackCode = 417;
				}
			} while (feedbackCode != 200 && feedbackCode != 304);
			if (feedbackCode != 200) {// 未取得新数据，读取本地缓存
				dataBean = CacheManager.getInstance(activity).getData(url);
				feedbackCode = 417;
			}

		}
		return feedbackCode;
	} 
	/**
	 * An instance field is initialised at construction, so it is set before loadData runs even
	 * though it is declared below it.
	 */
	private final String logTag = "DataLoad";
	@Override
	protected final void onCancelled() {
		cancelled = true;
		super.onCancelled();
	}

	/**
	 * The result is 200, 417 or defaultResult, delivered on the UI thread.
	 */
	public static interface LoadCallback {

		void onDataLoaded(AppDataBean data, int result);

	}
}
