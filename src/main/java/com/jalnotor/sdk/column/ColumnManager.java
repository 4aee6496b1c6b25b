package com.jalnotor.sdk.column;

import android.util.Log;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 栏目管理：init 时先读本地缓存，再在后台从服务器拉取全部栏目并写回缓存；
 * 切换 EPG 后由 refreshByChangeEPG 重新拉取
 */
public class ColumnManager {
    private static final String TAG = "ColumnManager";
    private static final String CACHE_NAME = "columns.json";

    private static ArrayList<ColumnBean> mColumns = new ArrayList<ColumnBean>();
    private static String mCacheDir = null;
    private static String mLang = null;
    private static boolean mInited = false;
    private static boolean mLoading = false;

    /**
     * Only the first call has any effect. Later calls with another cacheDir or lang return at
     * once. Cached columns are available right away, and load() fetches fresh ones in the
     * background.
     */
    public static void init(String cacheDir, String lang) {
        if (mInited) {
            return;
        }
        mInited = true;
        mLang = lang;
        // With a null cacheDir nothing is read or written, and columns live only in memory.
        if (cacheDir != null) {
            // A trailing slash on cacheDir would produce "//" here; replaceAll folds it to a
            // single slash.
            mCacheDir = (cacheDir + "/acmetv/column/").replaceAll("//", "/");
            File dir = new File(mCacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String json = readCache();
            if (json != null) {
                setColumns(ColumnDataUtil.parseJsonToList(json));
            }
        }
        Log.i(TAG, "init() cacheDir = " + mCacheDir + ", cached columns = " + mColumns.size());
        load();
    }

    /**
     * EPG 模板或 EPGS 变化后重新拉取栏目
     */
    public static void refreshByChangeEPG() {
        Log.i(TAG, "refreshByChangeEPG()");
        synchronized (ColumnManager.class) {
            // The old list is cleared first, so getByPid returns null until the new columns arrive
            // instead of serving the previous EPG's columns.
            mColumns = new ArrayList<ColumnBean>();
        }
        load();
    }

    /**
     * 某栏目的子栏目，尚无栏目数据时返回 null
     */
    public static ArrayList<ColumnBean> getByPid(int pid) {
        // The field is read once. setColumns replaces the list and never changes it in place, so
        // this snapshot stays consistent while it is iterated.
        ArrayList<ColumnBean> all = mColumns;
        if (all.size() == 0) {
            // Null means no data yet. An empty list means the column has no children.
            return null;
        }
        ArrayList<ColumnBean> list = new ArrayList<ColumnBean>();
        for (ColumnBean bean : all) {
            // A column whose pid equals its own id is not listed as its own child.
            if (bean.getPid() == pid && bean.getId() != pid) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 栏目的父栏目 id，找不到该栏目时返回 -1
     */
    public static int getPid(int id) {
        for (ColumnBean bean : mColumns) {
            if (bean.getId() == id) {
                return bean.getPid();
            }
        }
        // Also returns -1 while no columns have been loaded.
        return -1;
    }

    private static void load() {
        // The flag allows only one fetch thread at a time. A call made while loading returns
        // without starting another.
        synchronized (ColumnManager.class) {
            if (mLoading) {
                return;
            }
            mLoading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Retries every 3 seconds until fetch succeeds. An interrupt stops the
                    // retries.
                    while (fetch() == null) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                } finally {
                    // The flag is cleared in finally, so a later load() can start even after an
                    // interrupt.
                    mLoading = false;
                }
            }
        }).start();
    }

    /**
     * 从服务器拉取全部栏目，成功时更新内存和缓存
     */
    private static ArrayList<ColumnBean> fetch() {
        String json = ColumnDataUtil.getJson(mLang);
        if (json == null) {
            return null;
        }
        ArrayList<ColumnBean> list = ColumnDataUtil.parseJsonToList(json);
        // An empty list comes either from a valid "[]" or from text that does not parse. Parsing
        // again separates the two, so only the second case retries.
        if (list == null || list.size() == 0) {
            try {
                new JSONArray(json); // 空数组是有效结果，只有无法解析的才重试
            } catch (Exception e) {
                return null;
            }
        }
        // Only a response that parses reaches the cache, so a bad response never overwrites the
        // cache file.
        setColumns(list);
        writeCache(json);
        return list;
    }

    private static synchronized void setColumns(ArrayList<ColumnBean> list) {
        if (list != null) {
            mColumns = list;
        }
    }

    private static String readCache() {
        if (mCacheDir == null) {
            return null;
        }
        File f = new File(mCacheDir, CACHE_NAME);
        if (!f.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            // The whole file is read at once. The int cast limits the file to under 2 GB.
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
            // Only the n bytes actually read are decoded.
            return new String(data, 0, n, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void writeCache(String json) {
        if (mCacheDir == null) {
            return;
        }
        try {
            // Each successful fetch overwrites the previous cache file.
            FileOutputStream out = new FileOutputStream(new File(mCacheDir, CACHE_NAME));
            out.write(json.getBytes("utf-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
