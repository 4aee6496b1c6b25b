/*
 * Shows one channel's programme guide for a single day in a pull-to-refresh list, and turns taps
 * into playback or reminders. loadEpgList fetches the day on a background thread and hands the
 * result to the main-thread handler as MSG_EPG_LOADED. The handler copies it into epgList, which
 * the adapter shares, and then either selects and plays the programme given to the constructor or
 * asks the PlayListener to refresh. A tapped entry that has ended is replayed as a past programme,
 * one on air switches to the live stream, and a future one toggles a reminder alarm.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.base.util.DateUtil;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.epg.EPGManager;
import com.jalnotor.sdk.liveorder.LiveOrderData;
import com.jalnotor.sdk.liveorder.LiveOrderReceiver;
import com.jalnotor.sdk.liveorder.LiveOrderUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.trs.HistoryData;
import com.jalnotor.sdk.trs.TrsMediaInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.privenor.adapter.EpgAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class EpgFragment extends BaseFragment {
	/**
	 * Millisecond unit used for the day offsets in loadEpgList and for the reminder lead time.
	 */
	public static final int ONE_MINUTE_MS = 60 * 1000;
	/**
	 * Message codes for handler: a loaded list from the loader thread, playback after a history
	 * lookup, and a selection refresh when the live programme ends.
	 */
	public static final int MSG_EPG_LOADED = 1;
	public static final int MSG_REFRESH_SELECTION = 2;
	public static final int MSG_PLAY_EPG = 3;
	private static final String TAG = "EpgFragment";
	/**
	 * Non-null only while a view exists; the loader thread and the handler both skip their UI work
	 * when it is null.
	 */
	private View rootView = null;
	
	private EpgAdapter adapter;
	/**
	 * The adapter holds this same list, so loaded results are copied in with clear and addAll
	 * rather than by replacing the reference.
	 */
	private ArrayList<EPGBean> epgList = new ArrayList<EPGBean>();
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private MediaBean mediaBean;
	/**
	 * Set before the loader thread starts and cleared on that thread, so pulls and ensureLoaded
	 * cannot start a second concurrent load.
	 */
	private boolean isLoading = false;
	private boolean isLiveSelect = false;
	
	private AlarmManager alarmManager;
	private ProgrammeFragment.PlayListener listener;
	/**
	 * Row to scroll to after a load; selectEpgByTime sets it and falls back to 0 when nothing
	 * matches.
	 */
	private int selectIndex = 0;
	
	private int playedSecond=0;
	/**
	 * Programme to select, and possibly play, once the first load arrives; it is cleared after
	 * use.
	 */
	private EPGBean pendingBean;
	/**
	 * Day shown, counted from 7 for today, so 6 is yesterday and 0 is seven days back.
	 */
	private int dayIndex;
	/**
	 * Copied into every BusContent this fragment posts.
	 */
	private int tag;
	
	/**
	 * Bound to the thread that constructs the fragment, normally the main thread, so list and view
	 * updates in handleMessage run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_EPG_LOADED:
				// The view may have been destroyed while the loader ran; in that case the result
				// is dropped.
				if (rootView != null) {
					Log.i(TAG,"getMedia done, handler start");
					refreshListView.f();
					ArrayList<EPGBean> epgs = (ArrayList<EPGBean>) msg.obj;
					// A null or empty result leaves the previous entries in place, but the code
					// below still scrolls and enables pulling.
					if (epgs != null && epgs.size() > 0) {
						epgList.clear();
						epgList.addAll(epgs);

						if (pendingBean != null) {
							// Highlights the pending start time, or the entry on air when
							// isLiveSelect is set, and updates selectIndex.
							selectEpgByTime(dayIndex,pendingBean.getUtcMs(),isLiveSelect);
							// Plays only if the pending start falls between the first and last
							// loaded starts; for example, a pending 12:00 start in a 00:05 to
							// 23:30 list is played.
							if (epgs.get(0).getUtcMs() <= pendingBean.getUtcMs() && pendingBean.getUtcMs() <= epgs.get(epgs.size()-1).getUtcMs()) {
								listener.onPlayClick(dayIndex,pendingBean.getUtcMs(),false);
							}
							// Cleared so that later reloads take the onRefresh branch instead.
							pendingBean = null;
						} else {
							listener.onRefresh();
						}
						Log.i(TAG, "selectIndex " + selectIndex);
						
					}
					
					// The scroll is posted 200 ms later, so it runs after the notifyDataSetChanged
					// issued just below.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(selectIndex);
						}
					}, 200);
					adapter.notifyDataSetChanged();
					// Pulling is disabled in initViews and only enabled once a load result has
					// arrived.
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				break;
			case MSG_PLAY_EPG:
				EPGBean epgBean = (EPGBean) msg.obj;
				// Drops any other queued play requests, so only this bean is posted.
				handler.removeMessages(MSG_PLAY_EPG);
				if (epgBean != null) {
					postEpgEvent(epgBean);
				}
				
				break;	
			case MSG_REFRESH_SELECTION:
				// Sent by selectEpgByTime for the moment today's live programme ends.
				listener.onRefresh();
				break;		
			}
		};
	};
	
	
	
	/**
	 * Leaves mediaBean and listener null, so loadEpgList does nothing until setData supplies a
	 * media bean.
	 */
	public EpgFragment() {
		super();
	}
	
	/**
	 * Starts loading before any view exists. If the result comes back before onCreateView, it is
	 * discarded because rootView is null, and ensureLoaded loads again since epgList is still
	 * empty.
	 */
	@SuppressLint("ValidFragment")
	public EpgFragment(MediaBean mediaBean, EPGBean epg,int day,ProgrammeFragment.PlayListener playListener,int tag,boolean isLiveSelect) {
		super();
		this.mediaBean = mediaBean;
		pendingBean = epg;
		dayIndex = day;
		listener = playListener;
		this.tag = tag;
		this.isLiveSelect = isLiveSelect;
		loadEpgList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onDestroyView resets rootView, so returning to this fragment inflates and wires a fresh
		// view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ysj_epg, container, false);
			initViews();
			setListeners();
			ensureLoaded();
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		return rootView;
	}

	
	public void ensureLoaded() {
		// A non-empty list means entries were already loaded or supplied through setData.
		if (epgList.size()==0){
			loadEpgList();
		}
	}
	
	@SuppressLint("WrongViewCast")
	private void initViews() {
		refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_epg);
		listView = refreshListView.getRefreshableView();

		adapter = new EpgAdapter(getActivity(), epgList,mediaBean);
		listView.setAdapter(adapter);		
		adapter.notifyDataSetChanged();
		listView.setDivider(getResources().getDrawable(R.drawable.ysj_listview_dirver));
		listView.setDividerHeight(1);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		refreshListView.f();
		// Stays disabled until the first MSG_EPG_LOADED switches it to PULL_FROM_START.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@SuppressWarnings("unchecked")
	private void setListeners() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions reload the whole day, and are ignored while a load is
				// running.
				if (!isLoading) {
					loadEpgList();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					loadEpgList();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Row positions map to epgList at position - 1; for example, position 1 is
				// epgList[0].
				if(epgList!=null&&(position-1)<epgList.size()){
					// Tapping the entry that is already selected does nothing.
					if(!epgList.get(position-1).isSelect()){
						// The server clock decides: an ended entry plays as a past programme, a
						// started one plays live, and a future one toggles a reminder.
						if (SoapClient.getOcsUtcMs() > epgList.get(position-1).getEndUtcMs()) {
							listener.onPlayClick(dayIndex,epgList.get(position-1).getUtcMs(),false);
							playEpg(epgList.get(position-1));
						} else if (SoapClient.getOcsUtcMs() >= epgList.get(position-1).getUtcMs()) {
							listener.onPlayClick(dayIndex,epgList.get(position-1).getUtcMs(),true);
							playMedia(mediaBean);
						} else if(mediaBean!=null){
							LiveOrderData liveOrderData = new LiveOrderData();
							liveOrderData.setId(mediaBean.getId());
							liveOrderData.setColumnId(mediaBean.getColumnId());
							liveOrderData.setMeta(mediaBean.getMeta());
							liveOrderData.setMediaName(mediaBean.getTitle());
							liveOrderData.setEpgBeanStartUtc(epgList.get(position-1).getUtcMs());
							liveOrderData.setEpgBeanTitle(epgList.get(position-1).getTitle());
							liveOrderData.setImageUrl(mediaBean.getImage());
							toggleLiveOrder(liveOrderData);
							// Redraws the rows after the stored reminder list has changed.
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

	}

	//已预约则取消预约，否则加入预约并在节目开始前10分钟提醒
	private void toggleLiveOrder(LiveOrderData liveOrderData) {
		// Obtained lazily because this may run before onCreateView has set alarmManager.
		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		}
		Intent intent = new Intent("com.privenor.liveorder");
		intent.setClass(getActivity(), LiveOrderReceiver.class);
		intent.putExtra("livedata", liveOrderData);

		// Saved reminders are compared with equals to decide between cancelling and adding.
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
		// The request code is keyed by media id and start time, and new keys take the next saved
		// counter value. Repeated toggles of one programme therefore reuse the same code, so
		// cancel matches the alarm set earlier.
		int id = LiveOrderUtil.getEpgID(getActivity(), liveOrderData.getId() + liveOrderData.getEpgBeanStartUtc());
		if (id == -1) {
			id = LiveOrderUtil.getOrderId(getActivity()) + 1;
			LiveOrderUtil.saveOrderId(getActivity(), id);
			LiveOrderUtil.saveEpgID(getActivity(), liveOrderData.getId() + liveOrderData.getEpgBeanStartUtc(), id);
		}
        Log.i("test", "epgID " + id);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), id, intent,PendingIntent.FLAG_CANCEL_CURRENT);
		if (isOrdered) {
			lists.remove(index);
			alarmManager.cancel(pendingIntent);
		} else {
			lists.add(liveOrderData);
			// For example, a 20:00 start sets a wake-up alarm for 19:50 by wall-clock time.
			alarmManager.set(AlarmManager.RTC_WAKEUP, liveOrderData.getEpgBeanStartUtc() - 10 * ONE_MINUTE_MS,pendingIntent);
		}

		// Saved whether the reminder was added or removed.
		LiveOrderUtil.saveList(getActivity(), lists);
	}

	/**
	 * Marks one entry selected and clears the rest. Live mode picks the entry spanning the
	 * server's current time; otherwise the entry whose start equals utc is picked. A different
	 * dayIndex clears all entries. With no match, selectIndex becomes 0.
	 */
	public void selectEpgByTime(int dayIndex,long utc,boolean isLive) {
		int index = 0;
		if (this.dayIndex==dayIndex) {
			for (int i = 0; i < epgList.size(); i++) {
				if (isLive) {
					if (SoapClient.getOcsUtcMs() <= epgList.get(i).getEndUtcMs() && SoapClient.getOcsUtcMs() >= epgList.get(i).getUtcMs()) {
						epgList.get(i).setSelect(true);
						index = i;
					} else {
						epgList.get(i).setSelect(false);
					}
				} else {
					if (utc == epgList.get(i).getUtcMs()) {
						epgList.get(i).setSelect(true);
						index = i;
					} else {
						epgList.get(i).setSelect(false);
					}
				}
			}
		} else {
			for (int i = 0; i < epgList.size(); i++) {
				epgList.get(i).setSelect(false);
			}
		}
		selectIndex = index;
		this.isLiveSelect = isLive;
		// adapter is null until initViews runs; the resulting exception is swallowed, so the
		// selection flags and selectIndex still take effect.
		try {
			adapter.notifyDataSetChanged();
		
			// For today in live mode, schedules a refresh at the live entry's end; an entry ending
			// in 5 minutes gives a 300000 ms delay.
			if(isLive&&this.dayIndex==7&& epgList.size() > selectIndex){
				if(isLive){
					long endUtc = epgList.get(selectIndex).getEndUtcMs();
					handler.removeMessages(MSG_REFRESH_SELECTION);
					handler.sendEmptyMessageDelayed(MSG_REFRESH_SELECTION, endUtc-SoapClient.getOcsUtcMs());
				} else {
					handler.removeMessages(MSG_REFRESH_SELECTION);
				}
			}

		} catch (Exception e) {

		}
	}
	
	/**
	 * Finds the entry starting at utc (index 0 if none) and plays the one after it using the tap
	 * rules. A future successor plays nothing, and reaching the end of the list asks the listener
	 * for the next day.
	 */
	public void playNextEpg(int dayIndex,long utc,boolean isLive) {
		int index = 0;
		if (this.dayIndex==dayIndex) {
			for (int i = 0; i < epgList.size(); i++) {
				if (utc == epgList.get(i).getUtcMs()) {
					index = i;
					break;
				}
			}
			if (epgList.size() > index + 1) {
				if (SoapClient.getOcsUtcMs() > epgList.get(index+1).getEndUtcMs()) {
					listener.onPlayClick(this.dayIndex,epgList.get(index+1).getUtcMs(),false);
					playEpg(epgList.get(index+1));
				} else if (SoapClient.getOcsUtcMs() >= epgList.get(index+1).getUtcMs()) {
					listener.onPlayClick(this.dayIndex,epgList.get(index+1).getUtcMs(),true);
					playMedia(mediaBean);
				}
			} else {
				listener.onNextDay();
			}
		}
	}
	
	/**
	 * Plays the first entry using the tap rules; if it has not started yet, nothing happens.
	 */
	public void playFirstEpg() {
		if(epgList!=null && epgList.size()>0)
		if (SoapClient.getOcsUtcMs() > epgList.get(0).getEndUtcMs()) {
			listener.onPlayClick(dayIndex,epgList.get(0).getUtcMs(),false);
			playEpg(epgList.get(0));
		} else if (SoapClient.getOcsUtcMs() >= epgList.get(0).getUtcMs()) {
			listener.onPlayClick(dayIndex,epgList.get(0).getUtcMs(),true);
			playMedia(mediaBean);
		}
	}
	
	//加载dayIndex对应日期的节目单（dayIndex为7表示今天）
	private void loadEpgList() {
		// Needs mediaBean for the query.
		if (!isLoading && mediaBean != null) {
			isLoading = true;
			new Thread() {
				@Override
				public void run() {
					// Shifts now by whole days from today; for example, dayIndex 5 means two days
					// ago. The query then spans that date from 00:00:00 to 23:59:59 as parsed by
					// DateUtil.
					long pastUtcMs = System.currentTimeMillis()+(dayIndex-7)*24l*60*ONE_MINUTE_MS;
					String dateStart = DateUtil.formatTime(pastUtcMs, "yyyy-MM-dd");
					String dateEnd = DateUtil.formatTime(pastUtcMs, "yyyy-MM-dd");

					long startUtcTime = DateUtil.parseDateTime(dateStart
							+ " 00:00:00");
					long endUtcTime = DateUtil.parseDateTime(dateEnd
							+ " 23:59:59");
					// 查询条件 media id,startTime(utc),endTime(utc)
					ArrayList<EPGBean> epgs = EPGManager.get(mediaBean.getId(),
								startUtcTime, endUtcTime, Parameter.getLanguage());
					
					/**
					 * dayIndex为0时，删除开始时间早于一周前的节目
					 * */
					if(dayIndex==0 && epgs!=null&&epgs.size()>0){
						for(int i=0;i<epgs.size();i++){
							// Stepping i back after a removal re-checks the element that shifted
							// into position i.
							if(System.currentTimeMillis()-7l*24l*60*ONE_MINUTE_MS>epgs.get(i).getUtcMs()){
								epgs.remove(i);
								i--;
							}
						}
					}
					// Cleared before posting, and the result is posted only if a view still
					// exists.
					isLoading = false;
					if(rootView!=null){
						Message msg = Message.obtain();
						msg.obj = epgs;
						msg.what = MSG_EPG_LOADED;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * Looks up watch history by screen code on a worker thread and records playedSecond. It then
	 * posts MSG_PLAY_EPG, whose handling publishes the playback event on the handler's thread.
	 */
	private void loadPlayHistory(EPGBean epgBean) {
		final EPGBean bean = epgBean;
		new Thread() {
			public void run() {
				HistoryData historyData = TrsMediaInfoManager
						.getPalyHistoryByScreencode(
								Parameter.getMultiStbId(),
								bean.getScreenCode(), 3000);

				if (historyData != null) {
					playedSecond = historyData.getPlaysecond();
				}
				Message msg = Message.obtain();
				msg.what = MSG_PLAY_EPG;
				msg.obj = bean;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Publishes immediately, without a history lookup.
	 */
	public void playEpg(EPGBean epg) {
		postEpgEvent(epg);
	}
	
	/**
	 * Posts action 1 with epgbean and mediabean extras and this fragment's tag.
	 */
	public void postEpgEvent(EPGBean epg) {
		BusContent content = new BusContent();
		Log.i(TAG, "bean : " + epg.toString());
		content.intent = new Intent().putExtra("epgbean", epg).putExtra("mediabean",mediaBean);
		content.action = 1;
		content.tag = tag;
		EventBus.getDefault().post(content);
	}

	/**
	 * Puts a DetailProvider built from the media's URLs into the shared DetailProviderCache before
	 * posting an event that carries only the mediabean extra.
	 */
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
	 * Replaces the list reference and passes it to the adapter, so later loads fill this list
	 * instead.
	 */
	public void setData(ArrayList<EPGBean> epgList, MediaBean mediaBean,int tag) {
		this.epgList = epgList != null ? epgList : new ArrayList<EPGBean>();
		this.mediaBean = mediaBean;
		this.tag = tag;
		if (adapter != null) {
			adapter.setEpgs(this.epgList);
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
		// With rootView null, the loader and the handler skip UI work; queued play and
		// selection-refresh messages are also dropped.
		rootView = null;
		handler.removeMessages(MSG_REFRESH_SELECTION);
		handler.removeMessages(MSG_PLAY_EPG);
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
