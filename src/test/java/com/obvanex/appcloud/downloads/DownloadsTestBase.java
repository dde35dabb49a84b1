/*
 * Gives every downloads test a process-like fresh start. Before each test it resets the download
 * service's static lists by reflection and starts the content server; after each test it stops the
 * server. Subclasses use startMain and openManagerPage to bring up the app and the manager page,
 * and waitFor and idle to sync with background and main-thread work. They use song, video, served
 * and read to build items and compare files.
 */
package com.obvanex.appcloud.downloads;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.download.DownloadTask;

import contentserver.ContentServer;

/** Shared setup of the downloads tests: a fresh process's download lists, the content server, the app's start. */
public abstract class DownloadsTestBase {
	protected ContentServer server;
	protected String root;
	protected Application app;
	protected ActivityController<AppMain> mainController;

	@Before
	public void freshProcess() throws Exception {
		// The lists are process-wide statics; Robolectric runs every test in one process.
		for (String name : new String[] { "tasks", "songs", "videos", "finishedSongs", "finishedVideos", "activeSongs", "activeVideos" }) {
			// Each named field is a static of DownloadMgrService, so get and set take null as the
			// instance.
			Field f = DownloadMgrService.class.getDeclaredField(name);
			f.setAccessible(true);
			if (name.equals("tasks")) {
				// Tasks left from an earlier test are cancelled before their list is replaced;
				// looping over a copy keeps the loop off the live list.
				for (DownloadTask t : new ArrayList<DownloadTask>((List<DownloadTask>) f.get(null))) {
					t.cancel(true);
				}
			}
			// Each field must be able to hold an ArrayList, or set throws.
			f.set(null, new ArrayList<Object>());
		}
		app = RuntimeEnvironment.getApplication();
		// Each test gets its own server; root is its base URL, which song expects to end with a
		// slash.
		server = TestApp.startServer();
		root = server.rootPath();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected AppMain startMain() throws Exception {
		// setup runs the activity through create, start and resume. The wait then covers later
		// work, until the download view and the web view's client exist.
		mainController = Robolectric.buildActivity(AppMain.class).setup();
		final AppMain main = mainController.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.uiManager.downloaderView != null && Shadows.shadowOf(main.layoutController.refreshWebView.getWebView()).getWebViewClient() != null;
			}
		});
		return main;
	}

	/** The download notification's tap: AppMain opens the download manager page in a new window. */
	protected AppcloudActivity openManagerPage() throws Exception {
		// Replays the first posted notification's tap as a new intent to AppMain, so a download
		// must have posted a notification beforehand.
		mainController.newIntent(Shadows.shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent());
		final AppMain main = mainController.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent page = Shadows.shadowOf(main).getNextStartedActivity();
		// The page is built from the intent AppMain started, and the wait lasts until its music
		// tab is shown.
		final AppcloudActivity activity = Robolectric.buildActivity(AppcloudActivity.class, page).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View tab = activity.findViewById(R.id.txt_music);
				return tab != null && tab.isShown();
			}
		});
		return activity;
	}

	protected ShadowNotificationManager notifications() {
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	protected static void idle() {
		// Runs the main looper's queued tasks now, such as work posted by clicks.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fails the test when TestApp.waitFor returns false for the condition.
		assertTrue(TestApp.waitFor(condition));
	}

	protected static Callable<Boolean> finished(final Object item) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// contains compares with equals; DownloadTest waits this way on items it built
				// itself.
				return DownloadMgrService.getFinishedSongs().contains(item) || DownloadMgrService.getFinishedVideos().contains(item);
			}
		};
	}

	protected SongItem song(String id, String file) {
		// Drops root's last character, the trailing slash, to form the prefix passed to the song.
		String prefix = root.substring(0, root.length() - 1);
		// Every song gets category "9" and the extra parameter "songid=<id>", which the favourite
		// and ring checks read back.
		return new SongItem("歌手" + id, "歌" + id, root + file, id, "9", null, null, null, prefix, "songid=" + id, null, null, null);
	}

	protected PlayListItem video(String id, String file) {
		PlayListItem item = new PlayListItem();
		item.setName("视频" + id);
		item.setUrl(root + file);
		item.setMovieId(id);
		return item;
	}

	/** The bytes of a file, as text. */
	protected static String read(File f) throws Exception {
		// Decoding as UTF-8 lets saved files be compared as strings with served.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	protected static String served(String name) throws Exception {
		// The path is relative to the working directory and names the stub content the server
		// answers for /app/ requests.
		return read(new File("stubs/server/content/app/" + name));
	}
}
