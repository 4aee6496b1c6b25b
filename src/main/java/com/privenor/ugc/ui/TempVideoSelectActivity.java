/*
 * Lists device videos in a grid so the user can return one or queue several for upload. A
 * background AsyncTask loads the list through VideoRepository into mediaList, and MediaGridAdapter
 * shows it. With the "isAll" extra, tapping a video returns it to the caller as "uploadbean".
 * Otherwise checks add to or remove from the static UploadManager.VIDEO_TASK_QUEUE, up to
 * MAX_VIDEO_NUM items, and the button count and styles read that queue. Send passes the queue to
 * UploadVideoManager, clears it and opens UploadMediaActivity.
 */
package com.privenor.ugc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.base.application.ActivityBaseTheme;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.activity.UploadMediaActivity;
import com.base.upload.media.activity.VideoPreviewActivity;
import com.base.upload.media.adapter.MediaGridAdapter;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.config.UploadVideoManager;
import com.base.upload.media.repository.VideoRepository;
import com.base.widget.LoadingDialog;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class TempVideoSelectActivity extends ActivityBaseTheme implements View.OnClickListener{

	private static final String TAG = "VideoSelectActivity";
	// ui
	private Button previewButton;                 //button to preview video
	private Button sendButton;                 //button to send selected videos
	private ImageView backButton;                 //back
	private TextView noVideoText;                  //the hint text of null video
	private RelativeLayout bottomLayout;                 //the layout of button
	private RelativeLayout headLayout;                 //the header layout
	// DATA
	public List<UploadMediaBean> mediaList = new ArrayList<UploadMediaBean>();              //list of videos
	private MediaGridAdapter videoAdapter;             //adapter for videos GridView
	private GridView videoGridView;                      //videos GridView

	private VideoRepository mediaManager;        //manager of video
	private LoadingDialog loadingDialog = null;
	/**
	 * Pick-one mode from the "isAll" extra: a tap returns at once, and the queue buttons are
	 * hidden.
	 */
	private boolean isAllMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_video_list2);

		isAllMode = getIntent().getBooleanExtra("isAll",false);
		initViews();
		bindListeners();
		applyButtonStyles();
	}

	private void initViews(){
		// get singleton instance of the video repository
		mediaManager = VideoRepository.getInstance();
		mediaManager.init(getApplicationContext());
		backButton = (ImageView) this.findViewById(R.id.left);
		previewButton = (Button) this.findViewById(R.id.video_preview);
		videoGridView = (GridView)this.findViewById(R.id.video_grid_view);
		noVideoText = (TextView) this.findViewById(R.id.no_photo_suggest);
		bottomLayout = (RelativeLayout) this.findViewById(R.id.bottom_layout);
		headLayout = (RelativeLayout) this.findViewById(R.id.headview);
		// The size limit is shown in whole megabytes by integer division: 104857600 / 1024 / 1024
		// = 100.
		noVideoText.setText(getResources().getString(R.string.no_video, (UploadManager.MAX_VIDEO_SIZE / 1024 / 1024)));
		noVideoText.setVisibility(View.INVISIBLE);

		if(isAllMode){
			noVideoText.setText("暂无可上传视频");
			bottomLayout.setVisibility(View.GONE);
		}

		getIntent().getStringExtra("columnType");
		String colorStr = getIntent().getStringExtra("color");
		// An empty or missing colour extra falls back to the app's main colour for the header.
		if(!TextUtils.isEmpty(colorStr)){
			ColorUtils colorUtils = new ColorUtils();
			colorUtils.setBackgroundColor(headLayout, colorStr);
		}else{
			headLayout.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
		}

		// send button init
		sendButton = (Button) this.findViewById(R.id.video_send_btn);

		videoAdapter = new MediaGridAdapter(this, mediaList, UploadManager.VIDEO_TASK_QUEUE,videoGridView);
		videoGridView.setAdapter(videoAdapter);
		// The grid shows the hint view by itself whenever the adapter is empty.
		videoGridView.setEmptyView(noVideoText);

		updateSendButtonText();
		// load videos async

		new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

	}

	private void updateSendButtonText(){
		// The label ends with the queue size in brackets, for example "(3)".
		sendButton.setText(getResources().getString(R.string.ysj_start_upload) + "(" + UploadManager.VIDEO_TASK_QUEUE.size() + ")");
	}

	private void bindListeners(){
		backButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		videoAdapter.setOnItemClickListener(new MediaGridAdapter.ItemCheckListener() {
			@Override
			public void onItemCheck(ToggleButton btn, int position, boolean checked,ImageView check_mask) {
				// In pick-one mode the tapped bean is returned as "uploadbean" with RESULT_OK, and
				// the screen closes without touching the queue.
				if (isAllMode) {
					UploadMediaBean media = mediaList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("uploadbean", media);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}

				// At the cap a new check is undone; an item already in the queue returns silently,
				// and a new one shows the limit toast. With a limit of 3 and 3 queued, checking a
				// fourth is unchecked and toasted.
				if (checked && UploadManager.VIDEO_TASK_QUEUE.size() >= UploadManager.MAX_VIDEO_NUM) {
					btn.setChecked(false);
					check_mask.setVisibility(View.GONE);
					if (UploadManager.VIDEO_TASK_QUEUE.contains(mediaList.get(position))) {
						return;
					}
					String tip = getResources().getString(R.string.upload_max_num, UploadManager.MAX_VIDEO_NUM);
					Toast.makeText(TempVideoSelectActivity.this, tip, Toast.LENGTH_SHORT).show();
				} else {
					if (checked) {
						check_mask.setImageResource(R.drawable.ysj_selected_icon);
						UploadManager.VIDEO_TASK_QUEUE.add(mediaList.get(position));
						updateSendButtonText();
					} else {
						UploadMediaBean media = mediaList.get(position);
						// Unchecking removes only an item that is really in the queue, so a double
						// uncheck does nothing.
						if (UploadManager.VIDEO_TASK_QUEUE.contains(media)) {
							UploadManager.VIDEO_TASK_QUEUE.remove(media);
							check_mask.setImageResource(R.drawable.ysj_unselected_icon);
							updateSendButtonText();
						}
					}

					applyButtonStyles();
				}
			}
		});
	}

	/**
	 * Enables and highlights both buttons only while the queue holds at least one video, and greys
	 * them out otherwise.
	 */
	private void applyButtonStyles() {
		// apply button styles
		updateSendButtonText();
		if(UploadManager.VIDEO_TASK_QUEUE.size()>0){
			previewButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_focused);
			sendButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_focused);
			previewButton.setEnabled(true);
			sendButton.setEnabled(true);
			sendButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(Color.WHITE);
		}else{
			previewButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_unselected);
			sendButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_unselected);
			previewButton.setEnabled(false);
			sendButton.setEnabled(false);
			sendButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
	
	/**
	 * Like applyButtonStyles, but it toggles pressed and clickable states instead of enabled and
	 * background.
	 */
	public void syncButtonStates() {
		if(UploadManager.VIDEO_TASK_QUEUE.size()>0){
			// sync button styles
			updateSendButtonText();
			previewButton.setPressed(true);
			sendButton.setPressed(true);
			previewButton.setClickable(true);
			sendButton.setClickable(true);
			sendButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(Color.WHITE);
		}else{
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
		// refresh button states
		applyButtonStyles();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left:
				// Pick-one mode leaves the queue alone; normal mode clears it so selections do not
				// carry over to the next visit.
				if (isAllMode) {
					finish();
					return;
				}

				UploadManager.VIDEO_TASK_QUEUE.clear();
				finish();
				break;
			case R.id.video_preview:
				// preview button clicked
				if(UploadManager.VIDEO_TASK_QUEUE.size()>0){
					Intent intent = new Intent();
					intent.setClass(this, VideoPreviewActivity.class);
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.video_send_btn:
				// send button clicked
				overridePendingTransition(R.anim.ysj_activity_translate_in, R.anim.ysj_activity_translate_out);
				// The queue is passed before it is cleared; clearing it first would pass an empty
				// queue.
				UploadVideoManager.getInstance().addUploadMedias(UploadManager.VIDEO_TASK_QUEUE);
				// clear task queue
				UploadManager.VIDEO_TASK_QUEUE.clear();
				Toast.makeText(TempVideoSelectActivity.this,R.string.ysj_upload_msg,Toast.LENGTH_LONG).show();
				startActivity(new Intent(this,UploadMediaActivity.class));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning screen, such as the preview, may have changed selections, so the grid is
		// redrawn.
		videoAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One dialog is created on first use and reused; hiding it before creation does nothing.
	 */
	private void showLoading(boolean flag) {
		if(flag){
			if(loadingDialog == null) {
				loadingDialog = LoadingDialog.create(this, "", true, true, 
						R.drawable.ysj_highlight_spinner, null);
				loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				loadingDialog.setMessage(R.string.ysj_logining);
			}
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	private class LoadVideosTask extends AsyncTask<Void, String, String> {
		private List<UploadMediaBean> loaded;
		@Override
		protected String doInBackground(Void... params) {
			return loadVideos(params);
		}
		@Override
		protected void onPostExecute(String result) {
			onLoadFinished(result);
		}

		@Override
		protected void onPreExecute() {
			showLoading(true);
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread and only fills the loaded list; the "0" result is passed
		 * through to onPostExecute.
		 */
		protected String loadVideos(Void... params) {
			loaded = mediaManager.getVideoList(isAllMode);
			return "0";
		}
		protected void onLoadFinished(String result) {
			// A null load keeps the previous list; the isFinishing check avoids touching the
			// dialog and views after the screen has closed.
			if(loaded != null) {
				mediaList.clear();
				mediaList.addAll(loaded);
			}
			if (!isFinishing()) {
				showLoading(false);
				if(mediaList == null || mediaList.size()==0){
					noVideoText.setVisibility(View.VISIBLE);
				}
				videoAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

}
