/*
 * On exit, builds a javascript: URL that calls the stored function with the stored arguments,
 * dispatches it through the stored activity's appLauncher, and then clears all three fields so the
 * call runs once.
 */
package com.obvanex.appcloud.core.callback;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.control.exit.ExitCallback;

import org.json.JSONObject;

/** JavaScript回调<br><br> */
public final class JsCallback implements ExitCallback {

	/** 关联的Activity */
	public AppcloudActivity activity;
	
	/** JS函数名 */
	public String functionName;
	
	/** JS函数参数 */
	public String arguments;

	@Override
	public final void onExit(AppcloudActivity activity) {
		// The activity passed in is not used; both the stored activity and a function name must be
		// set.
		if (this.activity != null && functionName != null) {
			if (arguments == null){
				arguments = "";
			}
			// For example, "show" with null arguments gives "javascript:show()".
			String href = "javascript:" + functionName + "(" + arguments + ")";
			JSONObject setting = new JSONObject();
			try {
				setting.put("href", href);
				this.activity.appLauncher.dispatch(href, "");
			} catch (Exception e) {
			}
			this.activity  = null;
			this.functionName  = null;
			this.arguments  = null;
		}
	}
}
