/*
 * Shows the media queued for upload as two switchable lists, images and videos, both backed by the
 * shared lists PIC_MEDIA_LIST and VIDEO_MEDIA_LIST on UploadManager. A row tap either pauses or
 * starts that item's upload, or, in edit mode, toggles its id in a per-tab selection list that the
 * select-all and delete buttons then work on. While the fragment is resumed it is registered with
 * UploadImageManager and UploadVideoManager, and each upload or delete callback answers by calling
 * notifyDataSetChanged on the matching adapter and switching between the list and the empty view.
 * Edit state, selections and adapters are kept per tab, and currentContent decides which set each
 * button acts on.
 */
package com.base.upload.media.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.activity.UploadMediaActivity;
import com.base.upload.media.adapter.UploadListAdapter;
import com.base.upload.media.callback.ProgressListener;
import com.base.upload.media.callback.UploadStateListener;
import com.base.upload.media.config.UploadImageManager;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.config.UploadVideoManager;
import com.base.util.ToastUtils;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives both the click events of its own buttons and the upload and delete callbacks, so the
 * same handlers drive the UI whether a change comes from the user or from a manager.
 */
public class UploadingFragment extends Fragment implements View.OnClickListener,  ProgressListener, UploadStateListener {
	private static final String TAG = "UploadingFragment";
	/**
	 * Values for currentContent; any value other than IMAGE_CONTENT is handled as the video tab
	 * throughout.
	 */
	private static final int IMAGE_CONTENT = 0;  
	private static final int VIDEO_CONTENT = 1; 
	private View rootView;
	/**
	 * Tab now on screen; written to the saved-state bundle and read back in onCreateView.
	 */
	private int currentContent;
	private Button imageButton;
	private Button videoButton;
	private Button editButton;
	private Button allButton;
	private Button deleteButton;	
	private UploadMediaActivity uploadActivity;
	private View editContent = null;
	//  for image
	private PullToRefreshListView pullListView;
	private UploadListAdapter imageAdapter;
	private boolean imageEditState;
	/**
	 * Media ids ticked in edit mode, not list positions, so a selection stays tied to its item
	 * when rows shift; videoSelects does the same for the video tab.
	 */
	private List<String> imageSelects = new ArrayList<String>();
	//  for video
	private ListView  videoListView;
	private UploadListAdapter videoAdapter;
	private boolean videoEditState;
	private List<String> videoSelects = new ArrayList<String>();
	private DisplayImageOptions imageOptions;
	private LinearLayout noDataView;
	private FrameLayout frameLayout;
	
	public UploadingFragment() {
		
	}
	
	/**
	 * Lets the caller give the image display options that both adapters receive; the lint warning
	 * is suppressed because a fragment recreated by the system goes through the empty constructor,
	 * which leaves imageOptions null.
	 */
	@SuppressLint("ValidFragment")
	public UploadingFragment(DisplayImageOptions options) {	
		imageOptions = options;
	}

	
	  @Override
	public void onAttach(Activity activity) {	
		// Held so onUploadFinished can ask the host activity to reload the user's space; the cast
		// throws ClassCastException if the host is any other activity.
		uploadActivity = (UploadMediaActivity) activity;
		super.onAttach(activity);
	}


	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
		  Log.i(TAG, TAG + "---onCreateView---");
	    // Only the tab index is restored; edit mode and selections start out empty again.
	    if (savedInstanceState != null) {
	    	currentContent = savedInstanceState.getInt("CurrentContent");       
	    }
	    // The inflated view is kept on the instance and reused, so views, adapters and listeners
	    // are set up once, even when the view is asked for again.
	    if (rootView == null) {
	      	rootView = inflater.inflate(R.layout.ysj_fragment_uploading, null);
	    	initViews();	
	    	initListeners();
	    }
	    // A reused rootView may still sit in its old container, and Android won't add a view that
	    // already has a parent, so it is detached first.
	    ViewGroup parent = (ViewGroup) rootView.getParent();
	    if (parent != null)  {
	      parent.removeView(rootView);
	    }
	    return rootView;
	  }

	  @Override
	  public void onResume() {
		  Log.i(TAG, TAG + "---onResume---");
		  refreshViews();
		  // Registration happens on resume and is cleared in onStop, so callbacks only touch views
		  // while the fragment is in use.
		  UploadImageManager.getInstance().setUploadCallback(this);
		  UploadVideoManager.getInstance().setUploadCallback(this);
		  super.onResume();
	  }
	  
	  @Override
	public void onStop() {
		  // Clearing the callback stops the managers from calling into this fragment after it
		  // leaves the screen; the cast fixes which setUploadCallback signature receives the null.
		  UploadImageManager.getInstance().setUploadCallback((UploadStateListener)null);
		  UploadVideoManager.getInstance().setUploadCallback((UploadStateListener)null);
		  super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Keeps only the tab index, which onCreateView reads back under the same key.
		bundle.putInt("CurrentContent", currentContent);
	  }
	 
	private void initViews() { 
		imageButton = (Button) rootView.findViewById(R.id.image_btn);
		videoButton = (Button) rootView.findViewById(R.id.video_btn);	
		imageButton.setBackgroundColor(this.getResources().getColor(R.color.ysj_uhd_maincolor));
		videoButton.setBackgroundColor(this.getResources().getColor(R.color.ysj_gray_2));
		editButton = (Button) rootView.findViewById(R.id.edit_btn);
		allButton= (Button) rootView.findViewById(R.id.all_btn);
		deleteButton= (Button) rootView.findViewById(R.id.delete);
    	noDataView = (LinearLayout) rootView.findViewById(R.id.upload_nodata);
    	editContent = rootView.findViewById(R.id.edit_content);
    	frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        initImageList();
        initVideoList();	
		// A newly built view always opens on the video tab.
		setCurrentContent(VIDEO_CONTENT);
	}
	
	/**
	 * Called from onResume so the lists and empty view catch up with any changes to the shared
	 * lists that happened while callbacks were unregistered.
	 */
	private void refreshViews() {
		if(imageAdapter != null) {
			refreshImageList();
		}
		if(videoAdapter != null) {
			refreshVideoList();
		}
		setCurrentContent(currentContent);
	}

	//  全选
	private void selectAll() {
		if(currentContent == IMAGE_CONTENT) {//  图片
			// Works as a toggle: with 3 items and 3 ids selected the selection is cleared, but
			// with 2 of 3 it is cleared and refilled with all 3 ids, and the button label flips to
			// match.
			if(imageSelects.size() == UploadManager.PIC_MEDIA_LIST.size()) {
				imageSelects.clear();
				allButton.setText(getString(R.string.ysj_download_selected_all));
			}else {
				imageSelects.clear();
				for(int i = 0; i < UploadManager.PIC_MEDIA_LIST.size(); i++) {
					UploadMediaBean mediaBean = UploadManager.PIC_MEDIA_LIST.get(i);
					imageSelects.add(mediaBean.getMediaId());
				}
				allButton.setText(getString(R.string.ysj_download_selected_all_cancal));
			}
			refreshImageList();
		}else {//  视频
			if(videoSelects.size() == UploadManager.VIDEO_MEDIA_LIST.size()) {
				videoSelects.clear();
				allButton.setText(getString(R.string.ysj_download_selected_all));
			}else {
				videoSelects.clear();
				for(int i = 0; i < UploadManager.VIDEO_MEDIA_LIST.size(); i++) {
					UploadMediaBean mediaBean = UploadManager.VIDEO_MEDIA_LIST.get(i);
					videoSelects.add(mediaBean.getMediaId());
				}
				allButton.setText(getString(R.string.ysj_download_selected_all_cancal));
			}
			refreshVideoList();
		}
	}

	//  删除
	private void deleteSelected(boolean type) {
		//  true 图片
		if(type) {
			// With nothing selected only a notice is shown and no delete request is made.
			if(imageSelects.size() <= 0){
				ToastUtils.getInstance().show(getString(R.string.ysj_delete_notice), Toast.LENGTH_LONG);
			}else {
				// The fragment is passed as the listener, and onComplete(true) prunes the same ids
				// from PIC_MEDIA_LIST once the delete is reported finished.
				UploadImageManager.getInstance().deleteMedia(imageSelects, this);
			}
		}else{//  false 视频
			if(videoSelects.size() <= 0){
				ToastUtils.getInstance().show(getString(R.string.ysj_delete_notice), Toast.LENGTH_LONG);
			}else {
				UploadVideoManager.getInstance().deleteMedia(videoSelects, this);
			}
		}
	}
	
    private void initImageList() {
    	pullListView = (PullToRefreshListView) rootView.findViewById(R.id.uploaded_image_listview);
    	pullListView.getRefreshableView().setSelector(new ColorDrawable(0));
    	// imageEditState is a primitive and is passed by value, so later mode changes have to go
    	// through setSelectMode rather than the field.
    	imageAdapter = new UploadListAdapter(getActivity(), UploadManager.PIC_MEDIA_LIST, imageOptions, imageEditState, imageSelects);   
    	pullListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.ysj_listview_dirver));
    	pullListView.getRefreshableView().setDividerHeight(1);
    	pullListView.setAdapter(imageAdapter);
        // Pull-to-refresh is turned off, so the wrapper only adds the header row that the click
        // handler below offsets for.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }
	
    private void initVideoList() {
    	videoListView = (ListView) rootView.findViewById(R.id.uploaded_video_listview);
    	// The video list is a plain ListView and also hands the list view itself to the adapter,
    	// unlike the image adapter.
    	videoAdapter = new UploadListAdapter(getActivity(), UploadManager.VIDEO_MEDIA_LIST, imageOptions, videoEditState, videoSelects, videoListView);
    	videoListView.setDivider(getResources().getDrawable(R.drawable.ysj_listview_dirver));
    	videoListView.setDividerHeight(1);
    	videoListView.setAdapter(videoAdapter);
    }

    private void initListeners() {
    	editButton.setOnClickListener(this);
    	deleteButton.setOnClickListener(this);
    	allButton.setOnClickListener(this);
    	videoButton.setOnClickListener(this);
    	imageButton.setOnClickListener(this);
    	pullListView.f();
		// The row tap has two meanings: outside edit mode it changes the item's upload state, in
		// edit mode it toggles the item in the selection.
		pullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {	
				UploadMediaBean imagebean = null;
				// the pull-to-refresh list counts its header as the first row
				position = position - 1;
				Log.i(TAG, "Image " + "onItemClick position : " + position +  " " + UploadManager.PIC_MEDIA_LIST.size() + "mVideoSelects size: " + imageSelects.size() + "mImageEditState: " + videoEditState);
				// Rejects the header row (index -1) and any position past the end, e.g. with 3
				// items only raw positions 1 to 3 reach the list.
				if (position >= 0 && position < UploadManager.PIC_MEDIA_LIST.size()) {
					imagebean = UploadManager.PIC_MEDIA_LIST.get(position);
					if (!imageEditState) {
						  List<UploadMediaBean> tempList = new ArrayList<UploadMediaBean>();
						  tempList.add(imagebean);
						  Log.i(TAG, "imagebean state: " + imagebean.getState() );
						  // Each call gets a one-item list; states 0 and 1 lead to pauseMedia, 2
						  // and 4 to startMedia, and every other state does nothing.
						  switch (imagebean.getState()) {
						  	case 0:
						  	case 1:
						  		UploadImageManager.getInstance().pauseMedia(tempList);			  
							break;
						  	case 2:
						  	case 4:
						  		UploadImageManager.getInstance().startMedia(tempList);				
							break;
						
						    default:
						  }
						  Log.i(TAG, "Image update state: " + imagebean.getState());
						
					} else {
						if(imageSelects.contains(imagebean.getMediaId())) {
							imageSelects.remove(imagebean.getMediaId());
						}else {
							imageSelects.add(imagebean.getMediaId());
						}	
						// The select-all label is kept in step with the manual selection, so
						// ticking the last unticked row turns it into the cancel label.
						if (imageSelects.size() == UploadManager.PIC_MEDIA_LIST.size()) {
							allButton.setText(getString(R.string.ysj_download_selected_all_cancal));
						} else {
							allButton.setText(getString(R.string.ysj_download_selected_all));
						}				
					}		
					refreshImageList();
				}
				
			}});
 		
		// Same logic as the image handler, except that a plain ListView has no header row, so the
		// position is used without an offset.
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "Video " + "onItemClick position : " + position + "  " + UploadManager.VIDEO_MEDIA_LIST.size() + "mVideoSelects size: " + videoSelects.size() + "mVideoEditState: " + videoEditState + " currentContent: " +currentContent );
				UploadMediaBean videobean = null;
                if (position >= 0 && position < UploadManager.VIDEO_MEDIA_LIST.size()) {
					videobean = UploadManager.VIDEO_MEDIA_LIST.get(position);
					if (!videoEditState) {
						    List<UploadMediaBean> tempList = new ArrayList<UploadMediaBean>();
						    tempList.add(videobean);
						    Log.i(TAG,  "Video bean state: " + videobean.getState() );
						    switch (videobean.getState()) {
						  	case 0:
						  	case 1:
						  		UploadVideoManager.getInstance().pauseMedia(tempList);				  
							break;
						  	case 2:
						  	case 4:
						  		UploadVideoManager.getInstance().startMedia(tempList);				 
							break;
						
						    default:
						  }
						  Log.i(TAG, "Video update state: " + videobean.getState());
							
					} else {
						if(videoSelects.contains(videobean.getMediaId())) {
							videoSelects.remove(videobean.getMediaId());
						}else {
							videoSelects.add(videobean.getMediaId());
						}	
						if (videoSelects.size() == UploadManager.VIDEO_MEDIA_LIST.size()) {
							allButton.setText(getString(R.string.ysj_download_selected_all_cancal));
						} else {
							allButton.setText(getString(R.string.ysj_download_selected_all));
						}			
					}
					refreshVideoList();
				}
			}
			
		});
    }
	 
	/**
	 * Switches tabs: sets the edit bar from that tab's own edit state, marks the active tab button
	 * and shows either its list or the empty view, depending on whether its shared list has items.
	 */
	public void setCurrentContent(int content) {
		Log.i(TAG, "setCurrentContent image size: "+UploadManager.PIC_MEDIA_LIST.size() + " video size: " +UploadManager.VIDEO_MEDIA_LIST.size());
		currentContent = content;
		if(currentContent == IMAGE_CONTENT) {		 
			setEditButtons(imageEditState);  
			noDataView.setVisibility(View.GONE);
			imageButton.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn_on);	
			videoButton.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn);
			if(UploadManager.PIC_MEDIA_LIST.size() > 0) {
				updateListVisibility(false);
			}else {
				updateListVisibility(true);
			} 			
		}else {
			setEditButtons(videoEditState);        
			noDataView.setVisibility(View.GONE);
			videoButton.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn_on);			
			imageButton.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn);
			if(UploadManager.VIDEO_MEDIA_LIST.size() > 0) {
				updateListVisibility(false);
			}else {
				updateListVisibility(true);
			} 	
		}
	}
	
	@Override
	public void onClick(View view) {
	int id = view.getId();
	if(id == R.id.image_btn) {
		setCurrentContent(IMAGE_CONTENT);
	}else if(id == R.id.video_btn) {
		setCurrentContent(VIDEO_CONTENT);
	}else if(id == R.id.all_btn) {
		selectAll();
	}else if(id == R.id.delete) {
		if(currentContent == IMAGE_CONTENT) {
			deleteSelected(true);		
		}else {
			deleteSelected(false);
		}	
	}else if(id == R.id.edit_btn) {	
		// The select-all button is only shown in edit mode, so its visibility tells which way the
		// edit button toggles.
		if(allButton.getVisibility() == View.GONE) {
			setEditMode(true);
			setEditButtons(true);
		}else {
			setEditMode(false);
			setEditButtons(false);
		}
	}	
}
    
    /**
     * Changes only the tab now on screen, and resets the select-all label; the selection list
     * itself is kept.
     */
    public void setEditMode(Boolean mode) {
		if (currentContent == IMAGE_CONTENT) {
			imageEditState = mode;
			imageAdapter.setSelectMode(mode);
			refreshImageList();
		} else {
			videoEditState = mode;
			videoAdapter.setSelectMode(mode);
			refreshVideoList();
		}
		allButton.setText(getString(R.string.ysj_download_selected_all));
	}

	@Override
	public void onUploadFinished(UploadMediaBean bean,boolean isImage) {
			Log.i(TAG, "-----uploadFinish-----" + isImage);
			// Holds the fragment lock while updating, and the refresh methods take the same lock
			// again, which works because Java monitors are reentrant.
			synchronized (this) {
				if (isImage) {
					if (currentContent == IMAGE_CONTENT) {
						if (UploadManager.PIC_MEDIA_LIST.size() > 0) {
							updateListVisibility(false);
						} else {
							updateListVisibility(true);
						}
					}
					if (imageAdapter != null) {
						refreshImageList();
					}
				} else {
					if (VIDEO_CONTENT == currentContent) {
						if (UploadManager.VIDEO_MEDIA_LIST.size() > 0) {
							updateListVisibility(false);
						} else {
							updateListVisibility(true);
						}
					}
					if (videoAdapter != null) {
						refreshVideoList();
					}
				}
				// Each finished upload makes the host activity reload the user's space.
				uploadActivity.loadUserSpace();
			}
	}

	@Override
	public void onAdded(UploadMediaBean bean) {
			Log.i(TAG, "-----uploadFileChange-----");
			if (imageAdapter != null) {
				refreshImageList();
			}
			if (videoAdapter != null) {
				refreshVideoList();
			}
	}

	@Override
	public void onUploading(UploadMediaBean bean) {
		
	}
	
	@Override
	public void onTaskPaused(UploadMediaBean bean) {
		
	}
	
	@Override
	public void onPaused(UploadMediaBean bean) {
			Log.i(TAG, "-----uploadChange-----");
			if (imageAdapter != null) {
				refreshImageList();
			}
			if (videoAdapter != null) {
				refreshVideoList();
			}
	}
	
	@Override
	public void onUploadProgress(UploadMediaBean bean, boolean isImage) {
		// Progress refreshes only the adapter of the matching type, whichever tab is on screen.
		if (isImage) {
			if (imageAdapter != null) {
				refreshImageList();
			}
		} else {
			if (videoAdapter != null) {
				refreshVideoList();
			}
		}	
	}

	@Override
	public void onUploadTimeout(UploadMediaBean bean) {
		
	}

	@Override
	public void onUploadStarted(UploadMediaBean bean) {
		
	}
	
	@Override
	public void onUploadFailed(UploadMediaBean bean, boolean isImage) {
			Log.i(TAG, "-----uploadFileFail-----");
			if (isImage) {
				if (imageAdapter != null) {
					refreshImageList();
				}
			} else {
				if (videoAdapter != null) {
					refreshVideoList();
				}
			}
	}
	
	private void refreshImageList() {
		// notifyDataSetChanged runs under the fragment lock, so a refresh can't overlap
		// onUploadFinished's block.
		synchronized  (this) {
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshVideoList() {
		synchronized  (this) {
			videoAdapter.notifyDataSetChanged();
		}
	}

   @Override
   public void onProgress(UploadMediaBean bean, long uploadedSize, long totalSize) {
   }
   
   @Override
	public void onUploadSucceeded(UploadMediaBean bean, boolean isImage) {
			Log.i(TAG, "-----uploadFileSuccess-----");
			if (isImage) {
				if (imageAdapter != null) {
					refreshImageList();
				}
			} else {
				if (videoAdapter != null) {
					refreshVideoList();
				}
			}
	}
   
 @Override
 public void onComplete(boolean isImage) {
	 Log.i(TAG, "meidaDeleteFinish isImage: " + isImage);	
	 if(isImage) {
		Log.i(TAG, "meidaDeleteFinish " + "tempSelectBitmap size: " + UploadManager.PIC_MEDIA_LIST.size() + "imageSelects size: " + imageSelects.size() + "mImageEditState: " + imageEditState + " currentContent: " +currentContent );
		// When the selection covers the whole list, the list is cleared in one step instead of
		// searched.
		if(imageSelects.size() >= UploadManager.PIC_MEDIA_LIST.size()) {
			UploadManager.PIC_MEDIA_LIST.clear();
			imageSelects.clear();
			
		}else{
			// Removes the first row matching each selected id and breaks, so the changed indexes
			// are never reused: with [a,b,c] and selection [a,c], a goes at index 0, leaving
			// [b,c], then c goes at index 1, leaving [b].
			for(int i = 0; i < imageSelects.size(); i++) {
				for (int j = 0; j < UploadManager.PIC_MEDIA_LIST.size(); j++) {
					UploadMediaBean mediaBean = UploadManager.PIC_MEDIA_LIST.get(j);
					if (imageSelects.get(i).equals(mediaBean.getMediaId())) {
						UploadManager.PIC_MEDIA_LIST.remove(j);
						break;
					}
				}
			}
			imageSelects.clear();		
		}	
		// After a delete the image tab always leaves edit mode, but the buttons and empty view
		// only change if that tab is on screen.
		imageEditState = false;
		imageAdapter.setSelectMode(false);
		if (this.currentContent == IMAGE_CONTENT) {
		    setEditButtons(false);
			if(UploadManager.PIC_MEDIA_LIST.size() > 0) {
				updateListVisibility(false);
			}else {
				updateListVisibility(true);
			} 					
		}
		refreshImageList();
		
	  }else {
		Log.i(TAG, "meidaDeleteFinish " + "tempSelectVideo size: " + UploadManager.VIDEO_MEDIA_LIST.size() + "mVideoSelects size: " + videoSelects.size() + "mVideoEditState: " + videoEditState + " currentContent: " + currentContent );
		// Same pruning as for images, using the video list and videoSelects.
		if(videoSelects.size() >= UploadManager.VIDEO_MEDIA_LIST.size()) {
			UploadManager.VIDEO_MEDIA_LIST.clear();
			videoSelects.clear();			
		}else{
			for (int i = 0; i < videoSelects.size(); i++) {
				for (int j = 0; j < UploadManager.VIDEO_MEDIA_LIST.size(); j++) {
					UploadMediaBean mediaBean = UploadManager.VIDEO_MEDIA_LIST.get(j);
					if (videoSelects.get(i).equals(mediaBean.getMediaId())) {
						UploadManager.VIDEO_MEDIA_LIST.remove(j);
						break;
					}
				}
			}
			videoSelects.clear();
		}
		videoEditState = false;
		videoAdapter.setSelectMode(false);
		if (VIDEO_CONTENT == currentContent) {
			setEditButtons(false);
			if(UploadManager.VIDEO_MEDIA_LIST.size() > 0) {
				updateListVisibility(false);
			}else {
				updateListVisibility(true);
			} 	
		}	
		refreshVideoList();
	  }
 }

   /**
    * Empty hides the edit bar, the frame and both lists and shows the empty view; otherwise only
    * the list of the current tab is shown.
    */
   private void updateListVisibility(boolean isEmpty) {
   	if(isEmpty) {
		noDataView.setVisibility(View.VISIBLE);
	    editContent.setVisibility(View.GONE);
   		pullListView.setVisibility(View.GONE);
 		videoListView.setVisibility(View.GONE);
 		frameLayout.setVisibility(View.GONE);
 	}else{
 		noDataView.setVisibility(View.GONE);
 		editContent.setVisibility(View.VISIBLE);
 		frameLayout.setVisibility(View.VISIBLE);
 		if(currentContent == IMAGE_CONTENT) {
 			 pullListView.setVisibility(View.VISIBLE);
 			 videoListView.setVisibility(View.GONE);
 		}else{
 			pullListView.setVisibility(View.GONE);
 			videoListView.setVisibility(View.VISIBLE);
 		}
 	}
  }
	   
   /**
    * Turning edit mode on shows select-all and delete and turns the edit button into cancel;
    * turning it off hides both and makes the edit button visible again.
    */
   private void setEditButtons(boolean state) {
		if(state) {
			allButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			editButton.setText(getString(R.string.ysj_cancel));
		}else {
			allButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			editButton.setText(getString(R.string.ysj_edit));
		}
	}
  
  
	
}
