package com.base.qr.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 机顶盒信息缓存：按机顶盒ID保存昵称和用户信息
 */
public class StbCache {
    private static final String PREFS_NAME = "stb_cache";
    private static final String KEY_NICK_NAME = "nick_name_";
    private static final String KEY_USER_INFO = "user_info_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keys are a prefix plus stbId. A null stbId makes the key "nick_name_null".
     */
    public static String getNickName(Context context, String stbId) {
        return prefs(context).getString(KEY_NICK_NAME + stbId, null);
    }

    public static void setNickName(Context context, String stbId, String nickName) {
        // apply() writes to disk asynchronously; the new value is readable at once from the same
        // preferences.
        prefs(context).edit().putString(KEY_NICK_NAME + stbId, nickName).apply();
    }

    public static String getUserInfo(Context context, String stbId) {
        return prefs(context).getString(KEY_USER_INFO + stbId, null);
    }
}
