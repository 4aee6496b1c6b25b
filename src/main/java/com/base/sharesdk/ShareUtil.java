/*
 * Prepares share data for media items. shareMedia builds a URL through
 * ShareUrlBuilder.buildMediaShareUrl with type 0 and passes the bean's description, image and
 * title to share. share checks the URL, fills in missing title and content, shortens the content
 * and logs the result.
 */
package com.base.sharesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.jxysj.R;

@SuppressLint("NewApi")
public class ShareUtil {
	
	private static final String TAG = "ShareUtil";
	/**
	 * Set by share to the application context on each call whose URL is not empty.
	 */
	public static Context appContext = null;
	
	/**
	 * 分享影片，音频，音乐
	 * @param context Activity
	 * @param mBean 影片bean
	 */
	public static void shareMedia(Context context, MediaBean mBean) {
		if(mBean != null){
			String shareUrl = ShareUrlBuilder.buildMediaShareUrl(mBean, 0);
			String content = mBean.getDescription();
			String title = mBean.getTitle();
			String imageurl = mBean.getImage();
			share(context, content, shareUrl, imageurl, title);
		} else {
			Log.e(TAG, "mediaBean == null");
		}
	}
	
	/**
	 * @param context 应用Activity
	 * @param content 分享文字
	 * @param shareUrl 分享的URL
	 * @param imageurl 分享时的图标
	 * @param title 分享时的标题
	 */
	public static void share(Context context, 
			String content, 
			String shareUrl, 
			String imageurl, 
			String title) {
		// An empty URL shows the failure toast and returns before appContext is set.
		if(TextUtils.isEmpty(shareUrl)) {
			Log.e(TAG, "url = " + shareUrl + ", title = " + title);
			ToastUtils.getInstance().showRes(R.string.ysj_share_fail_null, 0);
			return;
		}
		appContext = context.getApplicationContext();
		if(TextUtils.isEmpty(title)) {
			title = context.getString(R.string.ysj_share);
		}
		// Empty content falls back to the same string used for a missing title.
		if(TextUtils.isEmpty(content)) {
			content = context.getString(R.string.ysj_share);
		}
		// Keeps the first 50 characters, so an 80-character description is cut to characters 0 to
		// 49.
		if(content.length() > 50) {
			content = content.substring(0, 50);
		}
		
		Log.i(TAG, "url = " + shareUrl + ", title = " + title);
	}

}
