/*
 * Sends analytics events through MobclickAgent; init switches off its automatic activity timing.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计上报(友盟), type: 0应用启动/退出, 1分享, 2下载, 3视频播放
 */
public final class StatsReporter {

	private StatsReporter() {
	}

	public static void init(Context context) {
		// 页面由TabButton以onPageStart/onPageEnd统计
		MobclickAgent.openActivityDurationTrack(false);
	}

	/** event为空时以类型为事件名 */
	public static void report(Context context, String event, int type, String label) {
		// A null event with type 2 is sent under the name "type_2".
		MobclickAgent.onEvent(context, event != null ? event : "type_" + type, label);
	}
}
