package com.obvanex.appcloud.toolbars;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.TabButton;
import com.obvanex.appcloud.layoutstyle.AppConfig;

/** The user's and the link's part in the toolbars tests: a window opened on a page, taps and swipes. */
final class Touch {
	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Touch() {
	}

	/** A window (AppcloudActivity) opened by a link to url, as SchemaProcessor opens a new page. */
	static AppcloudActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppcloudActivity.class);
		intent.putExtra(AppConfig.EXTRA_URL, url);
		// setup() takes the window through create, start and resume, so its layout is in place
		// before a test touches it.
		return Robolectric.buildActivity(AppcloudActivity.class, intent).setup().get();
	}

	/** The TabButtons below root, in view order. */
	static List<TabButton> buttons(View root) {
		List<TabButton> list = new ArrayList<TabButton>();
		// A TabButton is taken whole; views inside it are not searched for further buttons.
		if (root instanceof TabButton) {
			list.add((TabButton) root);
		} else if (root instanceof ViewGroup) {
			// Depth first, so nested buttons come in the order they are drawn.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				list.addAll(buttons(((ViewGroup) root).getChildAt(i)));
			}
		}
		return list;
	}

	/** The labels of the TabButtons below root, joined by commas. */
	static String labels(View root) {
		StringBuilder s = new StringBuilder();
		for (TabButton b : buttons(root)) {
			// The comma goes only between labels; no buttons gives "".
			s.append(s.length() > 0 ? "," : "").append(b.label.getText());
		}
		return s.toString();
	}

	/**
	 * A swipe of 0 sends only down and up at the same point, with no move.
	 */
	static void tap(View v) {
		swipe(v, 0);
	}

	/** Finger down, dx pixels across in 60 ms, up. */
	static void swipe(View v, int dx) {
		// All events share down time t. The finger starts at (20, 300) and y never changes. For dx
		// 100, the move is at x 70 after 30 ms and the up at x 120 after 60 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		if (dx != 0) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 20 + dx / 2, 300, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20 + dx, 300, 0));
	}
}
