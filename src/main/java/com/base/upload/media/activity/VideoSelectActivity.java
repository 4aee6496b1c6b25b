/*
 * Shows the device's videos in a grid so the user can queue them for upload, or, when the intent's
 * "isAll" flag is set, pick exactly one video and return it to the caller. The video list is
 * loaded off the main thread by an AsyncTask from VideoRepository, with a loading dialog, and then
 * copied into the list the grid adapter renders. Selections live in the static
 * UploadManager.VIDEO_TASK_QUEUE, which is shared with the preview and upload screens. After each
 * selection change the send button's count and the enabled state of both buttons are recomputed
 * from that queue. Sending passes the queue to UploadVideoManager, clears it and opens
 * UploadMediaActivity.
 */
package com.base.upload.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.adapter.MediaGridAdapter;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.config.UploadVideoManager;
import com.base.upload.media.repository.VideoRepository;
import com.base.widget.LoadingDialog;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class VideoSelectActivity extends Activity implements OnClickListener {

	private static final String TAG = "VideoSelectActivity";

	/**
	 * The same instance is handed to the adapter, so it is refilled in place rather than replaced,
	 * and adapter positions index straight into it.
	 */
	public List<UploadMediaBean> videoList = new ArrayList<UploadMediaBean>();



	/**
	 * 视频列表
	 */
	private GridView videoGrid;

	private RelativeLayout bottomLayout, headView;

	/**
	 * 头部左边按钮
	 */
	private ImageView leftButton;

	/**
	 * 预览按钮
	 */
	private Button previewButton;

	/**
	 * 发送按钮
	 */
	private Button sendButton;

	/**
	 * 无视频提示
	 */
	private TextView noPhotoSuggest;

	/**
	 * 视频列表适配器
	 */
	private MediaGridAdapter adapter;

	/**
	 * 视频数据源
	 */
	private VideoRepository repository;

	private LoadingDialog loadingDialog = null;

	/**
	 * Single-pick mode, read from the intent and defaulting to false. When true, the bottom bar is
	 * hidden, a tap returns that video, and back leaves the queue untouched.
	 */
	private boolean isAll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_video_list);
		isAll = getIntent().getBooleanExtra("isAll", false);
		initViews();
		setListeners();
		refreshSelectionState();
	}

	private void initViews() {
		repository = VideoRepository.getInstance();
		repository.init(getApplicationContext());
		leftButton = (ImageView) findViewById(R.id.left);
		previewButton = (Button) findViewById(R.id.video_preview);
		videoGrid = (GridView) findViewById(R.id.video_grid_view);
		noPhotoSuggest = (TextView) findViewById(R.id.no_photo_suggest);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		headView = (RelativeLayout) findViewById(R.id.headview); 
		// Integer division by 1024 twice turns the byte limit into whole megabytes for the hint,
		// e.g. 52428800 / 1024 / 1024 = 50.
		noPhotoSuggest.setText(getResources().getString(R.string.no_video, UploadManager.MAX_VIDEO_SIZE / 1024 / 1024));
		noPhotoSuggest.setVisibility(View.INVISIBLE);
		if(isAll){
			noPhotoSuggest.setText("暂无可上传视频");
			bottomLayout.setVisibility(View.GONE);
		}
		getIntent().getStringExtra("columnType");
		sendButton = (Button) findViewById(R.id.video_send_btn);
		// The adapter gets the shared queue alongside videoList. Grid contents change only after
		// notifyDataSetChanged is called.
		adapter = new MediaGridAdapter(this, videoList, UploadManager.VIDEO_TASK_QUEUE, videoGrid);
		videoGrid.setAdapter(adapter);
		// The grid toggles this hint's visibility itself whenever the adapter is empty.
		videoGrid.setEmptyView(noPhotoSuggest);
		updateSendButtonText();
		// Runs on the shared thread-pool executor. The repository must already be initialised
		// above, because doInBackground reads from it.
		new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void updateSendButtonText(){
		// Label followed by the queue size in parentheses, e.g. a queue of 3 gives "label(3)".
		sendButton.setText(getResources().getString(R.string.ysj_start_upload)+"("+UploadManager.VIDEO_TASK_QUEUE.size()+")");
	}

	private void setListeners() {
		leftButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		adapter.setOnItemClickListener(new MediaGridAdapter.ItemCheckListener() {

			@Override
			public void onItemCheck(ToggleButton toggleButton, int position, boolean isChecked, ImageView checkImageView) {
				// Tapping in single-pick mode returns the tapped bean as a Parcelable under
				// "uploadbean", with result code -1 (Activity.RESULT_OK), and closes the screen.
				if(isAll) {
					UploadMediaBean bean = videoList.get(position);
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("uploadbean", bean);
					it.putExtras(bundle);
					setResult(-1, it);
					finish();
				} else if (isChecked && UploadManager.VIDEO_TASK_QUEUE.size() >= UploadManager.MAX_VIDEO_NUM) {
					toggleButton.setChecked(false);
					checkImageView.setVisibility(View.GONE);
					if (!UploadManager.VIDEO_TASK_QUEUE.contains(videoList.get(position))) {
						String tip = getResources().getString(R.string.upload_max_num, UploadManager.MAX_VIDEO_NUM);
						Toast.makeText(VideoSelectActivity.this, tip, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (isChecked) {
						checkImageView.setImageResource(R.drawable.ysj_selected_icon);
						UploadManager.VIDEO_TASK_QUEUE.add(videoList.get(position));
						updateSendButtonText();
					} else {
						// Removal happens only if the item is actually queued, so unchecking an
						// unqueued item changes nothing but the refresh below.
						UploadMediaBean item = videoList.get(position);
						if (UploadManager.VIDEO_TASK_QUEUE.contains(item)) {
							UploadManager.VIDEO_TASK_QUEUE.remove(item);
							checkImageView.setImageResource(R.drawable.ysj_unselected_icon);
							updateSendButtonText();
						}
					}
					refreshSelectionState();
				}
			}
		});
	}



	/**
	 * Derives everything from the queue size alone, so it can be rerun at any time. An empty queue
	 * disables and greys both buttons; any other size enables them.
	 */
	private void refreshSelectionState() {
		updateSendButtonText();
		if (UploadManager.VIDEO_TASK_QUEUE.size() > 0) {
			previewButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_focused);
			sendButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_focused);
			previewButton.setEnabled(true);
			sendButton.setEnabled(true);
			sendButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(Color.WHITE);
		} else {
			previewButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_unselected);
			sendButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_unselected);
			previewButton.setEnabled(false);
			sendButton.setEnabled(false);
			sendButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}

	}

	/**
	 * this method is for updating the preview and send button state upon some conditions.
	 */
	public void updateButtonPressState() {
		if (UploadManager.VIDEO_TASK_QUEUE.size() > 0) {
			updateSendButtonText();
			previewButton.setPressed(true);
			sendButton.setPressed(true);

			previewButton.setClickable(true);
			sendButton.setClickable(true);

			sendButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(Color.WHITE);
		} else {
			updateSendButtonText();
			previewButton.setPressed(false);
			previewButton.setClickable(false);

			sendButton.setPressed(false);
			sendButton.setClickable(false);

			sendButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	@Override
	protected void onResume() {
		// Re-derives the buttons on every return to the foreground, since the static queue may
		// have changed elsewhere, for example on the preview screen.
		refreshSelectionState();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.left) {
			if(isAll){
				finish();
			} else {
				// Backing out of multi-select discards every queued selection.
				UploadManager.VIDEO_TASK_QUEUE.clear();
				finish();
			}
		} else if(id == R.id.video_preview) {
			// Preview opens only when something is queued. The result is handled in
			// onActivityResult.
			if (UploadManager.VIDEO_TASK_QUEUE.size() > 0) {
				Intent it = new Intent();
				it.setClass(this, VideoPreviewActivity.class);
				startActivityForResult(it,0);
			}
		} else if(id == R.id.video_send_btn) {
            overridePendingTransition(R.anim.ysj_activity_translate_in, R.anim.ysj_activity_translate_out);
			// The queue is handed over before it is cleared. Reversing these two lines would pass
			// an empty queue.
			UploadVideoManager.getInstance().addUploadMedias(UploadManager.VIDEO_TASK_QUEUE);
			UploadManager.VIDEO_TASK_QUEUE.clear();
            Toast.makeText(this, R.string.ysj_upload_msg, Toast.LENGTH_LONG).show();
			Intent it = new Intent(this, UploadMediaActivity.class);
			startActivity(it);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Redraws the grid after any returning activity, whatever the request or result code,
			// so check marks follow queue changes made there.
			adapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showLoading(boolean show) {
		if(show) {
			// The dialog is created lazily once and then reused for later shows.
			if(loadingDialog == null) {
				loadingDialog = LoadingDialog.create(this, "", true, true, R.drawable.ysj_highlight_spinner, null);
				loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				loadingDialog.setMessage(R.string.ysj_logining);
			}
			loadingDialog.show();
		} else {
			// Dismissing before the dialog was ever created is a no-op.
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	private class LoadVideosTask extends AsyncTask<Void, Integer, String> {

		private List<UploadMediaBean> loadedList;

		@Override
		protected void onPreExecute() {
			showLoading(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread. isAll is passed to the repository, and the result is held
			// until onPostExecute runs on the main thread.
			loadedList = repository.getVideoList(isAll);
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result leaves the previous contents in place. Otherwise the shared list is
			// replaced in place.
			if(loadedList != null) {
				videoList.clear();
				videoList.addAll(loadedList);
			}
			// If the activity is finishing, the dialog and grid are left alone, though the list
			// above has already been refilled.
			if (!isFinishing()) {
				showLoading(false);
				// Forces the empty hint visible once loading completes with no videos.
				if(videoList == null || videoList.size() == 0 ) {
					noPhotoSuggest.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}
}
