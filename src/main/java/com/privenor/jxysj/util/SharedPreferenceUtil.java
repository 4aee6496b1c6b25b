package com.privenor.jxysj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按（文件名, 键）读写 SharedPreferences。
 */
public class SharedPreferenceUtil {

    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String name, String key, String value) {
        sp(context, name).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String name, String key) {
        // A missing key reads as an empty string; use getString2 to tell unset apart from empty.
        return sp(context, name).getString(key, "");
    }

    /** 没存过时为 null */
    public static String getString2(Context context, String name, String key) {
        return sp(context, name).getString(key, null);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        sp(context, name).edit().putBoolean(key, value).commit();
    }

    /** 没存过时为 false */
    public static boolean getBoolean2(Context context, String name, String key) {
        return sp(context, name).getBoolean(key, false);
    }

    /**
     * 获取验证码的冷却剩余秒数：键里存的是上次获取的时间（毫秒），冷却 60 秒。
     */
    public static long getRemainingSeconds(Context context, String name, String key) {
        long last = sp(context, name).getLong(key, 0);
        // Example: last fetch 15 s ago gives 60 - 15 = 45. An unset key reads 0, so the elapsed
        // time is huge and the result is 0.
        long remain = 60 - (System.currentTimeMillis() - last) / 1000;
        return remain > 0 ? remain : 0;
    }
}
