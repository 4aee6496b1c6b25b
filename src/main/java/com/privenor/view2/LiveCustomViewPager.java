/*
 * Measures a pager so that it is at least as tall as the display height minus 212 dp, or as tall
 * as the adapter's current page if that page is taller. On each measure pass, onMeasure measures
 * the primary view with no height limit and then compares the result with the height taken from
 * the screen. The adapter must be a LiveMediaPagerAdapter, or the cast in onMeasure fails.
 */
package com.privenor.view2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.privenor.jxysj.livemedia.LiveMediaPagerAdapter;
import com.privenor.jxysj.util.LogUtil;
import com.privenor.jxysj.util.LogUtil.LEVEL;

public class LiveCustomViewPager extends ViewPager {

	private static final String TAG = "LiveCustomViewPager";

	private static final int HEIGHT_DP = 212;

	private Context context;
	private int locationX = -1;
	private int locationY = -1;

	public LiveCustomViewPager(Context context) {
		super(context);
		this.context = context;
	}

	public LiveCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getAvailableHeight(context);
	}

	/**
	 * Subtracts the fixed band from the full display height; a 1920-pixel display at density 3.0
	 * gives 1920 - 636 = 1284. It also stores the view's window position in locationX and
	 * locationY.
	 */
	private int getAvailableHeight(Context context) {
		int[] location = new int[2];
		int[] location2 = new int[2];
		this.getLocationInWindow(location);
		this.getLocationOnScreen(location2);
		locationX = location[0];
		locationY = location[1];
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight() - getDpHeight();
		LogUtil.log(LEVEL.INFO, TAG, "window's height is : " + wm.getDefaultDisplay().getHeight() + " ", false);
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = heightMeasureSpec;
		View firstChild = ((LiveMediaPagerAdapter) getAdapter()).getPrimaryView();
		if (firstChild != null) {
			firstChild.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = firstChild.getMeasuredHeight();
		}
		int myHeight = getAvailableHeight(context);
		if (myHeight > height) {
			height = myHeight;
		}
		LogUtil.log(LEVEL.INFO, TAG, "viewpager height is :" + height, false);
		// AT_MOST caps the pager at the chosen height but still lets it measure smaller.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Converts 212 dp to pixels by the display density and truncates; at density 2.0 this gives
	 * 424.
	 */
	private int getDpHeight() {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (HEIGHT_DP * scale);
	}
}
