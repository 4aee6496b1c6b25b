/*
 * Caches one serialized RecommendBase per column in the private "recommend" preferences file,
 * keyed by EPG values read from Parameter and SoapClient. saveRecommendBase Java-serializes the
 * object, Base64-encodes it and commits it, and getRecommendBase reads the same key and reverses
 * both steps. Both give up quietly, returning null or writing nothing, when ToastUtils holds no
 * Context, and they log and swallow any exception.
 */
package com.jalnotor.sdk.recommend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class RecommendSharePerfer {

	private static final String KEY_NAME = "recommend_base_bean";
	private static final String KEY_LIST = "recommend";
	private static final String TAG = "RecommendSharePerfer";

	public static RecommendBase getRecommendBase(int columnId) {
		if(ToastUtils.getInstance().getContext()==null){
			return null;
		}
		try {
			SharedPreferences prefs = ToastUtils.getInstance().getContext().getSharedPreferences(KEY_LIST,
					Context.MODE_PRIVATE);
			if (TextUtils.isEmpty(SoapClient.getEpgs())) {
				return null;
			}
			// With getEpg() "a", getEpgs() "b:c" and columnId 5 this builds "ab_5", stored as
			// recommend_base_bean_ab_5; it must match the key built in saveRecommendBase exactly.
			String key = Parameter.getEpg() + SoapClient.getEpgs().split(":")[0] + "_" + columnId;
			key = KEY_NAME + "_" + key;
			Log.i(TAG, "getRecommendBase key " + key);
			// A missing key yields "0", which cannot be read back as a serialized object, so the
			// catch returns null.
			String RecommendBaseBeanString = prefs.getString(key, "0");
			return String2RecommendBase(RecommendBaseBeanString);
		} catch (Exception e) {
			Log.e(TAG, "e " + e.toString());
			return null;
		}
	}

	public static void saveRecommendBase(RecommendBase bean, int columnId) {
		if(ToastUtils.getInstance().getContext()==null){
			return ;
		}
		try {
			SharedPreferences prefs = ToastUtils.getInstance().getContext().getSharedPreferences(KEY_LIST,
					Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			// No empty check here; a null getEpgs makes split throw and the catch skips the write.
			String key = Parameter.getEpg() + SoapClient.getEpgs().split(":")[0] + "_" + columnId;
			editor.putString(KEY_NAME + "_" + key, RecommendBase2String(bean));
			// commit writes synchronously before returning.
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "e " + e.toString());
		}
	}

	private static String RecommendBase2String(RecommendBase bean) throws IOException {
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream outputStream = new ObjectOutputStream(arrayOutputStream);
		outputStream.writeObject(bean);
		// DEFAULT inserts line breaks into the text; decoding with the same flag accepts them.
		String TXinfoBase64 = new String(Base64.encode(arrayOutputStream.toByteArray(), Base64.DEFAULT));
		outputStream.close();
		return TXinfoBase64;
	}

	private static RecommendBase String2RecommendBase(String TXinfoBase64)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		byte[] TXinfoByte = Base64.decode(TXinfoBase64.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream stream = new ByteArrayInputStream(TXinfoByte);
		ObjectInputStream inputStream = new ObjectInputStream(stream);
		// A stored object of another type throws ClassCastException, which getRecommendBase
		// catches and turns into null.
		RecommendBase bean = (RecommendBase) inputStream.readObject();
		Log.e(TAG, "bean is :" + bean.toString());
		inputStream.close();
		return bean;
	}
	
}
