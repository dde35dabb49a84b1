package com.obvanex.appcloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.core.layout.TabButton;
import com.obvanex.appcloud.layoutstyle.AppInfo;

import contentserver.ContentServer;

/** The host's part shared by the start and the tests: the content server stand-in, the settings pointed at it, bound services and the main looper. */
public final class TestApp {
	private TestApp() {
	}

	/** Starts the content server stand-in and points the app's server settings at it. */
	public static ContentServer startServer() throws Exception {
		ContentServer server = ContentServer.startDefault();
		Map<String, String> config = AppInfo.getInstance(RuntimeEnvironment.getApplication()).getConfig();
		config.put("root_path", server.rootPath());
		config.put("update_url", server.rootPath() + "app.apk");
		config.put("notification_url", server.rootPath() + "push?");
		config.put("parse_url", server.rootPath() + "parse_ios.php");
		// Robolectric hands bindService the binder registered here, as the device would.
		Application app = RuntimeEnvironment.getApplication();
		// A fresh service is created on each call, so each test binds to its own instance.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadMgrService.class),
				Robolectric.buildService(DownloadMgrService.class).create().get().onBind(null));
		return server;
	}

	/** Launches AppMain and waits until its first page is opened (after the cache check on a worker thread). */
	public static AppMain startMain() throws Exception {
		// setup() runs create, start, resume and visible. The first page opens later, from the
		// main looper.
		final AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A WebViewClient on the page's WebView is taken as the sign that the first page
				// has been opened.
				return Shadows.shadowOf(main.layoutController.refreshWebView.getWebView()).getWebViewClient() != null;
			}
		});
		return main;
	}

	/** Runs the main looper (and lets background work answer) until the condition holds or 10 s pass. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms looper time: 10 s on the looper clock, and more than that in real
		// time because of the sleeps.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return true;
			}
			// The real sleep lets other threads and the server make progress. Idling alone runs
			// only queued main-thread work.
			Thread.sleep(50);
		}
		return false;
	}

	/** The labels of the shown buttons (TabButtons) below v, in view order. */
	public static List<String> labels(View v) {
		List<String> out = new ArrayList<String>();
		// Hidden views and all their children are skipped. A TabButton's own children are not
		// searched.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TabButton) {
				out.add(String.valueOf(((TabButton) v).label.getText()));
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.addAll(labels(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return out;
	}

	/** Runs the main looper for about ms milliseconds of clock time, letting background work answer. */
	public static void run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// Only 20 ms of real sleep per 50 ms step, so run(8000) sleeps about 3.2 s in real
			// time.
			Thread.sleep(20);
		}
	}
}
