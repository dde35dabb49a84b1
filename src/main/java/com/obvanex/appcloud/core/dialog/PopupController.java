package com.obvanex.appcloud.core.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

/**
 * 弹出窗: an HTML page in a popup window over the activity. Its page reaches the same bridge
 * objects as the activity's pages; setData hands data back to the page that opened it.
 */
public final class PopupController {
	private final AppcloudActivity activity;
	private PopupWindow popup;
	private WebView webView;
	/** 打开弹窗的页面中接收数据的js函数 */
	private String callback;

	public PopupController(AppcloudActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param content {"href":页面地址,"callback":接收setData数据的js函数,"width":-1,"height":-1,"offsetX":0,"offsetY":0}
	 */
	public void show(String content) {
		JSONObject json = JsonUtils.parseObject(content);
		// Content that is not a JSON object opens nothing.
		if (json != null)
			open(json).loadUrl(JsonUtils.getString(json, "href", ""));
	}

	public void showHtml(String html) {
		open(new JSONObject()).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	private WebView open(JSONObject json) {
		// Only one popup exists at a time; an open one is dismissed and its WebView destroyed
		// first.
		close();
		// Read anew on every open; showHtml passes an empty object, so after it setData does
		// nothing.
		callback = JsonUtils.getString(json, "callback", (String) null);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		activity.uiManager.addInterfaces(webView);
		// -1 is MATCH_PARENT for the width and height; the true flag makes the popup focusable, so
		// it takes the touches and the back key.
		popup = new PopupWindow(webView, JsonUtils.getInt(json, "width", -1), JsonUtils.getInt(json, "height", -1), true);
		// A background lets a touch outside the window close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.showAtLocation(activity.layout, Gravity.CENTER, JsonUtils.getInt(json, "offsetX", 0), JsonUtils.getInt(json, "offsetY", 0));
		return webView;
	}

	/** 关闭弹窗 */
	public void close() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	/** 关闭弹窗，在下面的页面中打开链接value */
	public void setReturn(String value) {
		// Closed first, so the link opens in the page below.
		close();
		activity.appLauncher.handleHref(value);
	}

	/** 把数据(字符串)交给打开弹窗的页面的callback */
	public void setData(String data) {
		if (callback != null) {
			// quote turns the data into a JavaScript string literal, escaping its quotes and
			// newlines.
			final String script = AppConfig.jsPrefix + callback + "(" + JSONObject.quote(data) + ")";
			// setData can come from a non-UI thread, so the script is dispatched on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.appLauncher.dispatch(script, "");
				}
			});
		}
	}

	public void destroy() {
		close();
	}
}
