package com.obvanex.appcloud.core.control.exit;

import com.obvanex.appcloud.activity.AppcloudActivity;

/** Told when its window ends. */
public interface ExitCallback {
	/**
	 * Receives the window that is ending.
	 */
	void onExit(AppcloudActivity activity);
}
