/*
 * Shows a grid of image folders that VideoRepository loads on a background thread. onCreate reads
 * the isAll and columnType extras, binds a FolderAdapter to the shared folders list and then
 * starts LoadFoldersTask. That task shows the loading dialog, fetches the groups off the UI thread
 * and copies them into folders before refreshing the grid. Tapping a folder opens
 * ShowFolderPhotoActivity with that folder's title and position plus both extras. When isAll is
 * set, an OK result from that screen is passed back to this activity's caller.
 */
package com.base.upload.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.upload.media.adapter.FolderAdapter;
import com.base.upload.media.repository.VideoRepository;
import com.base.upload.media.model.UploadMediaGroup;
import com.base.widget.LoadingDialog;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ImageFolderActivity extends Activity implements View.OnClickListener {
	private RelativeLayout headView;
	private ImageView backView;
	private FolderAdapter adapter;
	/**
	 * The same list instance is handed to FolderAdapter, so updates must change its contents in
	 * place; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<UploadMediaGroup> folders = new ArrayList<UploadMediaGroup>();
	private GridView gridView;
	private String columnType = "";
	private TextView emptyView;
	private VideoRepository dataManager;
	private LoadingDialog progressDialog = null;
	/**
	 * Decides which folders getImageFolders returns, is forwarded to the folder screen, and
	 * chooses whether that screen is started for a result.
	 */
	private boolean isAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAll = getIntent().getBooleanExtra("isAll", false);
		dataManager = VideoRepository.getInstance();
		dataManager.init(getApplicationContext());
		setContentView(R.layout.ysj_activity_image_folder);
		backView = (ImageView) findViewById(R.id.left);

		gridView = (GridView) findViewById(R.id.fileGridView);
		emptyView = (TextView) findViewById(R.id.no_photo_list_suggest);
		emptyView.setVisibility(View.INVISIBLE);
		gridView.setEmptyView(emptyView);
		
		TextView titleView = (TextView) findViewById(R.id.headerTitle);
		titleView.setText(R.string.ysj_photo);
		headView = (RelativeLayout) findViewById(R.id.headview);
		columnType = getIntent().getStringExtra("columnType");
		
		setListeners();
		adapter = new FolderAdapter(this, folders);
		gridView.setAdapter(adapter);
		// THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting in
		// the default serial queue.
		new LoadFoldersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

	}

	private void setListeners() {
		backView.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes folders directly, which matches the grid order because the
				// adapter wraps this same list.
				intent.putExtra("folderName", folders.get(position).title);
				intent.putExtra("position", position);
				intent.putExtra("isAll", isAll);
				intent.putExtra("columnType", columnType);
				intent.setClass(ImageFolderActivity.this,
						ShowFolderPhotoActivity.class);
				// Only the isAll case waits for a result (request code 1), so only it can reach
				// the forwarding in onActivityResult.
				if (isAll) {
					startActivityForResult(intent, 1);
				} else {
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, is passed to this activity's caller with the
		// same data Intent and this screen closes.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			finish();
		}
	}

	/**
	 * The dialog is built the first time it is shown and reused afterwards; a hide request before
	 * any show does nothing.
	 */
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
	
	/**
	 * Raw AsyncTask: doInBackground delegates to loadData and onPostExecute casts to String for
	 * updateView. The loaded field carries the folder list from the worker thread to the UI
	 * thread.
	 */
	private class LoadFoldersTask extends AsyncTask{
		private List<UploadMediaGroup> loaded;

		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... args) {
			return loadData((Void[])args);
		}

		@Override
		protected void onPostExecute(Object result) {
			updateView((String)result);
		}

		protected String loadData(Void...voids){
			loaded = dataManager.getImageFolders(isAll);
			// The returned string only travels to updateView; the folder data itself goes through
			// loaded.
			return "0";
		}
		
		protected void updateView(String result){
			// A null result from the repository keeps whatever folders already held.
			if(loaded != null){
				folders.clear();
				folders.addAll(loaded);
			}
			// When the activity is finishing, folders is still updated but the dialog, empty hint
			// and grid are left alone.
			if(!isFinishing()){
				showProgress(false);
				if (folders == null || folders.size() == 0) {
					// With no folders the hint is made visible explicitly, since it was hidden
					// during onCreate.
					emptyView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
		
	}
	
}
