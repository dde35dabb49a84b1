package com.obvanex.appcloud.core.control;

import com.obvanex.appcloud.activity.AppcloudActivity;

/** The window that opened a page for a result (request code 1) and its script callback. */
public final class CallbackHolder {
	/**
	 * One instance per process; a new request overwrites the window and callback of the previous
	 * one.
	 */
	private static final CallbackHolder instance = new CallbackHolder();
	public AppcloudActivity activity;
	public String callback;

	public static CallbackHolder getInstance() {
		return instance;
	}
}
