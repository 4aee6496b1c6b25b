/*
 * Resets a forgotten password by phone: validates the form, requests a verification code, and runs
 * a 60-second countdown that blocks new requests, then submits the number, new password and code.
 * Network calls run on worker threads. Countdown resets go through MSG_FINISH_TICKING on mHandler,
 * which restores the request button. mTicking and mRegistering stop duplicate code requests and
 * submissions, and the inherited mRunning flag drops late results and ticks once the screen
 * closes.
 */
package com.quabera.ui.me;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.base.application.ActivityBase;
import com.base.error.ErrorCode;
import com.base.util.InputCheck;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.soap.SoapClient;
import com.quabera.main.ui.UpLine;
import com.privenor.jxysj.util.SharedPreferenceUtil;
import com.privenor.niceplay.jxysj.R;

public class ForgetPwdActivity extends ActivityBase implements View.OnClickListener{

	private final String TAG = "ForgetPwdActivity"; 
	
	private View			mVUpLine = null;
	private EditText		mVedtMobile = null;
	private EditText		mVedtPwd1 = null;
	private EditText		mVedtPwd2 = null;
	private EditText		mVedtCode = null;
	private Button			mVBtnCodeGet = null;
	private Button			mBtnVerify = null;
	
	/**
	 * True from a code request until MSG_FINISH_TICKING is handled; getcode starts no request
	 * while it is set.
	 */
	private boolean			mTicking = false;
	/**
	 * True while a reset request is in flight; cleared when the result arrives while the screen is
	 * still running.
	 */
	private boolean 		mRegistering = false;
	private CountDownTimer mCountDownTimer = null;
	private LoadingDialog		mDialogProgress = null;
	
	private static final int MSG_FINISH_TICKING = 1003;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		// Set first so that worker threads and timer ticks started later see the screen as
		// running.
		mRunning = true;
		setContentView(R.layout.ysj_forget_pwd_activity);
		
		mVedtMobile = (EditText)findViewById(R.id.mobile);
		mVedtPwd1 = (EditText)findViewById(R.id.pwd1);
		mVedtPwd2 = (EditText)findViewById(R.id.pwd2);
		mVedtCode = (EditText)findViewById(R.id.code);
		
		mVBtnCodeGet = (Button)findViewById(R.id.code_get);
		mBtnVerify = (Button) findViewById(R.id.btn_verify_time);
		
		mVUpLine = findViewById(R.id.up_line);		
		new UpLine(mVUpLine, this).mTxtVText.setText(getString(R.string.ysj_login_forget_password_title));
		// 60000 ms in 1000 ms steps gives about one tick per second for a minute.
		mCountDownTimer = new MyCountDownTimer(60000, 1000);
		super.onCreate(savedInstanceState);
	}
	
	private void showLoading(boolean show) {
		if (show) {
			// Built on the first show and reused afterwards.
			if(mDialogProgress==null){
				mDialogProgress = LoadingDialog.create(this, "", true, true, R.drawable.ysj_highlight_spinner, null);
				mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				WindowManager.LayoutParams lp = mDialogProgress.getWindow().getAttributes();
				lp.verticalMargin = -0.12f;
				mDialogProgress.getWindow().setAttributes(lp);	
			}
			mDialogProgress.show();
		} else {
			if (mDialogProgress != null)
				mDialogProgress.dismiss();
		}
	}
	

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise write to views after destruction.
		mCountDownTimer.cancel();
		mRunning = false;
		super.onDestroy();
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shared reset for the timer's end and for failed requests: clears the flag, swaps the
			// countdown label back for the request button and stops the timer, so a new code can
			// be requested.
			case MSG_FINISH_TICKING:
				mTicking = false;
				mVBtnCodeGet.setVisibility(View.VISIBLE);
				mBtnVerify.setVisibility(View.GONE);
				mVBtnCodeGet.setText(R.string.ysj_register_get_refication_code_hint);
				mCountDownTimer.cancel();
				break;
				
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.forget_pwd) {
			String mobile = mVedtMobile.getText().toString();
			String code = mVedtCode.getText().toString();
			String pwd1 = mVedtPwd1.getText().toString();
			String pwd2 = mVedtPwd2.getText().toString();
			
			// Checks run in this order and only the first failure is shown: empty number, empty
			// code, either password empty, invalid number, passwords differ, password rejected by
			// InputCheck.
			if (TextUtils.isEmpty(mobile)){
				ToastUtils.getInstance().showRes( R.string.ysj_input_number_null,true);
			}else if (TextUtils.isEmpty(code)){
				ToastUtils.getInstance().showRes( R.string.ysj_input_code_null,true);
			} else if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
				ToastUtils.getInstance().showRes( R.string.user_empty_pwd,true);
			} else if ( !InputCheck.isPhoneNumber(mobile) ) {
				ToastUtils.getInstance().showRes( R.string.user_inputhint_invalid_phone,true);
			} else if ( !pwd1.equals(pwd2) ) {
				ToastUtils.getInstance().showRes( R.string.user_pwd_not_same,true);
			} else if ( !InputCheck.isValidPassword(pwd1)) {
				ToastUtils.getInstance().showRes( R.string.user_invalid_pwd2,true);
			} else {
				forget( mobile, pwd1, code);
			}
			
		} else if (id == R.id.code_get) {
			final String mobile = mVedtMobile.getText().toString();
			// An empty number is ignored without any message.
			if( TextUtils.isEmpty(mobile) ){
			} else if( !InputCheck.isPhoneNumber(mobile) ){
				ToastUtils.getInstance().showRes( R.string.user_inputhint_invalid_phone,true);
			} else {
				// The countdown label replaces the request button before the request is sent.
				mVBtnCodeGet.setVisibility(View.GONE);
				mBtnVerify.setVisibility(View.VISIBLE);
				getcode( mobile);
			}
		} else if (id == R.id.left) {
			mRunning = false;
			finish();
		} 
	}

	private void getcode(final String mobile) {
		showLoading(true);
		// The countdown starts before the server answers, so even a slow request blocks a second
		// one.
		if (mTicking == false) {
			mTicking = true;
			mCountDownTimer.start();
			new Thread( new Runnable() {
				@Override
				public void run() {
					int res = -1;				
					res = SoapClient.getPhoneCode(mobile);
					
					showLoading(false);
					if (res == 200) {
						ToastUtils.getInstance().showRes( R.string.ysj_get_code_success,true);
					}else if(res == -1001){
						long remainTime = SharedPreferenceUtil.getRemainingSeconds(ForgetPwdActivity.this, "pre_time", "key_time");
						String prompt = SoapClient.getCodeHint(ForgetPwdActivity.this, remainTime);
						ToastUtils.getInstance().show(prompt, 0);
						mHandler.sendEmptyMessage(MSG_FINISH_TICKING);
					} else {
						mHandler.sendEmptyMessage(MSG_FINISH_TICKING);
 						ToastUtils.getInstance().showRes( R.string.ysj_screen_whiteget_code_fail,true);
					}
				}
			}).start();
		}
	}

	private void forget( final String mobile, final String pwd, final String code) {
		showLoading(true);
		if (mRegistering == false) {
			mRegistering = true;
			new Thread( new Runnable() {
				@Override
				public void run() {
					int res = -1;
					res = SoapClient.forgetPwd(mobile, pwd, code);
					// Once the screen has stopped, the result is dropped without touching the
					// dialog or the flag.
					if (mRunning) {
						showLoading(false);
						// A 200 closes the screen; any other code resets the countdown and shows
						// the hint ErrorCode maps it to.
						if (res == 200) {
							ToastUtils.getInstance().showRes( R.string.forget_success,true);
							finish();
						} else {
	 						mHandler.sendEmptyMessage(MSG_FINISH_TICKING);
							ToastUtils.getInstance().show(ErrorCode.getErrorHint(res),true);
						}
						mRegistering = false;
					}
				}
			}).start();
		}
	}

	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mRunning) {
				// Integer division gives whole seconds: 59500 ms shows 59 followed by the label
				// text, while anything under 1000 ms gives 0 and triggers the reset instead.
				if(millisUntilFinished / 1000>0){
					mBtnVerify.setText(millisUntilFinished / 1000 +getResources().getString(R.string.ysj_screen_whitecould_get_code));
				} else {
					mHandler.sendEmptyMessage(MSG_FINISH_TICKING);
				}
			}else{
				// A tick after the screen has stopped cancels the timer.
				mCountDownTimer.cancel();
			}
		}

		@Override
		public void onFinish() {
			// Posts the same reset that a failed request uses.
			mHandler.sendEmptyMessage(MSG_FINISH_TICKING);
		}
	}
	
}
