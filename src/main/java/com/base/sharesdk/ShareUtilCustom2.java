/*
 * Holds static slots for an application context and notification objects, and maps any Throwable,
 * whatever its type, to the generic share-failure string resource.
 */
package com.base.sharesdk;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.privenor.niceplay.jxysj.R;

public class ShareUtilCustom2 {
	
	private static final String TAG = "ShareUtilCustom";
	
	public static Context appContext = null;
	private static NotificationCompat.Builder notificationBuilder = null;
	private static NotificationManager notificationManager = null;
	
	private static int toErrorStringId(Throwable t) {
		return R.string.ysj_share_fail_error;
	}
}
