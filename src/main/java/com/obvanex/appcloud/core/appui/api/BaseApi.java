package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.core.layout.SectionLayout;
import com.obvanex.appcloud.layoutstyle.SchemaProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the page bridge objects: the hosting activity's parts and the lifecycle hooks
 * AppUiManager passes on. The fields are set here, before the subclasses' field initialisers run.
 */
public abstract class BaseApi implements WebInterface {
	protected AppcloudActivity mActivity;
	protected SectionLayout mLayout;
	/** The page that gets the script callbacks. */
	protected BrowserView mBrowserDiv;
	protected SchemaProcessor mSchemaProcessing;

	/**
	 * Copied once from the activity, so its layout, layoutController and appLauncher must exist
	 * before any bridge object is built. Later replacements are not seen here.
	 */
	public BaseApi(AppcloudActivity activity) {
		mActivity = activity;
		mLayout = activity.layout;
		mBrowserDiv = activity.layoutController;
		mSchemaProcessing = activity.appLauncher;
	}

	public AppcloudActivity getCtx() {
		return mActivity;
	}

	/**
	 * The hooks do nothing here, so each subclass overrides only those it needs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume(AppcloudActivity activity) {
	}

	public void onPause(AppcloudActivity activity) {
	}

	public void onStop(AppcloudActivity activity) {
	}

	public void onDestroy(AppcloudActivity activity) {
	}

	/** Runs before a new layout style is applied. */
	public void onGotNewStyle() {
	}

	/**
	 * By default the style and content are ignored.
	 */
	public void setStyle(JSONObject style, JSONArray content) {
	}
}
