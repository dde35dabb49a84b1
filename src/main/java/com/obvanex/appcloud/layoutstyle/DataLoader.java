package com.obvanex.appcloud.layoutstyle;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.beans.AppDataBean;
import com.obvanex.appcloud.core.layout.LocalLayoutFactory;
import com.obvanex.appcloud.download.DataLoadTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the nodes (layout JSON) of a window's pages and hands them to the window's LayoutStyle. A
 * page's node is its url with ".node.json" after the path (index?appid=1 -> index.node.json?appid=1);
 * local layout ids are built in. The main window's first load opens the home page, whose node also
 * gives the app's global styles.
 */
public final class DataLoader {
	/**
	 * Captures the node value up to the next & or #: a?x=1&node=list&y=2 gives list.
	 */
	private static final Pattern NODE = Pattern.compile("[?&]node=([^&#]*)");
	public final LayoutStyle layoutStyle;
	/** Told of the result of the pending load. */
	public DataLoadTask.LoadCallback listener;
	/** Whether the last node came from the server (not from the cache). */
	public boolean connected = false;
	/** The page of the current url: its last path segment (index, musicplayer, videocontent ...). */
	public String currentPageName = "";
	/** The node= value of the current url, or null. */
	public String currentNode;
	/** The page of the url last set (setCurrentUrl): the loaded one, or the one a new window opens. */
	public String pageType = "";
	private final AppcloudActivity activity;
	private DataLoadTask task;
	/**
	 * Set only by load(); marks the next result as the first load, which also applies the global
	 * styles.
	 */
	private boolean appLoad = false;

	public DataLoader(AppcloudActivity activity) {
		this.activity = activity;
		layoutStyle = new LayoutStyle(activity);
	}

	/** The main window's first load: the home page and its node, which also sets the global styles. */
	public void load() {
		AppInfo info = AppInfo.getInstance(activity);
		appLoad = true;
		// root_path is used as is, so it has to end with a slash for index to form a path.
		activity.layoutController.openUrl(info.getConfig().get("root_path") + "index?appid=" + info.getAppId());
	}

	/** Loads the node of a page (the cached copy when the server fails) and applies its layout. */
	public void load(String url, DataLoadTask.LoadCallback callback) {
		if (url == null) {
			return;
		}
		setCurrentUrl(url);
		// setCurrentUrl alone also changes pageType; currentPageName follows it only here, on a
		// load.
		currentPageName = pageType;
		Matcher node = NODE.matcher(url);
		currentNode = node.find() ? node.group(1) : null;
		listener = callback;
		// Only one request runs at a time; the previous one is cancelled before a new one starts.
		if (task != null) {
			task.cancel(true);
		}
		if (LocalLayoutFactory.isLocalLayout(url)) {
			// Local layouts skip the network and count as a 200 result, so connected becomes true.
			onLoaded(LocalLayoutFactory.wrapLocalLayout(url), 200);
			return;
		}
		int query = url.indexOf('?');
		task = new DataLoadTask(activity, new DataLoadTask.LoadCallback() {
			@Override
			public void onDataLoaded(AppDataBean data, int result) {
				// Cleared before onLoaded, so a load started from the callback can set its own
				// task.
				task = null;
				onLoaded(data, result);
			}
		});
		// index?appid=1 -> index.node.json?appid=1. A fragment without a query stays in the path:
		// a#b -> a#b.node.json.
		task.execute(query < 0 ? url + ".node.json" : url.substring(0, query) + ".node.json" + url.substring(query));
	}

	private void onLoaded(AppDataBean data, int result) {
		// Any other code, such as a cached copy, leaves connected false.
		connected = result == 200;
		// Without a node the first load still needs a layout: mergeAttributes falls back to the built-in one.
		if (appLoad || (data != null && data.getData() != null)) {
			if (data == null) {
				data = new AppDataBean();
			}
			if (appLoad) {
				// Cleared before applyLayout, so a later load is not taken as the first.
				appLoad = false;
				layoutStyle.applyLayout(data);
			}
			layoutStyle.loadLayout(data);
		}
		if (listener != null) {
			// The listener is told even when data was null or empty; on the first load it may get
			// the new empty bean.
			listener.onDataLoaded(data, result);
		}
	}

	/** Sets pageType from url: its last path segment. */
	public void setCurrentUrl(String url) {
		// Query and fragment are dropped first: a/b/musicplayer?x=1 gives musicplayer.
		String path = url.split("[?#]")[0];
		pageType = path.substring(path.lastIndexOf('/') + 1);
	}
}
