package com.obvanex.appcloud.core.appui.clazz;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.SectionLayout;

/** Base of the native UI parts (splash, players, panels): the activity and its section layout. */
public class AppUiBase {
	public AppcloudActivity activity;
	public AppcloudActivity appActivity;
	public SectionLayout appLayout;

	public AppUiBase(AppcloudActivity activity) {
		this.activity = activity;
		// Both fields name the same activity.
		this.appActivity = activity;
		// Read once, so activity.layout must be set before any part is built.
		this.appLayout = activity.layout;
	}
}
