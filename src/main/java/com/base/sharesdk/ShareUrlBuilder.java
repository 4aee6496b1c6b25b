/*
 * Assembles share links from media, user and channel data. Three builders start from a base URL in
 * the cached ConfigDataAh and append query parameters. buildVodShareUrl and buildMediaShareUrl
 * fall back to a fixed default base when the config has none, while buildUgcShareUrl returns an
 * empty string. buildEpgShareUrl takes its host from Parameter, and two builders return null
 * outright.
 */
package com.base.sharesdk;

import android.text.TextUtils;

import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.children.data.UserBean;
import com.privenor.niceplay.jxysj.R;

import java.net.URLEncoder;

/**
 * 通过页面传递过来的信息，在此处组成一个分享的URL
 */

public class ShareUrlBuilder {
	/**
	 * Used in place of any serial below 1.
	 */
	public static final int DEFAULT_SERIAL = 1;

	/**
	 * 小广告的分享URL
	 */
	public static String buildDefaultShareUrl(MediaBean mBean) {
		// TODO 小广告分享
		return null;
	}

	/**
	 * 首页中的频道，以及应用下一级专题专栏的分享URL
	 */
	public static String buildColumnShareUrl(MediaBean mBean, String action) {
		// TODO 频道/专题/专栏
		return null;
	}

	/**
	 * 影片详情的分享URL
	 */
	public static String buildVodShareUrl(MediaBean mBean, int serial,
			long positionUtc, EPGBean epgBean) {
		if (mBean == null) {
			return null;
		}

		// For example, a serial of 0 or -3 becomes 1.
		serial = serial < 1 ? DEFAULT_SERIAL : serial;
		// The liveback flag is 1 when an EPGBean is supplied and 0 otherwise.
		int liveplayBack = epgBean == null ? 0 : 1;

		ConfigDataAh config = ConfigManager.getInstance().loadCachedConfig();
		String mShareUrl = "";
		if (config != null && !TextUtils.isEmpty(config.getShare_url())) {
			mShareUrl = config.getShare_url();
		}
		if (TextUtils.isEmpty(mShareUrl)) {
			mShareUrl = "http://share.example:28080/playShare/?#/vodPlay";
		}
		// Only playurl is URL-encoded; the other values go in as they are. An empty play URL gives
		// "playurl=", and t is the current time in milliseconds.
		String serial_data = "?mediaId=" + mBean.getId() + "&columnId="
				+ mBean.getColumnId() + "&meta=" + mBean.getMeta() + "&serial="
				+ serial + "&userId=" + Parameter.getUser() + "&liveback="
				+ liveplayBack + "&t=" + System.currentTimeMillis() + "&utc="
				+ positionUtc + "&playurl="
				+ URLEncoder.encode(TextUtils.isEmpty(mBean.getYsjPlayUrl()) ? ("") : mBean.getYsjPlayUrl());
		// The default base already holds "?#/vodPlay", so the result reads like
		// ".../playShare/?#/vodPlay?mediaId=5&columnId=...".
		String urlString = mShareUrl + serial_data;
		return urlString;
	}

	/**
	 * 影片音乐音频的分享URL
	 */
	public static String buildMediaShareUrl(MediaBean mBean, int type) {
		
		// The config is read before the bean is checked, so a null bean still costs a config load.
		ConfigDataAh config = ConfigManager.getInstance().loadCachedConfig();
		String mShareUrl = "";
		if(config != null && !TextUtils.isEmpty(config.getShare_url())){
			mShareUrl = config.getShare_url();
		}
		if(TextUtils.isEmpty(mShareUrl)){
			mShareUrl="http://share.example:28080/playShare/?#/vodPlay";
		}
		if (mBean == null)
			return null;
		// type is passed through as given; ShareUtil.shareMedia passes 0.
		String data = "?mediaId=" + mBean.getId() + "&columnId="
				+ mBean.getColumnId() + "&meta=" + mBean.getMeta() + "&type="
				+ type;
		String urlString = mShareUrl + data;
		return urlString;
	}
	
	public static String buildUgcShareUrl(UserBean bean, String columnType) {
		if (bean == null) {
			return null;
		}
		
		ConfigDataAh config = ConfigManager.getInstance().loadCachedConfig();
		String mShareUrl = "";
		// There is no default base here: a missing UGC URL yields "" rather than null.
		if(config != null && !TextUtils.isEmpty(config.getUgcShareUrl())){
			mShareUrl = config.getUgcShareUrl();
		}else{
			return "";
		}
		// meta is always 2 for these links, unlike the bean-supplied meta in the other builders.
		String data = "mediaId=" + bean.getMediaId() + "&columnId="
				+ bean.getColumnId() + "&columnType=" + columnType + "&meta=" + 2 + "&phoneId="
				+ Parameter.getUser();
		return mShareUrl + "?" + data;
	}
	
	public static String buildEpgShareUrl(String cid) {
		// An empty channel id shows the share-failure toast and returns null.
		if (TextUtils.isEmpty(cid)) {
			ToastUtils.getInstance().showRes(R.string.ysj_share_fail_null, true);
			return null;
		}
		String url_param = "id=" + cid;
		String base_path = "/html5/page/vod/share.html?";
		return "http://" + Parameter.getEpgs() + base_path + url_param;
	}
	
}
