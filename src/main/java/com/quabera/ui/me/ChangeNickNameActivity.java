/*
 * Lets the user edit their nickname and submits it on a background thread. onCreate fills the
 * field from EditUserInfoManager.info, or from UserInfoSharePerfer when that nickname is empty.
 * The confirm click trims and checks the text, shows the loading dialog and calls changeNickName.
 * The worker posts message 1 on success or 2 on failure to mHandler, which hides the dialog, shows
 * a toast and finishes the activity.
 */
package com.quabera.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.userinfo.EditUserInfoManager;
import com.jalnotor.sdk.userinfo.UserInfoSharePerfer;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

public class ChangeNickNameActivity extends ActivityBase implements View.OnClickListener{

	private View mVUpLine = null;//顶部状态栏
	private EditText mNickName = null;//用户昵称
	private ImageView clearImg=null;
	private Button btnConfirm=null;
	private LoadingDialog mDialogProgress = null;// 等待转圈的提示框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_change_nick_name_activity);
		
		mVUpLine = findViewById(R.id.up_line);
		mNickName = (EditText) findViewById(R.id.nick_name);
		clearImg=(ImageView) findViewById(R.id.search_include_image);
		
		mVUpLine=findViewById(R.id.up_line);
		new UpLine(mVUpLine, this).mTxtVText.setText("设置昵称");
		
		clearImg.setOnClickListener(this);
		
		btnConfirm=(Button) findViewById(R.id.change_nick_name);
		btnConfirm.setOnClickListener(this);
		//设置原始的昵称
		if(EditUserInfoManager.info != null){
			if(!TextUtils.isEmpty(EditUserInfoManager.info.getNickName())){
				mNickName.setText(EditUserInfoManager.info.getNickName());
			}else if(!TextUtils.isEmpty(UserInfoSharePerfer.getNickName())){
				mNickName.setText(UserInfoSharePerfer.getNickName());
			}
		}
		
		// Created without a Looper argument, so it is bound to the main thread running onCreate;
		// messages sent from the worker thread are handled there, where toasts, dialog dismissal
		// and finish must run.
		mHandler =new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(ChangeNickNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					showLoading(false);
					finish();
					break;
				case 2:
					Toast.makeText(ChangeNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					showLoading(false);
					finish();
					break;

				default:
					break;
				}
			};
		};
		super.setTopOnlineBG(R.id.root);

	}
	
	private Handler mHandler =null;
	//修改用户昵称
	public void changeNickName(final String nickName) {
		Thread thread = new Thread() {
			public void run() {
				boolean result = EditUserInfoManager.changeNickName(
						Parameter.getUser(), nickName, true);
				if (result) {
					
					// The nickname saved locally comes from the reloaded server info, not from the
					// typed text; if that reload returns null, nothing is saved but success is
					// still reported.
					EditUserInfoManager.info = EditUserInfoManager.getUserInfo(
							Parameter.getUser(), true);
					if(EditUserInfoManager.info != null){
						UserInfoSharePerfer.saveNickName(EditUserInfoManager.info.getNickName());
					}
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.change_nick_name:
			//检测昵称是否为空
			String nickName = mNickName.getText().toString().trim();
			if(TextUtils.isEmpty(nickName)){
				Toast.makeText(ChangeNickNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			}else{
				showLoading(true);
				changeNickName(nickName);
			}
			break;
		case R.id.left:
			finish();
			break;
		case R.id.search_include_image:
			mNickName.setText("");
			break;
		}
	}
	/***
	 * true为显示false为取消
	 * 
	 * @param flag
	 */
	private void showLoading(boolean flag) {
		if (flag) {
			if (mDialogProgress == null) {
				mDialogProgress = LoadingDialog.create(ChangeNickNameActivity.this,
						"", true, true, R.drawable.ysj_highlight_spinner,
						null);
				mDialogProgress
						.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);

				WindowManager.LayoutParams lp = mDialogProgress.getWindow()
						.getAttributes();
				// Offsets the dialog vertically by 0.12 of the window height.
				lp.verticalMargin = -0.12f;
				mDialogProgress.getWindow().setAttributes(lp);
			}
			if (!mDialogProgress.isShowing()) {
				mDialogProgress.show();
			}
		} else {
			if (mDialogProgress != null) {
				mDialogProgress.dismiss();
			}
		}
	}

	
}
