package com.jalnotor.sdk.category;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.jalnotor.sdk.util.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 栏目分类管理：http://<epgs>/epgs/<epg>/category/get?columnid=... 返回栏目下的分类（JSON 数组），
 * 结果按栏目缓存在内存中
 */
public class CategoryManager {
    private static final String TAG = "CategoryManager";

    /**
     * Stays null until init. Requests then send an empty lang value.
     */
    private static String mLang = null;
    /**
     * Keyed by column id. All access synchronizes on this object.
     */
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
            // Type -1 leaves out the type filter. The lookup runs outside the lock, so concurrent
            // misses may both request.
            list = request(columnId, -1, null, mLang);
            // A failed request is not cached, so the next call retries. An empty list from a parse
            // error is cached.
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
        // Results from this method are never cached. Each call makes a request.
        return request(columnId, type, pid, TextUtils.isEmpty(lang) ? mLang : lang);
    }

    private static ArrayList<CategoryBean> request(int columnId, int type, String pid, String lang) {
        String query = "columnid=" + columnId;
        // A negative type omits the parameter entirely.
        if (type >= 0) {
            query += "&type=" + type;
        }
        if (!TextUtils.isEmpty(pid)) {
            query += "&pid=" + pid;
        }
        // lang is always present in the query, empty when no language is known.
        query += "&lang=" + (lang == null ? "" : lang);
        String json = HttpHelper.getEpgs("category/get", query);
        return json == null ? null : parseJsonToList(json);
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
