/*
 * Serves a fixed list of fragments to a pager through FragmentStatePagerAdapter; page count and
 * order follow the list, and a null list yields no pages.
 */
package com.privenor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentStatePagerAdapter
{
	private ArrayList<Fragment> fragments;

	public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
	{
		super(fm);
		this.fragments = fragments;
		if (this.fragments == null)
		{
			this.fragments = new ArrayList<Fragment>();
		}
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

}
