/*
 * Fetches the quality entries for one language from the EPG server with an HTTP GET and turns the
 * JSON array reply into QualityBean objects. get builds the URL from the server address and token
 * held by SoapClient, reads the whole body as UTF-8 and passes it to parseJsonToList. An exception
 * during the request is counted through SoapClient.addEpgsError. The method returns null in that
 * case, and also when the address or token is empty or the status is not 200.
 */
package com.jalnotor.sdk.quality;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.soap.SoapClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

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
 * 片源数据获取类
 */
public class QualityDataUtil {
    private static final String TAG = "QualityUtil";

    /**
     * Every failure path returns null rather than an empty list, so callers must null-check. A
     * reply that fails to parse instead yields whatever items were parsed before the error,
     * possibly none.
     */
    public static ArrayList<QualityBean> get(String lang) {
        ArrayList<QualityBean> qualityList = null;
        try {
            // The URL needs both the server address and the token, so without either no request is
            // sent.
            if (TextUtils.isEmpty(SoapClient.getEpgs()) || TextUtils.isEmpty(SoapClient.getEpgsToken())) {
                Log.e(TAG, "get(), epgs = " + SoapClient.getEpgs() + ", epgstoken = " + SoapClient.getEpgsToken());
                return qualityList;
            }

            // lang is appended without URL encoding, so it must already be a valid query value.
            String url = "http://" + SoapClient.getEpgs() + "/epgs/quality/get?"
                    + "lang=" + lang
                    + "&token=" + SoapClient.getEpgsToken();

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

            // A new client is built for each call. With both the connect and the read timeout at
            // 10 s, a silent server raises an exception, which is caught below, instead of
            // blocking indefinitely.
            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            Log.i(TAG, "get() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String jsonResult = "";
                // Lines are joined without their line breaks, which the JSON parser tolerates.
                while ((jsonResult = reader.readLine()) != null) {
                    sb.append(jsonResult);
                }
                in.close();

                jsonResult = sb.toString();
                Log.i(TAG, "get() jsonResult = " + jsonResult);
                // A body that is empty or starts with "invalid" is not parsed, so the result stays
                // null.
                if (jsonResult != null && (!jsonResult.equals("")) && (!jsonResult.startsWith("invalid"))) {
                    qualityList = parseJsonToList(jsonResult);
                }
            }
        } catch (Exception e) {
            // Network and I/O failures are recorded with SoapClient before falling through to
            // return null.
            SoapClient.addEpgsError();
            e.printStackTrace();
        }
        return qualityList;
    }

    /**
     * Expects a top-level JSON array of objects, where optInt and optString give 0 or "" for a
     * missing id or title. A non-object element or malformed JSON throws, and the list built up to
     * that point is returned rather than null.
     */
    private static ArrayList<QualityBean> parseJsonToList(String jsonResult) {
        ArrayList<QualityBean> qualityList = new ArrayList<QualityBean>();
        try {
            if (jsonResult != null && (!jsonResult.isEmpty())) {
                JSONArray jsonArray = new JSONArray(jsonResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    if (null != item) {
                        QualityBean bean = new QualityBean();
                        bean.setId(item.optInt("id"));
                        bean.setTitle(item.optString("title"));
                        qualityList.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "QualityUtil parseJsonToList error !!!");
        }
        return qualityList;
    }

}
