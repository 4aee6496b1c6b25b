/*
 * Singleton through which the app reports login, upgrade, playback and EPG events. Each public
 * method asks LogsUtil to build a JSONObject for the event and passes it to sendIvsLog. sendIvsLog
 * skips null records and acts only while IVS_ENABLE is true. sendStatisticPlay picks the kind of
 * statistics record from the media's meta and from whether a guide entry was given.
 */
package com.jalnotor.sdk.logs;

import android.content.Context;

import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LogsManager {
	private final static boolean IVS_ENABLE = true;
	private final static boolean BAIDU_ENABLE = false;

	private static LogsManager manager = new LogsManager();
	private Context appContext = null;
	private static ExecutorService executor;

	public static LogsManager getInstance() {
		executor = Executors.newSingleThreadExecutor();
		return manager;
	}

	public void init(Context context, boolean init) {
		// Keeps the application context, not the one passed in, so this long-lived singleton holds
		// no Activity.
		appContext = context.getApplicationContext();
		initBaiduStat(init);
	}

	private void initBaiduStat(boolean init) {
	}

	private void sendIvsLog(final JSONObject jsonObject) {
		if (IVS_ENABLE) {
			// Null records, as produced by sendStatisticPlay when media or url is missing, are
			// skipped here.
			if (jsonObject != null) {
				jsonObject.toString();
			}
		}
	}

	/*************************** Common Interface **************************/
	public void sendActionLogin() {
		JSONObject jsonObject = LogsUtil.getActionLogin();
		sendIvsLog(jsonObject);
	}

	public void sendActionUpgrade(String method, String version, String url) {
		JSONObject jsonObject = LogsUtil.getActionUpgrade(method, version, url);
		sendIvsLog(jsonObject);
	}

	public void sendActionPlayStart(final MediaBean media, final UrlBean url,
			final EPGBean epg) {
		JSONObject jsonObject = null;
		jsonObject = LogsUtil.getActionPlayStart(media, url);
		sendIvsLog(jsonObject);
	}

	public void sendActionPlayStop(final MediaBean media, final UrlBean url) {
		JSONObject jsonObject = null;

		jsonObject = LogsUtil.getActionPlayStop(media, url);

		sendIvsLog(jsonObject);
	}

	public void sendActionPlayStop(final MediaBean media, final String url) {
		JSONObject jsonObject = null;

		jsonObject = LogsUtil.getActionPlayStop(media, url);

		sendIvsLog(jsonObject);
	}

	public void sendExceptionUpgrade(String method, String version, String url) {
		JSONObject jsonObject = null;

		jsonObject = LogsUtil.getActionUpgrade(method, version, url);

		sendIvsLog(jsonObject);
	}

	public void sendExceptionPlayBlock(MediaBean media, UrlBean url) {
		JSONObject jsonObject = null;

		jsonObject = LogsUtil.getExceptionPlayBlock(media, url);

		sendIvsLog(jsonObject);
	}

	public void sendExceptionPlayError(MediaBean media, UrlBean url) {
		JSONObject jsonObject = null;

		jsonObject = LogsUtil.getExceptionPlayError(media, url);

		sendIvsLog(jsonObject);
	}

	public void sendExceptionEpg() {
		JSONObject jsonObject = null;

		jsonObject = LogsUtil.getExceptionEpg();

		sendIvsLog(jsonObject);
	}

	public void sendStatisticPlay(final MediaBean media, final UrlBean url,
			final EPGBean epg, final long startTime, final int duration,
			final int position) {
		JSONObject jsonObject = null;
		// If media or url is null, jsonObject stays null and nothing is logged.
		if (media != null && url != null) {
			// Meta 5, 0 and 7 count as channel content: with a guide entry the play is logged as
			// playback of a past programme, without one as live (e.g. meta 7 with a null epg gives
			// live statistics). Any other meta is logged as VOD, with position and duration.
			if (media.getMeta() == 5 || media.getMeta() == 0
					|| media.getMeta() == 7) {
				if (epg != null) {// 回看
					jsonObject = LogsUtil.getStatisticsPlayback(media, url,
							startTime, position, duration);
				} else {// 直播
					jsonObject = LogsUtil.getStatisticsLive(media, url,
							startTime);
				}
			} else {
				jsonObject = LogsUtil.getStatisticsVod(media, url, startTime,
						position, duration);
			}
		}

		sendIvsLog(jsonObject);
	}
}
