package com.privenor.ugc.utils.mulselectpic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 选图页的偏好设置 (当前所选文件夹的图标等)
 */
public class ImagePrefs {
    private static final String PREFS_NAME = "ugc_image_prefs";
    private static ImagePrefs instance;
    private SharedPreferences prefs;

    private ImagePrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ImagePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ImagePrefs(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
