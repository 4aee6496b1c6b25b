package com.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.base.application.MyApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 网络状态：是否联网、联网方式、本机 IP 与 MAC。
 */
public class NetWorkUtil {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        // A null context or a missing service yields null, which every caller treats as no
        // network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // Available only means the network could be used. Unlike isNetworkConnected, it need not
        // be connected yet.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** 联网方式：WIFI、4G、3G、2G、MOBILE、ETHERNET，未联网为 NONE */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is active but not yet connected also reports NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                    default:
                        // Any mobile subtype not listed above reports MOBILE.
                        return "MOBILE";
                }
            default:
                // Any other connection type, such as Bluetooth, reports OTHER.
                return "OTHER";
        }
    }

    /** 上报日志用的联网方式（小写，VideoPlayer2 以 "wifi" 比较） */
    public static String getNetworkTypeLabel() {
        // Lowercased, so callers get "wifi", "4g", "none" and so on. It always reads from
        // MyApplication.getmContext().
        return getNetworkType(MyApplication.getmContext()).toLowerCase();
    }

    /** 本机 IPv4 地址，取不到返回空串 */
    public static String getIp(Context context) {
        try {
            // The context argument is not used. The first interface that is up and not loopback,
            // holding an IPv4 address, decides the result.
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nis) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // Four address bytes means IPv4, so IPv6 addresses are skipped.
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** WLAN 的 MAC 地址，取不到返回空串 */
    public static String getMac(Context context) {
        String mac = null;
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            if (ni != null && ni.getHardwareAddress() != null) {
                byte[] hw = ni.getHardwareAddress();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < hw.length; i++) {
                    if (i > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lowercase hex digits joined by ":", so bytes 0x0A,
                    // 0x1B give "0a:1b".
                    sb.append(String.format("%02x", hw[i] & 0xFF));
                }
                mac = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // WifiManager is asked only when wlan0 gave nothing.
        if (TextUtils.isEmpty(mac) && context != null) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm == null ? null : wm.getConnectionInfo();
                if (info != null) {
                    mac = info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Never returns null; the result is empty when both sources fail.
        return mac == null ? "" : mac;
    }
}
