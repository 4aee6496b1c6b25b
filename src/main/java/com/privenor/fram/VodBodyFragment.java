/*
 * Shows one column's on-demand tab, choosing its layout and behaviour from the column's type
 * letter. On the first tab of types B, D and E it shows a grid of categories. Other tabs show a
 * paged grid of media, with a category strip on the first tab. Background threads fill the shared
 * fields categories, medias, pageIndex, pageCount and categoryIndex, then post messages to the
 * handler, which touches views only while rootView is set. Loading can start in the constructor,
 * before any view exists, so onCreateView, initViews and the handler each apply whatever data has
 * already arrived. Tapping a media item starts the player, or runs a device check and a detail
 * fetch for column 13. Tapping a category either opens a detail activity or calls back into the
 * host activity.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.localdb.DBManager;
import com.base.localdb.PlayRecord;
import com.base.player.PlaybackCallback;
import com.base.player.media.UrlUtil;
import com.base.tags.MediaTagIcons;
import com.base.uplog.UplogManager;
import com.base.util.DensityUtil;
import com.base.util.ToastUtils;
import com.base.widget.AlwaysMarqueeTextView;
import com.base.widget.HorizontalListView;
import com.base.widget.LoadingDialog;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.privenor.adapter.CategoryAdapter;
import com.privenor.adapter.CategoryGridAdapter;
import com.privenor.niceplay.CloseListener;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.PlayIconUtil;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * The lint suppression covers the non-default constructor; a fragment rebuilt through the no-arg
 * constructor has a null column and loads nothing.
 */
@SuppressLint("ValidFragment")
public class VodBodyFragment extends BaseFragment {

	private static final String TAG = "VODBodyFragment";

	private View rootView;

	/**
	 * Tab position: it indexes sortTypes, and a value of 0 (INDEX_CATEGORY) marks the tab that
	 * carries categories.
	 */
	private int index = 0;

	/**
	 * Position of the selected entry in categories; when the list is non-empty, position 0 is the
	 * synthetic "all" entry with id 0.
	 */
	private int categoryIndex = 0;

	private CategoryAdapter categoryListAdapter;

	private LinearLayout categoryLayout;

	private ListView categoryListView;

	private HorizontalListView horizontalCategoryList;

	private PullToRefreshGridView pullToRefreshGrid;

	private GridView gridView;

	private MediaGridAdapter mediaAdapter;

	private CategoryGridAdapter categoryGridAdapter;

	/**
	 * Replaced as a whole by background threads and read on the main thread by adapters, click
	 * handlers and the handler.
	 */
	private ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();

	/**
	 * Read directly by MediaGridAdapter; the first page replaces it and later pages are appended.
	 */
	private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();

	/**
	 * Indexed by index, so tabs are limited to 0..3; tabs 0 and 2 both request the time ordering.
	 */
	private String sortTypes[] = { "time", "popular", "time", "score" };

	private static final int PAGE_SIZE = 60;

	private static final int INDEX_CATEGORY = 0;

	private static final int MSG_CATEGORY_SHOW = 3;

	private int itemWidth = 0;

	private int itemHeight = 0;

	/**
	 * Set once a category fetch finishes, so initViews can size the category strip if the data
	 * came in before the view.
	 */
	private boolean categoryLoaded = false;

	/**
	 * Allows only one loadMedia thread at a time; that thread clears it once it has stored a
	 * result.
	 */
	private boolean mediaLoading = false;

	/**
	 * Next page to request: after a load it is the server's page index plus one, so loading page 0
	 * leaves it at 1. Refresh and category changes reset it to 0 and pageCount to 1.
	 */
	private int pageIndex = 0;

	private int pageCount = 1;

	private static final int MSG_GRID_CATEGORY = 4;

	private LoadingDialog loadingDialog = null;

	/**
	 * Only ever cleared in this class; the lifecycle and back-key methods forward to it while it
	 * is non-null.
	 */
	private MediaDetailFragment player;

	private LinearLayout contentLayout;

	private ColumnBean column;

	private OnCategoryItemClickListener categoryListener;

	/**
	 * Set only by parseCaseType; it stays null when the fragment has no column, and such a
	 * fragment takes the non-A/C layout and the vertical category list.
	 */
	private MyApplication.CaseEnum caseEnum;

	/**
	 * Compared exactly against Build.MODEL before column-13 playback; a match blocks playback with
	 * a toast.
	 */
	private static final String[] VR_BLOCKED_MODELS = {
			"HUAWEI NXT-CL00",
			"HUAWEI MT7-TL10"
	};

	/**
	 * Blocks a second detail fetch while one is running.
	 */
	private boolean urlLoading = false;

	/**
	 * Item tapped last; UrlLoadTask reads it on its worker thread.
	 */
	private MediaBean selectedMedia = null;

	/**
	 * Leaves column null, so no load starts and caseEnum stays null.
	 */
	public VodBodyFragment() {
		super();
	}

	/**
	 * Parses the type letter, then starts loading at once. The exception is the first tab of B, D
	 * and E, which fetch their category grid from onCreateView instead.
	 */
	public VodBodyFragment(ColumnBean c, int pos) {
		super();
		column = c;
		index = pos;
		if (column != null) {
			parseCaseType(column.getType());
			if (index == 0) {
				if (caseEnum == MyApplication.CaseEnum.CaseB || caseEnum == MyApplication.CaseEnum.CaseD || caseEnum == MyApplication.CaseEnum.CaseE) {
					//不需要加载数据
				} else {
					loadInitialData();
				}
			} else {
				loadInitialData();
			}
		}
	}

	/**
	 * Matching ignores case; any other value, including null, falls back to CaseA.
	 */
	private void parseCaseType(String type) {
		Log.i("TYPE", "columnType " + type);
		if ("A".equalsIgnoreCase(type)) {
			caseEnum = MyApplication.CaseEnum.CaseA;
		} else if ("B".equalsIgnoreCase(type)) {
			caseEnum = MyApplication.CaseEnum.CaseB;
		} else if ("C".equalsIgnoreCase(type)) {
			caseEnum = MyApplication.CaseEnum.CaseC;
		} else if ("D".equalsIgnoreCase(type)) {
			caseEnum = MyApplication.CaseEnum.CaseD;
		} else if ("E".equalsIgnoreCase(type)) {
			caseEnum = MyApplication.CaseEnum.CaseE;
		} else {
			caseEnum = MyApplication.CaseEnum.CaseA;
		}
	}

	/**
	 * Runs only while both lists are empty, so a repeated call does not fetch again. On tab 0 it
	 * fetches categories first, then the first page of category 0.
	 */
	private void loadInitialData() {
		if (categories.size() <= 0 && medias.size() <= 0) {
			pageIndex = 0;
			pageCount = 1;
			new Thread(new Runnable() {
				public void run() {
					Log.i(TAG, "initData, getCategory, satrt, index = " + index);
					if (index == INDEX_CATEGORY) {
						ArrayList<CategoryBean> allCategories = CategoryManager.get(column.getId());

						// Stops if the view was destroyed during the category request.
						if (!mRunning) {
							return;
						}
						Log.i(TAG, "initData, getCategory, end");
						if (allCategories != null && allCategories.size() > 0) {
							ArrayList<CategoryBean> temp = new ArrayList<CategoryBean>();
							for (CategoryBean category : allCategories) {
								// Keeps only non-empty categories with a positive id, which leaves
								// id 0 free for "all".
								if (category.getTotal() > 0 && category.getId() > 0) {//过滤掉空分类及id<=0的分类
									temp.add(category);
								}
							}
							// Example: fetched ids 5 (total 0) and 7 (total 3) become [7], then
							// [0, 7]. If nothing is left, the list becomes empty and the strip is
							// hidden. The "all" title is set later on the main thread.
							if (temp.size() >= 1) {
								// using 0 for all
								CategoryBean a = new CategoryBean();
								a.setId(0);
								// adding at the first position of the categories
								temp.add(0, a);
							} else {
								temp.clear();
							}
							categories = temp;
						}
						// Sent even when the fetch returned null, so the handler can still hide
						// the strip.
						handler.sendEmptyMessage(MSG_CATEGORY_SHOW);
					}
					// Set on every tab, including tabs that never fetch categories.
					categoryLoaded = true;
					Log.i(TAG, "initData, getCategory, end, index = " + index);

					Log.i(TAG, "initData, getMedia, start, index = " + index);
					int categoryId = 0;
					MediaListBean mediaListBean = MediaDataUtil.get(column.getId(), null, categoryId + "", null, null, null, null, null, null, null, sortTypes[index], pageIndex, PAGE_SIZE, Parameter.getLanguage());
					Log.i(TAG, "initData, getMedia, end, index = " + index);
					// Stores the page only if the user has not switched away from the "all" entry,
					// or if there are no categories; otherwise the result is dropped and
					// loadMedia's result is kept.
					if (mRunning && ((categories.size() > categoryIndex && categories.get(categoryIndex).getId() == categoryId) || categories.size() == 0)) {
						if (mediaListBean != null) {
							pageIndex = mediaListBean.getPageindex() + 1;
							pageCount = mediaListBean.getPagecount();
							if (mediaListBean.getList() != null) {
								medias = mediaListBean.getList();
							}
						}
						Log.i(TAG, "initData, getMedia done, index = " + index + ", mediaListBean = " + (mediaListBean == null ? "null" : (mediaListBean.getList() == null ? "mediaListBean.getList() == null" : ("" + (mediaListBean.getList().size())))));
						Message msg = handler.obtainMessage(MSG_GRIDVIEW);
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * Builds the view only when none is held; onDestroyView clears rootView, so every new view
	 * lifecycle inflates again. Types A and C use the alternate layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRunning = true;
		Log.i(TAG, "onCreateView, start");
		if (rootView == null) {
			View vodView = null;
			if (caseEnum == MyApplication.CaseEnum.CaseA || caseEnum == MyApplication.CaseEnum.CaseC) {
				vodView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_vod_body_a, null);
			} else {
				vodView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_vod_body, null);
			}
			// Titles the "all" entry here because the categories may have arrived before any view
			// existed.
			if (categories.size() > 0) {
				for (CategoryBean category : categories) {
					if (category.getId() == 0) {
						category.setTitle(getResources().getString(R.string.ysj_media_all));
						break;
					}
				}
			}
			// The base size must exist before initViews builds adapters; initViews may then
			// recompute it for the category strip.
			computeItemSize();
			initViews(vodView);
			rootView = vodView;
			// Category-grid tabs start their fetch only once the view is ready to show it.
			if (column != null && (caseEnum == MyApplication.CaseEnum.CaseB || caseEnum == MyApplication.CaseEnum.CaseD || caseEnum == MyApplication.CaseEnum.CaseE) && index == 0) {
				loadCategoryGrid();
			}
		}
		Log.i(TAG, "onCreateView, end, " + medias.size());
		return rootView;
	}

	/**
	 * The loading dialog is shown even when the call returns early because a load is already
	 * running. After each fetch the loop compares the category and page it asked for with the
	 * current categoryIndex and pageIndex. If either changed, it fetches again with the new values
	 * and discards the old result. Example: while category 7 page 0 is loading the user taps
	 * category 9, so the loop refetches category 9 at the current pageIndex.
	 */
	private void loadMedia(final int categoryId) {
		showLoading(true); //增加等待提示
		if (mediaLoading) {
			return;
		}
		Log.i(TAG, "getMedia, categoryId = " + categoryId);
		mediaLoading = true;
		final int startPage = pageIndex;
		new Thread(new Runnable() {
			public void run() {
				int oldCategoryId = categoryId;
				int oldpageIndex = startPage;
				while (true) {
					MediaListBean mediaListBean = MediaDataUtil.get(column.getId(), null, oldCategoryId + "", null, null, null, null, null, null, null, sortTypes[index], oldpageIndex, PAGE_SIZE, Parameter.getLanguage());
					boolean needGet = false;
					// The comparison runs only while a view exists and categories are present;
					// otherwise the first result is always accepted.
					if (rootView != null && categories.size() > 0 && categoryIndex < categories.size()) {
						if (categories.get(categoryIndex).getId() != oldCategoryId) {
							needGet = true;
							oldCategoryId = categories.get(categoryIndex).getId();
							oldpageIndex = pageIndex;
						} else {
							needGet = false;
						}
						if (pageIndex != oldpageIndex) {
							needGet = true;
							oldpageIndex = pageIndex;
						}
					}
					Log.i(TAG, "getMedia done, needGet = " + needGet + ", oldCategoryId = " + oldCategoryId + ", mCategoryIndex = " + categoryIndex + ", size = " + categories.size() + ", new category Id = " + (categoryIndex < categories.size() ? categories.get(categoryIndex) : "null"));
					if (!needGet) {
						if (mediaListBean != null) {
							pageIndex = mediaListBean.getPageindex() + 1;
							pageCount = mediaListBean.getPagecount();
							if (mediaListBean.getList() != null) {
								// A pageIndex of 1 means the first page was loaded, so the list is
								// replaced. Example: the server reports page 2, pageIndex becomes
								// 3, and the items are appended.
								if (pageIndex == 1) {
									medias = mediaListBean.getList();
								} else {
									medias.addAll(mediaListBean.getList());
								}
							}
						}
						// Cleared before posting, so the refresh callbacks can start the next load
						// when the message arrives.
						mediaLoading = false;
						Log.i(TAG, "getMedia done, mediaListBean = " + (mediaListBean == null ? "null" : (mediaListBean.getList() == null ? "mediaListBean.getList() == null" : ("" + (mediaListBean.getList().size())))));
						// Without a view, no message is posted; medias still holds the data for
						// the next view.
						if (rootView != null) {
							Message msg = handler.obtainMessage(MSG_GRIDVIEW);
							handler.sendMessage(msg);
						}
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * Used by the first tab of B, D and E, both at view creation and on pull-down. It filters like
	 * loadInitialData, but prepends the "all" entry only for types other than E. That entry gets a
	 * title and a thumbnail URL made from DefaultParam.IMAGE_URL, the column id and ".jpg".
	 */
	private void loadCategoryGrid() {

		new Thread(new Runnable() {
			public void run() {

				Log.i(TAG, "initData, getCategory, satrt, index = " + index);
				if (index == INDEX_CATEGORY) {
					ArrayList<CategoryBean> allCategories = CategoryManager.get(column.getId());

					if (!mRunning) {
						return;
					}
					Log.i(TAG, "initData, getCategory, end");
					if (allCategories != null && allCategories.size() > 0) {
						ArrayList<CategoryBean> temp = new ArrayList<CategoryBean>();
						for (CategoryBean category : allCategories) {
							if (category.getTotal() > 0 && category.getId() > 0) {//过滤掉空分类及id<=0的分类
								temp.add(category);
							}
						}
						if (temp.size() >= 1) {
							// using 0 for all
							if (caseEnum != MyApplication.CaseEnum.CaseE) { // 专题的不需要增加
								CategoryBean a = new CategoryBean();
								a.setId(0);
								a.setTitle(getResources().getString(R.string.ysj_media_all));
								String categoryThumbNail = DefaultParam.IMAGE_URL + column.getId()+".jpg";
								a.setThumbnail(categoryThumbNail);
								Log.i(TAG, "All category Url : " + categoryThumbNail);
								// adding at the first position of the categories
								temp.add(0, a);
							}
						} else {
							temp.clear();
						}
						// The old list is emptied and then replaced; the handler builds a new grid
						// adapter over the new list.
						categories.clear();
						categories = temp;
					}
					// Sent even when the fetch failed, so the handler can show the failure toast.
					handler.sendEmptyMessage(MSG_GRID_CATEGORY);
				}
				categoryLoaded = true;
			}
		}).start();
	}

	/**
	 * Wires the grid, its refresh callbacks, the adapter, the click handling and the category
	 * strip. Then it restores the pull mode from the paging state.
	 */
	private void initViews(View vodView) {
		pullToRefreshGrid = (PullToRefreshGridView)vodView.findViewById(R.id.pfs);
		contentLayout = (LinearLayout)vodView.findViewById(R.id.ll_vod_body);
		gridView = pullToRefreshGrid.getRefreshableView();
		// With these flags, image loading pauses during flings but not during ordinary scrolling.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		// Type C shows one title per row. Type E shows three columns, with the special spacing as
		// both padding and gap.
		if (caseEnum == MyApplication.CaseEnum.CaseC) {
			gridView.setNumColumns(1);
			contentLayout.setPadding(0, 0, 0, 0);
		} else if (caseEnum == MyApplication.CaseEnum.CaseE) {
			gridView.setNumColumns(3);
			int padding = getResources().getDimensionPixelSize(R.dimen.special_category_spacing);
			contentLayout.setPadding(padding, padding, padding, 0);
			gridView.setHorizontalSpacing(padding);
			gridView.setVerticalSpacing(padding);
		}
		pullToRefreshGrid.onRefreshComplete();
		// Pulling stays disabled until the first load result sets a mode.
		pullToRefreshGrid.setMode(Mode.DISABLED);
		pullToRefreshGrid.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				//下拉刷新,为了处理当前的界面是B\D\E类型的界面

				if (column != null && (caseEnum == MyApplication.CaseEnum.CaseB || caseEnum == MyApplication.CaseEnum.CaseD || caseEnum == MyApplication.CaseEnum.CaseE) && index == 0) {
					loadCategoryGrid();
				} else {
					pageIndex = 0;
					pageCount = 1;
					if (categories.size() > 0) {
						if (!mediaLoading) {
							loadMedia(categories.get(categoryIndex).getId());
						}
					} else {
						if (!mediaLoading) {
							loadMedia(0);
						}
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (!mediaLoading) {
					if (pageIndex < pageCount) {
						if (categories.size() > 0) {
							if (!mediaLoading) {
								loadMedia(categories.get(categoryIndex).getId());
							}
						} else {
							if (!mediaLoading) {
								loadMedia(0);
							}
						}
					} else {
						pullToRefreshGrid.setMode(Mode.PULL_FROM_START);
						pullToRefreshGrid.onRefreshComplete();
					}
				}

			}
		});

		// The same type and tab test decides the adapter, the click behaviour and the refresh
		// behaviour; all three places must stay in step.
		if (column != null && (caseEnum == MyApplication.CaseEnum.CaseB || caseEnum == MyApplication.CaseEnum.CaseD || caseEnum == MyApplication.CaseEnum.CaseE) && index == 0) {
			categoryGridAdapter = new CategoryGridAdapter(categories, getActivity(), caseEnum);
			gridView.setAdapter(categoryGridAdapter);
			categoryGridAdapter.notifyDataSetChanged();
		} else {
			mediaAdapter = new MediaGridAdapter(getActivity());
			gridView.setAdapter(mediaAdapter);
			mediaAdapter.notifyDataSetChanged();
		}
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (column != null && (caseEnum == MyApplication.CaseEnum.CaseB || caseEnum == MyApplication.CaseEnum.CaseD || caseEnum == MyApplication.CaseEnum.CaseE) && index == 0) {
					CategoryBean category = categories.get(position);
					// Type E opens the topic detail activity with the column id and the category,
					// using the extra keys exactly as written. Other types hand the category to
					// the host listener.
					if (caseEnum == MyApplication.CaseEnum.CaseE) {
						Intent intent = new Intent();
						intent.setClass(rootView.getContext(), SpecialTopicDetailActivity.class);
						intent.putExtra("colmunId", column.getId());
						intent.putExtra("CategoryBean", category);
						startActivity(intent);

					} else {
						if (categoryListener != null) {
							categoryListener.onCategoryItemClick(category, caseEnum);
						}
					}

				} else {
					if (mediaAdapter != null) {
						selectedMedia = mediaAdapter.getMedia(position);

						// Column-13 items skip the direct player start. They are blocked on a
						// listed model, or when either screen side is under 1080 px or either dpi
						// is under 360. Otherwise their details are fetched.
						if (selectedMedia.getColumnId() == 13) {
							boolean filter = false;
							for (String model : VR_BLOCKED_MODELS) {
								if (model.equals(Build.MODEL)) {
									filter = true;
									break;
								}
							}

							DisplayMetrics dm = getResources().getDisplayMetrics();
							Log.i(TAG, "dm.heightPixels = " + dm.heightPixels + ",dm.widthPixels = " + dm.widthPixels + ",dm.xdpi = " + dm.xdpi + ",dm.ydpi =" + dm.ydpi + "," + Build.MODEL);

							if (filter || dm.heightPixels < 1080 || dm.widthPixels < 1080 || dm.xdpi < 360 || dm.ydpi < 360) {
								ToastUtils.getInstance().show("您的手机配置过低, 无法观看VR节目", false);
								return;
							}

							loadVrUrl();
						} else {
							MediaBean media = mediaAdapter.getMedia(position);
							Log.i(TAG, "copyright " + media.getCopyright());
							MediaJumpUtil.startPlayer(getActivity(), media);
							reportMediaClick(media);
						}
					} else {
						Log.i(TAG, "adapter = null");
					}
				}
			}
		});
		categoryLayout = (LinearLayout)vodView.findViewById(R.id.ll_category);
		// The strip is hidden on tabs other than 0 and on category-grid tabs, and the item size is
		// recomputed without it.
		if (index != INDEX_CATEGORY || caseEnum == MyApplication.CaseEnum.CaseB || caseEnum == MyApplication.CaseEnum.CaseD || caseEnum == MyApplication.CaseEnum.CaseE) {
			categoryLayout.setVisibility(View.GONE);
			computeItemSizeWithCategory();
		} else {
			if (caseEnum == MyApplication.CaseEnum.CaseA || caseEnum == MyApplication.CaseEnum.CaseC) {
				categoryListAdapter = new CategoryAdapter(getActivity(), categories, true);
				horizontalCategoryList = (HorizontalListView)vodView.findViewById(R.id.lv_category);
				horizontalCategoryList.setAdapter(categoryListAdapter);
				horizontalCategoryList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A tap on the selected position is ignored. medias is cleared and
						// notified so old items disappear at once. If a load is already running,
						// none is started here; the running loop sees the new categoryIndex and
						// refetches.
						if (categoryIndex != position && position < categories.size()) {
							Log.i(TAG, "onItemClick, clickPos = " + position + ", index = " + categoryIndex + ", mGetting = " + mediaLoading);
							categoryIndex = position;
							pageIndex = 0;
							pageCount = 1;
							categoryListAdapter.setSelectedPosition(position);
							categoryListAdapter.refresh();
							medias = new ArrayList<MediaBean>();
							mediaAdapter.notifyDataSetChanged();
							pullToRefreshGrid.setMode(Mode.BOTH);
							if (!mediaLoading) {
								loadMedia(categories.get(categoryIndex).getId());
							}
						}
					}
				});
			} else {
				// Reached only when caseEnum is neither A, C, B, D nor E, which happens when it is
				// null; this uses a vertical list.
				categoryListAdapter = new CategoryAdapter(getActivity(), categories, false);
				categoryListView = (ListView)vodView.findViewById(R.id.lv_category);
				categoryListView.setAdapter(categoryListAdapter);
				categoryListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (categoryIndex != position && position < categories.size()) {
							Log.i(TAG, "onItemClick, clickPos = " + position + ", index = " + categoryIndex + ", mGetting = " + mediaLoading);
							categoryIndex = position;
							pageIndex = 0;
							pageCount = 1;
							categoryListAdapter.setSelectedPosition(position);
							categoryListAdapter.refresh();
							medias = new ArrayList<MediaBean>();
							mediaAdapter.notifyDataSetChanged();
							pullToRefreshGrid.setMode(Mode.BOTH);
							if (!mediaLoading) {
								loadMedia(categories.get(categoryIndex).getId());
							}
						}
					}
				});
			}

			// Restores the selection when the view is rebuilt.
			categoryListAdapter.setSelectedPosition(categoryIndex);
			categoryListAdapter.notifyDataSetChanged();
			// If categories arrived before the view, visibility is applied here; otherwise
			// MSG_CATEGORY_SHOW applies it later.
			if (categoryLoaded) {
				if (categories.size() > 0) {
					categoryLayout.setVisibility(View.VISIBLE);
				} else {
					categoryLayout.setVisibility(View.GONE);
				}
				computeItemSizeWithCategory();
			}
		}
		// A rebuilt view gets back the pull mode that matches the pages already loaded.
		if (pageIndex > 0) {
			if (pageIndex >= pageCount) {
				pullToRefreshGrid.setMode(Mode.PULL_FROM_START);
			} else {
				pullToRefreshGrid.setMode(Mode.BOTH);
			}
		}
	}

	/**
	 * Reads the fragment's medias field on each call, so a replaced list shows up at the next
	 * notifyDataSetChanged.
	 */
	class MediaGridAdapter extends BaseAdapter {

		private Context context;

		public MediaGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return medias.size();
		}

		@Override
		public Object getItem(int position) {
			return getMedia(position);
		}

		public MediaBean getMedia(int position) {
			return medias.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Type C rows show only a title. Other rows show a poster sized itemWidth by itemHeight;
		 * that size is set only when a row is inflated, so recycled rows keep their size.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (caseEnum == MyApplication.CaseEnum.CaseC) {
				TitleHolder titleHolder;
				if (convertView == null) {
					titleHolder = new TitleHolder();
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_simple_vod_item, null);
					titleHolder.titleView = (AlwaysMarqueeTextView)convertView.findViewById(R.id.title);
					convertView.setTag(titleHolder);

				} else {
					titleHolder = (TitleHolder)convertView.getTag();
				}
				MediaBean mediaBean = medias.get(position);
				if (mediaBean != null) {
					titleHolder.titleView.setText(mediaBean.getTitle());
				}
			} else {
				ItemHolder holder;
				if (convertView == null) {
					holder = new ItemHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_vod_body, null);
					holder.imageParent = (RelativeLayout)convertView.findViewById(R.id.image_parent);
					holder.coverImage = (ImageView)convertView.findViewById(R.id.iv_img);
					holder.priceIcon = (ImageView)convertView.findViewById(R.id.image_icon);
					holder.tagIcon = (ImageView)convertView.findViewById(R.id.image_tag);
					holder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
					holder.numText = (TextView)convertView.findViewById(R.id.tv_num);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
					holder.imageParent.setLayoutParams(params);
					LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.titleText.setLayoutParams(wrapParams);
					holder.numText.setVisibility(View.GONE);
					convertView.setTag(holder);

				} else {
					holder = (ItemHolder)convertView.getTag();
				}

				// The tag icon appears only when the item's tag is a key in the MediaTagIcons map.
				if (MediaTagIcons.tagIcons.containsKey(medias.get(position).getTag())) {
					holder.tagIcon.setImageResource(MediaTagIcons.tagIcons.get(medias.get(position).getTag()));
					Log.i(TAG, "image visible");
					holder.tagIcon.setVisibility(View.VISIBLE);
				} else {
					Log.i(TAG, "image gone");
					holder.tagIcon.setVisibility(View.GONE);
				}

				if (position < medias.size()) {
					holder.titleText.setText(medias.get(position).getTitle());

					ImageLoader.getInstance().displayImage(medias.get(position).getImage(), holder.coverImage, MediaDisplayUtil.getPosterOptions());
					PlayIconUtil.hideIcon(holder.priceIcon, medias.get(position).getPrice());
				}

				Log.i(TAG, "getView, pos = " + position);
			}
			return convertView;
		}

		class ItemHolder {
			RelativeLayout imageParent;
			ImageView coverImage;
			ImageView tagIcon;
			ImageView priceIcon;
			TextView titleText;
			TextView numText;
		}

		class TitleHolder {
			private AlwaysMarqueeTextView titleView;
		}
	}

	private static final int MSG_GRIDVIEW = 1;

	/**
	 * Messages are ignored once the fragment has no activity, and view work is skipped while
	 * rootView is null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (getActivity() != null) {
				switch (msg.what) {

				// Sent only by loadInitialData on tab 0, where initViews created
				// categoryListAdapter for the strip.
				case MSG_CATEGORY_SHOW:
					Log.i(TAG, "getCategory , show start");
					if (rootView != null) {
						if (categories.size() > 0) {
							for (CategoryBean category : categories) {
								if (category.getId() == 0) {
									category.setTitle(getResources().getString(R.string.ysj_media_all));
									break;
								}
							}
							categoryLayout.setVisibility(View.VISIBLE);
						} else {
							categoryLayout.setVisibility(View.GONE);
						}
						categoryListAdapter.setCategories(categories);
						computeItemSizeWithCategory();
					}
					Log.i(TAG, "getCategory , show end");
					break;

				// Closes the dialog and ends the refresh gesture. It shows a failure toast when
				// there are no items, then enables pull-up only while pages remain.
				case MSG_GRIDVIEW:
					Log.i(TAG, "getMedia done, handler start");
					if (rootView != null) {
						showLoading(false);
						pullToRefreshGrid.onRefreshComplete();
						if (medias.size() == 0) {
							ToastUtils.getInstance().showRes(R.string.ysj_vod_get_fail, true);
						} else {
							mediaAdapter.notifyDataSetChanged();
						}
						if (pageIndex >= pageCount) {
							pullToRefreshGrid.setMode(Mode.PULL_FROM_START);
						} else {
							pullToRefreshGrid.setMode(Mode.BOTH);
						}
					}
					Log.i(TAG, "getMedia done, handler end");
					break;

				// Builds a new adapter over the replaced list each time. Categories are not paged,
				// so only pull-down stays enabled.
				case MSG_GRID_CATEGORY:
					if (rootView != null) {

						showLoading(false);
						Log.i("TEST", "MSG_GRIDVIEW_CATEGORY");
						// 刷新完成
						pullToRefreshGrid.onRefreshComplete();
						if (categories.size() == 0) {
							ToastUtils.getInstance().showRes(R.string.ysj_category_get_fail, true);
						} else {
							Log.i("TEST", "MSG_GRIDVIEW_CATEGORY Size: " + categories.size());
							categoryGridAdapter = new CategoryGridAdapter(categories, getActivity(), caseEnum);
							gridView.setAdapter(categoryGridAdapter);
							categoryGridAdapter.notifyDataSetChanged();
						}

						pullToRefreshGrid.setMode(Mode.PULL_FROM_START);
					}
					break;

				}
			}
		}
	};

	/**
	 * Creates the dialog once and reuses it. Exceptions, for example when no activity is
	 * available, are logged and swallowed.
	 */
	private void showLoading(boolean show) {
		try {
			if (show) {
				if (loadingDialog == null) {
					loadingDialog = LoadingDialog.create(getActivity(), "", true, true, R.drawable.ysj_highlight_spinner, null);
					loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
					loadingDialog.setMessage(R.string.ysj_logining);
				}
				loadingDialog.show();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "loading e " + e.toString());
		}
	}

	/**
	 * Splits the screen width into three columns after 14 px margins on each side and two
	 * spacings; the height is 1.5 times the width. Example: width 1080 and spacing 10 give
	 * (1080-28-20)/3 = 344 wide and 516 high.
	 */
	public void computeItemSize() {
		int spacesH = getResources().getDimensionPixelSize(R.dimen.home_media_gdv_spacing_horizontal);
		itemWidth = DensityUtil.getScreenWidth(getActivity());
		itemWidth = (itemWidth - 14 - 14 - spacesH * 2) / 3;
		itemHeight = itemWidth * 3 / 2;
	}

	/**
	 * Like computeItemSize, but first takes 60 dp off the width when the strip is visible and the
	 * type is not A. Example at density 3 with spacing 10: 1080-180 = 900, then (900-48)/3 = 284
	 * wide and 426 high.
	 */
	public void computeItemSizeWithCategory() {
		int spacesH = getResources().getDimensionPixelSize(R.dimen.home_media_gdv_spacing_horizontal);
		itemWidth = DensityUtil.getScreenWidth(getActivity());
		if (categoryLayout.getVisibility() == View.VISIBLE && caseEnum != MyApplication.CaseEnum.CaseA) {
			itemWidth -= DensityUtil.dip2px(getActivity(), 60.0F);
		}
		itemWidth = (itemWidth - 14 - 14 - spacesH * 2) / 3;
		itemHeight = itemWidth * 3 / 2;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Clearing rootView and mRunning makes the background threads and the handler skip view
	 * updates after this point.
	 */
	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		rootView = null;
		mRunning = false;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		if (player != null) {
			player.onPause();
		}
		super.onPause();
	}

	public void setPlayerEnabled(boolean bool) {
		if (player != null) {
			player.setForeground(bool);
		}
	}

	/**
	 * Back goes to the player first. If the player does not consume it, the player fragment is
	 * popped and the key counts as handled. Without a player, false is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown");
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (player != null) {
				ret = player.onKeyDown(keyCode);
				if (!ret) {
					MainActivity.popPlayerFragment(player, getActivity());
					player = null;
					ret = true;
				}
			}
			break;
		}
		return ret;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		if (player != null) {
			player.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
	}

	public interface OnCategoryItemClickListener {

		public void onCategoryItemClick(CategoryBean category, MyApplication.CaseEnum caseEnum);
	}

	/**
	 * The host activity must implement OnCategoryItemClickListener, or this cast throws.
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		categoryListener = (OnCategoryItemClickListener)activity;
		super.onAttach(activity);
	}

	/**
	 * When playback reaches its end, the player fragment is popped and the reference is cleared.
	 */
	private PlaybackCallback playbackListener = new PlaybackCallback() {

		@Override
		public void reachEnd() {

			if (player != null) {
				MainActivity.popPlayerFragment(player, getActivity());
			}
			player = null;
		}

		@Override
		public void back() {
		}

	};

	/**
	 * Pops the player only while one is held.
	 */
	private CloseListener closeListener = new CloseListener() {

		@Override
		public void close(MediaDetailFragment source) {
			if (player != null) {
				MainActivity.popPlayerFragment(player, getActivity());
				player = null;
			}
		}
	};

	/**
	 * Each call uses a new single-thread executor; urlLoading stops overlapping fetches.
	 */
	private void loadVrUrl() {
		if (!urlLoading) {
			showLoading(true);
			urlLoading = true;
			(new UrlLoadTask()).executeOnExecutor(Executors.newSingleThreadExecutor(), "");
		}
	}

	private class UrlLoadTask extends AsyncTask<String, Integer, MediaBean> {

		@Override
		protected MediaBean doInBackground(String... params) {
			return fetchMediaDetail(params);
		}

		@Override
		protected void onPostExecute(MediaBean media) {
			handleUrlResult(media);
		}

		/**
		 * Asks for the details of the tapped item by its column and id.
		 */
		protected MediaBean fetchMediaDetail(String... params) {
			MediaBean media = MediaManager.detail(selectedMedia.getColumnId(), selectedMedia.getId(), 0, 0, null, Parameter.getLanguage());
			return media;
		}

		protected void handleUrlResult(MediaBean media) {
			if (isAdded()) {
				super.onPostExecute(media);
				urlLoading = false;
				showLoading(false);
				if (media == null) {
					Log.e(TAG, " urlBean == null");
				} else if (media.getUrls() == null || media.getUrls().size() == 0) {
					ToastUtils.getInstance().showRes(R.string.ysj_payer_url_none, true);
				} else {
					UrlBean urlBean = media.getUrls().get(0);
					if (urlBean != null) {
						if (urlBean.getUrl().startsWith("mop://")) {
							String url = UrlUtil.buildPlayUrl(media, urlBean, null, 0, false, null, -1);
							if (TextUtils.isEmpty(url)) {
								Log.e(TAG, " url == null");
							} else {
								Log.i(TAG, "url = " + url);
							}
						}
					} else {
						Log.e(TAG, " urlBean == null");
					}
				}
			}
		}
	}

	/**
	 * The category label depends on the tab: tab 0 uses the selected category's title, and tabs 1
	 * to 3 use fixed labels. Items with meta 2 report the serial from their stored play record.
	 * Any exception is swallowed, so reporting cannot break the tap, which has already started the
	 * player.
	 */
	private void reportMediaClick(MediaBean bean) {
		if (bean != null) {
			try {
				String catgroyName = "";
				switch (index) {
				case 0:
					if (categories != null && categories.size() > categoryIndex) {
						catgroyName = categories.get(categoryIndex).getTitle();
					}
					break;
				case 1:
					catgroyName = "最热";
					break;
				case 2:
					catgroyName = "最新";
					break;
				case 3:
					catgroyName = "好评";
					break;
				}
				int serial = 0;
				if (bean.getMeta() == 2) {//集合，找出当前记录的列表
					PlayRecord record = DBManager.getInstance(getActivity()).getPlayRecord(bean, null);
					if (record != null) {
						serial = record.serial;
					}
				}
				UplogManager.sendBrowse(column.getTitle(), catgroyName, bean.getTitle(), serial, bean.getPrice(), bean.getId());
			} catch (Exception e) {
				//异常，不处理
			}
		}
	}
}
