package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.net.AsyncImgLoadExt;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter for GridImageView: square-ish cells with a thumbnail from "small_photo" and a badge
 * shown when "infos.vip" is above 0.
 */
public final class GridImageAdapter extends JsonListAdapter {
	private GridView gridView;
	private boolean reloadPending;
	protected ArrayList<AsyncImgLoadExt> imageTasks = new ArrayList<AsyncImgLoadExt>();
	private LayoutInflater inflater = null;
	private c_2 imageOptions;

	public GridImageAdapter(AppcloudActivity activity) {
		super(activity);
		// Default size until setItemSize is called.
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
			// The parent must be a GridView, or this cast fails.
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

		JSONObject item = JsonUtils.getItem(items, position);
		rootView.setTag(item);
		String smallPhotoUrl = JsonUtils.getString(item, "small_photo", (String) null);
		JSONObject infos = JsonUtils.getObject(item, "infos");
		int vipState = JsonUtils.getInt(infos, "vip", 0);
		// A missing "vip" value counts as 0, which hides the badge.
		showVip.setVisibility(vipState > 0 ? View.VISIBLE : View.GONE);
		d_2.a().a(smallPhotoUrl, smallPhoto, imageOptions);

		gridView.clearChildFocus(rootView);
		return rootView;
	}

	public final void markStale() {
		this.reloadPending = true;
	}

	private c_2 createOptions() {
		synchronized (this) {
			if (imageOptions == null) {
				imageOptions = new c_2.a_2()
				.a( R.drawable.default_load_grid )
				.a()
				.b()
				.c()
				.e().a(Bitmap.Config.RGB_565).g();
			}
		}
		return imageOptions;
	}

}
