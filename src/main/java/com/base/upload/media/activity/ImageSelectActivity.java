/*
 * Lets the user pick images from every folder returned by VideoRepository.getImageFolders(false).
 * LoadMediaTask flattens them into selectedMedia, which holds every candidate, not just the chosen
 * ones. Choices live in the static UploadManager.PIC_TASK_QUEUE, which the grid adapter reads to
 * draw check marks and which ImagePreviewActivity also edits. Toggling adds or removes an item, up
 * to UploadManager.MAX_PIC_NUM, and refreshButtons mirrors the queue size on the preview and
 * upload buttons. Upload passes the queue to UploadImageManager; back and the back icon clear it,
 * discarding the selection.
 */
package com.base.upload.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.adapter.PhotoGridAdapter;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.config.UploadImageManager;
import com.base.upload.media.repository.VideoRepository;
import com.base.upload.media.model.UploadMediaGroup;
import com.base.widget.LoadingDialog;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ImageSelectActivity extends Activity implements View.OnClickListener{


	
	private static final String LOG_TAG = "ImageSelectActivity";
	private GridView gridView;
	/**
	 * Assigned by the background task and read only in updateView on the UI thread.
	 */
	public List<UploadMediaGroup> folders;
	private Intent intent;
	private Button photoListButton;
	private ImageView backView;
	/**
	 * All loaded images in folder order; grid positions and toggle positions index this list.
	 */
	private ArrayList<UploadMediaBean> selectedMedia = new ArrayList<UploadMediaBean>();
	private PhotoGridAdapter adapter;
	private TextView emptyView;
	private Button previewButton;
	private Button okButton;
	private VideoRepository dataManager;
	private LoadingDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_plugin_camera_album);
		initViews();
		bindListeners();
		refreshButtons();
	}
	
	
	private void initViews(){
		photoListButton = (Button) findViewById(R.id.photo_list);
		photoListButton.setPressed(true);
		previewButton = (Button) findViewById(R.id.preview);
		backView = (ImageView) findViewById(R.id.left);
		intent = getIntent();
		gridView = (GridView) findViewById(R.id.myGrid);
		// The adapter shares both lists, so it shows items once the load task appends them and
		// notifies it.
		adapter = new PhotoGridAdapter(this, selectedMedia, UploadManager.PIC_TASK_QUEUE);
		gridView.setAdapter(adapter);
		emptyView = (TextView) findViewById(R.id.no_photo_suggest);
		gridView.setEmptyView(emptyView);

		okButton = (Button) findViewById(R.id.ok_button);
		// The load starts before bindListeners and refreshButtons run; its results arrive later on
		// the UI thread.
		new LoadMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}


	private void updateOkButton() {
		okButton.setText(getString(R.string.ysj_start_upload)
				+ "(" + UploadManager.PIC_TASK_QUEUE.size() + ")");
	}
	private void bindListeners(){
		photoListButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		adapter.setOnItemClickListener(new PhotoGridAdapter.OnItemToggleListener() {
			
			@Override
			public void onItemToggled(ToggleButton toggleButton, int position,
					boolean isChecked, ImageView chooseView) {
				// When the queue already holds MAX_PIC_NUM items, a new check is undone by
				// unchecking the toggle and hiding its icon. The toast appears only if the tapped
				// item is not already queued.
				if(isChecked && UploadManager.PIC_TASK_QUEUE.size() >= UploadManager.MAX_PIC_NUM){
					toggleButton.setChecked(false);
					chooseView.setVisibility(View.GONE);
					if(!UploadManager.PIC_TASK_QUEUE.contains(selectedMedia.get(position))){
						String text = getString(
								R.string.upload_max_num,
								UploadManager.MAX_PIC_NUM);
						Toast.makeText(ImageSelectActivity.this, text,
								Toast.LENGTH_SHORT).show();
					}
				}
				else{
					if (isChecked) {
						chooseView.setImageResource(R.drawable.ysj_selected_icon);
						UploadManager.PIC_TASK_QUEUE.add(selectedMedia.get(position));
						updateOkButton();
					} else {
						// Removal uses List.remove(Object), which matches by equals, so the
						// contains check guards an item that is not queued.
						if (UploadManager.PIC_TASK_QUEUE.contains(selectedMedia.get(position))) {
							UploadManager.PIC_TASK_QUEUE.remove(selectedMedia.get(position));
						}
						chooseView.setImageResource(R.drawable.ysj_unselected_icon);
						updateOkButton();
					}
					refreshButtons();
				}
			}
		});
		okButton.setOnClickListener(this);
	}
	
	
	/**
	 * Uses pressed and clickable rather than enabled to show state; the label is rewritten with
	 * the current count either way.
	 */
	public void refreshButtons(){
		photoListButton.setPressed(true);
		if(UploadManager.PIC_TASK_QUEUE.size() > 0){
			updateOkButton();
			previewButton.setPressed(true);
			okButton.setPressed(true);
			previewButton.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(Color.WHITE);
		}else{
			updateOkButton();
			previewButton.setPressed(false);
			previewButton.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	/**
	 * Returning from the preview or folder screens may have changed the shared queue, so the
	 * buttons are redrawn from it.
	 */
	@Override
	protected void onRestart() {
		refreshButtons();
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Clearing the static queue on back keeps an abandoned selection from appearing on the
			// next visit.
			UploadManager.PIC_TASK_QUEUE.clear();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		int uId = view.getId();
		if(uId == R.id.photo_list){
			// Reuses the launching Intent, so its extras, including any "position" set earlier, go
			// along to ImageFolderActivity.
			intent.setClass(this, ImageFolderActivity.class);
			startActivity(intent);
		}else if(uId == R.id.left){
			UploadManager.PIC_TASK_QUEUE.clear();
			finish();
		}else if(uId == R.id.preview){
			if(UploadManager.PIC_TASK_QUEUE.size() > 0){
				// "1" makes the preview answer back with RESULT_CANCELED, which onActivityResult
				// turns into a grid refresh that shows any deletions.
				intent.putExtra("position", "1");
				intent.setClass(this, ImagePreviewActivity.class);
				startActivityForResult(intent, 0);
			}
		}else if(uId == R.id.ok_button){

			overridePendingTransition(R.anim.ysj_activity_translate_in, R.anim.ysj_activity_translate_out);
			UploadImageManager.getInstance().addUploadMedia(UploadManager.PIC_TASK_QUEUE);
			UploadManager.PIC_TASK_QUEUE.clear();
			Toast.makeText(this, R.string.ysj_upload_msg, Toast.LENGTH_LONG).show();
			finish();
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled result refreshes the check marks; other results leave the grid as it
		// is.
		if(resultCode == RESULT_CANCELED){
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showProgress(boolean isShow){
		if(isShow){
			if(progressDialog == null){
				progressDialog = LoadingDialog.create(this,"", true, true, R.drawable.ysj_highlight_spinner, null);
				progressDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				progressDialog.setMessage(R.string.ysj_logining);
			}
			progressDialog.show();
		}else{
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
	}
	private class LoadMediaTask extends AsyncTask{

		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... args) {
			return loadMedia((Void[])args);
		}

		@Override
		protected void onPostExecute(Object result) {
			updateView((String)result);
		}

		/**
		 * Runs on the worker thread, so the repository is fetched and initialised here instead of
		 * in onCreate; the log line calls size() on whatever getImageFolders returns.
		 */
		protected String loadMedia(Void...voids){
			dataManager = VideoRepository.getInstance();
			dataManager.init(getApplicationContext());
			folders = dataManager.getImageFolders(false);
			Log.i(LOG_TAG, "contentList size " + folders.size());
			return "0";
		}
		
		/**
		 * Items are appended, not replaced, in folder order; for example, folders of 3 and 2
		 * images give grid positions 0 to 4.
		 */
		protected void updateView(String result){
			for(int i=0; i<folders.size(); i++){
				selectedMedia.addAll(folders.get(i).items);
			}
			// When the activity is finishing, the list is still filled but the dialog and grid are
			// left alone.
			if(!isFinishing()){
				showProgress(false);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
		
	}

}
