/*
 * Hosts a ViewPager with one ProgrammeFragment page under two tab labels, and on first view
 * creation starts playback for the media it was built with. playPending chooses one route: with
 * more than one id in selectList it posts a code 100 BusContent carrying the id list after 100 ms;
 * else with an EPG it posts a play event shaped by whether that programme has ended; else it plays
 * the media unless autoPlay was turned off. setMedia rebuilds the pager around a new media, and
 * playNextEpg forwards to the programme page. Play requests go out on EventBus tagged with the
 * fragment id.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.eventbus.BusContent;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.adapter.FragmentPageAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Constructors with arguments are used, so the lint rule on fragment constructors is silenced;
 * their values are lost if the system recreates the fragment through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class LiveNewFragment extends BaseFragment {
	private static final String TAG = "FragmentLiveNew";

	private View rootView = null;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;

	private ProgrammeFragment programmeFragment;

	private MediaBean media = null;
	private EPGBean epg = null;
	private int tag;
	/**
	 * When false, playPending skips playing the media once and sets it back to true.
	 */
	private boolean autoPlay = true;

	private View focusLine = null;
	private TextView tab1 = null;
	private TextView tab2 = null;
	private int currentPage = 0;
	/**
	 * Holds media ids to post as a group; a null list in the constructor keeps this empty list.
	 */
	private ArrayList<String> selectList = new ArrayList<String>();
	/**
	 * Tab taps switch pages without animation.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_1:
				pager.setCurrentItem(0, false);
				break;
			case R.id.text_2:
				pager.setCurrentItem(1, false);
				break;
			}
		}
	};
	private Refreshable keyDownCallback = new Refreshable() {
		@Override
		public void refresh() {
			onKeyDown(KeyEvent.KEYCODE_BACK);
		}
	};

	public LiveNewFragment(MediaBean mediaBean, EPGBean epgBean, int id,
			ArrayList<String> list) {
		this.media = mediaBean;
		this.tag = id;
		this.epg = epgBean;
		if (list != null) {
			this.selectList = list;
		}
	}

	public LiveNewFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused until onDestroyView clears it.
		if (rootView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			rootView = layoutInflater.inflate(R.layout.ysj_live_new, null);

			focusLine = rootView.findViewById(R.id.focus_line);
			tab1 = (TextView) rootView.findViewById(R.id.text_1);
			tab2 = (TextView) rootView.findViewById(R.id.text_2);
			pager = (ViewPager) rootView.findViewById(R.id.vp_content);
			initTabs();
			setupPager();
			playPending();
		}
		return rootView;
	}

	private void playPending() {
		Log.i(TAG, "mMediaBean " + media);
		Log.i(TAG, "selectList " + selectList.toString());
		if (media != null) {
			// Only more than one id takes this route; a single id falls through to the EPG or
			// plain play.
			if (selectList != null && selectList.size() > 1) {
				// Posted 100 ms later on ToastUtils' handler; the list is cleared afterwards so a
				// later view build does not post it again.
				ToastUtils.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						BusContent content = new BusContent(100);
						content.tag = tag;
						content.intent = new Intent().putExtra(
								"mediabeanidlist", selectList);
						EventBus.getDefault().post(content);
						selectList.clear();
					}
				}, 100);
			} else if (epg != null) {
				postPlayEvent(epg, media);
			} else if (autoPlay) {
				playMedia(media);
			} else {
				autoPlay = true;
			}
		}
	}

	/**
	 * Needs onCreateView to have run, since it uses fragments and pager; a null media is ignored.
	 */
	public void setMedia(MediaBean media) {
		if (media != null) {
			this.media = media;
			fragments.clear();
			pager.removeAllViews();
			setupPager();
		}
	}

	public void initTabs() {
		focusLine = rootView.findViewById(R.id.focus_line);
		tab1 = (TextView) rootView.findViewById(R.id.text_1);
		tab2 = (TextView) rootView.findViewById(R.id.text_2);

		tab1.setOnClickListener(tabClickListener);
		tab2.setOnClickListener(tabClickListener);
		tab1.setSelected(true);
		tab2.setSelected(false);
	}

	/**
	 * Builds a one-page adapter holding a new ProgrammeFragment for the current media and EPG.
	 */
	public void setupPager() {
		fragments = new ArrayList<Fragment>();
		programmeFragment = new ProgrammeFragment(tag,keyDownCallback, media,epg);
		tab1.setText("预约-回放");
		fragments.add(programmeFragment);

		pager.setAdapter(new FragmentPageAdapter(getChildFragmentManager(),
				fragments));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// currentPage changes only when a page has fully settled, so tab highlighting does
				// not flicker mid-swipe.
				if (positionOffset == 0) {
					currentPage = position;
				}

				// tab字体变色
				switch (currentPage) {
				case 0:
					tab1.setSelected(true);
					tab2.setSelected(false);
					break;
				case 1:
					tab1.setSelected(false);
					tab2.setSelected(true);
					break;
				}

				// tab字体下面的底色
				int width = 0;
				int leftMargin = 0;
				switch (position) {
				case 0:
					width = tab1.getWidth()
							+ (int) ((tab2.getWidth() - tab1.getWidth()) * positionOffset);
					leftMargin = (int) (tab1.getWidth() * positionOffset);
					break;
				case 1:
					width = tab2.getWidth();
					leftMargin = tab1.getWidth();
					break;
				default:
					width = tab1.getWidth();
					break;
				}
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) focusLine
						.getLayoutParams();
				params.leftMargin = leftMargin;
				params.width = width;
				focusLine.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void playMedia(MediaBean media) {
		DetailProvider provider = new DetailProvider();
		DetailProviderUtil.addUrlBeans(provider, media.getUrls(), 0, 1);
		DetailProviderCache.getInstance().setDetailProvider(provider);

		BusContent content = new BusContent();
		Intent intent = new Intent().putExtra("mediabean", media);
		content.intent = intent;
		content.action = 1;
		content.tag = tag;
		EventBus.getDefault().post(content);
	}

	/**
	 * Compares the programme's end with SoapClient.getOcsUtcMs(): if it has not ended only the
	 * media is sent; otherwise the EPG, the media and getLastPros under "lastsecond" are sent too.
	 */
	public void postPlayEvent(EPGBean bean, MediaBean mBean) {
		if (bean != null && mBean != null) {
			BusContent cont = new BusContent();
			if (bean.getEndUtcMs() > SoapClient.getOcsUtcMs()) {
				Log.i(TAG, "bean : zhibo ");
				Intent intent = new Intent().putExtra("mediabean", mBean);
				cont.intent = intent;
			} else {
				Log.i(TAG, "bean : huikan ");
				Intent intent = new Intent().putExtra("epgbean", bean).putExtra(
						"mediabean", mBean).putExtra("lastsecond",
						bean.getLastPros());
				cont.intent = intent;
				Log.i(TAG, "LAST_SECOND " + bean.getLastPros());
			}
			cont.action = 1;
			cont.tag = tag;
			EventBus.getDefault().post(cont);
		} else {
			Log.i(TAG, "postEventBus null");
		}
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

	/**
	 * Does nothing if the pager has not been set up yet.
	 */
	public void playNextEpg() {
		Log.i(TAG, "playNextEpg");
		if (programmeFragment != null) {
			programmeFragment.playNextEpg();
		}
	}
}
