/*
 * Drives the "sharebar" bottom panel. Whichever of setContent or setAttribute first finds no panel
 * decides its type and appends it to the end of the bottom section. Later calls reuse that panel
 * and load data or apply style on the UI thread. On a new style the reference is dropped, so the
 * next call builds a fresh panel.
 */
package com.obvanex.appcloud.core.appui.api;

import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.layout.FooterView;
import com.obvanex.appcloud.core.layout.PagedShareLayout;
import com.obvanex.appcloud.core.layout.SectionLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePanelAPI extends ToolPanelAPI {
	public static final String INTERFACE_NAME = "sharebar";
	private static final String TAG = "SharePanelAPI";
	
	public SharePanelAPI(AppcloudActivity act) {
		super(act);
	}
	
    public WebInterface getInheritInterface(WebView node) {
		return null;
	}

	public WebInterface getNewInterface(WebView nodeWebview) {
		return null;
	}
	
	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	@Override
	public void setContent(final JSONArray array) {
		// The base call marks content as initialised before any view work, so hasContentInited
		// turns true even on the first call.
		super.setContent(array);
		// If content comes first, the panel is a FooterView (the paged tab bar) at the end of the
		// bottom section.
		if (mToolbarPanel == null) {
			mToolbarPanel = new FooterView(mActivity);
			mLayout.addViewToSection(SectionLayout.bottomTag, -1, mToolbarPanel.container);
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mToolbarPanel.loadData(array);
			}
		});
	}

	@Override
	public void setAttribute(final JSONObject object) {
		super.setAttribute(object);
		// When attributes arrive first, the panel is a PagedShareLayout, and the base hasColumn
		// then always returns -1 because it only searches a FooterView.
		if (mToolbarPanel == null) {
			mToolbarPanel = new PagedShareLayout(mActivity);
			mLayout.addViewToSection(SectionLayout.bottomTag, -1, mToolbarPanel.container);
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToolbarPanel.applyStyle(object);
			}
		});
	}
	
	@Override
	public void onGotNewStyle() {
		super.onGotNewStyle();
		// The base class has already detached the old container; dropping the reference lets the
		// next call choose the panel type again.
		mToolbarPanel = null;
	}

	@Override
	public void setStyle(final JSONObject object,final JSONArray array) {
		// Attributes go first, so with no existing panel this always produces a PagedShareLayout,
		// which then also receives the content.
		setAttribute(object);
		setContent(array);
	}
}
