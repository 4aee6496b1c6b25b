package com.jalnotor.sdk.ad;

import android.util.Log;

import com.jalnotor.sdk.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告：http://&lt;epgs&gt;/epgs/&lt;epg&gt;/ad/get?type=&lt;位置&gt;&amp;columnid=&lt;栏目&gt;&amp;token=...
 * 返回 JSON 数组 [{"id","meta","type","title","content","duration","extend"}]。
 * 结果按位置和栏目缓存在内存，EPG 模板变化时（refrush）清空。
 */
public class AdManager {
    private static final String TAG = "AdManager";

    /** 开机广告 */
    public static final int TYPE_BOOT = 0;
    /** 片头广告 */
    public static final int TYPE_START = 1;
    /** 暂停广告 */
    public static final int TYPE_PAUSE = 4;

    /**
     * Keys look like "4_12" for pause ads of column 12. All access synchronizes on this map.
     */
    private static final HashMap<String, ArrayList<AdBean>> cache = new HashMap<String, ArrayList<AdBean>>();

    public static void init() {
        refrush();
    }

    /** 清空缓存，下次取广告时重新请求 */
    public static void refrush() {
        synchronized (cache) {
            cache.clear();
        }
    }

    /** 开机（启动页）广告，location 为栏目，0 为全局；失败返回 null */
    public static ArrayList<AdBean> getLocationAds(int location) {
        return get(TYPE_BOOT, location);
    }

    /** 栏目下媒资的片头广告；失败返回 null */
    public static ArrayList<AdBean> getOnStartAds(int columnId) {
        return get(TYPE_START, columnId);
    }

    /** 栏目下媒资的暂停广告；失败返回 null */
    public static ArrayList<AdBean> getOnPauseAds(int columnId) {
        return get(TYPE_PAUSE, columnId);
    }

    private static ArrayList<AdBean> get(int type, int columnId) {
        String key = type + "_" + columnId;
        synchronized (cache) {
            ArrayList<AdBean> cached = cache.get(key);
            if (cached != null) {
                // Callers get a copy, so changing the returned list cannot alter the cache.
                return new ArrayList<AdBean>(cached);
            }
        }
        // The request runs outside the lock. Two threads missing the same key may both request,
        // and the later put wins.
        String json = request(type, columnId);
        // A failed request is not cached, so the next call tries again.
        if (json == null) {
            return null;
        }
        // A parse error yields an empty or partial list. That list is cached until refrush.
        ArrayList<AdBean> ads = parseJsonToAdList(json);
        synchronized (cache) {
            cache.put(key, ads);
        }
        return new ArrayList<AdBean>(ads);
    }

    private static String request(int type, int columnId) {
        return HttpHelper.getEpgs("ad/get", "type=" + type + "&columnid=" + columnId);
    }

    private static ArrayList<AdBean> parseJsonToAdList(String json) {
        ArrayList<AdBean> ads = new ArrayList<AdBean>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Non-object entries are skipped. Missing fields become 0 or "".
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    AdBean ad = new AdBean();
                    ad.setId(obj.optInt("id"));
                    ad.setMeta(obj.optInt("meta"));
                    ad.setType(obj.optInt("type"));
                    ad.setTitle(obj.optString("title"));
                    ad.setContent(obj.optString("content"));
                    ad.setDuration(obj.optInt("duration"));
                    ad.setExtend(obj.optString("extend"));
                    ads.add(ad);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parse " + e.toString());
        }
        return ads;
    }
}
