/*
 * Converts Android connectivity broadcasts into a three-value NetworkState and passes it to the
 * registered listeners. A shared instance is registered on the Application, so it receives
 * broadcasts for as long as the application is registered. Listeners are kept in a lazily created
 * list and called in the order they were added.
 */
package com.zalritix.videoplus.client.jxsdk.xmpp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Lazy creation without a lock; meant to be called from a single thread.
     */
    public static NetworkReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkReceiver();
        }
        return instance;
    }

    private static NetworkReceiver instance; 
    
    private static final String TAG = NetworkReceiver.class.getSimpleName();

    /**
     * Stays null until the first addListener; onReceive checks for null before iterating.
     */
    private List<NetworkListener> listeners;

    public enum NetworkState {
        NoNetwork, MobileIsConnect, WifiIsConnect;
    }

    public interface NetworkListener {
        public void onNetworkChanged(NetworkState state);
    }

    public void register(Activity activity) {
        // Registers through the Application rather than the Activity, so the registration is not
        // tied to that Activity.
        registerFilter(activity.getApplication());
    }

    public void registerFilter(Application application) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(this, filter);
    }

    public void addListener(NetworkListener networkListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are detected by equals, so adding the same listener twice still notifies it
        // once per broadcast.
        if (!listeners.contains(networkListener)) {
            listeners.add(networkListener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("dbg22", intent.getAction());
        String action = intent.getAction();
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkState state = null;
            // Counts as connected if either the mobile or the Wi-Fi network reports connected. The
            // active network's type then decides which of the two states is reported.
            if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                // If the active network is neither mobile nor Wi-Fi, state stays null and
                // listeners receive null.
                if (connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.d(TAG, "onReceive() mobile network is connected.");
                    state = NetworkState.MobileIsConnect;
                } else if (connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d(TAG, "onReceive() wifi network is connected.");
                    state = NetworkState.WifiIsConnect;
                }
            } else {
                Log.d(TAG, "onReceive() network is unconnected.");
                state = NetworkState.NoNetwork;
            }

            if (listeners != null) {
                for (NetworkListener networkListener : listeners) {
                    networkListener.onNetworkChanged(state);
                }
            }

        }
    }

}
