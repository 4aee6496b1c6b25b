package com.jalnotor.sdk.media;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.ad.AdBean;
import com.jalnotor.sdk.epg.EPGUrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.util.HttpHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 媒资数据获取类：
 * 列表 http://<epgs>/epgs/<epg>/media/get，详情（含播放地址）/media/detail，
 * 相关推荐 /media/relate，搜索 /media/search
 */
public class MediaDataUtil {
    private static final String TAG = "MediaDataUtil";

    /**
     * 按栏目、分类等条件分页获取媒资列表，按 sort 排序；pageIndex 从 1 开始，pageSize 为 0 时取全部。
     * 为 null 的条件不参与筛选。epgs 或 token 为空、请求失败时返回 null
     */
    public static MediaListBean get(int columnId, String meta, String categoryId, String area, String year,
                                    String tag, String actor, String director, String title, String provider,
                                    String sort, int pageIndex, int pageSize, String lang) {
        // columnid is always first and always sent, so every other parameter can start with '&'.
        StringBuilder query = new StringBuilder();
        query.append("columnid=").append(columnId);
        appendParam(query, "meta", meta);
        appendParam(query, "categoryid", categoryId);
        appendParam(query, "area", area);
        appendParam(query, "year", year);
        appendParam(query, "tag", tag);
        appendParam(query, "actor", actor);
        appendParam(query, "director", director);
        appendParam(query, "title", title);
        appendParam(query, "provider", provider);
        appendParam(query, "sort", sort);
        // The page parameters are always sent, even when 0, while the nullable filters are left
        // out.
        appendParam(query, "pageindex", "" + pageIndex);
        appendParam(query, "pagesize", "" + pageSize);
        appendParam(query, "lang", lang);
        String json = HttpHelper.getEpgs("media/get", query.toString());
        // Null only when the request fails. A body that is not a JSON object also comes back as
        // null, from the parser.
        if (json == null) {
            return null;
        }
        return parseJsonToMediaList(json);
    }

    /**
     * 媒资详情，播放地址按 pageIndex/pageSize 分页（pageSize 为 0 时取全部），quality 不为空时只取该清晰度的地址
     */
    public static MediaBean detail(int columnId, String mediaId, int pageIndex, int pageSize, String quality,
                                   String lang) {
        // A null or empty id returns null before any network call. getRelates has no such check
        // and simply leaves id out when mediaId is null.
        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        query.append("columnid=").append(columnId);
        appendParam(query, "id", mediaId);
        appendParam(query, "pageindex", "" + pageIndex);
        appendParam(query, "pagesize", "" + pageSize);
        appendParam(query, "quality", quality);
        appendParam(query, "lang", lang);
        String json = HttpHelper.getEpgs("media/detail", query.toString());
        if (json == null) {
            return null;
        }
        return parseJsonToDetailMediaBean(json);
    }

    /**
     * 与某媒资相关的媒资（同栏目同分类），最多 count 个
     */
    public static ArrayList<MediaBean> getRelates(int columnId, String mediaId, int count, String lang) {
        StringBuilder query = new StringBuilder();
        query.append("columnid=").append(columnId);
        appendParam(query, "id", mediaId);
        appendParam(query, "count", "" + count);
        appendParam(query, "lang", lang);
        String json = HttpHelper.getEpgs("media/relate", query.toString());
        // Null when the request fails. An unparsable body gives an empty list instead.
        if (json == null) {
            return null;
        }
        return parseJsonToMediaArray(json);
    }

    /**
     * 按关键字（片名、演员、导演、节目名）搜索全部栏目
     */
    public static MediaListBean search(String keyword) {
        // Uses page 1 with page size 0, all columns and the current language.
        return search(null, keyword, null, null, null, 1, 0, Parameter.getLanguage());
    }

    /**
     * 按关键字搜索，columnId、meta、categoryId 为 null 时不限
     */
    public static MediaListBean search(String columnId, String keyword, String meta, String categoryId,
                                       String sort, int pageIndex, int pageSize, String lang) {
        StringBuilder query = new StringBuilder();
        // keyword is the first parameter and is always sent; null becomes an empty keyword=.
        query.append("keyword=").append(encode(keyword == null ? "" : keyword));
        appendParam(query, "columnid", columnId);
        appendParam(query, "meta", meta);
        appendParam(query, "categoryid", categoryId);
        appendParam(query, "sort", sort);
        appendParam(query, "pageindex", "" + pageIndex);
        appendParam(query, "pagesize", "" + pageSize);
        appendParam(query, "lang", lang);
        String json = HttpHelper.getEpgs("media/search", query.toString());
        if (json == null) {
            return null;
        }
        return parseJsonToMediaList(json);
    }

    /**
     * Null values are left out entirely. An empty string is still sent as name= with no value.
     */
    private static void appendParam(StringBuilder query, String name, String value) {
        if (value != null) {
            query.append('&').append(name).append('=').append(encode(value));
        }
    }

    /**
     * Encodes for a query string: spaces become '+' and reserved characters are percent-escaped,
     * e.g. "a b&c" becomes "a+b%26c". Non-ASCII is escaped as UTF-8 bytes. If encoding throws, the
     * raw value is sent.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Returns null if json is not a JSON object. Missing counters read as 0, and a missing list
     * becomes an empty list, not null.
     */
    static MediaListBean parseJsonToMediaList(String json) {
        MediaListBean bean = null;
        try {
            JSONObject obj = new JSONObject(json);
            bean = new MediaListBean();
            bean.setPageindex(obj.optInt("pageindex"));
            bean.setPagecount(obj.optInt("pagecount"));
            bean.setTotalcount(obj.optInt("totalcount"));
            JSONArray list = obj.optJSONArray("list");
            // The array is turned back into text so the string-based array parser can be reused.
            bean.setList(parseJsonToMediaArray(list == null ? "[]" : list.toString()));
        } catch (Exception e) {
            Log.i(TAG, "parseJsonToMediaList e " + e.toString());
        }
        return bean;
    }

    /**
     * Never returns null, and invalid JSON gives an empty list. Non-object entries and entries
     * that fail to parse are dropped, so the result can be shorter than the array.
     */
    static ArrayList<MediaBean> parseJsonToMediaArray(String json) {
        ArrayList<MediaBean> list = new ArrayList<MediaBean>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // List items go through the full detail parser, so each entry carries every
                    // detail field the server includes.
                    MediaBean media = parseJsonToDetailMediaBean(item.toString());
                    if (media != null) {
                        list.add(media);
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "parseJsonToMediaArray e " + e.toString());
        }
        return list;
    }

    /**
     * Returns null for null or empty input and on any parse failure. Absent string keys read as
     * empty strings and absent numbers as 0.
     */
    static MediaBean parseJsonToDetailMediaBean(String json) {
        MediaBean media = null;
        try {
            if (json != null && !json.isEmpty()) {
                JSONObject obj = new JSONObject(json);
                media = new MediaBean();
                media.setId(obj.optString("id"));
                media.setMeta(obj.optInt("meta"));
                media.setTitle(obj.optString("title"));
                media.setImage(obj.optString("image"));
                media.setThumbnail(obj.optString("thumbnail"));
                media.setPoster(obj.optString("poster"));
                media.setCategory(obj.optString("category"));
                media.setArea(obj.optString("area"));
                media.setProvider(obj.optString("provider"));
                media.setTag(obj.optString("tag"));
                media.setScore(obj.optInt("score"));
                media.setPlayCount(obj.optInt("playCount"));
                media.setActor(obj.optString("actor"));
                media.setDirector(obj.optString("director"));
                media.setScreenwriter(obj.optString("screenwriter"));
                media.setReleasetimeUtcMs(obj.optLong("releasetime"));
                media.setYear(obj.optInt("year"));
                media.setDescription(obj.optString("description"));
                media.setDialogue(obj.optString("dialogue"));
                media.setTotalSerial(obj.optInt("totalSerial"));
                media.setCurSerial(obj.optInt("curSerial"));
                media.setByteLen(obj.optLong("byteLen"));
                media.setTimeLen(obj.optInt("timeLen"));
                media.setBitrate(obj.optInt("bitrate"));
                media.setRecommendLevel(obj.optInt("recommendLevel"));
                media.setLimitLevel(obj.optInt("limitLevel"));
                media.setChannelNumber(obj.optInt("channelNumber"));
                media.setSupportPlayback(obj.optInt("supportPlayback"));
                media.setVersionName(obj.optString("versionName"));
                media.setVersionCode(obj.optString("versionCode"));
                media.setPackageName(obj.optString("packageName"));
                media.setPrice(obj.optInt("price"));
                media.setDuration(obj.optInt("duration"));
                media.setColumnId(obj.optInt("columnId"));
                media.setCode(obj.optString("code"));
                media.setCopyright(obj.optString("copyright"));
                media.setScreenControl(obj.optInt("screenControl"));
                media.setPlayUrl(obj.optString("playUrl"));
                media.setYsjPlayUrl(obj.optString("ysjPlayUrl"));
                // quality is a '/'-separated id list, so "1/2/4" gives [1, 2, 4]. A part that is
                // not an integer stays 0, so "2/x" gives [2, 0]. When the key is empty or absent,
                // setQuality is not called.
                String qualitStr = obj.optString("quality");
                if (!TextUtils.isEmpty(qualitStr)) {
                    String[] qualityStrs = qualitStr.split("/");
                    int[] qualitys = new int[qualityStrs.length];
                    for (int i = 0; i < qualityStrs.length; i++) {
                        try {
                            qualitys[i] = Integer.valueOf(qualityStrs[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    media.setQuality(qualitys);
                }
                media.setPagecount(obj.optInt("pagecount"));
                media.setTotalcount(obj.optInt("totalcount"));
                // urls and ads are read with optString, so an array value arrives as its JSON text
                // and is parsed again. Absent keys give empty lists.
                media.setUrls(parseJsonToUrlList(obj.optString("urls")));
                media.setAds(parseJsonToAdList(obj.optString("ads")));
                JSONArray epgs = obj.optJSONArray("epgs");
                // The EPG array is set only when non-empty; otherwise the bean keeps its default.
                if (epgs != null && epgs.length() > 0) {
                    media.setEpgSearchBeanArray(parseJsonToEpgSearchArray(epgs));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            media = null;
        }
        return media;
    }

    /**
     * Never returns null. Empty, absent or invalid input gives an empty list, and non-object
     * entries are skipped.
     */
    private static ArrayList<UrlBean> parseJsonToUrlList(String json) {
        ArrayList<UrlBean> urls = new ArrayList<UrlBean>();
        if (json != null && !json.isEmpty()) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        UrlBean url = new UrlBean();
                        url.setUrl(obj.optString("url"));
                        url.setTitle(obj.optString("title"));
                        url.setDescription(obj.optString("description"));
                        url.setSerial(obj.optInt("serial"));
                        url.setQuality(obj.optInt("quality"));
                        url.setProvider(obj.optString("provider"));
                        url.setIsfinal(obj.optBoolean("isfinal"));
                        url.setImage(obj.optString("image"));
                        url.setThumbnail(obj.optString("thumbnail"));
                        url.setProgramId(obj.optString("programId"));
                        url.setSdId(obj.optString("sdId"));
                        url.setHdId(obj.optString("hdId"));
                        urls.add(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * Same contract as parseJsonToUrlList: never null, non-object entries skipped, and invalid
     * JSON gives an empty list.
     */
    private static ArrayList<AdBean> parseJsonToAdList(String json) {
        ArrayList<AdBean> ads = new ArrayList<AdBean>();
        if (json != null && !json.isEmpty()) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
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
                e.printStackTrace();
            }
        }
        return ads;
    }

    /**
     * 搜索结果中直播频道下匹配的节目（可回看）
     */
    private static EPGSearchBean[] parseJsonToEpgSearchArray(JSONArray array) {
        ArrayList<EPGSearchBean> list = new ArrayList<EPGSearchBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Non-object entries are skipped, so the result can be shorter than the input array.
            if (obj == null) {
                continue;
            }
            EPGSearchBean bean = new EPGSearchBean();
            bean.setTitle(obj.optString("title"));
            bean.setChannelId(obj.optString("channelId"));
            bean.setImageUrl(obj.optString("imageUrl"));
            bean.setDescription(obj.optString("description"));
            bean.setUtc(obj.optLong("utc"));
            bean.setEndUtc(obj.optLong("endUtc"));
            bean.setType(obj.optString("type"));
            // Each bean always gets a url list, which is empty rather than null when urls is
            // absent.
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
        // The array length equals the number of entries kept, not the input length.
        return list.toArray(new EPGSearchBean[list.size()]);
    }
}
