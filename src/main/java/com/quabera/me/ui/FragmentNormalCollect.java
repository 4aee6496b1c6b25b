/*
 * Loads the locally stored favorites from DBManager's getFavoriteVodList and shows them in a list
 * with an optional edit mode for multi-select deletion. A single-thread AsyncTask fills
 * NormalCollectList. refreshUI then resets each position's flag in mSelectMap to false, switches
 * between the list and the empty view, and reports through the OnBtnClick callback whether there
 * are rows. The public setEdit shows the checkbox column and the bottom bar. The all button and
 * the checkbox listener write mSelectMap, and the delete button removes each flagged record from
 * the database and reloads. mSelectMap is keyed by list position, so it is refilled every time the
 * list is reloaded.
 */
package com.quabera.me.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.localdb.DBManager;
import com.base.localdb.PlayRecord;
import com.base.application.BaseFragment;
import com.base.util.SpeedFormatter;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The lint suppression covers the constructor that takes a callback. When the framework re-creates
 * the fragment it uses the no-argument constructor, which leaves onBtnClick null. That is why
 * every callback use below checks for null first.
 */
@SuppressLint("ValidFragment")
public class FragmentNormalCollect extends BaseFragment implements
		android.view.View.OnClickListener {

	private static final String TAG = "FragmentNormalCollect";
	private View mVRoot;
	/**
	 * These are the rows on screen, indexed by ListView position. They are replaced wholesale only
	 * when a load finishes.
	 */
	private List<PlayRecord> NormalCollectList = new ArrayList<PlayRecord>();
	/**
	 * Maps a row position to its checked state. getView and the delete loop unbox these values, so
	 * each position used in edit mode needs an entry. refreshUI writes entries for 0 to size-1
	 * after every load.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private LinearLayout edit_content_bottom;
	private ListView mLiveCollectListView = null;
	private View Nodata = null;
	private Button mAllBtn, mDeleteBtn;
	private DisplayImageOptions mDisplayImageOptions = null;
	/**
	 * Set by getCollect and cleared in onPostExecute, so only one load runs at a time.
	 */
	private boolean isGetting = false;
	/**
	 * Edit mode flag: getView shows the checkbox column only while it is true.
	 */
	private boolean isShow = false;
	private ActivityCollection.OnBtnClick onBtnClick;

	public FragmentNormalCollect(ActivityCollection.OnBtnClick onBtnClick) {
		this.onBtnClick = onBtnClick;
	}

	public FragmentNormalCollect() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRunning = true;
		// The root view and its widgets are built, and the first load started, only when mVRoot is
		// null. onDestroyView clears it, so returning to this fragment rebuilds the views and
		// reloads.
		if (mVRoot == null) {
			mVRoot = LayoutInflater.from(getActivity()).inflate(
					R.layout.ysj_uhd_collect_normal_context, null);
			mLiveCollectListView = (ListView) mVRoot.findViewById(R.id.list);
			Nodata = mVRoot.findViewById(R.id.nodata);
			edit_content_bottom = (LinearLayout) mVRoot
					.findViewById(R.id.edit_content_bottom);
			mAllBtn = (Button) mVRoot.findViewById(R.id.all_btn);
			mDeleteBtn = (Button) mVRoot.findViewById(R.id.delete);
			// One options object is shared by every row's poster load.
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ysj_poster_default)
					.showImageOnLoading(null)// 设置图片在下载期间显示的图片
					.resetViewBeforeLoading(false)
					.showImageForEmptyUri(R.drawable.ysj_poster_default)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.ysj_poster_default)
					// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)
					// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.considerExifParams(true)
					.build();

			initView();

			// The load starts after initView, so the adapter is already attached when refreshUI
			// calls notifyDataSetChanged.
			getCollect();
		}

		return mVRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mRunning = false;
		mVRoot = null;
	}

	private void initView() {
		mAllBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);

		mLiveCollectListView.setAdapter(mCollectAdapter);
		// Multiple choice mode is set here, but the selection the delete button acts on is kept in
		// mSelectMap.
		mLiveCollectListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		mLiveCollectListView.setOnItemClickListener(mOnItemClickListener);

	}

	/**
	 * Opens the player for the tapped record's MediaBean. The position indexes NormalCollectList
	 * directly.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MediaBean a = NormalCollectList.get(position).media;
			MediaJumpUtil.startPlayer(getActivity(), a);
		}
	};

	/**
	 * Each call starts the task on a new single-thread executor. While a load is pending, further
	 * calls are dropped, so a delete made during a load does not trigger a second reload.
	 */
	private void getCollect() {
		if (!isGetting) {
			isGetting = true;
			new mTask().executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}

	/**
	 * Tracks whether the all button last selected everything. setEdit resets it along with the
	 * button label.
	 */
	public boolean isAll = false;
	/**
	 * The adapter reads NormalCollectList and mSelectMap directly. getItem returns the position
	 * rather than the record.
	 */
	private BaseAdapter mCollectAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final HolderItem item;
			if (convertView == null) {
				item = new HolderItem();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ysj_uhd_collect_list_item, null);
				item.toggleView = convertView.findViewById(R.id.toggle_content);
				item.toggle = (ToggleButton) convertView.findViewById(R.id.toggle);
				item.image = (ImageView) convertView.findViewById(R.id.image);
				item.image_icon = (ImageView) convertView
						.findViewById(R.id.image_icon);
				item.title = (TextView) convertView.findViewById(R.id.title);
				item.descrp = (TextView) convertView.findViewById(R.id.descrp);
				item.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(item);
			} else {
				item = (HolderItem) convertView.getTag();
			}

			// The tag and listener are set before setChecked below. The callback that setChecked
			// triggers therefore writes this row's own position back with the value it already
			// had.
			item.toggle.setTag(position);
			item.toggle.setOnCheckedChangeListener(mOnCheckedChangeListener);
			PlayRecord br = NormalCollectList.get(position);
			if (br != null) {
				// The title goes through SpeedFormatter.format before display.
				item.title.setText(SpeedFormatter.format(br.media.getTitle()));
				ImageLoader.getInstance().displayImage(br.media.getImage(),
						item.image, mDisplayImageOptions);
				if (br.media.getMeta() != 0) {
					item.image_icon.setVisibility(View.GONE);
				} else {
					item.image_icon.setVisibility(View.GONE);
				}

				// The actor line carries the "Actor:" prefix and is hidden when there is no actor.
				// The category line below works the same way with a "Type:" prefix.
				if (!TextUtils.isEmpty(br.getMedia().getActor())) {
					item.descrp.setVisibility(View.VISIBLE);
					item.descrp.setText("演员：" + br.getMedia().getActor());
				} else {
					item.descrp.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(br.getMedia().getCategory())) {
					item.time.setVisibility(View.VISIBLE);
					item.time.setText("类型：" + br.getMedia().getCategory());
				} else {
					item.time.setVisibility(View.GONE);
				}

			}
			// Recycled rows keep their last checked state, so in edit mode the checkbox is
			// restored from mSelectMap for this position.
			if (isShow) {
				item.toggle.setChecked(mSelectMap.get(position));
				item.toggleView.setVisibility(View.VISIBLE);
			} else {
				item.toggleView.setVisibility(View.GONE);
			}

			return convertView;
		}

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
			return NormalCollectList.size();
		}
	};

	private class HolderItem {
		private TextView time, title, descrp;
		private ImageView image;
		private ToggleButton toggle;
		private ImageView image_icon;
		private View toggleView;
	}

	/**
	 * The shared checkbox listener finds its row from the position tag that getView stored and
	 * records the new state under that key.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			final Integer position = (Integer) buttonView.getTag();
			if (isChecked) {
				mSelectMap.put(position, true);
				Log.i(TAG, "eeeeee true " + position);
			} else {
				mSelectMap.put(position, false);
				Log.i(TAG, "eeeeee false " + position);
			}

		}
	};

	/**
	 * Runs after every load. It leaves edit mode, hides the bottom bar and marks every position
	 * unselected. For example, 3 records write keys 0, 1 and 2 as false and call onBtnClick(true);
	 * an empty list calls onBtnClick(false).
	 */
	private void refreshUI() {
		if (NormalCollectList.size() > 0) {
			isShow = false;
			mLiveCollectListView.setVisibility(View.VISIBLE);
			Nodata.setVisibility(View.GONE);
			for (int i = 0; i < NormalCollectList.size(); i++) {
				mSelectMap.put(i, false);
			}
			if (onBtnClick != null) {
				onBtnClick.onBtnClick(true);
			}
			mCollectAdapter.notifyDataSetChanged();
		} else {
			mLiveCollectListView.setVisibility(View.GONE);
			Nodata.setVisibility(View.VISIBLE);
			if (onBtnClick != null) {
				onBtnClick.onBtnClick(false);
			}
		}
		edit_content_bottom.setVisibility(View.GONE);
	}

	/**
	 * Reads the favorites from the local database off the main thread.
	 */
	private class mTask extends AsyncTask<Void, Integer, List<PlayRecord>> {

		@Override
		protected List<PlayRecord> doInBackground(Void... params) {
			List<PlayRecord> List = DBManager.getInstance(
					ToastUtils.getInstance().getContext())
					.getFavoriteVodList();
			return List;
		}

		@Override
		protected void onPostExecute(List<PlayRecord> result) {
			// isGetting is cleared before the isAdded check, so a load that finishes after detach
			// still leaves later loads unblocked.
			isGetting = false;
			if (isAdded()) {

				// A null result keeps the previous rows, but refreshUI still runs.
				if (result != null) {
					NormalCollectList.clear();
					NormalCollectList.addAll(result);
				}
				refreshUI();
				super.onPostExecute(result);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.all_btn) {
			// The all button toggles between selecting and clearing every row. For example, with 4
			// rows the first click sets 0 to 3 true and changes the label to "Deselect all"; the
			// next click clears them and restores "Select all".
			if (isAll) {
				for (int i = 0; i < NormalCollectList.size(); i++) {
					mSelectMap.put(i, false);
				}
				mAllBtn.setText("全选");
				isAll = false;
			} else {
				for (int i = 0; i < NormalCollectList.size(); i++) {
					mSelectMap.put(i, true);
				}
				mAllBtn.setText("取消全选");
				isAll = true;
			}
			mCollectAdapter.notifyDataSetChanged();
		}
		else if (v.getId() == R.id.delete) {
			// Each flagged position's media is removed from the database and its flag is cleared.
			// NormalCollectList is replaced only when the reload finishes, so positions still
			// match their records throughout this loop.
			for (int i = 0; i < mSelectMap.size(); i++) {
				if (mSelectMap.get(i)) {
					DBManager.getInstance(
							ToastUtils.getInstance().getContext())
							.removeFavoriteVod(NormalCollectList.get(i)
									.media);
					mSelectMap.put(i, false);
				}
			}
			getCollect();
		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Entering edit mode shows the bottom bar. Leaving it clears every selection and hides the
	 * bar. Both directions reset the select-all state and redraw the rows.
	 */
	public void setEdit(boolean editing) {
		if (editing) {
			edit_content_bottom.setVisibility(View.VISIBLE);
			isShow = true;
		} else {
			for (int a = 0; a < NormalCollectList.size(); a++) {
				mSelectMap.put(a, false);
			}
			edit_content_bottom.setVisibility(View.GONE);
			isShow = false;
		}
		isAll = false;
		mAllBtn.setText("全选");
		mCollectAdapter.notifyDataSetChanged();
	}
}
