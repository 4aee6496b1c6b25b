/*
 * Shows the detail body of one media item: a header with title, score, rating and description, a
 * horizontal list of episode serials, and a pager with a details page. Loading starts from
 * onCreateView or setMediaAndReload, which build the pager and call loadDetail. loadDetail fetches
 * the full detail on a background thread, then works out the serial and resume second from the
 * play record, the ZJ fields and the lastSerial and lastPlayTime fields. It then caches a
 * DetailProvider, refreshes the serial list and posts a start event on EventBus. Picks from the
 * serial list or from child pages post the same kind of event carrying only the serial.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownUtil;
import com.base.download.DownloadManager;
import com.base.eventbus.BusContent;
import com.base.localdb.DBManager;
import com.base.localdb.PlayRecord;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.util.ToastUtils;
import com.base.widget.HorizontalListView;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.adapter.FragmentPageAdapter;
import com.privenor.adapter.SelectionAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * If the system re-creates this fragment through the empty constructor, mediaBean, callback and
 * busTag keep their defaults, and onCreateView skips building the pager because mediaBean is null.
 */
@SuppressLint("ValidFragment")
public class VodDetailsBodyFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "FragmentVODDetailsBody";
	private View rootView = null;
	private MediaBean mediaBean = null;
	/**
	 * Serial to play. It starts at 1 and may be replaced by the play record, the ZJ serial,
	 * lastSerial or the first serial of the provider.
	 */
	private int serial = 1;
	/**
	 * Resume position sent as the "lastsecond" extra. It is reset to 0 after each start event so
	 * that later events do not seek again.
	 */
	private int lastSecond = 0;
	/**
	 * Sent as the "shiyi" extra with the start event, then reset to 0.
	 */
	private int trial = 0;
	private DetailProvider detailProvider = null;
	/**
	 * Passed to MediaManager.detail as the type argument, together with pageSize.
	 */
	private int detailType;
	private int pageSize = 300;
	private LoadingDialog loadingDialog = null;
	/**
	 * When false, the next finished detail load posts no start event and sets this back to true,
	 * so a false value lasts for one load.
	 */
	private boolean autoPlay = true;
	private PeriodsFragment serialController;

	private MediaChangeListener callback = null;

	private View focusLine = null;
	private TextView tabText1 = null;
	private TextView tabText2 = null;
	private int currentPage = 0;
	private String[] tabTitles = null;
	/**
	 * Set before the detail thread starts and cleared after the fetch, so a second loadDetail call
	 * does not start another fetch while one is running.
	 */
	private boolean detailLoading = false;
	/**
	 * Serial given to the constructor. The first completed load selects it instead of serial, then
	 * sets it to -1 so later loads use serial.
	 */
	private int initialSerial = -1;
	private ViewPager viewPager;
	private HorizontalListView serialListView = null;
	private SelectionAdapter serialAdapter;
	private ArrayList<Fragment> fragments;
	/** 子集选择页面 */
	private DetailsFragmentForFilms serialPageFragment;
	private TextView tabText3 = null;
	private TextView descText = null;
	private TextView titleText = null;
	private TextView gradeText = null;
	private RatingBar ratingBar = null;
	private LinearLayout titleTabsLayout = null;

	/**
	 * Reused buffer filled by loadDownloadedSerials. When offline, serialList points at this same
	 * list.
	 */
	private List<Integer> downloadedSerials = new ArrayList<Integer>();

	public static final int META_SERIES = 2;
	/** 综艺 */
	public static final int META_VARIETY = 3;
	/** 电影 */
	public static final int META_MOVIE = 4;
	/** 详情页中的详情 tab */
	public static final int TAB_DETAIL = 0;
	/** 详情页中的选集 tab */
	public static final int TAB_SERIAL = 1;

	public static final int TAB_DEFAULT = TAB_DETAIL;
	/**
	 * Serials shown in the horizontal list, in list order; selectSerial and the item click map
	 * list index to serial through it.
	 */
	private List<Integer> serialList = new ArrayList<Integer>();
	/**
	 * Guards loadRelates against starting a second fetch while one is running.
	 */
	private boolean relatesLoading = false;

	/**
	 * Told about a related media the user picked, before this fragment switches to that media.
	 */
	public interface MediaChangeListener {
		void onMediaSelected(MediaBean mediaBean);
	}

	public VodDetailsBodyFragment() {
		super();
	}

	/**
	 * Keeps the bean, event tag and initial serial for the first onCreateView, which loads details
	 * only when bean is non-null.
	 */
	public VodDetailsBodyFragment(MediaChangeListener listener, MediaBean bean,
			int busTag, int initSerial) {
		super();
		this.mediaBean = bean;
		detailLoading = false;
		this.busTag = busTag;
		callback = listener;
		this.initialSerial = initSerial;
	}

	/**
	 * Handler on the looper of the constructing thread. Message 0, sent by the detail thread,
	 * pushes the refreshed bean into the pager's first page (the DetailsFragmentForFilms added in
	 * setupPager) and redraws the header.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((DetailsFragmentForFilms) fragments.get(0))
						.updateMedia(mediaBean);
				updateDetailView();
				break;
			}
		}
	};

	/**
	 * Hides the menu, tabs, serial list and focus line, then fills the header. The score is in
	 * tenths: 87 shows as "8.7" plus the score suffix string and sets the rating bar to 87 out of
	 * 100.
	 */
	private void updateDetailView() {
		if (mediaBean != null && rootView != null) {
			rootView.findViewById(R.id.line).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_menu).setVisibility(View.GONE);
			serialListView.setVisibility(View.GONE);
			focusLine.setVisibility(View.GONE);
			titleTabsLayout.setVisibility(View.GONE);
			titleText.setText(mediaBean.getTitle() == null ? ""
					: mediaBean.getTitle());
			gradeText.setText(mediaBean.getScore() / 10
					+ "."
					+ mediaBean.getScore()
					% 10
					+ ""
					+ rootView
							.getResources()
							.getString(
									R.string.ysj_search_result_listview_score));
			ratingBar.setStepSize((float) 0.1);
			ratingBar.setMax(100);
			ratingBar.setProgress(mediaBean.getScore());
			descText.setText(mediaBean.getDescription());
		}

	}

	/**
	 * The loading dialog is shown on every call, even when a fetch is already running; it is
	 * dismissed when that fetch's result is handled.
	 */
	private void loadDetail() {
		showLoading(true);

		if (!detailLoading) { // 避免该数据重复获取
			detailLoading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Blocking network call, hence the worker thread.
					MediaBean trsMediaBean = MediaManager.detail(
							mediaBean.getColumnId(), mediaBean.getId(),
							detailType, pageSize, null, Parameter.getLanguage());
					// A result is kept only if its ID still matches the current bean, so a
					// response for a media the user left is dropped. The ZJ flag and serial are
					// copied from the current bean so the later branch can still read them.
					if (trsMediaBean != null
							&& mediaBean != null
							&& trsMediaBean.getId().equals(mediaBean.getId())) {
						trsMediaBean.setFromZJ(mediaBean.isFromZJ());
						trsMediaBean.setSerialZJ(mediaBean.getSerialZJ());
						mediaBean = trsMediaBean;
					}
					Log.i(TAG, "trsLastPlayTime : " + lastPlayTime);
					Log.i(TAG, "trsSerial : " + lastSerial);
					// Cleared before posting the UI work, so a reload triggered from that work can
					// start a new fetch.
					detailLoading = false;
					if (rootView != null) {
						if (fragments != null) {
							if (fragments.get(0) != null) {
								handler.sendEmptyMessage(0);
							}
						}

						// The rest runs through the ToastUtils handler because it touches views
						// and the dialog.
						ToastUtils.getInstance().getHandler()
								.post(new Runnable() {
									@Override
									public void run() {
										showLoading(false);
										// Stops here if the fragment lost its activity or view
										// while the fetch ran.
										if (getActivity() == null
												|| rootView == null) {
											return;
										}
										if (autoPlay) {
											if (mediaBean != null) {
												// The stored play record gives the default serial
												// and position for this media.
												PlayRecord record = DBManager
														.getInstance(
																getActivity())
														.getPlayRecord(
																mediaBean,
																null);
												if (record != null) {
													serial = record.serial;
													lastSecond = record.lastPos;
												}

												// Entry from a ZJ list overrides the record: it
												// plays the ZJ serial from second 0 and clears the
												// flag, so later reloads fall back to the record.
												if (mediaBean.isFromZJ()) {
													serial = mediaBean
															.getSerialZJ();
													Log.i(TAG, "mSerial :"
															+ serial);
													lastSecond = 0;
													mediaBean
															.setFromZJ(false);
												}
											}

											Log.i(TAG, "mLastSecond : "
													+ lastSecond);
											Log.i(TAG, "trsLastPlayTime : "
													+ lastPlayTime);
											// For series, a later lastSerial wins with its own
											// time, e.g. lastSerial 5 and serial 3 give serial 5
											// at lastPlayTime. An equal serial only raises the
											// position, e.g. 60 becomes 120. Other types only
											// compare times.
											if (mediaBean.getMeta() == META_SERIES) {
												if (lastSerial > serial
														&& lastSerial != 0) {
													serial = lastSerial;
													lastSecond = lastPlayTime;
												} else if (lastSerial == serial) {
													if (lastPlayTime > lastSecond) {
														lastSecond = lastPlayTime;
													}
												}
											} else {
												if (lastPlayTime > lastSecond) {
													lastSecond = lastPlayTime;
												}
											}

											// Builds the URL provider from all of the bean's URLs,
											// starting at index 0, with the page count. It is
											// stored in the shared cache so other components read
											// the same instance.
											detailProvider = new DetailProvider();
											DetailProviderUtil
													.addUrlBeans(
															detailProvider,
															mediaBean
																	.getUrls(),
															0,
															mediaBean
																	.getPagecount());
											DetailProviderCache.getInstance()
													.setDetailProvider(
															detailProvider);
											// 电影、综艺、剧集 默认从第一集开始
											if (((mediaBean.getMeta() == META_MOVIE)
													|| (mediaBean.getMeta() == META_VARIETY) || (mediaBean
														.getMeta() == META_SERIES))
													&& serial <= 1) {
												if (detailProvider != null
														&& detailProvider.serialList
																.size() > 0) {
													serial = detailProvider.serialList
															.get(0);
												}
											}

											// 同步到选集列表
											if (serialController != null) {
												serialController
														.setSelectedSerial(serial);
											}

											// 显示选集入口
											applySerials();

											// For series, selectSerial also stores initialSerial
											// in serial, so the event carries it. For other types
											// selectSerial does nothing and serial is kept.
											if (initialSerial > 0) {
												selectSerial(initialSerial);
												initialSerial = -1;
											} else {
												selectSerial(serial);
											}
											// Start event: action 1 with this fragment's busTag,
											// and extras "mediabean", "serial", "shiyi" and
											// "lastsecond".
											BusContent busContent = new BusContent();
											busContent.intent = new Intent()
													.putExtra("mediabean",
															mediaBean)
													.putExtra("serial", serial)
													.putExtra("shiyi", trial)
													.putExtra("lastsecond",
															lastSecond);
											trial = 0;
											lastSecond = 0;
											busContent.action = 1;
											busContent.tag = busTag;
											EventBus.getDefault().post(
													busContent);
										} else {
											// 不自动播放，复位控制变量
											autoPlay = true;
										}
									}
								});

					}
				}
			}).start();
		}
	}

	/**
	 * Acts only for series. It marks the serial in the child page and the adapter, finds its list
	 * index (0 if absent), and scrolls. With density 2 an item is 80 px, so index 5 scrolls to
	 * offset 320, one item width before it.
	 */
	public void selectSerial(int serial) {
		Log.i(TAG, "setSerial" + serial);
		if (mediaBean.getMeta() == VodDetailsBodyFragment.META_SERIES) {
			this.serial = serial;
			if (serialPageFragment != null) {
				serialPageFragment.setSerial(this.serial);
			}
			if (serialAdapter != null) {
				serialAdapter.setSelected(this.serial);
				serialPosition = 0;
				// Get the correct position of the Serial
				if (serialList != null && serialList.size() > 0) {
					for (int i = 0; i < serialList.size(); i++) {
						if (this.serial == serialList.get(i)) {
							serialPosition = i;
							break;
						}
					}
				}

				// Set the view of the selecting position
				final int widthItem = (int) (40 * rootView.getResources()
						.getDisplayMetrics().density + 0.5f);
				// Posted so the scroll runs after work already queued for the list.
				serialListView.post(new Runnable() {
					@Override
					public void run() {
						serialListView.scrollToOffset((serialPosition - 1) * widthItem);
					}
				});
			}
		}
		return;
	}

	private void applySerials() {
		if (null != detailProvider) {
			setSerialList(detailProvider.serialList);
		}
	}

	/**
	 * Needs rootView. With no network the list shows only serials downloaded for this media; the
	 * child page still gets the full serials argument.
	 */
	public void setSerialList(List<Integer> serials) {
		// 检查网络环境
		if (!DownUtil.isNetworkAvailable(rootView.getContext())) {
			// 设置下载的medias序列号
			serialList = loadDownloadedSerials();
		} else {
			serialList = serials;
		}
		Log.i(TAG, "medias " + serialList);
		if (serialAdapter != null) {
			serialAdapter.setItems(serialList);
		}
		if (serialPageFragment != null) {
			serialPageFragment.setSerialNumbers(serials);
		}
	}

	/**
	 * Clears and refills downloadedSerials with the serial of each finished DlBean whose media ID
	 * equals the current bean's, and returns that same list.
	 */
	private List<Integer> loadDownloadedSerials() {
		if (downloadedSerials != null) {
			downloadedSerials.clear();
		}
		List<DlMedia> dlMedias = DownloadManager.getInstance()
				.getDlMediasFinished();
		for (int i = 0; i < dlMedias.size(); i++) {
			if (dlMedias.get(i).id.equals(mediaBean.getId())) {
				// 如果当前媒体的ID与下载列表中的ID相同
				List<DlBean> beans = DownloadManager.getInstance()
						.getDlBeansFinished(dlMedias.get(i));
				if (dlMedias.size() > 0) {
					for (int j = 0; j < beans.size(); j++) {
						downloadedSerials.add(beans.get(j).serial);
					}
				}
			}
		}
		return downloadedSerials;
	}

	/**
	 * Compared with the record in loadDetail; a series uses it only when lastSerial is after or
	 * equal to serial.
	 */
	private int lastPlayTime = 0;
	private int lastSerial = -1;
	/**
	 * Index in serialList of the selected serial, read by the posted scroll in selectSerial.
	 */
	private int serialPosition = 0;

	/**
	 * Runs on the ToastUtils handler. It uses whatever detailProvider holds at that moment, so
	 * right after a media switch it may still be the previous media's. Variety URLs go to the
	 * child page; other types go to serialController when one is set.
	 */
	private void bindPlayerSerials() {
		ToastUtils.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (detailProvider != null) {
					if (mediaBean != null
							&& mediaBean.getMeta() == META_VARIETY) {
						serialPageFragment.setUrls(DetailProviderUtil
								.getUrlBeansByQuality(detailProvider, -1));
					} else if (serialController != null) {
						serialController
								.setPeriods(
										DetailProviderUtil
												.getUrlBeansByQuality(
														detailProvider, -1),
										mediaBean);
					}
				}
			}
		});

	}

	/**
	 * Fetches up to 10 related items for the current bean on a worker thread. Results are shown
	 * only if the bean's ID is unchanged; a null result shows the failure toast.
	 */
	private void loadRelates() {
		if (!relatesLoading) {
			relatesLoading = true;

			if (mediaBean != null && rootView != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String targetId = mediaBean.getId();
						final List<MediaBean> posters = MediaManager
								.getRelates(mediaBean.getColumnId(),
										mediaBean.getId(), 10,
										Parameter.getLanguage());

						// Cleared right after the fetch, so a later media switch can start a new
						// relates load.
						relatesLoading = false;
						if (rootView != null) {
							if (posters != null) {
								if (targetId.equals(mediaBean.getId())) {
									ToastUtils.getInstance().getHandler()
											.post(new Runnable() {
												@Override
												public void run() {
													if (serialPageFragment != null) {
														serialPageFragment
																.setPosterList(posters);
													}
												}
											});
								}
							} else {
								ToastUtils
										.getInstance()
										.showRes(R.string.ysj_relate_get_fail,
												true);
							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Only matters if called before the running detail load finishes.
	 */
	public void setAutoPlay(boolean play) {
		this.autoPlay = play;
	}

	/** 设置电影 */
	public void setMedia(MediaBean bean) {
		setMediaAndReload(bean, true);
	}

	/** 设置电影并重新加载 */
	public void setMediaAndReload(final MediaBean bean, boolean needload) {
		if (bean != null
				&& (mediaBean == null
						|| !mediaBean.getId().equals(bean.getId()) || needload)) {
			mediaBean = bean;
			detailLoading = false;
			showLoading(true);

			serial = 1;
			lastSecond = 0;
			trial = 0;

			if (mediaBean != null && getActivity() != null) {
				PlayRecord record = DBManager.getInstance(getActivity())
						.getPlayRecord(mediaBean, null);
				if (record != null) {
					serial = record.serial;
					lastSecond = record.lastPos;
				}
			}

			autoPlay = needload;

			setupPager();
			reload();
		}
	}

	/** 恢复进度位置 */
	public void restoreProgress(int trial, int lastSecond, int serial) {
		this.trial = trial;
		this.lastSecond = lastSecond;
		this.serial = serial;
	}

	/** 选集点击回调 */
	public void onSerialPicked(int whichTab, int serialTemp) {
		serial = serialTemp;
		if ((whichTab == 2) && (null != serialController)) {
			serialController.setSelectedSerial(serial);
		}
		selectSerial(serial);
	}

	private int busTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Resize mode, so the window shrinks instead of being covered when the soft keyboard
		// opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates once per view lifetime; onDestroyView clears rootView, so the next call
		// inflates again.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.ysj_vod_details_body, null);
			tabTitles = getActivity().getResources().getStringArray(
					R.array.vod_details);
			viewPager = (ViewPager) rootView.findViewById(R.id.vp_content);
			serialListView = (HorizontalListView) rootView
					.findViewById(R.id.serial_listview);

			tabText3 = (TextView) rootView.findViewById(R.id.text_3);
			descText = (TextView) rootView.findViewById(R.id.tv_des);
			titleText = (TextView) rootView.findViewById(R.id.tv_title);
			gradeText = (TextView) rootView.findViewById(R.id.tv_grade);
			ratingBar = (RatingBar) rootView.findViewById(R.id.room_ratingbar);
			titleTabsLayout = (LinearLayout) rootView
					.findViewById(R.id.llt_title_and_tabs);
			if (mediaBean != null) {

				initViews();
				setupPager();
				reload();
			}
		}

		return rootView;

	}

	/**
	 * Must run before setupPager, which reads tabText1 and tabText2. Clicks on an index outside
	 * serialList or on the serial already selected are ignored; any other click posts a serial
	 * event through serialClickListener.
	 */
	public void initViews() {
		focusLine = rootView.findViewById(R.id.focus_line);
		tabText1 = (TextView) rootView.findViewById(R.id.text_1);
		tabText2 = (TextView) rootView.findViewById(R.id.text_2);
		tabText1.setOnClickListener(tabClickListener);
		tabText2.setOnClickListener(tabClickListener);

		tabText3.setOnClickListener(tabClickListener);
		tabText1.setSelected(true);
		tabText2.setSelected(false);
		tabText3.setSelected(false);
		serialAdapter = new SelectionAdapter(getActivity(), serialList,
				mediaBean);
		serialListView.setAdapter(serialAdapter);
		serialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int index, long arg3) {
				if (serialClickListener != null) {
					if (serialList != null && index < serialList.size()) {
						int serial = serialList.get(index);
						if (VodDetailsBodyFragment.this.serial != serial) {
							VodDetailsBodyFragment.this.serial = serial;
							serialAdapter.setSelected(VodDetailsBodyFragment.this.serial);
							serialClickListener
									.onSerialSelected(VodDetailsBodyFragment.this.serial);
						}
					}

				}
			}
		});
	}

	public void reload() {
		loadDetail();
	}

	/**
	 * Builds a pager with one page, a DetailsFragmentForFilms for the current bean. Tab 1 is
	 * hidden and tab 2 selected and titled from the second entry of tabTitles. It also pushes URLs
	 * to the child pages and starts the relates fetch.
	 */
	public void setupPager() {
		fragments = new ArrayList<Fragment>();
		if (MyApplication.isPlayingUGC) {
			tabText1.setText("");
		}
		if (!MyApplication.isPlayingUGC) {
			switch (mediaBean.getMeta()) {
			default:
				break;
			}
		}

		tabText1.setVisibility(View.GONE);
		tabText2.setSelected(true);
		serialPageFragment = new DetailsFragmentForFilms(mediaBean,
				mediaListener);
		serialPageFragment.setSerialListener(serialClickListener);
		fragments.add(serialPageFragment);
		bindPlayerSerials();
		tabText2.setText(tabTitles[1]);

		viewPager.setAdapter(new FragmentPageAdapter(getChildFragmentManager(),
				fragments));
		viewPager.setCurrentItem(0);
		loadRelates();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				int leftMargin = 0;
				int width = 0;
				if (arg1 == 0) {
					currentPage = arg0;
				}
				switch (currentPage) {
				case 0:
					if (tabText1.getVisibility() == View.GONE) {
						tabText2.setSelected(true);
						tabText3.setSelected(false);
					} else {
						tabText1.setSelected(true);
						tabText2.setSelected(false);
						tabText3.setSelected(false);
					}
					break;
				case 1:
					if (tabText1.getVisibility() == View.GONE) {
						tabText2.setSelected(false);
						tabText3.setSelected(true);
					} else {
						tabText1.setSelected(false);
						tabText2.setSelected(true);
						tabText3.setSelected(false);
					}

					break;
				case 2:
					tabText1.setSelected(false);
					tabText2.setSelected(false);
					tabText3.setSelected(true);
					break;
				}
				if (tabText1.getVisibility() == View.GONE) {
					switch (arg0) {
					case 0:
						width = tabText2.getWidth();
						leftMargin = (int) (tabText2.getWidth() * arg1);
						break;
					case 1:
						width = tabText2.getWidth();
						leftMargin = tabText2.getWidth();
						break;
					case 2:
						width = tabText3.getWidth();
						leftMargin = tabText2.getWidth() * 2;
						break;

					default:
						width = tabText2.getWidth();
						leftMargin = 0;
						break;
					}
				} else {
					switch (arg0) {
					case 0:
						width = tabText1.getWidth();
						leftMargin = (int) (tabText1.getWidth() * arg1);
						break;
					case 1:
						width = tabText2.getWidth();
						leftMargin = tabText1.getWidth();
						break;
					case 2:
						width = tabText3.getWidth();
						leftMargin = tabText1.getWidth() * 2;
						break;

					default:
						width = tabText1.getWidth();
						leftMargin = 0;
						break;
					}
				}

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) focusLine
						.getLayoutParams();
				lp.leftMargin = leftMargin;
				lp.width = width;
				focusLine.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		viewPager.setCurrentItem(0, false);
	}

	/**
	 * For variety, text_2 maps to page 0 and text_3 to page 1; otherwise text_2 maps to page 1 and
	 * text_3 to page 2.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaBean != null && mediaBean.getMeta() == META_VARIETY) {
				// 综艺
				int id = v.getId();
				if (id == R.id.text_1) {
					viewPager.setCurrentItem(TAB_DETAIL, false);
				} else if (id == R.id.text_2) {
					viewPager.setCurrentItem(TAB_DETAIL, false);
				} else if (id == R.id.text_3) {
					viewPager.setCurrentItem(TAB_SERIAL, false);
				}
				return;
			}

			int id = v.getId();
			if (id == R.id.text_1) {
				viewPager.setCurrentItem(TAB_DETAIL, false);
			} else if (id == R.id.text_2) {
				viewPager.setCurrentItem(TAB_SERIAL, false);
			} else if (id == R.id.text_3) {
				viewPager.setCurrentItem(2, false);
			}
		}
	};

	/**
	 * The dialog is created on first show and reused for the fragment's lifetime.
	 */
	private void showLoading(boolean show) {
		if (show) {
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog
						.create(getActivity(), "", true, true,
								R.drawable.ysj_highlight_spinner, null);
				loadingDialog
						.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				loadingDialog.setMessage(R.string.ysj_logining);
			}
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Same event as the load's start event, but without the "shiyi" and "lastsecond" extras, so
	 * playback starts the serial without a resume position.
	 */
	private void broadcastSerial(int serial) {
		BusContent busContent = new BusContent();
		busContent.intent = new Intent().putExtra("mediabean", mediaBean)
				.putExtra("serial", serial);
		busContent.action = 1;
		busContent.tag = busTag;
		EventBus.getDefault().post(busContent);
	}

	private SelectionsFragment.OnSerialSelectedListener serialClickListener = new SelectionsFragment.OnSerialSelectedListener() {

		@Override
		public void onSerialSelected(int serial) {
			broadcastSerial(serial);
		}

	};

	/**
	 * Informs callback first, then loads the picked media with auto play on.
	 */
	private RelatedFragment.OnMediaSelectedListener mediaListener = new RelatedFragment.OnMediaSelectedListener() {

		@Override
		public void onMediaSelected(MediaBean bean) {
			Log.i(TAG, "medias copyright " + bean.getCopyright());
			if (bean != null) {
				if (callback != null) {
					callback.onMediaSelected(bean);
				}
				setMedia(bean);
			}
		}
	};

	/**
	 * Sends the serial of the picked URL as a serial event.
	 */
	private PeriodsFragment.OnUrlSelectedListener urlListener = new PeriodsFragment.OnUrlSelectedListener() {

		@Override
		public void onUrlSelected(UrlBean urlBean) {
			broadcastSerial(urlBean.getSerial());
		}
	};

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		// Dismisses the dialog and clears rootView, so background results that check rootView skip
		// their UI work and the next onCreateView inflates again.
		showLoading(false);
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
		Log.i(TAG, "onKeyDown");
		return false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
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

}
