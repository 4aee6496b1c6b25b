package com.zalritix.videoplus.client.jxsdk.api.http;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * 请求日志：按级别记录请求行、头和请求/返回内容
 */
public class RequestLogger implements Interceptor {
    private static final String TAG = "RequestLogger";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * Volatile, so a level set from another thread applies to the next request.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // NONE skips all logging and body copying.
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (level == Level.HEADERS || level == Level.BODY) {
            logHeaders(request.headers());
        }
        if (level == Level.BODY && request.body() != null) {
            // The request body is written into a local buffer and logged as UTF-8 text.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Log.d(TAG, buffer.readString(UTF8));
        }
        // Timing covers only the call down the chain, not the logging done before it.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        if (level == Level.HEADERS || level == Level.BODY) {
            logHeaders(response.headers());
        }
        if (level == Level.BODY && response.body() != null) {
            MediaType type = response.body().contentType();
            // bytes() reads the whole body into memory and uses it up. The response is rebuilt
            // from the same bytes and content type, because returning the original would hand the
            // caller an exhausted body.
            byte[] bytes = response.body().bytes();
            Log.d(TAG, new String(bytes, UTF8));
            return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            Log.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }
}
