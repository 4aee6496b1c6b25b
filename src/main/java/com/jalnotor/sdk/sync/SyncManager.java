package com.jalnotor.sdk.sync;

import android.util.Log;

import com.jalnotor.sdk.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 栏目同步：定时请求 http://&lt;epgs&gt;/epgs/&lt;epg&gt;/column/sync?token=...，
 * 返回 JSON 数组 [{"columnid":1,"version":12}]，栏目的版本号变化时通知监听者
 * onColumnSyncChange(栏目, 旧版本, 新版本)。版本号保存在缓存目录的 column_sync.properties。
 */
public class SyncManager {
    private static final String TAG = "SyncManager";
    /**
     * The sleep follows each sync, so rounds are one minute apart counted from the end of the
     * previous request.
     */
    private static final long SYNC_INTERVAL_MS = 60 * 1000;

    private static File versionFile;
    private static final HashMap<Integer, Integer> versions = new HashMap<Integer, Integer>();
    private static final Map<String, OnColumnSyncListener> columnListeners = new LinkedHashMap<String, OnColumnSyncListener>();
    private static Thread syncThread;

    public static synchronized void init(String cacheDir) {
        if (cacheDir != null) {
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            versionFile = new File(dir, "column_sync.properties");
            // Loaded versions are merged into the map, so entries from an earlier init stay unless
            // the file overrides them.
            loadVersions();
        }
        // Later init calls only switch the cache file and reload. The thread starts once and is a
        // daemon, so it does not keep the process alive.
        if (syncThread == null) {
            syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Ends only on interrupt. A failed sync just waits for the next round.
                    while (!Thread.currentThread().isInterrupted()) {
                        sync();
                        try {
                            Thread.sleep(SYNC_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, TAG);
            syncThread.setDaemon(true);
            syncThread.start();
        }
    }

    public static void addOnColumnSyncListener(String tag, OnColumnSyncListener listener) {
        if (tag == null || listener == null) {
            return;
        }
        synchronized (columnListeners) {
            // A second listener with the same tag replaces the first. Notification order follows
            // the first registration of each tag.
            columnListeners.put(tag, listener);
        }
    }

    /** 请求一次栏目版本并通知变化的栏目，返回是否请求成功 */
    public static boolean sync() {
        String json = request();
        if (json == null) {
            return false;
        }
        HashMap<Integer, int[]> changes = new HashMap<Integer, int[]>();
        try {
            JSONArray array = new JSONArray(json);
            synchronized (versions) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    // Missing fields read as 0, so an entry without columnid updates column 0.
                    int columnId = obj.optInt("columnid");
                    int version = obj.optInt("version");
                    Integer old = versions.get(columnId);
                    // A column seen for the first time is recorded but not reported, so the first
                    // sync with an empty cache notifies nothing.
                    if (old == null || old != version) {
                        versions.put(columnId, version);
                        if (old != null) {
                            changes.put(columnId, new int[]{old, version});
                        }
                    }
                }
                // The file is rewritten after every successful parse, even when nothing changed.
                saveVersions();
            }
        } catch (Exception e) {
            Log.e(TAG, "parse " + e.toString());
            return false;
        }
        // Listeners are copied and called outside both locks, so a callback may add listeners or
        // call sync without deadlocking.
        OnColumnSyncListener[] listeners;
        synchronized (columnListeners) {
            listeners = columnListeners.values().toArray(new OnColumnSyncListener[0]);
        }
        for (Map.Entry<Integer, int[]> change : changes.entrySet()) {
            for (OnColumnSyncListener l : listeners) {
                l.onColumnSyncChange(change.getKey(), change.getValue()[0], change.getValue()[1]);
            }
        }
        return true;
    }

    private static String request() {
        return HttpHelper.getEpgs("column/sync", "");
    }

    private static void loadVersions() {
        if (versionFile == null || !versionFile.isFile()) {
            return;
        }
        Properties p = new Properties();
        try {
            FileInputStream in = new FileInputStream(versionFile);
            p.load(in);
            in.close();
        } catch (Exception e) {
            Log.e(TAG, "load " + e.toString());
            return;
        }
        synchronized (versions) {
            for (String key : p.stringPropertyNames()) {
                try {
                    versions.put(Integer.parseInt(key), Integer.parseInt(p.getProperty(key)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * Called with the versions lock held, so the map cannot change while it is written out.
     */
    private static void saveVersions() {
        if (versionFile == null) {
            return;
        }
        Properties p = new Properties();
        for (Map.Entry<Integer, Integer> e : versions.entrySet()) {
            p.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        try {
            FileOutputStream out = new FileOutputStream(versionFile);
            p.store(out, null);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "save " + e.toString());
        }
    }
}
