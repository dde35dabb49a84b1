package com.obvanex.appcloud.core.appui.clazz;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.AppcloudMainActivity;
import com.obvanex.appcloud.activity.DownloadMgrConnection;
import com.obvanex.appcloud.core.appui.AppBackground;
import com.obvanex.appcloud.core.appui.SplashView;
import com.obvanex.appcloud.core.appui.UpdateChecker;
import com.obvanex.appcloud.core.appui.api.Activity_API;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.api.BaseApi;
import com.obvanex.appcloud.core.appui.api.Gallery_API;
import com.obvanex.appcloud.core.appui.api.HeadPic_API;
import com.obvanex.appcloud.core.appui.api.HeaderPanelAPI;
import com.obvanex.appcloud.core.appui.api.Page_API;
import com.obvanex.appcloud.core.appui.api.PlayListAPI;
import com.obvanex.appcloud.core.appui.api.PlayerPageAPI;
import com.obvanex.appcloud.core.appui.api.PopupWindow_API;
import com.obvanex.appcloud.core.appui.api.SharePanelAPI;
import com.obvanex.appcloud.core.appui.api.ToolPanelAPI;
import com.obvanex.appcloud.core.appui.api.UI_API;
import com.obvanex.appcloud.core.appui.api.UmengShare_API;
import com.obvanex.appcloud.core.appui.api.Util_API;
import com.obvanex.appcloud.core.appui.api.Video_API;
import com.obvanex.appcloud.core.control.CallbackHolder;
import com.obvanex.appcloud.core.layout.DomobAdBanner;
import com.obvanex.appcloud.core.layout.PopupMenuLayout;
import com.obvanex.appcloud.core.layout.SectionLayout;
import com.obvanex.appcloud.core.layout.SideMenuLayout;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.search.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A window's native parts and its bridge objects. The bridge objects are kept by their interface
 * name (getApi) and registered under it on each page WebView of the window (register).
 */
public final class AppUiManager {
	private final AppcloudActivity activity;
	/**
	 * Insertion order is kept, so hooks and page registration follow the constructor's order. A
	 * repeated name replaces the earlier object but keeps its place.
	 */
	private final Map<String, BaseApi> apis = new LinkedHashMap<String, BaseApi>();

	public final Activity_API browserApi;
	public final Audio_API audioApi;
	public final Gallery_API picViewer;
	public final Page_API groupManager;
	public final PlayListAPI playlistApi;
	public final PlayerPageAPI playerPageApi;
	public final Video_API video;
	/** The title of the top toolbar (UI_API.setTitle). */
	public final UI_API titleBar;
	/** The installed version (getVersionCode). */
	public final Util_API appInfo;
	public final HeaderPanelAPI topToolbar;
	public final SharePanelAPI bottomToolbar;
	/** The tab bar's columns: the bottom toolbar. */
	public final SharePanelAPI contentColumns;
	public final MenuToolbar floatToolbar;
	public final MenuToolbar sideToolbar;
	/** The side menu's columns: the side toolbar. */
	public final MenuToolbar sectionColumns;
	/** The button toolbar: a bar of buttons in the bottom section, as the comment bar. */
	public final ToolPanelAPI buttonToolbar;
	public final SharePanelAPI commentBar;
	public final SplashView splashView;
	public final UpdateChecker versionChecker;
	public final Navigator navigator = new Navigator();
	public final SectionLayout loadingManager;
	public final PopupMenuLayout popupMenu;
	public final ExitManager exitManager = new ExitManager();
	public final DownloadMgrConnection downloadManager;
	/** The download manager panel: it gets the download service once bound (DownloadMgrConnection). */
	public final DownloadPanel downloaderView;
	public final AppBackground background;
	public final DomobAdBanner adsView;
	public final WebViewStyle webViewStyle = new WebViewStyle();
	public final WhisperPlayer whisperPlayer = new WhisperPlayer();

	public AppUiManager(AppcloudActivity activity) {
		this.activity = activity;
		browserApi = add(new Activity_API(activity));
		audioApi = add(new Audio_API(activity));
		picViewer = add(new Gallery_API(activity));
		add(new HeadPic_API(activity));
		topToolbar = add(new HeaderPanelAPI(activity));
		groupManager = add(new Page_API(activity));
		playlistApi = add(new PlayListAPI(activity));
		playerPageApi = add(new PlayerPageAPI(activity));
		add(new PopupWindow_API(activity));
		bottomToolbar = add(new SharePanelAPI(activity));
		// The same object as bottomToolbar, not a second panel.
		contentColumns = bottomToolbar;
		titleBar = add(new UI_API(activity));
		add(new UmengShare_API(activity));
		appInfo = add(new Util_API(activity));
		video = add(new Video_API(activity));
		// The parts from here on are not in apis. They get no page interface and none of the hooks
		// passed on to bridge objects.
		popupMenu = new PopupMenuLayout(activity);
		floatToolbar = new MenuToolbar(activity, popupMenu);
		sideToolbar = new MenuToolbar(activity, null);
		// The same object as sideToolbar.
		sectionColumns = sideToolbar;
		commentBar = new SharePanelAPI(activity);
		buttonToolbar = new SharePanelAPI(activity);
		splashView = new SplashView(activity);
		versionChecker = new UpdateChecker(activity);
		// Not a separate part: the window's section layout itself.
		loadingManager = activity.layout;
		// Built before downloadManager. The binding's callback later reads
		// uiManager.downloaderView.
		downloaderView = new DownloadPanel(activity, null);
		downloadManager = new DownloadMgrConnection(activity);
		background = new AppBackground(activity);
		adsView = new DomobAdBanner(activity);
	}

	private <T extends BaseApi> T add(T api) {
		apis.put(api.getInterfaceName(), api);
		return api;
	}

	public BaseApi getApi(String name) {
		return apis.get(name);
	}

	public Collection<BaseApi> getApis() {
		return apis.values();
	}

	/** Makes the bridge objects reachable from the page's scripts. */
	public void addInterfaces(WebView webView) {
		for (BaseApi api : apis.values()) {
			// WebView exposes a newly added object only after the next page load, so this has to
			// run before the page is loaded.
			webView.addJavascriptInterface(api, api.getInterfaceName());
		}
	}

	/** Before a new layout style: the panels let go of their old views. */
	public void reset() {
		for (BaseApi api : apis.values()) {
			api.onGotNewStyle();
		}
		// These two are outside apis, so they are reset here by hand.
		commentBar.onGotNewStyle();
		buttonToolbar.onGotNewStyle();
	}

	/** Passes a result to every bridge object; a page opened for a result (code 1) gets its script callback run. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		for (BaseApi api : apis.values()) {
			api.onActivityResult(requestCode, resultCode, data);
		}
		CallbackHolder holder = CallbackHolder.getInstance();
		// Only the window that stored the callback runs it, and only for request code 1. It is
		// cleared so it runs once.
		if (requestCode == 1 && holder.activity == activity && holder.callback != null) {
			// Run as "name()", so the callback must be a global function name.
			activity.layoutController.loadUrl("javascript:" + holder.callback + "()");
			holder.activity = null;
			holder.callback = null;
		}
	}

	/** Opens the search page with the search data (JSON, url-encoded in a page's link). */
	public void openPage(String searchData) {
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra("searchDate", Uri.decode(searchData));
		// Request code 0, so coming back from the search runs no stored callback.
		activity.startActivityForResult(intent, 0);
	}

	/** BACK and closing of the window. */
	public final class Navigator {
		/** Back in the page's history; at its start the window closes (the main window ends the app). */
		public void goBack() {
			WebView webView = activity.layoutController.refreshWebView.getWebView();
			// History first; only at the first page does BACK leave the window.
			if (webView.canGoBack()) {
				webView.goBack();
			} else if (activity instanceof AppcloudMainActivity) {
				exitManager.exitApp();
			} else {
				goBackToWindow();
			}
		}

		/** Closes this window, back to the one below. */
		public void goBackToWindow() {
			activity.finish();
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	/** Ends the app: closes the main window, whose onDestroy ends the process (each window's onDestroy tells its exit callbacks). */
	public final class ExitManager {
		public void exitApp() {
			// mainActivity may be null once the main window is gone; this window closes either
			// way.
			if (AppConfig.mainActivity != null) {
				AppConfig.mainActivity.finish();
			}
			activity.finish();
		}
	}

	/** Applies the "webview" node ({visible, bgColor "0x..."}) to the page area; null gives the default. */
	public final class WebViewStyle {
		public void set(String json) {
			JSONObject style = JsonUtils.parseObject(json);
			int color = AppConfig.parseColor(JsonUtils.getString(style, "bgColor", null));
			activity.layout.browserView.setVisibility(JsonUtils.getBoolean(style, "visible", true) ? View.VISIBLE : View.GONE);
			// -2 (no colour given) gives white.
			activity.layout.browserView.refreshWebView.getWebView().setBackgroundColor(color == -2 ? Color.WHITE : color);
		}
	}

	/** Plays a short voice clip and shows its text; the music pauses meanwhile (ACTION_WHISPER_PLAY/STOP). */
	public final class WhisperPlayer {
		private MediaPlayer player;

		public void play(final String url, final String text) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Releases any clip already playing, so only one plays at a time. Its STOP
					// goes out before this PLAY.
					pause();
					activity.sendBroadcast(new Intent(AppConfig.ACTION_WHISPER_PLAY));
					if (text != null && text.length() > 0) {
						Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
					}
					// Prepared asynchronously, so the UI thread doesn't wait; playback starts in
					// onPrepared.
					player = new MediaPlayer();
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// At the end of the clip the player is released and STOP lets the
							// music go on.
							pause();
						}
					});
					try {
						player.setDataSource(url);
						player.prepareAsync();
					} catch (Exception e) {
						// A bad url releases at once and sends STOP, so the music does not stay
						// paused.
						pause();
					}
				}
			});
		}

		/** Stops the clip; the music goes on. */
		public void pause() {
			if (player != null) {
				player.release();
				player = null;
				// STOP is sent only when a clip was there, so a pause with nothing playing sends
				// nothing.
				activity.sendBroadcast(new Intent(AppConfig.ACTION_WHISPER_STOP));
			}
		}
	}

	/** The float (popup menu) or side (side menu) toolbar: its node's style and buttons go to that panel. */
	public static final class MenuToolbar extends ToolPanelAPI {
		private final PopupMenuLayout popup;
		private SideMenuLayout sideMenu;

		MenuToolbar(AppcloudActivity activity, PopupMenuLayout popup) {
			super(activity);
			this.popup = popup;
		}

		@Override
		public void setStyle(JSONObject style, JSONArray content) {
			setContent(content);
			// With a popup this is the float toolbar; without one, the side toolbar.
			if (popup != null) {
				popup.applyStyle(style);
				popup.loadData(content);
			} else {
				// The side menu is made once, at index 0 of the layout; later styles only reload
				// it.
				if (sideMenu == null) {
					sideMenu = new SideMenuLayout(mActivity);
					// The menu takes the window content (parentLayout) into its drawer, in its place.
					mActivity.layout.addView(sideMenu, 0);
				}
				sideMenu.loadLayout(style, content);
			}
		}

		/** The side menu column (viewId) a link opens, or -1. */
		@Override
		public int hasColumn(String href) {
			return SideMenuLayout.getViewIdByName(href);
		}

		@Override
		public String getInterfaceName() {
			// A null name keeps these toolbars out of apis and off the pages.
			return null;
		}

		@Override
		public WebInterface getInheritInterface(WebView webView) {
			return null;
		}

		@Override
		public WebInterface getNewInterface(WebView webView) {
			return null;
		}
	}
}
