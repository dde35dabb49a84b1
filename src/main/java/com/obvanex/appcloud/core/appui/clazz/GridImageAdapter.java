/*
 * Fills a GridView with cells inflated from grid_image_item. Each cell shows an item's
 * "small_photo" cropped to fill it, plus a badge when the item's infos carry a positive "vip".
 * Cell size comes from itemWidth and itemHeight, which default to 120 and can be replaced through
 * setItemSize. getView takes the grid from its parent argument, and markStale makes the next call
 * take it again.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.download.ImageLoadTask;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GridImageAdapter extends JsonListAdapter {
	private GridView gridView;
	/**
	 * Set by markStale and cleared by the next getView, which then re-reads the grid from its
	 * parent.
	 */
	private boolean reloadPending;
	protected ArrayList<ImageLoadTask> imageTasks = new ArrayList<ImageLoadTask>();
	private LayoutInflater inflater = null;
	private DisplayImageOptions imageOptions;

	public GridImageAdapter(AppcloudActivity activity) {
		super(activity);
		// Default cell size in pixels until setItemSize replaces it.
		this.itemWidth = 120;
		this.itemHeight = 120;
		inflater = this.activity.getLayoutInflater();
		imageOptions = createOptions();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// take the grid from the parent on first use or after markStale()
		if (gridView == null || reloadPending) {
			reloadPending = false;
			gridView = (GridView) parent;
		}

		RelativeLayout rootView = null;
		ImageView smallPhoto, showVip;
		if (convertView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.grid_image_item, null);
			AbsListView.LayoutParams imageParams = new AbsListView.LayoutParams(
					itemWidth, itemHeight);
			rootView.setLayoutParams(imageParams);
		} else {
			rootView = (RelativeLayout) convertView;
		}
		smallPhoto = (ImageView) rootView.findViewById(R.id.imageview);
		showVip = (ImageView) rootView.findViewById(R.id.imageview_badge);
		smallPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

		JSONObject item = JsonUtils.getObjectAt(items, position);
		rootView.setTag(item);
		String smallPhotoUrl = JsonUtils.getString(item, "small_photo", null);
		JSONObject infos = JsonUtils.getObject(item, "infos");
		// A vip above 0 shows the badge; 0, the default passed in, hides it.
		int vipState = JsonUtils.getInt(infos, "vip", 0);
		showVip.setVisibility(vipState > 0 ? View.VISIBLE : View.GONE);
		// With resetViewBeforeLoading and showImageOnLoading, a recycled cell shows the grid
		// placeholder instead of its old photo until the new one loads.
		ImageLoader.getInstance().displayImage(smallPhotoUrl, smallPhoto, imageOptions);

		gridView.clearChildFocus(rootView);
		return rootView;
	}

	public final void markStale() {
		this.reloadPending = true;
	}

	private DisplayImageOptions createOptions() {
		synchronized (this) {
			if (imageOptions == null) {
				imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading( R.drawable.default_load_grid )
				.resetViewBeforeLoading(true)
				.considerExifParams(true)
				.cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			}
		}
		return imageOptions;
	}

}
