/*
 * Talks to the multiscreen (TRS) server over HTTP to bind and unbind a set-top box, push content
 * to the screen, read playback progress and fetch bookmarks, then fills the bookmarks with media
 * details from the EPG server. The TRS calls each first run GetServer, which reads the "trs"
 * parameter, stores its host and port in ip and port, and leaves host:port in the shared serverUrl
 * that getServer later returns. Requests go through post, postForm or get. Each of these builds a
 * fresh client from getHttpClient, shuts it down afterwards, and wraps the status code and any
 * JSON object or array body in a ResBean. Bind and unbind outcomes are also reported through
 * UplogManager.
 */
package com.quabera.base.multiscreen;

import android.text.TextUtils;
import android.util.Log;

import com.base.uplog.UplogManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import com.quabera.data.net.ResBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiscreenUtil {
    private final static String TAG = "MultiscreenUtil";

    private static final String SUFFIX_MD5 = "MD5_SUFFIX_PLACEHOLDER";

    /**
     * Host part of the "trs" parameter, written by GetServer as a side effect.
     */
    public static String ip = "";
    /**
     * Port part of "trs"; 80 when the parameter has no colon.
     */
    public static int port;

    /**
     * Connect and read timeout in milliseconds (10 seconds), passed to getHttpClient for every
     * request.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Last host:port resolved by GetServer, shared by all calls; null after a failed lookup.
     */
    private static String serverUrl = "";

    /**
     * Returns the current time as whole seconds since the epoch: for 1234567 ms the remainder 567
     * is dropped and the string is "1234".
     */
    private static String getUtcTimeStirng() {
        long curTickCount = System.currentTimeMillis();

        int interval = 1 * 1000;
        curTickCount = curTickCount - curTickCount % interval;

        String strTime = "" + (curTickCount / interval);
        return strTime;
    }

    /**
     * Parses the "trs" parameter into ip and port and returns it unchanged as host:port; returns
     * null when it is empty or the text after the last colon is not a number.
     */
    public static String GetServer(final String userId, final String stbId) {
        // 多屏互动服务器即TRS服务器(参数"trs", host:port)
        String trs = Parameter.get("trs");
        if (TextUtils.isEmpty(trs)) {
            return null;
        }
        try {
            int colon = trs.lastIndexOf(':');
            // port is parsed before ip is set, so a bad port such as "host:abc" leaves both fields
            // at their previous values.
            port = colon < 0 ? 80 : Integer.parseInt(trs.substring(colon + 1));
            ip = colon < 0 ? trs : trs.substring(0, colon);
        } catch (NumberFormatException e) {
            return null;
        }
        return trs;
    }

    /**
     * Binds the phone user to the set-top box described by stbInfo, whose entries look like
     * "StbId=value"; returns the server's ResBean, or null when stbInfo is null, no server is
     * configured or the JSON cannot be built.
     */
    public static ResBean banding(String[] stbInfo) {
        if (stbInfo != null) {
            String stbId = "";
            String stbUserId = "";
            String stbModel = "";
            String stbCom = "";
            String stbMac = "";

            // Each key is matched in either capitalization and the value is cut at the length of
            // the capitalized prefix, so "stbId=A1" yields "A1". A later entry with the same key
            // overwrites an earlier one, and keys not listed leave their fields empty.
            for (String named : stbInfo) {
                if (named.contains("StbId=") || named.contains("stbId=")) {
                    stbId = named.substring("StbId=".length());
                } else if (named.contains("StbUserId=") || named.contains("stbUserId")) {
                    stbUserId = named.substring("StbUserId=".length());
                } else if (named.contains("StbModel=") || named.contains("stbModel=")) {
                    stbModel = named.substring("StbModel=".length());
                } else if (named.contains("StbCom=") || named.contains("stbCom=")) {
                    stbCom = named.substring("StbCom=".length());
                } else if (named.contains("StbMac=") || named.contains("stbMac=")) {
                    stbMac = named.substring("StbMac=".length());
                }
            }
            // Also refreshes the shared serverUrl, ip and port used by the other calls.
            serverUrl = GetServer(Parameter.getUser(), stbId);
            if (serverUrl != null) {
                try {
                    final String Url = "http://" + serverUrl + "/phone/bindStb";
                    JSONObject jsonContent = new JSONObject();
                    jsonContent.putOpt("phoneid", Parameter.getUser());
                    jsonContent.putOpt("stbid", stbId);
                    jsonContent.putOpt("StbUserId", stbUserId);
                    jsonContent.putOpt("StbModel", stbModel);
                    jsonContent.putOpt("StbCom", stbCom);
                    jsonContent.putOpt("StbMac", stbMac);
                    ResBean resBean = post(Url, jsonContent.toString());

                    // A null ResBean means no response arrived and is logged as a connection
                    // failure; a response with any status other than 200 is reported with the full
                    // ResBean.
                    if (resBean == null) {
                        // 统计
                        UplogManager.sendBindFail("绑定", 0, "服务器连接异常");
                    } else {
                        if (resBean.statusCode != 200) {
                            // 统计
                            UplogManager.reportBindResult("绑定", resBean);
                        }
                    }
                    // The ResBean is returned whatever its status; callers check statusCode or
                    // success.
                    return resBean;

                } catch (JSONException e) {
                    e.printStackTrace();
                    // 统计
                    UplogManager.sendBindFail("绑定", 0, "服务器连接异常");
                }
            }
        }
        return null;
    }

    // 解绑STB
    // 输入：phone id，stb id
    public static ResBean unbanding(String userId, String stbId) {
        serverUrl = GetServer(userId, stbId);
        final String url = "http://" + serverUrl + "/phone/unbindStb";
        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.putOpt("phoneid", userId);
            jsonContent.putOpt("stbid", stbId);
            ResBean resBean = post(url, jsonContent.toString());
            // 统计
            UplogManager.reportBindResult("解绑", resBean);
            return resBean;

        } catch (JSONException e) {
            e.printStackTrace();
            // 统计
            UplogManager.sendBindFail("解绑", 0, "服务器异常");
            return null;
        }
    }

    // 推屏
    public static ResBean screen(String phoneId, String hdContentId, String sdContentId, int status, int time) {
        // Parameter.getMultiStbId() is passed to GetServer; the body itself carries only the phone
        // id, the HD and SD content ids, status and time.
        serverUrl = GetServer(phoneId, Parameter.getMultiStbId());
        final String url = "http://" + serverUrl + "/phone/screen/";
        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.putOpt("phoneid", phoneId);
            jsonContent.putOpt("HDcontentid", hdContentId);
            jsonContent.putOpt("SDcontentid", sdContentId);
            jsonContent.putOpt("status", status);
            jsonContent.putOpt("time", time);
            // Unlike bind and unbind, nothing is reported to UplogManager here.
            ResBean resBean = post(url, jsonContent.toString());
            return resBean;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 获取播放进度
    public static ResBean getScreenProgress(String userId, String contentId) {
        serverUrl = GetServer(userId, Parameter.getMultiStbId());
        // phoneid and contentid are appended to the query string as given; UrlEncodeUTF8 is not
        // applied here.
        final String url = "http://" + serverUrl + "/phone/screenProgress?phoneid=" + userId + "&contentid=" + contentId;
        ResBean resBean = get(url);
        return resBean;
    }

    // 获取收藏列表
    public static List<BookmarkBean> getBookmarks(String userId) {
        serverUrl = GetServer(userId, Parameter.getMultiStbId());
        final String url = "http://" + serverUrl + "/phone/bookmarks?phoneid=" + userId;

        JSONArray jsonArray = null;
        List<BookmarkBean> bookmarkBeans = null;
        ResBean resBean = get(url);
        if (resBean != null && resBean.success) {
            jsonArray = resBean.resultArray;
            if (jsonArray != null) {
                bookmarkBeans = getMediaList(SoapClient.getEpgsToken(), Parameter.getLanguage(), jsonArray);
            }
        } else {
            Log.e(TAG, "error ");
        }
        return bookmarkBeans;
    }

    /**
     * Posts the bookmark array to the EPG server and turns its reply into BookmarkBeans, copying
     * each bookmark's saved time from topic. Returns null when the request fails or the reply is
     * not a JSON array, and an empty list for an empty array.
     */
    public static List<BookmarkBean> getMediaList(String token, String language, JSONArray topic) {

        // The EPG host and path come from Parameter, not from the TRS serverUrl.
        String url = "http://" + Parameter.getEpgs() + "/epgs/" + Parameter.getEpg() + "/screen/bookmarks";
        List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
        // The form has two fields: the EPGS token from SoapClient and the whole topic array as
        // JSON text.
        parameters.add(new BasicNameValuePair("token", SoapClient.getEpgsToken()));
        parameters.add(new BasicNameValuePair("list", topic.toString()));
        ResBean res = postForm(url, parameters);
        Log.i(TAG, "url: " + url);
        List<BookmarkBean> bookmarkBeans = null;
        if (res != null && res.resultArray != null) {
            JSONArray jsonArray = res.resultArray;
            bookmarkBeans = new ArrayList<BookmarkBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                // optJSONObject returns null past the end, so the last item is never dropped by
                // the duplicate check below.
                JSONObject next_item = jsonArray.optJSONObject(i + 1);
                BookmarkBean bookmarkBean = new BookmarkBean();
                if (item != null) {
                    if (topic != null) {
                        // Finds the topic entry whose contentid equals this item's code; if
                        // several match, the last one's time wins, and with no match time keeps
                        // its default.
                        for (int j = 0; j < topic.length(); j++) {
                            JSONObject jsonObject = topic.optJSONObject(j);
                            if (jsonObject.optString("contentid").equals(item.optString("code"))) {
                                bookmarkBean.time = jsonObject.optInt("time");
                            }

                        }
                    }

                    // 与下一条是同一媒体同一集时跳过
                    if (next_item != null) {
                        if (next_item.optString("mediaId").equals(item.optString("mediaId"))) {
                            if (next_item.optInt("serial") == item.optInt("serial")) {
                                // Of a run of adjacent items with the same mediaId and serial only
                                // the last is kept: [A/1, A/1, B/2] yields beans for the second
                                // A/1 and for B/2.
                                continue;
                            }
                        }
                    }

                    bookmarkBean.mediaBean = new MediaBean();

                    // contendId keeps the EPG item's code, the same value topic entries are
                    // matched on by contentid.
                    bookmarkBean.contendId = item.optString("code");

                    bookmarkBean.mediaBean.setImage(item.optString("image"));
                    bookmarkBean.mediaBean.setId(item.optString("mediaId"));
                    bookmarkBean.mediaBean.setColumnId(item.optInt("columnId"));
                    bookmarkBean.mediaBean.setCurSerial(item.optInt("serial"));
                    bookmarkBean.mediaBean.setMeta(item.optInt("meta"));
                    bookmarkBean.mediaBean.setTitle(item.optString("title"));
                    bookmarkBeans.add(bookmarkBean);

                }
            }
            Log.i(TAG, bookmarkBeans.toArray().toString());
        }
        return bookmarkBeans;
    }

    public static String getStbid(String userId) {

        return null;
    }

    /**
     * Sends content as a UTF-8 body and returns a ResBean with the status code, plus resultObj or
     * resultArray when a 200 body starts with "{" or "[". Any other body leaves both null. Returns
     * null when the URL is empty or not http(s), or when an exception such as a timeout occurs
     * before a response arrives.
     */
    private static ResBean post(String url, String content) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        String rev = null;
        ResBean res = null;
        DefaultHttpClient httpClient = null;
        try {
            Log.i(TAG, "post reqUrl = " + url + "  body:" + content);
            httpClient = getHttpClient(TIMEOUT);
            HttpPost httpPost = new HttpPost(url);
            // An empty content sends the POST with no entity.
            if (!TextUtils.isEmpty(content)) {
                StringEntity s = new StringEntity(content, "UTF-8");
                httpPost.setEntity(s);
            }
            // Together with the shutdown in finally, Connection: close means no connection
            // outlives the call, since each call builds its own client.
            httpPost.setHeader("Connection", "close");
            HttpResponse httpResponse = httpClient.execute(httpPost);
            res = new ResBean();
            res.statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.i(TAG, "post StatusCode = " + res.statusCode);
            if (res.statusCode == 200) {
                res.success = true;
                InputStream instreams = httpResponse.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(instreams, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String line = null;
                // readLine strips line breaks, so a multi-line body is joined into one line before
                // parsing.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                instreams.close();
                rev = sb.toString();
                Log.i(TAG, "execute jsonResult = " + rev);
                if (rev != null) {
                    // Only the first character picks the parse, so whitespace before the bracket
                    // leaves both results null.
                    if (rev.startsWith("{")) {
                        try {
                            res.resultObj = new JSONObject(rev);
                        } catch (Exception e) {
                        }
                        res.resultObj = new JSONObject(rev);
                    } else if (rev.startsWith("[")) {
                        try {
                            res.resultArray = new JSONArray(rev);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception he) {
            // Errors are only printed; res is returned as built so far, which is null if the
            // failure came before the status was read.
            he.printStackTrace();
        } finally {
            try {
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Same flow as post, but the parameters are sent as a UTF-8 form-encoded body.
     */
    private static ResBean postForm(String url, List<NameValuePair> parameters) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        String rev = null;
        ResBean res = null;
        DefaultHttpClient httpClient = null;
        try {
            Log.i(TAG, "post reqUrl = " + url);
            httpClient = getHttpClient(TIMEOUT);
            HttpPost httpPost = new HttpPost(url);
            UrlEncodedFormEntity s = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(s);
            httpPost.setHeader("Connection", "close");
            HttpResponse httpResponse = httpClient.execute(httpPost);
            res = new ResBean();
            res.statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.i(TAG, "post StatusCode = " + res.statusCode);
            if (res.statusCode == 200) {
                res.success = true;
                InputStream instreams = httpResponse.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(instreams, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                instreams.close();
                rev = sb.toString();
                Log.i(TAG, "execute jsonResult = " + rev);
                if (rev != null) {
                    if (rev.startsWith("{")) {
                        try {
                            res.resultObj = new JSONObject(rev);
                        } catch (Exception e) {
                        }
                        res.resultObj = new JSONObject(rev);
                    } else if (rev.startsWith("[")) {
                        try {
                            res.resultArray = new JSONArray(rev);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception he) {
            he.printStackTrace();
        } finally {
            try {
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Same flow as post with a GET and no body; Connection: close is not set here, but the client
     * is still shut down afterwards.
     */
    private static ResBean get(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        String rev = null;
        ResBean res = null;
        DefaultHttpClient httpClient = null;
        try {
            Log.i(TAG, "get reqUrl = " + url);
            httpClient = getHttpClient(TIMEOUT);
            HttpGet httpGet = new HttpGet(url);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            res = new ResBean();
            res.statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.i(TAG, "get StatusCode = " + res.statusCode);
            if (res.statusCode == 200) {
                res.success = true;
                InputStream instreams = httpResponse.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(instreams, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                instreams.close();
                rev = sb.toString();
                Log.i(TAG, "execute jsonResult = " + rev);
                if (rev != null) {
                    if (rev.startsWith("{")) {
                        try {
                            res.resultObj = new JSONObject(rev);
                        } catch (Exception e) {
                        }
                        res.resultObj = new JSONObject(rev);
                    } else if (rev.startsWith("[")) {
                        try {
                            res.resultArray = new JSONArray(rev);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception he) {
            he.printStackTrace();
        } finally {
            try {
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Applies UTF-8 form encoding, so "a b&c" becomes "a+b%26c"; on any failure, including null
     * input, the value comes back unchanged.
     */
    public static String UrlEncodeUTF8(String value) {
        String ret = value;
        try {
            ret = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reverses UrlEncodeUTF8: "a+b%26c" gives "a b&c"; malformed escapes or null input return the
     * value unchanged.
     */
    public static String UrlDecodeUTF8(String value) {
        String ret = value;
        try {
            ret = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a new client with its own thread-safe connection manager; timeout in milliseconds
     * sets both the connect and the socket read limit. Returns null if setup throws, so the
     * caller's execute then fails inside its own try.
     */
    private static DefaultHttpClient getHttpClient(int timeout) {
        DefaultHttpClient client = null;
        try {
            SSLSocketFactory sf;

            sf = SSLSocketFactory.getSocketFactory();

            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            // Expect: 100-continue is turned off so POST bodies are sent at once.
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Registers plain http on port 80 and https on port 443 with the default SSL socket
            // factory, so both URL schemes can be used.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            client = new DefaultHttpClient(ccm, httpParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Returns the host:port from the most recent GetServer call made through the TRS methods, or
     * "" when that lookup failed or none has run yet.
     */
    public static String getServer() {
        if (serverUrl != null) {
            return serverUrl;
        } else {
            return "";
        }
    }
}
