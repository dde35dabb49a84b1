/*
 * A tab that shows a web page inside a BrowserView, keyed by the fragment's url. onCreateView
 * builds the layout once and re-attaches the same BrowserView below the toolbar image, reusing a
 * web view already created for the url. When the tab becomes visible, it registers itself with the
 * activity and the shared connector, may ask the activity's data loader to load the url, and then
 * shows or opens the page. markNeedsReload sets a flag that forces that load the next time the tab
 * is shown.
 */
package com.obvanex.appcloud.group;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.AppcloudWebview;
import com.obvanex.appcloud.core.layout.BrowserView;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;

public final class BrowserFragment extends BaseTabFragment {

	public BrowserFragment(AppcloudActivity activity, String title) {
		super((byte) 0);
		this.title = title;
		this.activity = activity;

	}

	public RelativeLayout container;
	public ImageView toolGround;
	protected View rootView;
	protected String url = "http://www.baidu.com";

	public boolean needsReload;

	public String title;
	public AppcloudActivity activity;

	public BrowserFragment() {

	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments replace the default url. If a bundle is present but has no "url_arg", url
		// becomes null.
		Bundle arg = getArguments();
		if (null != arg) {
			url = arg.getString("url_arg");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		// The inflated root is kept across view re-creation, so the lookups and the toolbar height
		// run only once: 85 dp when uiStyle is above 30, else 100 dp.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.group_viewpager_single,
					parent, false);
			container = (RelativeLayout) rootView
					.findViewById(R.id.container_y);
			toolGround = (ImageView) rootView.findViewById(R.id.tool_ground);

			if (AppConfig.uiStyle > 30) {
				toolGround.getLayoutParams().height = DisplayUtils
						.dpToPx(85);
			} else {
				toolGround.getLayoutParams().height = DisplayUtils
						.dpToPx(100);
			}


		}

		if (null == webLayout) {

			webLayout = new BrowserView(activity);

		}
		if( webLayout.findView(url) == null )
		{
			
			Log.d("TAG", "BrowserFragment : new create webview "+url );
			
			webLayout.createView( url );
		}
		else
		{
			Log.d("TAG", "BrowserFragment : show webview "+url );
			webLayout.showView( webLayout.findView(url) , url );
		}

		// A view can have only one parent, so the BrowserView is detached from wherever it was
		// (usually this same container) before it is added again.
		if (null != webLayout.getParent()) {
			((ViewGroup) webLayout.getParent()).removeView(webLayout);
		}

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relParams.addRule(RelativeLayout.BELOW, R.id.tool_ground);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		container.addView(webLayout, relParams);

		// Detaches a root kept from an earlier onCreateView, so it can be returned and attached
		// again.
		if (null != rootView.getParent()) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		loadContent();

		return rootView;
	}

	@Override
	public final void onStart() {
		
		super.onStart();
	}

	@Override
	public final void onDestroyView() {
		
		super.onDestroyView();
	}

	@Override
	public final void onResume() {

		super.onResume();

		// This compares references, not contents, so it matches only when name was set from this
		// same url object in setUserVisibleHint.
		if (connector.name == url ) {
			AppConfig.nodeRefreshNeeded = true;
			AppConfig.pageReloadNeeded = true;
			AppConfig.skipInitialLoad = false;
			activity.uiManager.groupManager.refreshNode();
		}

	}

	@Override
	public final void onPause() {
		
		super.onPause();
	}

	@Override
	public final void onHidden() {
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// This runs after the base class has set wasVisible and called loadContent. Both activity
		// and connector must already be set, because both are dereferenced here.
		if (getUserVisibleHint()) {

			AppConfig.nodeRefreshNeeded = true;
			AppConfig.pageReloadNeeded = true;
			AppConfig.skipInitialLoad = false;

			activity.uiManager.groupManager.setCurFragment(this);
			// Storing the same string object lets onResume's reference check match this tab.
			connector.name = url;
			activity.layoutController = webLayout;

			// A data load happens when state is 1 with a non-null url, or when markNeedsReload was
			// called. The flag is then cleared, so the forced load happens only once.
			if ((url != null && connector.state == 1) || needsReload)// 当state=1，且url不等于空时
			{

				activity.dataLoader.load(url, null);
				needsReload = false;
			}

			// A single child means onCreateView has already put the BrowserView into the
			// container.
			if ((container != null) && (container.getChildCount() == 1)) {

				if (webLayout.findView(url) != null)
				{

					webLayout.showView(webLayout.refreshWebView, url);
					webLayout.setVisibility(View.VISIBLE);

				} else {

					webLayout.openUrl(url);

				}

			}

		}
	}

	@Override
	public final boolean markNeedsReload() {
		// Only records the request, and the result is always false. The reload runs the next time
		// this tab becomes visible.
		needsReload = true;
		return false;
	}

	@Override
	public final void loadContent() {

		if (webLayout != null) {

			if (webLayout.refreshWebView != null) {
				loaded = webLayout.refreshWebView.isLoaded();

				// Loads only while the tab is visible and the page is not yet loaded, so repeated
				// showings do not reload a loaded page.
				if (wasVisible && !loaded) {

					((AppcloudWebview) webLayout.refreshWebView.getWebView()).loadUrl(url);
				}
			}
		}

	}

}
