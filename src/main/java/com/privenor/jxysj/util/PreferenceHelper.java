package com.privenor.jxysj.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.application.MyApplication;

/** 应用设置（主题等），存在 "ysj_settings" 中 */
public class PreferenceHelper {
    private static final String NAME = "ysj_settings";

    private static SharedPreferences sp() {
        return MyApplication.getmContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putInt2(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public static int getInt2(String key, int defValue) {
        return sp().getInt(key, defValue);
    }
}
