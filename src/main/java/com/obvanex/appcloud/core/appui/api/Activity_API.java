/*
 * Page-navigation calls exposed under the interface name "page". open reads an href and an
 * optional parameter stored under the AppConfig.param key, and routes them through the inherited
 * schema handler. setReturn finishes the activity toward a named target. Both web-interface
 * factories return null, and activity results are ignored.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_API extends BaseApi{

	public static String TAG = "Activity_API";
	public static String INTERFACE_NAME = "page";	

	
	public Activity_API(AppcloudActivity ctx) {
		super(ctx);
	}

	public void open(String json) {
		Log.i("js","activity.open:" + json);
		JSONObject ret = null;
		// Malformed JSON only prints a stack trace; ret stays null and nothing opens.
		try {
			ret = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (ret != null) {
			
			String href = JsonUtils.getString(ret, "href", null);
			// A missing or empty href makes the call do nothing.
			if (StringUtils.isNotEmpty(href)) {
				String param = JsonUtils.getString(ret, AppConfig.param, null);
				// An empty parameter counts as absent, so the href is handled alone.
				if (param != null && param.length() > 0){
					mSchemaProcessing.handleSchemaWithParam(href,param);
				}else{
					 mSchemaProcessing.handleHref(href);
				}
			}
		}
	}

	public void setReturn(String target) {
		getCtx().finishWithTarget(target);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	public WebInterface getInheritInterface(WebView webView) {
		return null;
	}

	public WebInterface getNewInterface(WebView webView) {
		return null;
	}
	
}
