/*
 * Stores the home column list in the private preferences file "rcmblist" and reads it back,
 * keeping one entry per EPG setting and server host. saveList turns the list into a Base64 string
 * of Java serialization through list2String, and getColumnList reverses this through String2List.
 * Both build the same key from Parameter.getEpg() and the host part of SoapClient.getEpgs(), and
 * both need ToastUtils to hold a context.
 */
package com.jalnotor.sdk.rcmb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class RcmbSharePerfer {
	
	private static final String TAG = "RcmbSharePerfer";
	
	/**
	 * key name
	 */
	private static final String KEY_NAME = "home_column_list";
	
	/**
	 * all key
	 */
	private static final String KEY_LIST = "rcmblist";
	
	/**
	 * get the saved column list
	 * @return
	 */
	public static ArrayList<ColumnBean> getColumnList() {
		SharedPreferences mSharePerferFactory = null;
		ArrayList<ColumnBean> mList = null;
		
		// Without a context there is no preferences file to open, so null is returned and callers
		// must handle it.
		if (ToastUtils.getInstance() == null
				|| ToastUtils.getInstance().getContext() == null) {
			return mList;
		} else {
			mSharePerferFactory = ToastUtils.getInstance().getContext()
					.getSharedPreferences(KEY_LIST, Context.MODE_PRIVATE);
		}
		
		try {
			// Only the part before the first colon is kept, so "host:8080" adds "host"; a change
			// to either value reads a different entry. An exception here or during decoding lands
			// in the catch and returns null.
			String epgs = Parameter.getEpg() + SoapClient.getEpgs().split(":")[0];
			String mKey = KEY_NAME + "_" + epgs;
			Log.i(TAG, "getColumnList key " + mKey);
			
			// The fallback "0" is not a serialized stream, so a key never saved ends in the catch
			// and gives null, not an empty list.
			String listString = mSharePerferFactory.getString(mKey, "0");
			mList = String2List(listString);
			return mList;
		} catch (Exception e) {
			Log.e(TAG, "e " + e.toString());
			return null;
		}
		
	}

	/**
	 * @param list
	 */
	public static void saveList(ArrayList<ColumnBean> list) {
		SharedPreferences mSharePerferFactory = null;
		SharedPreferences.Editor mEditor = null;

		if (ToastUtils.getInstance() == null
				|| ToastUtils.getInstance().getContext() == null) {
			return;
		} else {
			mSharePerferFactory = ToastUtils.getInstance().getContext()
					.getSharedPreferences(KEY_LIST, Context.MODE_PRIVATE);
			mEditor = mSharePerferFactory.edit();
		}
		try {
			String epgs = Parameter.getEpg() + SoapClient.getEpgs().split(":")[0];
			String mKey = KEY_NAME + "_" + epgs;
			Log.i(TAG, "saveList key " + mKey);
			
			mEditor.putString(mKey, list2String(list));
			// commit() writes synchronously, but its boolean result is ignored; any failure,
			// including one during serialization, is only logged.
			mEditor.commit();
		} catch (Exception e) {
			Log.e(TAG, "e " + e.toString());
		}
		
	}

	/******************************************************************
	 * String to List & List to String
	 * @param list
	 * @return
	 * @throws IOException
	 */
	private static String list2String(ArrayList<ColumnBean> list)
			throws IOException {
		// Every element must be Serializable, or writeObject throws NotSerializableException,
		// which saveList only logs.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		objectOutputStream.writeObject(list);
		String SerStr = new String(Base64.encode(
				byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		objectOutputStream.close();
		return SerStr;
	}

	@SuppressWarnings({ "unchecked"})
	private static ArrayList<ColumnBean> String2List(String SerStr)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		// Base64.DEFAULT on both sides means the line breaks added on encode are accepted on
		// decode.
		byte[] mByte = Base64.decode(SerStr.getBytes(), Base64.DEFAULT);

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				mByte);
		ObjectInputStream objectInputStream = new ObjectInputStream(
				byteArrayInputStream);
		// The cast checks only that the stored object is an ArrayList, failing with
		// ClassCastException otherwise; element types are not checked here.
		ArrayList<ColumnBean> mList = (ArrayList<ColumnBean>) objectInputStream
				.readObject();
		objectInputStream.close();
		return mList;
	}
	
}
