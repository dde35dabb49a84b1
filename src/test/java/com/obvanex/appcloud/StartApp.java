package com.obvanex.appcloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obvanex.appcloud.app_imusicapp8045.AppMain;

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
		ContentServer server = TestApp.startServer();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		TestApp.run(8000);
		System.out.println("requests: " + server.requests);
		System.out.println("window: " + main.getWindow().getDecorView());
		server.stop();
	}
}
