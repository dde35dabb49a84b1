package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.widget.ImageView;

/** A page image of the discover carousel: TabImageHolder loads into it, ZoomPagerAdapter pages it. */
public class ZoomImageView extends ImageView {
	/**
	 * There is only this constructor, so it is built in code and not inflated from a layout.
	 */
	public ZoomImageView(Context context) {
		super(context);
	}
}
