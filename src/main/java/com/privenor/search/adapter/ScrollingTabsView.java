package com.privenor.search.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * ViewPager上方可横向滚动的标签条:标签由ItemViewProvider生成,一页一个;
 * 点击标签翻到那一页,翻页时选中对应标签并滚动到可见处
 */
public class ScrollingTabsView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabsContainer;
	private ItemViewProvider adapter;
	private ViewPager pager;

	public ScrollingTabsView(Context context) {
		this(context, null);
	}

	public ScrollingTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// One horizontal row holds all tabs, because a HorizontalScrollView takes a single direct
		// child.
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ItemViewProvider adapter) {
		this.adapter = adapter;
		initTabs();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any page change listener already set on the pager.
		pager.setOnPageChangeListener(this);
		initTabs();
	}

	/**
	 * Runs after either setter. Tabs are built only once both the provider and the pager are set,
	 * and are rebuilt from scratch each time.
	 */
	private void initTabs() {
		tabsContainer.removeAllViews();
		if (adapter == null || pager == null) {
			return;
		}
		PagerAdapter pagerAdapter = pager.getAdapter();
		// A pager without an adapter gives no tabs.
		int count = pagerAdapter == null ? 0 : pagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The index is captured per tab, so each click goes to its own page.
			final int index = i;
			View tab = adapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setSelected(i == position);
		}
		// getChildAt returns null for a position outside the row, and then nothing scrolls.
		final View selected = tabsContainer.getChildAt(position);
		if (selected != null) {
			post(new Runnable() {
				@Override
				public void run() {
					// Posted so that left and width are read after layout. This centres the tab,
					// clamped at 0. Example: left 500, view 400, tab 100 scrolls to 500 - 150 =
					// 350.
					smoothScrollTo(Math.max(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0), 0);
				}
			});
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
