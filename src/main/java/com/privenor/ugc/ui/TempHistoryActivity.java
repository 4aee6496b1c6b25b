/*
 * Lists activity entries fetched from a fixed server path in a pull-to-refresh grid and opens one
 * on tap. loadEvents requests the first page of 30 entries on an io thread. It parses the reply
 * with Gson on the main thread and appends the entries to eventList, which the adapter reads for
 * its row count and rows. A tap turns the chosen entry into a ColumnBean and starts
 * TempleEventActivity with both beans.
 */
package com.privenor.ugc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.application.ActivityBaseTheme;
import com.base.util.BarUtils;
import com.base.util.HttpUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.soap.SoapClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.beans.AllEventBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TempHistoryActivity extends ActivityBaseTheme implements View.OnClickListener {

	protected static final String TAG = "TempAllEventActivity";
	private PullToRefreshGridView listView;
	private EventAdapter adapter;
	private AllEventBean allEventBean;
	/**
	 * Backing list of the adapter; loadEvents appends to it and the click handler indexes it by
	 * grid position.
	 */
	private List<AllEventBean.ListBean> eventList = new ArrayList<AllEventBean.ListBean>();
	/**
	 * Only ever cleared in this class; no entries are added to it here.
	 */
	private List<ColumnBean> columnList = new ArrayList<ColumnBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_temp_history);
		BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
		initViews();
		initAdapter();
		loadEvents();
	}

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		listView = (PullToRefreshGridView) findViewById(R.id.gv_history);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes eventList directly.
				AllEventBean.ListBean bean = eventList.get(position);
				ColumnBean columnBean = new ColumnBean();
				columnBean.setId(bean.getColumnID());
				// The column is built as a non-leaf with parent -1, and the entry's own id becomes
				// its mouldId.
				columnBean.setPid(-1);
				columnBean.setTitle(bean.getName());
				columnBean.setType(bean.getColumnType());
				columnBean.setLeaf(false);
				columnBean.setCategoryId(bean.getCategoryId());
				columnBean.mouldId = bean.getId();
				Intent intent= new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(TempHistoryActivity.this, TempleEventActivity.class);
				// The built column bean and the raw entry travel together in one bundle, under
				// "columnbean" and "listBean".
				bundle.putSerializable("columnbean", columnBean);
				bundle.putSerializable("listBean", bean);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void initAdapter() {
		adapter = new EventAdapter();
		listView.setAdapter(adapter);
	}

	private void loadEvents() {
		// The host comes from SoapClient.getEPX(), and only page 1 with 30 items is requested.
		final String url = "http://" + SoapClient.getEPX() + "/epgx/activity/list?pageindex=1&pagesize=30";
		Log.v("getAllEventData", "-All-" + url);
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				// Emits only on a non-empty response and never calls onCompleted, so an empty
				// reply leaves the grid unchanged and raises no error.
				String result = HttpUtils.get(url, (List) null);
				if (!TextUtils.isEmpty(result))
					subscriber.onNext(result);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				Log.v(TAG, "--getAllEventData--onSuccess:   " + s);
				Gson gson = new Gson();
				// New entries are added after any already present rather than replacing them.
				allEventBean = gson.fromJson(s, AllEventBean.class);
				List<AllEventBean.ListBean> list = allEventBean.getList();
				if (list != null) {
					eventList.addAll(list);
					columnList.clear();
				}
				refreshAdapter();
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Log.e(TAG, "--getAllEventData--onError", throwable);
			}
		});
	}

	protected void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view's tag, so the child views are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(TempHistoryActivity.this).inflate(R.layout.ysj_item_history_event, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_des_img);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			AllEventBean.ListBean eventBean = eventList.get(position);
			holder.nameText.setText(eventBean.getName());
			holder.nameText.setSelected(true);//加这一行可以使文字闪动

			// No image request is made when the entry has no image address.
			if (eventBean.getImageUrl() != null) {
				ImageLoader.getInstance().displayImage(eventBean.getImageUrl().trim(), holder.icon,
						MediaDisplayUtil.getPosterOptions());
			}
			return convertView;
		}
	}
	/**
	 * Caches the two child views of one grid row.
	 */
	class ViewHolder {
		ImageView icon;
		TextView nameText;
	}

}
