/*
 * A started, unbound service that listens for connectivity broadcasts while it exists. When the
 * app is in the foreground, it shows a long toast only when connectivity switches between lost and
 * restored. The connected flag keeps the last state seen between broadcasts, so repeated
 * broadcasts of the same state show nothing.
 */
package com.base.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.privenor.niceplay.jxysj.R;

@SuppressWarnings("deprecation") 
public class NetWatchService extends Service {
	private static final String TAG = "NetWatchService";
	/**
	 * Starts true, so a first broadcast with connectivity shows no toast, while a first broadcast
	 * without it does.
	 */
	private boolean connected = true;
	private ActivityManager activityManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		try {
			registerReceiver(networkReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		try {
			// The receiver is registered in onCreate; any exception from unregistering is ignored,
			// for example when registration there had failed.
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing EXTRA_NO_CONNECTIVITY reads as false, so such broadcasts count as
			// connected.
			if (intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				if (connected) {
					if (AppStateUtils.isAppForeground(NetWatchService.this)) {
						Toast.makeText(NetWatchService.this,
								R.string.ysj_network_watch_no,
								Toast.LENGTH_LONG).show();
					}
				}
				Log.i(TAG, "network change, no connectivity");
				connected = false;
			} else {
				if (!connected) {
					if (AppStateUtils.isAppForeground(NetWatchService.this)) {
						Toast.makeText(NetWatchService.this,
								R.string.ysj_network_watch_yes,
								Toast.LENGTH_LONG).show();
					}
				}
				Log.i(TAG, "network change, has connectivity");
				connected = true;
			}

		}

	};

}
