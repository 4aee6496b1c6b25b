package com.jalnotor.sdk.epg;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.util.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节目单数据获取类：http://<epgs>/epgs/<epg>/epg/get 返回频道的节目（JSON 数组，时间为毫秒），
 * /epg/sync 返回节目单的同步码。
 * 结果缓存在 EPGManager 的目录下，文件名 epg_1_<开始>_<结束>_<频道>_<语言>（按时间段）
 * 或 epg_2_<yyyyMMdd>_<天数>_<频道>_<语言>（按日期），过期的由 EPGManager 清除
 */
public class EPGDataUtil {
    private static final String TAG = "EPGDataUtil";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The L suffix makes the product a long.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    /**
     * 节目单的同步码，失败时返回空串
     */
    public static String sync() {
        // Returns "" both on failure and when the response has no "sync" key.
        String json = HttpHelper.getEpgs("epg/sync", "");
        if (json != null) {
            try {
                return new JSONObject(json).optString("sync");
            } catch (Exception e) {
                Log.i(TAG, "sync e " + e.toString());
            }
        }
        return "";
    }

    /**
     * 频道在 [startTimeMills, endTimeMills) 内的节目
     */
    public static ArrayList<EPGBean> get(String channelId, long startTimeMills, long endTimeMills, String lang) {
        // Returns null for an empty channelId or a failed request, and an empty list when the
        // server has no programs.
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        // The exact times are part of the name. For example, start 1000, end 2000, channel c1,
        // lang en gives "epg_1_1000_2000_c1_en". A null lang appears as "null" here but as "" in
        // the query.
        String cacheName = "epg_1_" + startTimeMills + "_" + endTimeMills + "_" + channelId + "_" + lang;
        String query = "channelid=" + encode(channelId) + "&start=" + startTimeMills + "&end=" + endTimeMills
                + "&lang=" + encode(lang);
        return getList(cacheName, query);
    }

    /**
     * 频道从 startTimeMills 起一天内的节目
     */
    public static ArrayList<EPGBean> get(String channelId, long startTimeMills, String lang) {
        // The end time is start + 86,400,000 ms.
        return get(channelId, startTimeMills, startTimeMills + DAY_MS, lang);
    }

    /**
     * 频道从某日（yyyy-MM-dd，timezone 时区的小时数）起 days 天的节目
     */
    public static ArrayList<EPGBean> get(String channelId, String date, int timezone, int days, String lang) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(date)) {
            return null;
        }
        // Dashes are removed, so a yyyy-MM-dd date becomes yyyyMMdd in the file name.
        String cacheName = "epg_2_" + date.replaceAll("-", "") + "_" + days + "_" + channelId + "_" + lang;
        // date is sent without URL encoding; channelId and lang are encoded.
        String query = "channelid=" + encode(channelId) + "&day=" + date + "&timezone=" + timezone + "&days=" + days
                + "&lang=" + encode(lang);
        return getList(cacheName, query);
    }

    private static ArrayList<EPGBean> getList(String cacheName, String query) {
        String json = readCache(cacheName);
        // On a cache hit the network is skipped. The file is used until EPGManager deletes it.
        if (json != null) {
            Log.i(TAG, "hit cache : " + cacheName);
            return parseJsonToList(json);
        }
        json = HttpHelper.getEpgs("epg/get", query);
        if (json == null) {
            return null;
        }
        ArrayList<EPGBean> list = parseJsonToList(json);
        // Empty or unparseable results are not cached, so the next call asks the server again.
        if (list.size() > 0) {
            writeCache(cacheName, json);
        }
        return list;
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as "".
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }


    private static ArrayList<EPGBean> parseJsonToList(String json) {
        ArrayList<EPGBean> list = new ArrayList<EPGBean>();
        try {
            // Malformed JSON is logged and gives an empty list, never null.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                EPGBean bean = new EPGBean();
                bean.setChannelId(obj.optString("channelId"));
                bean.setTitle(obj.optString("title"));
                bean.setType(obj.optString("type"));
                bean.setDescription(obj.optString("description"));
                bean.setUtcMs(obj.optLong("utc"));
                bean.setEndUtcMs(obj.optLong("endUtc"));
                bean.setScreenCode(obj.optString("screenCode"));
                // urls is always a list. It is empty when the item has no "urls" array, and
                // non-object entries are skipped.
                ArrayList<EPGUrlBean> urls = new ArrayList<EPGUrlBean>();
                JSONArray urlArray = obj.optJSONArray("urls");
                if (urlArray != null) {
                    for (int j = 0; j < urlArray.length(); j++) {
                        JSONObject u = urlArray.optJSONObject(j);
                        if (u != null) {
                            EPGUrlBean url = new EPGUrlBean();
                            url.setUrl(u.optString("url"));
                            url.setQuality(u.optInt("quality"));
                            urls.add(url);
                        }
                    }
                }
                bean.setUrls(urls);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.i(TAG, "parseJsonToList e " + e.toString());
        }
        return list;
    }

    private static String readCache(String name) {
        // While EPGManager.mDirPath is null, nothing is read from or written to the cache.
        if (EPGManager.mDirPath == null) {
            return null;
        }
        File f = new File(EPGManager.mDirPath, name);
        if (!f.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            byte[] data = new byte[(int) f.length()];
            int n = 0;
            // read may return fewer bytes than requested, so the loop continues until the buffer
            // is full or the stream ends.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            in.close();
            return new String(data, 0, n, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void writeCache(String name, String json) {
        if (EPGManager.mDirPath == null) {
            return;
        }
        try {
            // A file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(EPGManager.mDirPath, name));
            out.write(json.getBytes("utf-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
