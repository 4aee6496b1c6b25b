/*
 * Shows an upload screen for a template and uploads one clipped photo before unlocking a
 * multi-picture step. onCreate reads the column id, the column type, the template, the theme beans
 * and the JSON from the intent, then themes the views through setupViews. The image button picks a
 * photo through PhotoCameraHelper. The gallery or camera result is sent to PhotoClipActivity, and
 * the clipped file is uploaded by ImageUploadManager with this activity as listener. The listener
 * callbacks switch the button texts and enable the second button on success. That button opens
 * ShowImageActivity, and the chosen paths are forwarded to TempDetailMulPicsUploadActivity.
 */
package com.privenor.ugc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.application.ActivityBaseTheme;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.UploadStateListener;
import com.jalnotor.sdk.column.ColumnBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.main.ui.UpLine;
import com.privenor.children.upload.ChildPrefs;
import com.privenor.children.upload.ImageUploadManager;
import com.privenor.children.upload.UploadBase;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.utils.clipview2.BitmapDecoder;
import com.privenor.ugc.utils.clipview2.PhotoCameraHelper;
import com.privenor.ugc.utils.clipview2.PhotoClipActivity;
import com.privenor.ugc.utils.mulselectpic.ShowImageActivity;
import com.privenor.view2.TermsSpan;

import java.io.File;
import java.util.ArrayList;

public class TempUploadImgForMutiPicActivity extends ActivityBaseTheme implements View.OnClickListener ,UploadStateListener {

	private static final String TAG = "ChildUploadImgActivity";
	public static final int REQUEST_CODE_PICK_PHOTO = 22;
	public static final int REQUEST_CODE_PICK_VIDEO = 33;

	/**
	 * A result under this code is expected to carry an UploadMediaBean in the "uploadbean" extra,
	 * which is stored and uploaded at once.
	 */
	private static int REQUEST_CODE_VIDEO_SELECT = 10;
	/**
	 * Request code for the ShowImageActivity multi-pick; its result carries the chosen local paths
	 * under "mulpicslist".
	 */
	private static int REQUEST_CODE_MULTI_PIC_SELECT = 11;
	private TextView tipTextView;
	private Button uploadImgButton;
	private Button uploadVideoButton;
	private ProgressBar uploadProgressBar;
	private ImageView backgroundImage;
	private ImageView previewImage;
	private UserBean userBean;
	/**
	 * Concatenated with columnType as the key columnId + columnType into UploadBase.videoBeans, so
	 * 12 and "ugc" give "12ugc".
	 */
	private int columnId ;
	/**
	 * Bean of the current upload; onUploadProgress divides by its size to get the percentage.
	 */
	private UploadMediaBean uploadMedia;
	private LinearLayout rootLayout;
	private View upLineView = null;
	/**
	 * When true the screen opens already in the uploaded state, using the bean stored for this
	 * column key.
	 */
	private boolean isRepeat  = false;
	private String columnType;
	private UGCTempUiBean.ActivityBean activityBean;
	private UGCTempBean tempBean;
	private TextView picCountText;
	private ColumnBean columnBean;
	private String jsonData;
	private ColorUtils viewThemeHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_uhd_temp_mutil_pic_uploadimg_activity);
		isRepeat=getIntent().getBooleanExtra("isRepeat", false);
		columnId = getIntent().getIntExtra("columnID",0);
		columnType = getIntent().getStringExtra("columnType");
		jsonData = getIntent().getStringExtra("json");
		activityBean = (UGCTempUiBean.ActivityBean) getIntent().getSerializableExtra("mActivityBean");
		tempBean = (UGCTempBean) getIntent().getSerializableExtra("mTempBean");
		columnBean = (ColumnBean) getIntent().getSerializableExtra("bean");
		viewThemeHelper = new ColorUtils();
		// A null type would turn the map key into text such as "12null", so it is normalised to an
		// empty string.
		if(columnType == null){
			columnType="";
		}
		Log.i(TAG, "columnID : "+columnId);
		Log.i(TAG, "columnType : "+columnType);
		//acquire user bean
		userBean = ChildPrefs.getUserBean(columnId,columnType);
		tipTextView = (TextView) findViewById(R.id.child_up_dialog);
		picCountText = (TextView) findViewById(R.id.tv_ts_pic_count);
		uploadImgButton = (Button) findViewById(R.id.child_upload_img_btn);
		uploadVideoButton = (Button) findViewById(R.id.child_upload_video_btn);
		uploadProgressBar = (ProgressBar) findViewById(R.id.child_up_photo_progress);
		backgroundImage = (ImageView) findViewById(R.id.child_upload_bg);
		previewImage = (ImageView) findViewById(R.id.child_image_show);
		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		// The tip with the count is set only when the template sets a positive limit; otherwise
		// the layout's own text stays.
		if(tempBean != null && tempBean.getImageCount()>0){
			Log.v(TAG, "--可上传图片的张数- "+tempBean.getImageCount());
			String tvPicCount = "温馨提示：可多选，支持"+tempBean.getImageCount()+"张图片上传，请确保上传的每张图片大小控制在5M以内。";
			picCountText.setText(tvPicCount);
		}
		upLineView=findViewById(R.id.up_line);
		UpLine upLine = new UpLine(upLineView, this);
		upLine.mTxtVText.setText("上传图片和作品");
		// This must run before the isRepeat branch: setupViews disables the second button, and the
		// branch below enables it again.
		setupViews();
		if(isRepeat){
			uploadImgButton.setText("图片上传成功");
			uploadVideoButton.setEnabled(true);
			uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_white));
			// Looks up the bean that an earlier visit stored under the same column key, so the
			// last uploaded image can be previewed again.
			UploadMediaBean videoInfo  = UploadBase.videoBeans.get(columnId+columnType);
			if(videoInfo != null){
				previewImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://"+videoInfo.getPath(), previewImage);
			}

		}
	}

	private void setupViews() {
		if(tempBean != null){
			// A null signup image URL makes trim() throw; the empty catch leaves the background
			// unset instead of ending onCreate.
			try{
				ImageLoader.getInstance().displayImage(tempBean.getSignupImage().trim(), backgroundImage, MediaDisplayUtil.getPosterOptions());
			}catch (Exception e){

			}
		}
		int progress =R.drawable.ysj_download_progressbar2;
		Drawable dl =this.getResources().getDrawable(progress);
		uploadProgressBar.setProgressDrawable(dl);
		// Theme colours come from the activity bean when present, otherwise from fixed app
		// resources.
		if(activityBean != null){
			viewThemeHelper.setBackgroundColor(rootLayout,activityBean.getMain_bg());
			viewThemeHelper.setBackgroundColor(upLineView,activityBean.getNav_bg());
			viewThemeHelper.setShapeBackgroundColor(uploadImgButton,activityBean.getNav_bg());
			viewThemeHelper.setShapeBackgroundColor(uploadVideoButton,activityBean.getNav_bg());
		}else {
			rootLayout.setBackgroundColor(getResources().getColor(R.color.ysj_child_bg_light));
			int btnColor = getResources().getColor(R.color.ysj_uhd_maincolor);
			uploadImgButton.setBackgroundColor(btnColor);
			uploadVideoButton.setBackgroundColor(btnColor);
			UpLine upLine = new UpLine(upLineView, this);
			upLine.parentLayut.setBackgroundColor(btnColor);
		}

		String tipText = "提示：上传作品，即表示您已同意";
		tipTextView.setText(tipText);
		// The tip is built in three pieces: a plain prefix, the terms text carrying the clickable
		// TermsSpan, and a warning suffix.
		TermsSpan termsSpan = new TermsSpan("示例平台上传服务条款",TempUploadImgForMutiPicActivity.this, columnType, activityBean);
		SpannableStringBuilder ssb = new SpannableStringBuilder("示例平台上传服务条款");
		ssb.setSpan(termsSpan, 0,"示例平台上传服务条款".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tipTextView.append(ssb);
		String riskWarning = "，请勿上传违规、违法、色情淫秽图片。";
		tipTextView.append(riskWarning);
		// Without LinkMovementMethod the TextView would not send taps to the TermsSpan.
		tipTextView.setMovementMethod(LinkMovementMethod.getInstance());

		uploadImgButton.setOnClickListener(this);
		uploadVideoButton.setOnClickListener(this);
		// The second button stays disabled and grey until an upload callback reports success or
		// finish.
		uploadVideoButton.setEnabled(false);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_gray));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenW = dm.widthPixels;
		// Banner sized to full screen width and a third of it in height, so a 1080 px wide screen
		// gives 1080x360.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW,screenW/3);
		backgroundImage.setLayoutParams(lp);

	}

	/**
	 * Created by the image button; the gallery branch builds one if it is still null.
	 */
	private PhotoCameraHelper cameraHelper;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so any other result code goes straight to super.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == REQUEST_CODE_VIDEO_SELECT && data != null) {
					uploadMedia = data.getParcelableExtra("uploadbean");
					Log.i(TAG, "bean photo :" + uploadMedia);
					if (uploadMedia != null) {
						// Stored before uploading so an isRepeat visit can show the preview from
						// this bean.
						UploadBase.videoBeans.put(columnId + columnType, uploadMedia);
						ImageUploadManager.getInstance().startUpload(uploadMedia, this, userBean.getMarked());
						ImageUploadManager.getInstance().setListener(this);

						previewImage.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage("file://" + uploadMedia.getPath(), previewImage);
					}
				} else if(requestCode == REQUEST_CODE_MULTI_PIC_SELECT && data != null){
					// The selected paths are handed on with all the context extras, and this
					// screen finishes so that going back skips it.
					ArrayList<String> mPauseList =(ArrayList<String>) data.getSerializableExtra("mulpicslist");
					Log.v(TAG, "--已选择图片的本地地址- "+mPauseList.toString());
					Intent intentTemp = new Intent(TempUploadImgForMutiPicActivity.this,TempDetailMulPicsUploadActivity.class);
					intentTemp.putExtra("mActivityBean",activityBean);
					intentTemp.putExtra("mTempBean",tempBean);
					intentTemp.putExtra("mPauseList",mPauseList);
					intentTemp.putExtra("mTempBean",tempBean);
					intentTemp.putExtra("upload",true);
					intentTemp.putExtra("columnID",columnId);
					intentTemp.putExtra("columnType",columnType);
					intentTemp.putExtra("bean",columnBean);
					intentTemp.putExtra("json",jsonData);
					startActivity(intentTemp);
					TempUploadImgForMutiPicActivity.this.finish();
				}else if(requestCode == PhotoCameraHelper.REQUEST_GALLERY) {
					if(resultCode== RESULT_OK)
					{
						if (cameraHelper == null) {
							cameraHelper = new PhotoCameraHelper(this);
						}
						// The picked file is decoded and released, and its path is then sent on to
						// clipping.
						String ab = cameraHelper.getGalleryPath(data);
						Bitmap i = cameraHelper.decodeBitmap(ab);
						cameraHelper.releaseBitmap(i);
						startPhotoClip(ab);
					}
				}
				else if(2==requestCode) {
					if (resultCode == RESULT_OK) {
						String path = data.getStringExtra("path");
						Bitmap bmp = new BitmapDecoder(this.getApplicationContext()).decode(path);
						previewImage.setVisibility(View.VISIBLE);
						previewImage.setImageBitmap(bmp);
						if (bmp != null) {
							uploadMedia = new UploadMediaBean();
							uploadMedia.setPath(path);
							// The size is the decoded bitmap's byte count, not the file length; a
							// 1000x1000 ARGB_8888 bitmap gives 4,000,000, and this value becomes
							// the progress denominator.
							uploadMedia.setSize(bmp.getByteCount());
							UploadBase.videoBeans.put(columnId + columnType, uploadMedia);
							ImageUploadManager.getInstance().startUpload(uploadMedia, this, userBean.getMarked());
							ImageUploadManager.getInstance().setListener(this);
						}

					}
				}
				else if(PhotoCameraHelper.REQUEST_CAMERA==requestCode){
					if(resultCode== RESULT_OK)
					{
						String ab = cameraHelper.getCameraPath();
						Bitmap i = cameraHelper.decodeBitmap(ab);
						cameraHelper.releaseBitmap(i);
						Log.v("lxxx","相机选中路径  = "+ab);
						startPhotoClip(ab);
					}
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the clipper for the given path and returns through request code 2 with the clipped
	 * file in the "path" extra.
	 */
	public void startPhotoClip(String pathTaking) {

		Intent intent = new Intent(this, PhotoClipActivity.class);
		intent.putExtra("path", pathTaking);
		startActivityForResult(intent,2);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds the fixed path imgs/photo.jpg under external storage and creates the folder if
	 * needed, so every call returns the same file.
	 */
	public String getPhotoFilePath() {

		File sdDir = Environment.getExternalStorageDirectory();
		File pathDir = new File(sdDir,"/imgs");
		if(!pathDir.exists()){
			pathDir.mkdirs();
		}
		String picPath = pathDir.getPath()+File.separator+"photo.jpg";

		return picPath;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.child_upload_img_btn:
				// A new helper is created for every tap, and its camera path is the one read later
				// in the camera branch.
				cameraHelper = new PhotoCameraHelper(this);
				cameraHelper.selectPhoto();
				break;
			// Passes the template's image count as the selection limit, so tempBean must not be
			// null here.
			case R.id.child_upload_video_btn:
				Intent showIntent = new Intent(this, ShowImageActivity.class);
				showIntent.putExtra("isAll",true);
				showIntent.putExtra("columnType",columnType);
				showIntent.putExtra("imagecount",tempBean.getImageCount());
				if(activityBean != null){
					showIntent.putExtra("color",activityBean.getNav_bg());
				}else{
					showIntent.putExtra("color","");
				}
				startActivityForResult(showIntent,REQUEST_CODE_MULTI_PIC_SELECT);
				break;
		}
	}

	@Override
	public void onAdded(UploadMediaBean bean) {
		Log.i(TAG, "uploadFileChange");
		if(bean != null){
			Log.i(TAG,"object "+bean.getUploadedSize());
		}
	}

	@Override
	public void onPaused(UploadMediaBean bean) {
		Log.i(TAG, "uploadChange");
		if(bean != null){
			Log.i(TAG,"object "+bean.getUploadedSize());
		}
	}

	@Override
	public void onUploadFinished(UploadMediaBean bean,boolean isImage) {
		Log.i(TAG, "uploadFinish");
		uploadImgButton.setText("图片上传成功");
		uploadVideoButton.setEnabled(true);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_white));
		this.uploadProgressBar.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onUploadFailed(UploadMediaBean bean,boolean isImage) {
		Log.i(TAG, "uploadFileFail");
		uploadImgButton.setText("图片上传失败");
		uploadVideoButton.setEnabled(false);	
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_gray));
		if(bean != null){
			Log.i(TAG,"object "+bean.getUploadedSize());
		}
	}

	@Override
	public void onUploadSucceeded(UploadMediaBean bean,boolean isImage) {
		Log.i(TAG, "uploadFileSuccess");
		uploadImgButton.setText("图片上传成功");
		uploadVideoButton.setEnabled(true);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_white));
	}

	@Override
	public void onUploadProgress(UploadMediaBean bean,boolean isImage) {
		Log.i(TAG, "uploadFileSpeed");
		uploadImgButton.setText("图片上传中");
		uploadVideoButton.setEnabled(false);
		this.uploadProgressBar.setVisibility(View.VISIBLE);
			if (uploadMedia != null) {
				int progress = (int) ((bean.getUploadedSize() * 100) / uploadMedia.getSize());
				if (progress <= 100) {
					this.uploadProgressBar.setProgress(progress);
				}
			}
		
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_gray));
		if(bean != null){
			Log.i(TAG,"object "+bean.getUploadedSize());
		}
	}

	@Override
	public void onUploading(UploadMediaBean bean) {
		Log.i(TAG, "uploading");

	}

	@Override
	public void onUploadStarted(UploadMediaBean bean) {
		this.uploadProgressBar.setVisibility(View.VISIBLE );
		Log.i(TAG, "start");
		uploadImgButton.setText("图片上传中");
		this.uploadProgressBar.setVisibility(View.VISIBLE);
		if(bean != null){
			Log.i(TAG,"object "+bean.getUploadedSize());
		}
	}

	@Override
	public void onTaskPaused(UploadMediaBean bean) {
		Log.i(TAG, "pause");
	}

	@Override
	public void onUploadTimeout(UploadMediaBean bean) {
		Log.i(TAG, "timeOut");
		uploadImgButton.setText("图片上传失败");
		uploadVideoButton.setEnabled(false);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_gray));
		
	}

}
