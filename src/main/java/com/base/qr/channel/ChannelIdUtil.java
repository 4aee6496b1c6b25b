package com.base.qr.channel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 渠道号：首次启动时写入，之后从本地读取
 */
public class ChannelIdUtil {
    private static final String PREFS_NAME = "channel";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getChannelId(Context context) {
        // Returns "" until setChannelId has stored a value, so callers can't tell "never set" from
        // an empty id.
        return prefs(context).getString(KEY_CHANNEL_ID, "");
    }

    public static void setChannelId(Context context, String channelId) {
        // commit() writes synchronously, so the value is on disk when this returns.
        prefs(context).edit().putString(KEY_CHANNEL_ID, channelId).commit();
    }
}
