/*
 * Builds JSON payloads describing a media item for the current user. creatJson covers a play
 * position with serial, position and total time, and createMarksJson covers a bookmark without
 * them. Both stamp addtime in seconds from the system clock and reduce meta to 0 or 1.
 */
package com.jalnotor.sdk.trs;

import android.util.Log;

import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class TrsUpdataPhoneHistory {
	private static int mSerial;
	private static int mDuration;
	private static int mSurpos;
	private static MediaBean mBean;
	public static final String TAG = "TrsUpdataPhoneHistory";
	private boolean isUploading;
	
	public static void upHistory(MediaBean bean, int serial, int surpos, int duration) {
	}

	/**
	 * Returns an empty string when bean is null or a put fails. Any nonzero meta becomes 1, so
	 * meta 2 is sent as 1.
	 */
	private static String creatJson(MediaBean bean, int serial, int surpos, int duration) {
		String json = "";
		if (bean != null) {
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("phoneid", Parameter.getUser());
				jsonObject.put("media_id", bean.getId());
				jsonObject.put("metatype", bean.getMeta() == 0 ? 0 : 1);
				jsonObject.put("addtime", System.currentTimeMillis() / 1000);

				jsonObject.put("serial", serial);
				jsonObject.put("playsecond", surpos);
				jsonObject.put("totaltime", duration);
				jsonObject.put("title", bean.getTitle());
				jsonObject.put("mobile", Parameter.getMobilePhone());

				json = jsonObject.toString();
			} catch (JSONException e) {
				Log.i(TAG, "creatJson e " + e.toString());
			}
		}
		return json;
	}

	public static void upMarks(MediaBean bean) {
	}

	/**
	 * Has the same shape and fallbacks as creatJson but leaves out serial, playsecond and
	 * totaltime.
	 */
	private static String createMarksJson(MediaBean bean) {
		String json = "";
		if (bean != null) {
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("phoneid", Parameter.getUser());
				jsonObject.put("media_id", bean.getId());
				jsonObject.put("metatype", bean.getMeta() == 0 ? 0 : 1);
				jsonObject.put("addtime", System.currentTimeMillis() / 1000);

				jsonObject.put("title", bean.getTitle());
				jsonObject.put("mobile", Parameter.getMobilePhone());

				json = jsonObject.toString();
			} catch (JSONException e) {
				Log.i(TAG, "creatJson e " + e.toString());
			}
		}
		return json;
	}

	public static void deleteMarks(MediaBean bean) {
	}
}
