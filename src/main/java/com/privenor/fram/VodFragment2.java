/*
 * Shows a column's media as category tabs plus a play panel that drives an audio player. A
 * background thread fetches the column's categories, keeps those with a positive id and total, and
 * puts an id-0 entry first. It then posts MSG_LOAD_CATEGORIES so that setupTabs builds the tab bar
 * and a pager of CategoryDetailsFragment pages cached in fragmentMap. Pages report taps and play
 * toggles through FmItemListener. A new media runs loadMediaDetail on another thread, which posts
 * MSG_START_PLAYER so the handler takes audio focus and startPlayer replaces the SurfacePlayer.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.player.media.UrlUtil;
import com.base.sharesdk.ShareUrlBuilder;
import com.base.util.ToastUtils;
import com.base.widget.CircleImageView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.main.ui.DialogShare;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.player.PlayerListener;
import com.privenor.player.SurfacePlayer;
import com.privenor.view.TabFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class VodFragment2 extends BaseFragment implements View.OnClickListener,
		PlayerListener, TabFrameLayout.TabSelectListener {

	private static final String LOG_TAG = "FragmentVODforFM";
	private View rootView = null;

	private ColumnBean column = null;
	private View upLineView = null;

	private TabFrameLayout tabMenu;
	private ViewPager viewPager;

	// 播放页
	private LinearLayout playLayout;
	private Button downButton;
	private Button collectButton;
	private Button shareButton;
	private Button playButton;
	private CircleImageView circleImage;
	private TextView titleView;
	private LinearLayout bottomLayout;
	private Button bottomPlayButton;
	private TextView bottomTitle;
	private CircleImageView bottomImage;

	private static final long TIMEOUT_MS = 2 * 60 * 1000;
	private static final int MSG_LOAD_CATEGORIES = 1;
	/**
	 * Replaced from the loader thread in loadCategories and read on the main thread by setupTabs
	 * and the pager adapter.
	 */
	private ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
	/**
	 * Keys are pager positions as strings, for example "0" for the first tab; currentFragment
	 * looks pages up by the same key.
	 */
	private HashMap<String, CategoryDetailsFragment> fragmentMap = new HashMap<String, CategoryDetailsFragment>();

	/**
	 * Runs on the main thread and is where the background loads reach the views:
	 * MSG_LOAD_CATEGORIES builds the tabs and MSG_START_PLAYER starts playback, each skipped once
	 * rootView is null after onDestroyView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_CATEGORIES:
				if (isAdded() && rootView != null) {

					setupTabs();
				}
				break;
			case MSG_START_PLAYER:
				if (getActivity() == null || rootView == null) {
					break;
				}
				// onDestroy sets audioManager to null, so it is fetched again here before
				// requesting transient focus on the music stream.
				if (audioManager == null) {
					audioManager = (AudioManager) getActivity()
							.getSystemService(Context.AUDIO_SERVICE);
				}
				audioManager.requestAudioFocus(null,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				startPlayer();
				break;
			}
		};
	};

	public VodFragment2() {
	}

	private BackListener backListener;

	/**
	 * The column and back listener are kept only in fields; the column's id is read in
	 * loadCategories and its title in onCreateView.
	 */
	@SuppressLint("ValidFragment")
	public VodFragment2(ColumnBean column, BackListener backListener) {
		this.column = column;
		this.backListener = backListener;

	}

	public interface BackListener {
		void OnBackClicked();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fetches categories off the main thread. Example: fetched ids 5 (total 3), 7 (total 0) and 0
	 * keep only id 5, giving [id 0, id 5]; if none pass, the list is emptied and setupTabs builds
	 * nothing. A null or empty fetch leaves the previous categories in place. The message is sent
	 * in every case, but only when mRunning is set and rootView is not null.
	 */
	private void loadCategories() {
		new Thread() {
			public void run() {
				ArrayList<CategoryBean> l = CategoryManager.get(column.getId());
				if (mRunning) {
					Log.i(LOG_TAG, "initData, getCategory, end");
					if (l != null && l.size() > 0) {
						ArrayList<CategoryBean> vodCategoryList = new ArrayList<CategoryBean>();
						// filter category which has no media
						for (CategoryBean cat : l) {
							if (cat.getTotal() > 0 && cat.getId() > 0) {
								vodCategoryList.add(cat);
							}
						}
						// The id-0 entry added in front is given the all-media title in setupTabs
						// and becomes pager position 0.
						if (vodCategoryList.size() >= 1) {
							CategoryBean cb = new CategoryBean();

							cb.setId(0);
							vodCategoryList.add(0, cb);
						} else {
							vodCategoryList.clear();
						}
						categories = vodCategoryList;
					}
					if (rootView != null && handler != null) {
						handler.sendEmptyMessage(MSG_LOAD_CATEGORIES);
					}
				}
			};
		}.start();
	}

	/**
	 * Does nothing when categories is empty. fragmentMap is cleared first so that the adapter
	 * creates fresh pages for the new list.
	 */
	private void setupTabs() {
		if (categories != null && categories.size() > 0) {
			final String[] tabs = new String[categories.size()];
			fragmentMap.clear();
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getId() == 0) {
					categories.get(i).setTitle(
							getResources().getString(R.string.ysj_media_all));
				}
				tabs[i] = categories.get(i).getTitle();
			}

			tabMenu.setTabTitles(tabs);

			// 点击事件
			tabMenu.setPageTabControl(this);
			viewPager
					.setAdapter(new FragmentPagerAdapter(
							getChildFragmentManager()) {

						@Override
						public Fragment getItem(int position) {
							Log.i(LOG_TAG, "getItem index " + position);
							CategoryDetailsFragment fragment;
							if (fragmentMap.get(position + "") != null) {
								fragment = fragmentMap.get(position + "");
								Log.i(LOG_TAG, "getItem fmMap.get ");
							} else {
								fragment = new CategoryDetailsFragment(
										categories.get(position), column,
										itemListener);
								fragmentMap.put(position + "", fragment);
								Log.i(LOG_TAG, "getItem fmMap.get new ");
							}
							// Only the first page is asked to refresh here; other pages are asked
							// when PageChangeListener selects them.
							if (position == 0) {
								fragment.refreshIfEmpty();
							}
							return fragment;
						}

						@Override
						public int getCount() {
							return categories.size();
						}
					});
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(new PageChangeListener());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once per view lifetime. onDestroyView nulls rootView, so the next call inflates
		// again and refetches categories.
		if (rootView == null) {

			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.ysj_vod_fm, null);
			upLineView = rootView.findViewById(R.id.up_line);
			UpLine upLine = new UpLine(upLineView, this);
			upLine.mTxtVText.setText(column.getTitle());
			upLine.mImgQr.setVisibility(View.GONE);
			upLine.mImgSearch.setVisibility(View.GONE);

			// initViews must run before loadCategories, because the pages built later are handed
			// itemListener, which initViews creates.
			initViews();
			loadCategories();

			audioManager = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
		}
		return rootView;
	}

	public void initViews() {
		tabMenu = (TabFrameLayout) rootView.findViewById(R.id.tab_menu);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_vod_content);

		// 下面是播放页
		playLayout = (LinearLayout) rootView.findViewById(R.id.fm_play_layout);
		downButton = (Button) rootView.findViewById(R.id.fm_down);
		collectButton = (Button) rootView.findViewById(R.id.fm_collect);
		shareButton = (Button) rootView.findViewById(R.id.fm_share);
		playButton = (Button) rootView.findViewById(R.id.fm_play_btn);
		circleImage = (CircleImageView) rootView.findViewById(R.id.fm_im_circle);
		titleView = (TextView) rootView.findViewById(R.id.fm_title);
		bottomLayout = (LinearLayout) rootView
				.findViewById(R.id.fm_layout_bottom);
		bottomPlayButton = (Button) rootView.findViewById(R.id.fm_btn_buttom);
		bottomTitle = (TextView) rootView.findViewById(R.id.fm_title_bottom);
		bottomImage = (CircleImageView) rootView
				.findViewById(R.id.fm_im_circle_bottom);
		bottomLayout.setVisibility(View.GONE);
		playLayout.setVisibility(View.GONE);
		bottomLayout.setOnClickListener(this);
		downButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		bottomPlayButton.setOnClickListener(this);

		// Shared by every page. Selection opens the play panel, play toggles drive the player, and
		// both keep mediaId and mMediaBean current.
		itemListener = new FmItemListener() {

			@Override
			public void onPanelHidden() {

				CategoryDetailsFragment fragment = currentFragment();
				if (fragment != null) {
					fragment.updatePlayState(mMediaBean);
				}
			}

			@Override
			public void onItemSelected(MediaBean media) {
				Log.i(LOG_TAG, "onFmItemClick");
				// Opening the panel disables the page list and the tab buttons until fm_down
				// closes it again.
				Animation shake = AnimationUtils.loadAnimation(
						rootView.getContext(), R.anim.ysj_anim_bottom_enter);
				shake.setInterpolator(new LinearInterpolator());
				playLayout.startAnimation(shake);
				bottomLayout.setVisibility(View.GONE);
				playLayout.setVisibility(View.VISIBLE);
				CategoryDetailsFragment fragment = currentFragment();
				if (fragment != null) {
					fragment.setListEnabled(false);
				}
				tabMenu.setBtnClickable(false);

				if (media != null) {
					titleView.setText(media.getTitle());
					bottomTitle.setText(media.getTitle());
					ImageLoader.getInstance().displayImage(media.getImage(),
							circleImage, MediaDisplayUtil.getPosterOptions());
					ImageLoader.getInstance()
							.displayImage(media.getImage(), bottomImage,
									MediaDisplayUtil.getPosterOptions());

					// A different media id fetches details and starts a new player; the same id
					// only resumes a player that is not playing.
					if (!media.getId().equals(mediaId)) {
						mediaId = media.getId();
						mMediaBean = media;
						loadMediaDetail();

						playButton.setSelected(true);
					} else {
						playButton.setSelected(true);
						if (player != null && !player.isPlaying()) {
							player.resume();
						}
					}
					bottomPlayButton.setSelected(true);
					// The collect button mirrors the stored state of mMediaBean, and fm_collect
					// toggles from that state.
					collectButton.setSelected(FmCollectUtil.isCollected(
							getActivity(), mMediaBean));
				}
			}

			@Override
			public void onItemPlayChanged(boolean play, MediaBean media) {
				playButton.setSelected(play);
				// As in onItemSelected, a new id goes through loadMediaDetail, while the current
				// media is paused or resumed in place.
				if (!media.getId().equals(mediaId)) {
					mediaId = media.getId();
					mMediaBean = media;
					loadMediaDetail();
				} else {

					if (player != null) {
						if (play) {
							player.resume();
						} else {
							player.pause();
						}
					}
				}
				// loadMediaDetail copies this flag from the requested bean onto the fetched detail
				// bean when it replaces mMediaBean.
				mMediaBean.setPlayByFm(play);
				playButton.setSelected(play);
				bottomPlayButton.setSelected(play);
				bottomLayout.setVisibility(View.VISIBLE);
				titleView.setText(media.getTitle());
				bottomTitle.setText(media.getTitle());
				ImageLoader.getInstance().displayImage(media.getImage(),
						circleImage, MediaDisplayUtil.getPosterOptions());
				ImageLoader.getInstance().displayImage(media.getImage(),

				bottomImage, MediaDisplayUtil.getPosterOptions());
				Log.i(LOG_TAG, "mMediaBean isplay :" + mMediaBean.isPlayByFm());
				CategoryDetailsFragment fragment = currentFragment();
				if (fragment != null) {
					fragment.updatePlayState(mMediaBean);
				}
			}
		};
	}

	private FmItemListener itemListener;

	public interface FmItemListener {
		void onItemSelected(MediaBean media);

		void onItemPlayChanged(boolean play, MediaBean media);

		void onPanelHidden();
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		// The player and audio focus are released with the fragment itself; onDestroyView does not
		// touch them.
		if (player != null) {
			player.stop();
			player.release();
		}

		if (audioManager != null) {
			audioManager.abandonAudioFocus(null);
		}
		audioManager = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(LOG_TAG, "onDestroyView");
		rootView = null;
		// Drops pending category and player-start messages so they are not handled after the view
		// is gone, and forgets the cached pages.
		handler.removeCallbacksAndMessages(null);
		fragmentMap.clear();
		super.onDestroyView();
	}

	/**
	 * Looks up the page at the pager's current index in fragmentMap. Returns null when the pager
	 * is not set up or that page has not been created, including after onDestroyView clears the
	 * map.
	 */
	private CategoryDetailsFragment currentFragment() {
		try {
			if (viewPager != null
					&& fragmentMap != null
					&& fragmentMap.get(viewPager.getCurrentItem() + "") != null) {
				return fragmentMap.get(viewPager.getCurrentItem() + "");
			}
		} catch (Exception e) {
			Log.i(LOG_TAG, "e : " + e.toString());
		}
		return null;
	}

	@Override
	public void onPause() {
		if (isAdded()) {
		}
		Log.i(LOG_TAG, "onPause");
		CategoryDetailsFragment fragment = currentFragment();
		if (fragment != null) {
			fragment.onPause();
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(LOG_TAG, "onKeyDown");
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			CategoryDetailsFragment fragment = currentFragment();
			if (fragment != null && fragment.onKeyDown(keyCode)) {
				flag = true;
			}
			break;

		}
		return flag;
	}

	@Override
	public void onResume() {
		Log.i(LOG_TAG, "onResume");
		if (isAdded()) {
		}
		CategoryDetailsFragment fragment = currentFragment();
		if (fragment != null) {
			fragment.onResume();
		}
		super.onResume();
	};

	private AudioManager audioManager;
	private SurfacePlayer player;

	/**
	 * Set to the current time in startPlayer each time a player is created.
	 */
	public long playStartTime = 0;

	@Override
	public void onPlayerPlaying() {

	}

	@Override
	public void onPlayerPaused() {
	}

	@Override
	public void onPlayerStoped() {

	}

	@Override
	public void onPlayerEndReached() {

	}

	@Override
	public void onPlayerPositionChanged() {

	}

	@Override
	public void onPlayerEncounteredError() {

	}

	@Override
	public void onVideoSizeChanged(int width, int height) {

	}

	@Override
	public void onPlayerBuffering(float buffering) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.search:
			break;
		case R.id.left:
			backListener.OnBackClicked();

			break;
		case R.id.fm_down:
			// Closing the panel shows the bottom bar and re-enables the list and tabs that were
			// disabled when the panel opened.
			Animation shake = AnimationUtils.loadAnimation(
					rootView.getContext(), R.anim.ysj_anim_bottom_exit);
			shake.setInterpolator(new LinearInterpolator());
			playLayout.startAnimation(shake);
			playLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			CategoryDetailsFragment fragment1 = currentFragment();
			if (fragment1 != null) {
				fragment1.setListEnabled(true);
			}
			tabMenu.setBtnClickable(true);
			break;
		case R.id.fm_share:
			if (mMediaBean != null) {
				dialogShare = DialogShare
						.create(rootView.getContext());
				dialogShare.show(
						mMediaBean.getDescription(),
						ShareUrlBuilder.buildMediaShareUrl(mMediaBean, 1),
						mMediaBean.getThumbnail(),
						mMediaBean.getTitle());
			}

			break;
		case R.id.fm_collect:
			// The button's selected state stands for "collected". The store is changed to the
			// opposite state, then the button is flipped to match.
			if (collectButton.isSelected()) {
				FmCollectUtil.removeMedia(getActivity(), mMediaBean);
				ToastUtils.getInstance().show(
						getString(R.string.ysj_discollect), 0);
			} else {
				FmCollectUtil.addMedia(getActivity(), mMediaBean);
				ToastUtils.getInstance().show(
						getString(R.string.ysj_collect_success), 0);
			}
			collectButton.setSelected(!collectButton.isSelected());

			break;
		case R.id.fm_play_btn:
			// With no player, either never started or released by back, a play tap refetches
			// details, which then start a new player. playButton and bottomPlayButton are set
			// together, and the page is told the new state.
			if (playButton.isSelected()) {
				if (player != null) {
					player.pause();
				}
				playButton.setSelected(false);
				bottomPlayButton.setSelected(false);
			} else {
				if (player != null) {
					player.resume();
				} else {
					loadMediaDetail();
				}
				playButton.setSelected(true);
				bottomPlayButton.setSelected(true);
			}
			mMediaBean.setPlayByFm(playButton.isSelected());
			CategoryDetailsFragment fragment2 = currentFragment();
			if (fragment2 != null) {
				fragment2.updatePlayState(mMediaBean);
			}
			break;
		// Same toggle as fm_play_btn, for the bottom bar's button.
		case R.id.fm_btn_buttom:
			if (playButton.isSelected()) {
				if (player != null) {
					player.pause();
				}
				playButton.setSelected(false);
				bottomPlayButton.setSelected(false);
			} else {
				if (player != null) {
					player.resume();
				} else {
					loadMediaDetail();
				}
				playButton.setSelected(true);
				bottomPlayButton.setSelected(true);
			}
			mMediaBean.setPlayByFm(playButton.isSelected());

			CategoryDetailsFragment fragment = currentFragment();
			if (fragment != null) {
				fragment.updatePlayState(mMediaBean);
			}

			break;

		// Tapping the bottom bar reopens the panel the same way onItemSelected does, without
		// changing the media.
		case R.id.fm_layout_bottom:

			Animation shake3 = AnimationUtils.loadAnimation(
					rootView.getContext(), R.anim.ysj_anim_bottom_enter);
			shake3.setInterpolator(new LinearInterpolator());
			playLayout.startAnimation(shake3);
			bottomLayout.setVisibility(View.GONE);
			playLayout.setVisibility(View.VISIBLE);
			CategoryDetailsFragment fragment3 = currentFragment();
			if (fragment3 != null) {
				fragment3.setListEnabled(false);
			}
			tabMenu.setBtnClickable(false);

			break;
		default:
			break;
		}

	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps the tab bar in step with swipes, gives the newly shown page the current play state
		 * and asks it to refresh if empty.
		 */
		@Override
		public void onPageSelected(int arg0) {
			tabMenu.selectTab(arg0);

			CategoryDetailsFragment fragment = currentFragment();
			if (fragment != null) {
				fragment.updatePlayState(mMediaBean);
				fragment.refreshIfEmpty();
			}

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

	private static final int MSG_START_PLAYER = 2;

	/**
	 * Id of the media last routed to the player; incoming media is compared with it to choose
	 * between resuming and reloading.
	 */
	private String mediaId;
	/**
	 * Current media. It is replaced by the fetched detail in loadMediaDetail and read by the
	 * share, collect and play handlers.
	 */
	private MediaBean mMediaBean;

	private void startPlayer() {
		playStartTime = System.currentTimeMillis();
		if (player == null) {
			player = new SurfacePlayer(getActivity(), new SurfaceView(
					getActivity()), this);
		} else {
			player.stop();
			player.release();
			player = new SurfacePlayer(getActivity(), new SurfaceView(
					getActivity()), this);
		}

		if (mMediaBean != null && mMediaBean.getUrls() != null
				&& mMediaBean.getUrls().size() > 0) {
			UrlBean urlBean = mMediaBean.getUrls().get(0);

			if (urlBean != null && urlBean.getUrl().startsWith("mop://")) {
				String url = UrlUtil.buildPlayUrl(mMediaBean, urlBean, null, 0,
						false, null, -1);
				if (TextUtils.isEmpty(url)) {
					Log.e(LOG_TAG, " url == null");
				} else {
					Log.i(LOG_TAG, "url = " + url);
					currentUrl = url;
					player.play(url);
				}
			}
		}
	}

	private String currentUrl;

	private DialogShare dialogShare;

	// 后去详情，后去fmurl
	private void loadMediaDetail() {
		// The bean is captured before the thread starts, so the result can be recognised as stale
		// if another media is selected meanwhile.
		final MediaBean requested = mMediaBean;
		new Thread() {
			@Override
			public void run() {
				MediaBean detail = MediaManager.detail(
						requested.getColumnId(), requested.getId(), 0, 0,
						null, Parameter.getLanguage());
				// Identity comparison: if mMediaBean changed during the fetch, the detail is
				// discarded and no player starts.
				if (detail != null && requested == mMediaBean) {
					detail.setPlayByFm(requested.isPlayByFm());
					mMediaBean = detail;
					// the handler drops messages once the view is destroyed
					Handler currentHandler = handler;
					if (currentHandler != null) {
						currentHandler.sendEmptyMessage(MSG_START_PLAYER);
					}
				}
			}
		}.start();
	}

}
