package com.base.player.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.util.NetWorkUtil;
import com.google.gson.Gson;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.epg.EPGUrlBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.media.ZjUrlsBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.util.ArrayList;

public class UrlUtil {
	
	public static String addTokenForProtocol(String url){
		if (!TextUtils.isEmpty(url)) {
			// The parameter name is "ois_token" for p2p_proxy_hls and "token" otherwise; for the
			// three named protocols a URL without that protocol's marker is returned untouched,
			// while any other protocol goes straight to appendOcsToken.
			String tokenType = "token";
			if ("p2p_proxy_hls".equalsIgnoreCase(Parameter.getProtocol())) {
				if (!url.contains(".m3u8?sid=")) {
					return url;
				}
				tokenType = "ois_token";
			} else if ("hls".equalsIgnoreCase(Parameter.getProtocol())){
				if(!url.contains("?protocal=hls&user=")){
					return url;
				}
			} else if ("p2p_proxy_http".equalsIgnoreCase(Parameter.getProtocol())){
				if(!url.contains("/play.ts?cid=")){
					return url;
				}
			}
			url = appendOcsToken(url, tokenType);
		}
		return url;
	}
	
	public static String appendOcsToken(String url,String tokenType){
		if(!TextUtils.isEmpty(url)){
			// Only URLs already containing the name change: every "&name=value" pair is removed
			// and one with the current token appended, e.g. "a?x=1&token=old" ends with "&token="
			// plus the new token; an empty token leaves the URL as it was.
			if (url.contains(tokenType)) {
				String token = SoapClient.getOcsToken();
				if(!TextUtils.isEmpty(token)){
					url = url.replaceAll("&"+tokenType+"=[^&]*", "");
					url += "&" + tokenType + "=" + token;
				}
			}
		}
		return url;
	}
	
    /**
     * 获取要播放的URL（由媒资信息拼出来）
     * @param mediaBean 媒资实体对象
     * @param urlBean commpool拼出来的URL信息
     * @return String
     */
    public static String buildPlayUrl(MediaBean mediaBean, UrlBean urlBean,EPGBean epgBean,int playSeek,boolean needWanIP,Context context,int serial) {
    	return buildPlayUrlForProtocol(mediaBean, urlBean,epgBean,playSeek,null, needWanIP, context,serial);
    }
    
    public static String buildZjPlayUrl(MediaBean mediaBean, UrlBean urlBean,EPGBean epgBean,int playSeek,boolean needWanIP,Context context,int serial){
    	return buildZjPlayUrlForProtocol(mediaBean, urlBean,epgBean,playSeek,null, needWanIP, context,serial);
    }

    /**
     * 获取要播放的URL（由媒资信息拼出来）
     * @param mediaBean 媒资实体对象
     * @param urlBean commpool拼出来的URL信息
     * @param overrideProtocol 指定拼URL用的协议，为null时使用配置的协议
     * @return String
     */
    public static String buildPlayUrlForProtocol(MediaBean mediaBean, UrlBean urlBean,EPGBean epgBean,int playSeek,String overrideProtocol,boolean needWanIP,Context context,int serial) {
    	String url = null;
    	
 	   	String protocol = null;
 	   	if(overrideProtocol == null){
 	   		protocol = Parameter.get("protocol");
 	   	}else{
 	   		protocol = overrideProtocol;
 	   	}
        
        // Returns null when the media, the URL entry or its URL is missing.
        if(mediaBean != null && urlBean != null && urlBean.getUrl() != null){
			if (!urlBean.getUrl().startsWith("mop://")) {
				// For non-mop URLs a non-empty first EPG URL takes precedence over the entry's own
				// URL.
				if(epgBean != null && epgBean.getUrls() != null && epgBean.getUrls()!= null){
					ArrayList<EPGUrlBean> epgurls = epgBean.getUrls();
					if(epgurls.size() > 0){
						url = epgurls.get(0).getUrl();
						if(!TextUtils.isEmpty(url)){
							return url;
						}
					}
				}
				url = urlBean.getUrl();
			} else {
				String oisAddr = SoapClient.getOcs();

				//默认使用mop://之后的bid，画质为0时使用媒资ID
				String bid = urlBean.getUrl().substring(6);;//mop://3
				if (Parameter.getQuality() == 0) {
					bid = mediaBean.getId();
				}
				String extension = "";
				// An id starting with M or m gets a .ts extension, any other id .m3u8.
				if (bid.charAt(0) == 'M' || bid.charAt(0) == 'm') {
					extension = ".ts";
				}else{
					extension = ".m3u8";
				}
				String token = SoapClient.getOcsToken();
				// When a WAN IP is needed both proxy protocols fall back to hls before the branch
				// below picks the format.
				if (needWanIP
						&& ("p2p_proxy_http".equals(protocol) || "p2p_proxy_hls"
								.equals(protocol))) {
			    	//需要外网IP时改用hls
			    	protocol = "hls";
			    }
				String netWorkIp = "";
				if(needWanIP){
					netWorkIp = NetWorkUtil.getIp(context);
				}
				if(netWorkIp != null && netWorkIp.isEmpty()){
					netWorkIp = null;
				}
				// p2p and hls take sid from bid for meta 7 and from the media id otherwise; hls
				// meta 5 and 6 also put the media id in the path, and the remaining hls case adds
				// the serial.
				if (protocol.equalsIgnoreCase("p2p")) {
					if(7 == mediaBean.getMeta()){
						//meta为7时sid使用bid
						url = "p2p://" + bid + "?user=" + Parameter.getUser() + "&tid="
								+ Parameter.get("terminal_id") + "&sid=" + bid
								+ "&type=" + Parameter.get("terminal_type") + "&token="
								+ token + "&ois=" + oisAddr.split(":")[0] + "&port=5000";
					}else{
						url = "p2p://" + bid + "?user=" + Parameter.getUser() + "&tid="
								+ Parameter.get("terminal_id") + "&sid="
								+ mediaBean.getId() + "&type=" + Parameter.get("terminal_type")
								+ "&token=" + token + "&ois="
								+ oisAddr.split(":")[0] + "&port=5000";
					}
				} else if (protocol.equalsIgnoreCase("hls")) {
					if (6 == mediaBean.getMeta() || 5 == mediaBean.getMeta()) {
						// Replacing "5001" with "5000/" turns "host:5001" into "host:5000/", so
						// the id follows directly as the path.
						url = "http://" + oisAddr.replace("5001", "5000/")
								+ mediaBean.getId() + extension + "?protocal=hls&user="
								+ Parameter.getUser() + "&tid=" + Parameter.get("terminal_id")
								+ "&sid=" + mediaBean.getId() + "&type="
								+ Parameter.get("terminal_type") + "&token=" + token;
					}else if (7 == mediaBean.getMeta()) {
						url = "http://" + oisAddr.replace("5001", "5000/") + bid
								+ extension + "?protocal=hls&user=" + Parameter.getUser() + "&tid="
								+ Parameter.get("terminal_id") + "&sid=" + bid + "&type="
								+ Parameter.get("terminal_type")
								+ "&token=" + token;
					} else {
						url = "http://" + oisAddr.replace("5001", "5000/") + bid
							+ extension + "?protocal=hls&user=" + Parameter.getUser() + "&tid="
							+ Parameter.get("terminal_id") + "&sid=" + mediaBean.getId()
							+ "&type=" + Parameter.get("terminal_type") + "&serial="+serial
							+ "&token=" + token;
					}
				} else if (protocol.equalsIgnoreCase("http")) {
					// The http form returns at once, so it never gets a playseek suffix.
					return "http://" + oisAddr.replace("5001", "5000/") + bid
							+ ".ts?protocal=http&user=" + Parameter.getUser() + "&tid="
							+ Parameter.get("terminal_id") + "&sid=" + mediaBean.getId()
							+ "&type=" + Parameter.get("terminal_type")
							+ "&token=" + token;
				} else {
					url = "";
				}

				// EPG times are converted from milliseconds to seconds, e.g. 3600000 and 7200000
				// give "&playseek=3600-7200"; without an EPG entry only a positive playSeek is
				// added.
				if(epgBean != null){
					url += "&playseek="+(epgBean.getUtcMs()/1000)+"-"+(epgBean.getEndUtcMs()/1000);
				}else {
					if(playSeek > 0){
						url += "&playseek="+playSeek;
					}
				}
			}
        	
        }
        return url;
    }
    
    
	public static String buildZjPlayUrlForProtocol(MediaBean mediaBean,
			UrlBean urlBean, EPGBean epgBean, int playSeek,
			String overrideProtocol, boolean needWanIP, Context context, int serial) {
		if (overrideProtocol == null) {
			String protocol = Parameter.get("protocol");
		}
		String url = null;
		if (mediaBean != null && urlBean != null && urlBean.getUrl() != null) {
			Log.i("UrlUtil", "urlBean.getUrl():"+urlBean.getUrl());
			// The first non-empty EPG URL is both stored on the EPG bean through setZjUrl and
			// returned.
			if (epgBean != null && epgBean.getUrls() != null
					&& epgBean.getUrls() != null) {
				ArrayList<EPGUrlBean> epgurls = epgBean.getUrls();
				if (epgurls.size() > 0) {
					url = epgurls.get(0).getUrl();
					if (!TextUtils.isEmpty(url)) {
						epgBean.setZjUrl(url);
						return url;
					}
				}
			}
			if (epgBean != null && !TextUtils.isEmpty(epgBean.getZjUrls())) {
				Log.i("UrlUtil", "urlBean.getUrl():"+epgBean.getZjUrls());
				Gson gson = new Gson();
				try {
					ZjUrlsBean[] zjUrlArray = gson.fromJson(epgBean.getZjUrls(), ZjUrlsBean[].class);
					if (zjUrlArray != null && zjUrlArray.length > 0){
						
						ZjUrlsBean zjUrlsBean = zjUrlArray[0];
						if(zjUrlsBean != null && !TextUtils.isEmpty(zjUrlsBean.getUrl())){
							epgBean.setZjUrl(zjUrlsBean.getUrl());
							return zjUrlsBean.getUrl();
						}
					}
				} catch (Exception e) {
				}
				url = urlBean.getUrl();
			} else {
				if (!urlBean.getUrl().startsWith("mop://")) {
					url = urlBean.getUrl();
				} else {
					String oisAddr = SoapClient.getOcs();
					String token = SoapClient.getOcsToken();
					url = "http://" + oisAddr.replace("5001", "5000/")
							+ mediaBean.getId() + ".m3u8?protocal=hls&user="
							+ Parameter.getUser() + "&tid="
							+ Parameter.get("terminal_id") + "&sid="
							+ mediaBean.getId() + "&type="
							+ Parameter.get("terminal_type")
							+ "&serial=" + serial
							+ "&token=" + token;
					if (epgBean != null) {
						url += "&playseek=" + (epgBean.getUtcMs() / 1000) + "-"+ (epgBean.getEndUtcMs() / 1000);
					} else {
						if (playSeek > 0) {
							url += "&playseek=" + playSeek;
						}
					}
					// The configured quality goes last, after any playseek.
					url += "&quality="+Parameter.getQuality();
				}
			}

		}
		return url;
	}
    
}
