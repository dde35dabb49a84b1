/*
 * Builds one ZoomImageView per image path, hands the list to the owning GroupFragment as its
 * gallery, and loads each image asynchronously with Universal Image Loader. As each load
 * completes, the callback records that image's index in position. It then stores a blurred copy of
 * the bitmap under Left, Middle or Right and asks the owner to refresh.
 */
package com.obvanex.appcloud.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanex.appcloud.core.appui.clazz.ZoomImageView;
import com.obvanex.appcloud.layoutstyle.BitmapBlur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 记录图标集合的图标，每个集合有3张图
 * 
 */
public final class TabImageHolder
{

	// 当前加载完成的图片序号
	public int position;

	private static int defaultCount = 3;

	private DisplayImageOptions options;

	// tab中保存的三个图片
	public List<ZoomImageView> views = new ArrayList<ZoomImageView>();

	// 当前添加的图标
	public ZoomImageView currentView;

	public boolean firstLoad = true;

	// 保存加载成功的bitmap
	public HashMap<ImagePosition, Bitmap> bitmaps = new HashMap<ImagePosition, Bitmap>();

	public Context context;

	GroupFragment owner;
	
	public TabImageHolder(GroupFragment fragment)
	{
		context = fragment.context;
		owner = fragment;
	}

	public enum ImagePosition
	{
		Left, Middle, Right
	}

	/**
	 * For an empty array it does nothing and returns false. Otherwise it returns true after adding
	 * the new views to the existing list, which is not cleared between calls.
	 */
	public final boolean loadImages(String[] images)
	{

		boolean loaded = false;
		int len = images.length;
		if (len != 0)
		{

			for (int i = 0; i < len; i++)
			{
				currentView = new ZoomImageView(context);
				currentView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Captured as a string so each listener keeps its own index. The shared position
				// field is written only when that image finishes loading.
				final String position = String.valueOf(i);
				final String path = images[i];
				options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
						.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(path,
						currentView, options, new SimpleImageLoadingListener()
						{

							@Override
							public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{
								// position is set just before storeBitmap reads it, so these two
								// calls must stay in this order.
								TabImageHolder.this.setPosition(Integer
										.valueOf(position));
								TabImageHolder.this.storeBitmap(loadedImage);

							}

							@Override
							public final void onLoadingStarted(String imageUri, View view)
							{
							}
						}, new ImageLoadingProgressListener()
						{

							@Override
							public final void onProgressUpdate(String imageUri, View view, int current, int total)
							{

							}
						});

				views.add(currentView);
			}

			owner.setGalleryImages(views);
			loaded = true;
		}

		return loaded;

	}

	public final void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * 按位置（左、中、右）保存加载好的bitmap
	 */
	public final HashMap<ImagePosition, Bitmap> storeBitmap(Bitmap bitmapToShow)
	{

		// Only indexes 0, 1 and 2 are stored. A fourth or later image is left out of the map, but
		// the owner is still asked to refresh.
		if (position == 0)
		{
			bitmapToShow = blurBitmap(bitmapToShow);

				bitmaps.put(ImagePosition.Left, bitmapToShow);

		} else if (position == 1)
		{

			bitmapToShow = blurBitmap(bitmapToShow);

				bitmaps.put(ImagePosition.Middle, bitmapToShow);

		} else if (position == 2)
		{

			bitmapToShow = blurBitmap(bitmapToShow);

				bitmaps.put(ImagePosition.Right, bitmapToShow);

		}

		owner.requestGalleryRefresh();

		return bitmaps;
	}

	private static Bitmap blurBitmap(Bitmap src)
	{

		// A null bitmap is passed through without blurring.
		if (src == null)
			return null;

		return BitmapBlur.blur( src );

	}

}
