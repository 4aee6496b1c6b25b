/*
 * Retrofit converter that turns a response body into a JSONObject and logs the raw text plus its
 * code and message fields. It yields null for malformed JSON or for any code other than 100.
 */
package com.privenor.net;

import com.google.gson.Gson;
import com.privenor.jxysj.util.LogUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 *  用于请求的返回数据，先获取code，判断code是否为100，如果是则直接返回整个body
 */
public class ResponseConverter implements Converter<ResponseBody, JSONObject> {
    private static final String TAG = "RetrofitManager";
    private static final int SUCCESS_CODE = 100;
    private final Gson gson;

    public ResponseConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public JSONObject convert(ResponseBody value) throws IOException {

        // string() reads and consumes the whole body, so the text is read once here and reused
        // below.
        String responeString = value.string(); // 获取原始字符串
        LogUtil.log(LogUtil.LEVEL.INFO, TAG, responeString, true);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responeString);
            // optInt gives 0 when code is absent, so a reply without a code counts as failed.
            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");
            LogUtil.logLines(LogUtil.LEVEL.INFO, TAG, new String[]{"[code]:" + code, "[message]:" + message}, true);
            if (code != SUCCESS_CODE) {   // 判断code是否为100，并规定其他为失败
                jsonObject = null;
            }
        } catch (JSONException e) {   // 解析JSON出错，认定为失败
            e.printStackTrace();
        }
        return jsonObject;

    }
}
