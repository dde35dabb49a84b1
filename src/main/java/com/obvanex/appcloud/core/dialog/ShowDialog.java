/*
 * Parses the page's JSON and shows a one-button alert from its title, message and button text.
 */
package com.obvanex.appcloud.core.dialog;

import android.app.AlertDialog;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

/**
 * 页面要求显示的对话框: {"title":标题, "message":内容, "button":按钮文字}
 */
public final class ShowDialog {

	private final AppcloudActivity activity;

	public ShowDialog(AppcloudActivity activity) {
		this.activity = activity;
	}

	public void show(String json) {
		JSONObject content = JsonUtils.parseObject(json);
		// The null button listener means a press just closes the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(JsonUtils.getString(content, "title", ""))
				.setMessage(JsonUtils.getString(content, "message", ""))
				.setPositiveButton(JsonUtils.getString(content, "button", "确定"), null)
				.show();
	}
}
