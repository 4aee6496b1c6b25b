/*
 * Shows the media items of one category as a paged grid or, for CaseD, a paged list with
 * pull-to-refresh, and opens the item that is tapped. onCreateView inflates the layout once, sizes
 * the grid cells in computeLayoutSizes, wires either the grid or the list in initViews, then calls
 * loadMedia. loadMedia fetches a page on a worker thread and posts the result back through
 * handler. The posted runnable updates pageIndex, pageCount and the mediaList shared by both
 * adapters, then handleMessage refreshes the adapter and picks the pull mode. A tapped item either
 * starts PlayerActivity or, in column 13, passes a display check and runs MediaDetailTask.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.player.media.UrlUtil;
import com.base.tags.MediaTagIcons;
import com.base.util.DensityUtil;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quabera.main.ui.UpLine;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.adapter.MediaListAdapter;
import com.privenor.fram.CategoryFragment.OnBackListener;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

@SuppressLint("ValidFragment")
public class CategoryDetailsFragment2 extends BaseFragment implements
		OnClickListener {

	/**
	 * Number of items asked for in each MediaDataUtil.get call.
	 */
	private static final int PAGE_SIZE = 60;

	/**
	 * When Build.MODEL equals one of these names, openMedia shows the same refusal toast as for a
	 * display that is too small, and no detail fetch starts.
	 */
	private static final String[] SPECIAL_MODELS = { "HUAWEI NXT-CL00",
			"HUAWEI MT7-TL10" };

	private View rootView;
	private boolean specialStyle;

	private TextView titleView;
	private ImageButton backButton;
	private LinearLayout bodyLayout;
	private LinearLayout categoryLayout;

	private PullToRefreshGridView gridRefresh;
	private PullToRefreshListView listRefresh;

	private GridView gridView;
	private ListView listView;

	private MediaGridAdapter gridAdapter;
	private MediaListAdapter listAdapter;

	private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();

	private LoadingDialog loadingDialog = null;
	private OnBackListener backListener;

	/**
	 * pageIndex is the next page to request and pageCount is the total the server reports. After a
	 * load, pageIndex >= pageCount means no pages are left, and pull-up is turned off.
	 */
	private int pageIndex = 0;
	private int pageCount = 1;
	/**
	 * Set in onPreExecute and cleared in onDetailLoaded, so a second tap on a column 13 item does
	 * not start another fetch while one is pending.
	 */
	private boolean detailLoading = false;
	/**
	 * MediaDetailTask reads this field rather than a parameter, so it must hold the tapped item
	 * before the task starts.
	 */
	private MediaBean selectedMedia = null;

	private CategoryBean category;
	private MyApplication.CaseEnum caseEnum;
	private int columnId;
	private int padding;
	private int spacing;
	private int itemWidth = 0;
	private int itemHeight = 0;
	/**
	 * Set before the worker thread starts and cleared on the handler's thread; the pull listeners
	 * check it to skip overlapping loads.
	 */
	private boolean loading = false;

	private ColumnBean column;

	public CategoryDetailsFragment2() {
	}

	/**
	 * This is the only constructor that sets category and column, and onCreateView dereferences
	 * both, so the fragment must be built with it. specialStyle is fixed here and later picks the
	 * two-column grid and its cell sizes.
	 */
	public CategoryDetailsFragment2(CategoryBean category2, ColumnBean column,
			OnBackListener backListener, MyApplication.CaseEnum caseEnum) {
		this.category = category2;
		this.columnId = column.getId();
		this.column = column;
		this.backListener = backListener;
		this.caseEnum = caseEnum;
		specialStyle = isSpecialStyle(category2);
		Log.i(LOG_TAG, "isSpecialStyle " + specialStyle);
	}

	private boolean isSpecialStyle(CategoryBean category2) {
		if (category2 != null) {
			int categoryId = category2.getId();
			Log.i(LOG_TAG, "categoryId " + categoryId);
			// Only category id 8611 gets the special two-column style.
			if (categoryId == 8611) {
				return true;
			}
		}
		return false;
	}

	private static final String LOG_TAG = "FirstCategoryDetailsFragment";

	private View upLineView = null;
	private OnFragmentBackListener fragmentCallback;

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement
		// OnFragmentBackListener; the back button set up in initViews calls this callback.
		fragmentCallback = (OnFragmentBackListener) activity;
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRunning = true;
		Log.i(LOG_TAG, "FirstCategoryDetailsFragment onCreateView, start");

		// The view is inflated and wired only once, and later calls reuse rootView. Every call
		// still runs loadMedia with the loading dialog shown.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.ysj_first_category_details, null);
			upLineView =rootView.findViewById(R.id.up_line);
			UpLine up = new UpLine(upLineView, this);
			up.mTxtVText.setText(column.getTitle());
			up.mImgQr.setVisibility(View.GONE);
			up.mImgSearch.setVisibility(View.GONE);
			
			// Must run before initViews, because setupGridView reads padding and spacing, and the
			// grid adapter sizes each cell from itemWidth and itemHeight.
			computeLayoutSizes(caseEnum);
			initViews(rootView);

		}
		loadMedia(category.getId(), true);

		return rootView;
	}

	private void setupGridView(View view, MyApplication.CaseEnum caseEnum) {
		gridRefresh = (PullToRefreshGridView) view
				.findViewById(R.id.category_refresh_gv);
		gridAdapter = new MediaGridAdapter(getActivity(), mediaList);
		gridView = gridRefresh.getRefreshableView();
		// The special style uses two columns, raises the body's top padding by the category_gv_num
		// dimension and spaces the columns by spacing; every other style uses three columns.
		if (specialStyle) {
			gridView.setNumColumns(2);
			int num = getResources().getDimensionPixelSize(
					R.dimen.category_gv_num);
			bodyLayout.setPadding(padding, padding - num, padding, 0);
			gridView.setHorizontalSpacing(spacing);
		} else {
			gridView.setNumColumns(3);
		}
		// With pauseOnScroll false and pauseOnFling true, image loading pauses only while the grid
		// is flung.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		gridView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		gridRefresh.f();
		// Pull gestures stay off until the first load's handleMessage switches the mode to BOTH or
		// PULL_FROM_START.
		gridRefresh.setMode(Mode.DISABLED);
	}

	private void setupListView(View view) {
		listRefresh = (PullToRefreshListView) view
				.findViewById(R.id.category_refresh_lv);
		listAdapter = new MediaListAdapter(getActivity(), mediaList);

		listView = listRefresh.getRefreshableView();
		listView.setDivider(getResources().getDrawable(
				R.drawable.ysj_listview_dirver));
		listView.setDividerHeight(1);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		listRefresh.f();
		listRefresh.setMode(Mode.DISABLED);
	}

	private void setupListListeners() {
		// 下拉刷新 和 上拉加载 监听
		listRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// If the server echoes page 0, the load callback computes pageIndex 1, and so it
				// replaces mediaList instead of appending to it.
				pageIndex = 0;
				pageCount = 1;
				if (!loading) {
					loadMedia(category.getId(), false);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (loading) {
					return;
				}

				// Example: the server reports pagecount 3 and the response for page 0 sets
				// pageIndex to 1, so a pull-up fetches page 1. Once pageIndex reaches 3, the else
				// branch leaves only pull-down enabled.
				if (pageIndex < pageCount) {
					if (!loading) {
						loadMedia(category.getId(), false);
					}
				} else {
					listRefresh.setMode(Mode.PULL_FROM_START);
					listRefresh.f();
				}

			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (listAdapter != null) {
					// the list has a pull-to-refresh header at position 0
					selectedMedia = listAdapter.getMediaBean(arg2 - 1);
					openMedia(selectedMedia);
				} else {
					Log.i(LOG_TAG, "adapter = null");
				}
			}
		});
	}

	private void setupGridListeners() {
		// 下拉刷新 和 上拉加载 监听
		gridRefresh.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

				pageIndex = 0;
				pageCount = 1;
				if (!loading) {
					loadMedia(category.getId(), false);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (loading) {
					return;
				}

				// Same paging rule as in the list listener.
				if (pageIndex < pageCount) {
					if (!loading) {
						loadMedia(category.getId(), false);
					}
				} else {
					gridRefresh.setMode(Mode.PULL_FROM_START);
					gridRefresh.f();
				}

			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (gridAdapter != null) {
					// The grid has no header row, so the position maps straight to mediaList,
					// unlike in the list.
					selectedMedia = gridAdapter.getMediaAt(arg2);
					openMedia(selectedMedia);
				} else {
					Log.i(LOG_TAG, "adapter = null");
				}
			}
		});
	}

	private void openMedia(MediaBean selectedMedia2) {

		// Items in column 13 go through a device check and a detail fetch; every other item opens
		// PlayerActivity directly, with the MediaBean as an extra.
		if (selectedMedia2.getColumnId() == 13) {
			boolean supportVr = false;
			for (String str : SPECIAL_MODELS) {
				if (str.equals(android.os.Build.MODEL)) {
					supportVr = true;
					break;
				}
			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			Log.i(LOG_TAG,
					"dm.heightPixels = " + dm.heightPixels
							+ ",dm.widthPixels = " + dm.widthPixels
							+ ",dm.xdpi = " + dm.xdpi + ",dm.ydpi =" + dm.ydpi
							+ "," + android.os.Build.MODEL);

			// Refuses playback if the model is listed or if any of height, width, xdpi or ydpi is
			// below its threshold; for example, a 720 x 1280 screen fails on width alone.
			if (supportVr || dm.heightPixels < 1080 || dm.widthPixels < 1080
					|| dm.xdpi < 360 || dm.ydpi < 360) {
				ToastUtils.getInstance().show("您的手机配置过低, 无法观看VR节目",false);
			} else {
				if (!detailLoading) {
					MediaDetailTask task = new MediaDetailTask();
					// Each task gets a new single-thread executor, so it does not queue behind
					// other AsyncTasks.
					task.executeOnExecutor(Executors.newSingleThreadExecutor(),
							"");
				}
			}
		} else {
			Intent intent = new Intent(rootView.getContext(), PlayerActivity.class);
			intent.putExtra("MediaBean",selectedMedia2);
			startActivity(intent);
		}

	}

	private class MediaDetailTask extends AsyncTask<String, String, MediaBean> {

		@Override
		protected MediaBean doInBackground(String... params) {
			// Runs on the executor thread and reads the fragment's selectedMedia, so it uses
			// whichever item was tapped last.
			MediaBean mediaBean = MediaManager.detail(selectedMedia.getColumnId(),
					selectedMedia.getId(), 0, 0, null,
					Parameter.getLanguage());

			return mediaBean;
		}

		protected void onPostExecute(MediaBean result) {
			onDetailLoaded(result);
		};

		protected void onPreExecute() {
			showLoading(true);
			detailLoading = true;
			super.onPreExecute();
		};

		/**
		 * Runs on the UI thread and returns early once the fragment is no longer added, so that
		 * showLoading and the toasts do not run without an activity.
		 */
		protected void onDetailLoaded(MediaBean result) {

			if (!isAdded()) {
				return;
			}

			super.onPostExecute(result);
			detailLoading = false;
			showLoading(false);
			if (result == null) {
				Log.e(LOG_TAG, " urlBean == null");
			} else if (result.getUrls() == null
					|| result.getUrls().size() == 0) {
				ToastUtils.getInstance().showRes(R.string.ysj_payer_url_none, true);
			} else {
				UrlBean urlBean = result.getUrls().get(0);
				if (urlBean != null) {
					if (urlBean.getUrl().startsWith("mop://")) {
						String url = UrlUtil.buildPlayUrl(result, urlBean,
								null, 0, false, null, -1);
						if (!TextUtils.isEmpty(url)) {
							Log.i(LOG_TAG, "url = " + url);
						} else {
							Log.e(LOG_TAG, " url == null");
						}
					}
				} else {
					Log.e(LOG_TAG, " urlBean == null");
				}
			}
		}
	}

	private void initViews(View view) {
		titleView = (TextView) view
				.findViewById(R.id.category_details_title);
		titleView.setText(category.getTitle());
		backButton = (ImageButton) view
				.findViewById(R.id.category_details_back);
		bodyLayout = (LinearLayout) view.findViewById(R.id.ll_vod_body);
		categoryLayout = (LinearLayout) view.findViewById(R.id.lv_category_layout); 
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fragmentCallback != null) {
					fragmentCallback.onFragmentBack();
				}

			}
		});

		// CaseD uses the list and hides the grid body; every other case uses the grid and hides
		// the list container.
		if (caseEnum == MyApplication.CaseEnum.CaseD) {
			setupListView(view);
			setupListListeners();
			
			bodyLayout.setVisibility(View.GONE);
			categoryLayout.setVisibility(View.VISIBLE);
		} else {
			setupGridView(view, caseEnum);
			setupGridListeners();
			
			categoryLayout.setVisibility(View.GONE);
			bodyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The dialog is created on its first show and reused afterwards, so repeated loads do not
	 * stack dialogs. Hiding it before any show does nothing.
	 */
	private void showLoading(boolean flag) {
		if (flag) {
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.create(getActivity(), "", true, true,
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
	 * Receives the empty message sent after each page load, and does no UI work if rootView was
	 * never created.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.i(LOG_TAG, "getMedia done, handler start");
			if (rootView != null) {
				showLoading(false);

				if (caseEnum == MyApplication.CaseEnum.CaseD) {
					listRefresh.f();
					// An empty mediaList after a load means nothing has loaded at all, so a
					// failure toast appears; otherwise the adapter is told that the shared list
					// changed.
					if (mediaList.size() == 0) {
						ToastUtils.getInstance().showRes(R.string.ysj_vod_get_fail, true);
					} else {
						listAdapter.notifyDataSetChanged();
					}
					// While pages remain, both pull directions are enabled; otherwise only
					// pull-down refresh remains.
					if (pageIndex >= pageCount) {
						listRefresh.setMode(Mode.PULL_FROM_START);
					} else {
						listRefresh.setMode(Mode.BOTH);
					}
				} else {
					gridRefresh.f();
					if (mediaList.size() == 0) {
						ToastUtils.getInstance().showRes(R.string.ysj_vod_get_fail, true);
					} else {
						gridAdapter.notifyDataSetChanged();
					}
					if (pageIndex >= pageCount) {
						gridRefresh.setMode(Mode.PULL_FROM_START);
					} else {
						gridRefresh.setMode(Mode.BOTH);
					}
				}
			}
			Log.i(LOG_TAG, "getMedia done, handler end");
		};
	};

	public static interface OnFragmentBackListener {
		public void onFragmentBack();
	}

	/**
	 * Fills padding and spacing and the cell size used by MediaGridAdapter. Outside the two
	 * branches below, itemWidth keeps the full screen width and itemHeight stays 0.
	 */
	public void computeLayoutSizes(MyApplication.CaseEnum caseEnum) {
		int spaceWidth = getResources().getDimensionPixelSize(
				R.dimen.home_media_gdv_spacing_horizontal);
		padding = getResources().getDimensionPixelSize(R.dimen.me_list_arrow);
		spacing = getResources().getDimensionPixelSize(
				R.dimen.search_bg_radius);
		itemWidth = DensityUtil.getScreenWidth(getActivity());
		if (specialStyle) {
			// Example: a 1080 px screen with padding 30 and spacing 20 gives (1080 - 60 - 20) / 2
			// = 500 wide and 500 * 3 / 4 = 375 high.
			itemWidth = (itemWidth - padding * 2 - spacing) / 2;
			itemHeight = itemWidth * 3 / 4;
		} else if (MyApplication.CaseEnum.CaseB == caseEnum) {
			// Example: a 1080 px screen with spaceWidth 10 gives (1080 - 28 - 20) / 3 = 344 wide
			// and 344 * 3 / 2 = 516 high.
			itemWidth = (itemWidth - 14 - 14 - (spaceWidth * 2)) / 3;
			itemHeight = itemWidth * 3 / 2;
		}

	}

	/**
	 * Runs at most one fetch at a time. When loading is already true, only the dialog is shown,
	 * and the running fetch's handleMessage dismisses it.
	 */
	private void loadMedia(final int categoryId, boolean visibleLoading) {
		if (visibleLoading) {
			showLoading(true);
		}
		if (!loading) {
			Log.i(LOG_TAG, "getMedia, categoryId = " + categoryId);
			loading = true;
			// Captures the page now, so a change to pageIndex while the thread runs does not alter
			// the request.
			final int page = pageIndex;
			Thread loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					final MediaListBean old = MediaDataUtil.get(columnId, null, categoryId
							+ "", null, null, null, null, null, null, null,
							"sort", page, PAGE_SIZE,
							Parameter.getLanguage());

					// Results are applied through handler.post, so pageIndex, pageCount, mediaList
					// and loading change on the handler's thread rather than on the worker thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (old != null) {
								// The reported index plus one becomes the next page to request. A
								// response for page 0 gives 1, which marks a first page and
								// replaces the list, while later pages append. A null response
								// changes neither paging nor the list, but it still clears
								// loading.
								pageIndex = old.getPageindex() + 1;
								pageCount = old.getPagecount();
								if (old.getList() != null) {
									if (pageIndex == 1) {
										Log.i(LOG_TAG,
												"getMedia done, handler start mPageIndex");
										mediaList.clear();
										mediaList.addAll(old.getList());
									} else {
										mediaList.addAll(old.getList());
									}
								}
							}

							loading = false;
							if (rootView != null) {
								// The separate empty message then runs handleMessage for the UI
								// refresh.
								handler.sendEmptyMessage(0);
							}
						}
					});

				}
			});
			loadThread.start();
		}
	}

	/**
	 * Holds the same list object as the fragment, so changing mediaList and then calling
	 * notifyDataSetChanged is all it needs.
	 */
	class MediaGridAdapter extends BaseAdapter {

		private ArrayList<MediaBean> mediaList;
		private Context context;

		public MediaGridAdapter(Context context,
				ArrayList<MediaBean> mediaList2) {
			this.context = context;
			this.mediaList = mediaList2;
		}

		@Override
		public int getCount() {
			return mediaList.size();
		}

		@Override
		public Object getItem(int position) {
			return getMediaAt(position);
		}

		public MediaBean getMediaAt(int position) {
			return mediaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ysj_item_vod_body, null);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.image_parent);

				holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.tagImage = (ImageView) convertView.findViewById(R.id.image_tag);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.numText = (TextView) convertView.findViewById(R.id.tv_num);

				// The cell size is set only when a view is inflated, using itemWidth and
				// itemHeight as they stand at that moment; recycled views keep that size.
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
						itemWidth, itemHeight);
				holder.container.setLayoutParams(containerParams);

				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
						itemWidth, LayoutParams.WRAP_CONTENT);
				holder.titleText.setLayoutParams(titleParams);

				holder.numText.setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Shows the tag badge only when the item's tag has an icon in MediaTagIcons.tagIcons;
			// the GONE branch clears any badge left on a recycled view.
			if (MediaTagIcons.tagIcons.containsKey(mediaList.get(position)
					.getTag())) {
				holder.tagImage.setImageResource(MediaTagIcons.tagIcons
						.get(mediaList.get(position).getTag()));
				holder.tagImage.setVisibility(View.VISIBLE);
			} else {
				holder.tagImage.setVisibility(View.GONE);
			}
			if (position < mediaList.size()) {
				holder.titleText.setText(mediaList.get(position).getTitle());

				ImageLoader.getInstance().displayImage(
						mediaList.get(position).getImage(), holder.image,
						MediaDisplayUtil.getPosterOptions());
			}

			Log.i(LOG_TAG, "getView, pos = " + position);

			return convertView;
		}

		class ViewHolder {
			RelativeLayout container;
			ImageView image;
			ImageView tagImage;
			TextView titleText;
			TextView numText;
		}

	}

	@Override
	public void onClick(View v) {
		// Only R.id.left does anything, calling backListener; R.id.search and any other id are
		// ignored.
		switch (v.getId()) {
		case R.id.left:
			backListener.OnBackClicked();
			break;

		case R.id.search:

			break;

		default:
			break;
		}

	}
}
