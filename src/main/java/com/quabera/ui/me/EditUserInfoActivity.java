/*
 * Shows and edits the signed-in user's profile: a masked phone number, the login name, a nickname
 * and an avatar that can be replaced from a picker. A picked avatar goes from onActivityResult to
 * changePhoto on a worker thread, then to getUserInfoMeth, which stores the fresh record in the
 * shared EditUserInfoManager.info and posts to mHandler. Worker threads do not touch views; they
 * post MSG_* codes that NoLeakHandler forwards to handlerMessage on the main thread. onResume
 * reads the same static record again, so edits made in other screens appear on return.
 */
package com.quabera.ui.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.base.application.MyApplication;
import com.base.upload.image.SelectImageHome;
import com.base.util.BarUtils;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.userinfo.EditUserInfo;
import com.jalnotor.sdk.userinfo.EditUserInfoManager;
import com.jalnotor.sdk.userinfo.UserInfoSharePerfer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.main.ui.UpLine;
import com.quabera.ui.home.ImageDisplayCfg;
import com.quabera.ui.util.SoapErrorPrompt;
import com.privenor.jxysj.util.LoginUtil;
import com.privenor.jxysj.util.SharedPreferenceUtil;
import com.privenor.niceplay.jxysj.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditUserInfoActivity extends ActivityBase implements View.OnClickListener{
	private static final String TAG = "EditUserInfoActivity";

	private View			mVUpLine = null;
	private Button			mBtnIsLogin;
	private ImageView		mImageView;
	private TextView		mTextView;
	private View			mTextViewPhone2;
	private TextView		mTextViewPhone;
	private TextView		mTextView2;
	private View mView;

	/**
	 * Request code passed to startActivityForResult for the image picker and matched in
	 * onActivityResult.
	 */
	private static int REQUEST_CODE_SELEC_PHOTO = 10;
	/**
	 * Local path of the picked image; written on the main thread before changePhoto starts, then
	 * read by its worker thread.
	 */
	private String	mFilePath;
	private LoadingDialog		mDialogProgress = null;
	/**
	 * 显示菊花
	 */
	public static final int MSG_SHOW_LOADING = 10;
	/**
	 * 隐藏菊花
	 */
	public static final int MSG_HIDE_LOADING = 11;
	/**
	 * 提示信息
	 */
	public static final int MSG_TOAST = 12;
	/**
	 * Posted after a successful profile reload; MSG_USERINFO_FAIL is posted after a rejected photo
	 * upload.
	 */
	public static final int MSG_USERINFO = 13;
	public static final int MSG_USERINFO_FAIL = 14;
	
	/**
	 * Cleared in onDestroy; the worker in logout checks it once before doing any work.
	 */
	private boolean mIsRunThread = true;
	/**
	 * Created at field initialization so it exists before any worker thread can post to it.
	 */
	private NoLeakHandler mHandler = new NoLeakHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_edituserinfo);
		BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
		TextView textView = (TextView) findViewById(R.id.tv_version);
		
		// The version label and the logout button exclude each other: a standalone build shows the
		// button, any other build shows the plugin time instead.
		if(MyApplication.isForYSJAlone){
			textView.setVisibility(View.GONE);
		}else{
			textView.setText(MyApplication.pluginTime);
			textView.setVisibility(View.VISIBLE);
		}

		mBtnIsLogin = (Button) findViewById(R.id.user_is_login);
		if (MyApplication.isForYSJAlone){
			mBtnIsLogin.setVisibility(View.VISIBLE);
		} else {
			mBtnIsLogin.setVisibility(View.GONE);
		}
		mImageView = (ImageView) findViewById(R.id.image);
		mTextView = (TextView) findViewById(R.id.login_info);
		mTextViewPhone = (TextView) findViewById(R.id.phone);
		mTextViewPhone2 = findViewById(R.id.change_pwd);
		mView = findViewById(R.id.nick_name_view);
		mTextView2 = (TextView) findViewById(R.id.tv_nick_name);
		mVUpLine = findViewById(R.id.up_line);
		new UpLine(mVUpLine, this).mTxtVText.setText(getString(R.string.ysj_person));
		// Masks characters 4 to 7 of the phone number. For example, "12345678901" gives "123" +
		// "****" + "8901" = "123****8901". Requiring more than seven characters keeps substring(7)
		// in range; an 8-character value keeps only its last character.
		if(!TextUtils.isEmpty(Parameter.getMobilePhone()) && Parameter.getMobilePhone().length() > 7){
			Log.i(TAG, "getMobilePhone");

			String strPhone = Parameter.getMobilePhone();
			String text = "";
			text += strPhone.substring(0, 3);
			text += "****";
			text += strPhone.substring(7);
			mTextViewPhone.setText(text);
		} else {
			// Falls back to the user name, masked the same way when longer than seven characters
			// and shown unchanged otherwise.
			if(!TextUtils.isEmpty(Parameter.getUser()) && Parameter.getUser().length() > 7){
				String strPhone = Parameter.getUser();
				String text = "";
				text += strPhone.substring(0, 3);
				text += "****";
				text += strPhone.substring(7);
				mTextViewPhone.setText(text);
			} else {
				mTextViewPhone.setText(Parameter.getUser());
			}
		}

		mBtnIsLogin.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mTextView.setOnClickListener(this);
		mView.setOnClickListener(this);
		mTextViewPhone2.setOnClickListener(this);
		
		// A stored third-party platform name hides the change-password row.
		String name = SharedPreferenceUtil.getString2(this,"third_platform","name_platform");
		if(!TextUtils.isEmpty(name)){
			mTextViewPhone2.setVisibility(View.GONE);
		}
		
		// The login name is shown only when either credential differs from the SDK defaults.
		if(!Parameter.getUser().equals(DefaultParam.user) ||
				!Parameter.getPassword().equals(DefaultParam.password)){
			mTextView.setText(Parameter.getUser());
		}
		
		SoapErrorPrompt.init(this);
		// The dialog is built once here and later only shown or dismissed through MSG_SHOW_LOADING
		// and MSG_HIDE_LOADING.
		mDialogProgress = LoadingDialog.create(this, "", true, true, R.drawable.ysj_highlight_spinner, null);
		mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
		WindowManager.LayoutParams lp = mDialogProgress.getWindow().getAttributes();
		// A vertical margin of -0.12, a fraction of the screen height, offsets the dialog from its
		// default position.
		lp.verticalMargin = -0.12f;
		mDialogProgress.getWindow().setAttributes(lp);	
		super.setTopOnlineBG(R.id.container_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The nickname comes from the server record first and the cached value second. The
			// photo follows the same order and ends with an empty URI, so the view is reset
			// through the same display options. Nothing is refreshed while the record is null, and
			// any exception is only logged.
			if (EditUserInfoManager.info != null){
				if (!TextUtils.isEmpty(EditUserInfoManager.info.getNickName())) {
					mTextView2.setText(EditUserInfoManager.info.getNickName());
				} else if (!TextUtils
						.isEmpty(UserInfoSharePerfer.getNickName())) {
					mTextView2.setText(UserInfoSharePerfer.getNickName());
				}
				if (!TextUtils.isEmpty(EditUserInfoManager.info.getPhoto())) {
					ImageLoader.getInstance().displayImage(
							EditUserInfoManager.info.getPhoto(), mImageView,
							ImageDisplayCfg.getPhoto());
				}else{
					if (!TextUtils.isEmpty(UserInfoSharePerfer.getPhoto())) {
						ImageLoader.getInstance().displayImage(
								UserInfoSharePerfer.getPhoto(), mImageView,
								ImageDisplayCfg.getPhoto());
					}else{
						ImageLoader.getInstance().displayImage(
								"", mImageView,
								ImageDisplayCfg.getPhoto());
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG,"e msg:"+e.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs for any result code, as long as the data carries a non-empty "files" list; only its
		// first entry is used.
		if(requestCode == REQUEST_CODE_SELEC_PHOTO){
			if ( data != null ){
				ArrayList<String > selectList = data.getStringArrayListExtra("files");
				if(selectList != null && selectList.size()>0){
					mFilePath = selectList.get(0);
					if( !TextUtils.isEmpty(mFilePath) ){
						changePhoto();
						ImageLoader.getInstance().displayImage( "file://"+mFilePath , mImageView, ImageDisplayCfg.getPhoto());
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * On success, the profile is reloaded on the same worker thread, which posts MSG_USERINFO, and
	 * the local file URI is cached as the photo fallback that onResume reads. On failure,
	 * MSG_USERINFO_FAIL is posted instead.
	 */
	public void changePhoto() {
		new Thread() {
			public void run() {
				if (EditUserInfoManager.changePhoto(mFilePath)) {
					getUserInfoMeth();
					UserInfoSharePerfer.savePhoto("file://" + mFilePath);
				} else {
					mHandler.sendEmptyMessage(MSG_USERINFO_FAIL);
				}
			};
		}.start();
	}

	/**
	 * Runs getUserInfoMeth off the main thread.
	 */
	public void getUserInfo() {
		new Thread() {
			public void run() {
				getUserInfoMeth();
			};
		}.start();
	}


	/**
	 * Blocks its caller for the whole lookup, so callers here run it on a worker thread. A null
	 * result posts nothing, leaving the screen and the shared record unchanged.
	 */
	public void getUserInfoMeth() {
		EditUserInfo userinfo = EditUserInfoManager.getUserInfo(Parameter.getUser(), true);
		if (userinfo != null) {
			EditUserInfoManager.info = userinfo;
			mHandler.sendEmptyMessage(MSG_USERINFO);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.image){
			// All three permissions must be granted before the picker opens; if any is missing,
			// they are requested instead and the picker is not opened on this tap.
			if (checkPermissionAllGranted(new String[]{Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE})){
				Intent intent = new Intent(this, SelectImageHome.class);
				startActivityForResult(intent, REQUEST_CODE_SELEC_PHOTO);
			}else{
				askPermession();
			}
		} else if (id == R.id.login_info){
		} else if (id == R.id.nick_name_view){
			startActivity(new Intent(this, ChangeNickNameActivity.class));
		}else if (id == R.id.user_is_login) {
			// Acts only when a non-default account is signed in. It replaces the shared record
			// with an empty one, clears stored login data and app-wide connection state, then
			// closes the screen.
			if(!Parameter.getUser().equals(DefaultParam.user) ||
				!Parameter.getPassword().equals(DefaultParam.password)){
				mTextView.setText(Parameter.getUser());
				EditUserInfoManager.info = new EditUserInfo();
				LoginUtil.clearLoginInfo(getApplicationContext());
				if(null != MyApplication.apiUtils){
					MyApplication.apiUtils.loginOut();
				}
				MyApplication.familyBeens = null;
				MyApplication.isTvConnect = false;
				finish();
			}
		} else if (id == R.id.change_pwd) {
		} else if (id == R.id.left) {
			finish();
		}
	}

	private void askPermession(){
		// Request code 112 identifies this permission request.
		if (!checkPermissionAllGranted(new String[]{
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		})){
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
		}
	}
	/**
	 * Returns false at the first permission not granted; an empty array returns true.
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}


	private void loginOut(){
		
		// Read before the reset below, because setUser overwrites it and the server logout needs
		// the old name.
		final String user = Parameter.getUser();
		
		Parameter.setUser(false, DefaultParam.user);
		Parameter.setPassword(false, DefaultParam.password);
		
		Parameter.setUserInput(false, DefaultParam.user_input);
		Parameter.setPasswordInput(false, DefaultParam.password_input);
		
		Parameter.setAutoLogin(false, false);
		Parameter.setRememberPassword(false, false);
		Parameter.setIsLogin(true, false);
		Parameter.setMutiStbId(true, "");
		
		// Local state and the token are cleared at once; the server logout runs on its own thread,
		// and finish is called without waiting for its result.
		MyApplication.isReLogined = false;
		MyApplication.isStbConnected = false;
		SoapClient.setOcsToken("");
		new Thread(){
			public void run() {
				Parameter.set("SickLogin", "false");
				int res = SoapClientJustLogin.logout(user, Parameter.getTerminalId());
				Log.i(TAG, "DefaultParam user is :"+DefaultParam.user+"Parameter.getUser() = "+user+",Parameter.getTerminalId() = "+Parameter.getTerminalId()+",res = "+res);
			};
		}.start();
		
		finish();
	}
	
	//退出登录
		private void logout() {
			mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Checked once, before the request starts.
					if (mIsRunThread) {
						int res;
						Parameter.set("SickLogin", "false");
						res = SoapClientJustLogin.logout(Parameter.getUser(), Parameter.getTerminalId());
						Log.i(TAG, "Parameter.getUser() = "+Parameter.getUser()+",Parameter.getTerminalId() = "+Parameter.getTerminalId()+",res = "+res);
						// Both 200 and 401 count as a completed logout, and arg2 = 3 tells
						// handlerMessage to finish the screen before showing the toast.
						// SoapErrorPrompt.errorLogout turns any other code into the message text.
						if (res != 200 && res != 401) {
							Message message = Message.obtain();
							message.what = MSG_TOAST;
							message.arg1 = 0;
							message.obj = SoapErrorPrompt.errorLogout(res);
							mHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = MSG_TOAST;
							message.arg1 = 0;
							message.arg2 = 3; //3 退出页面
							message.obj = getString(R.string.logout_success);
							mHandler.sendMessage(message);
						}
						mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
					}
				}
			}).start();

		}

	 private void handlerMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LOADING:
				// Show and dismiss are wrapped so that an exception from the dialog, for example
				// once its window is gone, is swallowed.
				try {
					mDialogProgress.show();
				} catch (Exception e) {
				}
				break;
			case MSG_HIDE_LOADING:
				try {
					mDialogProgress.dismiss();
				} catch (Exception e) {
				}
				break;
			case MSG_TOAST:
				// An arg2 of 3 closes the screen; arg1 is passed to ToastUtils along with the
				// text.
				if (msg.arg2 == 3){
					finish();
				}
				ToastUtils.getInstance().show( (String)msg.obj, msg.arg1);
				break;
			case MSG_USERINFO:
				if (EditUserInfoManager.info != null) {
					if (!TextUtils.isEmpty(EditUserInfoManager.info.getNickName())) {
						mTextView2.setText(EditUserInfoManager.info.getNickName());
					}

					// A photo URL in the reloaded record is displayed and reported as a successful
					// change. A record without one clears the image and reports failure, and so
					// does a null record.
					if (!TextUtils.isEmpty(EditUserInfoManager.info.getPhoto())) {
						ImageLoader.getInstance().displayImage(
								EditUserInfoManager.info.getPhoto(), mImageView,
								ImageDisplayCfg.getPhoto());
						Toast.makeText(this, "修改头像成功", Toast.LENGTH_SHORT).show();
					} else {
						ImageLoader.getInstance().displayImage("", mImageView,
								ImageDisplayCfg.getPhoto());
						Toast.makeText(this, "修改头像失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "修改头像失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_USERINFO_FAIL:
				Toast.makeText(this, "修改头像失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onDestroy() {
			mIsRunThread  = false;
			if (mHandler != null){
				// Passing null removes every pending message and callback, so no queued update
				// reaches the views after destruction.
				mHandler.removeCallbacksAndMessages(null);
			}
			super.onDestroy();
		}

		/**
		 * Holds the activity only weakly, so messages still in the queue do not keep a finished
		 * activity in memory.
		 */
		private static class NoLeakHandler extends Handler {
	        private WeakReference<EditUserInfoActivity> mActivity;
	 
	        public NoLeakHandler(EditUserInfoActivity activity) {
	            mActivity = new WeakReference<EditUserInfoActivity>(activity);
	        }
	 
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            if(mActivity != null){
	            	mActivity.get().handlerMessage(msg);
	            }
	        }
	    }
	 
}
