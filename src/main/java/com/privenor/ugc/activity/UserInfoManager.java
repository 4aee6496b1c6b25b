/*
 * Fetches activity entry data over HTTP from a host given by SoapClient.getEPX() and turns the
 * JSON replies into TotalBean objects, UserBean lists and paged UserListBean objects. Each public
 * fetch method builds its query string by concatenation, passes it to httpGet3, and parses the
 * reply only when it is non-empty and does not start with "invalid". The "ByMould" and "ByEntered"
 * variants call the same endpoints with extra query parameters. Errors are logged and swallowed,
 * so callers get an empty bean or list, or null for the paged lists, instead of an exception.
 */
package com.privenor.ugc.activity;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.children.data.TotalBean;
import com.privenor.children.data.UserBean;
import com.privenor.children.data.UserListBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {

	public static final String LOG_TAG = "UserInfoManager";


	/**
	 * Requests summary counts for one column from the getInfo endpoint, for example columnId 5 and
	 * columnType "a" give .../getInfo?columnID=5&columnType=a. It returns a new TotalBean with
	 * default fields when the reply is empty, starts with "invalid", or any step throws.
	 */
	public static TotalBean getTotalBean2(int columnId, String columnType) {
		TotalBean detailBean = new TotalBean();
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/getInfo";
			String reqUri = httpUrl;
			reqUri += "?columnID=" + columnId;
			reqUri += "&columnType=" + columnType;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "getTotalBean() reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "getTotalBean jsonResult =" + jsonResult);
			// httpGet3 already turns "invalid" bodies into "", so in practice the empty test is
			// what keeps parsing from running on a failed or rejected request.
			if (!TextUtils.isEmpty(jsonResult)
					&& !jsonResult.startsWith("invalid")) {
				detailBean = parseJsonToTotalBean(jsonResult);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getTotalBean e :" + e.toString());
		}
		return detailBean;
	}
	
	/**
	 * Same request as getTotalBean2 with mouldId appended as a third parameter, for example
	 * ...&columnType=a&mouldId=3.
	 */
	public static TotalBean getTotalBeanByMould(int columnId, String columnType, int mouldId) {
		TotalBean detailBean = new TotalBean();
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/getInfo";
			String reqUri = httpUrl;
			reqUri += "?columnID=" + columnId;
			reqUri += "&columnType=" + columnType;
			reqUri += "&mouldId=" + mouldId;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "getTotalBean() reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "getTotalBean jsonResult =" + jsonResult);
			if (!TextUtils.isEmpty(jsonResult)
					&& !jsonResult.startsWith("invalid")) {
				detailBean = parseJsonToTotalBean(jsonResult);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getTotalBean e :" + e.toString());
		}
		return detailBean;
	}

	
	/**
	 * httpUrl already ends with "?", so the first parameter is added without "&". isMediaId picks
	 * whether id is sent as mediaId or as userId. An empty list comes back on any failure or on a
	 * rejected reply.
	 */
	public static ArrayList<UserBean> getDetailUserBean2(int columnId, String columnType, String id, boolean isMediaId) {
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/getUserInfo?";
			String reqUri = httpUrl;
			if (isMediaId) {
				reqUri += "mediaId=" + id;
			} else {
				reqUri += "userId=" + id;
			}
			reqUri += "&columnID=" + columnId;
			reqUri += "&columnType=" + columnType;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "getDetailUserBean() reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "getDetailUserBean jsonResult =" + jsonResult);
			if (!TextUtils.isEmpty(jsonResult)
					&& !jsonResult.startsWith("invalid")) {
				userBeans = parseJsonToUserBeans(jsonResult);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getDetailUserBean e :" + e.toString());
		}
		return userBeans;
	}
	/**
	 * Same as getDetailUserBean2 with mouldId added after columnType.
	 */
	public static ArrayList<UserBean> getDetailUserBeanByMould(int columnId, String columnType, String id, boolean isMediaId,int mouldId) {
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/getUserInfo?";
			String reqUri = httpUrl;
			if (isMediaId) {
				reqUri += "mediaId=" + id;
			} else {
				reqUri += "userId=" + id;
			}
			reqUri += "&columnID=" + columnId;
			reqUri += "&columnType=" + columnType;
			reqUri += "&mouldId=" + mouldId;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "getDetailUserBean() reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "getDetailUserBean jsonResult =" + jsonResult);
			if (!TextUtils.isEmpty(jsonResult)
					&& !jsonResult.startsWith("invalid")) {
				userBeans = parseJsonToUserBeans(jsonResult);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getDetailUserBean e :" + e.toString());
		}
		return userBeans;
	}
	
	/**
	 * Builds the getUserInfo request with mouldId, userEnteredId and userId added after the id
	 * chosen by isMediaId. Results and failure handling match the other getUserInfo calls.
	 */
	public static ArrayList<UserBean> getDetailUserBeanByEntered(int columnId, String columnType, String id, boolean isMediaId,int mouldId,int userEnteredId,String userId) {
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/getUserInfo?";
			String reqUri = httpUrl;
			if (isMediaId) {
				reqUri += "mediaId=" + id;
			} else {
				reqUri += "userId=" + id;
			}
			reqUri += "&columnID=" + columnId;
			reqUri += "&columnType=" + columnType;
			reqUri += "&mouldId=" + mouldId;
			reqUri += "&userEnteredId=" + userEnteredId;
			reqUri += "&userId=" + userId;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "getDetailUserBean() reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "getDetailUserBean jsonResult =" + jsonResult);
			if (!TextUtils.isEmpty(jsonResult)
					&& !jsonResult.startsWith("invalid")) {
				userBeans = parseJsonToUserBeans(jsonResult);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getDetailUserBean e :" + e.toString());
		}
		return userBeans;
	}

	/**
	 * Returns one page of recent entries. Unlike the list methods, it returns null when no usable
	 * reply arrives or an exception is thrown before parsing. Once a reply is accepted, the result
	 * is non-null, its list is non-null, and its page index and size echo the arguments, for
	 * example pageIndex 2 and pageSize 10 set 2 and 10.
	 */
	public static UserListBean getUserListBean2(int columnId,String columnType, int type, int pageIndex,
			int pageSize) {
		UserListBean userListBean = null;
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/recentList?";
			String reqUri = httpUrl;
			reqUri += "type=" + type;
			reqUri += "&columnID=" + columnId;
			reqUri += "&columnType=" + columnType;
			reqUri += "&pageindex=" + pageIndex;
			reqUri += "&pagesize=" + pageSize;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "getUserListBean() reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "getUserListBean jsonResult =" + jsonResult);
			if (!TextUtils.isEmpty(jsonResult)
					&& !jsonResult.startsWith("invalid")) {
				userListBean = parseJsonToUserListBean(jsonResult);
				// parseJsonToUserListBean returns null for unparsable JSON, so an accepted but
				// malformed reply still yields an empty, usable bean here.
				if (userListBean == null) {
					userListBean = new UserListBean();
				}
				if (userListBean.getList()==null) {
					userListBean.setList(new ArrayList<UserBean>());
				}
				// Parsing reads only the counts and the list, so the page position is taken from
				// the request arguments and not from the server.
				userListBean.setPageindex(pageIndex);
				userListBean.setPagesize(pageSize);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getUserListBean e " + e.toString());
		}
		return userListBean;
	}

	/**
	 * Same as getUserListBean2 with mouldId appended last.
	 */
	public static UserListBean getUserListBeanByMould(int columnId,String columnType, int type, int pageIndex,
			int pageSize,int mouldId) {
		UserListBean userListBean = null;
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/recentList?";
			String reqUri = httpUrl;
			reqUri += "type=" + type;
			reqUri += "&columnID=" + columnId;
			reqUri += "&columnType=" + columnType;
			reqUri += "&pageindex=" + pageIndex;
			reqUri += "&pagesize=" + pageSize;
			reqUri += "&mouldId=" + mouldId;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "getUserListBean() reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "getUserListBean jsonResult =" + jsonResult);
			if (!TextUtils.isEmpty(jsonResult)
					&& !jsonResult.startsWith("invalid")) {
				userListBean = parseJsonToUserListBean(jsonResult);
				if (userListBean == null) {
					userListBean = new UserListBean();
				}
				if (userListBean.getList()==null) {
					userListBean.setList(new ArrayList<UserBean>());
				}
				userListBean.setPageindex(pageIndex);
				userListBean.setPagesize(pageSize);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getUserListBean e " + e.toString());
		}
		return userListBean;
	}

	
	/**
	 * Only searchValue is URL-encoded as UTF-8, so "a b" is sent as "a+b". The other values are
	 * appended as given. A null searchValue makes URLEncoder.encode throw, which is caught here,
	 * and the method returns an empty list.
	 */
	public static ArrayList<UserBean> searchUserBean(String searchValue, int columnId, String columnType) {
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/search?searchValue=";
			String reqUri = httpUrl + URLEncoder.encode(searchValue, "UTF-8");
			reqUri +="&columnID="+columnId;
			reqUri +="&columnType="+columnType;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "searchUserBean reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "searchUserBean jsonResult =" + jsonResult);
			if (!TextUtils.isEmpty(jsonResult)&& !jsonResult.startsWith("invalid")) {
				userBeans = parseJsonToUserBeans(jsonResult);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "searchUserBean e :" + e.toString());
		}
		return userBeans;
	}
	/**
	 * Same search as searchUserBean with mouldId appended after columnType.
	 */
	public static ArrayList<UserBean> searchUserBeanByMould(String searchValue, int columnId, String columnType,int mouldId) {
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		try {
			String httpUrl = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/search?searchValue=";
			String reqUri = httpUrl + URLEncoder.encode(searchValue, "UTF-8");
			reqUri +="&columnID="+columnId;
			reqUri +="&columnType="+columnType;
			reqUri +="&mouldId="+mouldId;
			reqUri = reqUri.trim();
			Log.i(LOG_TAG, "searchUserBean reqUri =" + reqUri);

			String jsonResult = httpGet3(reqUri);
			Log.i(LOG_TAG, "searchUserBean jsonResult =" + jsonResult);
			if (!TextUtils.isEmpty(jsonResult)&& !jsonResult.startsWith("invalid")) {
				userBeans = parseJsonToUserBeans(jsonResult);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "searchUserBean e :" + e.toString());
		}
		return userBeans;
	}

	/**
	 * Performs a blocking GET with 10-second connect and read timeouts on a new DefaultHttpClient
	 * for each call, so it belongs off the Android main thread. It returns the body only for
	 * status 200 and "" for any other status. Network and stream exceptions propagate to the
	 * calling method's catch block.
	 */
	private static String httpGet3(final String url) throws Exception {
		String jsonResult = "";
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = httpClient.execute(httpGet);
		Log.i(LOG_TAG, "httpGet() StatusCode = " + response.getStatusLine().getStatusCode());
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			final HttpEntity entity = response.getEntity();
			InputStream input = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input,"utf-8"));
			StringBuffer buffer = new StringBuffer();
			String line = null;
			// readLine drops line terminators, so a multi-line body is joined into one string
			// without newlines. That does not change the meaning of the JSON, because raw newlines
			// can only appear between tokens.
			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				buffer.append(line);
			}
			input.close();
			jsonResult = buffer.toString();
			Log.i(LOG_TAG, "httpGet() jsonResult :" + jsonResult);
			// Blank bodies and bodies starting with "invalid" are both normalised to "", so
			// callers only have to check for one empty value.
			if (jsonResult == null || jsonResult.equals("")
					|| jsonResult.startsWith("invalid")) {
				jsonResult = "";
			}
		}
		// Each call creates its own client, so shutting down its connection manager releases that
		// client's connections after the body has been read.
		httpClient.getConnectionManager().shutdown();
		return jsonResult;
	}

	/**
	 * Reads totalPageCount and totalRecord from the top-level object, and parses the "list" array
	 * from the same text through parseJsonToUserBeans. Missing counts become 0 through optInt. It
	 * returns null for null or empty input and for JSON that does not parse as an object.
	 */
	private static UserListBean parseJsonToUserListBean(String jsonResult) {
		UserListBean userListBean = null;
		try {
			if (jsonResult != null && !jsonResult.isEmpty()) {
				JSONObject jsonObj = new JSONObject(jsonResult);
				userListBean = new UserListBean();
				userListBean.setPagecount(jsonObj.optInt("totalPageCount"));
				userListBean.setTotalcount(jsonObj.optInt("totalRecord"));
				userListBean.setList(parseJsonToUserBeans(jsonResult));
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "parseJsonToUserListBean e " + e.toString());
		}
		return userListBean;
	}

	/**
	 * Missing count fields default to 0. Null, empty or unparsable input returns a TotalBean whose
	 * fields are all left at their defaults.
	 */
	public static TotalBean parseJsonToTotalBean(String jsonResult) {
		TotalBean detailBean = new TotalBean();
		try {
			if (jsonResult != null && !jsonResult.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonResult);
				detailBean.setVisitsSum(jsonObject.optInt("visitsSum"));
				detailBean.setUserSum(jsonObject.optInt("userSum"));
				detailBean.setVotedsSum(jsonObject.optInt("votedsSum"));
				detailBean.setLikeSum(jsonObject.optInt("likeSum"));
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "parseJsonTotalMediaBean e :" + e.toString());
		}
		return detailBean;
	}


	/**
	 * Expects a top-level object with a "list" array. If "list" is absent, optString gives "", new
	 * JSONArray("") then throws JSONException, and the method returns an empty list. Absent string
	 * fields become "" and absent numeric fields become 0.
	 */
	public static ArrayList<UserBean> parseJsonToUserBeans(String jsonResult) {
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			String list = jsonObject.optString("list");
			JSONArray jsonArray = new JSONArray(list);
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject gives null for entries that are not objects, such as numbers or
				// JSON null. Those entries are skipped, so the result can be shorter than the
				// array.
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				if (jsonObj != null) {
					UserBean userBean = new UserBean();
					userBean.id = jsonObj.optInt("id");
					userBean.setNumber(jsonObj.optInt("number"));
					userBean.setUserId(jsonObj.optString("userId"));
					userBean.setMediaId(jsonObj.optString("mediaId"));
					userBean.setColumnId(jsonObj.optInt("columnId"));
					userBean.setName(jsonObj.optString("name"));
					userBean.setBirthday(jsonObj.optString("birthday"));
					userBean.setParentName(jsonObj.optString("parentName"));
					userBean.setTell(jsonObj.optString("tell"));
					userBean.setImage(jsonObj.optString("image"));
					userBean.setIdCard(jsonObj.optString("idCard"));
					userBean.setState(jsonObj.optInt("state"));
					userBean.setExplanation(jsonObj.optString("explanation"));
					userBean.setLikes(jsonObj.optInt("likes"));
					userBean.setVoteds(jsonObj.optInt("voteds"));
					userBean.setVoteState(jsonObj.optInt("voteState"));
					userBean.setVisits(jsonObj.optInt("visits"));
					// createUtc is read with optLong, so timestamps larger than the int range keep
					// their full value.
					userBean.setCreateUtc(jsonObj.optLong("createUtc"));
					userBean.setStateReason(jsonObj.optString("stateReason"));
					userBean.setMarked(jsonObj.optString("marked"));
					userBean.setStateReason(jsonObj.optString("stateReason"));
					userBean.setTitle(jsonObj.optString("title"));
					
					userBeans.add(userBean);
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "parseJsonTotalMediaBean e :" + e.toString());
		}
		return userBeans;
	}
}
