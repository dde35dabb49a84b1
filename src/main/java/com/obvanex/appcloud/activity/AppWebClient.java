/*
 * Drives the activity's WebView. Page loads show and hide the loading bar, and each page load
 * records its URL and cookies. When interception is enabled, most requests are served by fetching
 * them through a fixed HTTP proxy on a background thread and piping the body back to the WebView.
 * URLs seen in onPageStarted count as pages: they bypass the disk cache, and after three failed
 * fetches they switch the view to a bundled error page through onReceivedError. Other intercepted
 * URLs are read from, and written to, a cache directory keyed by a hash of the URL.
 */
package com.obvanex.appcloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanex.appcloud.util.HashUtil;
import com.obvanex.appcloud.util.ProxyHelper;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.NetConfig;
import com.obvanex.appcloud.layoutstyle.NetworkUtil;
import com.obvanex.appcloud.layoutstyle.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppWebClient extends WebViewClient {
	private static final String TAG = "AppWebClient";
	protected AppcloudActivity mActivity;
	/**
	 * Cookie string captured for each URL when its page starts loading; the download thread sends
	 * it back as the cookie header for that same URL only.
	 */
	private Map<String, String> cookie;

	/**
	 * Page URLs (key and value are the same string), filled by onPageStarted; membership decides
	 * whether a request skips the cache and whether a failed fetch shows the error page. Nothing
	 * in this class removes entries.
	 */
	private Map<String, String> webUrl;

	public AppWebClient(AppcloudActivity mainactivity) {
		mActivity = mainactivity;
		cookie = new HashMap<String, String>();
		webUrl = new HashMap<String, String>();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		webUrl.put(url, url);
		// Shared start time read by onPageFinished and by the download threads' logs; each new
		// page start overwrites it.
		time = System.currentTimeMillis();
		Log.d(TAG, "start load time : " + time + "   " + url);
		CookieSyncManager.createInstance(mActivity);
		// Captured so an intercepted fetch of this page can resend the WebView's cookies, because
		// the separate HTTP client keeps its own cookie store.
		cookie.put(url, CookieManager.getInstance().getCookie(url));

		mActivity.uiManager.loadingManager.showLoadingBar();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		CookieSyncManager.getInstance().sync();
		mActivity.uiManager.loadingManager.hideLoadingBar();
		// When free ordering is on, every finished page gets a call to its free_order_ct script
		// function, with the configured free_phone value passed as a quoted string.
		if (NetworkUtil.isFreeOrderEnabled()) {
			view.loadUrl("javascript:free_order_ct('"
					+ DeviceInfo.getConfigValue(mActivity, "free_phone") + "')");
		}
		Log.d(TAG, "load finish time : "
				+ (System.currentTimeMillis() - time) + "   " + url);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Any certificate error cancels the load instead of proceeding.
		handler.cancel();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Log.i("TAG", "resource url : " + url);
		super.onLoadResource(view, url);
	}

	long time;

	@Override
	public WebResourceResponse shouldInterceptRequest(final WebView view,  final String url) {
		Log.e(TAG, "shouldInterceptRequest : " + url);
		// Interception off, or a URL containing ajax, musicform or net_error.png, leaves the
		// request to the WebView, so these never touch the cache or the proxy.
		if (!NetworkUtil.isInterceptEnabled() || url.contains("ajax")
				|| url.contains("musicform") || url.contains("net_error.png")) {
			return super.shouldInterceptRequest(view, url);
		}

		try {
			// MIME type is chosen by substring with the first match winning: a URL containing both
			// .png and .css is served as image/png, and anything unmatched as text/html.
			String type = "text/html";
			if (url.contains(".png")) {
				type = "image/png";
			} else if (url.contains(".jpg")) {
				type = "image/jpeg";
			} else if (url.contains(".css")) {
				type = "text/css";
			} else if (url.contains(".js")) {
				type = "application/x-javascript";
			} else if (url.contains(".gif")) {
				type = "image/gif";
			} else if (url.contains("cache.manifest")) {
				type = "text/cache-manifest";
			} else if (url.contains(".node.json") || url.contains("cache.manifest")) {
				type = "application/json";
			}

			// 非页面请求优先使用本地缓存
			if(!webUrl.containsKey(url)) {
				// The cache path is the cache directory plus the URL hash, the same name the
				// download thread renames its temporary file to, so only complete downloads are
				// found here.
				String dir = StorageUtil.getDirPath(mActivity,
						StorageUtil.DIR_CACHE)
						+ "/" + HashUtil.hash(url);
				File dirF = new File(dir);
				if (dirF.exists()) {
					return new WebResourceResponse(type, null,
							new FileInputStream(dirF));
				}
			}
			// The response returned below reads from pin while the thread writes to pout, so the
			// WebView gets bytes as they arrive; closing pout at the end is what marks the end of
			// the body.
			final PipedOutputStream pout = new PipedOutputStream();

			PipedInputStream pin = new PipedInputStream(pout);
			// 后台下载写入管道，非页面请求同时写入缓存，失败最多重试3次
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Counts retriable errors: exceptions and every status other than 200 and 404.
					int failures = 0;
					long sent = 0; // 已写入管道的字节数，重试时不再重复写入
					boolean isCatch = true;
					while (isCatch) {
						try{
							final HttpParams params = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(params, NetConfig.CONNECT_TIMEOUT);
							HttpConnectionParams.setSoTimeout(params, NetConfig.SO_TIMEOUT);
							params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
							// A new client is built for every attempt, routed through a fixed
							// proxy on port 80 and carrying the extra headers from ProxyHelper.
							final DefaultHttpClient httpClient = new DefaultHttpClient(params);	
							HttpHost proxy = new HttpHost("203.0.113.10", 80);
							httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
							HttpGet get = new HttpGet(url);
							ProxyHelper.addProxyHeaders(get);
							get.setHeader("User-Agent", DeviceInfo.getUserAgent());
							get.setHeader("Connection", "close");
							if (cookie.containsKey(url)) {
								get.setHeader("cookie", cookie.get(url));
							}
							HttpResponse response = httpClient.execute(get);							
							int statusCode = response.getStatusLine()
									.getStatusCode();
							if (statusCode == HttpStatus.SC_OK) {
								InputStream in = response.getEntity().getContent();
								FileOutputStream fos = null;
								File file = null;
								// Only non-page URLs open a cache file; each retry reopens and
								// truncates it, so the cache copy holds the whole body of the
								// successful attempt.
								if(!webUrl.containsKey(url)) {
									String dir = StorageUtil.getDirPath(mActivity,
											StorageUtil.DIR_CACHE);
									File dirF = new File(dir);
									if (!dirF.exists()) {
										dirF.mkdirs();
									}
									dir = dir + "/" + HashUtil.hash(url);
									// 先写入临时文件，完整下载后才改名为缓存文件
									file = new File(dir + ".tmp");
									if(!file.exists()) {
										file.createNewFile();
									}
									fos = new FileOutputStream(file);
								}
								byte[] buf = new byte[1024];
								int found;
								long got = 0;
								while (true) {
									found = in.read(buf);
									if (found == -1)
										break;
									got += found;
									// Bytes already piped by an earlier failed attempt are skipped
									// so the WebView does not get them twice. Example: attempt one
									// piped 3000 bytes and failed; on retry got reaches 1024 and
									// 2048 with nothing written, then 3072, so skip = 3000 - 3072
									// + 1024 = 952 and only the last 72 bytes of that chunk are
									// written, leaving sent at 3072.
									if (got > sent) {
										int skip = (int) Math.max(0, sent - got + found);
										pout.write(buf, skip, found - skip);
										sent = got;
									}
									if(fos != null) {
										fos.write(buf, 0, found);
									}
								}
								if(fos != null) {
									fos.flush();
									fos.close();
									// Renaming only after a full read means an interrupted
									// download leaves just the .tmp file, which the cache lookup
									// ignores.
									file.renameTo(new File(file.getParent(), HashUtil.hash(url)));
								}
								isCatch = false;
							} else {
								get.abort();
								// A 404 ends the loop at once, without counting a failure and
								// without the error page.
								if(statusCode != HttpStatus.SC_NOT_FOUND) {
									failures ++;
								}else {
									isCatch = false;
								}
							}
							Log.i("TAG", "InterceptRequest url :   " + time + "   "
									+ System.currentTimeMillis() + "  "
									+ (System.currentTimeMillis() - time) + "   "
									+ response.getStatusLine().getStatusCode() + " " + url + "  ");
						}catch(ClientProtocolException e1) {
							e1.printStackTrace();
							Log.e("AppWebClient", "load time error1 : " + e1.toString()); 
							failures++;
						}catch(IllegalStateException ie) {
							ie.printStackTrace();
							Log.e("AppWebClient", "load time error2 : " + ie.toString()); 
							failures++;
						}catch(IOException ioe) {
							ioe.printStackTrace();
							Log.e("AppWebClient", "load time error3 : " + ioe.toString() + "  " + url);
							failures++;
						}
						
						if(!isCatch) {
							break;
						}else {
							// After three counted failures the loop stops; page URLs then get the
							// error page, posted to the view because this runs on a worker thread.
							if(failures < 3) {
								continue;
							}else {
								if(webUrl.containsKey(url)) {
									// the error page is shown from the UI thread
									view.post(new Runnable() {
										@Override
										public void run() {
											onReceivedError(view, WebViewClient.ERROR_CONNECT, "error", url);
										}
									});
								}
								break;
							}
						}
					}
					
					// The pipe is closed whether the loop succeeded or gave up, so the WebView's
					// read ends rather than waiting.
					try {
						pout.flush();
						pout.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}).start();
			return new WebResourceResponse(type, null, pin);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If opening the cache file or the pipe throws, the request falls back to the
			// WebView's own loading.
			return super.shouldInterceptRequest(view, url);
		}

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Hides the loading bar, then exposes an ErrHelper bound to this view and the failing URL
		// as the script object errHelper, so script in the loaded asset page can call refresh or
		// setNetConnect.
		mActivity.uiManager.loadingManager.hideLoadingBar();
		Log.i("loadurl", "load url error." + errorCode);
		ErrHelper helper = new ErrHelper();
		helper.setErrorView(view, failingUrl);
		view.addJavascriptInterface(helper, "errHelper");
		if(!AppConfig.useNewErrorPage) {
			view.loadUrl("file:///android_asset/error.html");
		}else {
			view.loadUrl("file:///android_asset/new_error.html");
		}
	}
	
	/**
	 * Holds the failed view and URL for the error page's script calls; setErrorView must run
	 * before refresh.
	 */
	public class ErrHelper {
		private WebView webView;
		private String url;
		public void setErrorView(WebView view, String url) {
			this.webView = view;
			this.url = url;
		}
		public void refresh() {
			// With the data loader connected, the URL is reopened through the browser view's
			// openUrl; otherwise it is reloaded directly in the view that failed.
			if(mActivity.dataLoader.connected) {
				mActivity.layoutController.openUrl(url);
			}else {
				webView.loadUrl(url);
			}
		}
		
		public void setNetConnect() {
			// Opens the system Wi-Fi settings screen with a slide animation.
			Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
	    	mActivity.startActivity(mIntent);
	    	mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
}
