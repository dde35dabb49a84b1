/*
 * Looks up a drawable in the app's own package by resource name, returning null when getIdentifier
 * finds none (id 0).
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名称加载应用自带的drawable("drawable://name"中的name)
 */
public final class DrawableLoader {

	private DrawableLoader() {
	}

	/** 没有该资源时返回null */
	public static Drawable load(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id);
	}
}
