/*
 * Sends HTTP GET and POST requests built from one URL string and turns the server's JSON reply
 * into a ResBean. For a POST, everything after the first "?" goes into the request body instead of
 * the URL. Three static fields keep a clock offset and a token across calls. A successful POST
 * whose reply carries a Timestamp header resets the offset, and that reply's Sign header is
 * decrypted into the token. Once both are set, later POSTs send a Timestamp and a Sign built from
 * them. Each call builds its own client and shuts it down.
 */
package com.quabera.data.net;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.base.crypto.CryptoUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

// 网络请求工具类
public class NetUtil {
    private final static String TAG = "NetUtil";
    /**
     * Fixed suffix placed after the decimal timestamp to form the crypto key in getSign and
     * getToken, so both sides must use the same timestamp.
     */
    private final static String AUTHEN_KEY = "AUTHEN_KEY_PLACEHOLDER";

    /**
     * Device clock reading (ms) taken when utcMsServer was last stored; together the two map
     * device time to server time, and both stay 0 until a POST reply carries a numeric Timestamp.
     */
    private static long utcMsTerminal = 0;
    private static long utcMsServer = 0;
    /**
     * Empty until a POST reply's Sign header is decrypted; while it is empty, POSTs go out without
     * Timestamp and Sign headers.
     */
    private static String token = "";

    //获得服务器的utc时间
    public static long getUtcMsServer() {
        // Estimates server time as the last server timestamp plus the device ms elapsed since it
        // arrived, e.g. server 1000000 received at device 500, now device 800 gives 1000300;
        // before any sync both fields are 0, so this is just device time.
        return utcMsServer + (System.currentTimeMillis() - utcMsTerminal);
    }



    public static String UrlEncodeUTF8(String str){
        try {
            // Percent-encodes as UTF-8 in form style (a space becomes "+"); on any exception the
            // input is returned unchanged.
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static String UrlDecodeUTF8(String str){
        try {
            // A malformed escape such as "%zz" throws IllegalArgumentException, which is caught,
            // so the original string comes back.
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    private static String getSign(String token, long timestamp){
        if(TextUtils.isEmpty(token))
            return "";

        // Key is the timestamp's decimal digits followed by AUTHEN_KEY, e.g. 1700 gives "1700" +
        // AUTHEN_KEY; the encrypted bytes are returned as Base64 text, and an empty token yields
        // "".
        byte[] encrByte = CryptoUtil.encrypt(token, timestamp + AUTHEN_KEY);
        return Base64.encodeToString(encrByte, Base64.DEFAULT);
    }

    private static String getToken(String sign, long timestamp){
        if(TextUtils.isEmpty(sign))
            return "";

        byte[] decodeByte = Base64.decode(sign, Base64.DEFAULT);
        // Reverses getSign: decodes the Base64 text and decrypts with the same
        // timestamp-plus-AUTHEN_KEY key, so the timestamp must match the one used to encrypt.
        return CryptoUtil.decrypt(decodeByte, timestamp + AUTHEN_KEY);
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 content, no Expect: 100-continue, the same timeout in
     * ms for connecting and reading, http on port 80 and https on 443 with the default SSL
     * factory; returns null if setup throws, which makes the caller's execute call throw
     * NullPointerException, caught there, so the request returns null.
     */
    private static DefaultHttpClient getHttpClient(int timeout){
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpProtocolParams.setUseExpectContinue(params, false);
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an empty or non-"http" URL or when no response arrives; otherwise a ResBean
     * carrying at least the status code.
     */
    public static ResBean get(String reqUrl){
        return execute(reqUrl, false);
    }

    /**
     * The URL's query part becomes the POST body, and this is the only path that syncs the clock
     * and token.
     */
    public static ResBean post(String reqUrl){
        return execute(reqUrl, true);
    }

    /**
     * Same as post, but the reply body must be a top-level JSON array.
     */
    public static ResBean post2(String reqUrl){
        return execute2(reqUrl, true);
    }

    private static ResBean execute(String reqUrl, boolean isPost){
        if(TextUtils.isEmpty(reqUrl) || !reqUrl.startsWith("http")){
            return null;
        }

        DefaultHttpClient httpClient = null;
        ResBean result = null;

        try {
            Log.i(TAG, "execute reqUrl = " + reqUrl);
            // 10 * 1000 = 10 seconds for both connect and socket read.
            httpClient = getHttpClient(10 * 1000);
            HttpResponse response = null;

            if(isPost){
                String url = reqUrl;
                String param = null;
                if(reqUrl.contains("?")){
                    url = reqUrl.substring(0, reqUrl.indexOf("?"));
                    param = reqUrl.substring(reqUrl.indexOf("?") + 1);
                }

                HttpPost httpPost = new HttpPost(url);
                if(!TextUtils.isEmpty(param)){
                    StringEntity entity = new StringEntity(param, HTTP.UTF_8);
                    httpPost.setEntity(entity);
                }

                httpPost.setHeader("Accept", "*/*");
                httpPost.setHeader("Accept-Language", "zh-CN,en-US;q=0.8");
                httpPost.setHeader("Accept-Encoding", "gzip,deflate");
                httpPost.setHeader("User-Agent", "Android");
                httpPost.setHeader("Connection", "keep-alive");

                // Signs only after a sync has stored a server time and a token; the Timestamp sent
                // is the estimated server time, and the same value keys the Sign, so the receiver
                // can rebuild the key from the header.
                if(utcMsServer != 0 && !TextUtils.isEmpty(token)){
                    long nowUtcMsServer = utcMsServer + (System.currentTimeMillis() - utcMsTerminal);
                    httpPost.setHeader("Timestamp", nowUtcMsServer + "");
                    httpPost.setHeader("Sign", getSign(token, nowUtcMsServer));
                }

                response = httpClient.execute(httpPost);
            }
            else{
                // GET keeps the query in the URL and never sends Timestamp or Sign.
                HttpGet httpGet = new HttpGet(reqUrl);
                httpGet.setHeader("Accept", "*/*");
                httpGet.setHeader("Accept-Language", "zh-CN,en-US;q=0.8");
                httpGet.setHeader("Accept-Encoding", "gzip,deflate");
                httpGet.setHeader("User-Agent", "Android");
                httpGet.setHeader("Connection", "keep-alive");

                response = httpClient.execute(httpGet);
            }

            // Created only once a response exists, so a non-null result always has its status code
            // set; success stays false unless a 200 body parses.
            result = new ResBean();
            result.statusCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "execute StatusCode = " + result.statusCode);

            if (result.statusCode == HttpStatus.SC_OK) {
                // Only POST replies update the clock and token; if Timestamp is not a number, the
                // old offset stays and the Sign is still decrypted with the old utcMsServer.
                if(isPost && response.containsHeader("Timestamp")){
                    String _utcMsServer = response.getFirstHeader("Timestamp").getValue();
                    try {
                        utcMsServer = Long.valueOf(_utcMsServer);
                        utcMsTerminal = System.currentTimeMillis();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    // Each signed reply replaces the token, decrypted with the server timestamp
                    // just stored.
                    Header sign = response.getFirstHeader("Sign");
                    if(sign != null)
                        token = getToken(sign.getValue(), utcMsServer);
                }
                // 获取输入流
                InputStream inputStream = response.getEntity().getContent();
                // The "gzip" match ignores case, so "GZIP" or "x-gzip" also get unzipped.
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                if(contentEncoding != null && contentEncoding.getValue() != null
                        && contentEncoding.getValue().toLowerCase().contains("gzip"))
                    inputStream = new GZIPInputStream(inputStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream, "utf-8"));
                StringBuffer jsonString = new StringBuffer();
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one line before
                // parsing.
                while ((line = reader.readLine()) != null)
                    jsonString.append(line);

                inputStream.close();

                String jsonResult = jsonString.toString();
                Log.i(TAG, "execute jsonResult = " + jsonResult);
                if (!TextUtils.isEmpty(jsonResult)){
                    // A body that is not a JSON object throws JSONException, caught below, leaving
                    // success false.
                    JSONObject jsonObj = new JSONObject(jsonResult);
                    // A missing "retcode" reads as 0, so it counts as success.
                    result.retCode = jsonObj.optInt("retcode");
                    result.success = (result.retCode == 0);
                    result.retMsg = jsonObj.optString("retmsg");
                    if(result.success){
                        // "result" is tried as an object first and as an array only if that is
                        // null; both stay null when the key is absent.
                        result.resultObj = jsonObj.optJSONObject("result");
                        if(result.resultObj == null) {
                            result.resultArray = jsonObj.optJSONArray("result");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(httpClient != null) {
                try {
                    // Shutting down the manager closes this call's connections; exceptions here
                    // are ignored so the result is still returned.
                    httpClient.getConnectionManager().shutdown();
                }
                catch (Exception e){
                }
            }
        }
        return result;
    }

    /**
     * Follows execute step for step, but parses the whole body as a JSON array and never reads
     * retcode, retmsg or resultObj.
     */
    private static ResBean execute2(String reqUrl, boolean isPost){
        if(TextUtils.isEmpty(reqUrl) || !reqUrl.startsWith("http")){
            return null;
        }

        DefaultHttpClient httpClient = null;
        ResBean result = null;

        try {
            Log.i(TAG, "execute reqUrl = " + reqUrl);
            httpClient = getHttpClient(10 * 1000);
            HttpResponse response = null;

            if(isPost){
                String url = reqUrl;
                String param = null;
                if(reqUrl.contains("?")){
                    url = reqUrl.substring(0, reqUrl.indexOf("?"));
                    param = reqUrl.substring(reqUrl.indexOf("?") + 1);
                }

                HttpPost httpPost = new HttpPost(url);
                if(!TextUtils.isEmpty(param)){
                    StringEntity entity = new StringEntity(param, HTTP.UTF_8);
                    httpPost.setEntity(entity);
                }

                httpPost.setHeader("Accept", "*/*");
                httpPost.setHeader("Accept-Language", "zh-CN,en-US;q=0.8");
                httpPost.setHeader("Accept-Encoding", "gzip,deflate");
                httpPost.setHeader("User-Agent", "Android");
                httpPost.setHeader("Connection", "keep-alive");

                if(utcMsServer != 0 && !TextUtils.isEmpty(token)){
                    long nowUtcMsServer = utcMsServer + (System.currentTimeMillis() - utcMsTerminal);
                    httpPost.setHeader("Timestamp", nowUtcMsServer + "");
                    httpPost.setHeader("Sign", getSign(token, nowUtcMsServer));
                }

                response = httpClient.execute(httpPost);
            }
            else{
                HttpGet httpGet = new HttpGet(reqUrl);
                httpGet.setHeader("Accept", "*/*");
                httpGet.setHeader("Accept-Language", "zh-CN,en-US;q=0.8");
                httpGet.setHeader("Accept-Encoding", "gzip,deflate");
                httpGet.setHeader("User-Agent", "Android");
                httpGet.setHeader("Connection", "keep-alive");

                response = httpClient.execute(httpGet);
            }

            result = new ResBean();
            result.statusCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "execute StatusCode = " + result.statusCode);

            if (result.statusCode == HttpStatus.SC_OK) {
                // Same clock and token update as in execute.
                if(isPost && response.containsHeader("Timestamp")){
                    String _utcMsServer = response.getFirstHeader("Timestamp").getValue();
                    try {
                        utcMsServer = Long.valueOf(_utcMsServer);
                        utcMsTerminal = System.currentTimeMillis();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    Header sign = response.getFirstHeader("Sign");
                    if(sign != null){
                        token = getToken(sign.getValue(), utcMsServer);
                    }
                }
                // 获取输入流
                InputStream inputStream = response.getEntity().getContent();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                if(contentEncoding != null && contentEncoding.getValue() != null
                        && contentEncoding.getValue().toLowerCase().contains("gzip"))
                    inputStream = new GZIPInputStream(inputStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream, "utf-8"));
                StringBuffer jsonString = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null)
                    jsonString.append(line);

                inputStream.close();

                String jsonResult = jsonString.toString();
                Log.i(TAG, "execute jsonResult = " + jsonResult);
                if (!TextUtils.isEmpty(jsonResult)){
                    // A body that is not a JSON array throws JSONException, caught below, so
                    // success stays false.
                    JSONArray jsonArr = new JSONArray(jsonResult);
                    // retCode is never set on this path and keeps its default 0, so success is
                    // true whenever the array parses.
                    result.success = (result.retCode == 0);
                    if(result.success)
                        result.resultArray = jsonArr;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                }
                catch (Exception e){
                }
            }
        }
        return result;
    }
}
