/*
 * Screen that hosts FragmentNavigation in the contenter layout and colours the status bar with the
 * main app colour. When MyApplication.topDrawable is set, the status bar is restyled through
 * BarUtils and that drawable becomes the container's background.
 */
package com.quabera.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.base.application.ActivityBase;
import com.base.application.MyApplication;
import com.base.util.BarUtils;
import com.quabera.ui.navigation.FragmentNavigation;
import com.privenor.niceplay.jxysj.R;

public class NavActivity extends ActivityBase {
	/**
	 * View.setBackground needs API 16, which is why the NewApi lint check is suppressed here.
	 */
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_nav);
		BarUtils.setStatusBarColor(this,getResources().getColor(R.color.ysj_uhd_maincolor));
		FragmentNavigation fragment = new FragmentNavigation();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.contenter, fragment);
		transaction.commit();
		// Any exception from the optional background step is only printed, so the screen still
		// opens with the navigation fragment in place.
		try {
			if (null != MyApplication.topDrawable) {
				BarUtils.setStatusBar(this);
				findViewById(R.id.contenter).setBackground(MyApplication.topDrawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
