package com.obvanex.appcloud;

import java.util.Map;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.layoutstyle.AppInfo;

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
		ContentServer server = ContentServer.startDefault();
		Map<String, String> config = AppInfo.getInstance(RuntimeEnvironment.getApplication()).getConfig();
		config.put("root_path", server.rootPath());
		config.put("update_url", server.rootPath() + "app.apk");
		config.put("notification_url", server.rootPath() + "push?");
		config.put("parse_url", server.rootPath() + "parse_ios.php");
		// The host binds services: Robolectric hands bindService the binder registered here.
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadMgrService.class),
				Robolectric.buildService(DownloadMgrService.class).create().get().onBind(null));
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		System.out.println("requests: " + server.requests);
		System.out.println("window: " + main.getWindow().getDecorView());
		server.stop();
	}
}
