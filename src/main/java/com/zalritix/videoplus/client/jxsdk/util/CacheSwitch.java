package com.zalritix.videoplus.client.jxsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 接口缓存开关及网络状态（是否联网、本机IP、SSID、网关及其MAC）
 */
public class CacheSwitch {
    /** 是否缓存接口数据的配置项 */
    private static final String KEY_HTTP_CACHE = "http_cache_enabled";

    /**
     * 系统配置是否缓存接口数据
     */
    public static boolean isEnabled(Context context) {
        // Only the exact string "true" turns caching on. A missing key, any other value, or a null
        // context means off.
        return "true".equals(PreferenceStore.getInstance().getString(context, KEY_HTTP_CACHE, "false"));
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No context, no service, or no active network all count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static WifiManager wifi(Context context) {
        // Uses the application context, so a passed Activity is not held by WifiManager.
        return context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 本机在wifi下的IP（int形式）
     */
    public static int getIpAddress(Context context) {
        WifiManager wm = wifi(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // 0 means no wifi connection info. formatIp(0) gives 0.0.0.0.
        return info == null ? 0 : info.getIpAddress();
    }

    /**
     * int形式（小端）的IP转为 a.b.c.d
     */
    public static String formatIp(int ip) {
        // Lowest byte first. For example, 0x0101A8C0 gives 192.168.1.1. The & 0xFF undoes the sign
        // spread from >>.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static String getSsid(Context context) {
        WifiManager wm = wifi(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Android wraps a readable SSID in double quotes, and these are stripped: "home" becomes
        // home. The length check keeps a lone quote away from substring(1, 0).
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // Never returns null.
        return ssid == null ? "" : ssid;
    }

    public static String getGateway(Context context) {
        WifiManager wm = wifi(context);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        // The gateway int has the same byte order as the wifi IP. Returns "" when there is no DHCP
        // info.
        return dhcp == null ? "" : formatIp(dhcp.gateway);
    }

    /**
     * 从ARP表中查找IP对应的MAC
     */
    public static String getMacByIp(String ip) {
        if (ip == null || ip.length() == 0) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns in /proc/net/arp are IP address, HW type, Flags, HW address, so parts[3]
                // is the MAC. The header line's first word never equals an address.
                String[] parts = line.trim().split("\\s+");
                if (parts.length >= 4 && ip.equals(parts[0])) {
                    return parts[3];
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        // Returns "" when the file can't be read or the IP has no entry.
        return "";
    }
}
