/*
 * Downloads recommendation slots from the EPG server, either one column at a time with get or all
 * columns at once with getMap. Both take the address and token from SoapClient and a path segment
 * from Parameter.get("epg"), use 10 s timeouts and read UTF-8. get also stores a successful result
 * in RcmbManager through setNewList, so later RcmbManager.get calls are answered from memory.
 * getMap goes through parseJsonToMap, which calls parseJsonToList for each key, which in turn
 * calls parseJsonToRcmbItemList for each slot.
 */
package com.jalnotor.sdk.rcmb;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐位数据获取类
 *
 */
public class RcmbDataUtil {
    private static final String TAG = "RcmbDataUtil";

    /**
     * Returns null in these cases: the address or token is missing, the status is not 200, or the
     * body is empty, starts with "invalid" or is exactly "[]". It also returns null when parsing
     * fails or an exception is thrown. Unlike getMap, it does not call SoapClient.addEpgsError on
     * failure.
     */
    public static ArrayList<RcmbBean> get(int columnId) {
        ArrayList<RcmbBean> rcmbList = null;
        try {
            if (TextUtils.isEmpty(SoapClient.getEpgs()) || TextUtils.isEmpty(SoapClient.getEpgsToken())) {
                Log.e(TAG, "get(), epgs = " + SoapClient.getEpgs() + ", epgstoken = " + SoapClient.getEpgsToken());
                return rcmbList;
            }

            String url = String.format("http://%s/epgs/%s/rcmb/get?", SoapClient.getEpgs(), Parameter.get("epg"));

            url = url + "columnid=" + columnId + "&token=" + SoapClient.getEpgsToken();

            Log.i(TAG, "get() url = " + url);

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 10 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 10 * 1000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            Log.i(TAG, "get() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String jsonResult = "";
                while ((jsonResult = reader.readLine()) != null) {
                    sb.append(jsonResult);
                }
                in.close();

                jsonResult = sb.toString();
                Log.i(TAG, "get() jsonResult = " + jsonResult);
                // An empty array "[]" is filtered out here, so an empty reply neither replaces
                // cached data nor is returned as an empty list.
                if (jsonResult != null && (!jsonResult.equals("")) && (!jsonResult.startsWith("invalid")) && (!jsonResult.equals("[]"))) {
                    rcmbList = parseJsonToList(jsonResult);
                    // setNewList ignores null, so a reply that fails to parse leaves the cached
                    // entry for this column untouched.
                    RcmbManager.setNewList(columnId, rcmbList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rcmbList;
    }

    /**
     * 第一次获取所有栏目的推荐位信息
     */
    public static HashMap<Integer, ArrayList<RcmbBean>> getMap() {
        // The result is null on any failure, and also when no key of the reply parses into a list.
        // RcmbManager.init treats null as a reason to retry.
        HashMap<Integer, ArrayList<RcmbBean>> rcmbList = null;
        try {
            Log.i("RcmbManager_get", "getMap()getMap() epgsToken " + SoapClient.getEpgsToken());
            if (TextUtils.isEmpty(SoapClient.getEpgs()) || TextUtils.isEmpty(SoapClient.getEpgsToken())) {
                Log.e(TAG, "getMap(), epgs = " + SoapClient.getEpgs() + ", epgstoken = " + SoapClient.getEpgsToken());
                return rcmbList;
            }

            // Unlike get, the path ends in rcmb/map and the only query parameter is the token.
            String url = String.format("http://%s/epgs/%s/rcmb/map", SoapClient.getEpgs(), Parameter.get("epg"));

            url += "?token=" + SoapClient.getEpgsToken();

            Log.i(TAG, "getMap() url=" + url);

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 10 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 10 * 1000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpGet request = new HttpGet(url);
            Log.i("RcmbManager_get", "request epgs time: " + System.currentTimeMillis());

            HttpResponse response = client.execute(request);
            Log.i("RcmbManager_get", "response Result time: " + System.currentTimeMillis() + " stause " + response.getStatusLine().getStatusCode());


            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String jsonResult = "";
                while ((jsonResult = reader.readLine()) != null) {
                    sb.append(jsonResult);
                }
                in.close();

                jsonResult = sb.toString();
                Log.i("RcmbManager_get", "getMap() jsonResult=" + jsonResult);
                Log.i(TAG, "response Result time: " + System.currentTimeMillis() + " stause " + response.getStatusLine().getStatusCode());

                // An empty "{}" reply passes this check, but parseJsonToMap then returns null
                // because the map is created only when the first key parses.
                if (jsonResult != null && (!jsonResult.equals("")) && (!jsonResult.startsWith("invalid"))) {
                    rcmbList = parseJsonToMap(jsonResult);
                }
            }
        } catch (Exception e) {
            // Only failures that throw are counted with SoapClient. A non-200 status or a filtered
            // body returns null without being counted.
            SoapClient.addEpgsError();
            e.printStackTrace();
        }
        Log.i("RcmbManager_get", "response Map time: " + System.currentTimeMillis());
        return rcmbList;
    }


    /**
     * Turns a JSON array of slot objects into RcmbBeans, where a missing id or style becomes 0 and
     * a missing name becomes "". Any exception discards the partial result and returns null, which
     * parseJsonToMap uses to skip that key.
     */
    private static ArrayList<RcmbBean> parseJsonToList(String jsonResult) {
        ArrayList<RcmbBean> rcmbList = new ArrayList<RcmbBean>();
        try {
            if (jsonResult != null && (!jsonResult.isEmpty())) {
                JSONArray jsonArray = new JSONArray(jsonResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    Log.i(TAG, "parse JsonArray item " + i + "is :" + item.toString());
                    if (null != item) {
                        RcmbBean bean = new RcmbBean();
                        bean.setId(item.optInt("id"));
                        bean.setName(item.optString("name"));
                        bean.setStyle(item.optInt("style"));
                        // The rcmbItems array is turned back into text by optString and parsed
                        // again. A missing rcmbItems gives "" and so an empty item list.
                        bean.setRcmbItems(parseJsonToRcmbItemList(item.optString("rcmbItems")));
                        rcmbList.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "parseJsonToList error" + " adList.size()=" + rcmbList.size());
            rcmbList = null;
        }
        return rcmbList;
    }

    /**
     * Expects an object whose keys are decimal column ids, so {"0":[...],"12":[...]} gives entries
     * 0 and 12. A key whose value fails to parse is skipped. A key that is not an integer throws
     * NumberFormatException, which ends the loop and returns the entries gathered so far, or null
     * if there are none.
     */
    private static HashMap<Integer, ArrayList<RcmbBean>> parseJsonToMap(String jsonResult) {
        HashMap<Integer, ArrayList<RcmbBean>> rcmbList = null;
        try {
            if (jsonResult != null && (!jsonResult.isEmpty())) {
                JSONObject jsonObject = new JSONObject(jsonResult);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key != null && (!key.equals(""))) {
                        ArrayList<RcmbBean> rcmbItem = parseJsonToList(jsonObject.optString(key));
                        if (rcmbItem != null) {
                            if (rcmbList == null) {
                                rcmbList = new HashMap<Integer, ArrayList<RcmbBean>>();
                            }
                            rcmbList.put(Integer.parseInt(key), rcmbItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "parseJsonToMap error !!");
        }
        return rcmbList;
    }

    /**
     * Builds RcmbItemBeans from a JSON array and skips elements that are not objects. setRemark
     * parses the remark, so columnid, meta and line are filled even though the no-arg constructor
     * is used. On a parse error the items built so far are returned, and the result is never null.
     */
    private static ArrayList<RcmbItemBean> parseJsonToRcmbItemList(String jsonResult) {
        ArrayList<RcmbItemBean> itemList = new ArrayList<RcmbItemBean>();
        try {
            if (jsonResult != null && (!jsonResult.isEmpty())) {
                JSONArray jsonArray = new JSONArray(jsonResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    if (null != item) {
                        RcmbItemBean bean = new RcmbItemBean();
                        bean.setType(item.optInt("type"));
                        bean.setTitle(item.optString("title"));
                        bean.setValue(item.optString("value"));
                        bean.setImage1(item.optString("image1"));
                        bean.setImage2(item.optString("image2"));
                        bean.setRemark(item.optString("remark"));
                        itemList.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }
}
