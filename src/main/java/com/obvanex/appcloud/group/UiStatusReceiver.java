package com.obvanex.appcloud.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.layoutstyle.AppConfig;

import java.util.ArrayList;

/**
 * 接收标签布局信息的广播
 */
public class UiStatusReceiver extends BroadcastReceiver {
	AppcloudActivity activity;
	ArrayList<TabContent> tabs;

	public UiStatusReceiver(AppcloudActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Every window receives the broadcast; only the one in front, whose page set the tabs, builds the pager.
		if (null != intent.getAction() && activity == AppConfig.currentActivity) {
			tabs = intent.getParcelableArrayListExtra("tabname");
			if (null != tabs) {
				activity.uiManager.groupManager.tabs = tabs;
				UIServiceConnector.getInstance(WacoApplication.getContext()).state = 0; // 初始化为0
				activity.uiManager.groupManager.findToPager();
			}

		}
	}
}
