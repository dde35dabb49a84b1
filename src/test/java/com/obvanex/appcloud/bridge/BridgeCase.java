package com.obvanex.appcloud.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.layoutstyle.AppConfig;

import contentserver.ContentServer;

/** A window opened on a page of the content server stand-in; the test plays its page's script. */
public abstract class BridgeCase {
	ContentServer server;
	ActivityController<AppcloudActivity> controller;
	AppcloudActivity activity;

	@Before
	public void openWindow() throws Exception {
		// Each test gets its own server and window, and @After stops the server.
		server = TestApp.startServer();
		controller = open("bridge_tab?appid=8045");
		activity = controller.get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	ActivityController<AppcloudActivity> open(String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppcloudActivity.class)
				.putExtra(AppConfig.EXTRA_URL, server.rootPath() + page);
		// setup() brings the window to resumed and visible before the test body runs.
		return Robolectric.buildActivity(AppcloudActivity.class, intent).setup();
	}

	/** The bridge object the window's page reaches under name (registered on the page's WebView). */
	static Object api(AppcloudActivity window, String name) {
		// Null when the page has no interface registered under that name.
		return shadowOf(page(window)).getJavascriptInterface(name);
	}

	Object api(String name) {
		return api(activity, name);
	}

	static WebView page(AppcloudActivity window) {
		return window.layoutController.refreshWebView.getWebView();
	}

	/** The last url or script the window's page was given. */
	String lastScript() {
		// A script is seen here only when it was given through loadUrl, e.g. as a javascript: url.
		return shadowOf(page(activity)).getLastLoadedUrl();
	}

	static void idle() {
		// Runs only what is already due on the main looper. No real time passes, so other threads
		// may not have answered yet.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
