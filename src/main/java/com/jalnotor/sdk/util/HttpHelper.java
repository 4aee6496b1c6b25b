package com.jalnotor.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * SDK 的 http(s) 请求：connect 后 doPost 提交文本实体，应答（状态、头、内容）整个读入内存后返回，
 * disconnect 后不再发请求。https 使用系统的证书校验。keepAlive 为 false 时每次请求后关闭连接。
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    private static final int TIMEOUT_MS = 10 * 1000;

    private final boolean keepAlive;
    private volatile boolean connected = false;

    public HttpHelper(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Only sets the flag. No network work happens until doPost, so this always returns true.
     */
    public boolean connect() {
        connected = true;
        return true;
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * POST 文本实体（UTF-8），返回应答，连接失败返回 null
     */
    public HttpResponse doPost(String url, String entity) {
        if (!connected && !connect()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            if (!keepAlive) {
                conn.setRequestProperty("Connection", "close");
            }
            // Fixed-length streaming needs the exact byte count, so the entity is encoded first. A
            // null entity posts an empty body.
            byte[] data = (entity == null ? "" : entity).getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            int code = conn.getResponseCode();
            BasicHttpResponse res = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
                    conn.getResponseMessage() == null ? "" : conn.getResponseMessage());
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key. That entry is skipped
                // because the status is already set above.
                if (header.getKey() == null) {
                    continue;
                }
                for (String value : header.getValue()) {
                    res.addHeader(header.getKey(), value);
                }
            }
            // For a status of 400 or above, the body comes from the error stream, because
            // getInputStream throws there. A null error stream gives an empty body.
            res.setEntity(new ByteArrayEntity(readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream())));
            return res;
        } catch (Exception e) {
            Log.e(TAG, "doPost " + url + " " + e.toString());
            return null;
        } finally {
            // With keepAlive the connection is left open so the platform can reuse it.
            if (conn != null && !keepAlive) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET http://&lt;epgs&gt;/epgs/&lt;epg&gt;/path?query&amp;token=...；成功返回 JSON 串，未登录、失败或 token 无效返回 null
     */
    public static String getEpgs(String path, String query) {
        String epgs = SoapClient.getEpgs();
        String token = SoapClient.getEpgsToken();
        if (TextUtils.isEmpty(epgs) || TextUtils.isEmpty(token)) {
            Log.e(TAG, path + ", epgs = " + epgs + ", epgstoken empty = " + TextUtils.isEmpty(token));
            return null;
        }
        String url = "http://" + epgs + "/epgs/" + Parameter.get("epg") + "/" + path + "?" + query;
        Log.i(TAG, "getEpgs() url = " + url);
        // The token is added after the URL is logged, so the logged URL does not contain it. With
        // an empty query the URL ends in "?token=...".
        url += (query.length() > 0 ? "&" : "") + "token=" + token;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            Log.i(TAG, "getEpgs() StatusCode = " + conn.getResponseCode());
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String result = new String(readAll(conn.getInputStream()), "utf-8");
            // An empty body, or one starting with "invalid", counts as a failure.
            return result.equals("") || result.startsWith("invalid") ? null : result;
        } catch (Exception e) {
            // Only exceptions are counted as EPGS errors. A non-200 status returns null without
            // calling addEpgsError.
            SoapClient.addEpgsError();
            Log.e(TAG, "getEpgs " + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream. A 0 also ends the loop.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
        }
        return body.toByteArray();
    }
}
