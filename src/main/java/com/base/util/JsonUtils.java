package com.base.util;

import android.util.Log;

import com.google.gson.Gson;

/** Gson 的简单封装；解析失败返回 null */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null or empty input returns null without calling Gson, the same result as a parse
        // failure.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // One shared Gson instance serves every call; Gson can be shared across threads.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "fromJson " + clazz.getSimpleName() + " " + e.toString());
        }
        return null;
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
