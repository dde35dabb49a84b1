package com.obvanex.appcloud.core.control.exit;

import com.obvanex.appcloud.activity.AppcloudActivity;

/** Told when the app exits. */
public interface ExitCallback {
	void onExit(AppcloudActivity activity);
}
