/*
 * Shows a "me" page whose view comes from MeView, plus a horizontal strip of play history read
 * from the local database. getHistory queries the records on a worker thread and keeps only the
 * wanted ones. It hands the result to a main-thread Handler under message code 200, which replaces
 * playhistory and refreshes the adapter and strip visibility. A HistoryEventBean posted on
 * EventBus triggers a reload. Tapping an entry opens that media in the player, and show/resume
 * events forward to MeView.
 */
package com.quabera.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.base.localdb.DBManager;
import com.base.application.BaseFragment;
import com.base.localdb.PlayRecord;
import com.base.util.ToastUtils;
import com.base.widget.HorizontalListView;
import com.bumptech.glide.Glide;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.jxysj.bean.HistoryEventBean;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentMe extends BaseFragment {
	private static final String TAG = "FragmentMe";
	private View mVRoot = null;
	private MeView meView;
	private HorizontalListView horizontalListView;
	private HisHorizontalAdapter hisHorizontalAdapter;
	private List<PlayRecord> playhistory = new ArrayList<PlayRecord>();
	private boolean isGetting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Registered here so history events are received from creation; onDestroyView undoes it.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// After onDestroyView unregisters, a recreated view registers again; the check avoids
		// registering twice on first creation, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The root view is built once and reused on later onCreateView calls, so history is loaded
		// here only the first time and afterwards only through events.
		if (mVRoot == null) {
			meView = new MeView(this.getActivity(), this.getActivity(),upgradeChecker);
			mVRoot = meView.getViewRoot();
			initHistory();
			getHistory();
		}
		return mVRoot;
	}


	private void initHistory() {
		horizontalListView = (HorizontalListView) mVRoot.findViewById(R.id.history_listview);
		hisHorizontalAdapter = new HisHorizontalAdapter();
		horizontalListView.setAdapter(hisHorizontalAdapter);
		horizontalListView.setOnItemClickListener(mOnItemClickListener);
	}

	public void getHistory(){
		Log.i(TAG, "getHistory");
		// A request arriving while a query runs is dropped; the flag is cleared right after the
		// query returns, before filtering.
		if(!isGetting){
			isGetting = true;
			new Thread(){
				@Override
				public void run() {
					List<PlayRecord> list = DBManager.getInstance(ToastUtils.getInstance().getContext()).getPlayList();
					isGetting = false;
					if (list != null) {
						List<PlayRecord> playlist = list;
						if (playlist != null) {
							// Filtering goes into a fresh list so playhistory is only changed on
							// the main thread, inside the Handler.
							List<PlayRecord> filtered = new ArrayList<PlayRecord>();
							for (int i = 0; i < playlist.size(); i++) {
								// skip advertisements and records with meta type 0 or 7
								if(!"广告".equals(playlist.get(i).media.getTitle())){
									if(playlist.get(i).media.getMeta()!=0&&playlist.get(i).media.getMeta()!=7)
										filtered.add(playlist.get(i));
								}
							}
							// Code 200 is the only case the Handler acts on.
							handler.obtainMessage(200, filtered).sendToTarget();
						}
					}
				}
			}.start();
		}
	}

	private void refreshUI() {
		if(hisHorizontalAdapter != null)
			hisHorizontalAdapter.notifyDataSetChanged();
		// Visibility follows the full list size, while the adapter shows at most 20 of those
		// entries.
		if(playhistory.size()!=0)
			horizontalListView.setVisibility(View.VISIBLE);
		else
			horizontalListView.setVisibility(View.GONE);
	}

	/**
	 * A Handler built without a Looper uses the looper of the thread that creates the fragment, so
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					playhistory.clear();
					playhistory.addAll((List<PlayRecord>) msg.obj);
					refreshUI();
					break;
			}
		};
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Positions index playhistory directly; getCount never exceeds its size, so the index
			// is in range.
			MediaBean mediabean = playhistory.get(position).media;
			MediaJumpUtil.startPlayer(getActivity(),mediabean);
		}
	};
	
	private class HisHorizontalAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// show at most 20 history entries
			return playhistory.size()<=20?playhistory.size():20;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the record.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			HolderView holder = null;
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_item_me_history, null);
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_iamge);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			// Position stays below both 20 and the list size because of getCount.
			PlayRecord record = playhistory.get(position);
			
			if (record != null && record.getMedia() != null && !TextUtils.isEmpty(record.getMedia().getImage())) {
				MediaBean media = record.getMedia();
				Glide.with(getActivity()).load(media.getImage()).placeholder(R.drawable.ysj_poster_default).error(R.drawable.ysj_poster_default).into(holder.ivImage);
			}
			
			return convertView;
		}
		
	}
	
	private class HolderView {
		ImageView ivImage;
	}
	
	/**
	 * Passed to MeView when the view is first built; its callback has an empty body.
	 */
	private CheckUpgrade upgradeChecker = new CheckUpgrade() {
		@Override
		public void checkUpgrade() {
			
		}
	};

	public interface CheckUpgrade {
        public void checkUpgrade();
    }

	/**
	 * Any posted HistoryEventBean reloads the list, subject to the in-flight check in getHistory.
	 */
	@Subscribe
	public void reflushHisListView(HistoryEventBean event){
		getHistory();
	}
	public void startBind(String[] array) {
		// Null arrays or arrays with fewer than five entries are ignored; otherwise meView must
		// already exist, which needs onCreateView to have run.
		if(array!=null&&array.length>=5){
			meView.startBind(array);
		}
		
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// MeView is refreshed each time the fragment is shown again, as well as in onResume.
		if(!hidden){
			meView.onResume();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		meView.onResume();
		Log.i(TAG, "onResume");
	}
}
