package com.obvanex.appcloud.group;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class TabPagerAdapter extends android.support.v4.app.e {

	protected ArrayList<BaseTabFragment> fragments;
	protected android.support.v4.app.c activity;
	public String title = null;

	public TabPagerAdapter(android.support.v4.app.c fm, ArrayList<BaseTabFragment> fragments) {
		super(fm);
		this.activity = fm;
		this.fragments = fragments;
	}

	/**
	 * Always returns the same prebuilt instance for position i.
	 */
	@Override
	public final Fragment a(int i) {

		String url = fragments.get(i).tabUrl;

		return fragments.get(i);
	}

	/**
	 * POSITION_NONE for every item makes notifyDataSetChanged recreate all pages.
	 */
	@Override
	public final int getItemPosition( Object object )
	{
		return -2; // POSITION_NONE
	}
	
	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final Object instantiateItem( ViewGroup container, int position )
	{

		BaseTabFragment fragment = (BaseTabFragment) super.instantiateItem( container, position );

		fragment.c();
		String lastTitle = title;
		title = null;

		return fragment;
	}
}
