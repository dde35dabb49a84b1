/*
 * A process-wide synchronized map from url to its last Last-Modified value. It is held in memory
 * only, so it starts empty on each launch.
 */
package com.obvanex.appcloud.layoutstyle;

import java.util.HashMap;
import java.util.Map;

/**
 * 各链接最近一次的Last-Modified, 用于If-Modified-Since
 */
public final class UrlCacheStore {

	private static final UrlCacheStore instance = new UrlCacheStore();
	private final Map<String, String> lastModified = new HashMap<String, String>();

	public static UrlCacheStore getInstance() {
		return instance;
	}

	public synchronized String getLastModified(String url) {
		return lastModified.get(url);
	}

	public synchronized void setLastModified(String url, String date) {
		lastModified.put(url, date);
	}
}
