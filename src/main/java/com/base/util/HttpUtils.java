package com.base.util;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 应用的 HTTP 工具：GET/POST 返回响应正文，失败返回 null（request 超时返回 "timeout"）。
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    public static final String TIMEOUT = "timeout";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    public static String get(String url) {
        // The cast picks the List overload, because a bare null would match both List and Map.
        return get(url, (List<NameValuePair>) null);
    }

    public static String get(String url, List<NameValuePair> params) {
        try {
            // A non-200 status and any exception both give null, so callers cannot tell them
            // apart.
            return execute("GET", appendQuery(url, params), null, null);
        } catch (Exception e) {
            Log.e(TAG, "get " + url + " " + e.toString());
        }
        return null;
    }

    public static String get(String url, Map<String, String> params) {
        try {
            return execute("GET", appendQuery(url, params), null, null);
        } catch (Exception e) {
            Log.e(TAG, "get " + url + " " + e.toString());
        }
        return null;
    }

    /** GET，超时返回 "timeout"，其它失败返回 null */
    public static String request(String url, List<NameValuePair> params) {
        // SocketTimeoutException is a subclass of Exception, so it has to be caught first. A
        // timeout then returns TIMEOUT instead of null.
        try {
            return execute("GET", appendQuery(url, params), null, null);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "request timeout " + url);
            return TIMEOUT;
        } catch (Exception e) {
            Log.e(TAG, "request " + url + " " + e.toString());
        }
        return null;
    }

    public static String post(String url, String body) {
        return post(url, body, null);
    }

    public static String post(String url, String body, Map<String, String> headers) {
        try {
            return execute("POST", url, body, headers);
        } catch (Exception e) {
            Log.e(TAG, "post " + url + " " + e.toString());
        }
        return null;
    }

    /** 以 application/json 提交 */
    public static String postJson(String url, String json, Map<String, String> headers) {
        try {
            // Both spellings of the header name are checked, and a Content-Type set by the caller
            // wins. The caller's map is copied, not modified.
            if (headers == null || (!headers.containsKey("Content-type") && !headers.containsKey("Content-Type"))) {
                java.util.HashMap<String, String> h = new java.util.HashMap<String, String>();
                if (headers != null) {
                    h.putAll(headers);
                }
                h.put("Content-type", "application/json");
                headers = h;
            }
            return execute("POST", url, json, headers);
        } catch (Exception e) {
            Log.e(TAG, "postJson " + url + " " + e.toString());
        }
        return null;
    }

    /**
     * Uses the same 10 s connect and 15 s read limits as execute. The client is handed to the
     * caller and is not used inside this class.
     */
    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
        return new DefaultHttpClient(params);
    }

    /** 把响应正文追加到 buffer，读取失败返回 null */
    public static StringBuffer readResponse(StringBuffer buffer, HttpResponse response) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        if (response == null || response.getEntity() == null) {
            return buffer;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended with no separator, so line breaks in the body are lost.
                buffer.append(line);
            }
            return buffer;
        } catch (Exception e) {
            Log.e(TAG, "readResponse " + e.toString());
            // On a read error the partly filled buffer is not returned; the caller gets null.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static String appendQuery(String url, List<NameValuePair> params) throws Exception {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // The separator is "?" when the URL has no query yet, else "&". For example, "a?x=1" plus
        // k=v gives "a?x=1&k=v".
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        for (NameValuePair p : params) {
            // Names and values are UTF-8 form-encoded, so spaces become "+". A null value is sent
            // as an empty one, "k=".
            sb.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    private static String appendQuery(String url, Map<String, String> params) throws Exception {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        // Parameters come out in the map's iteration order.
        for (Map.Entry<String, String> p : params.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    private static String execute(String method, String url, String body, Map<String, String> headers) throws Exception {
        Log.i(TAG, method + " " + url);
        // Only literal spaces are escaped here; every other character is passed to URL as it is.
        HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    // Headers whose value is null are skipped.
                    if (h.getValue() != null) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                // A null body is sent as zero bytes.
                byte[] data = (body == null ? "" : body).getBytes("UTF-8");
                // Form encoding is the default only when the caller set neither spelling of
                // Content-Type.
                if (headers == null || (!headers.containsKey("Content-type") && !headers.containsKey("Content-Type"))) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.close();
            }
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, returns null.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, method + " " + url + " status " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every exception.
            conn.disconnect();
        }
    }
}
