/*
 * An Android screen that lets the user pick an image and hands the choice back to whichever screen
 * started it. Each button click either opens the album list or the system camera (its button is
 * hidden), or just closes the screen. A successful album result is passed back unchanged. A
 * successful camera result is wrapped as a one-item "files" string list holding photoPath, which
 * openCamera sets before the capture starts. Static and instance helpers also launch a square crop
 * and save a bitmap as a JPEG file.
 */
package com.base.upload.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.base.application.ActivityBase;
import com.privenor.niceplay.jxysj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SelectImageHome extends ActivityBase implements OnClickListener {
	private static final String TAG = "SelectImageHome";
	private Button albumButton = null;
	private Button cameraButton = null;
	private Button closeButton = null;
	private String photoPath = null;
	/**
	 * 是否只是显示图片
	 */
	public static final String EXTRA_ONLY_IMAGE = "only_image";
	/**
	 * Sent to the album screen under EXTRA_ONLY_ONE; nothing in this class ever changes it from
	 * true.
	 */
	private boolean onlyOne = true;
	/** 做标识，是否是视频。 */
	public static final String EXTRA_IS_VIDEO = "isvideo";

	public String imagePath = "";
	/** SD卡上的存储的目录名 ,作为图片容器*/
	public static final String SD_DIR_NAME = "/uhd";
	private int counter = 11;

	// 去相册的请求码
	public static final int REQUEST_ALBUM = 1512;

	// 调用相机的请求码
	public static final int REQUEST_CAMERA = 1514;
	
	public static final String EXTRA_ONLY_ONE = "only_one";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_select_image_home);
		albumButton = (Button) findViewById(R.id.select_ablum);
		cameraButton = (Button) findViewById(R.id.select_paizhao);
		closeButton = (Button) findViewById(R.id.close);
		albumButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		//去掉拍照功能
		cameraButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(this);

	}

	/**
	 * 打开相册
	 */
	public void openAlbum() {
		Intent intent = new Intent();
		intent.setClass(this, ImgFileListActivity.class);
		intent.putExtra(EXTRA_ONLY_ONE, onlyOne);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * 打开相机
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File sdDir = android.os.Environment.getExternalStorageDirectory();
		if (sdDir == null) {
			sdDir = this.getApplicationContext().getCacheDir();
		} else {
			sdDir = android.os.Environment.getExternalStorageDirectory();
		}
		// The photo goes under <storage>/uhd/imgpai/ with a yyyyMMdd_HHmmss stamp and no file
		// extension, so two captures in the same second get the same path.
		photoPath = sdDir.getAbsolutePath() + SD_DIR_NAME + "/imgpai/"
				+ DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis());
		if (!new File(photoPath).getParentFile().exists()) {
			new File(photoPath).getParentFile().mkdirs();
		}
		Uri uri = Uri.fromFile(new File(photoPath));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, "privenor.com.ysj.fileprovider", new File(photoPath));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result falls through with no setResult, so this screen stays open.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_ALBUM:
				setResult(RESULT_OK, data);
				finish();
				break;
			case REQUEST_CAMERA:
				// With EXTRA_OUTPUT set, the camera writes straight to the file. The path
				// therefore comes from photoPath, not from data.
				ArrayList<String> list = new ArrayList<String>();
				list.add(photoPath);
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putStringArrayList("files", list);
				intent.putExtras(bd);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.select_ablum) {
			openAlbum();
		} else if (id == R.id.select_paizhao) {
			openCamera();
		} else if (id == R.id.close) {
			finish();
		}
	}

	/**
	 * This requests a 1:1 crop scaled to 320x320. With return-data true, the bitmap comes back in
	 * the result extras, under request code 2. A null uri is only logged, and the intent is still
	 * sent.
	 */
	public void cropImage(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}


	/** Helper function to save a bitmap to a file and return file path. On failed return null */
	public static String saveBitmapToFile(Bitmap bitmap) {
		String filename;
		// This returns null when the bitmap is null, when external storage is not mounted, or when
		// any write step throws. Otherwise it returns the same kind of timestamped imgpai path
		// that openCamera builds.
		if (bitmap != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { //判断sd卡是否存在
			filename = Environment.getExternalStorageDirectory().getAbsolutePath() + SD_DIR_NAME + "/imgpai/"
					+ DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis());
			File file = new File(filename);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				OutputStream outStream = new FileOutputStream(file);
				// JPEG at quality 100 (the highest), whatever format the bitmap came from.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				filename = null;
			}
		} else {
			filename = null;
		}
		return filename;
	}

}
