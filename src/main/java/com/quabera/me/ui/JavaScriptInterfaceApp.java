/*
 * Bridges script in a web page to native navigation. A page calls openView with a JSON string, and
 * its viewId field picks one action. The matching private helper parses the same string again to
 * read its own fields. The actions open the player, a column, a category or special-topic screen,
 * an in-app web page or the external browser, or finish the host activity. Parse failures are only
 * logged, so a helper carries on with a blank bean or an empty URL.
 */
package com.quabera.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.fram.CategoryActivity;
import com.privenor.fram.SpecialTopicDetailActivityForHome;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.MediaJumpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterfaceApp {
	private static final String TAG = "JavaScriptInterfaceApp";
	
    private static final String URL_ID = "viewId";
    private static final String URL_PLAY = "PLAY";
    private static final String URL_COLUMN = "COLUMN";	
	private static final String URL_CATEGORY = "CATEGORY";
    private static final String URL_EXIT = "EXIT";	
	private static final String URL_GO = "GO";
	private static final String URL_BROWSER = "BROWSER";

    private Activity activity;

    public JavaScriptInterfaceApp(Activity activity) {
        this.activity = activity;
    }

    /**
     * Exposed to page JavaScript by the annotation. A missing or unknown viewId matches no branch,
     * so nothing happens.
     */
    @JavascriptInterface
    public void openView(String json){
    	Log.i(TAG, "openView json : " +json);
    	String viewId = getViewId(json);
    	if(URL_PLAY.equals(viewId)){
    		startPlay(json);
    	}else if(URL_COLUMN.equals(viewId)){
    		startColumn(json);
    	}else if(URL_CATEGORY.equals(viewId)){
    	    startCategory(json);
		} else if (URL_EXIT.equals(viewId)) {
			exit(json);
		} else if (URL_GO.equals(viewId)) {
			startGo(json);
		} else if (URL_BROWSER.equals(viewId)) {
			startBrowser(json);
		}
    }

    //标识符
    private String getViewId(String json) {
    	// Stays empty when the input is not valid JSON, and optString also yields an empty string
    	// for a missing key, so openView then matches no action.
    	String str = "";
    	try {
			JSONObject jsonObj = new JSONObject(json);
			str = jsonObj.optString(URL_ID);		
		} catch (JSONException e) {
			Log.i(TAG, "e " + e.toString());
		}
		return str;
    }    

    //显示播放
    private void startPlay(String json) {
    	MediaBean bean = new MediaBean();
    	try {
			JSONObject jsonObj = new JSONObject(json);				
			// optInt gives 0 for a missing or non-numeric field, so a partial payload still
			// launches the player with zero ids instead of failing.
			bean.setColumnId(jsonObj.optInt("columnId"));
			bean.setMeta(jsonObj.optInt("metaId"));
			bean.setId(jsonObj.optString("mediaId"));			
		} catch (JSONException e) {
			Log.i(TAG, "e " + e.toString());
		}
		if (activity != null) {
			MediaJumpUtil.startPlayer(activity, bean);
		}
	}

    //跳转栏目或专题
    private void startColumn(String json) {
    	ColumnBean bean = new ColumnBean();
    	try {
			JSONObject jsonObj = new JSONObject(json);
			bean.setId(jsonObj.optInt("columnId"));
			bean.setTitle(jsonObj.optString("title"));
			bean.setType(jsonObj.optString("columnType"));
		} catch (JSONException e) {
			Log.i(TAG, "e " + e.toString());
		}
		ColumnJumpUtil.jumpToColumn(activity, bean, null);
	}	    
	
    //跳转分类
    private void startCategory(String json) {
    	ColumnBean bean = new ColumnBean();
    	try {
			JSONObject jsonObj = new JSONObject(json);
			bean.setId(jsonObj.optInt("columnId"));
			bean.setTitle(jsonObj.optString("title"));
			// The integer is turned into a string by appending it to an empty string; a missing
			// categoryId becomes "0".
			bean.setCategoryId(jsonObj.optInt("categoryId")+"");
			bean.setType(jsonObj.optString("columnType"));
		} catch (JSONException e) {
			Log.i(TAG, "e " + e.toString());
		}

		if (activity != null) {
			Intent intent = new Intent();
			// A columnType of "E" opens the special-topic detail screen; any other value,
			// including an empty one, opens the category list.
			if("E".equals(bean.getType())) {
				intent.setClass(activity, SpecialTopicDetailActivityForHome.class);
			} else {
				intent.setClass(activity, CategoryActivity.class);
			}
			intent.putExtra("columnbean", bean);
			activity.startActivity(intent);
		}
	}    
    
    //退出
	private void exit(String json) {
		if (activity != null) {
			activity.finish();
		}
	}

    //跳转网页
	private void startGo(String json) {
		String str = "";
		try {
			JSONObject jsonObj = new JSONObject(json);
			str = jsonObj.optString("weburl");
		} catch (JSONException e) {
			Log.i(TAG, "e " + e.toString());
		}
		// isWebUrl gates the launch, so an empty string from a failed parse, or a non-http(s)
		// link, opens nothing.
		if (activity != null && isWebUrl(str)) {
			Intent intent = new Intent();
			intent.setClass(activity, WebViewActivity.class);
			intent.putExtra("full", true);
			intent.putExtra("msgurl", str);
			intent.putExtra("me_item", 17);
			activity.startActivity(intent);
		}
	}
	
	//跳转用浏览器打开网页
	private void startBrowser(String json) {
		String str = "";
		try {
			JSONObject jsonObj = new JSONObject(json);
			str = jsonObj.optString("weburl");
		} catch (JSONException e) {
			Log.i(TAG, "e " + e.toString());
		}
		if (activity != null && isWebUrl(str)) {
			Intent intent = new Intent();        
			// ACTION_VIEW plus CATEGORY_BROWSABLE hands the http(s) URI to whichever app handles
			// web links.
			intent.setAction("android.intent.action.VIEW");       
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			Uri content_url = Uri.parse(str);       
			intent.setData(content_url);    
			activity.startActivity(intent);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
}
