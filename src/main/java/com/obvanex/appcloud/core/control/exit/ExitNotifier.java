package com.obvanex.appcloud.core.control.exit;

import com.obvanex.appcloud.activity.AppcloudActivity;

import java.util.ArrayList;
import java.util.List;

/** Keeps a window's exit callbacks and runs them, in the order added, when the window ends. */
public final class ExitNotifier {
	private final List<ExitCallback> callbacks = new ArrayList<ExitCallback>();

	public void addCallback(ExitCallback callback) {
		callbacks.add(callback);
	}

	public void notifyExit(AppcloudActivity activity) {
		// Runs over a copy, so a callback may add callbacks; those run only at a later notifyExit.
		for (ExitCallback callback : new ArrayList<ExitCallback>(callbacks)) {
			callback.onExit(activity);
		}
	}
}
