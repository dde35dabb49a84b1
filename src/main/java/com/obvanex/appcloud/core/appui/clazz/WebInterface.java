package com.obvanex.appcloud.core.appui.clazz;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An object the pages reach under getInterfaceName() (registered on each page WebView).
 */
public interface WebInterface {

	/**
	 * The name page scripts use to reach this object on the WebView.
	 */
	String getInterfaceName();

	/** The object a child WebView shares with this one, or null. */
	WebInterface getInheritInterface(WebView webView);

	/** A new object made for a child WebView, or null. */
	WebInterface getNewInterface(WebView webView);

	/** Applies a toolbar style and its buttons. */
	void setStyle(JSONObject style, JSONArray content);
}
