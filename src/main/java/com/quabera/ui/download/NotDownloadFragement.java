/*
 * Shows unfinished downloads as a list in which each row is one DlBean. The user can pause or
 * resume rows one at a time or all together, and in edit mode can select rows and delete them.
 * getUnFinishMedia loads unfinished media from the DownloadManager singleton and flattens their
 * beans into mData. The adapter draws mData, and every click handler indexes it by row position.
 * Selection is kept as urlIds in mSelects and edit mode in mFlag. Download events are received
 * between onResume and onStop, and most of them either reload the data or just redraw the rows.
 */
package com.quabera.ui.download;

import android.annotation.SuppressLint;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.download.DeleteListener;
import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownLoadListener;
import com.base.download.DownUtil;
import com.base.download.DownloadManager;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.media.UrlBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class NotDownloadFragement extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "NotDownloadFragement";
	/**
	 * download item state
	 */
	private static final int STATE_WAITING = 0;
	/**
	 * These codes are compared with DlBean.getState(). In getView any state other than
	 * downloading, pausing, waiting or analyze falls through to the red failure text, so an error
	 * state and an unlisted value look the same.
	 */
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_PAUSING = 2;
	private static final int STATE_ERROR = 4;
	private static final int STATE_ANALYZE = 6;

	private long lastClickTime;
	private View mVRoot = null;
	private ListView mList = null;
	private TextView mPauseAllView = null;
	private TextView mStartView = null;
	/**
	 * Holds the urlIds of the selected rows. The item click toggles an id only after checking
	 * contains, so an id is not added twice and the size can be compared with mData.size().
	 */
	private List<String> mSelects = new ArrayList<String>();
	private List<DlMedia> mAllMediaList = new ArrayList<DlMedia>();
	private DisplayImageOptions mDisplayImageOptions = null;
	private LinearLayout mFinishNodataView = null;
	private Map<String, List<DlBean>> mDlBeanMaps = new HashMap<String, List<DlBean>>();
	/**
	 * Holds one entry per unfinished bean, in row order. It is rebuilt by getUnFinishMedia.
	 */
	private List<DlBean> mData = new ArrayList<DlBean>();
	/**
	 * When true, rows show their select marks and a row click only toggles selection instead of
	 * also pausing or starting the download.
	 */
	public boolean mFlag = false;
	private LoadingDialog mDialogProgress = null;
	/**
	 * Holds the urlIds passed to the last deleteMedia call. deleteFinish uses them to drop those
	 * ids from mSelects.
	 */
	private List<String> mAlreadyDelete = new ArrayList<String>();
	private TextView mTextView1 = null;
	private TextView mTextView2 = null;
	private LinearLayout mPauseAndStartView = null;
	private ServiceConnection mServiceConnection = null;
	private CallBackListener mCallBack;
	private Button mAllBtn;
	private Button mDeleteBtn;
	private Button mEditBtn;
	/**
	 * errorSdcardFull sets this to 2, which makes getView show the out-of-space text for rows that
	 * are not downloading, pausing or waiting.
	 */
	private int mErrorCode = -1;
	private View EditContent = null;
	@SuppressLint("ValidFragment")
	public NotDownloadFragement() {

	}
	/**
	 * A fragment created through the no-argument constructor, for example when Android recreates
	 * it, has no callback. For that reason every use of mCallBack checks for null first.
	 */
	public NotDownloadFragement(CallBackListener mCallBack) {
		this.mCallBack = mCallBack;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is cached across onCreateView calls. onDestroyView clears it so the
		// next call inflates and binds afresh.
		if (mVRoot == null) {
			mVRoot = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_already_down_fragment, null);
			mAllBtn = (Button) mVRoot.findViewById(R.id.all_btn);
			mDeleteBtn = (Button) mVRoot.findViewById(R.id.delete);
			mEditBtn = (Button) mVRoot.findViewById(R.id.edit_btn);
			EditContent = mVRoot.findViewById(R.id.edit_content);
			mDisplayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.ysj_poster_default)
					.showImageOnFail(R.drawable.ysj_poster_default).cacheInMemory(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisc(true).build();
			// initView must run before initData, because getUnFinishMedia toggles
			// mFinishNodataView, which initView looks up.
			initView();
			initData();
		}
		return mVRoot;
	}
	private void initView() {
		mEditBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mAllBtn.setOnClickListener(this);
		mList = (ListView) mVRoot.findViewById(R.id.down_complete_list);
		mFinishNodataView = (LinearLayout) mVRoot.findViewById(R.id.download_nodata);
		mPauseAndStartView = (LinearLayout) mVRoot.findViewById(R.id.download_pause_and_start);
		mTextView1 = (TextView) mVRoot.findViewById(R.id.text1);
		mTextView2 = (TextView) mVRoot.findViewById(R.id.text2);
		mTextView1.setText(getString(R.string.ysj_download_nodata3));
		mTextView2.setText(getString(R.string.ysj_download_nodata4));
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a stale position if mData was reloaded between the layout pass
				// and the click.
				if (position >= 0 && position < mData.size()) {
					DlBean bean = mData.get(position);
					// Outside edit mode a click toggles the download. A downloading or waiting row
					// is paused, and a pausing or error row is started. Analyze and other states
					// are left alone. The direct listener call only redraws the rows, so the new
					// state is shown at once.
					if (!mFlag) {
						Log.i(TAG, "systemTime : " + System.currentTimeMillis() + " lastClickTime " + lastClickTime);
						if (bean.getState() == STATE_DOWNLOADING) {
							pauseMedias(bean);
							mDownLoadListener.pause(bean);
						} else if (bean.getState() == STATE_PAUSING) {
							startMedias(bean);
							mDownLoadListener.start(bean);
						} else if (bean.getState() == STATE_ERROR) {
							startMedias(bean);
							mDownLoadListener.start(bean);
						} else if (bean.getState() == STATE_WAITING) {
							pauseMedias(bean);
							mDownLoadListener.pause(bean);
						}
					}
					// Selection is toggled on every click, even outside edit mode. setEdit clears
					// it when the mode changes.
					if (mSelects.contains(bean.urlId)) {
						mSelects.remove(bean.urlId);
					} else {
						mSelects.add(bean.urlId);
					}
					// The select-all button reads as cancel-all only when every row is selected,
					// for example 3 of 3 but not 2 of 3.
					if (mSelects.size() == mData.size()) {
						mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
					} else {
						mAllBtn.setText(getString(R.string.ysj_download_selected_all));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		mPauseAllView = (TextView) mVRoot.findViewById(R.id.select_all_pause);
		mPauseAllView.setOnClickListener(this);
		mStartView = (TextView) mVRoot.findViewById(R.id.select_all_start);
		mStartView.setOnClickListener(this);
		// Applies the initial mode, which hides or shows the pause/start bar and clears any
		// selection.
		setEdit(mFlag);
	}
	public final class ViewHolder {
		public TextView title;
		public TextView size;
		public View selelct;
		public ImageView image;
		public LinearLayout backgroud;
		public View state;
		public TextView stateText;
		public ProgressBar progress;
		public TextView speed;
	}
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches the child views of a recycled row, so they are found only when a
			// row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(NotDownloadFragement.this.getActivity()).inflate(
						R.layout.ysj_download_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text_title);
				holder.size = (TextView) convertView.findViewById(R.id.text_size);
				holder.image = (ImageView) convertView.findViewById(R.id.download_image);
				holder.selelct = convertView.findViewById(R.id.select);
				holder.backgroud = (LinearLayout) convertView.findViewById(R.id.image_backgroud);
				holder.state = convertView.findViewById(R.id.icon_status);
				holder.stateText = (TextView) convertView.findViewById(R.id.text_status);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
				holder.speed = (TextView) convertView.findViewById(R.id.text_speed);
				holder.backgroud.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are read straight from mData by position. getItem and getItemId are not used by
			// this fragment's handlers.
			if (mData != null && mData.size() > 0) {
				DlBean bean = mData.get(position);
				if (mFlag) {
					holder.selelct.setVisibility(View.VISIBLE);
				} else {
					holder.selelct.setVisibility(View.GONE);
				}
				int state = bean.getState();
				// With no network, every row shows the red failure text whatever its state, and
				// the speed is hidden. The state icon keeps its previous drawable.
				if (!DownUtil.isNetworkAvailable(getActivity())) {
					Log.i(TAG, "isNetworkAvailable not");
					holder.stateText.setText("下载失败");
					holder.stateText.setTextColor(getResources().getColor(R.color.ysj_red));
					holder.speed.setVisibility(View.GONE);
				} else {
					if (state == STATE_DOWNLOADING) {
						holder.stateText.setText(getString(R.string.ysj_download_downing));
						holder.state.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ysj_download_new_white));
						holder.speed.setVisibility(View.VISIBLE);
						holder.speed.setText(DownUtil.getShowContentBytes(bean.speedBytes) + "/S");
						holder.stateText.setTextColor(getResources().getColor(R.color.ysj_white));
					} else if (state == STATE_PAUSING) {
						holder.stateText.setText(getString(R.string.ysj_download_pauseing));
						holder.state.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ysj_weilive_pause_all));
						holder.speed.setVisibility(View.GONE);
						holder.stateText.setTextColor(getResources().getColor(R.color.ysj_white));
					} else if (state == STATE_WAITING) {
						holder.stateText.setText(getString(R.string.ysj_download_waiting));
						holder.state
								.setBackgroundDrawable(getResources().getDrawable(R.drawable.ysj_weilive_icon));
						holder.speed.setVisibility(View.GONE);
						holder.stateText.setTextColor(getResources().getColor(R.color.ysj_white));
					} else if (mErrorCode == 2) {
						holder.stateText.setText("空间不足");
						holder.stateText.setTextColor(getResources().getColor(R.color.ysj_red));
						holder.speed.setVisibility(View.GONE);
					} else if (state == STATE_ANALYZE) {
						holder.stateText.setText(getString(R.string.ysj_download_downing));
						holder.state.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ysj_download_new_white));
						holder.stateText.setTextColor(getResources().getColor(R.color.ysj_white));
					} else {
						holder.stateText.setText("下载失败");
						holder.stateText.setTextColor(getResources().getColor(R.color.ysj_red));
						holder.speed.setVisibility(View.GONE);
					}
				}
				int temp = 0;
				// Progress is a whole percentage. For example, 250 of 1000 bytes gives
				// 250*100/1000 = 25. A zero total, or downloaded bytes beyond the total, gives 0
				// and avoids division by zero.
				if (bean.totalBytes > 0 && bean.downBytes <= bean.totalBytes) {
					temp = (int) (bean.downBytes * 100 / bean.totalBytes);
				}
				holder.progress.setProgress(temp);
				holder.selelct.setSelected(mSelects.contains(bean.urlId));
				for (int i = 0; i < mAllMediaList.size(); i++) {
					if (bean.mediaId.equals(mAllMediaList.get(i).id)) {
						String title = mAllMediaList.get(i).title;
					}
				}
				ImageLoader.getInstance().displayImage(bean.image, holder.image, mDisplayImageOptions);
				holder.title.setText(bean.title);
				// The size text is written only when the byte counts are consistent, for example
				// "250 KB/1 MB" in DownUtil's format. Otherwise the row keeps whatever size text
				// the view already had.
				if (bean.totalBytes == 0 || bean.downBytes > bean.totalBytes) {
				} else {
					holder.size.setText(DownUtil.getShowContentBytes(bean.downBytes) + "/" + DownUtil.getShowContentBytes(bean.totalBytes));
				}
			}
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			return mData.size();
		}
	};
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.all_btn) {
			// The button acts as a toggle. If the counts match, everything is deselected.
			// Otherwise the selection is rebuilt from every row's urlId.
			if (mSelects.size() == mData.size()) {
				mSelects.clear();
				adapter.notifyDataSetChanged();
				mAllBtn.setText(getString(R.string.ysj_download_selected_all));
			} else {
				mSelects.clear();
				for (int i = 0; i < mData.size(); i++) {
					mSelects.add(mData.get(i).urlId);
				}
				adapter.notifyDataSetChanged();
				mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
			}
		} else if (id == R.id.delete) {
			if (mSelects.size() <= 0) {
				ToastUtils.getInstance().show(getString(R.string.ysj_delete_notice), Toast.LENGTH_LONG);
			} else {
				// The loading dialog is created once and reused. It is configured here but only
				// shown when deleteListener reports progress.
				if (mDialogProgress == null) {
					mDialogProgress = LoadingDialog.create(getActivity(), "", true, true,
							R.drawable.ysj_highlight_spinner, null);
				}
				if (mDialogProgress != null && !mDialogProgress.isShowing()) {
					mDialogProgress.setContentBackgroundColor(Color.argb(0, 0, 0, 0));
					mDialogProgress.setMessage(getString(R.string.ysj_download_deleteing));
					mDialogProgress.setCanceledOnTouchOutside(false);
				}
				List<DlMedia> mediaList = new ArrayList<DlMedia>();
				List<DlBean> mBean = new ArrayList<DlBean>();
				Map<String, List<DlBean>> maps = new HashMap<String, List<DlBean>>();
				// Collects the selected beans in row order and records their urlIds, so that
				// deleteFinish can later remove them from the selection.
				for (int i = 0; i < mData.size(); i++) {
					for (int j = 0; j < mSelects.size(); j++) {
						if (mData.get(i).urlId.equals(mSelects.get(j))) {
							mBean.add(mData.get(i));
							mAlreadyDelete.add(mSelects.get(j));
						}
					}
				}
				// Each media that owns at least one selected bean is added once. Every such media
				// id is mapped to the same list holding all the selected beans, not only the beans
				// of that media.
				for (int i = 0; i < mAllMediaList.size(); i++) {
					for (int j = 0; j < mBean.size(); j++) {
						if (mAllMediaList.get(i).id.equals(mBean.get(j).mediaId)) {
							DlMedia m = mAllMediaList.get(i);
							if (!mediaList.contains(m)) {
								mediaList.add(m);
							}
							if (!maps.containsKey(mBean.get(j).mediaId)) {
								maps.put(mBean.get(j).mediaId, mBean);
							}
						}
					}
				}
				// Deletion is asynchronous, and deleteListener handles completion. The parent
				// callback below runs right after the request, not after it finishes.
				DownloadManager.getInstance().deleteMedia(mediaList, maps, deleteListener);
				if (mCallBack != null) {
					mCallBack.onRefreshParentSpaceUI();
				}
			}
		} else if (id == R.id.select_all_pause) {
			// Pauses or starts every row through the manager. The adapter is redrawn at once, and
			// listener events redraw it again as states change.
			for (int i = 0; i < mData.size(); i++) {
				pauseMedias(mData.get(i));
			}
			adapter.notifyDataSetChanged();
		} else if (id == R.id.select_all_start) {
			for (int i = 0; i < mData.size(); i++) {
				startMedias(mData.get(i));
			}
			adapter.notifyDataSetChanged();
		} else if (id == R.id.edit_btn) {
			// The visibility of the select-all button serves as the edit-mode indicator, so these
			// two branches must keep it in step with setEdit.
			if (mAllBtn.getVisibility() == View.GONE) {
				setEdit(true);
				mAllBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.VISIBLE);
				mEditBtn.setText(getString(R.string.ysj_cancel));
			} else {
				setEdit(false);
				mAllBtn.setVisibility(View.GONE);
				mDeleteBtn.setVisibility(View.GONE);
				mEditBtn.setText(getString(R.string.ysj_edit));
			}
		}
	}
	/** 标记是否有选中条目 */
	public boolean canEdit() {
		return mSelects.size() > 0;
	}
	/** 设置编辑状态 */
	public void setEdit(Boolean flag) {
		this.mFlag = flag;
		// Selection is dropped whenever the mode is set, so each entry into or exit from edit mode
		// starts with nothing selected.
		mSelects.clear();
		if (mFlag) {
			mPauseAndStartView.setVisibility(View.GONE);
		} else {
			mPauseAndStartView.setVisibility(View.VISIBLE);
		}
		mAllBtn.setText(getString(R.string.ysj_download_selected_all));
		adapter.notifyDataSetChanged();
	}
	private void initData() {
		getUnFinishMedia();
	}
	private void getUnFinishMedia() {
		// mData is cleared only when the previous media list was non-empty. The media list is then
		// replaced with whatever the manager returns, which may be null or empty, and in that case
		// the empty view replaces the edit bar.
		if (mAllMediaList != null && mAllMediaList.size() > 0) {
			mAllMediaList.clear();
			mData.clear();
		}
		mAllMediaList = DownloadManager.getInstance().getDlMediasUnFinished();
		if (mAllMediaList == null || mAllMediaList.size() <= 0) {
			mFinishNodataView.setVisibility(View.VISIBLE);
			EditContent.setVisibility(View.GONE);
		} else {
			mFinishNodataView.setVisibility(View.GONE);
			EditContent.setVisibility(View.VISIBLE);
			for (int i = 0; i < mAllMediaList.size(); i++) {
				DlMedia media = mAllMediaList.get(i);
				// Each media's unfinished beans are appended in media order. For example, media A
				// with two beans and B with one give rows A1, A2, B1.
				List<DlBean> beans = DownloadManager.getInstance().getDlBeansUnFinished(media);
				if (beans != null && beans.size() > 0) {
					mDlBeanMaps.put(media.id, beans);
					for (int j = 0; j < beans.size(); j++) {
						DlBean bean = beans.get(j);
						mData.add(bean);
					}
				}
			}
		}
	}
	@Override
	public void onResume() {
		// The data is reloaded before the listener is registered, so rows reflect downloads that
		// changed while the fragment was stopped.
		initData();
		DownloadManager.getInstance().addListener(mDownLoadListener);
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	@Override
	public void onStop() {
		// Unregisters in onStop to pair with the registration in onResume, so no events reach the
		// fragment while it is not visible.
		DownloadManager.getInstance().removeListener(mDownLoadListener);
		super.onStop();
	}
	private DownLoadListener mDownLoadListener = new DownLoadListener() {
		@Override
		public void analyze(DlBean bean) {

		}
		@Override
		public void start(DlBean bean) {
			adapter.notifyDataSetChanged();
		}
		@Override
		public void downloading(DlBean bean) {
			// Each progress report reloads the whole list from the manager, so new speeds, byte
			// counts and rows that appear or finish are picked up.
			getUnFinishMedia();
			adapter.notifyDataSetChanged();
		}
		@Override
		public void pause(DlBean bean) {
			adapter.notifyDataSetChanged();
		}
		@Override
		public void errorFile(DlBean bean) {
			Log.i(TAG, "errorFile");
		}
		@Override
		public void errorNetWork(DlBean bean) {
			adapter.notifyDataSetChanged();
			Log.i(TAG, "errorNetWork");
		}
		@Override
		public void errorNoSdcard(DlBean bean) {
			Log.i(TAG, "errorNoSdcard");
		}
		@Override
		public void errorSdcardFull(DlBean bean) {
			// Records the full-storage error for getView, then redraws the rows.
			mErrorCode = 2;
			adapter.notifyDataSetChanged();
			Log.i(TAG, "errorSdcardFull");
		}
		@Override
		public void errorUnknown(DlBean bean) {
			Log.i(TAG, "errorUnknown");
		}
		@Override
		public void errorUrl(DlBean bean) {
			Log.i(TAG, "errorUrl");
		}
		@Override
		public void finish(DlBean bean) {
			// A finished bean drops out of the unfinished list on reload, and the parent is told
			// to refresh its own display.
			getUnFinishMedia();
			adapter.notifyDataSetChanged();
			if (mCallBack != null) {
				mCallBack.onRefreshParentSpaceUI();
			}
		}
		@Override
		public void addDownloads(DlMedia media, List<UrlBean> bean) {
		}
		@Override
		public void timeOut(DlBean bean) {
			Log.i(TAG, "timeOut");
			// A timed-out bean is restarted automatically through the manager.
			startMedias(bean);
			adapter.notifyDataSetChanged();
		}
		@Override
		public void delDlBean(List<DlBean> beans) {

		}
	};
	private DeleteListener deleteListener = new DeleteListener() {
		@Override
		public void deleting(DlMedia media, DlBean bean, long current, long total) {
			// The dialog is shown on every progress report, and its message is set to a percent
			// text built from 0.
			mDialogProgress.show();
			mDialogProgress.setMessage(new StringBuilder().append("").append(0).append("%").toString());
		}
		@Override
		public void deleteFinish() {
			mDialogProgress.dismiss();
			ToastUtils.getInstance().show(getString(R.string.ysj_download_complete), Toast.LENGTH_SHORT);
			// Removes from mSelects each id that was sent for deletion, then forgets those ids.
			for (int i = 0; i < mAlreadyDelete.size(); i++) {
				for (int j = 0; j < mSelects.size(); j++) {
					if (mAlreadyDelete.get(i).equals(mSelects.get(j))) {
						mSelects.remove(j);
					}
				}
			}
			mAlreadyDelete.clear();
			// Reloads the list without the deleted beans and leaves edit mode. setEdit also clears
			// whatever selection remains.
			getUnFinishMedia();
			mAllBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
			mEditBtn.setText(getString(R.string.ysj_edit));
			setEdit(false);
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * The manager's pause call takes a media list and a map from media id to beans. Here both are
	 * built for a single bean, with its owning media found in mAllMediaList by id.
	 */
	private void pauseMedias(DlBean pauseBean) {
		List<DlMedia> mediaList = new ArrayList<DlMedia>();
		Map<String, List<DlBean>> maps = new HashMap<String, List<DlBean>>();
		List<DlBean> mBean = new ArrayList<DlBean>();
		mBean.add(pauseBean);
		maps.put(pauseBean.mediaId, mBean);
		for (int i = 0; i < mAllMediaList.size(); i++) {
			if (mAllMediaList.get(i).id.equals(pauseBean.mediaId)) {
				mediaList.add(mAllMediaList.get(i));
			}
		}
		DownloadManager.getInstance().pauseMedia(mediaList, maps);
	}
	/**
	 * Mirrors pauseMedias, with the same single-bean media list and map, but asks the manager to
	 * start the download.
	 */
	private void startMedias(DlBean pauseBean) {
		List<DlMedia> mediaList = new ArrayList<DlMedia>();
		Map<String, List<DlBean>> maps = new HashMap<String, List<DlBean>>();
		List<DlBean> mBean = new ArrayList<DlBean>();
		mBean.add(pauseBean);
		maps.put(pauseBean.mediaId, mBean);
		for (int i = 0; i < mAllMediaList.size(); i++) {
			if (mAllMediaList.get(i).id.equals(pauseBean.mediaId)) {
				mediaList.add(mAllMediaList.get(i));
			}
		}
		DownloadManager.getInstance().startMedia(mediaList, maps);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		// Clearing the cached root makes the next onCreateView inflate a new view hierarchy
		// instead of returning the detached one.
		mVRoot = null;
		super.onDestroyView();
	}
	/**
	 * Lets an outside caller reload the unfinished downloads from the manager and redraw the list.
	 */
	public void freshUI(){
		getUnFinishMedia();
		adapter.notifyDataSetChanged();
	}
}
