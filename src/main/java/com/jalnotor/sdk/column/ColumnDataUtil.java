package com.jalnotor.sdk.column;

import android.util.Log;

import com.jalnotor.sdk.util.HttpHelper;

import java.util.ArrayList;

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
        // A null lang is sent as an empty "lang=" value. A null result means the request failed.
        return HttpHelper.getEpgs("column/get", "lang=" + (lang == null ? "" : lang));
    }

    /**
     * 由 JSON 数组解析栏目列表
     */
    public static ArrayList<ColumnBean> parseJsonToList(String jsonResult) {
        ArrayList<ColumnBean> list = new ArrayList<ColumnBean>();
        try {
            // Null or empty input gives an empty list, never null, so callers only need to check
            // size().
            if (jsonResult == null || jsonResult.isEmpty()) {
                return list;
            }
            JSONArray array = new JSONArray(jsonResult);
            for (int i = 0; i < array.length(); i++) {
                // An entry that is not a JSON object is skipped; the rest of the array is still
                // parsed.
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ColumnBean bean = new ColumnBean();
                // A missing field falls back to the opt default: 0, "" or false.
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
            // Malformed JSON is only logged, so the caller gets an empty list.
            Log.i(TAG, "parseJsonToList e " + e.toString());
        }
        return list;
    }
}
