/*
 * Pages a list of ZoomImageView objects in a ViewPager, using each view itself as the page key.
 * Every page is forced to rebuild after a data-set change.
 */
package com.obvanex.appcloud.group;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obvanex.appcloud.core.appui.clazz.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public final class ZoomPagerAdapter extends PagerAdapter
{
	public List<ZoomImageView> images = new ArrayList<ZoomImageView>(3);

	int pendingUpdates = 0;

	public ZoomPagerAdapter(List<ZoomImageView> images)
	{
		this.images = images;
	}

	@Override
	public final int getCount()
	{
		return images.size();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public final void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView(images.get(position));
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position)
	{

		// Any exception from addView is ignored, and the view is still returned as the page key.
		try
		{
			((ViewPager) container).addView(images.get(position));

		} catch (Exception e)
		{
		}

		return images.get(position);
	}

	@Override
	public final void restoreState(Parcelable state, ClassLoader loader)
	{
	}

	@Override
	public final Parcelable saveState()
	{
		return null;
	}

	@Override
	public final void startUpdate(View container)
	{
	}

	@Override
	public final void finishUpdate(View container)
	{
	}

	@Override
	public final int getItemPosition(Object object)
	{
		// After notifyDataSetChanged, the next getCount() lookups answer POSITION_NONE. With 3
		// images, three lookups force re-creation, then the default answer applies again.
		if (pendingUpdates > 0)
		{
			pendingUpdates--;
			return POSITION_NONE;
		}

		return super.getItemPosition(object);
	}

	@Override
	public final void notifyDataSetChanged()
	{
		// Set before the base call, because that call queries getItemPosition for each page.
		pendingUpdates = getCount();
		super.notifyDataSetChanged();
	}
}
