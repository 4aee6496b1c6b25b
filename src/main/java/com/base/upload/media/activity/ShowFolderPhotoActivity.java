/*
 * Shows the photos of one album in a grid and lets the user pick from them. initViews reads three
 * values from the launching intent: the album index, the folder name and the isAll flag. It then
 * builds the grid over mediaBeans and starts LoadPhotosTask, which reads albums from AlbumHelper
 * off the UI thread and copies the chosen album into mediaBeans on the UI thread. Picks live in
 * the static UploadManager.PIC_TASK_QUEUE, which PhotoGridAdapter also receives. Leaving by back
 * or the left button clears that queue, and the confirm id hands it to UploadImageManager before
 * clearing it. In isAll mode a single tap returns the tapped bean to the caller instead.
 */
package com.base.upload.media.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.adapter.PhotoGridAdapter;
import com.base.upload.media.album.AlbumHelper;
import com.base.upload.media.config.UploadImageManager;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.model.MediaAlbum;
import com.base.widget.LoadingDialog;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ShowFolderPhotoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ShowFolderPhotoActivity";
	private GridView gridView;
	private PhotoGridAdapter adapter;// 自定义的适配器
	private ImageView backView;
	private TextView titleView;
	private Context context;

	private TextView noPhotoView;
	private Intent intent;
	/**
	 * Index into the list returned by AlbumHelper.getAlbums, defaulting to 0; it is not
	 * range-checked, so it must be a valid index.
	 */
	private int position;
	private LoadingDialog loadingDialog = null;

	private AlbumHelper mediaManager;

	/**
	 * 文件夹中的图片列表
	 */
	public ArrayList<UploadMediaBean> mediaBeans = new ArrayList<UploadMediaBean>();
	/**
	 * When true, a tap returns one photo to the caller instead of building a batch, and the same
	 * flag selects which album list getAlbums returns.
	 */
	private boolean showAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_plugin_camera_show_all_photo);
		initViews();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
		backView = (ImageView) findViewById(R.id.left);
		titleView = (TextView) findViewById(R.id.showallphoto_headtitle);
		context = this;

		intent = getIntent();
		showAll = intent.getBooleanExtra("isAll", false);

		position = intent.getIntExtra("position", 0);
		// folderName must be present in the intent, because its length is read below without a
		// null check.
		String folderName = intent.getStringExtra("folderName");

		mediaManager = AlbumHelper.getInstance();
		mediaManager.init(this);

		String showName = folderName;
		// Names longer than eight characters keep their first nine characters plus an ellipsis, so
		// a 12-character name shows 9 characters and "...".
		if (folderName.length() > 8) {
			showName = folderName.substring(0, 9) + "...";
		}
		titleView.setText(showName);

		setupGrid();
		bindListeners();

		// The shared thread pool lets this load run alongside other AsyncTasks instead of waiting
		// behind them on the default serial executor.
		new LoadPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[0]);

	}

	private void setupGrid() {

		gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
		noPhotoView = (TextView) findViewById(R.id.no_photo_suggest);
		// Hidden until a load finishes; setEmptyView below also shows it whenever the adapter is
		// empty.
		noPhotoView.setVisibility(View.INVISIBLE);

		// The size limit is divided by 1024 twice with integer division, so 10485760 shows as 10
		// and any remainder is dropped.
		noPhotoView
				.setText(getResources().getString(
						R.string.no_photo,
						UploadManager.MAX_PIC_SIZE / 1024 / 1024));

		if (showAll == true) {
			noPhotoView.setText("暂无可上传图片");
		}
		gridView.setEmptyView(noPhotoView);
		// The adapter holds this same mediaBeans instance, so refilling the list and calling
		// notifyDataSetChanged updates the grid; assigning a new list would leave the grid on the
		// old one.
		adapter = new PhotoGridAdapter(this, mediaBeans,
				UploadManager.PIC_TASK_QUEUE);
		gridView.setAdapter(adapter);

	}

	private void bindListeners() {
		backView.setOnClickListener(this);
		adapter.setOnItemClickListener(new PhotoGridAdapter.OnItemToggleListener() {
			@Override
			public void onItemToggled(ToggleButton v, int position,
					boolean toggleState, ImageView pickedImage) {

				// Outside isAll mode this listener does nothing with the toggle.
				if (showAll == true) {
					pickedImage.setImageResource(R.drawable.ysj_selected_icon);
					UploadMediaBean bean = mediaBeans.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The bean returns under the key uploadbean with RESULT_OK, and finishing at
					// once gives the caller exactly one photo.
					bundle.putParcelable("uploadbean", bean);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Backing out discards the shared selection so the next picker starts empty, and
			// returning true keeps the default back handling from also running.
			UploadManager.PIC_TASK_QUEUE.clear();
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			UploadManager.PIC_TASK_QUEUE.clear();
			finish();
		} else if (id == R.id.showallphoto_ok_button) {
			// The queued picks are handed over before the queue is cleared; clearing first would
			// pass an empty batch.
			UploadImageManager.getInstance().addUploadMedia(
					UploadManager.PIC_TASK_QUEUE);
			UploadManager.PIC_TASK_QUEUE.clear();

			Intent intent = new Intent(this, UploadMediaActivity.class);
			startActivity(intent);

			Toast.makeText(context, R.string.ysj_upload_msg,
					Toast.LENGTH_LONG).show();
			Log.i(TAG, "to upload folderPoto");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 更新专辑列表
		if (1 == resultCode) {
			// Only a result code of 1 redraws the grid; other codes leave it as it is.
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class LoadPhotosTask extends AsyncTask<Void, Void, String> {

		/**
		 * Set only when both the album list and the album's items are non-null; otherwise it stays
		 * null and showResult keeps the current list.
		 */
		private List<UploadMediaBean> loaded;

		/*
		 * 用于异步显示列表
		 */
		@Override
		protected void onPreExecute() {
			showLoading(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			loadPhotos(params);

			return "0";
		}

		protected void loadPhotos(Void... params) {

			// Runs on the worker thread; a null album list or null item list ends the load
			// quietly, and the dialog is still dismissed in onPostExecute.
			List<MediaAlbum> albums = mediaManager.getAlbums(showAll);
			if (null == albums)
				return;

			MediaAlbum album = albums.get(position);
			ArrayList<UploadMediaBean> medias = (ArrayList<UploadMediaBean>) album.items;

			if (null == medias)
				return;

			loaded = medias;

		}

		@Override
		protected void onPostExecute(String result) {

			showResult(result);

			super.onPostExecute(result);
		}

		protected void showResult(String result) {
			if (loaded != null) {
				// mediaBeans is refilled here on the UI thread, so the adapter's reads and these
				// writes stay on one thread.
				mediaBeans.clear();
				mediaBeans.addAll(loaded);
			}
			// When the activity is already finishing, the dialog and views are left alone.
			if (!isFinishing()) {
				showLoading(false);

				if (mediaBeans == null || mediaBeans.size() == 0) {
					noPhotoView.setVisibility(View.VISIBLE);
				}

				adapter.notifyDataSetChanged();
			}

		}

	}

	private void showLoading(boolean isShowLoading) {
		if (isShowLoading) {
			// The dialog is built once and reused by later calls; hiding only dismisses it.
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.create(this, "",
						true, true,
						R.drawable.ysj_highlight_spinner,
						null);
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

	BroadcastReceiver photoChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws the grid from the current list on any broadcast it receives.
			adapter.notifyDataSetChanged();
		}

	};

}
