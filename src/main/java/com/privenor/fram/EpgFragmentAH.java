/*
 * Shows a programme list supplied by the caller through setData, with no loading or day handling,
 * and marks the first row selected through the adapter. A tapped entry that has ended is posted
 * for past playback, one on air switches to live, and a future one toggles a reminder alarm set
 * ten minutes early. Reminder changes are also reported through UplogManager. After a playback
 * request, the owning LiveFragment, when given, is told through selectMedia.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.application.BaseFragment;
import com.base.eventbus.BusContent;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.uplog.UplogManager;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.liveorder.LiveOrderData;
import com.jalnotor.sdk.liveorder.LiveOrderReceiver;
import com.jalnotor.sdk.liveorder.LiveOrderUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.adapter.EpgAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ValidFragment")
public class EpgFragmentAH extends BaseFragment {
	public static final int ONE_MINUTE_MS = 60 * 1000;
	private static final String TAG = "EpgFragmentAH";
	private View rootView = null;
	private EpgAdapter adapter;
	/**
	 * Null until setData is called; the tap handler checks for null before using it.
	 */
	private ArrayList<EPGBean> epgList;
	private ListView listView;
	private MediaBean mediaBean;
	private int tag;
	private AlarmManager alarmManager;
	/**
	 * Also handed to the adapter; it is null when the no-argument constructor is used, and every
	 * call on it is null-checked.
	 */
	private LiveFragment listener;

	
	public EpgFragmentAH(){
		
	}
	
	public EpgFragmentAH(LiveFragment l){
		listener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the view once per view lifetime; onDestroyView resets rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ysj_epg, container, false);
			initViews();
		}
		return rootView;
	}


	private void initViews() {
		listView = (ListView) rootView
				.findViewById(R.id.lv_epg);
		// The adapter receives whatever epgList and mediaBean are set at this point; later setData
		// calls pass the new values through adapter.setData.
		adapter = new EpgAdapter(getActivity(), epgList,mediaBean,listener);
		listView.setAdapter(adapter);	
		// The first row starts out marked as selected.
		adapter.setSelectedIndex(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Row positions map directly to epgList indexes here.
				if(epgList!=null&&position<epgList.size()){
					if(!epgList.get(position).isSelect()){
						// The server clock decides: an ended entry plays as a past programme, a
						// started one plays live, and a future one toggles a reminder.
						if (SoapClient.getOcsUtcMs() > epgList.get(position).getEndUtcMs()) {
							playEpg(epgList.get(position));
							 if (listener != null) {
								 // The past entry is passed on, while live playback passes null
								 // for the programme.
								 listener.selectMedia(mediaBean,epgList.get(position));
							 }
						} else if (SoapClient.getOcsUtcMs() >= epgList.get(position).getUtcMs()) {
							playMedia(mediaBean);
							if (listener != null) {
								listener.selectMedia(mediaBean,null);
							}
						} else if(mediaBean!=null){
							LiveOrderData liveOrderData = new LiveOrderData();
							liveOrderData.setId(mediaBean.getId());
							liveOrderData.setColumnId(mediaBean.getColumnId());
							liveOrderData.setMeta(mediaBean.getMeta());
							liveOrderData.setMediaName(mediaBean.getTitle());
							liveOrderData.setEpgBeanStartUtc(epgList.get(position).getUtcMs());
							liveOrderData.setEpgBeanTitle(epgList.get(position).getTitle());
							liveOrderData.setImageUrl(mediaBean.getImage());
							toggleLiveOrder(liveOrderData);
							adapter.notifyDataSetChanged();
						}
					}
				}
				
			}
		});
		adapter.notifyDataSetChanged();
	}

	//已预约则取消预约，否则加入预约并在节目开始前10分钟提醒
	private void toggleLiveOrder(LiveOrderData liveOrderData) {
		// Obtained lazily; onCreateView does not set it in this class.
		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		}
		Intent intent = new Intent("com.privenor.liveorder");
		intent.setClass(getActivity(), LiveOrderReceiver.class);
		intent.putExtra("livedata", liveOrderData);

		ArrayList<LiveOrderData> lists = (ArrayList<LiveOrderData>) LiveOrderUtil.getList(getActivity());
		if (lists == null) {
			lists = new ArrayList<LiveOrderData>();
		}
		int index = 0;
		boolean isOrdered = false;
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).equals(liveOrderData)) {
					isOrdered = true;
					index = i;
					break;
				}
			}
		}
		// The key is media id plus start time, and new keys take the next saved counter value. A
		// programme therefore keeps one request code across toggles, so cancel matches the alarm
		// set earlier.
		int id = LiveOrderUtil.getEpgID(getActivity(), liveOrderData.getId() + liveOrderData.getEpgBeanStartUtc());
		if (id == -1) {
			id = LiveOrderUtil.getOrderId(getActivity()) + 1;
			LiveOrderUtil.saveOrderId(getActivity(), id);
			LiveOrderUtil.saveEpgID(getActivity(), liveOrderData.getId() + liveOrderData.getEpgBeanStartUtc(), id);
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), id, intent,PendingIntent.FLAG_CANCEL_CURRENT);
		if (isOrdered) {
			lists.remove(index);
			alarmManager.cancel(pendingIntent);
			// The last argument is 0 when a reminder is removed and 1 when one is added.
			UplogManager.sendYuyue(liveOrderData.getMediaName(), liveOrderData.getEpgBeanTitle(), liveOrderData.getEpgBeanStartUtc(), 0);
		} else {
			lists.add(liveOrderData);
			// For example, a 20:00 start sets a wake-up alarm for 19:50 by wall-clock time.
			alarmManager.set(AlarmManager.RTC_WAKEUP, liveOrderData.getEpgBeanStartUtc() - 10 * ONE_MINUTE_MS,pendingIntent);
			UplogManager.sendYuyue(liveOrderData.getMediaName(), liveOrderData.getEpgBeanTitle(), liveOrderData.getEpgBeanStartUtc(), 1);
		}

		LiveOrderUtil.saveList(getActivity(), lists);
	}

	public void playEpg(EPGBean epg) {
		BusContent content = new BusContent();
		content.intent = new Intent().putExtra("epgbean", epg).putExtra("mediabean",mediaBean);
		content.action = 1;
		content.tag = tag;
		EventBus.getDefault().post(content);
	}

	public void playMedia(MediaBean mediaBean) {
		if (mediaBean != null) {
			DetailProvider mDetailProvider = new DetailProvider();
			DetailProviderUtil.addUrlBeans(mDetailProvider, mediaBean.getUrls(),0, 1);
			DetailProviderCache.getInstance().setDetailProvider(mDetailProvider);
			BusContent content = new BusContent();
			content.intent = new Intent().putExtra("mediabean", mediaBean);
			content.action = 1;
			content.tag = tag;
			EventBus.getDefault().post(content);
		}
	}

	/**
	 * May be called before or after the view exists; before, initViews picks up these fields, and
	 * after, the adapter is updated directly.
	 */
	public void setData(ArrayList<EPGBean> epgList, MediaBean mediaBean,int tag) {
		this.epgList = epgList != null ? epgList : new ArrayList<EPGBean>();
		this.mediaBean = mediaBean;
		this.tag = tag;
		if (adapter != null) {
			adapter.setData(this.epgList, this.mediaBean);
		}
	}

	/**
	 * Redraws the rows without changing the data, for example after selection flags were changed
	 * elsewhere.
	 */
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		// Reset so that the next onCreateView inflates a new view.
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
