/*
 * Header frame for the discover screen: it inflates the group layout into itself, keeps its page
 * pager with a white background, and overlays a 30dp-high horizontal tab scroller. The scroller's
 * top margin is `topOffset`, which is 55dp for UI styles above 30 and 70dp otherwise.
 */
package com.obvanex.appcloud.group;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.search.SyncHorizontalScrollView;

public final class GroupHeaderLayout extends FrameLayout {
	private LayoutInflater inflater;
	/**
	 * Distance in pixels from the header top to the tab scroller; it also sets the scroller's top
	 * margin.
	 */
	public float topOffset;

	public SyncHorizontalScrollView scrollView;
	public ViewPager pager;
	public AppcloudActivity activity;

	public GroupHeaderLayout(AppcloudActivity activity) {
		super(activity);
		this.activity = activity;
		if (AppConfig.uiStyle > 30) {
			topOffset = DisplayUtils.dpToPx(55);
		} else {
			topOffset = DisplayUtils.dpToPx(70);
		}

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.group, this);
		pager = (ViewPager) findViewById(R.id.findpager);

		scrollView = new SyncHorizontalScrollView(this.activity, 1);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(30));
		scrollView.setFadingEdgeLength(3);
		pager.setBackgroundColor(Color.WHITE);
		params.topMargin = (int) topOffset;
		// Added after the inflated layout, so the scroller is drawn above the pager.
		addView(scrollView, params);


	}

}
