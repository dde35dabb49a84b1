// Stand-in for the Umeng analytics SDK (com.umeng.analytics): records the page and event calls it is
// handed, in order, instead of sending them to the analytics service.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	/** Recorded calls: "pageStart:<name>", "pageEnd:<name>", "event:<id>:<label>". */
	public static final List<String> calls = new ArrayList<String>();

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onPageStart(String page) {
		calls.add("pageStart:" + page);
	}

	public static void onPageEnd(String page) {
		calls.add("pageEnd:" + page);
	}

	public static void onEvent(Context context, String eventId, String label) {
		calls.add("event:" + eventId + ":" + label);
	}
}
