package com.obvanex.appcloud.core.layout;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.obvanex.appcloud.activity.ActWebClient;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.api.BaseApi;
import com.obvanex.appcloud.core.appui.clazz.AppcloudWebview;
import com.obvanex.appcloud.core.event.ActionManager;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page area of a window: the page shown (a pull-to-refresh AppcloudWebview) and the pages kept
 * by url. A page gets its ActWebClient, WebChromeHandler and the window's bridge objects when it is
 * first used, because the first BrowserView is built before the window's link router and bridge
 * objects exist.
 */
public final class BrowserView extends FrameLayout {
	public final AppcloudActivity activity;
	/** The page shown. */
	public PullToRefreshWebView refreshWebView;
	/** The url of the page shown; its node is reloaded from it. */
	public String pageUrl;
	public final ActionManager actionManager = new ActionManager();
	public final Listener resumeListener = new Listener(0);
	public final Listener pauseListener = new Listener(1);
	public final Listener destroyListener = new Listener(2);
	public final PageLoader pageLoader = new PageLoader();
	private final Map<String, PullToRefreshWebView> pages = new HashMap<String, PullToRefreshWebView>();
	private final List<StyledLayout.ResultCallback> resultCallbacks = new ArrayList<StyledLayout.ResultCallback>();

	public BrowserView(Context context) {
		super(context);
		// The context must be an AppcloudActivity, or this cast fails.
		activity = (AppcloudActivity) context;
		// The first page is shown with no url; it gets its clients only at its first loadUrl.
		showView(newPage(), null);
	}

	private PullToRefreshWebView newPage() {
		PullToRefreshWebView page = new PullToRefreshWebView(getContext());
		WebSettings settings = page.getWebView().getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		return page;
	}

	/** Gives a page its clients and the bridge objects before its first load. */
	private void prepare(PullToRefreshWebView page) {
		AppcloudWebview web = page.getWebView();
		// A null chrome client marks an unprepared page, so the clients and bridge objects are
		// added only once.
		if (web.getChromeClient() == null) {
			web.setWebViewClient(new ActWebClient(activity, web.getSettings(), page));
			web.setWebChromeClient(new WebChromeHandler(this, page));
			activity.uiManager.addInterfaces(web);
		}
	}

	/** Loads a url (or runs a javascript: url) in the page shown. */
	public void loadUrl(String url) {
		prepare(refreshWebView);
		refreshWebView.getWebView().loadUrl(url);
	}

	/** Opens a page in this window: the page in the WebView and its node (layout) through the data loader. */
	public void openUrl(String url) {
		// A null url is ignored and pageUrl is kept.
		if (url != null) {
			pageUrl = url;
			loadUrl(url);
			activity.dataLoader.load(url, null);
		}
	}

	/**
	 * Opens a built-in page (a local layout id after the native prefix), or the e-book reader for
	 * "native:ebook:" followed by the book settings as JSON (may be url-encoded).
	 */
	public void openNative(String href) {
		// The prefix is cut without a check, so href must start with PREFIX_NATIVE.
		String name = href.substring(AppConfig.PREFIX_NATIVE.length());
		if (name.startsWith(EbookLauncher.ebookType + ":")) {
			// Uri.decode lets "native:ebook:" be followed by plain or url-encoded JSON.
			new EbookLauncher(activity).openEbook(JsonUtils.parseObject(Uri.decode(name.substring(EbookLauncher.ebookType.length() + 1))));
		} else {
			openUrl(name);
		}
	}

	public void reload() {
		refreshWebView.getWebView().reload();
	}

	/** Makes the page shown the first of its history (after a list or home page has loaded). */
	public void reset() {
		refreshWebView.getWebView().clearHistory();
	}

	public void invokeCallback(String jsName) {
		// The jsName "onBack" runs "javascript:onBack()".
		loadUrl("javascript:" + jsName + "()");
	}

	public PullToRefreshWebView findView(String url) {
		return pages.get(url);
	}

	/** Makes a page kept for url and shows it; its content is loaded by the caller. */
	public void createView(String url) {
		PullToRefreshWebView page = newPage();
		// A second call for the same url replaces its entry in the map.
		pages.put(url, page);
		prepare(page);
		showView(page, url);
	}

	public void showView(PullToRefreshWebView page, String url) {
		// Only one page is a child at a time; showing the page already shown keeps it in place.
		if (page.getParent() != this) {
			removeAllViews();
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		refreshWebView = page;
		pageUrl = url;
	}

	/** Records the page that starts loading and tells the registered callbacks its query string, keyed by "node". */
	public void setUrl(String url) {
		pageUrl = url;
		for (StyledLayout.ResultCallback callback : resultCallbacks) {
			// With no '?', indexOf gives -1 and the whole url is passed; "a.html?id=3" passes
			// "id=3".
			callback.onResult(url.substring(url.indexOf('?') + 1), "node");
		}
	}

	public void register(StyledLayout.ResultCallback callback) {
		resultCallbacks.add(callback);
	}

	public void release() {
		for (PullToRefreshWebView page : pages.values()) {
			page.getWebView().destroy();
		}
		pages.clear();
		refreshWebView.getWebView().destroy();
	}

	/** Passes a window event (0 resume, 1 pause, 2 destroy) to every bridge object of the window. */
	public static final class Listener {
		private final int event;

		Listener(int event) {
			this.event = event;
		}

		public void execute(AppcloudActivity act) {
			for (BaseApi api : act.uiManager.getApis()) {
				// 0 means resume and 1 pause; any other value is treated as destroy.
				if (event == 0) {
					api.onResume(act);
				} else if (event == 1) {
					api.onPause(act);
				} else {
					api.onDestroy(act);
				}
			}
		}
	}

	/** Makes the page shown load from the WebView cache (no network). */
	public final class PageLoader {
		public void load() {
			// The mode stays on this WebView for its later loads until it is changed.
			refreshWebView.getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}
}
