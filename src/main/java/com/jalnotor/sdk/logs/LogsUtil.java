/*
 * Builds JSON log records for client events and posts them to a log server. Each get* method fills
 * a content object with the shared identity fields from addInfo plus event-specific fields, then
 * wraps it in createLogsJson, which adds the type, subtype and extend codes. Identity fields and
 * the log host come from Parameter, so it must hold them before records are built or sent. The
 * builders return null instead of throwing when inputs are missing or a step fails. sendlog takes
 * the serialized record and posts it; it only logs the outcome and does not return it.
 */
package com.jalnotor.sdk.logs;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.logs.LogsConstant.Extend;
import com.jalnotor.sdk.logs.LogsConstant.SubType;
import com.jalnotor.sdk.logs.LogsConstant.Type;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.util.HttpHelper;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class LogsUtil {
	private static final String TAG = "LogsUtil";

	/** 组合完整的log数据 */
	private static JSONObject createLogsJson(SubType subType, Extend extend, JSONObject content) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", Type.TERMINAL.getValue()); // 所有移动端属于终端
			json.put("subtype", subType.getValue());
			json.put("extend", extend.getValue());
			json.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** POST log */
	public static void sendlog(String logs) {
		// The host part comes from Parameter.getLogs(), so the log server address is set by
		// configuration and only the path is fixed here.
		String url = "http://" + Parameter.getLogs() + "/swlogs/log";
		Log.i(TAG, "sendlog: " + url + ", body: " + logs);

		HttpHelper helper = new HttpHelper(true);
		helper.connect(); 
		// A null response is treated as the failure case and only logged; the status code is not
		// checked or returned, so callers cannot tell whether the post succeeded.
		HttpResponse res = helper.doPost(url, logs);
		String rst = "sendLog, ";
		if (res == null) {
			rst += "res == null";
		} else {
			rst += "res.statusCode = " + res.getStatusLine().getStatusCode();
		}
		Log.i(TAG, rst);
		helper.disconnect();
	}

	/**
	 * Adds the terminal, user and channel fields that every record shares; a null json does
	 * nothing, and description is added only when non-null.
	 */
	public static void addInfo(JSONObject json, String description) {
		if (json != null) {
			try {
				// With org.json, putting a null value removes the key, so a setting missing from
				// Parameter leaves its field out instead of storing null.
				json.put("terminal_id", Parameter.get("terminal_id"));
				json.put("user_id", Parameter.get("user"));
				json.put("channel", Parameter.get("channel"));
				if (description != null) {
					json.put("description", description);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/** 用户登录 */
	public static JSONObject getActionLogin() {
		JSONObject content = new JSONObject();
		addInfo(content, null);

		return createLogsJson(SubType.ACTION, Extend.ACTION_LOGIN, content);
	}

	/** 自动更新 */
	public static JSONObject getActionUpgrade(String old_version, String new_version, String upgrade_url) {
		// Any null or empty argument gives no record at all rather than one with blank fields.
		if (TextUtils.isEmpty(old_version) || TextUtils.isEmpty(new_version) || TextUtils.isEmpty(upgrade_url)) {
			return null;
		}

		JSONObject content = new JSONObject();
		addInfo(content, "upgrade url=" + upgrade_url);
		try {
			content.put("old_version", old_version);
			content.put("new_version", new_version);

			return createLogsJson(SubType.ACTION, Extend.ACTION_UPGRADE, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 播放开始 */
	public static JSONObject getActionPlayStart(MediaBean bean, UrlBean url) {
		// Null inputs return null before anything is built; the play-stop, block and error
		// builders below use the same pattern.
		if (bean == null || url == null) {
			return null;
		}

		JSONObject content = new JSONObject();
		addInfo(content, "play");
		try {
			content.put("media_id", bean.getId());
			// The title is encoded to UTF-8 bytes and decoded back. A null title throws a
			// NullPointerException here, which the broad catch turns into a null return.
			content.put("title", new String(bean.getTitle().getBytes("utf-8"), "UTF-8").toString());
			content.put("url", url.getUrl());

			return createLogsJson(SubType.ACTION, Extend.ACTION_PLAY, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 播放结束 */
	public static JSONObject getActionPlayStop(MediaBean bean, UrlBean url) {
		if (bean == null || url == null) {
			return null;
		}

		JSONObject content = new JSONObject();
		addInfo(content, "end");
		try {
			content.put("media_id", bean.getId());
			content.put("title", new String(bean.getTitle().getBytes("utf-8"), "UTF-8").toString());
			content.put("url", url.getUrl());

			return createLogsJson(SubType.ACTION, Extend.ACTION_STOP, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	/** 播放结束（直接传入url） */
	public static JSONObject getActionPlayStop(MediaBean bean, String url) {
		if (bean == null || url == null) {
			return null;
		}

		JSONObject content = new JSONObject();
		addInfo(content, "end");
		try {
			content.put("media_id", bean.getId());
			content.put("title", new String(bean.getTitle().getBytes("utf-8"), "UTF-8").toString());
			content.put("url", url);

			return createLogsJson(SubType.ACTION, Extend.ACTION_STOP, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	/** 阻塞数据 */
	public static JSONObject getExceptionPlayBlock(MediaBean bean, UrlBean url) {
		if (bean == null || url == null) {
			return null;
		}

		JSONObject content = new JSONObject();
		addInfo(content, "blcok");
		try {
			content.put("media_id", bean.getId());
			content.put("title", new String(bean.getTitle().getBytes("utf-8"), "UTF-8").toString());
			content.put("url", url.getUrl());

			return createLogsJson(SubType.EXCEPTION, Extend.EXCEPTION_BLOCK, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 播放错误数据 */
	public static JSONObject getExceptionPlayError(MediaBean bean, UrlBean url) {
		if (bean == null || url == null) {
			return null;
		}

		JSONObject content = new JSONObject();
		addInfo(content, "error");
		try {
			content.put("media_id", bean.getId());
			content.put("title", new String(bean.getTitle().getBytes("utf-8"), "UTF-8").toString());
			content.put("url", url.getUrl());

			return createLogsJson(SubType.EXCEPTION, Extend.EXCEPTION_PLAY_FAIL, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** EPG加载失败数据 */
	public static JSONObject getExceptionEpg() {
		// Records the epgs and epg settings in effect when EPG loading failed, alongside the
		// shared identity fields.
		JSONObject content = new JSONObject();
		addInfo(content, null);
		try {
			content.put("epgs", Parameter.get("epgs"));
			content.put("epg", Parameter.get("epg"));

			return createLogsJson(SubType.EXCEPTION, Extend.EXCEPTION_EPG_FAIL, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 直播统计数据 */
	public static JSONObject getStatisticsLive(MediaBean bean, UrlBean url, long startTime) {
		// There is no null check here, so a null bean or url throws inside the try and the method
		// returns null.
		JSONObject content = new JSONObject();
		addInfo(content, null);
		try {
			content.put("media_id", bean.getId());
			content.put("title", new String(bean.getTitle().getBytes("utf-8"), "UTF-8").toString());
			content.put("url", url.getUrl());

			// startTime is compared with currentTimeMillis, so it is in epoch milliseconds;
			// integer division truncates, so a start 10,999 ms ago gives 10 seconds.
			content.put("duration_watch", (System.currentTimeMillis() - startTime) / 1000);
			content.put("start_utc", startTime);
			// The clock is read again here, so end_utc can be slightly later than the time used
			// for duration_watch.
			content.put("end_utc", System.currentTimeMillis());

			return createLogsJson(SubType.STATISTICS, Extend.STATISTICS_LIVE, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 点播统计数据 */
	public static JSONObject getStatisticsVod(MediaBean bean, UrlBean url, long startTime, int position, int duration) {
		JSONObject content = new JSONObject();
		addInfo(content, null);
		try {
			content.put("media_id", bean.getId());
			content.put("title", new String(bean.getTitle().getBytes("utf-8"), "UTF-8").toString());
			content.put("url", url.getUrl());

			content.put("duration_total", duration);
			// This equals position * 100 / duration; for example, duration 200 and position 50
			// give 100 - 150 * 100 / 200 = 25. A zero duration gives NaN or infinity, which
			// org.json rejects with a JSONException, so the method returns null.
			content.put("duration_percent", 100f - ((float) (duration - position) * 100f) / duration);
			content.put("duration_watch", (System.currentTimeMillis() - startTime) / 1000);
			content.put("start_utc", startTime);
			content.put("end_utc", System.currentTimeMillis());

			return createLogsJson(SubType.STATISTICS, Extend.STATISTICS_VOD, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 回看统计数据 */
	public static JSONObject getStatisticsPlayback(MediaBean bean, UrlBean url, long startTime, int position, int duration) {
		JSONObject content = new JSONObject();
		addInfo(content, null);
		try {
			content.put("media_id", bean.getId());
			content.put("title", new String(bean.getTitle().getBytes("utf-8"), "UTF-8").toString());
			content.put("url", url.getUrl());

			content.put("duration_total", duration);
			content.put("duration_percent", 100f - ((float) (duration - position) * 100f) / duration);
			content.put("duration_watch", (System.currentTimeMillis() - startTime) / 1000);
			content.put("start_utc", startTime);
			content.put("end_utc", System.currentTimeMillis());

			return createLogsJson(SubType.STATISTICS, Extend.STATISTICS_PLAYBACK, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
