/*
 * Shows a column as date tabs, each backed by a ZjCategoryDetailsFragment for one date. setupTabs
 * takes display labels and matching dates from DateUtil using the same count argument, then
 * renames the last label. setupPager then builds a pager whose pages are created on first request
 * and kept in five fields. The pager opens on the last tab, and swipes and tab taps keep the tab
 * bar and the pager in step. The header's back view calls the optional TabBackListener.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.application.BaseFragment;
import com.base.util.DateUtil;
import com.jalnotor.sdk.column.ColumnBean;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.TabFrameLayout;

@SuppressLint("ValidFragment")
public class VodTabFragment extends BaseFragment implements View.OnClickListener,
		TabFrameLayout.TabSelectListener {

	private static final String LOG_TAG = "FragmentVODforFM";
	private View rootView = null;

	private ColumnBean column = null;
	private View upLineView = null;

	private TabFrameLayout tabMenu;
	private ViewPager viewPager;

	// 播放页
	private LinearLayout playLayout;
	private String[] tabTitles;
	private String[] tabDates;
	private ZjCategoryDetailsFragment firstPage;
	private ZjCategoryDetailsFragment secondPage;
	private ZjCategoryDetailsFragment thirdPage;
	private ZjCategoryDetailsFragment fourthPage;
	private ZjCategoryDetailsFragment fifthPage;

	public VodTabFragment() {
	}

	/**
	 * Without a listener, taps on the back view do nothing.
	 */
	public VodTabFragment(ColumnBean column) {
		this.column = column;
	}

	private TabBackListener backListener;

	public interface TabBackListener {
		void onBack();
	}

	public VodTabFragment(ColumnBean column,TabBackListener backListener) {
		this.column = column;
		this.backListener=backListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once per view lifetime. onDestroyView nulls rootView, so the next call rebuilds
		// the view and the tabs.
		if (rootView == null) {

			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.ysj_vod_fm, null);
			upLineView = rootView.findViewById(R.id.up_line);
			UpLine upLine = new UpLine(upLineView, this);
			upLine.mTxtVText.setText(column.getTitle());
			upLine.mImgQr.setVisibility(View.GONE);
			upLine.mImgSearch.setVisibility(View.GONE);
			upLine.parentLayut.setVisibility(View.GONE);

			bindViews();
			setupTabs();

		}
		return rootView;
	}

	private void setupTabs() {
		// Both arrays use the same arguments, so tabTitles[i] labels the date in tabDates[i]. The
		// last title is then replaced with a fixed label.
		tabTitles = DateUtil.getFormattedDateLabels(true, 4,"MM月dd日");
		tabTitles[tabTitles.length - 1]="今日";

		tabDates = DateUtil.getFormattedDateLabels(true, 4,"yyyy-MM-dd");

		tabMenu.setTabTitles(tabTitles);

		// 点击事件
		tabMenu.setPageTabControl(this);
		setupPager();
	}

	public void setupPager() {
		// Looked up again here, so setupPager does not depend on bindViews having set it.
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_vod_content);

		viewPager
				.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

					@Override
					public int getCount() {
						return tabTitles.length;
					}

					@Override
					public Fragment getItem(int position) {
						Fragment fragment = null;
						switch (position) {
						case 0:
							if (firstPage == null) {
								firstPage = new ZjCategoryDetailsFragment(
										tabDates[position]);
							}
							fragment = firstPage;
							break;
						case 1:
							if (secondPage == null) {
								secondPage = new ZjCategoryDetailsFragment(
										tabDates[position]);
							}
							fragment = secondPage;
							break;
						case 2:
							if (thirdPage == null) {
								thirdPage = new ZjCategoryDetailsFragment(
										tabDates[position]);
							}
							fragment = thirdPage;
							break;
						case 3:
							if (fourthPage == null) {
								fourthPage = new ZjCategoryDetailsFragment(
										tabDates[position]);
							}
							fragment = fourthPage;
							break;
						case 4:
							if (fifthPage == null) {
								fifthPage = new ZjCategoryDetailsFragment(
										tabDates[position]);
							}
							fragment = fifthPage;
							break;
						}
						return fragment;
					}
				});
		// Opens on the last tab, the one relabelled in setupTabs, and marks the same tab in the
		// tab bar.
		viewPager.setCurrentItem(tabTitles.length - 1);

		tabMenu.selectTab(tabTitles.length - 1);
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
	}

	public void bindViews() {
		tabMenu = (TabFrameLayout) rootView.findViewById(R.id.tab_menu);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_vod_content);

		// 下面是播放页
		playLayout = (LinearLayout) rootView.findViewById(R.id.fm_play_layout);

		// The play panel from the shared layout stays hidden; nothing in this class shows it.
		playLayout.setVisibility(View.GONE);
	}


	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(LOG_TAG, "onDestroyView");
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {

		Log.i(LOG_TAG, "onPause");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(LOG_TAG, "onKeyDown");
		// No key is handled, so this always returns false.
		boolean flag = false;
		switch (keyCode) {

		}
		return flag;
	}

	@Override
	public void onResume() {
		Log.i(LOG_TAG, "onResume");
		if (isAdded()) {

		}

		super.onResume();
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left:
			if(backListener!=null){

				backListener.onBack();
			}
			break;
		default:
			break;
		}

	}

	public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab bar in step when the user swipes between dates.
			tabMenu.selectTab(arg0);

		}

	}

	@Override
	public void onTabSelected(int index) {
		// Nothing happens when the tapped tab is already the current page.
		if (index != viewPager.getCurrentItem()) {
			tabMenu.selectTabItem(tabMenu.tabItems[index]);
			viewPager.setCurrentItem(index);
		}
	}

}
