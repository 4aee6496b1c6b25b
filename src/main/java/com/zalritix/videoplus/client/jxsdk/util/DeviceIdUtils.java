package com.zalritix.videoplus.client.jxsdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalritix.videoplus.client.jxsdk.JxLoginHelper;

/**
 * 设备标识：IMEI、IMSI、MAC 及其MD5形式的设备ID
 */
public class DeviceIdUtils {

    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei(Context context) {
        // Any exception, for example from a missing phone permission, gives "".
        try {
            TelephonyManager tm = telephony(context);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            // A null context throws here and is caught, so the result is "".
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备ID：IMEI（没有时用 ANDROID_ID 加 MAC）的MD5
     */
    public static String getDeviceId(Context context) {
        String id = getImei(context);
        // The fallback is used only when IMEI is empty. ANDROID_ID and MAC are joined in that
        // order.
        if (id.length() == 0 && context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            id = (androidId == null ? "" : androidId) + getMac(context);
        }
        // The same inputs always give the same id, so the id stays stable while IMEI, ANDROID_ID
        // and MAC don't change.
        return JxLoginHelper.md5(id);
    }
}
