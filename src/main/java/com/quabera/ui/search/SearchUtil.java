/*
 * Fetches search hot words and a hot-search recommendation block from the EPG server by plain HTTP
 * GET, and turns the JSON replies into beans. It also has a helper that pulls titles out of a JSON
 * array. Both fetch methods build their URL from Parameter, set 3 second connect and read
 * timeouts, and read the body as UTF-8 line by line. Each returns null on a non-200 status, an
 * empty body or any exception. They block on the network, so they must run off Android's main
 * thread.
 */
package com.quabera.ui.search;

import android.util.Log;

import com.base.util.JsonUtils;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.quabera.data.net.AssetsUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUtil {

	private static final boolean TEST = true;

	private static final String TAG = "SearchUtil";

	/**
	 * Reads a JSON array from an asset file and returns its titles through parseHot, or null if
	 * the text is not a JSON array.
	 */
	private static List<String> getTestData(final String path){
		String test = AssetsUtil.getString(path);
		try {
			return parseHot(new JSONArray(test));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 单独获取热词
	 */
	public static SearchHotkeysBean[] getSearchHotSMP(int columnid){
		// Stays null unless a 200 reply has a non-empty body that parses; every other path falls
		// through to the final return.
		SearchHotkeysBean[] mHotKey = null;
		try {
			String MEDIA_PATH = "http://" + Parameter.getEpgs() + "/epgs/" + Parameter.getEpg() +"/hotword/get?columnid="
					+ columnid + "&token=" + SoapClient.getEpgsToken();
			// Logs the URL cut just before the token parameter, so the token is not logged. The
			// parameter is always present because it is appended just above.
			Log.i(TAG, "url = " + MEDIA_PATH.substring(0, MEDIA_PATH.indexOf("&token=")));
			HttpParams httpParameters = new BasicHttpParams();
			//设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet mMethod = new HttpGet(MEDIA_PATH);

			HttpResponse response = httpClient.execute(mMethod);
			Log.i(TAG, "get() StatusCode = " + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuffer sbf = new StringBuffer();
				String lineover;
				// readLine strips line breaks, so the body is rebuilt as one line; this does not
				// affect parsing JSON.
				while ((lineover = br.readLine()) != null) {
					sbf.append(lineover);
				}
				is.close();
				String jsonResult = sbf.toString();
				Log.i(TAG, "get() jsonResult = " + jsonResult);
				if (jsonResult != null && !jsonResult.equals("")) {
					return mHotKey = JsonUtils.fromJson(jsonResult, SearchHotkeysBean[].class);
				}
			}
		}catch (Exception e){
		}
		return mHotKey;
	}

	/**
	 * Collects the "title" of each object in the array, in order. A null array gives null and an
	 * empty array gives an empty list. Elements that are not objects are skipped, and an object
	 * without "title" adds an empty string, since optString returns "" then.
	 */
	public static List<String> parseHot(final JSONArray array){
		List<String> mListHot = null;
		if (array != null) {
			mListHot = new ArrayList<String>();

			try {
				JSONObject item=null;
				if (array.length()>0){
					for (int i=0;i<array.length(); i++){
						item=array.optJSONObject(i);
						if (item!=null){
							mListHot.add(item.optString("title"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mListHot;
	}

	public static HotSearcherRcmb getHotSearcherRcmb() {
		HotSearcherRcmb mListHotSearcherR = null;
		try {
			// A static JSON file under the server's public path; unlike the hot-word request, this
			// URL carries no token.
			String MEDIA_PATH = "http://" + Parameter.getEpgs() + "/public/apk/hot_search_more.json";
			Log.i(TAG, "url = " + MEDIA_PATH);
			HttpParams httpParameters = new BasicHttpParams();
			//设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet mMethod = new HttpGet(MEDIA_PATH);

			HttpResponse response = httpClient.execute(mMethod);
			Log.i(TAG, "get() StatusCode = " + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuffer sbf = new StringBuffer();
				String lineover;
				while ((lineover = br.readLine()) != null) {
					sbf.append(lineover);
				}
				is.close();
				String jsonResult = sbf.toString();
				Log.i(TAG, "get() jsonResult = " + jsonResult);
				if (jsonResult != null && !jsonResult.equals("")) {
					mListHotSearcherR = JsonUtils.fromJson(jsonResult, HotSearcherRcmb.class);
				}
			}
		}catch (Exception e){
			// Unlike getSearchHotSMP, this method logs the failure before returning null.
			Log.e(TAG,"e "+e.toString());
		}
		Log.i(TAG, "rcmb "+mListHotSearcherR);
		return mListHotSearcherR ;
	}
}
