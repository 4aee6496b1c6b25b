/*
 * Supplies the version, time, device and network values that UplogManager writes into its records,
 * reading them from the application, Parameter, Android Build fields and the network interfaces.
 */
package com.base.uplog;

import android.os.Build;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.util.DateUtil;
import com.jalnotor.sdk.param.Parameter;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class UplogUtil {
    private static final String TAG = "UplogUtil";

    /**
     * 获取客户端版本号
     */
    public static String getAppVersion() {
        return MyApplication.APP_V;
    }

    /**
     * 获取当前时间字符串
     *
     * @return yyyyMMddHHmmss的时间串
     */
    public static String getCurrentTime() {
        // Uses the same yyyyMMddHHmmss pattern as the timestamps in the UplogManager records,
        // applied to the current epoch milliseconds.
        return DateUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    /**
     * 获取本地非回环IPv4地址
     */
    public static String getLocalIp() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }
                    if (!"127.0.0.1".equals(inetAddress.getHostAddress())) {
                        ip = inetAddress.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.i(TAG, "SocketException");
            ex.printStackTrace();
        }
        return ip;
    }

    public static String getTerminalId() {
        return Parameter.getTerminalId();
    }

    /**
     * 获取终端型号 如三星 GT-S6809
     */
    public static String getDeviceModel() {
        String model = Build.BRAND;
        // A null brand becomes empty, which leaves a leading space before the model, as in "
        // GT-S6809"; with the brand "samsung" the result is "samsung GT-S6809".
        model = model == null ? "" : model;
        model += " " + Build.MODEL;
        return model;
    }

    /**
     * 获取系统版本号 Android4.0.3
     */
    public static String getAndroidVersion() {
        // There is no space between the prefix and the release string; for example, release 4.0.3
        // gives "Android4.0.3".
        return "Android" + Build.VERSION.RELEASE;
    }

}
