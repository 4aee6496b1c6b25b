/*
 * Lists the user's uploaded images and videos in two pull-to-refresh grids, with tab switching,
 * paging and multi-select deletion. LoadMediaTask fetches one page of one kind on a background
 * pool and merges it into imageList or videoList, where page 1 replaces the list and later pages
 * append. DeleteMediaTask posts the selected ids and, on success, reloads that kind.
 * currentContent (0 images, 1 video) decides which grid is visible and which selection drives the
 * delete bar. The loading flags keep pull gestures from starting overlapping loads.
 */
package com.base.upload.media.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.upload.media.adapter.VideoGridAdapter;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.model.MediaFolder;
import com.base.upload.media.model.MediaItem;
import com.base.upload.media.model.UploadDelParams;
import com.base.upload.media.model.VideoFolder;
import com.base.upload.media.model.VideoInfoModel;
import com.base.widget.LoadingDialog;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UploadedMediaFragment extends Fragment implements OnClickListener {
	private static final String LOG_TAG = "AlreadUploadFragment";
	private int currentContent;// 0 图片 1 视频
	private View rootView;
	private PullToRefreshGridView imageGrid;
	private PullToRefreshGridView videoGrid;
	private VideoGridAdapter imageAdapter;
	private VideoGridAdapter videoAdapter;
	private List<MediaItem> imageList = new ArrayList<MediaItem>();
	private List<VideoInfoModel> videoList = new ArrayList<VideoInfoModel>();
	/**
	 * One-based page counters; the load that finishes with page 1 replaces its list and clears its
	 * selection.
	 */
	public int imagePage = 1;
	public int videoPage = 1;
	/**
	 * A returned page shorter than this is taken as the last one and turns pull-up off.
	 */
	private int pageSize = 60;
	/**
	 * Set in onPreExecute and cleared in onLoadFinished; only the pull listeners check them, so
	 * loadData and reload can still start overlapping loads.
	 */
	private boolean imageLoading;
	private boolean videoLoading;
	private Button imageTypeButton;
	private Button videoTypeButton;
	private LinearLayout noDataLayout;

	private Button deleteButton;
	private Button cancelButton;
	/**
	 * Ids come from Integer.parseInt on each item's path, so a non-numeric path throws
	 * NumberFormatException on tap.
	 */
	private List<Integer> selectedImageIds = new ArrayList<Integer>();
	private List<Integer> selectedVideoIds = new ArrayList<Integer>();
	private RelativeLayout deleteContainer;
	private View noIconView;
	/**
	 * Created on the first showLoading(true) and reused after that.
	 */
	private LoadingDialog loadingDialog = null;
	private DisplayImageOptions imageOptions;

	/**
	 * Leaves imageOptions null, and that null is what the adapters receive.
	 */
	public UploadedMediaFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public UploadedMediaFragment(DisplayImageOptions imageOptions){
		this.imageOptions = imageOptions;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentContent = savedInstanceState.getInt("CurrentContent");

		}
		// 重复使用rootView,保持其位置不变
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ysj_fragment_alread_upload,
					null);
			initViews();
			bindListeners();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("CurrentContent", currentContent);
	}

	/**
	 * The buttons get initial colours, but switchTab(1) replaces their backgrounds straight away,
	 * so the screen opens on the video tab. One dialog covers both loads, and whichever load
	 * finishes first dismisses it.
	 */
	private void initViews() {
		
		deleteButton = (Button) rootView.findViewById(R.id.delete_btn);
		cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
		deleteContainer = (RelativeLayout) rootView
				.findViewById(R.id.delete_content);
		imageTypeButton = (Button) rootView.findViewById(R.id.image_btn);
		videoTypeButton = (Button) rootView.findViewById(R.id.video_btn);
		imageTypeButton.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
		videoTypeButton.setBackgroundColor(getResources().getColor(R.color.ysj_gray_2));
		noDataLayout = (LinearLayout) rootView
				.findViewById(R.id.upload_nodata);
		noIconView = rootView.findViewById(R.id.no_icon);
		setupImageGrid();
		setupVideoGrid();

		switchTab(1);
		showLoading(true);
		loadData(true);
		loadData(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Keeps the current page numbers, so a list is replaced only when its page is 1; otherwise the
	 * fetched page is appended.
	 */
	public void reload() {
		loadData(false);
		loadData(true);
	}

	/**
	 * THREAD_POOL_EXECUTOR lets the image and video loads run at the same time instead of queueing
	 * on AsyncTask's default serial executor.
	 */
	private void loadData(boolean isImage) {
		LoadMediaTask task = new LoadMediaTask(isImage);
		Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
		task.executeOnExecutor(exec);
	}

	private void setupImageGrid() {
		imageGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.uploaded_image_gridview);

		// The image adapter gets the image list, no video list and true; the video adapter below
		// gets the reverse.
		imageAdapter = new VideoGridAdapter(getActivity(), imageList, null,
				true,imageOptions);
		imageGrid.getRefreshableView().setAdapter(imageAdapter);
		// Both grids share noDataLayout as their empty view; switchTab and onLoadFinished also set
		// its visibility directly.
		imageGrid.setEmptyView(noDataLayout);
	}

	private void setupVideoGrid() {
		videoGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.uploaded_video_gridview);

		videoAdapter = new VideoGridAdapter(getActivity(), null, videoList,
				false,imageOptions);
		videoGrid.getRefreshableView().setAdapter(videoAdapter);
		videoGrid.setEmptyView(noDataLayout);
	}

	private void bindListeners() {
		videoTypeButton.setOnClickListener(this);
		imageTypeButton.setOnClickListener(this);

		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		imageGrid
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The image grid is visible only while currentContent is 0, so in practice
						// this resets imagePage. The page is reset even during a load, but no
						// second task starts.
						if (currentContent == 0) {
							imagePage = 1;
						} else {
							videoPage = 1;
						}
						if (!imageLoading) {
							LoadMediaTask task = new LoadMediaTask(true);
							Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
							task.executeOnExecutor(exec);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The page advances only when no load is running, so repeated pulls during
						// a load cannot skip pages.
						if (!imageLoading) {

							if (currentContent == 0) {
								imagePage++;
							} else {
								videoPage++;
							}
							LoadMediaTask task = new LoadMediaTask(true);
							Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
							task.executeOnExecutor(exec);

						}
					}
				});
		// Starts with pull-down only; onLoadFinished switches to Mode.BOTH once a full page
		// arrives.
		imageGrid.onRefreshComplete();
		imageGrid.setMode(Mode.PULL_FROM_START);

		imageGrid.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (imageList != null) {
							MediaItem model = imageList.get(position);
							Log.i(LOG_TAG, "onItemClick= " + position +" "+ model.isSelected());
							if (model.isSelected()) {
								model.setSelected(false);
								// value is declared Integer, so remove below resolves to
								// remove(Object) and deletes the matching id; an int would have
								// removed by index instead.
								Integer value = Integer.parseInt(model.getPath());
								Log.i(LOG_TAG, value  + "  isContains:"+selectedImageIds.contains(value));
								if (selectedImageIds.contains(value)) {
									selectedImageIds.remove(value);
								}

							} else {
								Log.i(LOG_TAG, "onItemClick= " + position + " to set true");
								model.setSelected(true);

								// Adding only on the unselected branch keeps each id in the list
								// at most once per selection.
								selectedImageIds.add(Integer.parseInt(model
										.getPath()));
							}
							Log.i(LOG_TAG, "adapter notify ");
							imageAdapter.notifyDataSetChanged();
							// The bar changes only while the image tab is shown.
							updateDeleteButton(true);
						}
					}
				});

		videoGrid
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (currentContent == 0) {
							imagePage = 1;
						} else {
							videoPage = 1;
						}
						if (!videoLoading) {
							LoadMediaTask task = new LoadMediaTask(false);
							Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
							task.executeOnExecutor(exec);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (!videoLoading) {

							if (currentContent == 0) {
								imagePage++;
							} else {
								videoPage++;
							}
							LoadMediaTask task = new LoadMediaTask(false);
							Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
							task.executeOnExecutor(exec);

						}
					}
				});
		videoGrid.onRefreshComplete();
		videoGrid.setMode(Mode.PULL_FROM_START);

		videoGrid.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						Log.i(LOG_TAG, "mediaVideoInfos= " + position);
						if (videoList != null) {
							// Mirrors the image handler: selection lives both in the model flag
							// and in selectedVideoIds, and the two are kept in step.
							VideoInfoModel model = videoList.get(position);
							if (model.isSelected()) {
								model.setSelected(false);
								Integer value = Integer.parseInt(model.getPath());
								if (selectedVideoIds.contains(value)) {
									selectedVideoIds.remove(value);
								}

							} else {
								model.setSelected(true);

								selectedVideoIds.add(Integer.parseInt(model
										.getPath()));
							}
							videoAdapter.notifyDataSetChanged();
							updateDeleteButton(false);
						}
					}
				});

	}

	/**
	 * Leaves the bar alone when the kind differs from the shown tab. For example, a page-1 video
	 * load finishing while images are shown does not hide a bar showing image selections.
	 */
	private void updateDeleteButton(boolean isImage) {
		if (isImage) {
			if (currentContent == 0) {

				if (selectedImageIds.size() > 0) {
					deleteContainer.setVisibility(View.VISIBLE);
				} else {
					deleteContainer.setVisibility(View.GONE);
				}
			}
		} else {

			if (1 == currentContent) {

				if (selectedVideoIds.size() > 0) {
					deleteContainer.setVisibility(View.VISIBLE);
				} else {
					deleteContainer.setVisibility(View.GONE);
				}
			}
		}

	}

	public void onDataChanged(boolean isImage) {
	}

	/**
	 * Any type other than 0 is treated as video. The delete bar follows the selection of the
	 * chosen tab, so each tab keeps its own pending selection.
	 */
	public void switchTab(int type) {
		currentContent = type;

		if (type == 0) {
			imageAdapter.notifyDataSetChanged();
			if (selectedImageIds.size() > 0) {
				deleteContainer.setVisibility(View.VISIBLE);
			} else {
				deleteContainer.setVisibility(View.GONE);
			}
			imageGrid.setVisibility(View.VISIBLE);
			if (imageList.size() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				imageGrid.setEmptyView(noDataLayout);
				noIconView.setBackgroundResource(R.drawable.ysj_up_image);
			}else{
				noDataLayout.setVisibility(View.GONE);
			}
			videoGrid.setVisibility(View.GONE);
			imageTypeButton.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn_on);
			videoTypeButton.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn);
		} else {
			videoAdapter.notifyDataSetChanged();
			if (selectedVideoIds.size() > 0) {
				deleteContainer.setVisibility(View.VISIBLE);
			} else {
				deleteContainer.setVisibility(View.GONE);
			}
			imageGrid.setVisibility(View.GONE);
			videoGrid.setVisibility(View.VISIBLE);
			if(videoList.size()==0){
				videoGrid.setEmptyView(noDataLayout);
				noIconView.setBackgroundResource(R.drawable.ysj_up_vedio);
			}
			videoTypeButton.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn_on);
			imageTypeButton.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_btn:
			switchTab(0);
			break;
		case R.id.video_btn:
			switchTab(1);
			break;

		// Does nothing with an empty selection, so a request is posted only when there is
		// something to delete.
		case R.id.delete_btn:
			if (currentContent == 0) {
				if (selectedImageIds.size() > 0) {
					DeleteMediaTask task = new DeleteMediaTask(true);
					Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
					task.executeOnExecutor(exec);
				}
			} else {
				if (selectedVideoIds.size() > 0) {
					DeleteMediaTask task = new DeleteMediaTask(false);
					Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
					task.executeOnExecutor(exec);
				}

			}
			break;
		// clearSelection resets the flags on the models, and the id list is cleared separately;
		// both must happen for the grid and the bar to agree.
		case R.id.cancel_btn:
			if (currentContent == 0) {
				clearSelection(true);
				selectedImageIds.clear();
				imageAdapter.notifyDataSetChanged();
				updateDeleteButton(true);
			} else {
				clearSelection(false);
				selectedVideoIds.clear();
				videoAdapter.notifyDataSetChanged();
				updateDeleteButton(false);
			}
			break;

		default:
			break;
		}

	}

	private void clearSelection(boolean isImage) {
		if (isImage) {
			for (int i = 0; i < imageList.size(); i++) {
				imageList.get(i).setSelected(false);

			}

		} else {
			for (int i = 0; i < videoList.size(); i++) {
				videoList.get(i).setSelected(false);

			}

		}
	}

	/**
	 * Loads one page of one media kind; the result fields stay null when the fetch returns null.
	 */
	private class LoadMediaTask extends
			AsyncTask<Void, Void, String> {

		private boolean isImage;
		private List<VideoInfoModel> mediaVideoInfos;
		private List<MediaItem> imagePhotos;

		public LoadMediaTask(boolean isImage) {
			this.isImage = isImage;
		}

		@Override
		protected void onPreExecute() {
			if (isImage) {

				imageLoading = true;
			} else {

				videoLoading = true;
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The page fields are read on the background thread as the task runs, so a pull that
			// changes them before this point changes which page is fetched.
			String userId = Parameter.getUser();

			if (isImage) {
				MediaFolder imageListInfo = UploadManager
						.fetchUserImageList(userId, imagePage, pageSize);
				if (imageListInfo != null) {
					imagePhotos = imageListInfo.getItems();

				}

			} else {
				VideoFolder videoListInfo = UploadManager
						.fetchUserVideoList(userId, videoPage, pageSize);
				if (videoListInfo != null) {
					mediaVideoInfos = videoListInfo
							.getVideos();

				
				}

			}

			// Always returns "0", so the success branches in onLoadFinished always run. A null
			// fetch leaves imagePhotos null, which fails the short-page test and gives Mode.BOTH.
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {

			// For example, loading page 2 of 60 items onto 60 already shown gives 120; loading
			// page 1 first empties the list.
			if (isImage && imagePhotos != null) {
				if (1 == imagePage) {
					imageList.clear();
				}
				imageList.addAll(imagePhotos);
			} else if (!isImage && mediaVideoInfos != null) {
				if (1 == videoPage) {
					videoList.clear();
				}
				videoList.addAll(mediaVideoInfos);
			}
			onLoadFinished(result);
		}

		protected void onLoadFinished(String errorMessage) {
			// When the fragment is no longer added, the UI work is skipped, and with it the
			// clearing of the loading flag.
			if (isAdded()) {
				showLoading(false);
				if (isImage) {
					Log.i(LOG_TAG, "result: " + imageList);
					if (currentContent == 0) {
						imageGrid.setVisibility(View.VISIBLE);
						if (imageList == null || imageList.size() == 0) {
							noDataLayout.setVisibility(View.VISIBLE);
							imageGrid.setEmptyView(noDataLayout);
							noIconView.setBackgroundResource(R.drawable.ysj_up_image);
						} else {

							noDataLayout.setVisibility(View.GONE);
							imageGrid.setEmptyView(null);
							Log.i(LOG_TAG, "result: " + imageList.size());
						}
					}
					Log.i(LOG_TAG, "result: " + errorMessage);

					imageLoading = false;
					imageGrid.onRefreshComplete();

					if ("0".equals(errorMessage)) {

						// With pageSize 60, a page of 45 items means no more pages, so only
						// pull-down stays on; exactly 60 items enables pull-up for the next page.
						if (imagePhotos != null && pageSize > imagePhotos.size()) {
							imageGrid.setMode(Mode.PULL_FROM_START);
						} else {
							imageGrid.setMode(Mode.BOTH);
						}

						// A first page replaces every item, so ids selected earlier no longer
						// match visible models and are dropped.
						if (1 == imagePage) {
							selectedImageIds.clear();
							updateDeleteButton(isImage);
						}
						if(currentContent==0){
							imageAdapter.notifyDataSetChanged();
						}

					}
					
				} else {
					if (1 == currentContent) {
						videoGrid.setVisibility(View.VISIBLE);
						if (videoList == null || videoList.size() == 0) {
							noDataLayout.setVisibility(View.VISIBLE);
							videoGrid.setEmptyView(noDataLayout);
							noIconView.setBackgroundResource(R.drawable.ysj_up_vedio);
						} else {

							noDataLayout.setVisibility(View.GONE);
							Log.i(LOG_TAG, "result: " + imageList.size());
						}
					}
					videoLoading = false;
					videoGrid.onRefreshComplete();

					if ("0".equals(errorMessage)) {

						if (mediaVideoInfos != null
								&& pageSize > mediaVideoInfos.size()) {
							videoGrid.setMode(Mode.PULL_FROM_START);
						} else {
							videoGrid.setMode(Mode.BOTH);
						}

						if (1 == videoPage) {
							selectedVideoIds.clear();
							updateDeleteButton(isImage);
						}
						if (1 == currentContent) {
							videoAdapter.notifyDataSetChanged();
						}
						Log.i(LOG_TAG, "refresh adapter: " + videoList.size());
					}
				}

				super.onPostExecute(errorMessage);
			}
		}
	}

	/**
	 * Sends the selected ids of one kind to the delete endpoint; reloadResult holds the boolean
	 * returned by postDeleteMedia.
	 */
	private class DeleteMediaTask extends
			AsyncTask<Void, Void, String> {

		private boolean isImage;
		private boolean reloadResult = false;

		public DeleteMediaTask(boolean isImage) {
			this.isImage = isImage;
		}

		@Override
		protected void onPreExecute() {
			showLoading(true);
			if (isImage) {
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String userId = Parameter.getUser();

			UploadDelParams delParams = new UploadDelParams();
			delParams.setUserId(userId);

			if (isImage) {

				delParams.setPics(selectedImageIds);

				// The endpoint is uploadServerUrl with the image deletion path appended; videos
				// use their own path below.
				reloadResult = UploadManager.postDeleteMedia(userId,
						delParams, UploadManager.uploadServerUrl + "mss/index.php/Multimedia/Pic/delPics");

			} else {
				
				delParams.setVideos(selectedVideoIds);

				reloadResult = UploadManager.postDeleteMedia(userId,
						delParams, UploadManager.uploadServerUrl + "mss/index.php/Multimedia/Vedio/delVideos");

			}

			return "0";
		}

		@Override
		protected void onPostExecute(String result) {

			onDeleteFinished(result);
		}

		/**
		 * The dialog is dismissed and the change broadcast is sent whether or not the delete
		 * succeeded. Selection is cleared and the list reloaded only when reloadResult is true,
		 * and the reload uses the current page number.
		 */
		protected void onDeleteFinished(String errorMessage) {
			
			Log.i(LOG_TAG, "result: " + videoList);
			showLoading(false);
			if (getActivity() != null) {
				getActivity().sendBroadcast(new Intent("com.privenor.updateload.change"));
			}
			if (isAdded()) {
				
				if (isImage) {
					if (errorMessage != null && "0".equals(errorMessage)&& reloadResult) {
						
						selectedImageIds.clear();
						updateDeleteButton(true);
						loadData(true);
						
					}
				} else {
					if (errorMessage != null && "0".equals(errorMessage)&& reloadResult) {
						
						selectedVideoIds.clear();
						updateDeleteButton(false);
						loadData(false);
											
					}
					
				}

				super.onPostExecute(errorMessage);
			}
		}
	}

	/**
	 * The dialog is built with the activity current at its first use and then reused; hiding it
	 * before it exists does nothing.
	 */
	private void showLoading(boolean isProgress) {
		if (isProgress) {
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.create(getActivity(),
						"", true, true,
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

}
