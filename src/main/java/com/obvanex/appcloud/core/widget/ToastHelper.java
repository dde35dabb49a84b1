/*
 * Shows toasts from plain text, from page JSON, or as text with an icon. A requested time in
 * milliseconds is mapped to one of the platform's two toast lengths.
 */
package com.obvanex.appcloud.core.widget;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

/**
 * 提示信息(Toast), 时长超过2秒时用长时提示
 */
public final class ToastHelper {

	private final Context context;

	public ToastHelper(Context context) {
		this.context = context;
	}

	public void show(String text, int durationMs) {
		Toast.makeText(context, text, length(durationMs)).show();
	}

	/** 页面的提示: {"message":文字, "time":毫秒} */
	public void show(String json) {
		JSONObject tip = JsonUtils.parseObject(json);
		// A string that does not parse as an object is shown as the text itself; for parsed JSON,
		// a missing time of 2000 gives a short toast.
		show(tip == null ? json : JsonUtils.getString(tip, "message", ""), JsonUtils.getInt(tip, "time", 2000));
	}

	/** 图标在文字上方的提示 */
	public void showWithIcon(String text, int iconRes, int durationMs) {
		TextView view = new TextView(context);
		view.setText(text);
		// The top drawable slot puts the icon above the text.
		view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(length(durationMs));
		toast.show();
	}

	private static int length(int durationMs) {
		// The test is strictly greater: 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG; zero
		// or negative also give short.
		return durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}
}
