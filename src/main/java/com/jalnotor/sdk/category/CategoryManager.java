package com.jalnotor.sdk.category;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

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
 * 栏目分类管理：http://<epgs>/epgs/<epg>/category/get?columnid=... 返回栏目下的分类（JSON 数组），
 * 结果按栏目缓存在内存中
 */
public class CategoryManager {
    private static final String TAG = "CategoryManager";

    private static String mLang = null;
    private static SparseArray<ArrayList<CategoryBean>> mCategories = new SparseArray<ArrayList<CategoryBean>>();

    public static void init(String cacheDir, String lang) {
        mLang = lang;
        Log.i(TAG, "init() lang = " + lang);
    }

    /**
     * 栏目下的全部分类，先读内存，没有则从服务器获取；失败时返回 null
     */
    public static ArrayList<CategoryBean> get(int columnId) {
        ArrayList<CategoryBean> list;
        synchronized (mCategories) {
            list = mCategories.get(columnId);
        }
        if (list == null) {
            list = request(columnId, -1, null, mLang);
            if (list != null) {
                synchronized (mCategories) {
                    mCategories.put(columnId, list);
                }
            }
        }
        return list;
    }

    /**
     * 栏目下某一类型的分类，pid 不为空时只取其下的分类，lang 为空时用 init 时的语言
     */
    public static ArrayList<CategoryBean> getByType(int columnId, int type, String pid, String lang) {
        return request(columnId, type, pid, TextUtils.isEmpty(lang) ? mLang : lang);
    }

    private static ArrayList<CategoryBean> request(int columnId, int type, String pid, String lang) {
        ArrayList<CategoryBean> list = null;
        try {
            if (TextUtils.isEmpty(SoapClient.getEpgs()) || TextUtils.isEmpty(SoapClient.getEpgsToken())) {
                Log.e(TAG, "request(), epgs = " + SoapClient.getEpgs() + ", epgstoken empty = "
                        + TextUtils.isEmpty(SoapClient.getEpgsToken()));
                return null;
            }
            String url = String.format("http://%s/epgs/%s/category/get", SoapClient.getEpgs(), Parameter.get("epg"));
            url += "?columnid=" + columnId;
            if (type >= 0) {
                url += "&type=" + type;
            }
            if (!TextUtils.isEmpty(pid)) {
                url += "&pid=" + pid;
            }
            url += "&lang=" + (lang == null ? "" : lang);
            Log.i(TAG, "request() url = " + url);
            url += "&token=" + SoapClient.getEpgsToken();

            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(new HttpGet(url));
            Log.i(TAG, "request() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                String jsonResult = sb.toString();
                Log.i(TAG, "request() jsonResult = " + jsonResult);
                if (!jsonResult.equals("") && !jsonResult.startsWith("invalid")) {
                    list = parseJsonToList(jsonResult);
                }
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            SoapClient.addEpgsError();
            e.printStackTrace();
        }
        return list;
    }

    private static ArrayList<CategoryBean> parseJsonToList(String jsonResult) {
        ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();
        try {
            JSONArray array = new JSONArray(jsonResult);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                CategoryBean bean = new CategoryBean();
                bean.setId(item.optInt("id"));
                bean.setColumnId(item.optInt("columnId"));
                bean.setTitle(item.optString("title"));
                bean.setDesc(item.optString("desc"));
                bean.setImage(item.optString("image"));
                bean.setThumbnail(item.optString("thumbnail"));
                bean.setTotal(item.optInt("total"));
                list.add(bean);
            }
        } catch (Exception e) {
            Log.i(TAG, "parseJsonToList e " + e.toString());
        }
        return list;
    }
}
