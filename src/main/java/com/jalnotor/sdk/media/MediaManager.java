package com.jalnotor.sdk.media;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 媒资管理：向服务器取媒资列表、详情、相关推荐和搜索结果；
 * 列表和详情的结果缓存在 init 给出的目录下，服务器不可用时读缓存
 */
public class MediaManager {
    private static final String TAG = "MediaManager";

    /**
     * Stays null until init gets a non-null path. While it is null, every cache read and write is
     * skipped, so get and detail return only live results.
     */
    private static String mDirPath = null;

    public static void init(String path) {
        if (path != null) {
            // Collapses the doubled slash when path ends in one: "/sdcard/" gives
            // "/sdcard/acmetv/media/". If the directory cannot be created, writeCache later logs
            // the exception and returns.
            mDirPath = (path + "/acmetv/media/").replaceAll("//", "/");
            File dir = new File(mDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        Log.i(TAG, "MediaManager init() mDirPath = " + mDirPath);
    }

    public static MediaListBean get(int columnId, String meta, String categoryId, String area, String year,
                                    String tag, String actor, String director, String title, String provider,
                                    String sort, int pageIndex, int pageSize, String lang) {
        // Every argument goes into the key, with nulls as the text "null", so each page and filter
        // combination gets its own cache entry.
        String key = "list_" + columnId + "_" + meta + "_" + categoryId + "_" + area + "_" + year + "_" + tag + "_"
                + actor + "_" + director + "_" + title + "_" + provider + "_" + sort + "_" + pageIndex + "_"
                + pageSize + "_" + lang;
        MediaListBean list = MediaDataUtil.get(columnId, meta, categoryId, area, year, tag, actor, director, title,
                provider, sort, pageIndex, pageSize, lang);
        // Only a non-null network result is cached. A parsed list with no items still replaces the
        // previous entry.
        if (list != null) {
            writeCache(key, list);
        } else {
            list = (MediaListBean) readCache(key);
        }
        return list;
    }

    public static MediaBean detail(int columnId, String mediaId, int pageIndex, int pageSize, String quality,
                                   String lang) {
        String key = "detail_" + columnId + "_" + mediaId + "_" + pageIndex + "_" + pageSize + "_" + quality + "_" + lang;
        MediaBean media = MediaDataUtil.detail(columnId, mediaId, pageIndex, pageSize, quality, lang);
        if (media != null) {
            writeCache(key, media);
        } else {
            media = (MediaBean) readCache(key);
        }
        return media;
    }

    /**
     * Relates and search results are never cached.
     */
    public static ArrayList<MediaBean> getRelates(int columnId, String mediaId, int count, String lang) {
        return MediaDataUtil.getRelates(columnId, mediaId, count, lang);
    }

    public static MediaListBean search(String columnId, String keyword, String meta, String categoryId, String sort,
                                       int pageIndex, int pageSize, String lang) {
        return MediaDataUtil.search(columnId, keyword, meta, categoryId, sort, pageIndex, pageSize, lang);
    }

    private static File cacheFile(String key) {
        if (mDirPath == null) {
            return null;
        }
        // File names come from the key's hash, so two keys can share a file; readCache compares
        // the stored key to tell them apart.
        return new File(mDirPath, "media_" + Integer.toHexString(key.hashCode()) + ".dat");
    }

    private static void writeCache(String key, Object value) {
        File f = cacheFile(key);
        if (f == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(f));
            // The key is written before the value so readCache can check it first.
            out.writeObject(key);
            out.writeObject(value);
        } catch (Exception e) {
            Log.i(TAG, "writeCache e " + e.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static Object readCache(String key) {
        File f = cacheFile(key);
        if (f == null || !f.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            // A different key in the file, or a corrupt or incompatible file, counts as a miss.
            if (key.equals(in.readObject())) {
                Log.i(TAG, "hit cache : " + key);
                return in.readObject();
            }
        } catch (Exception e) {
            Log.i(TAG, "readCache e " + e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
