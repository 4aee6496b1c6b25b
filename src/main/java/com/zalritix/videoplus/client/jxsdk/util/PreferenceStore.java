package com.zalritix.videoplus.client.jxsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的键值存储（SharedPreferences）
 */
public class PreferenceStore {
    /**
     * This file is separate from ConfigStore's jxsdk_config, so the two never share keys.
     */
    private static final String PREFS_NAME = "jxsdk_prefs";
    private static PreferenceStore instance;

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        SharedPreferences sp = prefs(context);
        // A null context returns defValue, and putString then writes nothing.
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            // apply writes in the background.
            sp.edit().putString(key, value).apply();
        }
    }
}
