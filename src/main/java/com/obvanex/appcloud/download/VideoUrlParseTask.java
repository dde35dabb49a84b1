/*
 * Resolves a page URL into a playable stream URL through a parse service configured as
 * "parse_url", on a background thread. doInBackground passes the page URL and a format to
 * parseVideoUrl. That method queries the service and, depending on the TYPE and source fields of
 * its JSON reply, either reads the URL directly or makes one or two further requests and extracts
 * the URL from their bodies. The URL ends up in playUrl and the method returns 2 or 1.
 * onPostExecute shows errorMsg as a toast on 1 and always passes playUrl to the callback.
 */
package com.obvanex.appcloud.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obvanex.appcloud.util.HashUtil;
import com.obvanex.appcloud.util.ProxyHelper;
import com.obvanex.appcloud.layoutstyle.AppInfo;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异步任务，接口获取实际播放地址
 */
public final class VideoUrlParseTask extends AsyncTask<String, Void, Integer> {
	/**
	 * Holds either the service's "description" text or a fixed message set when an exception
	 * occurs.
	 */
	private String errorMsg;
	/**
	 * Set for one source: the User-Agent comes from the reply's HEADER object, the ts/te markers
	 * are skipped, and the fetched body is posted back to the service.
	 */
	private boolean headerMode;
	private Context context;
	private ParseCallback callback;

	@Override
	protected final Integer doInBackground(String... params) {
		return parseVideoUrl(params);
	}

	@Override
	protected final void onPostExecute(Integer result)
	{
		if (result != 2 && result == 1) {
			Toast.makeText(context, errorMsg, 3000).show();
		}
		// Called on every outcome; after a failure playUrl holds whatever earlier steps set, which
		// may be null.
		callback.onResult(playUrl);
	}

	public VideoUrlParseTask(Context ctx, ParseCallback cb)
	{
		context = ctx;
		this.callback = cb;
	}

	private String playUrl;

	/**
	 * 解析视频播放地址，结果保存在 playUrl；成功返回 2，失败返回 1
	 */
	private Integer parseVideoUrl(String... params)
	{
		Integer result = 0;
		String encodedUrl;
		String httpUrl;
		// <parse_url setting>?url=(url)&format=(efix)
		String parseUrl = AppInfo.getInstance(context).getConfig().get("parse_url");
		// params must hold at least two elements, the page URL and the format, because they are
		// read before the try.
		String videoUrl = params[0];
		String format = params[1];
		// Reset on every call so an earlier run can't leave header mode on.
		headerMode = false;
		HttpResponse response;
		HttpGet httpGet;
		try
		{
			// URLEncoder leaves letters, digits and dots unchanged, so the host check below still
			// matches the encoded text. "&new=1" is appended after encoding, so it becomes a
			// separate query parameter of the service URL.
			encodedUrl = URLEncoder.encode(videoUrl, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			// Both the connect timeout and the read timeout are 15000 ms.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
			if (encodedUrl.contains("qq.com")) {
				encodedUrl += "&new=1";
			}
			httpUrl = parseUrl + "?url="
						+ encodedUrl + "&format=" + format;
			httpGet = new HttpGet(httpUrl);
			Log.i("AsyTaskVideo", "result : url  "+httpUrl);
			// The proxy route is set on the client itself, so every later request in this call
			// goes through it as well. The follow-up requests get only the ProxyHelper headers.
			if (NetworkUtil.useProxy()) {
				HttpHost proxy = new HttpHost("203.0.113.10", 80);
				httpClient.getParams().setParameter(
						ConnRouteParams.DEFAULT_PROXY, proxy);
				ProxyHelper.addProxyHeaders(httpGet);
			}
			response = httpClient.execute(httpGet);
			StringBuilder strBuilder = new StringBuilder();
			// A non-200 reply skips straight to a result of 1.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "utf-8"));
				char[] buffer = new char[1024];
				int len;
				while ((len = bufferedReader
						.read(buffer)) > 0)
				{
					strBuilder.append(buffer, 0, len);
				}
				bufferedReader.close();
				Log.i("AsyTaskVideo", "result : " + strBuilder.toString());
				JSONObject jsonObject = new JSONObject(strBuilder.toString());
				// An "error" key makes the service's "description" the toast text.
				if (jsonObject.has("error"))
				{
					errorMsg = jsonObject.getString("description");
					result = 1;
					return result;
				}
				String type = jsonObject.getString("TYPE");
				String source = jsonObject.getString("source");

				if (type != null)
				{
					// DIRECT replies carry the URL as "U" of the first element of "V"; an empty
					// array falls through to failure.
					if (type.equals("DIRECT"))
					{
						JSONArray V = jsonObject
								.getJSONArray("V");
						if (V != null && V.length() > 0) {
							String U = V.getJSONObject(
									0).getString("U");
							playUrl = U;
							result = 2;
							return result;
						}
					}
					else if (type.equals("CUSTOM"))
					{
						JSONObject HEADER = null;

						if (source
								.equalsIgnoreCase("优酷")
								|| source.contains("优酷")) {
							HEADER = JsonUtils.getObject(jsonObject,
									"HEADER");
							headerMode = true;
						} else if (source
								.equalsIgnoreCase("土豆")
								|| source.contains("土豆")) {

						} else if (source
								.equalsIgnoreCase("QQ")
								|| source.contains("QQ")) {
							String th = jsonObject.getString("th");
							String ts = jsonObject.getString("ts");
							// tm is the key inside ts without its quotes and colon: ts "\"k\":"
							// gives tm "k".
							String tm = ts.substring(1,
									ts.indexOf("\":"));
							JSONArray V = jsonObject
									.getJSONArray("V");
							if (V != null && V.length() > 0) {
								String C = V.getJSONObject(
										0).getString("C");
								String U = V.getJSONObject(
										0).getString("U");
								if (C != null) {
									HttpGet getVUrl = new HttpGet(
											C);
									if (NetworkUtil
											.useProxy()) {
										ProxyHelper
												.addProxyHeaders(getVUrl);
									}
									HttpResponse getVUrlResp = httpClient
											.execute(getVUrl);
									if (getVUrlResp
											.getStatusLine()
											.getStatusCode() == 200) {
										InputStream inputjs = getVUrlResp
												.getEntity()
												.getContent();
										BufferedReader bufferedReaderTmp = new BufferedReader(
												new InputStreamReader(
														inputjs,
														"utf-8"));

										StringBuilder jstr = new StringBuilder();
										char[] bufferjs = new char[1024];
										int lenjs;
										while ((lenjs = bufferedReaderTmp
												.read(bufferjs)) > 0) {
											jstr.append(
													bufferjs,
													0,
													lenjs);
										}

										// The fetched page is cut from the first th onward, then
										// from ts up to the next comma, and wrapped in braces. A
										// slice "\"k\":\"u\"" becomes {"k":"u"}, and reading key
										// tm from it yields "u".
										String thjs = jstr
												.toString()
												.substring(
														jstr.toString()
																.indexOf(
																		th));
										String tsjs = thjs
												.substring(thjs
														.indexOf(ts));
										tsjs = tsjs
												.substring(
														0,
														tsjs.indexOf(","));
										String jssrc = "{"
												+ tsjs
												+ "}";

										JSONObject jssrcjson = new JSONObject(
												jssrc);
										String timeStampjs = JsonUtils
												.getString(jssrcjson,
														tm,
														null);

										// The result is that value followed by U without its first
										// seven characters.
										playUrl = timeStampjs
												+ U.substring(7);
										Log.i("AsyTaskVideo", "result : " + playUrl);
										result = 2;
										return result;
									}
								}
							}
						}
						else if (source
								.equalsIgnoreCase("乐视")
								|| source.contains("乐视")) {

						} else if (source
								.equalsIgnoreCase("搜狐")
								|| source.contains("搜狐")) {

						}

						// Outside header mode, ts and te are the text markers that bound the URL
						// in the next response. A source branch that returned nothing falls
						// through to here.
						String ts = null;
						String te = null;
						if (!headerMode) {
							ts = jsonObject.getString("ts");
							te = jsonObject.getString("te");
							Log.i("AsyTaskVideo", "ts : " + ts + "  te : " + te);
						}
						String C = jsonObject.getString("C");
						HttpResponse recallResp = null;
						HttpGet recall = new HttpGet(C);
						if (NetworkUtil.useProxy()) {
							ProxyHelper.addProxyHeaders(recall);
						}
						// One host gets a fixed desktop browser User-Agent. In header mode the
						// value comes from HEADER, defaulting to an empty string.
						if (C != null
								&& C.contains("cache.m.iqiyi.com")) {
							recall.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) "
										+"AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36");
						} else if (headerMode
								&& HEADER != null) {
							String headerInfo = JsonUtils
									.getString(
											HEADER,
											"User-Agent",
											"");
							if (headerInfo != null) {
								recall.setHeader(
										"User-Agent",
										headerInfo);
							}
						}

						recallResp = httpClient.execute(recall);
						int statusCode = recallResp.getStatusLine()
								.getStatusCode();
						Log.i("AsyTaskVideo", "result : url code : " + statusCode);
						if (statusCode == 200) {
							InputStream inputjs = recallResp.getEntity()
									.getContent();
							BufferedReader bufferedReaderTmp = new BufferedReader(
										new InputStreamReader(inputjs,
													"utf-8"));

							StringBuilder URLStr = new StringBuilder();
							char[] bufferjs = new char[1024];
							int lenjs;
							while ((lenjs = bufferedReaderTmp.read(bufferjs)) > 0)
							{
								URLStr.append(bufferjs, 0, lenjs);
							}
							Log.i("AsyTaskVideo", "result : " + URLStr.toString());
							if (!headerMode) {
								int tsindex = URLStr.indexOf(ts);
								int teindex = URLStr.indexOf(te,
										tsindex + ts.length());
								playUrl = URLStr.substring(tsindex + ts.length(),
										teindex);
								if (playUrl.contains("\\/")) {
									playUrl = playUrl.replace("\\/",
											"/");
								}
							} else {
								// 校验返回内容是否为 JSON
								JSONObject streamJson = new JSONObject(URLStr.toString());

								// The service URL is rebuilt, and the fetched body is posted to it
								// as the form field "data".
								httpUrl = parseUrl + "?url="
											+ encodedUrl
											+ "&format="
											+ format;
								HttpPost httpPost = new HttpPost(httpUrl);
								List<NameValuePair> formParams = new ArrayList<NameValuePair>();
								formParams.add(new BasicNameValuePair(
											"data",	URLStr.toString()));
								httpPost.setEntity(new UrlEncodedFormEntity(formParams));
								if (NetworkUtil.useProxy()) {
									// The host string includes the port only when the URI names
									// one, for example "example.com:8080".
									String host = httpPost.getURI().getHost()
												+ (httpPost.getURI().getPort() == -1 ? ""
															: (":" + httpPost.getURI().getPort()));

									httpPost.setHeader(
												"spid", "YOUR_SP_ID");
									httpPost.setHeader(
												"spkey",
												"YOUR_SP_KEY");
									httpPost.setHeader("Host",
												host);
									httpPost.setHeader(
												"x-up-calling-line-id",
												NetworkUtil.getCallingLineId());

									// The timestamp is in seconds. token is the HashUtil hash of
									// the id, key, host, timestamp and calling line id joined in
									// that order, and both values are sent as headers.
									String timestamp = String.valueOf(System
												.currentTimeMillis() / 1000);
									String temp = "YOUR_SP_ID" + "YOUR_SP_KEY"
												+ host + timestamp
												+ NetworkUtil.getCallingLineId();
									String token = HashUtil.hash(temp);
									httpPost.setHeader(
												"timestamp",
												timestamp);
									httpPost.setHeader(
												"token",
												token);
								}
								recallResp = httpClient.execute(httpPost);
								statusCode = recallResp.getStatusLine()
											.getStatusCode();
								Log.i("AsyTaskVideo", "result : url code : " + statusCode);
								if (statusCode == 200) {
									inputjs = recallResp.getEntity()
												.getContent();
									bufferedReaderTmp = new BufferedReader(
												new InputStreamReader(inputjs,
															"utf-8"));

									URLStr = new StringBuilder();
									bufferjs = new char[1024];
									lenjs = 0;
									while ((lenjs = bufferedReaderTmp
												.read(bufferjs)) > 0) {
										URLStr.append(bufferjs,
													0, lenjs);
									}
									Log.i("AsyTaskVideo", "result : " + URLStr.toString());
									JSONObject streamInfo = new JSONObject(
												URLStr.toString());
									// The posted reply carries the URL as "U" of the first element
									// of "V".
									JSONArray V = streamInfo
												.getJSONArray("V");
									if (V != null
												&& V.length() > 0) {
										playUrl = V.getJSONObject(
													0).getString("U");
										result = 2;
										return result;
									}
								}
							}
							// Reached after marker extraction, or in header mode when the post
							// does not return 200 or "V" is empty. Either way it returns 2 with
							// the current playUrl.
							Log.i("AsyTaskVideo", "result : " + playUrl);
							result = 2;
							return result;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorMsg = "解析视频地址出错";
		}
		result = 1;
		return result;
	}

	/**
	 * Receives the resolved URL, or the current playUrl after a failure, on the main thread.
	 */
	public interface ParseCallback
	{
		public abstract void onResult(String url);
	}

}
