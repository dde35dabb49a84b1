package com.obvanex.appcloud.core.event;

import android.os.Handler;
import android.os.Looper;

/** Runs the browser's queued actions in order on the UI thread, after the work already queued there. */
public final class ActionManager {
	public interface ActionCallback {
		void execute();
	}

	/**
	 * Bound to the main looper whatever thread builds it, so enqueue works from any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void enqueue(final ActionCallback action) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				action.execute();
			}
		});
	}
}
