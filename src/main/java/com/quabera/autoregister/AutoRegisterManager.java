/*
 * Runs automatic registration and login in the background. It fetches an access token from the
 * SMPL service, registers the device by IMSI and serial, and logs in over SOAP with the user ID
 * and password the registration returns. A failed step yields null, "" or "error", and the chain
 * stops there. A successful login stores credentials and flags in Parameter, sends the
 * AUTO_LOGIN_SUCCESS broadcast, and starts upload-server, subscription, user-change and
 * multiscreen setup. The Context stored by init is shared with loginDeal, which falls back to
 * ToastUtils' context when none was set.
 */
package com.quabera.autoregister;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.upload.media.config.UploadManager;
import com.base.util.JsonUtils;
import com.base.util.ToastUtils;
import com.base.util.TelephoneUtils;
import com.base.util.HttpUtils;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.quabera.base.multiscreen.MultiscreenUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class AutoRegisterManager {

	private static final String TAG = "AutoRegisterManager";
	public static final int REQ_SUCCESS_STATUS = 100;
	/**
	 * Broadcast action sent by loginDeal only after a login that returned status 200.
	 */
	public static final String AUTO_LOGIN_SUCCESS = "com.privenor.niceplay.uhd.autologin.suc";
	/**
	 * Set by init; loginDeal may replace a null value with ToastUtils' context.
	 */
	private Context context;
	
	public static final String LOCAL_USER = "0";
	
	/**
	 * 自动注册及登陆入口
	 * @param context
	 */
	public void init(Context context){
		this.context = context;
		// Runs the chain on a newly created five-thread pool, so init returns before any network
		// call is made.
		new AutoRegisterTask().executeOnExecutor(Executors.newFixedThreadPool(5));
	}
	
	/**
	 * Its result is "" when the token or registration step fails, otherwise loginDeal's "0" or
	 * "error"; onPostExecute does nothing with it.
	 */
	private class AutoRegisterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// 1.请求 token
			Log.i(TAG, "----------request smpl start---------");
			Log.i(TAG, "start request token: "+System.currentTimeMillis());
			TokenBean token = getSMPLToken();
			Log.i(TAG, "end request token: "+System.currentTimeMillis());
			// Registration is attempted only with a token whose access_token is non-null;
			// otherwise the task ends with "".
			if(token!=null && token.getAccess_token()!=null){
				// 2.使用token请求注册
				String imsi = TelephoneUtils.getImsi(context);
				// The hardware serial is sent as the terminal ID of the register request.
				String device_serial = Build.SERIAL;
				
                Log.i(TAG, "start request autoRegister: "+System.currentTimeMillis());
				UserInfoBean userInfo = autoUserRegister(token.getAccess_token(),imsi,device_serial);
				Log.i(TAG, "end request autoRegister: "+System.currentTimeMillis());

				// Stays "" when registration returns no user, so no login is tried.
				String nmpLogin = "";
				if(userInfo!=null){
					Log.i(TAG, "get UserInfo userId: " + userInfo.getUserId());
					// 3.登陆
					Log.i(TAG, "start login: "+System.currentTimeMillis());
					nmpLogin = loginDeal(userInfo.getUserId(),userInfo.getPassword());
					Log.i(TAG, "end login : "+System.currentTimeMillis());
				}
				
				return nmpLogin;
			}
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Logs in with the given credentials plus terminal details from Parameter. Only a non-null
	 * response with status 200 counts as success and returns "0"; any other case returns "error"
	 * and changes no stored parameters.
	 */
	public String loginDeal(String vodTVUserId,String vodTVPWd){

		Log.i(TAG, "-----start to login-----");
		
		SoapClient.SoapResponse response = SoapClientJustLogin.login(vodTVUserId,// 用户名
				vodTVPWd, // 密码
				Parameter.getTerminalId(),// 终端id
				Parameter.getTerminalType(), // 终端类型
				Parameter.getMac(), // MAC
				"" + Parameter.getNetMode(), // 网络制式
				Parameter.getSoftVer(), // 软件版本
				Parameter.getHardVer(), // 硬件版本
				Parameter.getEpg()); // EPG类型
		
		Log.i(TAG, "end login : "+System.currentTimeMillis());
		
		if (response != null && 200 == response.statusCode) {
			// 解析NMP命令
			if (response.body != null && !response.body.isEmpty()) {
				// NMP commands are parsed only from a non-empty response body.
				SoapClientJustLogin.parseNmpCommand(response.body,Parameter.get("terminal_id"), Parameter.get("user"));
			}
			
			// 发送自动登录成功广播
			if (context == null) {
				// Lets loginDeal still broadcast when it is called without init having set a
				// context.
				context = ToastUtils.getInstance().getContext();
			}
			if (context != null) {
				context.sendBroadcast(new Intent(AUTO_LOGIN_SUCCESS));
			}
			
			Log.i(TAG, "loginDeal parameter save"+System.currentTimeMillis());
			
			Log.i(TAG,"auto register after login user is Local: "+response.isLocal);
			
			// 保存服务器返回的本地化参数
			if(response.isLocal!=null && !"".equals(response.isLocal)) Parameter.setIsLocal(true,response.isLocal);

			// 设置用户名密码
			Parameter.setUser(false, vodTVUserId);
			Parameter.setPassword(false, vodTVPWd);
			Parameter.setUserInput(false, vodTVUserId);
			Parameter.setPasswordInput(false, vodTVPWd);
			// 设置是否自动登陆
			Parameter.setAutoLogin(false, true);
			Parameter.setRememberPassword(false, true);
			Parameter.setIsLogin(true, true);
			MyApplication.isReLogined = true;
			
			UploadManager.fetchUploadServer(vodTVUserId);
			// 按类别订阅“所有”
			SoapClient.subscribe(vodTVUserId,"PALL_0",true);

			MyApplication.UserChange(context);
			
			// GetServer runs before getStbid, and the returned STB ID is stored only when
			// non-empty.
			MultiscreenUtil.GetServer(Parameter.getUser(), Parameter.getMultiStbId());
			String stbid = MultiscreenUtil.getStbid(Parameter.getUser());
			if(stbid!=null && !TextUtils.isEmpty(stbid)) Parameter.setMutiStbId(true, stbid);
			
			Log.i(TAG, "loginDeal data deal finish "+System.currentTimeMillis());
			
			return "0";
		}else{
			if(response!=null) Log.i(TAG, "loginDeal fail: "+response.statusCode);
			else Log.i(TAG, "loginDeal fail:  SoapResponse null");
		}
		return "error";
	}

	/**
	 * Builds the token URL by appending a query to Parameter.getSmpl(). A literal "timeout" reply,
	 * a code other than 100, or any exception leaves the result null.
	 */
	public static TokenBean getSMPLToken(){
		TokenBean tokenBean = null;
		String urlSmpl = Parameter.getSmpl()+"token?granttype=client_credential&clientid=APPID&secret=APPSECRET";
		
		Log.i(TAG, "getSMPLToken req Url "+urlSmpl);
		
		try {
			
			Log.i(TAG, "getSMPLToken start Url: "+urlSmpl);
			
			String result = HttpUtils.request(urlSmpl, null);

			if("timeout".equals(result)){
				Log.i(TAG, "getSMPLToken Timeout ");
			}else{
				Log.i(TAG, "getSMPLToken end");

				SmplResultObject smplObject = JsonUtils.fromJson(result, SmplResultObject.class);
				Log.i(TAG,"SmplResultObject request state: "+ smplObject.getCode());

				if(smplObject!=null && 100 == smplObject.getCode()){
					// The data field is turned back into a string with toString and parsed a
					// second time as a TokenBean.
					tokenBean = JsonUtils.fromJson(smplObject.getData().toString(),TokenBean.class);
					Log.i(TAG,"tokenbean token received: "+ (tokenBean != null && tokenBean.getAccess_token() != null));
				}
			}
			
		} catch (Exception e) {
			Log.i(TAG,"getSMPLToken exception: "+ e.toString());
		}
		
		return tokenBean;
	}
	
	
	/**
	 * Posts the IMSI and serial as JSON with the token in an ACCESS_TOKEN header. It returns the
	 * parsed user on code 100 with non-null data and null in every other case, including
	 * exceptions.
	 */
	public static UserInfoBean autoUserRegister(String token,String imsi,String serial){
		String urlSmpl = Parameter.getSmpl()+"users/register";
		
		UserInfoBean userBean = null;
		
		Log.i(TAG, "autoUserRegister req Url "+urlSmpl);
		
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Passed to HttpUtils.post as the third argument together with the token.
			params.put("Content-type", "application/json");
			params.put("ACCESS_TOKEN", token);
			
			// An empty or null IMSI returns null before any request is sent.
			if(TextUtils.isEmpty(imsi)){
				Log.i(TAG, "autoUserRegister start: imsi is null return");
				return userBean;
			}
			
			RegisterParams registerParam = new RegisterParams();
			registerParam.setImsi(imsi);
			registerParam.setTerminalId(serial);
			
			String jsonStr = JsonUtils.toJson(registerParam);
			
			Log.i(TAG, "autoUserRegister start: serial: "+serial);
			
			String result = HttpUtils.post(urlSmpl, jsonStr, params);
			
			Log.i(TAG, "autoUserRegister result received");
			
			SmplResultObject smplObject = JsonUtils.fromJson(result, SmplResultObject.class);
			Log.i(TAG, "autoUserRegister SmplResultObject request state: "+ smplObject.getCode());
			
			if(smplObject!=null && 100 == smplObject.getCode() && smplObject.getData()!=null){
				return JsonUtils.fromJson(smplObject.getData().toString(),UserInfoBean.class);
			}
		} catch (Exception e) {
			Log.i(TAG,"autoUserRegister exception: "+ e.toString());
		}
		
		return null;
	}
	
}
