/*
 * Shows an about screen with the app name in a title bar, a version label and a QR image. onCreate
 * starts a background thread that has QrCodeCreator render a share address for the current user
 * into qr_me.jpg under getFileRoot(). On success that thread signals mHandler, which reads the
 * file back on the main thread and falls back to a bundled drawable when decoding yields null.
 * onDestroy releases an upgrade service binding if one was connected.
 */
package com.quabera.me.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.qr.encoding.QrCodeCreator;
import com.base.upgrade.UpgradeAction;
import com.base.upgrade.UpgradeService2;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

import java.io.File;

public class ActivityAbout extends Activity implements View.OnClickListener{
	private static final String TAG = "ActivityAbout";
	private View mVUpLine = null;
	private TextView reserveTV;
	
	private ImageView imageQr;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_uhd_activity_about);
		mVUpLine = findViewById(R.id.up_line);
		UpLine mUpLine = new UpLine(mVUpLine, this);
		mUpLine.mTxtVText.setText(getString(R.string.ysj_app_name));
		TextView versionTV = (TextView) findViewById(R.id.version);
		reserveTV = (TextView) findViewById(R.id.reserve);
		// TextUtils.isEmpty treats null and empty alike, so in either case only the bare version
		// label is shown.
		String version = MyApplication.APP_V;
		if (!TextUtils.isEmpty(version)) {
			versionTV.setText(getString(R.string.ysj_version) + version);
		} else {
			versionTV.setText(getString(R.string.ysj_version));
		}
		imageQr = (ImageView) findViewById(R.id.qr_me);
		// Built here on the main thread with the no-argument constructor, so it is tied to the
		// main looper and handleMessage may touch the ImageView. It must be assigned before the
		// thread below starts, because createQr sends to it.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The message content is ignored; the image is read back from the same file name
				// that createQr wrote to.
				Bitmap bitmap = BitmapFactory.decodeFile(getFileRoot() +File.separator+"qr_me.jpg");
				Log.i(TAG, "bitmap " + bitmap);
				// A null bitmap means the file is missing or could not be decoded, so the bundled
				// download image is shown instead.
				if(bitmap!=null){
					imageQr.setImageBitmap(bitmap);
				}else{
					imageQr.setImageResource(R.drawable.ysj_qr_dwonload);
				}
					
			}
			
		};
		// QR generation and file writing run off the main thread; the result reaches the UI only
		// through mHandler.
		new Thread(){

			@Override
			public void run() {
				createQr();
			}
			
		}.start();
		
		
	}
	
	/**
	 * Builds the share address from the user id and mobile phone in Parameter plus a fixed type
	 * value. It renders that address as a 300 by 300 image, passing the launcher icon bitmap
	 * along, and writes it to qr_me.jpg under getFileRoot().
	 */
	private void createQr(){
		String qrurl = "http://share.example:28080/uic/anhui/appShare/index.html?userId="+Parameter.getUser();
		qrurl =qrurl + "&phone="+Parameter.getMobilePhone();
		qrurl =qrurl + "&type="+"app";
		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.ysj_ic_launcher_ysj);
		String qrfile = getFileRoot() +File.separator+"qr_me.jpg";
		boolean isSuccess = QrCodeCreator.createQrImage(qrurl, 300,
				300, bitmap1, qrfile);
		Log.i(TAG, "isSuccess "+isSuccess);
		// Nothing is sent on failure, so the ImageView keeps whatever the layout gave it.
		if(isSuccess)
			mHandler.sendEmptyMessage(0);
	}
	/**
	 * Returns the app-specific external files directory when storage is mounted and that directory
	 * is available, otherwise the internal files directory. createQr and the handler each call
	 * this separately, so they agree on the file only if the storage state does not change between
	 * the two calls.
	 */
	private String getFileRoot() {
		String savePath = null;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // SD卡
			File sdDir = this.getExternalFilesDir(null);
			if (sdDir!=null) {
				savePath = sdDir.getAbsolutePath();
			} else {
				savePath = getFilesDir().getAbsolutePath();
			}
			
		} else { // SD卡不存在或不可用，则使用内存存储路径
			File sdDir = getFilesDir();
			savePath = sdDir.getAbsolutePath();
		}
		return savePath;
	}

	@Override
	public void onClick(View v) {
		// Only the view with id left is handled, and it closes the screen; any other id is
		// ignored.
		if (v.getId() == R.id.left) {
			finish();
		}
	}

	/**
	 * Both are set through initUpgrade. mUpgradeService stays null until the system delivers the
	 * binder in onServiceConnected.
	 */
	private ServiceConnection mServiceConnection = null;
	private UpgradeService2 mUpgradeService = null;

	private void initUpgrade() {
		Intent intent = new Intent(this, UpgradeService2.class);
		// The request address is the upgrade URL from Parameter followed by the terminal id, MAC,
		// hardware version and software version as query values.
		UpgradeAction upgradeAction = new UpgradeAction(1001, Parameter.getUpgradeUrl()
				+ "id=" + Parameter.getTerminalId() + "&mac="
				+ Parameter.getMac() + "&hard_ver=" + Parameter.getHardVer()
				+ "&soft_ver=" + Parameter.getSoftVer(), false, false, 0);
		intent.putExtra("UpgradeAction", upgradeAction);

		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mUpgradeService = ((UpgradeService2.LocalBinder) service).getService();
			}
		};
		// BIND_AUTO_CREATE starts the service if needed; the service object arrives asynchronously
		// in onServiceConnected.
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Releases the upgrade binding before the Activity's own teardown runs.
		exitUpgradeService();
		super.onDestroy();
	}

	private void exitUpgradeService() {
		try {
			// exit and unbind run only once a service has actually connected. Any exception is
			// printed, and the field is still cleared, so a second call does nothing.
			if (mUpgradeService!=null) {
				mUpgradeService.exit();
				unbindService(mServiceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUpgradeService = null;
	}
}
