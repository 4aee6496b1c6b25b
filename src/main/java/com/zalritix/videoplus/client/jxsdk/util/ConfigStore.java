package com.zalritix.videoplus.client.jxsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalritix.videoplus.client.jxsdk.JxSessionCache;

import java.util.HashMap;
import java.util.Map;

/**
 * BIMS下发的配置（BIMS_* 地址、域等），保存在内存并写入 SharedPreferences
 */
public class ConfigStore {
    private static final String PREFS_NAME = "jxsdk_config";
    private static ConfigStore instance;

    private final Map<String, String> values = new HashMap<String, String>();
    private boolean loaded;

    /**
     * Lazy singleton; getInstance is synchronized, so only one instance is ever created.
     */
    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = JxSessionCache.appContext;
        // Null until JxSessionCache.appContext is set. Until then, values live only in memory.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        // Loads once, but only once a context exists; before that, each call tries again.
        if (!loaded) {
            SharedPreferences sp = prefs();
            if (sp != null) {
                for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
                    // Values already put in memory win over stored ones, so a key set before the
                    // context existed keeps its newer value.
                    if (!values.containsKey(e.getKey())) {
                        // Non-string prefs are stored as text. For example, a stored boolean true
                        // becomes "true".
                        values.put(e.getKey(), String.valueOf(e.getValue()));
                    }
                }
                loaded = true;
            }
        }
    }

    public synchronized void put(String key, String value) {
        load();
        // A null value deletes the key from both memory and prefs.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        SharedPreferences sp = prefs();
        if (sp != null) {
            if (value == null) {
                sp.edit().remove(key).apply();
            } else {
                // apply writes in the background. The memory map is already updated, so get sees
                // the new value at once.
                sp.edit().putString(key, value).apply();
            }
        }
    }

    /**
     * @return 配置值，没有时返回 ""
     */
    public synchronized String get(String key) {
        load();
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * getValue and getUrl(key) are the same as get.
     */
    public String getValue(String key) {
        return get(key);
    }

    /**
     * 地址类配置
     */
    public String getUrl(String key) {
        return get(key);
    }

    /**
     * 地址类配置，没有配置时用默认地址
     */
    public String getUrl(String key, String defUrl) {
        String url = get(key);
        // An empty value also falls back to defUrl, because get turns a missing key into "".
        return url.length() == 0 ? defUrl : url;
    }
}
