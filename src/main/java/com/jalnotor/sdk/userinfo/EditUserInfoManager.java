/*
 * Makes the user-profile calls to the web service: getting a token, changing nickname and photo,
 * reading user info and VIP product info. The token lives in the static mToken. The nickname and
 * user-info calls fetch a token when it is empty and send it as the ACCESS_TOKEN header. On code
 * -3 they refresh the token and retry once, passing isNeedReRequest=false so there is no second
 * retry. innit loads user info on a background thread into the static info. changePhoto compresses
 * through BitmapManager and hands the multipart upload to EditUserInfoManagerDetail.
 */
package com.jalnotor.sdk.userinfo;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.HttpUtils;
import com.base.util.JsonUtils;
import com.base.util.ToastUtils;
import com.google.gson.Gson;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.quabera.autoregister.SmplResultObject;
import com.quabera.autoregister.TokenBean;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditUserInfoManager {
	public static final int REQ_SUCCESS_STATUS = 100;
	public static final int REQ_TOKEN_UNUESED = -3;
	public static final int REQ_FORBID = -9;// 被禁用
	public static final String TAG = "UserInfoManager";
	/**
	 * Shared across threads; innit replaces it from a worker thread without synchronization.
	 */
	public static EditUserInfo info = new EditUserInfo();

	/**
	 * Stays empty until getToken succeeds; each successful getToken overwrites it.
	 */
	public static String mToken = "";
	
	/**
	 * Returns at once; info is updated later, when the background request finishes.
	 */
	public static void innit(final String userId){
		new Thread(){
			public void run() {
				EditUserInfo tmpInfo = getUserInfo(userId,true);
				if(tmpInfo!=null){
					info = tmpInfo;
				}
			};
		}.start();
	}

	/**
	 * Returns "" on any exception or non-100 code, and mToken then keeps its previous value.
	 */
	public static String getToken() {
		String url = "https://" + SoapClient.getSMPAPIHttps()
				+ "/smpapi/token/v2?clientid=YOUR_CLIENT_ID&secret=YOUR_CLIENT_SECRET";
		try {
			String result = HttpUtils.get(url);
			Log.i(TAG, "getSMPLToken end");
			SmplResultObject obj = JsonUtils.fromJson(result,
					SmplResultObject.class);
			if (obj != null && 100 == obj.getCode()) {
				TokenBean tokenbean = JsonUtils.fromJson(obj.getData()
						.toString(), TokenBean.class);
				Log.i(TAG, "tokenbean token: ");
				mToken = tokenbean.getAccess_token();
				return mToken;
			}
		} catch (Exception e) {
			Log.i(TAG, "getSMPLToken exception: " + e.toString());
		}
		
		return "";
	}

	/**
	 * 修改用户头像
	 * 
	 * @param photoPath
	 * @return
	 */
	public static boolean changePhoto(String photoPath) {
		// The compressed copy in the cache is uploaded, not the original file.
		String smaillPath = BitmapManager.getSaveSmallPath(photoPath);

		String url = "https://" + SoapClient.getSMPAPIHttps()
				+ "/smpapi/users/v2/saveUserPhoto";
		boolean result = EditUserInfoManagerDetail.changeUserPhoto(url,
				smaillPath, getToken());
		return result;
	}

	/**
	 * 修改用户别名
	 * 
	 * @param userId
	 * @param nickName
	 * @return
	 */
	public static boolean changeNickName(String userId, String nickName, boolean isNeedReRequest) {
		boolean result = false;
		try {
			// getToken's return value is not used here; the header reads mToken, which stays empty
			// if the fetch failed.
			if(TextUtils.isEmpty(mToken)){
				getToken();
			}
			String requestUrl = "https://" + SoapClient.getSMPAPIHttps()
					+ "/smpapi/users/v2/modifyName";

			Log.i(TAG, "requestUrl : " + requestUrl);

			Map<String, String> head = new HashMap<String, String>();
			head.put("Content-type", "application/json");
			head.put("ACCESS_TOKEN", mToken);
			JSONObject params = new JSONObject();
			params.put("userId", userId);
			// The nickname is URL-encoded before being put in the JSON, e.g. "a b" becomes "a+b";
			// parseToInfo decodes it on the way back.
			String nickName1 = URLEncoder.encode(nickName, "UTF-8");
			params.put("nickName", nickName1);

			String result1 = HttpUtils.post(requestUrl, params.toString(), head);

			Log.i(TAG, "result : " + result1);

			if (!TextUtils.isEmpty(result1)) {
				JSONObject json = new JSONObject(result1);
				int status = json.optInt("code");
				String msg = json.optString("message");

				Log.i(TAG, "changeNickName msg :" + msg);
				// result stays false for any other code, an empty response or an exception.
				if (status == REQ_SUCCESS_STATUS) {// 操作成功了
					result = true;
				} else if (REQ_FORBID == status) {// 权限不足
					// 用户被禁用
					ToastUtils.getInstance().show(msg, false);
				}else if(status == REQ_TOKEN_UNUESED && isNeedReRequest){
					getToken();
					// The retry passes false, so a second -3 ends with false instead of recursing
					// again.
					return changeNickName(userId, nickName, false);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "changeNickName e:" + e.toString());
		}
		
		return result;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @return
	 */
	public static EditUserInfo getUserInfo(String userId, boolean isNeedReRequest) {
		// This default empty object is returned on any failure, so callers get an object rather
		// than null.
		EditUserInfo info = new EditUserInfo();
		try {
			if(TextUtils.isEmpty(mToken)){
				getToken();
			}
			String requestUrl = "https://" + SoapClient.getSMPAPIHttps()
					+ "/smpapi/users/listUser";

			Log.i(TAG, "requestUrl : " + requestUrl);

			Map<String, String> head = new HashMap<String, String>();
			head.put("Content-type", "application/json");
			head.put("ACCESS_TOKEN", mToken);
			JSONObject params = new JSONObject();
			params.put("userId", userId);

			String result = HttpUtils.post(requestUrl, params.toString(), head);

			Log.i(TAG, "getUserInfo result : " + result);

			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int status = json.optInt("code");
				String msg = json.optString("message");

				Log.i(TAG, "getUserInfo msg :" + msg);
				if (status == REQ_SUCCESS_STATUS) {// 操作成功了
					JSONObject dataJson = json.optJSONObject("data");
					// A response without "data" throws here; the catch logs it and the empty info
					// is returned.
					JSONObject userjson = dataJson.optJSONObject("user");
					info = parseToInfo(userjson);
				}else if(status == REQ_TOKEN_UNUESED && isNeedReRequest){
					getToken();
					info = getUserInfo(userId,false);
				} 
			}
		} catch (Exception e) {
			Log.e(TAG, "changeNickName e:" + e.toString());
		}
		
		return info;
	}

	/**
	 * optString gives "" for missing keys; if decoding throws, photo is left unset.
	 */
	private static EditUserInfo parseToInfo(JSONObject json) {
		EditUserInfo bean = new EditUserInfo();
		try {
			bean.setUserId(json.optString("userId"));
			bean.setNickName(URLDecoder.decode(json.optString("nickName"),
					"UTF-8"));
			bean.setPhoto(json.optString("photo"));

		} catch (Exception e) {
			Log.e(TAG, "parseToInfo e " + e.toString());
		}

		return bean;
	}
	
	/**
	 * 获取vip信息
	 * @return
	 */
	public static VipInfoBean getVipInfo(){
		VipInfoBean infoBean = null;
		// Skipped, returning null, when the current user equals the default user; any failure
		// below also yields null.
		if (!DefaultParam.user.equals(Parameter.getUser())) {
			try {
				String requestUrl = "https://" + SoapClient.getSMPAPIHttps()
						+ "/smpapi/users/order/findProduct?userId="+Parameter.getUser()
						;

				Log.i(TAG, "requestUrl : " + requestUrl);

			
				String result = HttpUtils.get(requestUrl);

				Log.i(TAG, "getUserInfo result : " + result);

				if (!TextUtils.isEmpty(result)) {
					// The whole response body is mapped straight onto VipInfoBean.
					infoBean = new Gson().fromJson(result, VipInfoBean.class);
				}
			} catch (Exception e) {
			}
		}
		return infoBean;
	}
}
