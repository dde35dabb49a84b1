/*
 * Sets the section layout's background from a style JSON: an image from a drawable name, the
 * bitmap cache or a network load, covered by a mask colour layer. setBackground picks the source
 * and apply builds the drawable. A built-in or cached image shows at once, while a downloaded one
 * replaces the background only when it arrives.
 */
package com.obvanex.appcloud.core.appui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.AppUiBase;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.DrawableLoader;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.LayoutStyle;

import org.json.JSONObject;

/**
 * The app's background behind all sections: the layout's "bgimage" (a URL or drawable://name) with
 * its "mask" colour laid over it.
 */
public class AppBackground extends AppUiBase {

	public AppBackground(AppcloudActivity activity) {
		super(activity);
	}

	public void setBackground(String styleJson) {
		JSONObject style = JsonUtils.parseObject(styleJson);
		String image = JsonUtils.getString(style, LayoutStyle.bgImageKey, "");
		int mask = AppConfig.parseColor(JsonUtils.getString(style, LayoutStyle.maskKey, null));
		// A -2 from parseColor becomes a transparent mask, so the image shows uncovered.
		final int maskColor = mask == -2 ? Color.TRANSPARENT : mask;
		if (image.length() == 0) {
			apply(null, maskColor);
		} else if (image.startsWith(AppConfig.drawablePrefix)) {
			apply(DrawableLoader.load(activity, image.substring(AppConfig.drawablePrefix.length())), maskColor);
		} else {
			Bitmap cached = BitmapCache.getInstance(activity).get(image);
			if (cached != null) {
				apply(new BitmapDrawable(activity.getResources(), cached), maskColor);
			} else {
				// On a cache miss the load runs asynchronously, and a null result leaves the
				// current background as it was.
				new ImageLoadTask(activity, appLayout, true, 0, 0, false, new HttpHelper.ResultListener() {
					@Override
					public void onComplete(Object result, Object tag) {
						if (result != null) {
							apply(new BitmapDrawable(activity.getResources(), (Bitmap) result), maskColor);
						}
					}
				}).execute(image);
			}
		}
	}

	private void apply(Drawable image, int maskColor) {
		// The mask is the upper layer, drawn over the image; with no image, the mask colour alone
		// fills the layout.
		appLayout.setBackgroundDrawable(image == null ? new ColorDrawable(maskColor)
				: new LayerDrawable(new Drawable[] { image, new ColorDrawable(maskColor) }));
	}
}
