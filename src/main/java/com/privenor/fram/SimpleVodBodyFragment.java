/*
 * Shows one category's media titles in a list inside a pull-to-refresh scroll view, and fetches
 * them in the background in pages of up to 60 items. Pulling down sets page to 0 and replaces the
 * list. Pulling up moves to the next page and appends it, but only while that page is below the
 * page count from the last response. The loading flag lets only one MediaLoadTask run at a time,
 * and refreshing tells applyMedia whether to replace or append. Tapping a row opens PlayerActivity
 * with that MediaBean.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.Toast;

import com.base.util.ToastUtils;
import com.base.widget.AlwaysMarqueeTextView;
import com.base.widget.ListViewInScrollView;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshScrollView;
import com.base.application.BaseFragment;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

@SuppressLint("ValidFragment")
public class SimpleVodBodyFragment extends BaseFragment {

	@SuppressWarnings("unused")
	private static final String TAG = "SimpleVodBodyFragment";
	/**
	 * Items requested per call; sent to MediaManager.get together with the current page index.
	 */
	private static final int PAGE_SIZE = 60;
	private View rootView;
	private PullToRefreshScrollView refreshView;
	private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
	private CategoryBean category = null;
	private ColumnBean column;
	/**
	 * Set by loadMedia and cleared in applyMedia on the main thread, so a pull made while a fetch
	 * is pending starts no second task.
	 */
	private boolean loading = false;
	/**
	 * Zero-based index of the next page to request; pageCount starts at 1 so that page 0 is the
	 * only one allowed before any response arrives.
	 */
	private int page = 0;
	private int pageCount = 1;
	/**
	 * True after a pull-down, which makes applyMedia replace medias instead of appending to it.
	 */
	private boolean refreshing = false;
	private ListViewInScrollView listView = null;

	public SimpleVodBodyFragment() {
	}

	/**
	 * fetchMedia reads both fields, so this constructor must be used before any load starts.
	 */
	public SimpleVodBodyFragment(ColumnBean column, CategoryBean category) {
		this.column = column;
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives between calls, so the views, listeners and first fetch are set up once
		// until onDestroyView clears it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ysj_simple_vod_body, container,
					false);

			listView = (ListViewInScrollView) rootView
					.findViewById(R.id.listview);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position indexes medias directly, matching getCount in the adapter.
					MediaBean media = medias.get(position);
					if (media != null) {
			            Intent intent = new Intent(getActivity(), PlayerActivity.class);
			            intent.putExtra("MediaBean", media);
			            startActivity(intent);
					}
				}
			});

			refreshView = (PullToRefreshScrollView) rootView
					.findViewById(R.id.pfs);
			refreshView.f();
			
			refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> base) {
					refreshing = true;
					page = 0;
					loadMedia();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> base) {
					refreshing = false;
					// page is advanced before the check: with pageCount 3, pulls from page 0 load
					// pages 1 and 2, and the next pull reaches 3, which is not below 3, so no
					// request is made.
					page++;
					if (pageCount > page) {
						loadMedia();
					} else {
						refreshView.f();
					}
				}
			});
			loadMedia();
		}
		return rootView;
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return medias.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; a new row caches its title view in a ViewHolder tag, and a reused
			// row reads that holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ysj_simple_vod_item, null);
				holder.titleView = (AlwaysMarqueeTextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MediaBean media = medias.get(position);
			if (media != null) {
				holder.titleView.setText(media.getTitle());
			}
			return convertView;
		}
	};

	private class ViewHolder {
		private AlwaysMarqueeTextView titleView;
	}

	private class MediaLoadTask extends AsyncTask<Void, Void, MediaListBean> {

		@Override
		protected MediaListBean doInBackground(Void... params) {
			return fetchMedia(params);
		}

		@Override
		protected void onPostExecute(MediaListBean result) {
			applyMedia(result);
		}

		protected MediaListBean fetchMedia(Void... params) {
			// Runs on the background thread and reads page when the task runs; the category id is
			// sent as a string.
			return MediaManager.get(column.getId(), null, ""
					+ category.getId(), null, null, null, null, null, null, null,
					null, page, PAGE_SIZE, Parameter.getLanguage());
		}

		protected void applyMedia(MediaListBean result) {
			loading = false;
			// A result that arrives after the fragment is detached is dropped, but loading has
			// already been cleared above.
			if (isAdded()) {
				if (result != null) {
					// The stored count limits later pull-up loads.
					pageCount = result.getPagecount();
					if (refreshing) {
						if (result.getList() == null)
							medias = new ArrayList<MediaBean>();
						else
							medias = result.getList();
					} else {
						if (null != result.getList())
							medias.addAll(result.getList());
					}
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.getInstance().show(getString(R.string.ysj_relate_get_fail),
							Toast.LENGTH_SHORT);
				}
				refreshView.f();
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Each load creates its own single-thread executor to run the task.
	 */
	private void loadMedia() {
		if (!loading) {
			loading = true;
			new MediaLoadTask()
					.executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

}
