/*
 * Drives a phone-number and SMS-code sign-in screen. The user requests a code, which starts a
 * 60-second countdown, then submits the number and the code. A background thread calls
 * LoginUtil.login and posts the result to mHander as MSG_SMS_LOGIN. A code-100 reply that carries
 * a user id and password goes on to login(), which runs the SOAP login on another thread, stores
 * the credentials in Parameter and finishes the activity. The Handler is where worker threads and
 * the broadcast receiver hand results back to the UI thread.
 */
package com.quabera.me.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.MyApplication;
import com.base.http.HttpStatusMessages;
import com.base.upload.media.config.UploadManager;
import com.base.uplog.UplogManager;
import com.base.util.BarUtils;
import com.base.util.PhoneUtils;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.logs.LogsManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.userinfo.EditUserInfo;
import com.jalnotor.sdk.userinfo.EditUserInfoManager;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.ui.me.ForgetPwdActivity;
import com.privenor.jxysj.bean.LoginSuccessEvent;
import com.privenor.jxysj.util.LoginBeanSMS;
import com.privenor.jxysj.util.LoginUtil;
import com.privenor.niceplay.jxysj.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录界面
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener
{
    private final String TAG = "LoginActivity";

    /**
     * Handler message codes. MSG_SUCCESS, MSG_FAIL and MSG_DISMISS below use 1 to 3 and
     * MSG_FINISH_TICKING uses 1003, so every what value handled in handleMessage is distinct.
     */
    private static final int MSG_SHOW = 4;
    
    private static final int MSG_SMS_LOGIN = 5;
    
    private static final String SUC_STR = "success";

    private static final String DATA_STR = "data";

    private View mVUpLine;

    private EditText mVedtMobile;

    private EditText mVedtPwd;

    private TextView forgetTV;

    private TextView rememberTV;

    private CheckBox cb_savePwd;    
    private CheckBox cbAggre;
    
    private static final int REQUEST_CODE_2_REGISTER = 123;

    private static final int REQUEST_CODE_2_FORGET_PWD = 124;

    /**
     * Keeps login() from starting a second SOAP login thread. It is set before the thread starts
     * and cleared at the end of the thread's run.
     */
    private boolean mLogining = false;

    private LoadingDialog mDialogProgress = null;
    

    private Button mVBtnCodeGet = null;
    
    /**
     * Cleared in onDestroy and by the back button. MyCountDownTimer checks it on each tick and
     * cancels itself once it is false.
     */
    public boolean mRunning = false;
    
    /**
     * True from getcode() until MSG_FINISH_TICKING is handled. While it is set, further code
     * requests neither restart the timer nor send another request.
     */
    private boolean mTicking = false;
    private static final int MSG_FINISH_TICKING = 1003;

    private Button mBtnVerify;
    private CountDownTimer mCountDownTimer = null;

    private Handler mHander;

    private String accessToken;
    private SMSLoginReceiver smslogin;
    /**
     * Mirrors whether the loading dialog was last asked to show; showLoading writes it on each
     * call.
     */
    private boolean isLogining;
    
    private final static int MSG_SUCCESS = 0x01;
    private final static int MSG_FAIL = 0x02;
    private final static int MSG_DISMISS = 0x03;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mRunning = true;
        setContentView(R.layout.ysj_activity_login_jx);

        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));

        mVUpLine = findViewById(R.id.up_line);
        mVedtPwd = (EditText) findViewById(R.id.pwd);
        forgetTV = (TextView) findViewById(R.id.forget_pwd);
        rememberTV = (TextView) findViewById(R.id.tv_remember_pwd);
        cb_savePwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
        mVBtnCodeGet = (Button)findViewById(R.id.code_get);
        mVBtnCodeGet.setOnClickListener(this);
        mVedtMobile = (EditText) findViewById(R.id.mobile);
        mBtnVerify = (Button) findViewById(R.id.btn_verify_time);
        findViewById(R.id.tv_agreement).setOnClickListener(this);

            // Listens for the auto-registration result broadcasts and turns each into MSG_FAIL or
            // MSG_SUCCESS, so the toast and finish run on the Handler. It is unregistered in
            // onDestroy.
            smslogin = new SMSLoginReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.privenor.sms.regis.fail");
            intentFilter.addAction("com.privenor.niceplay.uhd.autologin.suc");
            registerReceiver(smslogin, intentFilter);

        // Created on the UI thread, so its messages are handled there. The worker threads in
        // onClick, getcode and login post here instead of touching views directly.
        mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case MSG_SUCCESS:
                    	showLoading(false);
                        ToastUtils.getInstance().show("自动注册成功", true);
                        finish();
                        break;
                    case MSG_FAIL:
                    	showLoading(false);
                        ToastUtils.getInstance().show("自动注册失败", true);
                        break;
                    case MSG_DISMISS:
                        showLoading(false);
                        break;
                    case MSG_SHOW:
                        showLoading(true);
                        break;
                    // Restores the get-code button and hides the countdown. Reached from the
                    // timer's last tick, from onFinish, or from a failed code request in getcode;
                    // cancelling the timer stops further ticks when the finish came early.
                    case MSG_FINISH_TICKING:
                        mTicking = false;
                        mVBtnCodeGet.setVisibility(View.VISIBLE);
                        mBtnVerify.setVisibility(View.GONE);
                        mVBtnCodeGet.setText(R.string.ysj_register_get_refication_code_hint);
                        mCountDownTimer.cancel();
                        break;
                    case MSG_SMS_LOGIN:
                        LoginBeanSMS loginbean = (LoginBeanSMS) msg.obj;
                        if(loginbean != null ){
                        	Log.i(TAG,"MSG_SMS_LOGIN:"+loginbean.toString());
                        	// Only code 100 with a non-empty user id and password continues to
                        	// login(), and its break skips the dismiss below so login() decides
                        	// the dialog state. Code -1012 shows the wrong-code toast. Any other
                        	// code, or a null bean, shows a failure toast and falls through to
                        	// hide the dialog.
                        	if(loginbean.getCode() == 100 ){
                        		LoginBeanSMS.DataBean databean = loginbean.getData();
                        		if(databean != null && !TextUtils.isEmpty(databean.getUserId())
                        				&& !TextUtils.isEmpty(databean.getPassword())){
                        			login(databean.getUserId(),databean.getPassword());
                        			break;
                        		}else{
                        			ToastUtils.getInstance().show("登录失败", true);
                        		}
	                        }else if(loginbean.getCode() == -1012){
                            	ToastUtils.getInstance().show("验证码不正确", true);
                            }else{
                            	ToastUtils.getInstance().show("失败", true);
                            }
                        }else{
                        	ToastUtils.getInstance().show("登录失败", true);
                        }
                        showLoading(false);
                        break;
                    default:
                        break;
                }
            }
        };

        // Persists the remember-password choice through Parameter.setSave each time the box
        // changes, including when tv_remember_pwd toggles it.
        cb_savePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton ischeck, boolean isCheck)
            {
                Parameter.setSave(isCheck);
            }
        });

        cbAggre = (CheckBox)findViewById(R.id.cb_agreement);

        findViewById(R.id.left).setOnClickListener(this);
        forgetTV.setOnClickListener(this);
        rememberTV.setOnClickListener(this);
        // 60 000 ms in total with a 1 000 ms interval, so the label counts whole seconds down from
        // about 60.
        mCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
    }
    
    /**
     * Updates the countdown label once a second while the activity runs. It triggers
     * MSG_FINISH_TICKING when the remaining whole seconds reach zero or the timer ends.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mRunning) {
                // Integer division drops the fraction: 5 999 ms left gives 5. Anything under 1 000
                // ms gives 0, which ends the countdown through the Handler instead of showing 0.
                long times = millisUntilFinished / 1000;
                if (times > 0) {
                    mBtnVerify.setText(millisUntilFinished / 1000 + getResources().getString(R.string.ysj_screen_whitecould_get_code));
                } else {
                    mHander.sendEmptyMessage(MSG_FINISH_TICKING);
                }
            } else {
                // Once the activity is no longer running, the timer stops itself rather than touch
                // the views.
                mCountDownTimer.cancel();
            }
        }
        @Override
        public void onFinish() {
            mHander.sendEmptyMessage(MSG_FINISH_TICKING);
        }
    }    
    
    /**
     * Refills the number and password fields from the last successful login when the saved flag
     * reads "true".
     */
    private void initSetPassword() {
        boolean isSaved = Parameter.get("saved").equals("true");
        if (isSaved) {
            cb_savePwd.setChecked(true);
            mVedtMobile.setText(Parameter.getUserSuccess()) ;
            mVedtPwd.setText(Parameter.getPasswordSuccess()) ;
        }
    }    
    
    /**
     * Creates the dialog on the first show and reuses it afterwards; the negative vertical margin
     * moves it up from the window centre. Showing it twice has no effect because isShowing is
     * checked, and hiding it before it exists does nothing.
     */
    private void showLoading(boolean show) {
        isLogining = show;
        if (show) {
            if (mDialogProgress == null) {
                mDialogProgress = LoadingDialog.create(this, "",
                        true, true, R.drawable.ysj_highlight_spinner,
                        null);
                mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                WindowManager.LayoutParams lp = mDialogProgress.getWindow()
                        .getAttributes();
                lp.verticalMargin = -0.12f;
                mDialogProgress.getWindow().setAttributes(lp);
            }
            if (!mDialogProgress.isShowing()) {
                mDialogProgress.show();
            }
        }
        else {
            if (mDialogProgress != null)
                mDialogProgress.dismiss();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Dismisses the dialog before the window goes away, then unregisters the receiver from
        // onCreate and stops the timer. Clearing mRunning also makes any late tick cancel the
        // timer.
        isLogining = false;
        showLoading(false);
        super.onDestroy();
            unregisterReceiver(smslogin);
        mCountDownTimer.cancel();
        mRunning = false;
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Checks for an empty number, then an empty code, then the number format, and shows one
        // toast for the first failure. Only a valid pair starts the network thread.
        if (id == R.id.login) {
            isLogining = true;
            final String mobile = mVedtMobile.getText().toString();
            final String pwd = mVedtPwd.getText().toString();
            if(TextUtils.isEmpty(mobile)){
                ToastUtils.getInstance().showRes(R.string.ysj_input_number_null, true);
            }else if (TextUtils.isEmpty(pwd)){
                ToastUtils.getInstance().show("请输入验证码", true);
            }else if (!PhoneUtils.isMobile(mobile)) {
                ToastUtils.getInstance().showRes(R.string.user_inputhint_invalid_phone, true) ;
            }else {
                showLoading(true);
                new Thread(){
                    @Override
                    public void run(){
                        // Runs on the worker thread. The result, which may be null, goes to the
                        // Handler as MSG_SMS_LOGIN to be handled on the UI thread.
                        LoginBeanSMS loginbean = LoginUtil.login(mobile,pwd);
                        Message message = new Message();
                        message.what = MSG_SMS_LOGIN;
                        message.obj = loginbean;
                        mHander.sendMessage(message);
                    }
                }.start();
            }
        } else if (id == R.id.code_get){
            final String mobile = mVedtMobile.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.getInstance().showRes(R.string.ysj_input_number_null, true);
            } else if (!PhoneUtils.isMobile(mobile)) {
                ToastUtils.getInstance().showRes(R.string.user_inputhint_invalid_phone, true);
            } else {
                // Swaps the get-code button for the countdown label before the request, so the
                // label is visible when the first tick arrives.
                mVBtnCodeGet.setVisibility(View.GONE);
                mBtnVerify.setVisibility(View.VISIBLE);
                getcode(mobile);
            }
        } else if (id == R.id.forget_pwd) {
            startActivityForResult(new Intent(this, ForgetPwdActivity.class), REQUEST_CODE_2_FORGET_PWD);
        } else if (id == R.id.left){
                // Cleared before finishing so a running countdown stops at its next tick.
                mRunning = false;
                finish();
        } else if (id == R.id.tv_remember_pwd){
            // Flipping the checkbox fires its change listener, which stores the choice.
            if (cb_savePwd.isChecked()) {
                cb_savePwd.setChecked(false);
            } else {
                cb_savePwd.setChecked(true);
            }
        } else if (id == R.id.image_qq || id == R.id.tv_qq_login) {
            isLogining = true;
            showLoading(true);
        } else if (id == R.id.tv_agreement) {
            startActivity(new Intent(LoginActivity.this, ActivityAgreement.class));
        }
    }


    /**
     * Starts the timer and the request only when no countdown is active. A repeat call while it is
     * ticking starts neither.
     */
    private void getcode(final String mobile){
        showLoading(true);
        if (!mTicking) {
            mTicking = true;
            mCountDownTimer.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int code = LoginUtil.getVerifyCode(mobile);
                    showLoading(false);
                    // A 200 leaves the countdown running. Any other result posts
                    // MSG_FINISH_TICKING so the get-code button comes back at once.
                    if (code == 200) {
                        ToastUtils.getInstance().showRes(R.string.ysj_get_code_success, true);
                    }else{
                        mHander.sendEmptyMessage(MSG_FINISH_TICKING);
                        ToastUtils.getInstance().showRes(R.string.ysj_screen_whiteget_code_fail, true);
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from the MSG_SMS_LOGIN branch with the user id and password returned by the SMS
     * check. The agreement box must be checked; otherwise it hides the dialog and stops.
     */
    private void login(final String mobile, final String pwd) {
        if (!cbAggre.isChecked()) {
            Toast.makeText(this, "请先同意服务协议！", Toast.LENGTH_SHORT).show();
            showLoading(false);
        } else {
            showLoading(true);
            if (!mLogining) {
                mLogining = true;
                new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                    	// Sends the credentials together with terminal and version details read
                    	// from Parameter. The call blocks, which is why it runs off the UI thread.
                    	SoapClient.SoapResponse response = SoapClientJustLogin.login(mobile, pwd, 
                                Parameter.getTerminalId(), Parameter.getTerminalType(), Parameter.getMac(), "" + Parameter.getNetMode(), 
                                Parameter.getSoftVer(), Parameter.getHardVer(), Parameter.getEpg());
                        // Only a non-null response with status 200 counts as success. The failure
                        // branch maps the status code to a message, or uses the generic
                        // login-failure text when no response came back.
                        if (response != null && 200 == response.statusCode) {
                            if (null != response.body && !response.body.isEmpty()) {
                                SoapClientJustLogin.parseNmpCommand(response.body, Parameter.get("terminal_id"), Parameter.get("user"));
                            }
                            Log.i(TAG, "user is Local: "+response.isLocal);
                            // The local flag is stored only when the response carries a non-empty
                            // value.
                            if(response.isLocal != null && !"".equals(response.isLocal)){
                              Parameter.setIsLocal(true,response.isLocal);
                            }

	                        // Records the mobile and password under each key Parameter keeps for
	                        // them, and marks the session as logged in with auto-login and
	                        // remember-password on.
	                        Parameter.setSuccessLoginInfo(mobile, pwd);
	                        Parameter.setUser(false, mobile);
	                        Parameter.setMobilePhone(false, mobile);
	                        Parameter.setPassword(false, pwd);
	                        Parameter.setUserInput(false, mobile);
	                        Parameter.setPasswordInput(false, pwd);
	                        Parameter.setAutoLogin(false, true);
	                        Parameter.setRememberPassword(false, true);
	                        Parameter.setIsLogin(true, true);
	                        
	                        // 获取接口更新用户信息
	                        EditUserInfo mEditUserInfo = EditUserInfoManager.getUserInfo(Parameter.getUser(), true); 
	                        // Keeps the previous cached user info when the fetch returns null.
	                        if (mEditUserInfo != null) {
	                            EditUserInfoManager.info = mEditUserInfo;
	                        }
	                        
	                        // The dialog is hidden through the Handler because this code runs on
	                        // the worker thread.
	                        mHander.sendEmptyMessage(MSG_DISMISS);
	                        MyApplication.isReLogined = true;
	                        ToastUtils.getInstance().showRes(R.string.login_success, true);
	
	                        // Tells other subscribers that a login happened before this screen
	                        // closes.
	                        EventBus.getDefault().post(new LoginSuccessEvent());
	                        
	                        // finish() only schedules the close, so the uploads, multiscreen
	                        // lookups and log reports that follow still run on this thread.
	                        finish();
	                        MyApplication.UserChange(getApplicationContext());
	                        LogsManager.getInstance().sendActionLogin();
                            // 上传日志
                            UploadManager.fetchUploadServer(mobile);
                            
                            // 多屏互动，获取服务器IP
                            MultiscreenUtil.GetServer(Parameter.getUser(), Parameter.getMultiStbId());
                            // 多屏互动登录获取stbID
                            String stbid = MultiscreenUtil.getStbid(Parameter.getUser());
                            // Stores the multiscreen id only when one was found.
                            if (null != stbid && !TextUtils.isEmpty(stbid)) {
                            	Parameter.setMutiStbId(true, stbid);
                            }
	                        
	                        // 统计日志上报
                            LogsManager.getInstance().sendActionLogin();
                            // uplog 日志上报
                            UplogManager.sendLogin(Parameter.getUser(), mobile);
                        } else {
                            mHander.sendEmptyMessage(MSG_DISMISS);
                            ToastUtils.getInstance().
                                showRes(null == response ? R.string.login_fail : HttpStatusMessages.getMessageRes(response.statusCode), true);
                        }
                        // Cleared after either outcome so the next login() call can start a new
                        // thread.
                        mLogining = false;
                    }
                }).start();
            }
        }
    }
    
    /**
     * Receives the auto-registration broadcasts registered in onCreate and forwards each action to
     * the Handler. The Handler shows the toast and, on success, closes the screen.
     */
    class SMSLoginReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.privenor.sms.regis.fail".equals(action)) {
                Log.i(TAG, "sms regis fail");
                mHander.sendEmptyMessage(MSG_FAIL);
            } else if ("com.privenor.niceplay.uhd.autologin.suc".equals(action)) {              
                Log.i(TAG, "sms regis success");
                mHander.sendEmptyMessage(MSG_SUCCESS);
            }
        }        
    }

}
