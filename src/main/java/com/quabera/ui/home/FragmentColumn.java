/*
 * Shows one home column as a pull-to-refresh page that is rebuilt from recommendation blocks
 * (banners, horizontal scrolls, titled tile rows). For column ids 13 and 88 it also shows a paged
 * media grid. Loads run off the main thread: an Rx chain on the io scheduler reads
 * `getRecommendBase(id, false)`, and a raw `Thread` reads `getRecommendBase(id, true)`, categories
 * and media pages. Thread results reach `mHandler` as messages, so views change only on the
 * handler's thread. `mGettingMedias` stops a second thread load from starting while one is flagged
 * as running.
 */
package com.quabera.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.uplog.UplogManager;
import com.base.widget.LoadingDialog;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshScrollView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.recommend.RcmBase;
import com.jalnotor.sdk.recommend.RecommendBase;
import com.jalnotor.sdk.recommend.RecommendItem;
import com.jalnotor.sdk.recommend.RecommendManager;
import com.jalnotor.sdk.recommend.RowsData;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.view.PptBannerView;
import com.privenor.view.RecommendClickListener;
import com.privenor.view.RecommendLineView;
import com.privenor.view.RecommendLinearView;
import com.privenor.view.RecommendScrollView;
import com.privenor.view.RecommendTitleView;
import com.privenor.fram.CategoryActivity;
import com.privenor.jxysj.activity.SpecialActivity;
import com.privenor.jxysj.bean.ImageChangeEvent;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Suppresses the lint warning about the argument constructor. When the system re-creates the
 * fragment through the no-arg constructor, `mColumnBean` stays null, and `initView` and `initData`
 * then skip their setup.
 */
@SuppressLint("ValidFragment")
public class FragmentColumn extends BaseFragment {

	private static final String TAG = "FragmentColumn";
	private LinearLayout mVRoot = null;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private LinearLayout mVlnPullRefresh;
	private LoadingDialog mDialogProgress = null;

	/**
	 * Values of `msg.what` sent from the loader thread; `mHandler` acts on `HAS_DATA` and
	 * `HAS_MEDIA` and ignores any other value.
	 */
	private static final int HAS_DATA = 1;
	private static final int HAS_MEDIA = 2;
	private static final int HAS_CATEGORY = 3;
	/**
	 * Number of media items asked for per page from `MediaDataUtil`.
	 */
	private static final int PAGESIZE = 60;
	/**
	 * `mPageIndex` is the next page to request and `mPageCount` is the server's page count; both
	 * are written on the loader thread before `HAS_MEDIA` is sent, and pull-down resets them to 0
	 * and 1.
	 */
	private int mPageIndex = 0;
	private int mPageCount = 1;
	private MyGridView myGv;
	private ColumnAdapterVR vrAdapter;
	/**
	 * Backing list handed to `ColumnAdapterVR`; the handler changes it in place and then notifies
	 * the adapter, so it must only be touched on the handler's thread.
	 */
	private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
	private ArrayList<CategoryBean> categorys = new ArrayList<CategoryBean>();
	/**
	 * Replaced by the list passed to the constructor; `onMoreClick` searches it to copy a column's
	 * type.
	 */
	private ArrayList<ColumnBean> homeList = new ArrayList<ColumnBean>();
	private RelativeLayout bottomLayout;
	private ImageView weiliveLauncher;
	private int windowWith;
	private PptBannerView pptImageViewPager;
	private RecommendBase mRecommendBase;

	/**
	 * Bound to the looper of the thread that constructs the fragment; results from the loader
	 * thread are applied here. Messages that arrive after the fragment leaves its activity are
	 * dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			try {
				switch (msg.what) {
				case HAS_DATA:
					// Both cases end the refresh spinner and clear the loading flag, so the next
					// pull can start a new load.
					mPullRefreshScrollView.onRefreshComplete();
					mGettingMedias = false;
					RecommendBase obj = (RecommendBase) msg.obj;
					// For columns 13 and 88 the loader forces `obj` to null, so those columns stop
					// here and keep their grid-only layout.
					if (obj == null || !isAdded()) {
						return;
					}
					mRecommendBase = obj;
					mediaDone();
					break;

				case HAS_MEDIA:
					mPullRefreshScrollView.onRefreshComplete();
					mGettingMedias = false;
					ArrayList<MediaBean> medias = (ArrayList<MediaBean>) msg.obj;
					if (medias != null && medias.size() > 0) {
						// Page 1 is the next index after the first page loads, so this branch
						// replaces rather than appends. For example, a request for page 0 that
						// returns pageindex 0 sets `mPageIndex` to 1 and clears old items.
						if (mPageIndex == 1) {
							FragmentColumn.this.medias.clear();
						}
						FragmentColumn.this.medias.addAll(medias);
						vrAdapter.notifyDataSetChanged();
					}
					// Allows pull-up only while pages remain. For example, `mPageIndex` 1 with
					// `mPageCount` 3 gives `BOTH`, and `mPageIndex` 3 with `mPageCount` 3 gives
					// pull-down only.
					if (mPageIndex >= mPageCount) {
						mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
					}

					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Last banner image URL posted on the event bus; a page change to the same URL posts nothing.
	 */
	public String mCurrentImage;
	private ColumnBean mColumnBean;
	private FragmentHomeHome.FrushColumn frushColumn;
	private int index;
	private HomeSwitch mHomeSwitch;
	private FragmentHomeHome.ZjColumnClick zjColumnClick;
	/**
	 * Shared by every recommendation view that `mediaDone` builds; it turns a tapped block or item
	 * into navigation plus a browse log.
	 */
	private RecommendClickListener mClickListener = new RecommendClickListener() {
		@Override
		public void onMoreClick(RcmBase rbase) {
			Log.i(TAG, "onMoreClick : " + rbase);
			if (rbase != null) {
				// The target column takes the block's column id. It takes the block's title only
				// when this fragment is column 0; otherwise it keeps this column's title.
				ColumnBean bean = new ColumnBean();
				bean.setId(rbase.getColumnId());
				if (FragmentColumn.this.mColumnBean.getId() == 0) {
					bean.setTitle(rbase.getTitle());
				} else
					bean.setTitle(FragmentColumn.this.mColumnBean.getTitle());
				// Copies the type of a `homeList` entry with the same id; if several match, the
				// last one wins.
				if (homeList != null && homeList.size() > 0) {
					for (int i = 0; i < homeList.size(); i++) {
						if (homeList.get(i).getId() == bean.getId()) {
							bean.setType(homeList.get(i).getType());
						}
					}
				}
				ColumnJumpUtil.jumpToColumn(getActivity(), bean, mHomeSwitch);

				UplogManager.sendBrowse("首页", mColumnBean.getTitle(), rbase.getTitle(), 0, 0, "更多");
			}
		}

		@Override
		public void onClick(RecommendItem item) {
			Log.i(TAG, "onClick : " + item);
			if (item != null && item.getValues() != null) {
				UplogManager.sendBrowse("首页", mColumnBean.getTitle(), item.getTitle(), 0,
						item.getValues().getPrice(), item.getValues().getMediaId());
				// `bean` and `intent` are declared in earlier cases and reused by later ones; Java
				// gives all cases one scope, and each case assigns them before use.
				switch (item.getType()) {
				case RecommendManager.TYPE_COLUMN:
					ColumnBean bean = new ColumnBean();
					bean.setId(item.getValues().getColumnId());
					bean.setTitle(item.getTitle());
					bean.setType(item.getValues().getColumnType());
					ColumnJumpUtil.jumpToColumn(getActivity(), bean, mHomeSwitch);
					break;
				case RecommendManager.TYPE_MEDIA:
					MediaBean meBean = new MediaBean();
					meBean.setId(item.getValues().getMediaId());
					meBean.setColumnId(item.getValues().getColumnId());
					meBean.setMeta(item.getValues().getMeta());
					meBean.setTitle(item.getTitle());
					meBean.setCopyright(item.getValues().getCopyright());
					String zjcode = item.getValues().getZjcode();

					if (!TextUtils.isEmpty(zjcode)) {
						if (meBean.getMeta() == 0) {
							meBean.setCode(zjcode);
							meBean.setFromZJ(true);
						}
					}
					Log.i(TAG, "mediaBean mediaCopyRight: " + meBean.getCopyright());
					MediaJumpUtil.startPlayer(getActivity(), meBean);
					break;
				case RecommendManager.TYPE_SPECIAL:
					final int code = item.getCode();

					Log.i("Marlow", code + " hhhhhnnn");

					Intent intent = new Intent();
					intent.setClass(getActivity(), SpecialActivity.class);
					intent.putExtra("SpecialTitle", item.getTitle());
					intent.putExtra("ColumnId", item.getValues().getColumnId());
					intent.putExtra("SpecialCode", code);
					startActivity(intent);
					break;

				case RecommendManager.TYPE_WEB:
				case RecommendManager.TYPE_BUTTON: {
					String dataType = item.getValues().getDataType();
					String url = item.getValues().getUrl();
					intent = new Intent();
					// Items whose data type is "extend" open their URL with `ACTION_VIEW`. Others
					// go to `WebViewActivity`, with "full" set to true for buttons and false for
					// web items.
					if ("extend".equals(dataType)) {
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(item.getValues().getUrl()));
						startActivity(intent);
					} else {
						if (RecommendManager.TYPE_BUTTON == item.getType()) {
							intent.putExtra("full", true);
						} else {
							intent.putExtra("full", false);
						}
						intent.setClass(getActivity(), WebViewActivity.class);
						intent.putExtra("me_item", 17);
						intent.putExtra("msgurl", url);
						intent.putExtra("title", item.getTitle());
						startActivity(intent);
					}
				}
					break;

				case RecommendManager.TYPE_CATEGORY:
					bean = new ColumnBean();
					bean.setCategoryId(item.getValues().getCategoryId());
					bean.setId(item.getValues().getColumnId());
					bean.setTitle(item.getTitle());
					intent = new Intent(getActivity(), CategoryActivity.class);
					intent.putExtra("columnbean", bean);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Starts as true, so banner changes post nothing until `setHiddened(false)` is called.
	 */
	public boolean isHiddened = true;

	/**
	 * Posts an `ImageChangeEvent` only while the fragment is shown, `MyApplication.topDrawable` is
	 * null, and the URL is non-empty and differs from `mCurrentImage`.
	 */
	private PptBannerView.PageSelectListener onChangeListener = new PptBannerView.PageSelectListener() {
		@Override
		public void onPageSelected(String mCurrentImageUrl) {
			if (!isHiddened && MyApplication.topDrawable == null) {
				if (!TextUtils.isEmpty(mCurrentImageUrl) && !mCurrentImageUrl.equals(mCurrentImage)) {
					mCurrentImage = mCurrentImageUrl;
					EventBus.getDefault().post(new ImageChangeEvent(mCurrentImageUrl, FragmentColumn.this));
				}
			}
		}
	};

	/**
	 * No-arg constructor used when the system re-creates the fragment; every argument field is
	 * left at its default.
	 */
	public FragmentColumn() {
	}

	/**
	 * Stores the column to show, its position for the refresh callback, the navigation helpers and
	 * the home column list.
	 */
	public FragmentColumn(ColumnBean bean, int index, FragmentHomeHome.FrushColumn pfrushColumn, HomeSwitch homeSwitch,
			FragmentHomeHome.ZjColumnClick zjColumnClick, ArrayList<ColumnBean> homeList) {
		this.mColumnBean = bean;
		this.index = index;
		this.frushColumn = pfrushColumn;
		this.mHomeSwitch = homeSwitch;
		this.zjColumnClick = zjColumnClick;
		this.homeList = homeList;

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRunning = true;
		// The root view is built and loaded once and then reused. `onDestroyView` detaches it from
		// its parent so that a later call can return it again.
		if (mVRoot == null) {
			mVRoot = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ysj_uhd_column, null);
			mPullRefreshScrollView = (PullToRefreshScrollView) mVRoot.findViewById(R.id.pfs);
			mVlnPullRefresh = (LinearLayout) mVRoot.findViewById(R.id.pfs_content);
			myGv = (MyGridView) mVRoot.findViewById(R.id.recommend_column_gv);
			bottomLayout = (RelativeLayout) mVRoot.findViewById(R.id.launch_content);
			weiliveLauncher = (ImageView) mVRoot.findViewById(R.id.launch);
			windowWith = mVRoot.getResources().getDisplayMetrics().widthPixels;
			initView();
			initData();
		}
		return mVRoot;
		
	}

	/**
	 * Wires pull gestures and sets up the media grid for the special columns; it needs the views
	 * found in `onCreateView`.
	 */
	private void initView() {
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down resets paging and reloads only when a refresh callback was supplied;
				// it then also tells that callback which column index refreshed.
				if (frushColumn != null) {
					mPageIndex = 0;
					mPageCount = 1;
					if (!mGettingMedias) {
						getMediasNew();
					}
					frushColumn.frushColumn(index);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up pages only the media columns. It fetches while `mPageIndex <=
				// mPageCount`; otherwise it switches to pull-down only and ends the spinner.
				if (13 == mColumnBean.getId() || 88 == mColumnBean.getId()) {
					if (!mGettingMedias) {
						if (mPageIndex <= mPageCount) {
							getMediasNew();
						} else {
							mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							mPullRefreshScrollView.onRefreshComplete();
						}
					}
				}
			}
		});
		mPullRefreshScrollView.scrollTo(0, 0);
		if (mColumnBean != null) {
			// Column 13 gets a two-column grid whose taps play the item with
			// `ColumnJumpUtil.playVr`. Column 88 gets one column, and its taps do nothing.
			if (13 == mColumnBean.getId() || 88 == mColumnBean.getId()) {
				myGv.setVisibility(View.VISIBLE);
				myGv.setNumColumns(1);
				if (13 == mColumnBean.getId()) myGv.setNumColumns(2);
				vrAdapter = new ColumnAdapterVR(getActivity(),medias,mColumnBean.getId());
				myGv.setAdapter(vrAdapter);
				myGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (medias != null && medias.size() > position) {
							if (13 == mColumnBean.getId()) {
								MediaBean itemBean = medias.get(position);
								ColumnJumpUtil.playVr(getActivity(), itemBean);
							}
						}
					}
					
				});
			}

			if (88 == mColumnBean.getId()) {
				bottomLayout.setVisibility(View.VISIBLE);
				weiliveLauncher.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		}
	}

	/**
	 * First shows the result of `getRecommendBase(id, false)`, then starts the thread load. Both
	 * end in `mediaDone`, which clears the container, so the later result replaces the earlier
	 * one.
	 */
	private void initData() {
		if (mColumnBean != null) {
			Observable.create(new Observable.OnSubscribe<RecommendBase>() {
				@Override
				public void call(Subscriber<? super RecommendBase> subscriber) {
					RecommendBase obj = RecommendManager.getRecommendBase(mColumnBean.getId(), false);
					// A null result emits nothing, so the subscriber is not called and the view
					// keeps its current content.
					if (obj != null) {
						subscriber.onNext(obj);
					}
				}
			}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<RecommendBase>() {
				@Override
				public void call(RecommendBase obj) {
					if (getActivity() == null) {
						return;
					}

					mPullRefreshScrollView.onRefreshComplete();
					mGettingMedias = false;
					if (obj == null || !isAdded()) {
						return;
					}
					mRecommendBase = obj;
					mediaDone();
				}
			});
			
			getMediasNew();
		}
	}

	/**
	 * Set by `getMediasNew` and cleared by either handler case and by the Rx subscriber.
	 */
	private boolean mGettingMedias = false;

	public void getMediasNew() {
		Log.i("FragmentColumn", "getMediasNew");
		if (!mGettingMedias) {
			mGettingMedias = true;
			getRecommendBase();
		}
	}


	/**
	 * `fullScroll(FOCUS_UP)` scrolls the inner `ScrollView` back to its top.
	 */
	public void scollToTop() {
		if (mPullRefreshScrollView != null) {
			ScrollView scrollView = mPullRefreshScrollView.getRefreshableView();
			scrollView.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	private void showLoading(final boolean showOrHide) {
		if (showOrHide) {
			// The dialog is created on first use and reused afterwards. A `verticalMargin` of
			// -0.12 offsets its window by 12% of the container height.
			if (mDialogProgress == null) {
				mDialogProgress = LoadingDialog.create(getActivity(), "", true, true,
						R.drawable.ysj_highlight_spinner, null);
				mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				WindowManager.LayoutParams params = mDialogProgress.getWindow().getAttributes();
				params.verticalMargin = -0.12f;
				mDialogProgress.getWindow().setAttributes(params);
			}
			mDialogProgress.show();
		} else {
			if (mDialogProgress != null) {
				mDialogProgress.dismiss();
			}
		}
	}

	@Override
	public void onDestroyView() {
		mRunning = false;
		// Detaching the cached root lets the next `onCreateView` return it without the "child
		// already has a parent" error.
		if (mVRoot != null) {
			((ViewGroup) mVRoot.getParent()).removeView(mVRoot);
		}
		super.onDestroyView();
	}

	/**
	 * Rebuilds the whole content container from `mRecommendBase`, one view group per block in list
	 * order. A missing or empty block list leaves the current views in place.
	 */
	private void mediaDone() {
		if (mVRoot == null || getActivity() == null) {
			return;
		}
		if (mRecommendBase != null && mRecommendBase.getRcmbList() != null && mRecommendBase.getRcmbList().size() > 0) {
			mVlnPullRefresh.removeAllViews();
			ArrayList<RcmBase> rbaselist = mRecommendBase.getRcmbList();
			LinearLayout.LayoutParams lnP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (RcmBase rbase : rbaselist) {
				switch (rbase.getMode()) {
				case RecommendManager.MODE_PPT:
					pptImageViewPager = new PptBannerView(getActivity(), mClickListener);
					pptImageViewPager.rootView.setBackgroundColor(0);
					pptImageViewPager.setIndicatorBackground(R.drawable.ysj_selector_login_btn);
					pptImageViewPager.setIndicatorMargins(2, 2, 2, 2);
					// The OR-ed values are 0xff0091ea (opaque) and 0xaaffffff (semi-transparent
					// white).
					pptImageViewPager.setIndicatorColors(0xff000000 | 0x000091ea, 0xff000000 | 0x000091ea, 0xaa000000
							| 0x00ffffff, 0xaa000000 | 0x00ffffff);
					// Uses the shorter screen side so the banner fits in either orientation. For
					// example, a 1080x1920 screen gives a 1080x540 banner.
					int windowWidth = Math.min(mVRoot.getResources().getDisplayMetrics().widthPixels,
							mVRoot.getResources().getDisplayMetrics().heightPixels);

					pptImageViewPager.setSize(windowWidth, windowWidth / 2);
					pptImageViewPager.setIndicatorBackground(R.drawable.ysj_transparent);
					ArrayList<RecommendItem> itemlist = new ArrayList<>();
					if (rbase.getItemsList() != null && rbase.getItemsList().size() > 0) {
						for (int j = 0; j < rbase.getItemsList().size(); j++) {
							// Banner items of type 10 are left out of the pager.
							if (rbase.getItemsList().get(j).getType() != 10) {
								itemlist.add(rbase.getItemsList().get(j));
							}
						}
					}
					pptImageViewPager.setChangeListener(onChangeListener);
					pptImageViewPager.setData(itemlist);

					mVlnPullRefresh.addView(pptImageViewPager.getRootView(), lnP);
					break;
				case RecommendManager.MODE_SCROLL:
					RecommendScrollView scrollView = new RecommendScrollView(getActivity(), rbase.getItemsList(),
							mClickListener);
					mVlnPullRefresh.addView(scrollView.getView(), lnP);
					break;
				case RecommendManager.MODE_TILE:
					RecommendTitleView titleView = new RecommendTitleView(getActivity(), rbase, mClickListener);
					// The title view is skipped when `showTitle` is 1 or the block title equals
					// "privenor".
					if (rbase.getShowTitle() == 1 || "privenor".equals(rbase.getTitle())) {

					} else {
						mVlnPullRefresh.addView(titleView.getView(), lnP);
					}
					ArrayList<RowsData> rowslist = rbase.getRowsList();

					if (rowslist != null && rowslist.size() > 0) {
						for (int j = 0; j < rowslist.size(); j++) {
							// Only rows with `line` up to 3 and at least one item are drawn. The
							// first item's type decides: button, category or any type up to 5 gets
							// a linear row, and other rows are skipped.
							if (rowslist.get(j).getLine() <= 3
									&& rowslist.get(j).getItems() != null
									&& rowslist.get(j).getItems().size() > 0) {
								View mView = null;
								if (rowslist.get(j).getItems().get(0).getType() == RecommendManager.TYPE_BUTTON
										|| rowslist.get(j).getItems().get(0).getType() == RecommendManager.TYPE_CATEGORY) {
									mView = new RecommendLinearView(getActivity(), rowslist.get(j), mClickListener)
											.getView();
									mVlnPullRefresh.addView(mView, lnP);
								} else {
									if (rowslist.get(j).getItems().get(0).getType() <= 5) {
										mView = new RecommendLinearView(getActivity(), rowslist.get(j),
												mClickListener).getView();
										mVlnPullRefresh.addView(mView, lnP);
									}
								}
					
							}
						}
					}
					// Each tile block ends with a divider line view.
					mVlnPullRefresh.addView(new RecommendLineView(getActivity()).getView(), lnP);
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Runs on a new thread each call, so every field it writes is written off the handler's
	 * thread.
	 */
	private void getRecommendBase() {
		new Thread() {
			@Override
			public void run() {
				// Columns 0 and 1 skip categories. For other columns the list keeps entries with a
				// positive total and id, and a "全部" entry with id 0 is placed first. If none
				// qualify, the list is empty, and a null or empty response leaves `categorys` as
				// it was.
				if (mColumnBean.getId() != 0 && mColumnBean.getId() != 1) {
					final ArrayList<CategoryBean> response = CategoryManager.get(mColumnBean.getId());
					if (response != null && response.size() > 0) {
						ArrayList<CategoryBean> categorylist = new ArrayList<>();
						for (CategoryBean cat : response) {
							if (cat.getTotal() > 0 && cat.getId() > 0) {
								categorylist.add(cat);
							}
						}

						if (categorylist.size() >= 1) {
							CategoryBean cat = new CategoryBean();
							cat.setTitle("全部");
							cat.setId(0);
							categorylist.add(0, cat);
						} else {
							categorylist.clear();
						}
						categorys = categorylist;
					}
				}

				RecommendBase obj = RecommendManager.getRecommendBase(mColumnBean.getId(), true);

				// The media columns never show recommendation blocks; their null `HAS_DATA` only
				// ends the spinner.
				obj = 13 == mColumnBean.getId() || 88 == mColumnBean.getId() ? null : obj;

				Message msg = Message.obtain();
				msg.what = HAS_DATA;
				msg.obj = obj;
				mHandler.sendMessage(msg);
				
				if (13 == mColumnBean.getId() || 88 == mColumnBean.getId()) {
					// Requests page `mPageIndex` with `PAGESIZE` items, sorted by "sort", in the
					// current language.
					MediaListBean listBean = MediaDataUtil.get(mColumnBean.getId(), null, "0", null, null, null, null, null,
							null, null, "sort", mPageIndex, PAGESIZE, Parameter.getLanguage());
					if (listBean != null) {
						// Paging is updated even when the list is null, but then no `HAS_MEDIA` is
						// sent. A null `listBean` leaves paging unchanged.
						mPageIndex = listBean.getPageindex() + 1;
						mPageCount = listBean.getPagecount();
						if (listBean.getList() != null) {
							Message msg1 = Message.obtain();
							msg1.what = HAS_MEDIA;
							msg1.obj = listBean.getList();
							mHandler.sendMessage(msg1);
						}
					}
				}

			}
		}.start();
	}

	/**
	 * Controls whether banner page changes are posted as image events.
	 */
	public void setHiddened(boolean isHiddened) {
		this.isHiddened = isHiddened;
	}
}
