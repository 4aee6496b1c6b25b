package com.zalritix.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.param.Parameter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 取播放地址解密用的客户端令牌：以 appKey、clientkey 向内容服务请求，
 * 结果（令牌，失败为空串）经 DataCallback.onResult(appUuid, token) 回调（在请求线程上）。
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    private static LoginManager instance;


    /**
     * Lazy singleton, synchronized so concurrent first calls share one instance.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Each call sends a new request. The result comes back on the request thread with appUuid
     * passed back unchanged.
     */
    public void init(Context context, final String appUuid, String streamNum, final DataCallback callback) {
        String url = "http://" + Parameter.getEpgs() + "/public/ysjContent/ysj/getClientToken";
        Map<String, String> params = new HashMap<String, String>();
        // The server names differ: streamNum goes as appKey and appUuid as clientkey.
        params.put("appKey", streamNum);
        params.put("clientkey", appUuid);
        new HttpGetAsync().start(new HttpCallback() {
            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "getClientToken " + exception.toString());
                // A null callback is allowed, and the result is then dropped.
                if (callback != null) {
                    callback.onResult(appUuid, "");
                }
            }

            @Override
            public void onSuccess(String body) {
                // An empty string means failure. An empty body, a body that fails to parse, or a
                // missing firstValue all give "".
                String token = "";
                try {
                    if (!TextUtils.isEmpty(body)) {
                        token = new JSONObject(body).optString("firstValue", "");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getClientToken parse " + e.toString());
                }
                if (callback != null) {
                    callback.onResult(appUuid, token);
                }
            }
        }, url, params);
    }
}
