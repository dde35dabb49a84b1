/*
 * Robolectric tests that drive the app's shell windows, AppMain and AppcloudActivity, against a
 * local ContentServer that setUp starts before each test and tearDown stops after it. A test
 * builds the home window through start(), hands links to the window's page client, and then checks
 * the toolbars, the loaded URL, the intents started and the requests the server saw. The helpers
 * at the end read WebView state through Robolectric shadows, and they wait on conditions through
 * TestApp.waitFor. The shared fields server, root and main are what tie the tests to the helpers,
 * so main must be assigned before any helper that reads it.
 */
package com.obvanex.appcloud.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.ActWebClient;
import com.obvanex.appcloud.activity.AppWebClient;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadDialog;
import com.obvanex.appcloud.activity.VideoContentActivity;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.beans.AppDataBean;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.AppInfo;
import com.obvanex.appcloud.layoutstyle.CacheManager;
import com.obvanex.appcloud.layoutstyle.CacheUtil;
import com.obvanex.appcloud.layoutstyle.StorageUtil;
import com.obvanex.appcloud.search.SearchActivity;

import contentserver.ContentServer;

/** The app shell's jobs, from the start: start, link routing, back and close, page error, update check. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * Gives each test a folder of its own. Only the forced upgrade test uses it, to hold the
	 * version.json that its second server serves.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The Robolectric application, used for system services, package info, AppInfo and
	 * CacheManager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new server for each test. Its requests list is what count() scans and what the request
	 * assertions check.
	 */
	private ContentServer server;
	/**
	 * The server's root path. Every page and node URL in these tests is built on it, for example
	 * root + "detail?appid=8045".
	 */
	private String root;
	/**
	 * The home window under test, set by start() or by the first test. waitForHome reads it, so it
	 * must be set before that call.
	 */
	private AppMain main;

	/**
	 * The server must be running before any window is built, because starting the app asks it for
	 * the home node.
	 */
	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		root = server.rootPath();
	}

	/**
	 * Stops this test's server. The forced upgrade test stops its second server itself in a
	 * finally block.
	 */
	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The window is created alone first, so the splash can be checked while it still fills
	 * overlayTop. Only after that does the test run the rest of the lifecycle.
	 */
	@Test
	public void startShowsTheLayoutAndHomePage() throws Exception {
		ActivityController<AppMain> controller = Robolectric.buildActivity(AppMain.class).create();
		main = controller.get();
		assertTrue(((ProgressBar) main.layout.overlayTop.findViewById(R.id.progress_bar)).getProgress() >= 5); // the splash
		controller.start().resume().visible();
		waitForHome();
		// After start, the version file in the app's storage directory holds the installed
		// versionCode as JSON.
		assertEquals("{\"versionCode\":1}", CacheUtil.readFile(StorageUtil.getDirPath(main, ""), "version"));
		assertTrue(server.requests.contains("GET /app/index.node.json?appid=8045"));
		assertEquals(Arrays.asList("菜单", "首页"), TestApp.labels(main.layout.topContainer));
		assertEquals(Arrays.asList("首页", "详情", "搜索"), TestApp.labels(main.layout.bottomContainer));
		assertEquals(0xffeeeeee, ((ColorDrawable) main.layout.getBackground()).getColor());
		assertEquals(root + "index?appid=8045", page(main));
		// The test calls onPageFinished itself, because Robolectric's WebView does not run page
		// loads. The loading bar must be hidden after that call.
		client(main).onPageFinished(web(main), page(main));
		assertEquals(View.GONE, main.layout.loadingBar.getVisibility());
		// Starting the app schedules an alarm whose PendingIntent carries the package name plus
		// ".pushservice_action".
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(app.getPackageName() + ".pushservice_action",
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	/**
	 * The cached node is keyed by its node URL under the dead root, so root_path must point to
	 * that same root before start. With no active network, the app must take its layout from the
	 * cache and set the WebView to read from the cache first.
	 */
	@Test
	public void offlineStartUsesTheCachedLayout() throws Exception {
		String offline = deadRoot();
		cache(offline + "index.node.json?appid=8045", "离线");
		AppInfo.getInstance(app).getConfig().put("root_path", offline);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals(Arrays.asList("离线"), TestApp.labels(main.layout.topContainer));
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web(main).getSettings().getCacheMode());
	}

	/**
	 * The cached node is saved after start and before the link is handled. When the server has no
	 * node, the app must make three requests and then fall back to that cache entry.
	 */
	@Test
	public void pageWithoutNodeGetsTheCachedNodeAfterThreeTries() throws Exception {
		start();
		cache(root + "nonode.node.json?appid=8045", "缓存");
		handle(main, "self:" + root + "nonode?appid=8045");
		waitForLabels(main, "菜单", "缓存");
		// count matches by prefix, so it counts the requests whatever their query string.
		assertEquals(3, count("GET /app/nonode.node.json"));
	}

	/**
	 * Each link prefix is checked here. newpage: opens a window, or VideoContentActivity for the
	 * videocontent page. app: opens a window. browser: loads the URL alone, data: loads the node
	 * alone, and self: loads both.
	 */
	@Test
	public void linksOpenInANewWindowOrThisOne() throws Exception {
		start();
		String detail = root + "detail?appid=8045";
		AppcloudActivity page = open("newpage:" + detail);
		waitForLabels(page, "菜单", "详情");
		assertEquals(detail, page(page));
		// The new window did not change the home window's loader, which still names the index
		// page.
		assertEquals("index", main.dataLoader.currentPageName);
		handle(main, "newpage:" + root + "videocontent?appid=8045");
		assertEquals(VideoContentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		handle(main, "app:" + detail); // no tab or side menu column shows it: a new window
		assertEquals(detail, shadowOf(main).getNextStartedActivity().getStringExtra(AppConfig.EXTRA_URL));

		handle(main, "browser:http://example.com/a");
		waitForPage(main, "http://example.com/a");
		// Node requests are counted before data:, so the assertion proves that exactly one more
		// node request was made.
		int nodes = count("GET /app/detail.node.json");
		handle(main, "data:" + detail); // the node alone
		waitForLabels(main, "菜单", "详情");
		assertEquals(nodes + 1, count("GET /app/detail.node.json"));
		assertEquals("http://example.com/a", page(main));
		handle(main, "self:" + root + "index?appid=8045"); // the page and its node
		waitForLabels(main, "菜单", "首页");
		waitForPage(main, root + "index?appid=8045");
	}

	/**
	 * tel:, sms: and mailto: each start ACTION_VIEW with the href as data. Robolectric records
	 * these starts without resolving them; the next test turns resolving on.
	 */
	@Test
	public void phoneLinksSearchAndIntentsGoToTheSystem() throws Exception {
		start();
		for (String href : new String[] { "tel:10000", "sms:10000", "mailto:a@example.com" }) {
			handle(main, href);
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " " + href, view.getAction() + " " + view.getDataString());
		}
		handle(main, "search:{\"key\":\"歌\"}");
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("{\"key\":\"歌\"}", search.getStringExtra("searchDate"));
		// An intent: link that nothing can handle shows a toast with the href appended.
		handle(main, "intent:unknown://x");
		assertEquals("您的手机无法处理:intent:unknown://x", ShadowToast.getTextOfLatestToast());
		// For this href the client returns false, leaving the load to the WebView.
		assertFalse(client(main).shouldOverrideUrlLoading(web(main), " null "));
	}

	@Test
	public void phoneLinkThatNoAppTakesShowsAToast() throws Exception {
		start();
		// With this check on, startActivity throws when no activity matches, so the app must show
		// the same toast as for an unhandled intent link.
		shadowOf(app).checkActivities(true); // as on a device, where nothing here takes tel:
		handle(main, "tel:10000");
		assertEquals("您的手机无法处理:tel:10000", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The history holds two entries. The first back steps back once, leaving nothing behind the
	 * first entry, so the second back finishes the window.
	 */
	@Test
	public void backGoesBackInThePageThenClosesTheWindow() throws Exception {
		start();
		AppcloudActivity page = open("newpage:" + root + "detail?appid=8045");
		shadowOf(web(page)).pushEntryToHistory(root + "detail?appid=8045"); // the WebView's history: the page, then its link
		shadowOf(web(page)).pushEntryToHistory("http://example.com/b");
		key(page, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
		assertFalse(page.isFinishing());
		key(page, KeyEvent.KEYCODE_BACK);
		assertTrue(page.isFinishing());

		page = open("newpage:" + root + "detail?appid=8045");
		long t = SystemClock.uptimeMillis();
		// 200 dp in pixels for this screen. At density 1 the finger moves from x=10 to x=210 in
		// 100 ms, drifting 10 px down, which must close the page.
		int far = (int) (200 * page.getResources().getDisplayMetrics().density);
		web(page).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		web(page).onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10 + far, 310, 0));
		assertTrue(page.isFinishing()); // a swipe to the right closes a page

		// The menu key toggles the popup: the first press opens it, the second closes it, and the
		// third opens it again for the tap.
		key(main, KeyEvent.KEYCODE_MENU);
		assertTrue(main.uiManager.popupMenu.popupWindow.isShowing());
		assertEquals(Arrays.asList("刷新", "详情"), TestApp.labels(main.uiManager.popupMenu.menuTable));
		key(main, KeyEvent.KEYCODE_MENU);
		assertFalse(main.uiManager.popupMenu.popupWindow.isShowing());
		key(main, KeyEvent.KEYCODE_MENU);
		// Menu items are found by viewId. Here 2 is the second label in the list checked above,
		// and 1 is the first.
		tapMenu(2); // 详情: a new window
		assertFalse(main.uiManager.popupMenu.popupWindow.isShowing());
		assertEquals(root + "detail?appid=8045", waitForStart(main).getStringExtra(AppConfig.EXTRA_URL));
		// Counted before the refresh, so the wait below ends only on a new home node request.
		int nodes = count("GET /app/index.node.json");
		key(main, KeyEvent.KEYCODE_MENU);
		tapMenu(1); // 刷新: the page and its node again, in this window
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count("GET /app/index.node.json") > nodes;
			}
		});
		assertEquals(root + "index?appid=8045", page(main));
		key(main, KeyEvent.KEYCODE_BACK); // the home page has no history: the app ends
		assertTrue(main.isFinishing());
	}

	@Test
	public void failingPageShowsTheErrorPageWhoseButtonsReloadOrOpenSettings() throws Exception {
		start();
		String url = root + "detail?appid=8045";
		// A load error reported for the detail URL makes the client load the bundled error.html
		// asset and hide the loading bar.
		client(main).onReceivedError(web(main), -2, "fail", url);
		waitForPage(main, "file:///android_asset/error.html");
		assertEquals(View.GONE, main.layout.loadingBar.getVisibility());
		// The error page's JavaScript interface is registered under "errHelper". Its refresh
		// reloads the failed URL and, because the last node came from the server, the node as
		// well. setNetConnect opens the Wi-Fi settings.
		AppWebClient.ErrHelper helper = (AppWebClient.ErrHelper) shadowOf(web(main)).getJavascriptInterface("errHelper");
		helper.refresh(); // the last node came from the server: the page and its node load again
		waitForPage(main, url);
		waitForLabels(main, "菜单", "详情");
		helper.setNetConnect();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		// After three failed node requests the loader is left with connected false. The next
		// refresh then reloads the page only, and the 300 ms run gives any stray node request time
		// to show up, so the count staying at 3 proves none was made.
		handle(main, "self:" + root + "nonode?appid=8045"); // no node from the server
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count("GET /app/nonode.node.json") == 3 && !main.dataLoader.connected;
			}
		});
		client(main).onReceivedError(web(main), -2, "fail", root + "nonode?appid=8045");
		((AppWebClient.ErrHelper) shadowOf(web(main)).getJavascriptInterface("errHelper")).refresh();
		waitForPage(main, root + "nonode?appid=8045");
		TestApp.run(300);
		assertEquals(3, count("GET /app/nonode.node.json")); // the page alone
	}

	/**
	 * With external storage mounted, the package is saved there. The file name joins the version,
	 * the version code and the server's file name, as in 1.1.2_app.apk.
	 */
	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the package goes to the SD card
		start();
		// Waits for a dialog newer than the last one shown, so a dialog from earlier in the test
		// is not taken.
		final AlertDialog dialog = waitForDialog(); // asked 5 s after the start
		// The version check sends the appid, an empty IMSI and the installed versioncode, which is
		// 1.
		assertTrue(server.requests.contains("GET /app/preindex?appid=8045&IMSI=&versioncode=1"));
		assertEquals("1.1 修复问题", text(dialog, R.id.tv_versioncode) + " " + text(dialog, R.id.tv_updatemsg));
		dialog.findViewById(R.id.btn_update).performClick();
		Intent install = waitForStart(main);
		File apk = new File(install.getData().getPath());
		assertEquals("application/vnd.android.package-archive 1.1.2_app.apk", install.getType() + " " + apk.getName());
		assertEquals("placeholder update package\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// Once the package is on disk, a second check offers the install dialog, and its confirm
		// button must start an intent with the same file URI.
		main.uiManager.versionChecker.checkUpdate(null); // the package is here: offered to the installer
		AlertDialog installDialog = waitForDialog();
		installDialog.findViewById(R.id.btn_sure).performClick();
		assertEquals(install.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void forcedUpgradeDownloadsInItsOwnWindowAndBackEndsTheApp() throws Exception {
		// version.json goes in tmp/content/app, and the second server is rooted at tmp/content.
		// upgrademode 1 is what makes the dialog forced.
		File version = new File(tmp.newFolder("content", "app"), "version.json");
		Files.write(version.toPath(), "{\"version\":\"2.0\",\"versioncode\":\"3\",\"appfilename\":\"app.apk\",\"upgrademode\":1}".getBytes("UTF-8"));
		ContentServer forced = new ContentServer(version.getParentFile().getParentFile());
		try {
			start();
			// root_path is switched only after start, so the home page comes from the main server
			// and the version check from the forced one.
			AppInfo.getInstance(app).getConfig().put("root_path", forced.rootPath());
			AlertDialog dialog = waitForDialog();
			assertFalse(shadowOf(dialog).isCancelable());
			assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
			dialog.findViewById(R.id.btn_update).performClick();
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(DownloadDialog.class.getName(), download.getComponent().getClassName());
			// The expected file name is version.versioncode_appfilename. The URL the test expects
			// is built on the main server's root.
			assertEquals("2.0.3_app.apk " + root + "app.apk", download.getStringExtra("fileName") + " " + download.getStringExtra("url"));
			// A second check shows the dialog again, and pressing back on it must finish the app.
			main.uiManager.versionChecker.checkUpdate(null);
			waitForDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(main.isFinishing());

			// Building DownloadDialog from the intent downloads the package, starts the installer
			// for the saved file and then finishes the window.
			DownloadDialog window = Robolectric.buildActivity(DownloadDialog.class, download).setup().get();
			assertTrue(waitForStart(window).getData().getPath().endsWith("/2.0.3_app.apk"));
			assertTrue(window.isFinishing());
		} finally {
			forced.stop();
		}
	}

	@Test
	public void noUpdateAndFailureTellTheHandler() throws Exception {
		// Sets the installed versionCode to 2, which the comment below says is the server's
		// version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		start();
		final List<Integer> told = new ArrayList<Integer>();
		// Collects message codes on the main looper. The wait ends once both checks have reported,
		// and each must report 0 with no dialog shown.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		main.uiManager.versionChecker.checkUpdate(handler); // the installed version is the server's
		AppInfo.getInstance(app).getConfig().put("root_path", deadRoot());
		main.uiManager.versionChecker.checkUpdate(handler); // no answer
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return told.size() == 2;
			}
		});
		assertEquals(Arrays.asList(0, 0), told);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * The touch starts 10 px left of the top toolbar's right end and 5 px above its bottom, in a
	 * spot with no button. It moves right in two steps of 60 dp each, and the events go through
	 * the activity's dispatchTouchEvent, not the WebView.
	 */
	@Test
	public void swipeRightFromAnEmptyAreaClosesThePage() throws Exception {
		start();
		AppcloudActivity page = open("newpage:" + root + "detail?appid=8045");
		waitForLabels(page, "菜单", "详情");
		int[] at = new int[2];
		page.layout.topContainer.getLocationInWindow(at); // the top toolbar's right end holds no button
		int x = at[0] + page.layout.topContainer.getWidth() - 10, y = at[1] + page.layout.topContainer.getHeight() - 5;
		int far = (int) (120 * page.getResources().getDisplayMetrics().density);
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + far / 2, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + far, y, 0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void fullScreenVideoLeavesBackToThePage() throws Exception {
		start();
		AppcloudActivity page = open("newpage:" + root + "detail?appid=8045");
		WebChromeClient chrome = shadowOf(web(page)).getWebChromeClient();
		// The video is made focusable and given focus before it is handed to onShowCustomView
		// inside a frame.
		FrameLayout frame = new FrameLayout(page);
		VideoView video = new VideoView(page);
		video.setFocusable(true);
		video.setFocusableInTouchMode(true);
		frame.addView(video);
		video.requestFocus();
		final boolean[] hidden = new boolean[1];
		chrome.onShowCustomView(frame, new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		// While shown in full screen, the focused video is the first child of the content view.
		assertTrue(content.getChildAt(0) == video);
		// Hiding must call the callback, put page.layout back as the content, and lock the window
		// to portrait.
		chrome.onHideCustomView(); // the page or the player leaves full screen
		assertTrue(hidden[0]);
		assertTrue(content.getChildAt(0) == page.layout);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
	}

	/** Starts the app and waits until the splash has gone and the top toolbar shows. */
	private void start() throws Exception {
		// setup() runs create, start, resume and visible in that order.
		main = Robolectric.buildActivity(AppMain.class).setup().get();
		waitForHome();
	}

	private void waitForHome() throws Exception {
		// Home is ready once the splash has left overlayTop and the top toolbar shows at least one
		// label.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.layout.overlayTop.getChildCount() == 0 && !TestApp.labels(main.layout.topContainer).isEmpty();
			}
		});
	}

	/** Hands a link to the window's page client, as the page's WebView does. */
	private boolean handle(AppcloudActivity activity, String href) {
		// Returns whether the client took the link itself.
		return client(activity).shouldOverrideUrlLoading(web(activity), href);
	}

	/** Follows a link of the home page that opens a new window, and builds that window. */
	private AppcloudActivity open(String href) {
		// Asserts that the link started an AppcloudActivity and builds that window from the same
		// intent, so it reads its URL from the extras.
		handle(main, href);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AppcloudActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AppcloudActivity.class, intent).setup().get();
	}

	/**
	 * Saves a node with one visible top toolbar item whose text is the title. It is keyed by
	 * AppConfig.getUrlKey of the node URL in the CacheManager store.
	 */
	private void cache(String nodeUrl, String title) {
		AppDataBean bean = new AppDataBean();
		bean.setJson("{\"toolbar\":{\"top\":{\"identifier\":1,\"visible\":true,\"content\":[{\"viewId\":3,\"layout\":3,"
				+ "\"buttonType\":0,\"text\":\"" + title + "\",\"textColor\":\"#ff000000\",\"visible\":true}]}}}");
		bean.setKey(AppConfig.getUrlKey(nodeUrl));
		CacheManager.getInstance(app).saveData(bean);
	}

	/** The root of a server that no longer answers. */
	private static String deadRoot() throws Exception {
		// Starts a default server and stops it at once, so requests to its root get no answer.
		ContentServer dead = ContentServer.startDefault();
		dead.stop();
		return dead.rootPath();
	}

	/**
	 * Counts, over a copy of server.requests, the entries that start with the prefix. For example,
	 * "GET /app/nonode.node.json" matches "GET /app/nonode.node.json?appid=8045".
	 */
	private int count(String request) {
		int n = 0;
		for (String r : new ArrayList<String>(server.requests)) {
			n += r.startsWith(request) ? 1 : 0;
		}
		return n;
	}

	/** Taps the popup menu's item with the given viewId, finger down and up, as a user does. */
	private void tapMenu(int viewId) {
		View item = main.uiManager.popupMenu.menuTable.findViewById(viewId);
		long t = SystemClock.uptimeMillis();
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Runs the main looper between the down and up events, so the popup can lay out the
		// pressed item.
		shadowOf(Looper.getMainLooper()).idle(); // the shown popup lays out the pressed item
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static WebView web(AppcloudActivity activity) {
		// The page's WebView is the one held by the window's refreshWebView.
		return activity.layoutController.refreshWebView.getWebView();
	}

	private static ActWebClient client(AppcloudActivity activity) {
		// The client is read back from the shadow WebView and cast to ActWebClient.
		return (ActWebClient) shadowOf(web(activity)).getWebViewClient();
	}

	private static String page(AppcloudActivity activity) {
		// The last URL passed to the WebView to load, as the shadow records it.
		return shadowOf(web(activity)).getLastLoadedUrl();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void key(AppcloudActivity activity, int code) {
		// Calls onKeyDown directly instead of going through key dispatch.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fails the test when TestApp.waitFor reports false.
		assertTrue(TestApp.waitFor(condition));
	}

	private static void waitForPage(final AppcloudActivity activity, final String url) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return url.equals(page(activity));
			}
		});
	}

	private static void waitForLabels(final AppcloudActivity activity, String... labels) throws Exception {
		final List<String> expected = Arrays.asList(labels);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(TestApp.labels(activity.layout.topContainer));
			}
		});
	}

	private static AlertDialog waitForDialog() throws Exception {
		// Dialogs are compared by identity with the one that was latest before the wait.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent waitForStart(final android.app.Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes each recorded intent only once, so repeated waits
				// return the starts in order. The intent is kept in an array because the anonymous
				// class can only capture final locals.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}
}
