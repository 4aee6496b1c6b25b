/*
 * Wraps two private SharedPreferences files: a config store of string key/value pairs and a play
 * store that holds one serialized LastPlay. Config writers treat a null value (and in putConfigs
 * an empty one too) as a removal and commit with apply(), so the disk write happens in the
 * background while readers in the same process see the change at once. The getter/setter pairs
 * (Config, ConfigValue, ConfigEntry, ConfigItem, ConfigOrDefault) all use the same file with the
 * same logic, so a key written through one pair is readable through any other. The play store
 * round-trips a LastPlay through Java serialization and Base64 text.
 */
package com.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jalnotor.sdk.util.LastPlay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class SharedPreUtils {
	/**
	 * Preference file used by every config getter and setter below; a different name opens a
	 * different file, so values saved under this one would no longer be seen.
	 */
	private static final String CONFIG_PREFS_NAME = "app_config_ysj";  // 配置文件的名称
	private static final String PLAY_PREFS_NAME = "app_play";   // 播放信息文件的名称
	/**
	 * Single key that holds the Base64 text of the last LastPlay; each save overwrites the
	 * previous entry.
	 */
	private static final String PLAY_KEY = "app_play_key";  // 播放信息文件key
    private static final String TAG ="SharedPreUtils";
    
    public static final String HIS_SEARCH_KEY = "ugc_his_search"; // 搜索记录等

    public static final String VOD_INFO_ID_TIME_KEY = "lst_vodinf_idandtime"; // 保存最后播放的点播信息的id和时间
    /**
     * All entries go through one editor and one apply(), so the batch lands together. A null or
     * empty value removes its key instead of storing it, e.g. {a:"1", b:""} stores a and deletes
     * b. A null context or a null or empty map does nothing.
     */
    public static void putConfigs(Context context, HashMap<String, String> hashMap) {
        if(context == null || hashMap == null || hashMap.isEmpty()) return;

        SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        Editor et = sp.edit();
		for(String k : hashMap.keySet()){
			String v = hashMap.get(k);
			if(TextUtils.isEmpty(v)){
				et.remove(k);
				continue;
			}
			et.putString(k, v);
		}
        et.apply();
    }

    /**
     * A missing key yields the text "false" rather than null; null comes back only for a null
     * context or an empty key.
     */
    public static String getConfig(Context context, String key) {
        if(context == null || TextUtils.isEmpty(key)) return null;
        SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "false");
    }

	/**
	 * An invalid context or key returns "" rather than defVal. A stored value wins over defVal
	 * even when it is "", which saveConfig can store.
	 */
	public static String getConfigOrDefault(Context context, String key, String defVal) {
		if (context == null || key == null || key.isEmpty()) {
			return "";
		} else {
			if(!TextUtils.isEmpty(key)) {
				SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
				return sp.getString(key, defVal);
			}
		}
		return defVal;
	}

	/**
	 * Checks presence only, so a key stored as "" counts as present, while a key removed by a null
	 * write does not.
	 */
	public static boolean containsConfig(Context context, String key) {
		if (context == null || key == null || key.isEmpty()) {
			return false;
		} else {
			SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
			return sp != null ? sp.contains(key) : false;
		}
	}

	/**
	 * Only null removes the key; "" is stored as-is. putConfigs, by contrast, also removes keys on
	 * an empty value.
	 */
	public static void saveConfig(Context context, String key, String valStr) {
		if (TextUtils.isEmpty(key) || context == null)
			return;
		SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
		Editor et = sp.edit();
		if (valStr == null) {
			et.remove(key);
		} else {
			et.putString(key, valStr);
		}
		et.apply();
	}

	/**
	 * Returns one map entry per distinct key, with "" for keys absent from the file; duplicate
	 * keys in the array collapse into one entry. Returns null for a null context or a null or
	 * empty array.
	 */
	public static HashMap<String, String> getConfigs(Context context, String[] keys){
		if(context == null || keys == null || keys.length < 1) return null;

		SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
		if(sp == null) return null;

		HashMap<String, String> map = new HashMap<>(keys.length);
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], sp.getString(keys[i], ""));
		}

		return map;
	}

	/**
	 * Same behaviour as saveConfig on the same file.
	 */
	public static void saveConfigValue(Context context, String key, String value) {
		if (TextUtils.isEmpty(key) || context == null)
			return;
		SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);

		Editor et = sp.edit();
		if (value == null) {
			et.remove(key);
		} else {
			et.putString(key, value);
		}
		et.apply();
	}

	/**
	 * Same behaviour as getConfigOrDefault, including "" for an invalid key.
	 */
	public static String getConfigValue(Context context, String key, String defVal) {
		if (context == null || key == null || key.isEmpty()) {
			return "";
		} else {
			if(!TextUtils.isEmpty(key)) {
				SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
				return sp.getString(key, defVal);
			}
		}
		return defVal;
	}

	/**
	 * Same behaviour as saveConfig; a null entry removes the key.
	 */
	public static void saveConfigEntry(Context context, String key, String entry) {
		if (TextUtils.isEmpty(key) || context == null)
			return;
		SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
		Editor et = sp.edit();
		if (entry == null) {
			et.remove(key);
		} else {
			et.putString(key, entry);
		}
		et.apply();
	}

	/**
	 * Same behaviour as getConfigOrDefault.
	 */
	public static String getConfigEntry(Context context, String key, String defValue) {
		if (context == null || key == null || key.isEmpty()) {
			return "";
		} else {
			if(!TextUtils.isEmpty(key)) {
				SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
				return sp.getString(key, defValue);
			}
		}
		return defValue;
	}

    /**
     * 获取最后一次播放信息
     */
    public static LastPlay getLastPlay(Context context) {
        // Stays null when context is null or decoding fails. With nothing saved, the "" default
        // decodes to zero bytes, the ObjectInputStream constructor throws, the catch handles it
        // and null is returned.
        LastPlay recodPlayInfo = null;
        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences(PLAY_PREFS_NAME, Context.MODE_PRIVATE);
			try {
				recodPlayInfo = deserializePlay(sp.getString(PLAY_KEY,""));
			}catch (Exception e){
				Log.e("SharedPreUtils","e "+e.toString());
			}
        }
        return recodPlayInfo;
    }
	
	/**
     * 保存播放信息
     */
    public static void saveLastPlay(LastPlay playInfo) {
        if(playInfo != null) {
			try {
				// Takes its Context from the ToastUtils singleton, which falls back to
				// MyApplication.getmContext() before init, so no Context parameter is needed.
				Context context = ToastUtils.getInstance().getContext();
				SharedPreferences sp = context.getSharedPreferences(PLAY_PREFS_NAME, Context.MODE_PRIVATE);
				Editor et = sp.edit();
				et.putString(PLAY_KEY, serializePlay(playInfo));
				et.apply();
			}catch (IOException e){
				Log.e("SharedPreUtils","e "+e.toString());
			}
        }
    }
	
	/**
	 * Serializes into memory, then Base64-encodes with DEFAULT flags, which insert line breaks;
	 * deserializePlay decodes with the same flags, so both must change together.
	 */
	private  static  String serializePlay(LastPlay obj) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		String serStr = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
		oos.close();
		return serStr;
	}
	/**
	 * Reverses serializePlay. A stored object that is not a LastPlay makes the cast throw, and an
	 * incompatible change to LastPlay's serialized form makes readObject throw; getLastPlay
	 * catches both.
	 */
	private  static   LastPlay deserializePlay(String str) throws Exception{
		byte[] redStr =Base64.decode(str.getBytes(),Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(redStr);
		ObjectInputStream ois = new ObjectInputStream(bis);
		LastPlay obj = (LastPlay) ois.readObject();
		ois.close();
		return obj;
	}

	/**
	 * Same behaviour as saveConfig on the same file.
	 */
	public static void saveConfigItem(Context context, String key, String entry) {
		if (TextUtils.isEmpty(key) || context == null)
			return ;
		SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);

		Editor et = sp.edit();
		if (entry == null) {
			et.remove(key);
		} else {
			et.putString(key, entry);
		}
		et.apply();
	}

	/**
	 * Same behaviour as getConfigOrDefault.
	 */
	public static String getConfigItem(Context context, String key, String defValue) {
		if (context == null || key == null || key.isEmpty()) {
			return "";
		} else {
			if(!TextUtils.isEmpty(key)) {
				SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
				return sp.getString(key, defValue);
			}
		}
		return defValue;
	}
}
