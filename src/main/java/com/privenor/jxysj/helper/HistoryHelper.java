package com.privenor.jxysj.helper;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.HttpUtils;
import com.base.util.JsonUtils;
import com.jalnotor.sdk.param.Parameter;

/**
 * 从 TRS 取当前用户在各终端上的观看历史（同步进本地播放记录用）。
 */
public class HistoryHelper {
    private static final String TAG = "HistoryHelper";

    public static YSTHisMediaBeanList getHistory() {
        String trs = Parameter.get("trs");
        String user = Parameter.getUser();
        // Without a TRS address or a user, no request is made and null is returned. Callers must
        // handle null.
        if (TextUtils.isEmpty(trs) || TextUtils.isEmpty(user)) {
            return null;
        }
        String url = "http://" + trs + "/trs/history/list?userId=" + user;
        String result = HttpUtils.get(url);
        // Logs only the response length, not its content.
        Log.i(TAG, "getHistory " + (result == null ? 0 : result.length()));
        return JsonUtils.fromJson(result, YSTHisMediaBeanList.class);
    }

    /**
     * Same as getHistory. It blocks on the HTTP request, so call it off the main thread.
     */
    public static YSTHisMediaBeanList loadHistory() {
        return getHistory();
    }
}
