/*
 * Base for the bottom tool panel APIs. It holds the mToolbarPanel that subclasses create, records
 * whether content was ever set, and detaches the panel's container from its parent on a new style.
 * setAttribute and setViewAttribute are empty hooks; an override of setContent must call super for
 * hasContentInited to turn true.
 */
package com.obvanex.appcloud.core.appui.api;

import android.view.ViewGroup;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.FooterView;
import com.obvanex.appcloud.core.layout.StyledLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ToolPanelAPI extends BaseApi {
	/**
	 * Set by setContent and never reset here, not even by onGotNewStyle.
	 */
	private boolean mContentInited = false;

	public ToolPanelAPI(AppcloudActivity act) {
		super(act);
	}

	public void setAttribute(JSONObject object) {}

	public void setContent(JSONArray array) {
		mContentInited = true;
	}
	
	public void setViewAttribute(JSONArray array) {}
	
	protected StyledLayout mToolbarPanel;

	@Override
	public void onGotNewStyle() {
		super.onGotNewStyle();
		if (mToolbarPanel != null) {
			// The container may not be attached, so removeView runs only when a parent exists; the
			// field itself stays set for subclasses to clear.
			ViewGroup parent = (ViewGroup)mToolbarPanel.container.getParent();
			if (parent != null) {
				parent.removeView(mToolbarPanel.container);
			}
		}
	}
	
	public boolean hasContentInited() {
		return mContentInited;
	}

	/** The tab id of the column whose filter matches href, or -1. */
	public int hasColumn(String href) {
		// With no panel, instanceof is false for null, so the result is -1 as well.
		return mToolbarPanel instanceof FooterView ? ((FooterView) mToolbarPanel).findTabIdByKey(href) : -1;
	}
}
