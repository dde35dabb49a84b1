package com.obvanex.appcloud.core.layout;

import android.content.Context;

import com.obvanex.appcloud.core.appui.clazz.AppcloudWebview;
import com.obvanex.appcloud.core.appui.clazz.pulltorefreshbase.PullToRefreshBase;

/** A page WebView that reloads when pulled down at its top. */
public final class PullToRefreshWebView extends PullToRefreshBase<AppcloudWebview> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	@Override
	protected AppcloudWebview createRefreshableView(Context context) {
		return new AppcloudWebview(context, null);
	}

	public AppcloudWebview getWebView() {
		return refreshableView;
	}

	/** True once a page load was started in it. */
	public boolean isLoaded() {
		// An empty last load url means no load was started.
		return refreshableView.getLastLoadUrl().length() > 0;
	}

	@Override
	protected boolean isReadyForPull() {
		// Only at the very top, so a pull further down just scrolls the page.
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected void onRefresh() {
		refreshableView.reload();
	}
}
