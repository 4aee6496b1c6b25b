/*
 * Exposes a share method to WebView JavaScript. The JSON it receives, carrying title, content, url
 * and imageurl, is mapped to ShareData through JsonUtils and shown in DialogShare with the
 * listener given at construction. parseJson builds its own ShareData from the same string and only
 * logs it.
 */
package com.quabera.me.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.base.util.JsonUtils;
import com.quabera.main.ui.DialogShare;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
	private static final String TAG="JavaScriptInterface";
    private Context context;
    private WebViewActivity.ShareListen mShareListen;

    public JavaScriptInterface(Context context,WebViewActivity.ShareListen mShareListen) {
        this.context = context;
        this.mShareListen=mShareListen;
    }
    @JavascriptInterface
    public void share(String content) {
    	Log.i(TAG, "share : "+content);
    	// Null or empty input is ignored. No dialog appears if JsonUtils returns null.
    	if(!TextUtils.isEmpty(content)) {
    		parseJson(content);
    		
    		ShareData mShareData=JsonUtils.fromJson(content, ShareData.class);
    		if (mShareData!=null) {
    			DialogShare.create(context).show(
    					mShareData.getContent(), 
    					mShareData.getUrl(), 
    					mShareData.getImageurl(),
    					mShareData.getTitle(), mShareListen);
			}
    	}
    }
    
    /**
     * optString does not throw for missing keys. Malformed JSON is caught and logged, and whatever
     * fields were set are logged.
     */
    private void parseJson(String content) {
    	ShareData mShareData=new ShareData();
    	try {
			JSONObject mJsonObject = new JSONObject(content);
			mShareData.setTitle(mJsonObject.optString("title"));
			mShareData.setContent(mJsonObject.optString("content"));
			mShareData.setUrl(mJsonObject.optString("url"));
			mShareData.setImageurl(mJsonObject.optString("imageurl"));
		} catch (JSONException e) {
			Log.i(TAG, "e "+e.toString());
		}
    	Log.i(TAG, "data "+mShareData.toString());
    }
}
