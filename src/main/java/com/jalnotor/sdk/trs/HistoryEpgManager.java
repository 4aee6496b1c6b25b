/*
 * Exchanges lists of HistoryData with an EPG server over HTTP. The caller's list goes to
 * creatJson, which builds a JSON body with the token. The body is POSTed to a URL built from
 * SoapClient.getEpgs() and Parameter.get("epg"). The reply text then goes through paseToList and
 * parseToHistoryData back into HistoryData objects. Each request method catches its own exceptions
 * and logs them, so the caller gets an empty or partial list instead of an exception.
 */
package com.jalnotor.sdk.trs;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.HttpUtils;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryEpgManager {
	private static final String TAG = "HistoryEpgManager";


	/**
	 * Sends the entries under the key "screenCodes" to the /media/data/post path and returns what
	 * the server sends back.
	 */
	private static ArrayList<HistoryData> getMediaListByScreencode(ArrayList<HistoryData> list) {
		ArrayList<HistoryData> epgObjectList = new ArrayList();
		try {
			String requestUrl = "http://" + SoapClient.getEpgs()
					+ "/epgs/" + Parameter.get("epg") + "/media/data/post" ;

			Log.i(TAG, "requestUrl : " + requestUrl);
			Map<String, String> header = new HashMap<String, String>();
			header.put("Content-type", "application/json");
			// creatJson returns "" when the token is empty or the list is null or empty, and the
			// POST below is still sent with that empty body.
			String json = creatJson(list,SoapClient.getEpgsToken(),"screenCodes");
			// the body carries the EPG token, so only its size is logged
			Log.i(TAG, "json length : " + json.length());
			String result = HttpUtils.post(requestUrl,json, header);
			Log.i(TAG, "result : " + result);
			epgObjectList = paseToList(result);
		} catch (Exception e) {
			Log.e(TAG, "getMediaListByScreencode e:"+e.toString());
		}
		return epgObjectList;
	}

	/**
	 * Same flow as getMediaListByScreencode, but it uses the "ids" key and the
	 * /media/query/data/post path.
	 */
	public static ArrayList<HistoryData> getMediaListById(ArrayList<HistoryData> list) {
		ArrayList<HistoryData> epgObjectList = new ArrayList<HistoryData>();
		try {
			String requestUrl = "http://" + SoapClient.getEpgs()
					+ "/epgs/" + Parameter.get("epg") + "/media/query/data/post" ;

			Log.i(TAG, "requestUrl : " + requestUrl);
			Map<String, String> header = new HashMap<String, String>();
			header.put("Content-type", "application/json");
			String json = creatJson(list,SoapClient.getEpgsToken(),"ids");
			// the body carries the EPG token, so only its size is logged
			Log.i(TAG, "json length : " + json.length());
			String result = HttpUtils.post(requestUrl,json, header);
			Log.i(TAG, "result : " + result);
			epgObjectList = paseToList(result);
		} catch (Exception e) {
			Log.e(TAG, "getMediaListByScreencode e:"+e.toString());
		}
		return epgObjectList;
	}

    /**
     * Writes only six fields per entry. For example, two entries with key "ids" give
     * {"token":t,"ids":[{"id":..,"screenCode":..,"addTime":..,"playSecond":..,"totalTime":..,"serial":..},{...}]}.
     */
    private static String creatJson(ArrayList<HistoryData> list, String token,String key) {
        String json = "";
        if (TextUtils.isEmpty(token) || list == null || list.size() == 0) {
            return json;
        }
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            JSONArray tmpJsonArr = new JSONArray();
            for(int i =0;i<list.size();i++){
                JSONObject hsObj = new JSONObject();
                hsObj.put("id", list.get(i).getId());
                hsObj.put("screenCode", list.get(i).getScreencode());
                hsObj.put("addTime", list.get(i).getAddtime());
                hsObj.put("playSecond", list.get(i).getPlaysecond());
                hsObj.put("totalTime", list.get(i).getTotaltime());
                hsObj.put("serial", list.get(i).getSerial());
                tmpJsonArr.put(hsObj);
            }
            jsonObj.put(key, tmpJsonArr);

            json = jsonObj.toString();
        } catch (JSONException e) {
            // Resets to "" so that a failure part-way through never returns a partly built body.
            json = "";
            Log.i(TAG, "creatJson e "+e.toString());
        }
        return json;
    }

    /**
     * Expects the reply to be a top-level JSON array. Entries are added one at a time, so an error
     * at index 2 still returns the entries at indexes 0 and 1.
     */
    private static  ArrayList<HistoryData> paseToList(String result) {
		JSONArray jsonArray = null;
		ArrayList<HistoryData> list = new ArrayList<HistoryData>();
		// A null or empty reply skips parsing and returns an empty list.
		if(!TextUtils.isEmpty(result)){
			try {

				jsonArray = new JSONArray(result);
				
				for(int i = 0 ; i < jsonArray.length() ; i++){
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					list.add( parseToHistoryData(jsonObject));
					
				}
					
			} catch (JSONException e) {
				Log.i(TAG, "paseToList e "+e.toString());
			}
		}
		return list;
	}

	/**
	 * Missing keys do not raise errors here: optString gives "" and optInt or optLong give 0, so
	 * any absent field becomes empty or zero.
	 */
	private static HistoryData parseToHistoryData(JSONObject jsonObject) {
		HistoryData data = new HistoryData();
		if(jsonObject != null){
			try{	
				data.setId(jsonObject.optString("id"));
				data.setColumnId(jsonObject.optInt("columnId"));
				data.setImageUrl(jsonObject.optString("imageUrl"));
				data.setCopyright(jsonObject.optString("copyright"));
				data.setEndUtc(jsonObject.optLong("endUtc"));
				data.setTitle(jsonObject.optString("title"));
				data.setUtc(jsonObject.optLong("utc"));
				data.setMeta(jsonObject.optInt("meta"));
				data.setScreencode(jsonObject.optString("screenCode"));
				data.setAddtime(jsonObject.optLong("addTime"));
				data.setPlaysecond(jsonObject.optInt("playSecond"));
				data.setTotaltime(jsonObject.optInt("totalTime"));
				data.setSerial(jsonObject.optInt("serial"));
				data.setActor(jsonObject.optString("actor"));
				data.setCategory(jsonObject.optString("category"));
			}catch(Exception e){
				Log.e(TAG, "parseToHistoryData e"+e.toString());
			}
		}
		return data;
	}

}
