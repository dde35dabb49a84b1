package com.obvanex.appcloud;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;

import contentserver.ContentServer;

/**
 * The start (the host's part, not a test): runs the content server stand-in, points the app's server
 * settings at it, launches AppMain under Robolectric, lets the main looper run and prints the screen.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The server and settings come first, so everything AppMain does from onCreate on sees
		// them.
		ContentServer server = TestApp.startServer();
		ActivityController<AppMain> controller = Robolectric.buildActivity(AppMain.class).create();
		AppMain main = controller.get();
		// Printed after create() and before start and resume, to show the splash as it first
		// appears.
		System.out.println("splash: " + splash(main));
		controller.start().resume().visible();
		// Advances the main looper 8 s in 50 ms steps, sleeping in between so worker threads and
		// the server can answer.
		TestApp.run(8000);
		System.out.println("requests: " + server.requests);
		System.out.println("splash: " + splash(main));
		System.out.println("top toolbar: " + TestApp.labels(main.layout.topContainer));
		System.out.println("bottom tabs: " + TestApp.labels(main.layout.bottomContainer));
		System.out.println("page: " + Shadows.shadowOf(main.layoutController.refreshWebView.getWebView()).getLastLoadedUrl());
		// Only checks that some dialog was shown, which is taken to be the update offer.
		System.out.println("dialog: " + (Shadows.shadowOf(main.getApplication()).getLatestDialog() != null ? "update offered" : "none"));
		server.stop();
	}

	private static String splash(AppMain main) {
		ProgressBar bar = (ProgressBar) main.layout.overlayTop.findViewById(R.id.progress_bar);
		return bar == null ? "hidden" : "shown, progress " + bar.getProgress();
	}
}
