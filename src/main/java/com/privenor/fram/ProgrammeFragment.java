/*
 * Pairs a time-shaft tab strip with a ViewPager of EpgFragment pages, one per date label, where
 * index DAY_COUNT is today. onTabSelected and ProgrammePageListener keep the strip and the pager
 * in step. On each switch, the shown page is asked to mark the programme at playIndex and
 * playStartUtc. Pages report plays through the shared PlayListener, which records that position.
 * playNextEpg and onNextDay continue playback through the same pages. Passing an EPG entry to the
 * constructor starts in playback rather than live mode and opens on that entry's day.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.base.application.BaseFragment;
import com.base.util.DateUtil;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.adapter.FragmentPageAdapter;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.TimerShaftFrameLayout;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ProgrammeFragment extends BaseFragment implements OnClickListener, TimerShaftFrameLayout.TimeShaftPageListener {
	public static final int DAY_COUNT = 7;
	private static final String TAG = "FragmentProgramme";
	private TimerShaftFrameLayout timeShaftLayout;
	private ViewPager pager;
	private View rootView = null;// 缓存Fragment view
	private ArrayList<Fragment> pages = new ArrayList<Fragment>();
	private String[] weekDays;
	private Refreshable callback = null;
	private int startIndex = 0;
	/**
	 * Index of the page on screen; DAY_COUNT is today's page.
	 */
	private int currentIndex = DAY_COUNT;// 当前页面索引
	private MediaBean mediaBean;
	private EPGBean epgBean;
	/**
	 * Day index and start time of what is playing, set by onPlayClick and defaulting to today in
	 * live mode.
	 */
	private int playIndex = DAY_COUNT;
	private long playStartUtc = 0;
	private boolean isLive = true;

	public ProgrammeFragment() {
		super();
	}

	public ProgrammeFragment(int index, Refreshable callback, MediaBean mediaBean, EPGBean epgBean) {
		super();
		this.startIndex = index;
		this.callback = callback;
		this.mediaBean = mediaBean;
		// A non-null entry switches the fragment out of live mode; without one it stays live on
		// today.
		if (epgBean != null) {
			this.epgBean = epgBean;
			isLive = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_live_programme, null);
			initTimeShaft();
			initPager();
		}
		return rootView;
	}

	public void initTimeShaft() {
		timeShaftLayout = (TimerShaftFrameLayout) rootView.findViewById(R.id.time_shaft);
		weekDays = DateUtil.getFormattedDateLabels(true, DAY_COUNT, "MM月dd日");
		timeShaftLayout.setDays(weekDays);
		timeShaftLayout.setIndex(currentIndex);
		timeShaftLayout.setPageTabControl(this);
	}

	/**
	 * 初始化viewpager
	 */
	public void initPager() {
		pager = (ViewPager) rootView.findViewById(R.id.vPager);
		pages.clear();
		for (int i = 0; i < weekDays.length; i++) {
			// Every page shares the media, entry, listener, start index and live flag, and
			// receives its own day index.
			pages.add(new EpgFragment(mediaBean, epgBean, i, playListener, startIndex, isLive));
		}
		pager.setAdapter(new FragmentPageAdapter(getActivity().getSupportFragmentManager(), pages));
		if (isLive) {
			currentIndex = DAY_COUNT;
		} else if (epgBean != null) {
			// 直播为今天,天数往前推
			long starttime = epgBean.getUtcMs();
			// Whole days from the entry's start to the end of today, rounded down. An entry
			// yesterday at 20:00 is about 28 hours back, giving 1 and index 6. An entry from today
			// gives 0 and index 7. A day count above DAY_COUNT makes the index negative, so it
			// falls back to today.
			long currenttime = DateUtil.parseDateTime(DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd")
					+ " 23:59:59");
			int day = (int) ((currenttime - starttime) / (24 * 3600 * 1000));
			currentIndex = currentIndex - day;
			if (currentIndex < 0) {
				currentIndex = DAY_COUNT;
			}
		}
		pager.setCurrentItem(currentIndex);
		timeShaftLayout.setIndex(currentIndex);
		pager.setOnPageChangeListener(new ProgrammePageListener());
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");

		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		return false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTabSelected(int index) {
		if (index >= weekDays.length) {
			currentIndex = weekDays.length - 1;
		} else if (index < 0) {
			currentIndex = 0;
		} else {
			currentIndex = index;
		}
		// Indexes are clamped to the labels before use, and the chosen page then marks the playing
		// programme.
		pager.setCurrentItem(currentIndex);
		((EpgFragment) pages.get(currentIndex)).selectEpgByTime(playIndex, playStartUtc, isLive);

	}

	public class ProgrammePageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Swipes keep the tab strip in step and mark the playing programme on the new page.
			currentIndex = position;
			timeShaftLayout.setIndex(currentIndex);
			((EpgFragment) pages.get(currentIndex)).selectEpgByTime(playIndex, playStartUtc, isLive);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Delegates to the page of the day being played, which may not be the page on screen.
	 */
	public void playNextEpg() {
		if (pages.size() > playIndex) {
			((EpgFragment) pages.get(playIndex)).playNextEpg(playIndex, playStartUtc, isLive);
		}
	}

	public interface PlayListener {

		public void onPlayClick(int dayIndex, long startUtc, boolean isLive);

		void onRefresh();

		void onNextDay();

	}

	/**
	 * Shared by all pages; its methods keep the play position that tab and page switches use for
	 * marking.
	 */
	private PlayListener playListener = new PlayListener() {

		@Override
		public void onPlayClick(int dayIndex, long startUtc, boolean isLive) {
			Log.i(TAG, "playclick index: " + dayIndex + " startUtc:" + startUtc + " isLive" + isLive);
			playIndex = dayIndex;
			playStartUtc = startUtc;
			ProgrammeFragment.this.isLive = isLive;
			((EpgFragment) pages.get(currentIndex)).selectEpgByTime(dayIndex, startUtc, isLive);
		}

		@Override
		public void onNextDay() {
			// Capped at today: playing past the end of today (index 7) moves to 8, then back to 7,
			// and today's first programme is played again.
			playIndex += 1;
			if (playIndex > DAY_COUNT) {
				playIndex = DAY_COUNT;
			}
			if (playIndex <= DAY_COUNT) {
				pager.setCurrentItem(playIndex);
				((EpgFragment) pages.get(playIndex)).playFirstEpg();
			}
		}

		// Re-marks the playing programme on the page currently shown.
		@Override
		public void onRefresh() {
			((EpgFragment) pages.get(currentIndex)).selectEpgByTime(playIndex, playStartUtc, isLive);
		}

	};

}
