package com.jalnotor.sdk.comments;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 媒资评论：列表 http://<epgs>/epgs/<epg>/comment/get，发表 /comment/add（表单 POST）
 */
public class CommentsManager {
    private static final String TAG = "CommentsManager";

    /**
     * 分页获取媒资的评论，pageIndex 从 1 开始；desc 为 true 时新评论在前
     */
    public static CommentsBase getCommmentsBase(String mediaId, int type, int pageIndex, int pageSize, boolean desc) {
        // Returns null when mediaId, the EPGS host or the token is missing, when the request
        // fails, or when the body cannot be parsed.
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(SoapClient.getEpgs())
                || TextUtils.isEmpty(SoapClient.getEpgsToken())) {
            Log.e(TAG, "getCommmentsBase(), mediaId = " + mediaId + ", epgs = " + SoapClient.getEpgs());
            return null;
        }
        // The epg parameter is inserted into the path without encoding.
        String url = String.format("http://%s/epgs/%s/comment/get", SoapClient.getEpgs(), Parameter.get("epg"));
        // Only mediaId needs URL encoding; the other values are numbers or fixed words.
        url += "?mediaid=" + encode(mediaId) + "&type=" + type + "&pageindex=" + pageIndex + "&pagesize=" + pageSize
                + "&order=" + (desc ? "desc" : "asc");
        Log.i(TAG, "getCommmentsBase() url = " + url);
        // The token is appended after the log line, so it never appears in the log.
        url += "&token=" + SoapClient.getEpgsToken();
        String json = execute(new HttpGet(url));
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CommentsBase.class);
        } catch (Exception e) {
            Log.i(TAG, "getCommmentsBase parse e " + e.toString());
            return null;
        }
    }

    /**
     * 发表评论；内容按调用方给的原样发送（调用方已做 URL 编码，列表显示时解码）
     */
    public static CommentAddBean addMediaComment(String mediaId, int level, String userId, String nickname,
                                                 String content, boolean encode) {
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(content) || TextUtils.isEmpty(SoapClient.getEpgs())
                || TextUtils.isEmpty(SoapClient.getEpgsToken())) {
            Log.e(TAG, "addMediaComment(), mediaId = " + mediaId + ", epgs = " + SoapClient.getEpgs());
            return null;
        }
        String url = String.format("http://%s/epgs/%s/comment/add", SoapClient.getEpgs(), Parameter.get("epg"));
        Log.i(TAG, "addMediaComment() url = " + url);
        try {
            HttpPost post = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mediaid", mediaId));
            params.add(new BasicNameValuePair("level", "" + level));
            // Null user and nickname are sent as empty strings, so the form always carries every
            // field.
            params.add(new BasicNameValuePair("user", userId == null ? "" : userId));
            params.add(new BasicNameValuePair("nickname", nickname == null ? "" : nickname));
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("token", SoapClient.getEpgsToken()));
            // The form entity URL-encodes every value again as UTF-8, so content the caller
            // already encoded reaches the server with its encoding intact.
            post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            String json = execute(post);
            if (json == null) {
                return null;
            }
            return new Gson().fromJson(json, CommentAddBean.class);
        } catch (Exception e) {
            Log.i(TAG, "addMediaComment e " + e.toString());
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Returns the body only for HTTP 200 with a non-empty body that does not start with "invalid";
     * otherwise returns null.
     */
    private static String execute(HttpUriRequest request) {
        String result = null;
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // The 10 s timeouts apply to connecting and to waiting for data.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
            // Each call creates and shuts down its own client; no connection is reused.
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(request);
            Log.i(TAG, "execute() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body becomes one line. JSON
                    // still parses the same.
                    sb.append(line);
                }
                in.close();
                result = sb.toString();
                Log.i(TAG, "execute() result = " + result);
                // A body starting with "invalid" is treated the same as no response.
                if (result.equals("") || result.startsWith("invalid")) {
                    result = null;
                }
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            // Only exceptions such as timeouts are reported through addEpgsError; a non-200 status
            // is not.
            SoapClient.addEpgsError();
            e.printStackTrace();
        }
        return result;
    }
}
