/*
 * Serves the "layout" script interface. It parses JSON strings from the page and hands them to the
 * activity's layoutStyle for toolbar, button and action handling. It also manages a global
 * background, a dialog or toast, and back navigation. setToolbar and setButton accept either a
 * JSON array or a single object, which they wrap in a one-element array. Dialog and background
 * objects are created on demand and dropped on a new style or destroy.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.core.appui.AppBackground;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.dialog.ShowDialog;
import com.obvanex.appcloud.core.widget.ToastHelper;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UI_API extends BaseApi {
	public static String TAG = UI_API.class.getSimpleName();
	public static String INTERFACE_NAME = "layout";

	public UI_API(AppcloudActivity act) {
		super(act);
	}

	public WebInterface getInheritInterface(WebView node) {
		return null;
	}

	public WebInterface getNewInterface(WebView nodeWebview) {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	//设置工具栏
	public void setToolbar(String arrayContent) {
		JSONArray array = null;
		try{
			array = new JSONArray(arrayContent);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// If the array parse fails, the text is parsed as one object; for example '{"a":1}'
		// becomes '[{"a":1}]'. If both parses fail, nothing is reloaded.
		if (array == null) {
			JSONObject object = null;
			try{
				object = new JSONObject(arrayContent);
			}catch(JSONException e){
				e.printStackTrace();
			}
			if (object == null) return;
			array = new JSONArray();
			array.put(object);
		}
		mActivity.dataLoader.layoutStyle.reloadNodeLayout(array);
	}

	//设置按钮栏显示
	public void setButton(String content) {
		Log.i(TAG, "setButton:" + content);
		// Only the activity registered as AppConfig.mainActivity applies buttons; any other
		// activity ignores the call.
		if (mActivity == AppConfig.mainActivity) {
			JSONArray array = null;
			try {
				array = new JSONArray(content);
				// buttonText comes from the first element only. For "[]" this throws, buttonText
				// keeps its old value, and refreshButtons still runs with the empty array.
				JSONObject obj = array.getJSONObject(0);
				AppConfig.buttonText = JsonUtils.getString(obj, "text", "");
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// 内容不是数组时按单个对象处理
				if (array == null) {
					// On this object path AppConfig.buttonText is not updated.
					JSONObject object = null;
					try {
						object = new JSONObject(content);
						array = new JSONArray();
						array.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (array != null) mActivity.dataLoader.layoutStyle.refreshButtons(array);
		}
	}
	//获取button节点属性值
	public String getButton(String jsonString){
		JSONObject object = null;
		try{
			object = new JSONObject(jsonString);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Yields an empty string when jsonString is not a JSON object; otherwise it returns
		// runGpsAction's result.
		return object!=null? mActivity.dataLoader.layoutStyle.runGpsAction(object):"";
	}

	private AppBackground mAppBackground = null;

	public void setBackground(final String usualBg) {
		// 设置全局的背景图片
		if (mAppBackground == null)
			mAppBackground = new AppBackground(mActivity);

		// The AppBackground is created once, on the calling thread, and reused; only the
		// setBackground call is posted to the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAppBackground.setBackground(usualBg);
			}
		});
	}

	public void onGotNewStyle() {
		super.onGotNewStyle();
		// Only the references are cleared; nothing is called on the dialog or toast objects.
		if (mTipDialog != null) {
			mTipDialog = null;
		}
		if (mShowDialog != null) {
			mShowDialog = null;
		}
	}

	public void setTitle(String title) {
		// A null title becomes an empty string, so the "text" field is always present.
		if (title == null)title = ""; 
		JSONObject jsonObject = new JSONObject();
		JSONArray array = null;
		try{
			jsonObject.put("context", 	AppConfig.titleContext);
			jsonObject.put("viewId",	3);
			jsonObject.put("text",		title);

			array = new JSONArray();
			array.put(jsonObject);
		}catch(JSONException e){
			e.printStackTrace();
		}
		if(array != null){
			// Routed through setButton, so the title changes only in the main activity, and
			// AppConfig.buttonText is also set to the title.
			setButton(array.toString());
		}

	}

	private ShowDialog mShowDialog;
	private ToastHelper mTipDialog;

	public void setDialog(final String content) {
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json != null) {
			// A missing "type" defaults to the tip type and shows a toast; any other unknown type
			// shows nothing. The whole content string, not one field, is passed to show.
			String type = JsonUtils.getString(json, "type", AppConfig.dialogTypeTip);
			if (type.equals(AppConfig.dialogTypeShow)) {
				// A new object is built on each call, and the field keeps only the latest one.
				mShowDialog = new ShowDialog(mActivity);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (content != null)
							mShowDialog.show(content);
					}
				});
			} else if (type.equals(AppConfig.dialogTypeTip)) {
				mTipDialog = new ToastHelper(mActivity);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (content != null)
							mTipDialog.show(content);
					}
				});
			}
		}
	}

	public void goBack() {
		// Simulates a back-key press with a null KeyEvent, so it goes through the activity's own
		// onKeyDown handling.
		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
	
	public void goBackFreshWindow() {
		// Same navigation as goBackToWindow; this variant also logs the current page URL of
		// mBrowserDiv.
		Log.v("Mark", "-------------------------------back browser:" + mBrowserDiv.pageUrl);
		mActivity.goBack();
	}
	
	public void goBackToWindow() {
		mActivity.goBack();
	}
	
	public void goBackToMain() {
		Intent intent = new Intent();
		intent.setClass(mActivity, AppMain.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing AppMain to the front, finishes the
		// activities above it and delivers the intent to that instance instead of recreating it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	@Override
	public void onDestroy(AppcloudActivity act) {
		super.onDestroy(act);
		mTipDialog = null;
		mShowDialog = null;
		mAppBackground = null;
	}
	
	

}
