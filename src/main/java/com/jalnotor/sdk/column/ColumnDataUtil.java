package com.jalnotor.sdk.column;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 栏目数据获取类：http://<epgs>/epgs/<epg>/column/get 返回全部栏目（JSON 数组）
 */
public class ColumnDataUtil {
    private static final String TAG = "ColumnDataUtil";

    /**
     * 从服务器获取全部栏目的 JSON 串，失败时返回 null
     */
    public static String getJson(String lang) {
        String jsonResult = null;
        try {
            if (TextUtils.isEmpty(SoapClient.getEpgs()) || TextUtils.isEmpty(SoapClient.getEpgsToken())) {
                Log.e(TAG, "getJson(), epgs = " + SoapClient.getEpgs() + ", epgstoken empty = "
                        + TextUtils.isEmpty(SoapClient.getEpgsToken()));
                return null;
            }
            String url = String.format("http://%s/epgs/%s/column/get", SoapClient.getEpgs(), Parameter.get("epg"));
            url += "?lang=" + (lang == null ? "" : lang);
            Log.i(TAG, "getJson() url = " + url);
            url += "&token=" + SoapClient.getEpgsToken();

            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(new HttpGet(url));
            Log.i(TAG, "getJson() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                String result = sb.toString();
                if (!result.equals("") && !result.startsWith("invalid")) {
                    jsonResult = result;
                }
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            SoapClient.addEpgsError();
            e.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * 由 JSON 数组解析栏目列表
     */
    public static ArrayList<ColumnBean> parseJsonToList(String jsonResult) {
        ArrayList<ColumnBean> list = new ArrayList<ColumnBean>();
        try {
            if (jsonResult == null || jsonResult.isEmpty()) {
                return list;
            }
            JSONArray array = new JSONArray(jsonResult);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ColumnBean bean = new ColumnBean();
                bean.setId(item.optInt("id"));
                bean.setPid(item.optInt("pid"));
                bean.setTitle(item.optString("title"));
                bean.setType(item.optString("type"));
                bean.settType(item.optInt("tType"));
                bean.setReMark(item.optString("remark"));
                bean.setCategoryId(item.optString("categoryId"));
                bean.setIcon(item.optString("icon"));
                bean.setLeaf(item.optBoolean("leaf"));
                list.add(bean);
            }
        } catch (Exception e) {
            Log.i(TAG, "parseJsonToList e " + e.toString());
        }
        return list;
    }
}
