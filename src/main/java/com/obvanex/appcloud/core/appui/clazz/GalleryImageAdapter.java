/*
 * Feeds a Gallery with one fixed-size image cell per JSON item and loads each item's "url" through
 * the Universal Image Loader with memory and disk caching. A listener shows a bundled placeholder
 * while the picture loads. When the picture arrives, the listener swaps in the loaded bitmap. Both
 * pass through DisplayUtils.adjustBitmap first.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

public final class GalleryImageAdapter extends JsonListAdapter {

	/**
	 * Built once in the constructor and shared by every cell.
	 */
	private DisplayImageOptions imageOptions;

	public GalleryImageAdapter(AppcloudActivity activity) {
		super(activity);
		imageOptions = createOptions();
	}

	private DisplayImageOptions createOptions() {
		synchronized (this) {
			// imageOptions has no initializer, so this is true on the constructor's call; the lock
			// keeps a second caller from building another set.
			if (imageOptions == null) {
				imageOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
		}
		return imageOptions;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;

		if (convertView == null) {
			imageView = new ImageView(activity);
			// Cells are 48dp wide and one and a half times as tall with integer halving: if
			// dpToPx(48) is 96, the cell is 96 by 96 + 48 = 144 pixels.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					DisplayUtils.dpToPx(480 / 10), DisplayUtils.dpToPx(480 / 10) + DisplayUtils.dpToPx(480 / 10) / 2));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}

		JSONObject item = JsonUtils.getObjectAt(items, position);
		// The JSON item rides on the cell as its tag, so the item behind a cell can be read from
		// the view.
		imageView.setTag(item);
		String uri = JsonUtils.getString(item, "url", null);
		// A new listener per call; the loader passes the cell to each callback, so the listener
		// keeps no view of its own.
		AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(uri, imageView, imageOptions, listener, null);
		return imageView;
	}

	// Shows the default picture while loading and the adjusted bitmap once loaded
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View imageView) {
			Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(),
					 R.drawable.default_load_new);
			defaultBitmap = DisplayUtils.adjustBitmap(defaultBitmap);
			((ImageView) imageView).setImageBitmap(defaultBitmap);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Bitmap bitmap = DisplayUtils.adjustBitmap(loadedImage);
			((ImageView) view).setImageBitmap(bitmap);
			((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}


		
}
