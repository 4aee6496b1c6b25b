/*
 * Lists the episodes of one followed series and drives playback of the chosen episode through
 * EventBus. A worker thread fetches the series by code and refreshes the media details, then a
 * main-thread Handler flattens each entry's episode list into serialList. It selects the episode
 * matching mediaBean's series number, or the first episode, and posts a play event. Taps post play
 * events for other started episodes. A broadcast receiver, registered while the view exists, moves
 * the selection one row up to play the next episode. The selected adapter row and currentSerial
 * hold the shared playback position.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.base.application.MyApplication;
import com.base.eventbus.BusContent;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaBeanZJ;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.MediaManagerZJ;
import com.jalnotor.sdk.media.ZJDetailSerial;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.adapter.ZjSerialAdapter;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * 追剧剧集列表页面
 * */

@SuppressLint("ValidFragment")
public class ZjLiveFragment extends BaseFragment {

	private final static String TAG = "ZJFragmentLive";
	private ListView listView;
	private ZjSerialAdapter liveAdapter;

	/**
	 * Holds the series entries from the most recent non-empty fetch; the episodes shown come from
	 * serialList.
	 */
	private ArrayList<MediaBeanZJ> mediaList = new ArrayList<MediaBeanZJ>();
	/**
	 * Flattened episode list shared with the adapter; its indices are the list rows and the
	 * adapter's selected position.
	 */
	private ArrayList<ZJDetailSerial> serialList = new ArrayList<ZJDetailSerial>();
	private View rootView;
	private boolean loading = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_MEDIA_LOADED:
				if (rootView != null) {
					Log.i(TAG, "getMedia done, handler start");
					ArrayList<MediaBeanZJ> list = (ArrayList<MediaBeanZJ>) msg.obj;
					// A null or empty result leaves both lists unchanged, so a failed fetch keeps
					// any earlier episodes.
					if (list != null && list.size() > 0) {
						mediaList.clear();
						mediaList.addAll(list);
						
						serialList.clear();
						for (int i = 0; i < mediaList.size(); i++) {
							ArrayList<ZJDetailSerial> oneList = mediaList.get(i).getSerialList();
							if (oneList != null && oneList.size() > 0) {
								// Each entry's episode list is reversed before being appended, so
								// rows run opposite to the order getSerialList returns.
								Collections.reverse(oneList);
								serialList.addAll(oneList);
							}
						}
						boolean found = false;
						for (int i = 0; i < serialList.size(); i++) {
							// The series number is turned into a string for comparison. Example:
							// getSerialZJ() 5 matches getSeries() "5". A value of -1 matches
							// nothing, so the fallback below is used.
							if (("" + mediaBean.getSerialZJ()).equals(serialList.get(i).getSeries())) {
								liveAdapter.setSelectedPosition(i);
								listView.setSelection(i);
								ZJDetailSerial serial = serialList.get(i);
								EPGBean bean = new EPGBean();
								bean.setUtcMs(serial.getStartUtc());
								bean.setEndUtcMs(serial.getEndUtc());
								bean.setZjUrls(serial.getUrls());
								// Selecting a row here also starts playback of it without any user
								// tap.
								postPlayEvent(bean, mediaBean);
								try {
									currentSerial = Integer.valueOf(serialList.get(i).getSeries());
								} catch (NumberFormatException e) {
									Log.i(TAG,"e "+e.toString());
								}
								found = true;
								break ;
							}
						}
						// 未找到对应剧集时播放第一项
						if (!found && serialList.size() > 0) {
							// Fallback: row 0 is selected and played when no episode matches the
							// requested series number.
							liveAdapter.setSelectedPosition(0);
							listView.setSelection(0);
							ZJDetailSerial serial = serialList.get(0);
							EPGBean bean = new EPGBean();
							bean.setUtcMs(serial.getStartUtc());
							bean.setEndUtcMs(serial.getEndUtc());
							bean.setZjUrls(serial.getUrls());
							postPlayEvent(bean, mediaBean);
							try {
								currentSerial = Integer.valueOf(serialList.get(0).getSeries());
							} catch (NumberFormatException e) {
								Log.i(TAG,"e "+e.toString());
							}
						}
					} 
					// A toast appears only when no series data has ever been loaded, not when the
					// latest fetch failed after an earlier success.
					if (mediaList.size() == 0) {
						ToastUtils.getInstance().showRes(R.string.ysj_vod_get_fail, true);
					} else if (rootView != null) {
						Log.i(TAG, "getMedia done, fmAdapter.notifyDataSetChanged");
						liveAdapter.notifyDataSetChanged();
						Log.i(TAG, "getMedia done, fmAdapter.end");
					}
				}
				Log.i(TAG, "getMedia done, handler end");
				break;
			default:
				break;
			}
		};
	};
	private static final int MESSAGE_MEDIA_LOADED = 1;
	private MediaBean detail;
	/**
	 * Series number of the playing episode, used only for logging; parse failures leave its
	 * previous value.
	 */
	private int currentSerial;
	private NextSerialReceiver receiver;
	
	public ZjLiveFragment() {
		super();
	}

	public ZjLiveFragment(MediaDetailFragment detailFragment, MediaBean media, int tag) {
		super();
		this.tag = tag;
		this.mediaBean = media;
		// The fetch starts in the constructor, before any view exists; mediaBean must be set first
		// because the worker reads it.
		loadMedia(media.getCode());
	}

	private int tag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG,"onDestroy");
		rootView = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
		// Unregistering here pairs with registering in onCreateView, and clearing the field lets
		// the next onCreateView register a new receiver.
		getActivity().unregisterReceiver(receiver);
		receiver = null;
		// The application-wide flag is true only while this fragment has a view.
		MyApplication.isPlayingZJLive = false;
		rootView = null;
		mRunning = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRunning = true;
		Log.i(TAG, " onCreateView, start");
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_zj_category_details, null);
			upLine = rootView.findViewById(R.id.up_line);
			initViews(rootView);
			if (mediaList.isEmpty()) {
				loadMedia(mediaBean.getCode());
			}
		}
		// Registered only when none is held, so repeated onCreateView calls do not register twice.
		if (receiver == null) {
			receiver = new NextSerialReceiver();
			final IntentFilter filter = new IntentFilter("com.privenor.zj.next");
			getActivity().registerReceiver(receiver, filter);
		}
		MyApplication.isPlayingZJLive = true;
		return rootView;
	}

	private void initListView(View v) {
		listView = (ListView)v.findViewById(R.id.lv_live_zj);
		listView.setDivider(getResources().getDrawable(R.drawable.ysj_listview_dirver));
		listView.setDividerHeight(1);
		
		liveAdapter = new ZjSerialAdapter(getActivity(), mediaBean.getTitle(),
				serialList);

		listView.setAdapter(liveAdapter);
		liveAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	private void setItemClickListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (liveAdapter != null) {
					// The position is used directly, without the minus-one shift the category list
					// applies.
					ZJDetailSerial serial = liveAdapter.getSerial(position);
					EPGBean bean = new EPGBean();
					bean.setUtcMs(serial.getStartUtc());
					bean.setEndUtcMs(serial.getEndUtc());
					bean.setZjUrls(serial.getUrls());
					// Episodes whose start time is still ahead of the SoapClient clock cannot be
					// played.
					if (SoapClient.getOcsUtcMs() < serial.getStartUtc()) {
						Toast.makeText(getActivity(), "节目尚未开始", Toast.LENGTH_LONG).show();
					} else {
						// Tapping the row already selected does nothing, so the current episode is
						// not restarted.
						if (liveAdapter.getSelectedPosition() != position) {
							postPlayEvent(bean,mediaBean);
							liveAdapter.setSelectedPosition(position);
							try {
								currentSerial = Integer.valueOf(serial.getSeries());
							} catch (NumberFormatException e) {
								Log.i(TAG,"e "+e.toString());
							}
						}
					}
				} else {
					Log.i(TAG,"adapter = null");
				}
			}
		});
	}

	/**
	 * Nothing is posted if either argument is null. Listeners receive action 1, the tag given to
	 * the constructor, and an Intent with the media under "mediabean".
	 */
	public void postPlayEvent(EPGBean epg, MediaBean media) {
		if ((epg != null) && (media != null)) {
			Log.i(TAG,"bean : "+epg);
			Log.i(TAG,"mMediaBean : "+media.getId());
			BusContent busContent = new BusContent();
			// An episode still running by the server clock is treated as live and sends only the
			// media; an episode that has ended also sends its EPG under "epgbean" for catch-up.
			// Example: end 10:00, clock 09:30 means live.
			if (epg.getEndUtcMs() > SoapClient.getOcsUtcMs()) {// 直播
				Log.i(TAG,"bean : zhibo ");
				busContent.intent = new Intent().putExtra("mediabean",media);
			} else {// 回看
				Log.i(TAG,"bean : huikan ");
				busContent.intent = new Intent().putExtra("epgbean",epg).putExtra("mediabean", media);
			}
			busContent.action = 1;
			busContent.tag = tag;
			EventBus.getDefault().post(busContent);
		} else {
			Log.i(TAG,"postEventBus null");
		}
	}

	private void initViews(View rootView) {
		initListView(rootView);
		setItemClickListener();
	}

	private void loadMedia(final String date) {
		if (loading == false) {
			Log.i(TAG, "getMedia, date = " + date);
			loading = true;
			new Thread() {
				@Override
				public void run() {
					// The argument is the series code, despite its parameter name.
					ArrayList<MediaBeanZJ> list = MediaManagerZJ.getMediaZJlistByCode(date);
					// Media details are refetched. On success, the result replaces mediaBean but
					// keeps the original code and series number, which the handler matches
					// against.
					detail = MediaManager.detail(mediaBean.getColumnId(),
							mediaBean.getId(), 0, 0, null,Parameter.getLanguage());
					if(detail != null){
						detail.setCode(mediaBean.getCode());
						detail.setSerialZJ(mediaBean.getSerialZJ());
						mediaBean = detail;
						Log.i(TAG, "getMedia done, mediaBean ");
					}
					// Cleared before posting, as in the category list, so a new fetch may start
					// while this result is still pending.
					loading = false;
					// When no view exists yet, as when the constructor starts the fetch, the
					// episode list is not posted, though the new mediaBean is kept.
					if (rootView != null) {
						Message msg = Message.obtain();
						msg.obj = list;
						msg.what = MESSAGE_MEDIA_LOADED;
						boolean isOk = handler.sendMessage(msg);

						Log.i(TAG, "getMedia done, handler start mPageIndex c isOk "
								+ isOk);
					}
					Log.i(TAG, "getMedia done,list " + String.valueOf(list));
				}
			}.start();
		}
	}
	
	private MediaBean mediaBean;

	private View upLine = null;

	/**
	 * Each broadcast received with the action "com.privenor.zj.next" advances playback by one row.
	 */
	class NextSerialReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"onReceive");
			playNextSerial();
		}
		
	}
	
	private void playNextSerial() {
		Log.i(TAG, "currentSerial : "+ currentSerial);
		// This increment is overwritten when the next row's series parses; it stays only if the
		// move fails.
		currentSerial++;
		if(serialList != null && liveAdapter != null){
			// The next episode is one row above the selected one, matching the reversed row order
			// built by the handler.
			int index = liveAdapter.getSelectedPosition()-1;
			Log.i(TAG,"index : "+ index);
			
			// At row 0 there is no row above, so playback does not advance. Example: selected row
			// 3 moves to row 2 and plays it.
			if (index >= 0) {
				try {
					if (liveAdapter != null) {
						liveAdapter.setSelectedPosition(index);
						listView.setSelection(index);
						
					}
					ZJDetailSerial serial = serialList.get(index);
					EPGBean bean = new EPGBean();
					bean.setUtcMs(serial.getStartUtc());
					bean.setEndUtcMs(serial.getEndUtc());
					bean.setZjUrls(serial.getUrls());
					postPlayEvent(bean, mediaBean);
					try {
						currentSerial = Integer.valueOf(serialList.get(index).getSeries());
					} catch (NumberFormatException e) {
						Log.i(TAG,"e "+e.toString());
					}
				} catch (Exception e) {
					Log.i(TAG, "get nexte : " + e);
				}
			}
		}
		
	}
}
