/*
 * Shows the local playback history in a list and lets the user replay an entry or select and
 * delete entries. Loading runs in mTask off the main thread, refills playhistory and calls
 * refreshUI, which resets the per-row check flags in mSelectMap and leaves edit mode. For a
 * non-default user, onCreate also pulls a remote history, merges it into the local database, then
 * reloads. The edit button toggles isShow, which getView uses to show the row checkboxes; the all
 * and delete buttons then act on mSelectMap by row position.
 */
package com.quabera.me.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.application.ActivityBaseTheme;
import com.base.localdb.DBManager;
import com.base.localdb.PlayRecord;
import com.base.util.BarUtils;
import com.base.util.SpeedFormatter;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.trs.TrsMediaInfoManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabera.main.ui.UpLine;
import com.privenor.jxysj.bean.HistoryEventBean;
import com.privenor.jxysj.helper.HistoryHelper;
import com.privenor.jxysj.helper.YSTHisMediaBeanList;
import com.privenor.jxysj.util.LogUtil;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityHistory extends ActivityBaseTheme implements View.OnClickListener {

	private static final String TAG = "ActivityHistory";
	private static final int TRS_DATA = 1;
	/**
	 * Whether the all button last checked every row; each press flips it along with the button
	 * text, and entering or leaving edit mode resets it to false.
	 */
	boolean isAll;

	/**
	 * Rows on screen, refilled on each load; a row's position is also its key in mSelectMap and in
	 * the toggle's tag.
	 */
	private List<PlayRecord> playhistory = new ArrayList<PlayRecord>();

	/**
	 * Row position to checked flag. getView unboxes the value in edit mode, so every shown
	 * position needs an entry, which refreshUI seeds.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	private ListView mHistoryListView = null;
	private View mVUpLine = null;
	private View Nodata = null;
	private UpLine upLine;
	private Button mAllBtn;
	private Button mDeleteBtn;
	private LinearLayout edit_content_bottom;
	private DisplayImageOptions mDisplayImageOptions = null;
	/**
	 * Set by getHistory and cleared in onPostExecute, so only one load runs at a time.
	 */
	private boolean isGetting = false;
	/**
	 * True while in edit mode, when rows show their checkbox column.
	 */
	private boolean isShow = false;
	private LoadingDialog mDialogProgress = null;
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position indexes playhistory directly, since the adapter serves that
			// list in order.
			MediaBean mediabean = playhistory.get(position).media;
			LogUtil.print(LogUtil.LEVEL.INFO, TAG, mediabean.toString(), true);
			MediaJumpUtil.startPlayer(ActivityHistory.this, mediabean);
		}
	};

	private BaseAdapter mHistoryAdapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return playhistory.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderItem holder;

			// Inflates a row once and caches its child views in a HolderItem on the tag, so
			// recycled rows skip the lookups.
			if (convertView == null) {
				holder = new HolderItem();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_history_list_item, null);
				holder.toggleView = convertView.findViewById(R.id.toggle_content);
				holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggle_bt);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.progress = (TextView) convertView.findViewById(R.id.progress);

				convertView.setTag(holder);
			} else {
				holder = (HolderItem) convertView.getTag();
			}

			// Re-tagged on every bind because a recycled toggle may now stand for a different
			// position; the shared listener reads this tag.
			holder.toggle.setTag(position);
			holder.toggle.setOnCheckedChangeListener(mOnCheckedChangeListener);

			PlayRecord pr = playhistory.get(position);
			if (pr != null) {
				
				if(pr.getMedia().getMeta()==2) {
					holder.title.setText((SpeedFormatter.formatTitle(pr.media.getTitle())));
				} else {
					holder.title.setText((SpeedFormatter.formatTitle(pr.media.getTitle())));
				}
				// This text is replaced just below by the category line, or the view is hidden
				// when the category is empty.
				holder.time.setText("观看时间：" + SpeedFormatter.formatTime(pr.saveTime,
						"MM-dd HH:mm:ss"));
				ImageLoader.getInstance().displayImage(pr.media.getImage(), holder.image, mDisplayImageOptions);
				if (!TextUtils.isEmpty(pr.getMedia().getActor())) {
					holder.progress.setVisibility(View.VISIBLE);
					holder.progress.setText("演员：" + pr.getMedia().getActor());
				} else {
					holder.progress.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(pr.getMedia().getCategory())) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText("类型：" + pr.getMedia().getCategory());
				} else {
					holder.time.setVisibility(View.GONE);
				}
			}
			if (isShow) {
				// The listener is already attached, so a change of state here makes it write the
				// same value back into mSelectMap for this position.
				holder.toggle.setChecked(mSelectMap.get(position));
				holder.toggleView.setVisibility(View.VISIBLE);
			} else {
				holder.toggleView.setVisibility(View.GONE);
			}

			return convertView;
		}

	};

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The position stored by getView, so the check state lands on the row the toggle
			// currently shows.
			Integer index = (Integer) buttonView.getTag();
			if (isChecked) {
				mSelectMap.put(index, true);
				
				Log.i(TAG, "eeeeee true "+ index);
			} else {
				mSelectMap.put(index, false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_uhd_activity_history_bookmark);
		BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));

		// The later showImageOnLoading(null) replaces the first, so nothing is shown while
		// loading; the default poster covers empty URIs and failures, and RGB_565 uses two bytes
		// per pixel.
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysj_poster_default)
				.showImageOnLoading(null).resetViewBeforeLoading(false).showImageForEmptyUri(R.drawable.ysj_poster_default)
				.showImageOnFail(R.drawable.ysj_poster_default).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		initView();
		// Local records are shown first without waiting for the remote sync below.
		getHistory();
		
		// The sync runs on a new thread and swallows any exception, so onCompleted still fires on
		// the main thread and reloads the list even when the fetch fails.
		if(!DefaultParam.user.equals(Parameter.getUser())){
			Observable.create(new Observable.OnSubscribe<Boolean>() {
				@Override
				public void call(Subscriber<? super Boolean> subscriber) {
					try {
						YSTHisMediaBeanList list = HistoryHelper.loadHistory();
						if (list != null && list.getData() != null && list.getData().size() > 0) {
							TrsMediaInfoManager.syncDBHistoryYstTv(list);
						}
					} catch (Exception e) {
					}
					subscriber.onCompleted();
				}
			}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
				@Override
				public void onCompleted() {
					getHistory();
				}
	
				@Override
				public void onError(Throwable e) {
				}
	
				@Override
				public void onNext(Boolean o) {
				}
			});
		}
		
		Log.i(TAG, "onCreate");
		super.setTopOnlineBG(R.id.root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posted on each destroy so subscribers can react once the history screen has closed.
		EventBus.getDefault().post(new HistoryEventBean());
	}

	private void initView() {
		mVUpLine = findViewById(R.id.up_line);
		upLine = new UpLine(mVUpLine, this);
		upLine.mTxtVText.setText(getString(R.string.uhd_me_record));
		mHistoryListView = (ListView) findViewById(R.id.list);
		Nodata = findViewById(R.id.nodata);
		mAllBtn = (Button) findViewById(R.id.all_btn);
		mDeleteBtn = (Button) findViewById(R.id.delete);
		mAllBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mHistoryListView.setAdapter(mHistoryAdapter);
		mHistoryListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mHistoryListView.setOnItemClickListener(mOnItemClickListener);

		edit_content_bottom = (LinearLayout) findViewById(R.id.edit_content_bottom);

	}

	/**
	 * The dialog is built on first show and reused; hiding before it exists does nothing.
	 */
	protected void showLoading(boolean show) {
		if (show) {
			if (mDialogProgress == null) {
				mDialogProgress = LoadingDialog.create(this, "", true, true, R.drawable.ysj_highlight_spinner, null);
				mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				mDialogProgress.setMessage(R.string.ysj_logining);
			}
			mDialogProgress.show();

		} else {
			if (mDialogProgress != null) {
				mDialogProgress.dismiss();
			}
		}
	}

	/**
	 * Reads the stored play list on a background thread and publishes it on the main thread.
	 */
	private class mTask extends AsyncTask<Void, Integer, List<PlayRecord>> {
		/**
		 * AsyncTask一旦执行就调用
		 */
		@Override
		protected List<PlayRecord> doInBackground(Void... params) {
			return DBManager.getInstance(ToastUtils.getInstance().getContext()).getPlayList();
		}

		/**
		 * AsyncTask执行完成后调用，result代表任务执行结果
		 * */
		@Override
		protected void onPostExecute(List<PlayRecord> result) {
			// Skips touching views of an activity that is closing.
			if (isFinishing())
				return;
			isGetting = false;
			// A null result leaves the previous rows and UI as they were.
			if (result != null) {
				playhistory.clear();
				for (int i = 0; i < result.size(); i++) {
					Log.i(TAG, "start "+ result.get(i).getEpgStartUtc());
					Log.i(TAG, "end "+ result.get(i).getEpgEndUtc());
					Log.i(TAG, "code  "+ result.get(i).getEpgScreenCode());
					// Records titled exactly 广告 (advertisement) are left out of the list.
					if(!"广告".equals(result.get(i).media.getTitle()))
						playhistory.add(result.get(i));
				}
				refreshUI();
				super.onPostExecute(result);
			}
		}
	}

	private void getHistory() {
		// A call made while a load is running is dropped; for example onResume's call right after
		// onCreate's is ignored if the first load has not finished. Each load runs on its own new
		// single-thread executor.
		if (!isGetting) {
			isGetting = true;
			new mTask().executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * With rows, it seeds every position 0 to n-1 as unchecked and returns to view mode; with
	 * none, it hides the list and edit control and shows the empty view.
	 */
	private void refreshUI() {
		if (playhistory.size() > 0) {
			upLine.mEditView.setVisibility(View.VISIBLE);
			mHistoryListView.setVisibility(View.VISIBLE);
			Nodata.setVisibility(View.GONE);

			for (int i = 0; i < playhistory.size(); i++) {
				mSelectMap.put(i, false);
			}
			edit_content_bottom.setVisibility(View.GONE);
			upLine.setEditTextText(getString(R.string.ysj_edit));
			isShow = false;
			mHistoryAdapter.notifyDataSetChanged();
		} else {
			edit_content_bottom.setVisibility(View.GONE);
			upLine.mEditView.setVisibility(View.GONE);
			mHistoryListView.setVisibility(View.GONE);
			Nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		} else if (v.getId() == R.id.all_btn) {
			// The first press checks every row and the next unchecks them all; rows are redrawn to
			// show the new states.
			if (isAll) {
				for (int i = 0; i < playhistory.size(); i++) {
					mSelectMap.put(i, false);
				}
				mAllBtn.setText("全选");
				isAll = false;
			} else {
				for (int i = 0; i < playhistory.size(); i++) {
					mSelectMap.put(i, true);
				}
				mAllBtn.setText("取消全选");
				isAll = true;
			}
			mHistoryAdapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.delete) {
			// Each checked row is removed from the database by its media and EPG start time, then
			// the list is reloaded; that reload's refreshUI reseeds the flags and leaves edit
			// mode.
			for (int i = 0; i < mSelectMap.size(); i++) {
				if (mSelectMap.get(i)) {
					DBManager.getInstance(ToastUtils.getInstance().getContext()).removePlayRecord(playhistory.get(i).media,
							playhistory.get(i).getEpgStartUtc());
					mSelectMap.put(i, false);
				}
			}
			getHistory();
		} else if (v.getId() == R.id.edit_btn) {
			// The edit control's current text tells the mode: the edit label enters edit mode,
			// anything else cancels and clears every check.
			if (getString(R.string.ysj_edit).equals(upLine.mEditView.getText())) {
				edit_content_bottom.setVisibility(View.VISIBLE);
				upLine.setEditTextText(getString(R.string.ysj_cancel));
				isShow = true;
				mAllBtn.setText("全选");
				isAll = false;
			} else {
				for (int i = 0; i < playhistory.size(); i++) {
					mSelectMap.put(i, false);
				}
				edit_content_bottom.setVisibility(View.GONE);
				upLine.setEditTextText(getString(R.string.ysj_edit));
				isShow = false;
				mAllBtn.setText("全选");
				isAll = false;
			}
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Cached child views of one history row.
	 */
	private class HolderItem {

		private ToggleButton toggle;
		private TextView title;
		private TextView time;
		private TextView progress;
		private ImageView image;
		private View toggleView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume so records added while away appear.
		getHistory();
	}

}
