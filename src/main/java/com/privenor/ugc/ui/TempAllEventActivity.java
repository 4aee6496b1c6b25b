/*
 * Shows a list of activities fetched once from a server and opens the matching screen when one is
 * tapped. onCreate builds the views and attaches the adapter, then starts loadEvents. loadEvents
 * runs the HTTP request on an IO thread and parses the JSON with Gson on the main thread. The
 * parsed items are appended to the shared events list, which EventAdapter reads for both its row
 * count and row content, so the adapter is notified after each change. A tapped row either opens a
 * sign-up URL, in an external viewer or the in-app web view, or passes its item to
 * TempleEventActivity.
 */
package com.privenor.ugc.ui;

import android.content.Intent;
import android.net.Uri;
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
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.beans.AllEventBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TempAllEventActivity extends ActivityBaseTheme implements View.OnClickListener {
	protected static final String TAG = "TempAllEventActivity";
	
	private PullToRefreshListView listView;
	
	private EventAdapter adapter;

	/**
	 * Backing list for EventAdapter; it is only appended to, from the main-thread callback in
	 * loadEvents, and never cleared here.
	 */
	private List<AllEventBean.ListBean> events = new ArrayList<AllEventBean.ListBean>();
    private AllEventBean eventBean;
	private List<ColumnBean> columns = new ArrayList<ColumnBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_temp_all_event);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));

		initViews();
		initAdapter();
		// initAdapter runs before this because the load callback calls notifyDataChanged, which
		// dereferences adapter.
		loadEvents();
	}
	
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		listView = (PullToRefreshListView)findViewById(R.id.lv_all_event);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// the pull-to-refresh header occupies position 0
				AllEventBean.ListBean listBean = events.get(position-1);
				
				ColumnBean columnBean = new ColumnBean();
		        columnBean.setId(listBean.getColumnID());
		        columnBean.setPid(-1);
		        columnBean.setTitle(listBean.getName());
		        columnBean.setType(listBean.getColumnType());
		        columnBean.setLeaf(false);
		        columnBean.setCategoryId(listBean.getCategoryId()); 
		        columnBean.mouldId = listBean.getId();
		        // Type 3 items are treated as sign-up links; if their URL is null or empty the tap
		        // does nothing. Every other type opens the detail screen with the ColumnBean built
		        // above.
		        if (listBean.getType() == 3) { 
		        	String url = listBean.getSignupUrl();
		        	if(!TextUtils.isEmpty(url)){
		        		if(url.contains("?")){
		        			url += "&userId="+ Parameter.getUser() +"&phone="+ Parameter.getMobilePhone() +"&t="+System.currentTimeMillis()+"&platform=android";
		        		}else{
		        			url += "?userId="+ Parameter.getUser() +"&phone="+ Parameter.getMobilePhone() +"&t="+System.currentTimeMillis()+"&platform=android";
		        		}
		        		Log.v(TAG,"url"+url);
		        		// A signupSupport of 1 hands the URL to whatever app handles ACTION_VIEW;
		        		// any other value opens WebViewActivity with the URL and title as extras.
		        		if (1 == listBean.getSignupSupport()) {
		        			Intent intent = new Intent();        
		        			intent.setAction("android.intent.action.VIEW");    
		        			Uri content_url = Uri.parse(url);
		        			intent.setData(content_url);  
                            startActivity(intent);
		        			
		        		}else {
		        			Intent intent = new Intent(TempAllEventActivity.this,WebViewActivity.class);
		        			intent.putExtra("me_item", 17);
		        			intent.putExtra("msgurl", url);
		        			intent.putExtra("title", listBean.getName());
		                startActivity(intent);
                        }
		        	}

				}else {
			        Intent intent = new Intent();
				    Bundle bundle = new Bundle();
			        intent.setClass(TempAllEventActivity.this, TempleEventActivity.class);
				    // Both beans travel through the Bundle as Serializable extras for
				    // TempleEventActivity to read back under these keys.
				    bundle.putSerializable("columnbean", columnBean);
				    bundle.putSerializable("listBean", listBean);
				    intent.putExtras(bundle);
		            startActivity(intent);
				}
			}
		});
	}
	
	private void initAdapter() {
		adapter = new EventAdapter();
		listView.setAdapter(adapter);
	}
	
	protected void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	public class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return events.size();
		}

		/**
		 * Returns the position itself, not the bean; rows read their data straight from events
		 * instead.
		 */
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
			EventViewHolder holder;
			// Inflates a row only when no recycled view is offered, and caches its child views in
			// the tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(TempAllEventActivity.this).inflate(R.layout.ysj_item_all_event, null);
				holder = new EventViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_des_img);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_event_time);
				holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_des);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}else {
				holder = (EventViewHolder) convertView.getTag();
			}
			
			AllEventBean.ListBean model = events.get(position);
			
			String startTime = formatDate(model.getStartUtc());
			String endtTime = formatDate(model.getEndUtc());
            holder.nameText.setText(model.getName());
            holder.nameText.setSelected(true);
			holder.descriptionText.setText(model.getDescription());
			// Shows both dates joined by "~", e.g. start 0 and end 86400000 give
			// "1970-01-01~1970-01-02".
			holder.timeText.setText("活动时间：" + startTime + "~" + endtTime);
			
			if (model.getImageUrl() != null) {
				ImageLoader.getInstance().displayImage(model.getImageUrl().trim(), holder.thumbnail, MediaDisplayUtil.getPosterOptions());
			}
			
			return convertView;
		}
		
	}
	
	public class EventViewHolder {
		ImageView thumbnail;
		TextView timeText;
		TextView descriptionText;
		TextView nameText;
	}
	
	/**
	 * Treats the timestamp as milliseconds since the epoch and formats it in GMT. The device time
	 * zone therefore never shifts the day: 86399999 still gives "1970-01-01".
	 */
	public String formatDate(long timestamp) {  
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));  
        Date date = new Date(timestamp);
        return simpleDateFormat.format(date);  
    }
	
	private void loadEvents() {
		final String epx = SoapClient.getEPX();
		// Requests only the first page, of at most 30 items, so any activities beyond these are
		// never shown.
		final String url = "http://" + epx + "/epgx/activity/list?pageindex=1&pagesize=30";

		Log.v("getAllEventData", "-All-"+ url);
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				String jsonStr = HttpUtils.request(url, null);
				// A null or empty response emits nothing and never completes or errors, so the
				// list simply stays empty with nothing logged.
				if (!TextUtils.isEmpty(jsonStr)) {
					subscriber.onNext(jsonStr);
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String s) {
						Log.v(TAG,"--getAllEventData--onSuccess:   "+s);
						Gson gson = new Gson();
						eventBean = gson.fromJson(s, AllEventBean.class);
						List<AllEventBean.ListBean> listBeen = eventBean.getList();
						
						// A response with no list leaves events unchanged, but the adapter is
						// still notified.
						if (listBeen != null) {
							events.addAll(listBeen);
							columns.clear();
						}
						notifyDataChanged();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Log.e(TAG, "--getAllEventData--onError", throwable);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other view id falls through and does nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	

}
