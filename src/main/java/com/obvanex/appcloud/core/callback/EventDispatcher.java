/*
 * Keeps listeners in registration order and, on dispatch, passes the URL to each of them unless
 * the URL contains the index?appid marker.
 */
package com.obvanex.appcloud.core.callback;

import java.util.ArrayList;
import java.util.List;

/**事件分发器<br><br>*/
public final class EventDispatcher {
	
	public interface UrlListener {
		void onUrlChanged(String url);
	}
	private List<UrlListener> listeners;
	
	public EventDispatcher() {
		listeners = new ArrayList<UrlListener>();
	}
	
	public final void addListener(UrlListener listener) {
		listeners.add(listener);
	}
	public final void clearListeners() {
		listeners.clear();
	}
	
	public final void dispatch(String url) {
		// 包含index?appid的地址不分发
		for (int i = 0; i < listeners.size() && !url.contains("index?appid"); i++) {
			// Listeners are called on the caller's thread; if one throws, the listeners after it
			// are skipped.
			listeners.get(i).onUrlChanged(url);
		}
	}
}
