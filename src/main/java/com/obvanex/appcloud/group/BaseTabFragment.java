/*
 * Abstract base for the fragments shown as pager tabs. It records whether the tab is visible to
 * the user and calls the subclass's loadContent each time the tab becomes visible. It also lets
 * callers show or hide the content view. Subclasses supply loadContent, markNeedsReload and
 * onHidden.
 */
package com.obvanex.appcloud.group;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageSwitcher;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.BrowserView;

import java.lang.ref.WeakReference;

public abstract class BaseTabFragment extends Fragment {
	public BaseTabFragment() {
	}

	/**
	 * The parameter only selects this overload. Each call adds one to the static
	 * GroupSizes.fragmentCount, which the no-argument constructor leaves unchanged.
	 */
	public BaseTabFragment(byte marker) {

		GroupSizes.fragmentCount++;
		Log.e("DD", "adapter count=" + GroupSizes.fragmentCount);
	}
	
	public String		tabTitle;
	public String		tabUrl			= null;
	public BrowserView	webLayout;
	protected boolean	loaded;			// webview 是否load数据
	protected boolean	wasVisible;		// 是否显示给用户
	public ClickViewPager	viewPager;		// 切换卡切换时候 用到的vp 对象
	/**
	 * Keeps only a weak reference, so a queued message does not keep the activity alive.
	 * handleMessage returns early once the activity has been collected.
	 */
	public static class ActivityHandler extends Handler
	{
		protected WeakReference<AppcloudActivity>	activityRef;
		
		
		public ActivityHandler(AppcloudActivity activity)
		{
			activityRef = new WeakReference<AppcloudActivity>(activity);
			
		}

		@Override
		public void handleMessage(Message msg)
		{
			AppcloudActivity activity= activityRef.get();
			if(activity == null)
			{
				return;
			}
			
		}
	}

	public TabImageHolder	imageHolder;
	public ImageSwitcher	imageSwitcher;
	public ActivityHandler handler;
	public UIServiceConnector connector;

	public abstract boolean markNeedsReload();

	public abstract void onHidden();

	/** Shows or hides the fragment's content (ActWebClient, when the index or a focus page loads). */
	public void onShow() {
		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
	}

	public void onHide() {
		if (getView() != null) {
			getView().setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);

		// Subclasses that override this call super first, so wasVisible is already set when
		// loadContent runs.
		if (getUserVisibleHint()) {
			wasVisible = true;
			loadContent();

		} else {
			wasVisible = false;
		}
	}

	public abstract void loadContent();



}
