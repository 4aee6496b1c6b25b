package com.privenor.ugc.activity;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.HttpUtil;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.children.data.Comment;
import com.privenor.children.data.CommentListBean;
import com.privenor.children.data.UserBean;
import com.privenor.ugc.beans.SingUpBean;
import com.privenor.ugc.beans.ResultBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUtil {
	
	/**
	 * Tag passed to every Log call in this class.
	 */
	public static final String LOG_TAG = "SignUpUtil";

	/**
	 * 获取评论列表
	 * http://ip:8080/epgx/media/comments/listActivity?mediaId=mediaId&columnID=columnId&columnType=columnType&pageindex=pageindex&pagesize=pagesize
	 * @param mediaId 
	 * @param columnId 
	 * @param columnType
	 * @param pageindex 
	 * @param pagesize 
	 * @return
	 */
	public static CommentListBean fetchCommentList(String mediaId, int columnId, String columnType, int pageindex, int pagesize){
		// The URL is built before the host check, but the check below returns before this string
		// is ever used.
		String uri = "http://" + SoapClient.getEPX() + "/epgx/media/comments/listActivity?";
		CommentListBean listBean = null;
		try {
			// When no host is set, this returns null, the same value as a network failure, so
			// callers cannot tell the two apart.
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "getCommentListBeanHasNickName, getEPX = " + SoapClient.getEPX());
				return listBean;
			}
			
			// Values are concatenated into the query without encoding, so they must already be
			// query-safe. For example, mediaId 42, columnId 7, columnType vod, page 1 and size 10
			// give "...listActivity?mediaId=42&columnID=7&columnType=vod&pageindex=1&pagesize=10".
			uri += "mediaId=" + mediaId;
			uri += "&columnID=" + columnId;
			uri += "&columnType=" + columnType;
			uri += "&pageindex=" + pageindex;
			uri += "&pagesize=" + pagesize;
			uri = uri.trim();
			Log.i(LOG_TAG, "detail() reqUri =" + uri);

			// 创建http请求参数
			BasicHttpParams httpParams = new BasicHttpParams();
			// 设置请求超时10秒
			HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
			// 设置读取数据的超时时间10秒
			HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

			// 创建http客户端
			HttpClient client = new DefaultHttpClient(httpParams);
			// 创建请求方法
			HttpGet get = new HttpGet(uri);
			// 执行get请求
			HttpResponse response = client.execute(get);
			
			// Logs the status before the branch, so non-200 replies still leave a trace of their
			// code.
			Log.i(LOG_TAG, "detail() StatusCode = " + response.getStatusLine().getStatusCode());
			
			// Only a 200 reply is read; any other status leaves listBean null.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream input = response.getEntity().getContent();
				// The body is decoded as UTF-8, and readLine drops line breaks, so lines are
				// joined with nothing between them; whitespace between JSON tokens is not needed.
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(input, "utf-8"));

				String line = "";
				StringBuffer jsonString = new StringBuffer();
				while ((line = bufferReader.readLine()) != null) {
					jsonString.append(line);
				}
				input.close();

				// 返回结果
				String jsonResult = jsonString.toString();
				Log.i(LOG_TAG, "detail() jsonResult = " + jsonResult);
				// An empty body, or one starting with "invalid", is treated as a server error and
				// leaves listBean null. Any other body yields a non-null bean even if it fails to
				// parse.
				if (jsonResult != null && !jsonResult.equals("") && !jsonResult.startsWith("invalid")) {
					listBean = parseCommentListBean(jsonResult);
					// A body that is not valid JSON makes parseCommentListBean return null. It
					// becomes an empty bean here, so a bad reply still reaches the caller as an
					// empty page rather than null.
					if (listBean == null) {
						listBean = new CommentListBean();
					}
					// Guarantees callers can iterate getList() without a null check whenever a
					// bean is returned.
					if (listBean.getList() == null) {
						listBean.setList(new ArrayList<Comment>());
					}
					// The parser only reads totalPageCount, totalRecord and list, so the page
					// index and size are copied back from the request arguments.
					listBean.setPageindex(pageindex);
					listBean.setPagesize(pagesize);
				}
			}
			// Releases the client's connections after the body has been read.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			// Timeouts (10 seconds for connect and for read), I/O errors and other exceptions are
			// logged here, and the method returns null.
			Log.e(LOG_TAG, "getUserListBean e " + e.toString());
		}
		return listBean;
	}
	
	/**
	 * 获取特定分类评论列表
	 * http://ip:8080/epgx/media/comments/listActivity?mediaId=mediaId&columnID=columnId&columnType=columnType&pageindex=pageindex&pagesize=pagesize&mouldId=mouldId&userEnteredId=userEnteredId
	 * @param mediaId 
	 * @param columnId 
	 * @param columnType
	 * @param pageindex 
	 * @param pagesize 
	 * @param mouldId 
	 * @param userEnteredId 
	 * @return
	 */
	public static CommentListBean fetchCommentListByMould(String mediaId, int columnId, String columnType, int pageindex, int pagesize, int mouldId, int userEnteredId){
		// Same request and parsing flow as fetchCommentList, narrowed by two extra query
		// parameters.
		String uri = "http://" + SoapClient.getEPX() + "/epgx/media/comments/listActivity?";
		CommentListBean listBean = null;
		try {
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "getCommentListBeanHasNickName, getEPX = " + SoapClient.getEPX());
				return listBean;
			}
			
			uri += "mediaId=" + mediaId;
			uri += "&columnID=" + columnId;
			uri += "&columnType=" + columnType;
			uri += "&pageindex=" + pageindex;
			uri += "&pagesize=" + pagesize;
			// Appended after pagesize. For example, mouldId 3 and userEnteredId 15 add
			// "&mouldId=3&userEnteredId=15".
			uri += "&mouldId=" + mouldId;
			uri += "&userEnteredId=" + userEnteredId;
			uri = uri.trim();
			Log.i(LOG_TAG, "detail() reqUri =" + uri);

			// 创建http请求参数
			BasicHttpParams httpParams = new BasicHttpParams();
			// 设置请求超时10秒
			HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
			// 设置读取数据的超时时间10秒
			HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

			// 创建http客户端
			HttpClient client = new DefaultHttpClient(httpParams);
			// 创建请求方法
			HttpGet get = new HttpGet(uri);
			// 执行get请求
			HttpResponse response = client.execute(get);
			
			Log.i(LOG_TAG, "detail() StatusCode = " + response.getStatusLine().getStatusCode());
			
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream input = response.getEntity().getContent();
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(input, "utf-8"));

				String line = "";
				StringBuffer jsonString = new StringBuffer();
				while ((line = bufferReader.readLine()) != null) {
					jsonString.append(line);
				}
				input.close();

				// 返回结果
				String jsonResult = jsonString.toString();
				Log.i(LOG_TAG, "detail() jsonResult = " + jsonResult);
				// Same handling as the unfiltered list: the bean is non-null with a non-null list
				// unless the body is empty or starts with "invalid".
				if (jsonResult != null && !jsonResult.equals("") && !jsonResult.startsWith("invalid")) {
					listBean = parseCommentListBean(jsonResult);
					if (listBean == null) {
						listBean = new CommentListBean();
					}
					if (listBean.getList() == null) {
						listBean.setList(new ArrayList<Comment>());
					}
					listBean.setPageindex(pageindex);
					listBean.setPagesize(pagesize);
				}
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(LOG_TAG, "getUserListBean e " + e.toString());
		}
		return listBean;
	}
	
	/**
	 * 发表评论
	 * http://ip:8080/epgx/media/comments/addActivity
	 * @param mediaId
	 * @param content
	 * @param nickName
	 * @param columnId
	 * @param columnType
	 * @return
	 */
	public static boolean addComment(String mediaId, String content, String nickName, int columnId, String columnType){
		// Stays false unless the server answers with code 100.
		boolean result = false;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "addCommentHasNickName, getEPX = " + SoapClient.getEPX());
				return result;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/media/comments/addActivity";		
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			// Tells the server the body is JSON; no charset is given here, unlike addVoteInfo.
			headers.put("Content-type", "application/json");
			
			JSONObject commentObj = new JSONObject();
			commentObj.put("mediaId", mediaId);
			// The author field is taken from Parameter.getUser(), not from an argument, under the
			// key "user".
			commentObj.put("user", Parameter.getUser());
			commentObj.put("content", content);
			commentObj.put("nickName", nickName);
			// Uses the key "columnID" with capital ID, matching the query parameter the list calls
			// send.
			commentObj.put("columnID", columnId);
			commentObj.put("columnType", columnType);
			
			// The JSON text is sent as the POST body, and the response body comes back as a
			// string.
			String responseStr = HttpUtil.post(requestUrl, commentObj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			// An empty or null response leaves the result false without trying to parse it.
			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				// optInt yields 0 when "code" is missing or not numeric, so such replies count as
				// failure.
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				Log.i(LOG_TAG, "addCommentHasNickName msg :" + msg);
				if (code == 100) {
					result = true;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "addCommentHasNickName e:" + e.toString());
		}
		return result;
	}
	
	/**
	 * 是否喜欢
	 * http://ip:8080/epgx/activity/likes/isLike
	 * @param mediaId
	 * @param mouldId
	 * @param columnId
	 * @param columnType
	 * @param userEnteredId
	 * @return
	 */
	public static boolean isLiked(String mediaId, int mouldId, int columnId, String columnType, int userEnteredId){
		// True only when the server confirms both success and a liked state; every other path
		// returns false.
		boolean result = false;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "addCommentHasNickName, getEPX = " + SoapClient.getEPX());
				return result;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/likes/isLike";		
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-type", "application/json");
			
			JSONObject commentObj = new JSONObject();
			commentObj.put("mediaId", mediaId);
			// Unlike addComment, the current user goes under "userId" here.
			commentObj.put("userId", Parameter.getUser());
			commentObj.put("userEnteredId", userEnteredId);
			commentObj.put("mouldId", mouldId);
			commentObj.put("columnID", columnId);
			commentObj.put("columnType", columnType);
			
			String responseStr = HttpUtil.post(requestUrl, commentObj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				// optInt defaults to 0, so a missing "data" reads as not liked.
				int data = jsonObj.optInt("data");
				Log.i(LOG_TAG, "addCommentHasNickName msg :" + msg);
				// Both conditions must hold. For example, code 100 with data 0 gives false, and
				// code 101 with data 1 also gives false.
				if (code == 100 && data==1) {
					result = true;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "addCommentHasNickName e:" + e.toString());
		}
		return result;
	}
	
	/**
	 * 发表评论
	 * http://ip:8080/epgx/media/comments/addActivity
	 * @param mediaId
	 * @param content
	 * @param nickName
	 * @param columnId
	 * @param columnType
	 * @param mouldId
	 * @param userEnteredId
	 * @return
	 */
	public static ResultBean addCommentResult(String mediaId, String content, String nickName, int columnId, String columnType, int mouldId, int userEnteredId){
		// Returns null on an empty host, an empty response or an exception. Otherwise it returns
		// the server's raw code and message, so the caller decides what counts as success.
		ResultBean label = null;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "addCommentHasNickName, getEPX = " + SoapClient.getEPX());
				return label;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/media/comments/addActivity";		
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-type", "application/json");
			
			JSONObject commentObj = new JSONObject();
			commentObj.put("mediaId", mediaId);
			commentObj.put("user", Parameter.getUser());
			commentObj.put("content", content);
			commentObj.put("nickName", nickName);
			commentObj.put("columnID", columnId);
			commentObj.put("columnType", columnType);
			// Same body as addComment plus the two filter fields mouldId and userEnteredId.
			commentObj.put("mouldId", mouldId);
			commentObj.put("userEnteredId", userEnteredId);
			
			String responseStr = HttpUtil.post(requestUrl, commentObj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				// No code check here; a failure reply also produces a ResultBean carrying the
				// failure code.
				label = new ResultBean(code, msg);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "addCommentHasNickName e:" + e.toString());
		}
		return label;
	}
	
	/**
	 * 投票
	 * http://ip:8080/epgx/activity/voteds/voteds
	 * @param mediaId
	 * @param columnId
	 * @param columnType
	 * @param userId
	 * @return
	 */
	public static int queryVoteStatus(String mediaId, int columnId, String columnType, int userId){
		// 0 is returned for no host, an empty response, an exception, or any code other than 100,
		// 111 and 112.
		int status = 0;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "votedsLike, getEPX = " + SoapClient.getEPX());
				return status;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/voteds/voteds";	
			requestUrl = requestUrl.trim();
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-type", "application/json");
			
			JSONObject commentObj = new JSONObject();
			commentObj.put("mediaId", mediaId);
			// The body's userId is read from Parameter.getUser().
			commentObj.put("userId", Parameter.getUser());
			commentObj.put("columnID", columnId);
			commentObj.put("columnType", columnType);
			
			String responseStr = HttpUtil.post(requestUrl, commentObj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				Log.i(LOG_TAG, "votedsLike msg :" + msg);
				// Only these three codes pass through unchanged. For example, a reply with code
				// 113 returns 0, the same as a network failure.
				if (code == 100) {
					status = 100;
				}else if(code == 111){
					status = 111;
				}else if(code == 112){
					status = 112;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "votedsLike e:" + e.toString());
		}
		return status;
	}
	
	/**
	 * 投票
	 * http://ip:8080/epgx/activity/voteds/voteds
	 * @param mediaId
	 * @param columnId
	 * @param columnType
	 * @param userId
	 * @param mouldId
	 * @param userEnteredId
	 * @return
	 */
	public static SingUpBean submitVote(String mediaId, int columnId, String columnType, int userId, int mouldId, int userEnteredId){
		// Created before the try, so the caller always gets a non-null bean; on early return or
		// exception it keeps SingUpBean's default fields.
		SingUpBean bean = new SingUpBean();
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "votedsLike, getEPX = " + SoapClient.getEPX());
				return bean;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/voteds/voteds";	
			requestUrl = requestUrl.trim();
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-type", "application/json");
			
			JSONObject commentObj = new JSONObject();
			commentObj.put("mediaId", mediaId);
			commentObj.put("userId", Parameter.getUser());
			commentObj.put("columnID", columnId);
			commentObj.put("columnType", columnType);
			commentObj.put("mouldId", mouldId);
			commentObj.put("userEnteredId", userEnteredId);
			
			String responseStr = HttpUtil.post(requestUrl, commentObj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				Log.i(LOG_TAG, "votedsLike msg :" + msg);
				// The message is stored before the code check, so a failure reply's text is still
				// available to show.
				bean.message = msg;
				if (code == 100) {
					bean.isSuccess = true;
				}else{
					bean.isSuccess = false;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "votedsLike e:" + e.toString());
		}
		return bean;
	}
	
	/**
	 * 添加投票信息
	 * @param userId
	 * @param isDefault
	 * @param name
	 * @param phone
	 * @param regionCode
	 * @param streetCode
	 * @param employer
	 * @return
	 */
	public static String addVoteInfo(String userId, int isDefault, String name, String phone, String regionCode, 
			String streetCode, String employer){
		// Returns the raw response body without checking any code, so the caller must parse and
		// judge it; null means no host, an empty reply or an exception.
		String result = null;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "votedsLike, getEPX = " + SoapClient.getEPX());
				return result;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/voteinfo/add";	
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			// Declares UTF-8 explicitly, as the body carries free text such as name and employer.
			headers.put("Content-type", "application/json;charset=UTF-8");
			
			JSONObject commentObj = new JSONObject();
			// Here userId comes from the argument, not from Parameter.getUser() as in the other
			// POST methods.
			commentObj.put("userId", userId);
			commentObj.put("isDefault", isDefault);
			commentObj.put("name", name);
			commentObj.put("phone", phone);
			commentObj.put("regionCode", regionCode);
			commentObj.put("streetCode", streetCode);
			commentObj.put("employer", employer);
			
			String responseStr = HttpUtil.post(requestUrl, commentObj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				Log.v(LOG_TAG, responseStr);
				result = responseStr;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "votedsLike e:" + e.toString());
		}
		return result;
	}
	
	/**
	 * 根据当前用户获取个人信息列表
	 * @return
	 */
	public static String getVoteInfoList(){
		// Same contract as addVoteInfo: raw body on success, null otherwise.
		String result = null;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "votedsLike, getEPX = " + SoapClient.getEPX());
				return result;
			}
			// The user is placed in the query string unencoded.
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/voteinfo/list?userId=" + Parameter.getUser();	
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			// The user is already in the URL, so an empty parameter map is passed.
			Map<String, String> params = new HashMap<String, String>();
			String responseStr = HttpUtil.get(requestUrl, params);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				Log.v(LOG_TAG, responseStr);
				result = responseStr;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "votedsLike e:" + e.toString());
		}
		return result;
	}
	
	/**
	 * 根据当前用户获取个人信息列表
	 * @param mouldId
	 * @return
	 */
	public static String getVoteInfoListByMould(int mouldId){
		// Same as getVoteInfoList with an extra mould filter.
		String result = null;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "votedsLike, getEPX = " + SoapClient.getEPX());
				return result;
			}
			// For example, mouldId 3 gives "...voteinfo/list?userId=<current user>&mouldId=3".
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/voteinfo/list?userId=" + Parameter.getUser() + "&mouldId=" + mouldId;	
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> params = new HashMap<String, String>();
			String responseStr = HttpUtil.get(requestUrl, params);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				Log.v(LOG_TAG, responseStr);
				result = responseStr;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "votedsLike e:" + e.toString());
		}
		return result;
	}
	
	/**
	 * 喜欢
	 * http://ip:8080/epgx/activity/likes/like
	 * @param mediaId
	 * @param columnId
	 * @param columnType
	 * @return
	 */
	public static boolean likeUser(String mediaId, int columnId, String columnType){
		// True only on code 100; any other code, empty reply or exception gives false.
		boolean result = false;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "LikeUser, getEPX = " + SoapClient.getEPX());
				return result;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/likes/like";	
			requestUrl = requestUrl.trim();
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-type", "application/json");
			
			JSONObject commentObj = new JSONObject();
			commentObj.put("mediaId", mediaId);
			commentObj.put("userId", Parameter.getUser());
			commentObj.put("columnID", columnId);
			commentObj.put("columnType", columnType);
			
			String responseStr = HttpUtil.post(requestUrl, commentObj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				Log.i(LOG_TAG, "LikeUser msg :" + msg);
				if (code == 100) {
					result = true;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "LikeUser e:" + e.toString());
		}
		return result;
	}
	
	/**
	 * (同一mouldId)喜欢
	 * http://ip:8080/epgx/activity/likes/like
	 * @param mouldId 
	 * @param userEnteredId 
	 * @param mediaId
	 * @param columnId
	 * @param columnType
	 * @return
	 */
	public static ResultBean likeUserResult(String mediaId, int columnId, String columnType, int mouldId, int userEnteredId){
		// Like likeUser, but returns the server's code and message instead of a boolean; it is
		// null on an empty host, an empty reply or an exception.
		ResultBean label = null;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "LikeUser, getEPX = " + SoapClient.getEPX());
				return label;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/likes/like";	
			requestUrl = requestUrl.trim();
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-type", "application/json");
			
			JSONObject commentObj = new JSONObject();
			commentObj.put("mediaId", mediaId);
			commentObj.put("userId", Parameter.getUser());
			commentObj.put("columnID", columnId);
			commentObj.put("columnType", columnType);
			// The extra fields that scope the like to one mould and one entry.
			commentObj.put("mouldId", mouldId);
			commentObj.put("userEnteredId", userEnteredId);
			
			String responseStr = HttpUtil.post(requestUrl, commentObj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				Log.i(LOG_TAG, "LikeUser msg :" + msg);
				label = new ResultBean(code, msg);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "LikeUser e:" + e.toString());
		}
		return label;
	}
	
	/**
	 * 报名
	 * @param userBean
	 * @param columnId
	 * @param columnType
	 * @return
	 */
	public static boolean signUp(UserBean userBean, int columnId, String columnType){
		// True only when the server returns code 100.
		boolean result = false;
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "signUp, getEPX = " + SoapClient.getEPX());
				return result;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/signUp";	
			requestUrl = requestUrl.trim();
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-type", "application/json");
			
			// userBean must be non-null; dereferencing a null userBean throws inside the try, and
			// the method returns false.
			JSONObject obj = new JSONObject();
			// Every field except the column comes from userBean, and the user id comes from
			// Parameter.getUser().
			obj.put("userId", Parameter.getUser());
			obj.put("name", userBean.getName());
			obj.put("birthday", userBean.getBirthday());
			obj.put("parentName", userBean.getParentName());
			obj.put("tell", userBean.getTell());
			obj.put("idCard", userBean.getIdCard());
			obj.put("explanation", userBean.getExplanation());
			obj.put("title", userBean.getTitle());
			obj.put("marked", userBean.getMarked());
			obj.put("columnID", columnId);
			obj.put("columnType", columnType);
			
			String responseStr = HttpUtil.post(requestUrl, obj.toString(), headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				Log.i(LOG_TAG, "signUp msg :" + msg);
				if (code == 100) {
					result = true;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "signUp e:" + e.toString());
		}
		return result;
	}
	
	/**
	 * 解析json
	 * @param json
	 * @return
	 */
	private static CommentListBean parseCommentListBean(String json) {
		// Returns null for a null or empty string, or for text that is not a JSON object.
		// fetchCommentList turns that null into an empty bean.
		try {
			if(json != null && !json.isEmpty()){
				JSONObject jsonObj = new JSONObject(json);
				CommentListBean listBean = new CommentListBean();
				// optInt gives 0 when a total is missing, so a reply without totals reports 0
				// pages and 0 records.
				listBean.setPagecount(jsonObj.optInt("totalPageCount")); 		//总页数
		    	listBean.setTotalcount(jsonObj.optInt("totalRecord"));			//totalRecord
				// optString returns the array's JSON text, or an empty string when "list" is
				// absent, and parseComments re-parses it. A missing list becomes an empty list.
				listBean.setList(parseComments(jsonObj.optString("list")));
				return listBean;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "parseJsonToUserListBean e " + e.toString());
		}
		return null;
	}

	/**
	 * 解析评论内容
	 * @param json
	 * @return
	 */
	private static ArrayList<Comment> parseComments(String json) {
		// The list is never null: empty or malformed input gives an empty list.
		ArrayList<Comment> commentList = new ArrayList<Comment>();
		if (json != null && !json.isEmpty()) {
			try {
				// Only this constructor can throw JSONException here; the opt* reads below return
				// defaults instead.
				JSONArray jsonArr = new JSONArray(json);
				for(int i = 0; i < jsonArr.length(); i++) {
					// Entries that are not JSON objects are skipped, so the result may be shorter
					// than the array.
					JSONObject obj = jsonArr.optJSONObject(i);
					if (obj != null) {
						Comment comment = new Comment();
						comment.setUser(obj.optString("user"));
						
						String content = "";
						try {
							// Any "%" not followed by two hex digits is escaped to "%25" first, so
							// URLDecoder does not reject it. For example, "100%" becomes "100%25"
							// and decodes back to "100%", while "a%20b" decodes to "a b".
							// URLDecoder also turns "+" into a space.
							content = URLDecoder.decode(obj.optString("content").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							Log.e(LOG_TAG, "parseJsonToCommentList e :" + e.toString());
						}
						comment.setContent(content);
						// The JSON key is "createUtc"; optLong gives 0 when it is missing.
						comment.setCreatUtc(obj.optLong("createUtc"));
						comment.setNickName(obj.optString("nickName"));
						
						commentList.add(comment);
					}
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "parseJsonToCommentList e :" + e.toString());
			}
		}
		return commentList;
	}

	/**
	 * 报名:在jsonStr末尾追加marked、explanation、title字段后提交
	 */
	public static SingUpBean signUpWithBean(UserBean userBean, int cloumnId, String columnType,
			int status, String jsonStr) {
		// Non-null in every case; it keeps default fields on an empty jsonStr, an empty host, an
		// empty reply or an exception.
		SingUpBean bean = new SingUpBean();
		// Without base JSON there is nothing to extend, so nothing is sent.
		if(TextUtils.isEmpty(jsonStr)){
			return bean;
		}
		try { 
			if (TextUtils.isEmpty(SoapClient.getEPX())) {
				Log.e(LOG_TAG, "signUp, getEPX = " + SoapClient.getEPX());
				return bean;
			}
			String requestUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/signUp";	
			requestUrl = requestUrl.trim();
			Log.i(LOG_TAG, "requestUrl : " + requestUrl);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-type", "application/json");
			
			Log.v(LOG_TAG, jsonStr);
			// jsonStr must be a JSON object text with at least one member, and userBean's
			// explanation and title must be non-null because they are trimmed.
			int index = jsonStr.lastIndexOf('}');
			// Cuts the text at its last "}" and appends three members before closing it. For
			// example, {"userId":"u1"} with marked 1, explanation " hi " and title "T" becomes
			// {"userId":"u1","marked":"1","explanation" : "hi", "title" : "T"}. marked is wrapped
			// in quotes without escaping, while explanation and title are trimmed and escaped by
			// JSONObject.quote.
			String params = jsonStr.substring(0, index) + ",\"marked\":\""+userBean.getMarked() + "\"," +
					"\"explanation\" : " + JSONObject.quote(userBean.getExplanation().trim()) + "," +
					" \"title\" : " + JSONObject.quote(userBean.getTitle().trim()) + "}";
			String responseStr = HttpUtil.post(requestUrl, params, headers);
			Log.i(LOG_TAG, "result : " + responseStr);

			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObj = new JSONObject(responseStr);
				int code = jsonObj.optInt("code");
				String msg = jsonObj.optString("message");
				Log.i(LOG_TAG, "signUp msg :" + msg);
				// The server message is kept whether or not the code is 100, so the caller can
				// show why sign-up failed.
				bean.message = msg;
				if (code == 100) {
					bean.isSuccess = true;
				}else{
					bean.isSuccess = false;
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "signUp e:" + e.toString());
		}
		return bean;
	}
}
