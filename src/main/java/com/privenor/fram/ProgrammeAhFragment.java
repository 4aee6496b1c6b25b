/*
 * Shows a programme guide with a day strip, a channel list and a ViewPager holding one
 * EpgFragmentAH per day. Day clicks, page swipes, onTabSelected, channel clicks and selectMedia
 * update currentDay and currentChannel and call loadEpgAsync. loadEpgAsync fetches that day's EPG
 * on a background thread and posts it to the handler. The handler drops results whose day or
 * channel no longer match and gives the rest to the current day's page. Day index defaultDays is
 * today and lower indexes are earlier days. When the live-data listener reports all media loaded,
 * the channel adapter is refreshed and the EPG reloaded.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.base.application.BaseFragment;
import com.base.config.ConfigManager;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.util.DateUtil;
import com.base.widget.HorizontalListView;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.epg.EPGManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.adapter.ChannelAdapter;
import com.privenor.adapter.FragmentPageAdapter;
import com.privenor.adapter.ProgrammeDataAdapter;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.TimerShaftFrameLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ProgrammeAhFragment extends BaseFragment implements OnClickListener, TimerShaftFrameLayout.TimeShaftPageListener {
	private static final String TAG = "FragmentProgramme";
	private View rootView = null;// 缓存Fragment view
	private ViewPager pager;
	/**
	 * Takes the static defaultDays value at construction; initViews later recomputes it from the
	 * cached config.
	 */
	private int currentDay = defaultDays;
	private boolean dayRequested = false;
	private static int defaultDays = 5;
	private int currentChannel = 0;
	private String[] weekDays;
	private ArrayList<String> dayLabels = new ArrayList<String>();
	private ArrayList<Fragment> pages;
	private ArrayList<MediaBean> channels = new ArrayList<MediaBean>();
	private ArrayList<EPGBean> epgList = new ArrayList<EPGBean>();
	private LoadingDialog progressDialog = null;
	private MediaBean mediaBean;
	private Refreshable host = null;
	private static final int MSG_CHANNEL_DATA = 0;
	private static final int MSG_EPG_DATA = 1;
	private ListView channelListView;
	private HorizontalListView dayListView;
	private ProgrammeDataAdapter dayAdapter;
	private ChannelAdapter channelAdapter;
	/**
	 * Bound to the looper of the thread that constructs the fragment; background EPG loads post
	 * here so adapter and page updates run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANNEL_DATA:
				channelAdapter.setMediaList(channels);
				break;
			case MSG_EPG_DATA:
				showLoading(false);
				// Loading is hidden first, then stale results are dropped: a result for day 3 that
				// arrives after the user moved to day 4 is ignored.
				if (msg.arg1 != currentDay || msg.arg2 != currentChannel) {
					break;
				}
				epgList = (ArrayList<EPGBean>) msg.obj;
				if (epgList != null && epgList.size() == 0) {
				}
				// The page index is currentDay, which matches the pages list because both are
				// sized from weekDays.
				if (channels != null && currentChannel < channels.size()) {
					((EpgFragmentAH) pages.get(currentDay)).setData(epgList, channels.get(currentChannel),
							selectedPosition);
				} else {
					Log.i(TAG, "getepg error , size < index");
				}
				break;
			default:
				break;
			}
		}
	};
	private int selectedPosition = 0;
	private LiveFragment listener;

	public ProgrammeAhFragment() {
		super();
	}

	/**
	 * A requested day outside 0 to 7 is ignored and the guide opens on today.
	 */
	public ProgrammeAhFragment(int index, Refreshable host, MediaBean mediaBean, LiveFragment listener, int currentDay) {
		super();
		this.selectedPosition = index;
		this.host = host;
		this.mediaBean = mediaBean;
		this.listener = listener;
		if (currentDay <= 7 && currentDay >= 0) {
			this.currentDay = currentDay;
			this.dayRequested = true;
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
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_live_programme_ah, null);
			initViews();
			initPager();
			refresh();
			// After the first load, the channel matching the given media is selected and its EPG
			// is requested. The list scroll is posted so it runs after the list is laid out.
			for (int i = 0; i < channels.size(); i++) {
				if (mediaBean != null && channels.get(i).getId().equals(mediaBean.getId())) {
					currentChannel = i;
					final int position = i;
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							channelListView.setSelection(position);

						}
					});
					channelAdapter.setSelected(i);
					loadEpgAsync(currentDay, i);
					break;
				}
			}
			LiveDataManager.addListener(dataListener);
		}
		return rootView;
	}

	/**
	 * Every channel whose id matches gets selected and loaded, so with repeated ids the last match
	 * ends up current. Any exception during selection is swallowed.
	 */
	public void selectMedia(MediaBean mediaBean) {
		if (mediaBean != null) {
			try {
				this.mediaBean = mediaBean;
				for (int i = 0; i < channels.size(); i++) {
					if (channels.get(i).getId().equals(this.mediaBean.getId())) {
						currentChannel = i;
						final int position = i;
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								channelListView.setSelection(position);
							}
						});
						channelAdapter.setSelected(i);
						loadEpgAsync(currentDay, i);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void initViews() {
		int defaultDay = 5;
		if (ConfigManager.getInstance().loadCachedConfig() != null) {
			int hkdays = ConfigManager.getInstance().loadCachedConfig().getHkCount();
			if (hkdays > 0) {
				defaultDay = hkdays;
			}
		}
		// the requested day counts 7 as today; the guide here counts defaultDay as today
		if (dayRequested && currentDay - 7 + defaultDay >= 0) {
			currentDay = currentDay - 7 + defaultDay;
		} else {
			currentDay = defaultDay;
		}
		dayRequested = false;
		defaultDays = defaultDay;
		weekDays = DateUtil.getFormattedDateLabels(true, defaultDay, "MM月dd日");
		dayLabels.clear();
		// Labels are added in reverse, so the last label is for weekDays[0] and reads "今天"
		// (today), while earlier days come first.
		for (int i = weekDays.length - 1; i >= 0; i--) {
			if (i == 0) {
				dayLabels.add("今天");
			} else {
				dayLabels.add(weekDays[i]);
			}
		}
		dayListView = (HorizontalListView) rootView.findViewById(R.id.data_listview);
		dayAdapter = new ProgrammeDataAdapter(getActivity(), dayLabels);
		dayListView.setAdapter(dayAdapter);
		// Selection must be set after the adapter is attached so the current day is highlighted on
		// first show.
		dayAdapter.setSelectedPosition(currentDay);
		dayListView.setSelection(currentDay);
		dayAdapter.notifyDataSetChanged();
		dayListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dayAdapter.setSelectedPosition(position);
				currentDay = position;
				pager.setCurrentItem(currentDay);
				loadCurrentDay();

			}
		});
		channelListView = (ListView) rootView.findViewById(R.id.lv_channel);
		channelAdapter = new ChannelAdapter(getActivity(), channels);
		channelListView.setAdapter(channelAdapter);
		channelAdapter.setSelected(currentChannel);
		channelListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentChannel = position;
				channelAdapter.setSelected(currentChannel);
				showLoading(true);
				// Channel clicks reload the EPG for the same day; the pager page does not change.
				loadEpgAsync(currentDay, currentChannel);
			}
		});
	}

	/**
	 * 初始化viewpager
	 */
	public void initPager() {
		pager = (ViewPager) rootView.findViewById(R.id.vPager);
		pages = new ArrayList<Fragment>();
		// One page per label, so page index, day index and label index all line up.
		for (int i = 0; i < weekDays.length; i++) {
			pages.add(new EpgFragmentAH(listener));
		}
		pager.setAdapter(new FragmentPageAdapter(getActivity().getSupportFragmentManager(), pages));
		pager.setCurrentItem(currentDay);
		pager.setOnPageChangeListener(new ProgrammeAhPageListener());
	}

	private void loadChannels() {
		// Entries with an empty id or the id "no_id" are removed; i-- re-checks the slot that the
		// next element shifts into.
		channels = LiveDataManager.getMedias();

		if (channels != null && channels.size() > 0) {
			for (int i = 0; i < channels.size(); i++) {
				if (TextUtils.isEmpty(channels.get(i).getId()) || "no_id".equals(channels.get(i).getId())) {
					channels.remove(i);
					i--;
				}
			}
		}
		// With no channels, loading stays shown until the listener's allMediaDone triggers a
		// reload.
		if (channels.size() == 0) {
			showLoading(true);
		} else {
			showLoading(false);

			for (int i = 0; i < channels.size(); i++) {
				if (mediaBean != null && channels.get(i).getId().equals(mediaBean.getId())) {
					currentChannel = i;
					break;
				}
			}

			// The adapter update is sent through the handler rather than applied directly.
			handler.sendEmptyMessage(MSG_CHANNEL_DATA);

			loadEpgAsync(currentDay, currentChannel);
		}

	}

	public void refresh() {
		showLoading(true);
		loadChannels();
	}

	// channel index, 0 offset
	private void loadEpgAsync(final int day, final int channel) {
		// A channel index outside the list only hides loading; nothing is fetched.
		if (channels != null && channels.size() != 0 && channel < channels.size()) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The offset from today is day - defaultDays whole days in int arithmetic. For
					// example, day 3 with defaultDays 5 gives -2 × 86,400,000 = -172,800,000 ms,
					// which yields the date two days back. Its 00:00:00 to 23:59:59 span is then
					// queried.
					long timeMillis = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * (day - defaultDays));
					String urlDate1 = DateUtil.formatTime(timeMillis, "yyyy-MM-dd");
					String urlDate2 = DateUtil.formatTime(timeMillis, "yyyy-MM-dd");
					long startTime = DateUtil.parseDateTime(urlDate1 + " 00:00:00");
					long endTime = DateUtil.parseDateTime(urlDate2 + " 23:59:59");
					System.out.println(channels.get(channel).getId());
					ArrayList<EPGBean> result = EPGManager.get(channels.get(channel).getId(), startTime, endTime, Parameter.getLanguage());
					try {
						if (result != null && result.size() > 0) {
							for (int i = 0; i < result.size(); i++) {
								if (result.get(i) != null) {
									// Entries that start more than seven days (604,800,000 ms)
									// before now are dropped; i-- keeps the index on the shifted
									// element.
									if (System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7 > result.get(i)
											.getUtcMs()) {
										result.remove(i);
										i--;
									}
								}
							}
						}

					} catch (Exception e) {
					}

					// After onDestroyView clears rootView, a finished load is discarded instead of
					// posted.
					if (rootView != null) {
						handler.obtainMessage(MSG_EPG_DATA, day, channel, result).sendToTarget();
					}
				}
			});
			thread.start();
		} else {
			showLoading(false);
		}
	}

	private LiveDataListener dataListener = new LiveDataListener() {

		@Override
		public void columnDone(List<ColumnBean> columns) {

		}

		@Override
		public void allMediaDone(List<MediaBean> medias) {
			showLoading(false);
			handler.sendEmptyMessage(MSG_CHANNEL_DATA);
			loadEpgAsync(currentDay, currentChannel);
		}

		@Override
		public void allEpgDone() {

		}

		@Override
		public void mediaEpgDone(String mediaId, List<EPGBean> epgs) {

		}

		@Override
		public void columnMediaDone(int columnId, List<MediaBean> medias) {

		}

	};

	private void showLoading(boolean isLoad) {
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		LiveDataManager.removeListener(dataListener);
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

	public void scrollDayListToCurrent() {
		if (rootView != null) {
			// 60 dp converted to pixels with rounding. At density 2.0 that gives 120, so
			// currentDay 5 scrolls to 4 × 120 = 480 and leaves the previous day at the left edge.
			final int mItemWidth = (int) (60 * rootView.getResources().getDisplayMetrics().density + 0.5f);
			if (dayListView != null) {
				dayListView.post(new Runnable() {
					@Override
					public void run() {
						dayListView.scrollTo((currentDay - 1) * mItemWidth);
					}
				});
			}
		}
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

	public class ProgrammeAhPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Swipes update the day strip in the same way as a day click, then reload the EPG for
			// the new day.
			currentDay = position;
			dayAdapter.setSelectedPosition(currentDay);
			dayListView.setSelection(currentDay);

			final int mItemWidth = (int) (60 * rootView.getResources().getDisplayMetrics().density + 0.5f);
			dayListView.post(new Runnable() {
				@Override
				public void run() {
					dayListView.scrollTo((currentDay - 1) * mItemWidth);
				}
			});
			loadCurrentDay();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private void loadCurrentDay() {
		if (channels != null && channels.size() != 0) {
			showLoading(true);
			loadEpgAsync(currentDay, currentChannel);
		}
	}

	@Override
	public void onTabSelected(int index) {
		// Out-of-range tabs are clamped: with six labels, an index of 9 selects 5 and -1 selects
		// 0.
		if (index >= weekDays.length) {
			currentDay = weekDays.length - 1;
		} else if (index < 0) {
			currentDay = 0;
		} else {
			currentDay = index;
		}
		pager.setCurrentItem(currentDay);
		loadCurrentDay();
	}

	public void reloadCurrentPage() {
		// Re-renders the shown day's page from data it already has; no new fetch is started.
		if (pages != null && pages.size() > currentDay) {
			((EpgFragmentAH) pages.get(currentDay)).refreshAdapter();
		}
	}

}
