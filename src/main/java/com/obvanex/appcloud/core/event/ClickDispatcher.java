package com.obvanex.appcloud.core.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a TabButton's click callbacks in the order they were set: the button's own one (badge, page
 * callback, link) first, then those its container adds (dismiss a popup, report a share).
 */
public class ClickDispatcher {
	public interface ClickCallback {
		void onClick();
	}

	private final List<ClickCallback> callbacks = new ArrayList<ClickCallback>();

	/**
	 * Each call adds another callback and replaces none; earlier ones run first.
	 */
	public void setCallback(ClickCallback callback) {
		callbacks.add(callback);
	}

	public void dispatch() {
		// Runs over a copy, so callbacks added during a click run only from the next click on.
		for (ClickCallback callback : new ArrayList<ClickCallback>(callbacks)) {
			callback.onClick();
		}
	}
}
