/*
 * Fetches media lists from the EPG server's follow/list endpoint, either by code or by date and
 * locale, and parses each JSON reply into MediaBeanZJ items with their ZJDetailSerial episodes.
 * The by-date path builds a cache key from the EPG settings, a server sync code and the date, and
 * keeps non-empty results in a static list. The sync code is refetched when it is empty or older
 * than three minutes, so a new sync value makes earlier cache entries stop matching. Requests use
 * Apache HttpClient with 10-second connect and read timeouts. Request exceptions are reported
 * through SoapClient.addEpgsError.
 */
package com.jalnotor.sdk.media;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaManagerZJ {

	private static final String TAG = "MediaManagerZJ";

	/**
	 * 按code获取媒资列表
	 * @param code
	 * @return
	 */
	public static ArrayList<MediaBeanZJ> getMediaZJlistByCode(String code) {
		// An empty or null code returns this empty list without a request; otherwise the result of
		// detail(code) is returned as is, which is null when the EPG host or token is empty.
		ArrayList<MediaBeanZJ> list = new ArrayList<MediaBeanZJ>();
		if(TextUtils.isEmpty(code)){
			return list;
		}
		list = detail(code);
		return list;
	}
	
	/**
	 * Shared cache of by-date results; entries are appended by getMediaZJlist on a miss and
	 * searched in order, with the first matching key winning.
	 */
	private static ArrayList<CacheMedia> cacheList = new ArrayList<CacheMedia>();
	
	/**
	 * Last sync value from getSync; an empty value, including one from a failed fetch, forces a
	 * refetch on the next call.
	 */
	private static String syncCode = "";
	
	/**
	 * Time in milliseconds when syncCode was last fetched.
	 */
	private static long syncTimes = 0;
	
	/**
	 * 按日期获取媒资列表，结果按epg、sync和日期缓存
	 * @param date
	 * @param locale
	 * @return
	 */
	public static ArrayList<MediaBeanZJ> getMediaZJlist(String date,String locale) {
		ArrayList<MediaBeanZJ> list = new ArrayList<MediaBeanZJ>();
		if(TextUtils.isEmpty(date)){
			return list;
		}
		
		//获取、更新sync
		if(TextUtils.isEmpty(syncCode)){
			syncCode = getSync();
			syncTimes = System.currentTimeMillis();
		}
		long currenttimes =  System.currentTimeMillis();
		// 1000*60*3 is 180000 ms: with syncTimes at 0 and a call at 200000, the difference exceeds
		// 180000 and the sync code is refetched.
		if((currenttimes-syncTimes)>(1000*60*3)){
			syncCode = getSync();
			syncTimes = System.currentTimeMillis();
		}
		
		//1、缓存
		String epgs = Parameter.getEpg() + SoapClient.getEpgs().split(":")[0];
		// The key changes whenever the sync code changes, so a stale list is not returned after
		// the server reports new data.
		String cachekey =  epgs + "_" + syncCode + "_" + date;
		try {
			if(cacheList != null && cacheList.size() > 0){
				for( CacheMedia media : cacheList){
					// Null entries are skipped rather than ending the search.
					if(media == null)
						continue;
					String key = media.key;
					if(cachekey.equals(key)){
						Log.i(TAG, "hit cache : list ");
						list = media.mediaList;
						return list;
					}
				}
			}
		}catch (Exception e) {
		}
		
		//2、请求
		list = detail(date,locale);
		//缓存结果
		if(list != null && list.size() > 0){
			CacheMedia newMedia = new CacheMedia();
			newMedia.mediaList = list;
			newMedia.key = cachekey;
			cacheList.add(newMedia);
		}
		return list;
	}
	
	/**
	 * 获取sync码，失败时返回空串
	 * @return
	 */
	private static String getSync()
	{
		try{
			String url ="";
			// GET on the sync endpoint; the token is appended after the URL is logged, so the log
			// line does not include it.
			url = "http://"+SoapClient.getEpgs()+"/epgs/"+Parameter.get("epg")+"/channel/follow/sync";
			String token = SoapClient.getEpgsToken();
			Log.i(TAG, "getSync detail() reqUri ="+url);
			url+="?token="+token;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);//http请求超时时间
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);//请求到数据的超时时间
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpUriRequest request = new HttpGet(url);			
			
			HttpResponse httpResponse = httpClient.execute(request);
			Log.i(TAG, "getSync detail() StatusCode = "+httpResponse.getStatusLine().getStatusCode());
	 		// A non-200 status falls through to the empty-string return.
	 		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{				
				String jsonResult;
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				// Lines are joined without separators, which is enough for JSON since line breaks
				// are whitespace.
				while ((line = bufReader.readLine()) != null) 
				{
					strBuffer.append(line);
				}
				is.close();
				jsonResult = strBuffer.toString();
						
				Log.i(TAG, "getSync detail() jsonResult = "+jsonResult);
				JSONObject jsObject = new JSONObject(jsonResult);
				// optString gives an empty string when "sync" is absent, which getMediaZJlist
				// treats like a failed fetch.
				String sync = jsObject.optString("sync");
				Log.i(TAG, "getSync sync = "+sync);
				return sync;
			}
	 	 	httpClient.getConnectionManager().shutdown();
		}catch(Exception e){
			// Any failure, including a timeout or malformed JSON, is counted as an EPG error and
			// the method returns an empty string.
			SoapClient.addEpgsError();
			e.printStackTrace();
			Log.i(TAG,"addEpgsError  e"+e.toString());
		}
		return "";
	}
	
	/**
	 * 按code请求近几天的媒资，epgs或token为空时返回null
	 * @param code
	 * @return
	 */
	public static ArrayList<MediaBeanZJ> detail(String code)
	{
		ArrayList<MediaBeanZJ> detailMediaBeanList=new ArrayList<MediaBeanZJ>();
		try{
			// Both the EPG host and its token are required; this check returns null, unlike the
			// other failure paths, which return an empty list.
			if(TextUtils.isEmpty(SoapClient.getEpgs())||TextUtils.isEmpty(SoapClient.getEpgsToken()))
			{
				Log.e(TAG, "detail()code, epgs = "+SoapClient.getEpgs()
									+", epgstoken empty = "+TextUtils.isEmpty(SoapClient.getEpgsToken()));
				return null;
			}
			String url ="";
			url = "http://"+SoapClient.getEpgs()+"/epgs/"+Parameter.get("epg")+"/channel/follow/list";
			url+="?code="+code;
			// days is fixed at -6, alongside the caller's code and the language from Parameter.
			url+="&days="+"-6";
			url+="&lang="+Parameter.getLanguage();
			String token = SoapClient.getEpgsToken();
			Log.i(TAG, "detail()code reqUri ="+url);
			// The token is added after logging, so the logged URL omits it.
			url+="&token="+token;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);//http请求超时时间
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);//请求到数据的超时时间
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpUriRequest request = new HttpGet(url);			
			
			HttpResponse httpResponse = httpClient.execute(request);
			Log.i(TAG, "detail()code StatusCode = "+httpResponse.getStatusLine().getStatusCode());
	 		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{				
				String jsonResult;
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = bufReader.readLine()) != null) 
				{
					strBuffer.append(line);
				}
				is.close();
				jsonResult = strBuffer.toString();
						
				Log.i(TAG, "detail()code jsonResult = "+jsonResult);
				// A body that is empty or begins with "invalid" is not parsed and the empty list
				// is returned.
				if(jsonResult!=null&&!jsonResult.equals("")&&!jsonResult.startsWith("invalid"))
				{
					detailMediaBeanList = parseJsonToDetailMediaBeanZJList(jsonResult);
				}
			}
	 	 	httpClient.getConnectionManager().shutdown();
		}catch(Exception e){
			// Exceptions are counted as EPG errors; the list returned is still the one built so
			// far, empty unless parsing had already replaced it.
			SoapClient.addEpgsError();
			e.printStackTrace();
			Log.i(TAG,"addEpgsErrorcode  e"+e.toString());
		}
		return detailMediaBeanList;
	}
	
	/**
	 * 按日期和语言请求媒资，epgs或token为空时返回null
	 * @param date
	 * @param locale
	 * @return
	 */
	public static ArrayList<MediaBeanZJ> detail(String date,String locale) { 
		ArrayList<MediaBeanZJ> detailMediaBeanList=new ArrayList<MediaBeanZJ>();
		try{
			// Same host and token precondition as detail(code), returning null when either is
			// empty.
			if(TextUtils.isEmpty(SoapClient.getEpgs())||TextUtils.isEmpty(SoapClient.getEpgsToken()))
			{
				Log.e(TAG, "detail(), epgs = "+SoapClient.getEpgs()
									+", epgstoken empty = "+TextUtils.isEmpty(SoapClient.getEpgsToken()));
				return null;
			}
			String url ="";
			url = "http://"+SoapClient.getEpgs()+"/epgs/"+Parameter.get("epg")+"/channel/follow/list";
			// Queries one day with the caller's locale as lang, with no days parameter.
			url+="?day="+date;
			url+="&lang="+locale;
			String token = SoapClient.getEpgsToken();
			Log.i(TAG, "detail() reqUri ="+url);
			url+="&token="+token;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);//http请求超时时间
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);//请求到数据的超时时间
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpUriRequest request = new HttpGet(url);			
			
			HttpResponse httpResponse = httpClient.execute(request);
			Log.i(TAG, "detail() StatusCode = "+httpResponse.getStatusLine().getStatusCode());
	 		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{				
				String jsonResult;
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = bufReader.readLine()) != null) 
				{
					strBuffer.append(line);
				}
				is.close();
				jsonResult = strBuffer.toString();
						
				Log.i(TAG, "detail() jsonResult = "+jsonResult);
				// Same rejection of empty or "invalid" bodies as the by-code request.
				if(jsonResult!=null&&!jsonResult.equals("")&&!jsonResult.startsWith("invalid"))
				{
					detailMediaBeanList = parseJsonToDetailMediaBeanZJList(jsonResult);
				}
			}
	 	 	httpClient.getConnectionManager().shutdown();
		}catch(Exception e){
			SoapClient.addEpgsError();
			e.printStackTrace();
			Log.i(TAG,"addEpgsError  e"+e.toString());
		}
		return detailMediaBeanList;
	}
	
	/**
	 * 由jsonString解析媒资列表
	 * @param jsonResult
	 * @return
	 */
	private static ArrayList<MediaBeanZJ> parseJsonToDetailMediaBeanZJList(String jsonResult) 
	{
		ArrayList<MediaBeanZJ> mediabeanList = new ArrayList<MediaBeanZJ>();		
		try 
		{
			// The reply must be a JSON array of objects; a top-level object or other text throws
			// and is caught below, giving an empty list.
			if(jsonResult==null||jsonResult.isEmpty()){
				return mediabeanList;
			}

			JSONArray jssArray = new JSONArray(jsonResult);
			for (int i = 0; i < jssArray.length(); i++) {
				// Array elements that are not objects are skipped instead of failing the whole
				// parse.
				JSONObject jsonObject = jssArray.optJSONObject(i);
				if(jsonObject==null){
					continue;
				}
				MediaBeanZJ mediabean = new MediaBeanZJ();
				// Missing fields take the opt defaults: an empty string for text and 0 for
				// numbers.
				mediabean.setMediaId(jsonObject.optString("mediaId"));
				mediabean.setMeta(jsonObject.optInt("meta"));
				mediabean.setColumnId(jsonObject.optInt("columnId"));
				mediabean.setStart_utc(jsonObject.optLong("startUtc"));
				mediabean.setTitle(jsonObject.optString("title"));
				mediabean.setImageUrl(jsonObject.optString("imageUrl"));
				mediabean.setCode(jsonObject.optString("code"));
				mediabean.setStartDate(jsonObject.optString("startDate"));
				
				// optString returns the nested "detail" array as JSON text, which is parsed again
				// into episodes; a missing field yields an empty episode list.
				ArrayList<ZJDetailSerial> sea = parseJsonToDetailZJList(jsonObject.optString("detail"));
				mediabean.setSerialList(sea);
				mediabeanList.add(mediabean);
			}
		} catch (Exception e) {
			// Exceptions of any type are caught, so the items added before the failure are still
			// returned.
			Log.i(TAG,"parseJson  e"+e.toString());
		}
		return mediabeanList;
	}
	
	/**
	 * 由jsonString解析剧集列表
	 * @param jsonResult
	 * @return
	 */
	private static ArrayList<ZJDetailSerial> parseJsonToDetailZJList(String jsonResult) 
	{
		ArrayList<ZJDetailSerial> mediabeanList = new ArrayList<ZJDetailSerial>();		
		try 
		{
			if(jsonResult==null||jsonResult.isEmpty()){
				return mediabeanList;
			}
			
			// Each episode object supplies start and end UTC values, a series label and a urls
			// string; absent keys become 0 or an empty string.
			JSONArray jssArray = new JSONArray(jsonResult);
			for (int i = 0; i < jssArray.length(); i++) {
				JSONObject jsonObject = jssArray.optJSONObject(i);
				if(jsonObject==null){
					continue;
				}
				ZJDetailSerial mediabean = new ZJDetailSerial();
				mediabean.setStartUtc(jsonObject.optLong("startUtc"));
				mediabean.setEndUtc(jsonObject.optLong("endUtc"));
				mediabean.setSeries(jsonObject.optString("series"));
				mediabean.setUrls(jsonObject.optString("urls"));
				mediabeanList.add(mediabean);
			}
		} catch (JSONException e) {
			Log.i(TAG,"parseJson ZJDetailSerial e"+e.toString());
		}
		return mediabeanList;
	}

	/**
	 * Cache entry pairing one key from getMediaZJlist with the non-empty list fetched for it.
	 */
	static class CacheMedia {

		ArrayList<MediaBeanZJ> mediaList = new ArrayList<MediaBeanZJ>();

		/**
		 * Format is EPG prefix plus host part, then "_", the sync code, "_" and the date.
		 */
		String key;
	}
	
	
	
}
