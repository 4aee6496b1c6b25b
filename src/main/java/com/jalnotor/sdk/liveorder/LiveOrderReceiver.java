package com.jalnotor.sdk.liveorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 直播预约的闹钟（action com.privenor.liveorder，extra "livedata" 为 LiveOrderData）
 * 到点时在状态栏提示节目即将开始
 */
public class LiveOrderReceiver extends BroadcastReceiver {
	private static final String TAG = "LiveOrderReceiver";
	public static final String ACTION = "com.privenor.liveorder";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if (intent == null || !ACTION.equals(intent.getAction())) {
			return;
		}
		// If the extra is missing, order is null and no notification is shown.
		LiveOrderData order = (LiveOrderData) intent.getSerializableExtra("livedata");
		Log.i(TAG, "onReceive " + order);
		if (order != null) {
			new LiveOrderNotification(context).setUpNotification(order);
		}
	}
}
