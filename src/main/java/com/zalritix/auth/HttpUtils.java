/*
 * Blocking HTTP helpers used by the async GET and form-POST classes. get turns a map into a query
 * string and reads the body with HttpURLConnection. post sends name/value pairs as a UTF-8 form
 * body through Apache DefaultHttpClient and returns the body only on status 200. Both use
 * ten-second connect and read timeouts, reject a null or empty url with IllegalArgumentException,
 * and pass every other exception up unchanged.
 */
package com.zalritix.auth;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    private static String TAG = HttpUtils.class.getSimpleName();

    /**
     * Returns the body with line breaks removed, never null; an empty body gives an empty string.
     * Example: url "u" with the map {q="a b", n="1"} becomes "u?q=a+b&n=1", with pairs in the
     * map's iteration order.
     */
    public static String get(String url, Map<String, String> param) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
        Log.d(TAG, "get() start");
        Log.d(TAG, "get()----url:" + url + "/r/n param:" + param);
        StringBuffer sb = new StringBuffer();
        if (url != null && url.length() > 0) {
            try {
                // first selects '?' for the first pair and '&' for each later one. An empty map
                // leaves url unchanged.
                boolean first;
                if (param != null) {
                    first = true;
                    Iterator<String> keys = param.keySet().iterator();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        String content = param.get(key);
                        if (first) {
                            first = false;
                            // Only the value is URL-encoded, with spaces becoming '+'; the key is
                            // appended as given.
                            url = url + "?" + key + "=" + URLEncoder.encode(content, "UTF-8");
                        } else {
                            url = url + "&" + key + "=" + URLEncoder.encode(content, "UTF-8");
                        }
                    }
                } else {
                    Log.w(TAG, "get(): param is null!");
                }

                // This runs after encoding, so it only affects spaces in the base url or in keys;
                // encoded values contain none.
                url = url.replace(" ", "%20");
                Log.d(TAG, "get() uri = " + url);
                URL target = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                // Both timeouts are in milliseconds: ten seconds to connect and ten seconds of
                // waiting between reads.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                // For status 400 and above, getInputStream throws an IOException, so such
                // responses reach the caller as exceptions rather than as text.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        reader.close();
                        conn.disconnect();
                        break;
                    }

                    sb.append(line);
                }
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (ClientProtocolException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw e;
            }
        } else {
            Log.e(TAG, "get(): url is null!");
            throw new IllegalArgumentException();
        }

        String result = sb.toString();
        Log.d(TAG, "get()----result:" + result);
        Log.d(TAG, "get() end");
        return result;
    }

    /**
     * Sends param as an application/x-www-form-urlencoded body in UTF-8; a null list sends no
     * body. Returns null for any status other than 200, which HttpFormPostAsync reports through
     * onError.
     */
    public static String post(String url, List<NameValuePair> param) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
        String result = null;
        Log.d(TAG, "post() start");
        Log.d(TAG, "post()----url:" + url + " /r/n param:" + param);
        if (url != null && url.length() > 0) {
            try {
                Log.d(TAG, "post() uri = " + url);
                Log.d("posttrace", "post() uri = " + url);
                HttpPost post = new HttpPost(url);
                if (param != null) {
                    post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
                } else {
                    Log.d(TAG, "post() param is null.");
                    Log.d("posttrace", "post() param is null.");
                }

                DefaultHttpClient client = new DefaultHttpClient();
                // The values are milliseconds: ten seconds to connect and ten seconds of silence
                // allowed while reading.
                client.getParams().setParameter("http.connection.timeout", 10000);
                client.getParams().setParameter("http.socket.timeout", 10000);
                HttpResponse response = client.execute(post);
                StatusLine stateLine = response.getStatusLine();
                if (stateLine != null) {
                    int state = stateLine.getStatusCode();
                    if (state == 200) {
                        result = EntityUtils.toString(response.getEntity());
                    } else {
                        Log.e(TAG, "get(): state: " + state);
                    }
                } else {
                    Log.e(TAG, "post(): stateLine is null!");
                }
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (ClientProtocolException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw e;
            }
        } else {
            Log.e(TAG, "post(): url is null!");
            // A null or empty url is rejected here, before any request object is built.
            throw new IllegalArgumentException();
        }

        Log.d(TAG, "post()----result:" + result);
        Log.d(TAG, "post() end");
        return result;
    }
}
