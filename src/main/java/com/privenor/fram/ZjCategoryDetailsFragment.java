/*
 * Shows a pull-to-refresh list of series for one date and opens the player when a started item is
 * tapped. A worker thread fetches the list with MediaManagerZJ.getMediaZJlist, and a main-thread
 * Handler copies the result into mediaList, which the adapter reads directly, then refreshes the
 * list. The inflated root view is kept across view destruction and reused, so the list is fetched
 * only while it is empty or when the user pulls. A loading flag lets only one fetch run at a time.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.uplog.UplogManager;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaBeanZJ;
import com.jalnotor.sdk.media.MediaManagerZJ;
import com.jalnotor.sdk.media.ZJDetailSerial;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.adapter.ZjMediaAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

/**
 * 追剧分类详情页面
 * */

@SuppressLint("ValidFragment")
public class ZjCategoryDetailsFragment extends BaseFragment {

	private final static String TAG = "ZJCategoryDetailsFragment";
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private ZjMediaAdapter adapter;

	/**
	 * Backs the adapter: it is cleared and refilled in place, never replaced, so the adapter keeps
	 * seeing the same list.
	 */
	private ArrayList<MediaBeanZJ> mediaList = new ArrayList<MediaBeanZJ>();
	private View rootView;
	/**
	 * Set on the main thread when a fetch starts and cleared on the worker thread when it ends;
	 * while true, further load requests are ignored.
	 */
	private boolean loading = false;
	/**
	 * Runs on the thread that created the fragment, so adapter and list updates happen on the main
	 * thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_MEDIA_LOADED:
				if (rootView != null) {
					Log.i(TAG, "getMedia done, handler start");
					refreshListView.f();
					ArrayList<MediaBeanZJ> list = (ArrayList<MediaBeanZJ>) msg.obj;
					// A null result leaves the previous rows on screen; an empty, non-null list
					// clears them.
					if (list != null) {
						Log.i(TAG, "list " + list.size());
						mediaList.clear();
						mediaList.addAll(list);
					}
					if (rootView != null) {
						Log.i(TAG, "getMedia done, fmAdapter.notifyDataSetChanged");
						adapter.notifyDataSetChanged();
						Log.i(TAG, "getMedia done, fmAdapter.end");
					}
					// Puts the list back to pull-down-only refresh after every load.
					refreshListView.setMode(Mode.PULL_FROM_START);
				}
				Log.i(TAG, "getMedia done, handler end");
				break;
			default:
				break;
			}
		};
	};
	private static final int MESSAGE_MEDIA_LOADED = 1;
	private String date;

	
	public ZjCategoryDetailsFragment() {
		super();
	}

	/**
	 * The date is passed unchanged to every fetch made by this fragment.
	 */
	public ZjCategoryDetailsFragment(String date) {
		super();
		this.date = date;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained root view is detached from its old parent so onCreateView can return the
		// same view to a new container.
		if(rootView != null){
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		Log.i(TAG, "onDestroyView");
		mRunning = false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRunning = true;
		Log.i(TAG, " onCreateView, start");
		// Views are inflated and wired only once; later calls return the kept view, which keeps
		// its rows and listeners.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_fm_category_details, null);
			initViewsAndListeners(rootView);
			loadMediaIfEmpty();
		}
		return rootView;
	}

	private void initListView(View v) {
		refreshListView = (PullToRefreshListView) v.findViewById(R.id.category_refresh_lv);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.ysj_listview_dirver));
		listView.setDividerHeight(1);
		
		// Image loading pauses during a fling but continues during a normal scroll.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		
		refreshListView.f();
		refreshListView.setMode(Mode.PULL_FROM_START);
       
		// The adapter receives mediaList itself, so the handler's clear/addAll changes appear
		// after notifyDataSetChanged.
		adapter = new ZjMediaAdapter(getActivity(), mediaList);

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fetches only when no rows are held, so returning to the fragment does not reload data it
	 * already has.
	 */
	public void loadMediaIfEmpty(){
		if(mediaList.size() == 0){
			loadMedia(date);
		}
	}
	
	private void setListeners() {
		// Pull-down and pull-up both reload the whole list for the same date; no paging is done.
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (loading == false) {
					loadMedia(date);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				if (loading == false) {
					loadMedia(date);
				}

			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (adapter != null) {
					// The click position is shifted down by one before lookup, so list position 1
					// maps to adapter item 0.
					MediaBeanZJ media = adapter.getMedia(position-1);
					MediaBean mediaBean = new MediaBean();
					mediaBean.setId(media.getMediaId());
					mediaBean.setMeta(media.getMeta());
					mediaBean.setColumnId(media.getColumnId());
					
					// Stays -1 if the series list is null or empty, or its first series code is
					// not a number; parsing errors are only logged.
					int seriesCode = -1;
					try {
						seriesCode = Integer.parseInt(media.getSerialList().get(0).getSeries());
					} catch (Exception e) {
						Log.i(TAG," e "+e.toString());
					}
					mediaBean.setSerialZJ(seriesCode);
					mediaBean.setStartUtc(media.getStart_utc());
					mediaBean.setCode(media.getCode());
					mediaBean.setFromZJ(true);
					mediaBean.setTitle(media.getTitle());
					
					// Playback opens only once the SoapClient clock has passed the program's start
					// time; otherwise a "not started yet" toast appears.
					if (SoapClient.getOcsUtcMs() > media.getStart_utc()) {// 当前时间大于节目开始时间
						Intent intent = new Intent(rootView.getContext(), PlayerActivity.class);
						intent.putExtra("MediaBean", mediaBean);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "节目尚未开始", Toast.LENGTH_LONG).show();
					}
					// The browse log is sent on every tap, whether the player opened or not.
					UplogManager.sendBrowse("首页", "追剧", media.getTitle(), seriesCode,0, media.getMediaId());
				} else {
					Log.i(TAG,"adapter = null");
				}
			}
		});
	}

	/**
	 * Does nothing if the list has not been created yet.
	 */
	public void setListEnabled(boolean isOk){
		if (listView != null) {
			listView.setEnabled(isOk);
		}
	}
	
	private void initViewsAndListeners(View rootView) {
		initListView(rootView);
		setListeners();
	}

	private void loadMedia(final String date) {
		if (loading == false) {
			Log.i(TAG, "getMedia, date = " + date);
			// The flag is raised before the thread starts, so a second call made before the fetch
			// ends is skipped.
			loading = true;
			new Thread() {
				@Override
				public void run() {
					ArrayList<MediaBeanZJ> list = MediaManagerZJ.getMediaZJlist(date, Parameter.getLanguage());
					// Cleared before the result is posted, so a pull made while the message is
					// pending can start another fetch.
					loading = false;

					// The result is posted only when a root view exists; if none exists, the
					// fetched list is dropped.
					if (rootView != null) {
						Message msg = Message.obtain();
						msg.obj = list;
						msg.what = MESSAGE_MEDIA_LOADED;
						boolean isOk = handler.sendMessage(msg);

						Log.i(TAG, "getMedia done, handler start mPageIndex c isOk " + isOk);

					}

				}
			}.start();
		}
	}
}
