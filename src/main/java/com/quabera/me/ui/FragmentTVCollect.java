/*
 * Shows a paged list of bookmarks in a pull-to-refresh list. Each page is fetched with
 * TrsMediaInfoManager.getMarksList using Parameter.getMultiStbId(), then enriched by
 * HistoryEpgManager. mPageIndex (the next page to request) and mPageCount drive both the request
 * and the pull modes: pull-down resets to page 0, and pull-up asks for the next page while pages
 * remain. CollectTask fetches off the main thread. Its onPostExecute replaces the rows for the
 * first page and appends them otherwise, then refreshUI switches between the list and the empty
 * view. Tapping a row builds a MediaBean from its HistoryData and opens the player.
 */
package com.quabera.me.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.base.application.BaseFragment;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.trs.HistoryData;
import com.jalnotor.sdk.trs.HistoryDataListBean;
import com.jalnotor.sdk.trs.HistoryEpgManager;
import com.jalnotor.sdk.trs.TrsMediaInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class FragmentTVCollect extends BaseFragment implements
		android.view.View.OnClickListener {

	private static final String TAG = "FragmentTVCollect";
	private View mVRoot;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView lvGategory;
	private TvConllectAdapter mCollectAdapter;
	private RelativeLayout NodataLayout = null;
	private boolean isGetting = false;
	/**
	 * Holds the server's page index plus one after each non-empty load. For example, page 0 of 3
	 * sets mPageIndex 1 and mPageCount 3.
	 */
	private int mPageIndex = 0;
	private int mPageCount = 1;
	private ArrayList<HistoryData> mHistoryData = new ArrayList<HistoryData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRunning = true;
		// Views are built and the first load started only when mVRoot is null; onDestroyView
		// clears it.
		if (mVRoot == null) {
			mVRoot = LayoutInflater.from(getActivity()).inflate(
					R.layout.ysj_uhd_tv_content, null);
			mPullToRefreshListView = (PullToRefreshListView) mVRoot
					.findViewById(R.id.tv_collect_lv);
			NodataLayout = (RelativeLayout) mVRoot.findViewById(R.id.nodata);
			initView();
			getCollect();
		}

		return mVRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mVRoot = null;
		mRunning = false;
	}

	private void initView() {
		mCollectAdapter = new TvConllectAdapter(this.getActivity(),
				mHistoryData);
		lvGategory = mPullToRefreshListView.getRefreshableView();

		Drawable d = getResources()
				.getDrawable(R.drawable.ysj_listview_dirver);
		lvGategory.setDivider(d);
		lvGategory.setDividerHeight(1);
		// Image loading pauses during a fling but keeps running during a normal scroll.
		lvGategory.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		lvGategory.setAdapter(mCollectAdapter);
		mCollectAdapter.notifyDataSetChanged();
		mPullToRefreshListView.f();
		// Pulling is disabled until the first load completes, after which refreshUI picks the
		// mode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		setListviewListenner();
		lvGategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position is treated as one past the data index, so position 1 opens
				// the first record.
				if (mHistoryData != null
						&& mHistoryData.size() > (arg2 - 1)) {
					HistoryData mHistoryDataBean = mHistoryData.get(arg2 - 1);
					if (mHistoryDataBean != null) {
						MediaBean mediaBean = new MediaBean();
						mediaBean.setId(mHistoryDataBean.getId());
						mediaBean.setTitle(mHistoryDataBean.getTitle());
						mediaBean.setColumnId(mHistoryDataBean.getColumnId());
						mediaBean.setMeta(mHistoryDataBean.getMeta());
						mediaBean.setCopyright(mHistoryDataBean
								.getCopyright());

						MediaJumpUtil
								.startPlayer(getActivity(), mediaBean);
					}
				}

			}
		});

	}

	private void setListviewListenner() {
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to page 0 makes the next result count as page 1, so it
						// replaces the rows instead of appending.
						mPageIndex = 0;
						mPageCount = 1;
						if (!isGetting)
							getCollect();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isGetting) {
							// Once every page is loaded, only pull-down stays enabled.
							if (mPageIndex < mPageCount) {
								if (!isGetting)
									getCollect();
							} else {
								mPullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								mPullToRefreshListView.f();
							}
						}
					}
				});
	}

	private void getCollect() {
		if (!isGetting) {
			isGetting = true;
			new CollectTask().execute();
		}
	}

	private void refreshUI() {
		mPullToRefreshListView.f();
		if (mHistoryData.size() == 0) {
			Log.i(TAG, "refreshUI 1");
			NodataLayout.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
		} else {
			Log.i(TAG, "refreshUI 2");
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			NodataLayout.setVisibility(View.GONE);
			mCollectAdapter.notifyDataSetChanged();

		}
		// With mPageIndex 3 and mPageCount 3 only pull-down is allowed; with mPageIndex 1 both
		// directions are.
		if (mPageIndex >= mPageCount) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private class CollectTask extends
			AsyncTask<Void, Void, HistoryDataListBean> {

		@Override
		protected HistoryDataListBean doInBackground(Void... params) {
			// mPageIndex is read here on the background thread, and is changed only in
			// onPostExecute and the pull-down reset.
			HistoryDataListBean mHistoryDataListBean = TrsMediaInfoManager
					.getMarksList(Parameter.getMultiStbId(), mPageIndex);
			// Poster and name lookup runs only when the page has items.
			if (mHistoryDataListBean != null
					&& mHistoryDataListBean.getList() != null
					&& mHistoryDataListBean.getList().size() > 0) {
				// 获取epgdata 得到海报和名称
				mHistoryDataListBean.setList(HistoryEpgManager
						.getMediaListById(mHistoryDataListBean.getList()));
			}
			return mHistoryDataListBean;
		}

		@Override
		protected void onPostExecute(HistoryDataListBean result) {
			isGetting = false;
			if (isAdded()) {
				if (result != null && result.getList() != null
						&& result.getList().size() > 0) {

					// The next page to request is the returned page index plus one.
					mPageIndex = result.getPageindex() + 1;
					mPageCount = result.getPagecount();

					if (result.getList() != null) {
						// mPageIndex 1 means page 0 just arrived, so it replaces the old rows.
						if (mPageIndex == 1) {
							Log.i(TAG, " handler start mPageIndex");
							mHistoryData.clear();
							mHistoryData.addAll(result.getList());
						} else {
							mHistoryData.addAll(result.getList());
						}
					}
				} else if (result != null && mPageIndex == 0) {
					mHistoryData.clear();
					mCollectAdapter.notifyDataSetChanged();
				}
				refreshUI();
				super.onPostExecute(result);
			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {

		super.onResume();
	}

}
