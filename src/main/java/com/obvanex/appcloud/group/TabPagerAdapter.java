/*
 * Serves a fixed list of BaseTabFragment objects to a ViewPager and treats every position as
 * changed on each data-set refresh.
 */
package com.obvanex.appcloud.group;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter {

	protected ArrayList<BaseTabFragment> fragments;
	protected FragmentManager fragmentManager;
	public String title = null;

	public TabPagerAdapter(FragmentManager fm, ArrayList<BaseTabFragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public final Fragment getItem(int i) {

		return fragments.get(i);
	}

	@Override
	public final int getItemPosition( Object object )
	{
		// POSITION_NONE makes the ViewPager drop and re-instantiate every item after
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
	
	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final Object instantiateItem( ViewGroup container, int position )
	{

		// The base class reuses a fragment already registered in the FragmentManager for this
		// position and calls getItem only when none exists.
		BaseTabFragment fragment = (BaseTabFragment) super.instantiateItem( container, position );

		title = null;

		return fragment;
	}
}
