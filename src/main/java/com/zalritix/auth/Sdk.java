/*
 * start keeps the context, fetches the LoginManager instance and passes the context, appUuid,
 * streamNum and callback to it. resolve decrypts data with key through CryptoUtil.
 */
package com.zalritix.auth;

import android.content.Context;

import com.base.crypto.CryptoUtil;

/**
 * SDK 入口
 */
public class Sdk {
	private static Context context;

	private static LoginManager apiClient;

	public static void init() {
		apiClient = LoginManager.getInstance();
	}

	public static void start(Context context, String appUuid,
			String streamNum, DataCallback callback) {
		Sdk.context = context;
		Sdk.init();
		apiClient.init(context, appUuid, streamNum, callback);
	}
	/**
	 * 解密
	 */
	public static String resolve(String data, String key) {
		return CryptoUtil.decrypt(data, key);
	}

}
