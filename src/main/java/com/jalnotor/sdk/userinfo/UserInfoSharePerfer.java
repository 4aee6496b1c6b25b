/*
 * Stores and reads the current user's nickname and photo path in the "userinfo" SharedPreferences
 * file. Each key is a fixed prefix plus "_" and Parameter.getUser(), so every user has separate
 * entries. The context comes from the ToastUtils singleton.
 */
package com.jalnotor.sdk.userinfo;

import android.content.SharedPreferences;
import android.util.Log;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.param.Parameter;

public class UserInfoSharePerfer {
	private static final String TAG = "UserInfoSharePerfer";

	/**
	 * This is the preferences file name; the entries inside use the prefixes below.
	 */
	private static final String KEY_LIST = "userinfo";

	private static final String KEY_NAME_PHOTO = "user_info_bean";
	private static final String KEY_NAME_NICKNAME = "user_info_nick_name";

	public static String getNickName() {
		String nickName = "";
		SharedPreferences sharedPreferences = ToastUtils.getInstance()
				.getContext().getSharedPreferences(KEY_LIST, 0);
		// For user "42" the key is "user_info_nick_name_42"; a missing key returns "".
		String key = KEY_NAME_NICKNAME + "_" + Parameter.getUser();
		Log.i(TAG, "getNickName key " + key);
		nickName = sharedPreferences.getString(key, "");
		return nickName;
	}

	public static String getPhoto() {
		String photoPath = "";
		SharedPreferences sharedPreferences = ToastUtils.getInstance()
				.getContext().getSharedPreferences(KEY_LIST, 0);
		// A value stored under another user's key is never seen once Parameter.getUser() changes.
		String key = KEY_NAME_PHOTO + "_" + Parameter.getUser();
		Log.i(TAG, "getPhoto key " + key);
		photoPath = sharedPreferences.getString(key, "");
		return photoPath;
	}

	public static void saveNickName(String nickName) {
		SharedPreferences sharedPreferences = ToastUtils.getInstance()
				.getContext().getSharedPreferences(KEY_LIST, 0);
		String key = KEY_NAME_NICKNAME + "_" + Parameter.getUser();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, nickName);
		// commit writes to disk synchronously and blocks the calling thread until it finishes.
		editor.commit();
	}

	public static void savePhoto(String photoPath) {
		SharedPreferences sharedPreferences = ToastUtils.getInstance()
				.getContext().getSharedPreferences(KEY_LIST, 0);
		String key = KEY_NAME_PHOTO + "_" + Parameter.getUser();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, photoPath);
		editor.commit();
	}
}
