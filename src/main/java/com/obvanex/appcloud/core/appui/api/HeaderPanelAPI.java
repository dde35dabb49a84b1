/*
 * Builds and styles the "header" toolbar panel as a MusicLayout placed in the layout's top
 * section. The panel is created lazily by whichever of setAttribute or setContent runs first. All
 * view work is posted to the UI thread, so posts run in the order the calls were made.
 * onGotNewStyle drops the panel so the next style builds a new one.
 */
package com.obvanex.appcloud.core.appui.api;

import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.WebInterface;
import com.obvanex.appcloud.core.layout.MusicLayout;
import com.obvanex.appcloud.core.layout.SectionLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeaderPanelAPI extends ToolPanelAPI{
	
	private static final String TAG = "HeaderPanelAPI";

	private static final String INTERFACE_NAME = "header";
	
	public HeaderPanelAPI(AppcloudActivity activity) {
		super(activity);
	}
	
	
	public WebInterface getInheritInterface(WebView webView) {
		return null;
	}
	
	public WebInterface getNewInterface(WebView webView) {
		return null;
	}
	
	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}
	
	@Override
	public void setStyle(final JSONObject style, final JSONArray content) {
		setAttribute(style);
		setContent(content);
	}

	@Override
	public void setContent(final JSONArray content){
		super.setContent(content);
		// Only the first call creates the panel and queues its insertion into the top section.
		// Later calls reuse it.
		if ((mToolbarPanel == null))
		{
			mToolbarPanel = new MusicLayout(mActivity);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mLayout.addViewToSection(SectionLayout.topTag, -1,mToolbarPanel.container);
				}
			});
		}
		// Queued after the insertion post, so data is loaded into a panel that is already
		// attached.
		mActivity.runOnUiThread
		(
			new Runnable()
			{
				public void run()
				{
					mToolbarPanel.loadData(content);
					mLayout.invalidate();
				}
			}
			);
	}
	
	@Override
	public void setAttribute(final JSONObject attributes) {
		super.setAttribute(attributes);
		if (mToolbarPanel == null) {
			mToolbarPanel = new MusicLayout(mActivity);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mLayout.addViewToSection(SectionLayout.topTag, -1,mToolbarPanel.container);
				}
			});
		}
		// Styling is queued after any pending insertion of a newly created panel.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mToolbarPanel.applyStyle(attributes);
			}
		});
	}
	
	@Override
	public void onGotNewStyle() {
		super.onGotNewStyle();
		// Clearing the reference makes the next setAttribute or setContent create and insert a new
		// panel.
		mToolbarPanel = null;
	}
}
