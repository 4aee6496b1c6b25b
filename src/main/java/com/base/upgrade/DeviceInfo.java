package com.base.upgrade;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 系统升级用的设备信息，以及写 recovery 命令、重启进入 recovery。
 * 普通手机上没有权限时写入/重启会失败，只记日志。
 */
public class DeviceInfo {
	private static final String TAG = "DeviceInfo";

	/** DownloadTask 把系统升级包下载到这里 */
	private static final String UPDATE_PACKAGE = "/cache/update/update.zip";
	private static final String RECOVERY_COMMAND = "/cache/recovery/command";

	public static String getSystemVersion() {
		return Build.VERSION.INCREMENTAL;
	}

	public static String getChipType() {
		return Build.BOARD;
	}

	public static String getHardware() {
		return Build.HARDWARE;
	}

	public static String getSerial() {
		return Build.SERIAL;
	}

	/**
	 * 有线网卡的 mac，没有时取无线网卡的，都没有返回 ""
	 */
	public static String getMac() {
		// Only the first line of the sysfs file is used, trimmed. An unreadable file gives null.
		String mac = readLine("/sys/class/net/eth0/address");
		if (mac == null || mac.length() == 0) {
			mac = readLine("/sys/class/net/wlan0/address");
		}
		return mac == null ? "" : mac.toUpperCase();
	}

	/**
	 * 写入 recovery 命令：重启后安装升级包
	 */
	public static void writeRecovery() {
		FileWriter writer = null;
		try {
			File command = new File(RECOVERY_COMMAND);
			// Creates /cache/recovery if it is missing. If that fails, the FileWriter exception
			// below is only logged.
			command.getParentFile().mkdirs();
			writer = new FileWriter(command);
			// Replaces any earlier command file with a single line pointing at UPDATE_PACKAGE.
			writer.write("--update_package=" + UPDATE_PACKAGE + "\n");
		} catch (Exception e) {
			Log.e(TAG, "writeRecovery error, " + e.toString());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @param mode 1: 重启进入 recovery, 其它: 普通重启
	 */
	public static void reboot(Context context, int mode) {
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// "recovery" boots into recovery and null is a normal reboot. Without the reboot
			// permission this throws, and the error is only logged.
			pm.reboot(mode == 1 ? "recovery" : null);
		} catch (Exception e) {
			Log.e(TAG, "reboot error, " + e.toString());
		}
	}

	private static String readLine(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			return line == null ? null : line.trim();
		} catch (Exception e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
