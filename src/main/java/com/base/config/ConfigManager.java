/*
 * Downloads config_me.xml into a cache directory and parses it into settings objects. initialize
 * must run first: it sets configDir and the app version, then starts an AsyncTask whose background
 * step calls downloadConfig. downloadConfig deletes any old copy, fetches the file over HTTP, and
 * writes it only on status 200. loadCachedConfig parses the cached file into the static configAh
 * and reuses it on later calls. parseConfigAh and parseConfigData walk the XML with a pull parser
 * and match tag names case-insensitively to setters.
 */
package com.base.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.upload.media.config.UploadManager;
import com.jalnotor.sdk.param.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigManager {
	private static final String TAG = "ConfigUtilManager";
	private String appVersion = "";
	private static ConfigData configData;
	private static ConfigDataAh configAh;
	/**
	 * Null until initialize runs; loadCachedConfig, downloadConfig and ConfigDownloadTask build
	 * their paths from it, so they rely on initialize being called first.
	 */
	private String configDir;
	private static ConfigManager instance;

	
	/**
	 * Creates the instance lazily on the first call; later calls return that same object.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}
	
	private ConfigManager() {
	}

	public void initialize(Context context) {
		configDir = MyApplication.CACHE_DIR_FULL + "/privenor/uhd/configme/";
		try {
			appVersion = MyApplication.APP_V;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "version : " + appVersion);
		// configDir is assigned above before the task is constructed, because the task's field
		// initializers read it.
		new ConfigDownloadTask().execute();
	}
	
	/**
	 * 
	 *  
	 * @Description: 从本地读取配置文件实体类对象
	 * @return
	 */
	public ConfigDataAh loadCachedConfig() {
		ConfigDataAh config = null;
		File configFile = new File(configDir+"config_me.xml") ;
		// A missing file yields null. This differs from the default ConfigDataAh returned when the
		// file exists but parsing produced nothing.
		if (!configFile.exists()) {
			return config;
		}
		// Parsing happens at most once per successful result, so a later download does not refresh
		// configAh. parseConfigAh returns null only when opening the file or starting the parser
		// fails; configAh then stays null and the next call retries.
		if (configAh == null) {
			String fileName = configDir+"config_me.xml";
			configAh = parseConfigAh(fileName);
		}
		// Falls back to a default instance, so callers that reach this line never receive null.
		return configAh != null ? configAh : new ConfigDataAh();
	}
	
	/**
	 * 
	 *  
	 * @Description: 目前总是返回 null
	 * @return
	 */
	public ConfigData getRemoteConfig() {
		return null;
	}

	/**
	 * 解析配置文件
	 * 
	 * @param fileName
	 * @return
	 */
	public ConfigDataAh parseConfigAh(String fileName) {
		// The result is created on the START_DOCUMENT event. An exception after that event returns
		// the partly filled object instead of null.
		ConfigDataAh config = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			FileInputStream stream = new FileInputStream(new File(fileName));
			parser.setInput(stream, "UTF-8");
			// 获得事件类型
			int eventType = parser.getEventType();
			//定义current_tag 用来记录当前正在解析的节点
			String current_tag;
			
			// 当没有解析到文档末尾标记时,循环解析
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 判断当前事件类型
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					config = new ConfigDataAh();
					break;

				case XmlPullParser.START_TAG:
					current_tag = parser.getName();
					Log.i(TAG, "name : " + current_tag);
					if("event_url".equalsIgnoreCase(current_tag)){
						// nextText reads the element's text and leaves the parser on its end tag.
						// Because current_tag does not change, none of the later checks can match
						// again. An element that holds child elements makes nextText throw, which
						// ends the whole parse in the outer catch.
						config.setEventUrl(parser.nextText());
					}
					if("share_url".equalsIgnoreCase(current_tag)) {
						config.setShare_url(parser.nextText());
					}
					// A non-integer value is swallowed here, so <hk_days_num>abc</hk_days_num>
					// leaves hkCount at 5 and parsing continues.
					if("hk_days_num".equalsIgnoreCase(current_tag)){
						try {
							config.setHkCount(Integer.parseInt(parser.nextText()));
						} catch (Exception e) {
							
						}
					}
					if("zj_days_num".equalsIgnoreCase(current_tag)){
						try {
							config.setZjCount(Integer.parseInt(parser.nextText()));
						} catch (Exception e) {
							
						}
					}
					if("show_order".equalsIgnoreCase(current_tag)){
						try {
							// Boolean.parseBoolean does not throw; any text other than true, in
							// any case, sets false.
							config.setShowOrder(Boolean.parseBoolean(parser.nextText()));
						} catch (Exception e) {
							
						}
					}
					if("vip_order".equalsIgnoreCase(current_tag)){
						config.setVipOrder(parser.nextText());
					}
					if("show_order_record".equalsIgnoreCase(current_tag)){
						try {
							config.setShowOrderRecord(Boolean.parseBoolean(parser.nextText()));
						} catch (Exception e) {
						}
					}
					if("vip_order_record".equalsIgnoreCase(current_tag)){
						config.setVipOrderRecord(parser.nextText());
					}
					if("ugc_share_url".equalsIgnoreCase(current_tag)){
						config.setUgcShareUrl(parser.nextText());
					}
					if("isFreeNew".equalsIgnoreCase(current_tag)){
						try{
							config.setFreeNew(Boolean.parseBoolean(parser.nextText()));
						}catch(Exception e){}
					}
					if("ugc_vod_agreement_url".equalsIgnoreCase(current_tag)){
						config.setUgcVodAgreementUrl(parser.nextText());
					}
					if("tv_guide_url".equalsIgnoreCase(current_tag)){
						config.setTvGuideUrl(parser.nextText());
					}
					
					break;

				case XmlPullParser.END_TAG:
					break;

				}
				// Advances to the next event; text and end-tag events pass through the switch
				// without effect.
				eventType = parser.next();
			}
			Log.i(TAG, "config : " + config);

		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "e" + e.toString());
		}
		return config;
	}
	
	/**
	 * Walks the same XML layout but fills a ConfigData: event_url goes to lookForwardImageUrl,
	 * hk_days_num to retryCount and zj_days_num to retryInterval, and every other tag is ignored.
	 * Failures return null or a partly filled object, as in parseConfigAh.
	 */
	public ConfigData parseConfigData(String fileName){
		ConfigData config = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			FileInputStream stream = new FileInputStream(new File(fileName));
			parser.setInput(stream, "UTF-8");
			// 获得事件类型
			int eventType = parser.getEventType();
			//定义current_tag 用来记录当前正在解析的节点
			String current_tag;
			
			// 当没有解析到文档末尾标记时,循环解析
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 判断当前事件类型
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					config = new ConfigData();
					break;

				case XmlPullParser.START_TAG:
					current_tag = parser.getName();
					Log.i(TAG, "name : " + current_tag);
					if("event_url".equalsIgnoreCase(current_tag)){
						config.setLookForwardImageUrl(parser.nextText());
					}
					if("hk_days_num".equalsIgnoreCase(current_tag)){
						try {
							config.setRetryCount(Integer.parseInt(parser.nextText()));
						} catch (Exception e) {
							
						}
					}
					if("zj_days_num".equalsIgnoreCase(current_tag)){
						try {
							config.setRetryInterval(Integer.parseInt(parser.nextText()));
						} catch (Exception e) {
							
						}
					}
					break;

				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
			Log.i(TAG, "config : " + config);

		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "e" + e.toString());
		}
		return config;
	}

	class ConfigDownloadTask extends AsyncTask<Void, Void, Void> {
		
        /**
         * Built when the task is constructed, so the host is whatever Parameter.getEpgs() returns
         * at that moment.
         */
        private String configUrl = "http://" + Parameter.getEpgs() + "/public/apk/config_me.xml";
        private File cacheFile = new File(configDir);

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before doInBackground and creates the directory
			// so the download can write into it.
			if(!cacheFile.exists()){
				cacheFile.mkdirs();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Blocks this background thread until the request finishes or times out.
			downloadConfig(configUrl);
			ConfigData readConfig = getRemoteConfig();
			if (readConfig != null) {
				// Every assignment below is skipped unless both cartUrl and androidVersion are
				// non-empty.
				if (!TextUtils.isEmpty(readConfig.getCartUrl()) && !TextUtils.isEmpty(readConfig.getAndroidVersion())) {
					String userInfo = readConfig.getCartUrl();
					if(userInfo != null && !"".equals(userInfo)){
						// The cartUrl value is what gets passed as the user-info setting.
						Parameter.setUserInfo(true, userInfo);
					} 
					
					// Converts megabytes to bytes: a videoSize of 100 gives 104857600.
					UploadManager.MAX_VIDEO_SIZE = readConfig.getVideoSize()*1024*1024;
					//上传视频个数
					UploadManager.MAX_VIDEO_NUM = readConfig.getVideoNum();
					//上传图片最大
					UploadManager.MAX_PIC_SIZE = readConfig.getImageSize()*1024*1024;
					//上传图片个数
					UploadManager.MAX_PIC_NUM = readConfig.getImageNum();
						
					//操作指南
					if(!TextUtils.isEmpty(readConfig.getFunctionUrl())){
						Parameter.setFunctionGuideURL(true, readConfig.getFunctionUrl());
					}

				}
				
			}
			return null;
		}

	}

	/**
	 * 缓存config_me.xml
	 * 
	 * @param urlPath
	 */
	private void downloadConfig(final String urlPath) {
		// A null or empty URL skips everything, leaving any cached file untouched.
		if (!TextUtils.isEmpty(urlPath)) {
			InputStream inputStream = null;
			File file = new File(configDir);
			if(!file.exists()){
				file.mkdirs();
			}
			FileOutputStream fileOutputStream = null;
			String fileName = configDir +"config_me.xml";
			file = new File(fileName);
			// Deleting first means a failed or non-200 download leaves no cached file, so
			// loadCachedConfig then returns null.
			if(file.exists()) {
				file.delete();
			}
			try {
				Log.i(TAG, "downLoad url = " + urlPath);
				HttpParams httpParams = new BasicHttpParams();
				// Both the connect and read timeouts are 10000 ms, that is 10 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpGet get = new HttpGet(urlPath);
				HttpResponse response = httpClient.execute(get);
				Log.i(TAG,
						"get() StatusCode = "
								+ response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					inputStream = response.getEntity().getContent();
					fileOutputStream = new FileOutputStream(fileName);
					byte[] bytes = new byte[1204];
					int len = 0;
					// Only len bytes of each read are written, so a short final chunk is copied
					// correctly.
					while ((len = inputStream.read(bytes)) != -1) {
						fileOutputStream.write(bytes, 0, len);
					}
				}
				// The file exists only if the 200 branch created it. Mode 644 gives the owner
				// read-write access and everyone else read access.
				if (file.exists()) {
					String commend = "chmod 644 " + file;
					Runtime.getRuntime().exec(commend);
				}
			} catch (Exception e) {
				// Errors are logged and not rethrown, so doInBackground continues to
				// getRemoteConfig.
				Log.e(TAG, "Exception e" + e.toString());
			} finally {
				// Each stream is closed in its own try, so a failure closing one does not skip the
				// other.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
