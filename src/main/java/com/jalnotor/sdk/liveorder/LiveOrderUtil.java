/*
 * Stores live-order reminder state in one private SharedPreferences file: a single order id, an
 * epg id for each name, and the whole LiveOrderData list. The list is Java-serialized, then
 * Base64-encoded and saved as one string; getList reverses these steps. Writes use apply, so the
 * in-memory values change at once and the disk write follows later. Missing ids read back as -1
 * and a missing list as null.
 */
package com.jalnotor.sdk.liveorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

public class LiveOrderUtil {

	private static final String TAG = "LiveOrderUtil";

	private static final String MSG_LIST = "live_order_info_list";
	private static final String KEY_LIVE_OREDER = "live_order";
	private static final String KEY_LIVE_OREDER_ID = "live_order_id";
	private static final String KEY_LIVE_OREDER_EPG_ID = "live_order_epg_id";

	/**
	 * 获取提醒单号
	 */
	public static int getOrderId(Context mContext) {
		int result = -1;
		SharedPreferences sp = mContext.getSharedPreferences(MSG_LIST,
				mContext.MODE_PRIVATE);
		// -1 means no order id has been saved yet.
		result = sp.getInt(KEY_LIVE_OREDER_ID, -1);
		return result;
	}

	/**
	 * 保存提醒单号
	 */
	public static void saveOrderId(Context mContext, int result) {
		SharedPreferences sp = mContext.getSharedPreferences(MSG_LIST,
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(KEY_LIVE_OREDER_ID, result);
		edit.apply();
	}

	/**
	 * 保存节目ID
	 */
	public static void saveEpgID(Context mContext, String name, int result) {
		SharedPreferences sp = mContext.getSharedPreferences(MSG_LIST,
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Each name gets its own entry: name "abc" is stored under "live_order_epg_idabc", so
		// different names never overwrite each other.
		edit.putInt(KEY_LIVE_OREDER_EPG_ID + name, result);// name加上唯一标识符普。
		edit.apply();
	}

	/**
	 * 获取节目ID
	 */
	public static int getEpgID(Context mContext, String name) {
		int result = -1;
		SharedPreferences sp = mContext.getSharedPreferences(MSG_LIST,
				mContext.MODE_PRIVATE);
		// Returns -1 when no id has been saved for this name.
		result = sp.getInt(KEY_LIVE_OREDER_EPG_ID + name, -1);// name加上唯一标识符普。
		return result;
	}

	/**
	 * 保存预约直播列表
	 */
	public static void saveList(Context mContext, List<LiveOrderData> result) {
		SharedPreferences sp = mContext.getSharedPreferences(MSG_LIST,
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// If serialization throws an IOException, for example NotSerializableException, nothing is
		// put and apply keeps the list saved before.
		try {
			String sceneListStr = SceneList2String(result);
			edit.putString(KEY_LIVE_OREDER, sceneListStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
		edit.apply();
	}

	/**
	 * 获取预约直播列表
	 */
	public static List<LiveOrderData> getList(Context mContext) {
		List<LiveOrderData> list = null;
		SharedPreferences sp = mContext.getSharedPreferences(MSG_LIST,
				Context.MODE_PRIVATE);
		String sceneListStr = sp.getString(KEY_LIVE_OREDER, "");
		// An absent key reads as "" and the method returns null, not an empty list.
		if (!"".equals(sceneListStr)) {
			try {
				// Any decoding or deserialization failure, including bad Base64, is swallowed and
				// also returns null.
				list = String2SceneList(sceneListStr);
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * writeObject stores the list object itself, so its concrete class and every element must be
	 * Serializable. The Base64.DEFAULT output contains line breaks, which the decoder accepts.
	 */
	private static String SceneList2String(List<LiveOrderData> mlList)
			throws IOException {
		// 实例化一个ByteArrayOutputStream对象，用来装载字节数据。
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// 然后将得到的字符数据装载到ObjectOutputStream
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		// writeObject 方法负责写入特定类的对象的状态，以便相应的readObject方法可以还原它
		objectOutputStream.writeObject(mlList);
		// 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
		String sceneListStr = new String(Base64.encode(
				byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		// 关闭objectOutputStream
		objectOutputStream.close();
		return sceneListStr;
	}

	/**
	 * The cast only checks that the stored object is a List. The element types are not checked
	 * until the elements are used.
	 */
	@SuppressWarnings("unchecked")
	private static List<LiveOrderData> String2SceneList(String sceneListStr)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		List<LiveOrderData> mlList;
		// 对Base64格式的字符串进行解码
		byte[] base64Bytes = Base64.decode(sceneListStr.getBytes(),
				Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		// 一样，将字节文件读入ObjectInputStream对象中
		ObjectInputStream objectInputStream = new ObjectInputStream(bais);
		// 用readObject读取
		mlList = (List<LiveOrderData>) objectInputStream.readObject();
		objectInputStream.close();
		return mlList;
	}
}
