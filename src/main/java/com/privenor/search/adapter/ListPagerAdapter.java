package com.privenor.search.adapter;

import android.view.View;

import java.util.List;

/**
 * 每页一个View的ViewPager适配器,与PageListAdapter相同
 */
public class ListPagerAdapter extends PageListAdapter {

	/**
	 * Passes the pages straight to the PageListAdapter constructor.
	 */
	public ListPagerAdapter(List<View> pages) {
		super(pages);
	}
}
