/*
 * Runs a two-step upload screen: the user picks or photographs an image, crops it and uploads it
 * through ImageUploadManager, and the video button, disabled at setup, is enabled by the success
 * and finish callbacks or on a repeat visit. Once enabled, it opens an agreement dialog and then a
 * video picker. Chosen image and video beans go into the shared UploadBase maps under the key
 * columnID + columnType, which a repeat visit reads back. onActivityResult routes results by
 * request code: gallery and camera results go to the crop screen, the crop result starts the
 * upload, and the video result forwards the column extras to TempDetailVideoUploadActivity and
 * closes this screen.
 */
package com.privenor.ugc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBaseTheme;
import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.UploadStateListener;
import com.jalnotor.sdk.column.ColumnBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.main.ui.UpLine;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.children.upload.ChildPrefs;
import com.privenor.children.upload.ImageUploadManager;
import com.privenor.children.upload.UploadBase;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.utils.clipview2.BitmapDecoder;
import com.privenor.ugc.utils.clipview2.PhotoCameraHelper;
import com.privenor.ugc.utils.clipview2.PhotoClipActivity;
import com.privenor.view2.TermsSpan;

import java.io.File;

public class TempUploadImgActivity extends ActivityBaseTheme implements View.OnClickListener, UploadStateListener {

	private static final String TAG = "ChildUploadImgActivity";
	private View upLineView = null;
	private TextView tipTextView;
	private Dialog dialog;
	private View dialogView;
	private WebView agreementWebView;

	/**
	 * Request codes matched in onActivityResult; openVideoSelect launches the video picker with
	 * REQUEST_CODE_VIDEO.
	 */
	private static int REQUEST_CODE_PHOTO = 0x0a;
	private static int REQUEST_CODE_VIDEO = 0x0b;
	public static final int REQUEST_CODE_CLIP_ALT = 0x016;
	public static final int REQUEST_CODE_VIDEO_ALT = 0x021;

	private Button uploadImgButton, uploadVideoButton;
	private PhotoCameraHelper clipHelper;
	/**
	 * Bean of the image being uploaded; its file size is the denominator of the percentage in
	 * onUploadProgress.
	 */
	private UploadMediaBean uploadBean;
	private UserBean userBean;
	private ProgressBar progressBar;
	private ImageView backgroundImage, previewImage;
	/**
	 * True on a return visit to record again, where the image is treated as already uploaded.
	 */
	private boolean isRepeat = false;
	private UGCTempUiBean.ActivityBean mActivityBean;
	private ColorUtils colorHelper;
	private LinearLayout main_layout;
	private UGCTempBean mTempBean;
	private ColumnBean columnBean;
	/**
	 * Passed through unchanged to TempDetailVideoUploadActivity.
	 */
	private String json;
	private int columnID;
	private String columnType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_uhd_child_uploadimg_activity);
		isRepeat = getIntent().getBooleanExtra("isRepeat", false);
		columnID = getIntent().getIntExtra("columnID", 0);
		columnType = getIntent().getStringExtra("columnType");
		json = getIntent().getStringExtra("json");
		mActivityBean = (UGCTempUiBean.ActivityBean) getIntent().getSerializableExtra("mActivityBean");
		mTempBean = (UGCTempBean) getIntent().getSerializableExtra("mTempBean");
		columnBean = (ColumnBean) getIntent().getSerializableExtra("bean");
		colorHelper = new ColorUtils();
		// Defaults to empty so the key columnID + columnType reads, for column 12, "12" rather
		// than "12null", and ChildPrefs and TermsSpan never get null.
		if (columnType == null) {
			columnType = "";
		}
		Log.i(TAG, "columnID : " + columnID);
		Log.i(TAG, "columnType : " + columnType);
		// getMarked from this bean is passed to each image upload, so it must be loaded before any
		// result arrives.
		userBean = ChildPrefs.getUserBean(columnID, columnType);
		// initView must run first because setupViews and the repeat block use the views it looks
		// up.
		initView();
		setupViews();
		// On a repeat visit, undo the disabled video button from setupViews and show the earlier
		// image, which the image branches of onActivityResult stored in videoBeans under the same
		// key.
		if (isRepeat) {// 重新录制
			uploadImgButton.setText("图片上传成功");
			uploadVideoButton.setEnabled(true);
			uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_white));

			UploadMediaBean bean = UploadBase.videoBeans.get(columnID + columnType);
			if (bean != null) {
				previewImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://" + bean.getLocalPath(), previewImage);
			}
		}
	}

	private void setupViews() {
		if (mTempBean != null) {
			// The try swallows any failure loading the poster, including trim on a null signup
			// image, so the screen still opens without a background.
			try {
				ImageLoader.getInstance().displayImage(mTempBean.getSignupImage().trim(), backgroundImage,
						MediaDisplayUtil.getPosterOptions());
			} catch (Exception e) {
			}
		}
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ysj_download_progressbar2));
		// Theme colours come from the activity bean when present; otherwise fixed resource colours
		// are used and a fresh UpLine is made on the same header view.
		if (mActivityBean != null) {
			colorHelper.setBackgroundColor(main_layout, mActivityBean.getMain_bg());
			colorHelper.setBackgroundColor(upLineView, mActivityBean.getNav_bg());
			colorHelper.setShapeBackgroundColor(uploadImgButton, mActivityBean.getNav_bg());
			colorHelper.setShapeBackgroundColor(uploadVideoButton, mActivityBean.getNav_bg());
		} else {
			main_layout.setBackgroundColor(getResources().getColor(R.color.ysj_child_bg_light));
			uploadImgButton.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
			uploadVideoButton.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
			UpLine upLine = new UpLine(upLineView, this);
			upLine.parentLayut.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
		}
		tipTextView.setText("提示：上传视频，即表示您已同意");
		// Builds the tip as plain text, a clickable TermsSpan, then plain text; without
		// LinkMovementMethod below, taps would not reach the span.
		TermsSpan span = new TermsSpan("星河上传服务条款", this, columnType, mActivityBean);
		SpannableStringBuilder builder = new SpannableStringBuilder("星河上传服务条款");
		builder.setSpan(span, 0, "星河上传服务条款".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tipTextView.append(builder);
		tipTextView.append("，请勿上传色情、反动等违法视频。");
		tipTextView.setMovementMethod(LinkMovementMethod.getInstance());

		uploadImgButton.setOnClickListener(this);
		uploadVideoButton.setOnClickListener(this);

		// The video button stays disabled and grey until a success or finish callback, or the
		// repeat path, enables it.
		uploadVideoButton.setEnabled(false);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_gray));

		// The banner spans the screen width with a third of it as height, e.g. 1080 px wide gives
		// 1080 x 360.
		int width = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width / 3);
		backgroundImage.setLayoutParams(params);
	}

	private void initView() {
		tipTextView = (TextView) findViewById(R.id.child_up_dialog);

		uploadImgButton = (Button) findViewById(R.id.child_upload_img_btn);
		uploadVideoButton = (Button) findViewById(R.id.child_upload_video_btn);
		progressBar = (ProgressBar) findViewById(R.id.child_up_photo_progress);
		backgroundImage = (ImageView) findViewById(R.id.child_upload_bg);
		previewImage = (ImageView) findViewById(R.id.child_image_show);
		main_layout = (LinearLayout) findViewById(R.id.rootlayout);

		upLineView = findViewById(R.id.up_line);
		UpLine upLine = new UpLine(upLineView, this);
		upLine.mTxtVText.setText("上传图片和视频");
	}

	private void setupAgreementWebView() {
		// Reads from dialogView, so showAgreementDialog must inflate it before calling this.
		agreementWebView = (WebView) dialogView.findViewById(R.id.wv_agreen);
		WebSettings setting = agreementWebView.getSettings();
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptEnabled(true);

		agreementWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "WebViewActivity loading URL is : " + url);
				WebSettings settings = view.getSettings();
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		agreementWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only logs progress; nothing is hidden at the threshold.
				Log.i(TAG, "page load ProgressChanged: " + newProgress);
				if (newProgress > 98) {
					Log.i(TAG, "load Progress > 98 to hideDialog");
				}
			}
		});
		// The agreement page loads only when a cached config exists with a non-empty URL;
		// otherwise the dialog shows a blank WebView.
		ConfigDataAh configData = ConfigManager.getInstance().loadCachedConfig();
		if (configData != null && !TextUtils.isEmpty(configData.getUgcVodAgreementUrl())) {
			agreementWebView.loadUrl(configData.getUgcVodAgreementUrl());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled pickers pass to super with no change.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQUEST_CODE_PHOTO && data != null) {
				uploadBean = data.getParcelableExtra("uploadbean");
				Log.i(TAG, "bean photo :" + uploadBean);
				if (uploadBean != null) {
					// The image bean goes into videoBeans under the column key, where the repeat
					// path in onCreate looks for it.
					UploadBase.videoBeans.put(columnID + columnType, uploadBean);
					ImageUploadManager.getInstance().startUpload(uploadBean, this, userBean.getMarked());
					// Registers this screen for the callbacks that drive the buttons and progress
					// bar.
					ImageUploadManager.getInstance().setListener(this);
					previewImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file://" + uploadBean.getLocalPath(), previewImage);
				}
			} else if (requestCode == REQUEST_CODE_VIDEO && data != null) {
				UploadMediaBean uploadMediaBean = data.getParcelableExtra("uploadbean");
				Log.i(TAG, "bean vedio:" + uploadMediaBean);
				// The video bean goes into imageBeans under the column key, then the column extras
				// are forwarded and finish removes this screen from the back stack.
				UploadBase.imageBeans.put(columnID + columnType, uploadMediaBean);
				Intent intent = new Intent(this, TempDetailVideoUploadActivity.class);
				intent.putExtra("mActivityBean", mActivityBean);
				intent.putExtra("mTempBean", mTempBean);
				intent.putExtra("upload", true);
				intent.putExtra("columnID", columnID);
				intent.putExtra("columnType", columnType);
				intent.putExtra("bean", columnBean);
				intent.putExtra("json", json);
				startActivity(intent);
				finish();
			} else if (requestCode == PhotoCameraHelper.REQUEST_GALLERY) {// 相册选中
				if (resultCode == RESULT_OK) {
					// clipHelper may be null here if the activity was recreated after onClick made
					// it, so a new helper is built just to resolve the gallery path.
					if (clipHelper == null) {
						clipHelper = new PhotoCameraHelper(this);
					}
					String path = clipHelper.getGalleryPath(data);
					// The bitmap is decoded and released at once; only the path goes on to the
					// crop screen.
					final Bitmap bitmap = PhotoCameraHelper.decodeBitmap(path);
					PhotoCameraHelper.releaseBitmap(bitmap);
					startPhotoClip(path);
				}
			} else if (2 == requestCode) {// 照片裁剪
				if (resultCode == RESULT_OK) {
					String path = data.getStringExtra("path");

					Bitmap mBitmap = new BitmapDecoder(getApplicationContext()).decode(path);

					previewImage.setVisibility(View.VISIBLE);
					previewImage.setImageBitmap(mBitmap);
					if (mBitmap != null) {
						uploadBean = new UploadMediaBean();
						uploadBean.setLocalPath(path);
						// File size is the decoded bitmap's in-memory byte count, not the file
						// length; e.g. a 1000 x 1000 ARGB_8888 bitmap gives 4,000,000, which
						// onUploadProgress divides by.
						uploadBean.setFileSize(mBitmap.getByteCount());
						UploadBase.videoBeans.put(columnID + columnType, uploadBean);
						ImageUploadManager.getInstance().startUpload(uploadBean, this, userBean.getMarked());
						ImageUploadManager.getInstance().setListener(this);
					}
				}
			} else if (PhotoCameraHelper.REQUEST_CAMERA == requestCode) {
				if (resultCode == RESULT_OK) {
					// Relies on the clipHelper created in onClick before the camera was opened.
					String path = clipHelper.getCameraPath();
					final Bitmap bitmap = PhotoCameraHelper.decodeBitmap(path);
					PhotoCameraHelper.releaseBitmap(bitmap);
					Log.v("lxxx", "相机选中路径  = " + path);
					startPhotoClip(path);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoClip(String path) {
		Intent intent = new Intent(TempUploadImgActivity.this, PhotoClipActivity.class);
		intent.putExtra("path", path);
		// Request code 2 sends the crop result to the branch that starts the upload.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public String getPhotoPath() {
		// Creates an imgs folder under external storage if needed and returns the same photo.jpg
		// path inside it on each call.
		File path = new File(Environment.getExternalStorageDirectory(), "/imgs");
		if (!path.exists()) {
			path.mkdirs();
		}
		return path.getPath() + File.separator + "photo.jpg";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left:
			TempUploadImgActivity.this.finish();
			break;
		case R.id.child_upload_img_btn:// 上传照片
			// A new helper per tap, so the result branches use the helper that launched the
			// gallery or camera.
			clipHelper = new PhotoCameraHelper(this);
			clipHelper.selectPhoto();
			break;
		case R.id.child_upload_video_btn:// 上传视频
			showAgreementDialog();
			break;
		default:
			break;
		}

	}

	private void showAgreementDialog() {
		// A new full-screen dialog per tap; its view and WebView are rebuilt with it.
		dialog = new AlertDialog.Builder(this, R.style.dialog_full).create();
		dialogView = LayoutInflater.from(this).inflate(R.layout.ysj_dialog_full_trans_layout, null);
		setupAgreementWebView();
		final RadioButton rb = (RadioButton) dialogView.findViewById(R.id.rb_yes);
		Button btn = (Button) dialogView.findViewById(R.id.btn_sure);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either choice closes the dialog; only a checked yes button opens the video
				// picker, otherwise a toast says not agreed.
				if (rb.isChecked()) {// yes
					openVideoSelect();
					dialog.dismiss();
				} else {// no
					Toast.makeText(TempUploadImgActivity.this, "未同意", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Content and size are set on the window after show; -1 for both is MATCH_PARENT, filling
		// the screen.
		dialog.getWindow().setContentView(dialogView);
		dialog.getWindow().setLayout(-1, -1);
	}

	private void openVideoSelect() {
		Intent intent = new Intent(TempUploadImgActivity.this, TempVideoSelectActivity.class);
		intent.putExtra("isAll", true);
		intent.putExtra("columnType", columnType);
		if (mActivityBean != null) {
			// The picker gets the nav colour for theming, or an empty string when no activity bean
			// was passed.
			intent.putExtra("color", mActivityBean.getNav_bg());
		} else {
			intent.putExtra("color", "");
		}
		// The result returns to the REQUEST_CODE_VIDEO branch of onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_VIDEO);
	}

	@Override
	public void onAdded(UploadMediaBean object) {
		Log.i(TAG, "uploadFileChange");
		if (object != null) {
			Log.i(TAG, "object " + object.getUploadedSize());
		}
	}

	@Override
	public void onPaused(UploadMediaBean object) {
		Log.i(TAG, "uploadChange");
		if (object != null) {
			Log.i(TAG, "object " + object.getUploadedSize());
		}
	}

	@Override
	public void onUploadFinished(UploadMediaBean object, boolean isImage) {
		Log.i(TAG, "uploadFinish");
		uploadImgButton.setText("图片上传成功");
		uploadVideoButton.setEnabled(true);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_white));
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onUploadFailed(UploadMediaBean object, boolean isImage) {
		// Failure reverts to the disabled grey video button, so no video can follow a failed
		// image.
		Log.i(TAG, "uploadFileFail");
		uploadImgButton.setText("图片上传失败");
		uploadVideoButton.setEnabled(false);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_gray));
		if (object != null) {
			Log.i(TAG, "object " + object.getUploadedSize());
		}
	}

	@Override
	public void onUploadSucceeded(UploadMediaBean object, boolean isImage) {
		Log.i(TAG, "uploadFileSuccess");
		uploadImgButton.setText("图片上传成功");
		uploadVideoButton.setEnabled(true);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_white));
	}

	@Override
	public void onUploadProgress(UploadMediaBean object, boolean isImage) {
		Log.i(TAG, "uploadFileSpeed");
		uploadImgButton.setText("图片上传中");
		uploadVideoButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		if (uploadBean != null) {
			int i = (int) (object.getUploadedSize() * 100L / uploadBean.getFileSize());
			if (i <= 100) {
				progressBar.setProgress(i);
			}
		}

		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_gray));
		if (object != null) {
			Log.i(TAG, "object " + object.getUploadedSize());
		}
	}

	@Override
	public void onUploading(UploadMediaBean object) {
		Log.i(TAG, "uploading");
	}

	@Override
	public void onUploadStarted(UploadMediaBean object) {
		progressBar.setVisibility(View.VISIBLE);
		Log.i(TAG, "start");
		uploadImgButton.setText("图片上传中");
		progressBar.setVisibility(View.VISIBLE);
		if (object != null) {
			Log.i(TAG, "object " + object.getUploadedSize());
		}
	}

	@Override
	public void onTaskPaused(UploadMediaBean object) {
		Log.i(TAG, "pause");
	}

	@Override
	public void onUploadTimeout(UploadMediaBean object) {
		Log.i(TAG, "timeOut");
		uploadImgButton.setText("图片上传失败");
		uploadVideoButton.setEnabled(false);
		uploadVideoButton.setTextColor(getResources().getColor(R.color.ysj_gray));
	}

}
