/*
 * Decides whether a parsed upgrade description applies to this device and app. App entries compare
 * the installed package's version code with the bean's. System entries pass through a chain of
 * filters: firmware version, chip type, hardware, MAC range, serial range and finally package
 * name. Each filter that rejects logs its reason and leaves the result false. A null bean is never
 * an upgrade.
 */
package com.base.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class UpgradeNeedChecker {
	private final static String LOG_TAG = "CheckNeed";

	/**
	 * judge the upgrade xml is need upgrade or not.
	 */
	public static boolean isUpgradeNeeded(Context context, UpgradeBean b) {
		boolean needUpgrade = false;
		if (b != null) {
			// The bean's isApp flag alone picks which rule set applies; the two paths share no
			// checks.
			if (b.isApp) {
				needUpgrade = isAppUpgradeNeeded(context, b);
			} else {
				needUpgrade = isSystemUpgradeNeeded(context, b);
			}
		}
		return needUpgrade;
	}

	/**
	 * judge the app upgrade xml is need upgrade or not.
	 */
	private static boolean isAppUpgradeNeeded(Context context, UpgradeBean b) {
		boolean needUpgrade = false;
		PackageInfo info = null;

		try {
			// Looks up this application's own package with no extra flags, so the comparison is
			// always against the running app's installed version code.
			info = context.getPackageManager()
					.getPackageInfo(
							context.getApplicationInfo().packageName,
							0);
			// Both conditions must hold: the package names match ignoring case, and the bean's
			// version code is strictly greater. For example, installed 12 with bean 13 gives true,
			// while 13 against 13 gives false.
			if (info != null
					&& info.packageName.equalsIgnoreCase(b.appPackageName)
					&& b.appVersionCode > info.versionCode) {
				needUpgrade = true;
			} else {
				if (info == null) {
					Log.i(LOG_TAG,
							"null == info, packageName = "
									+ b.appPackageName);
				} else {
					Log.i(LOG_TAG, "no new version. current = "
							+ info.versionCode + ", upgrade = "
							+ b.appVersionCode);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is only printed, so needUpgrade stays false and the caller sees
			// "no upgrade".
			e.printStackTrace();
		}
		return needUpgrade;
	}

	/**
	 * judge the system upgrade xml is need upgrade or not.
	 */
	private static boolean isSystemUpgradeNeeded(Context context, UpgradeBean b) {
		boolean needUpgrade = false;
		String systemVersion = DeviceInfo.getSystemVersion();
		// An empty device version blocks the upgrade outright. Otherwise "ANY" in the bean matches
		// every version, or the device version must sort before the bean's in a case-insensitive
		// lexicographic string comparison. For example, device "1.0.1" against bean "1.0.2"
		// compares negative and passes.
		if (!TextUtils.isEmpty(systemVersion)
				&& (b.systemVersion.equalsIgnoreCase("ANY")
						|| systemVersion
								.compareToIgnoreCase(b.systemVersion) < 0)) {
			String chipeType = DeviceInfo.getChipType();
			// "ANY" matches every chip; otherwise the chip type must equal the bean's ignoring
			// case.
			if (b.systemChipType.equalsIgnoreCase("ANY")
					|| b.systemChipType.equalsIgnoreCase(chipeType)) {
				String hardware = DeviceInfo.getHardware();
				if (b.systemHardware.equalsIgnoreCase("ANY")
						|| b.systemHardware.equalsIgnoreCase(hardware)) {
					String mac = DeviceInfo.getMac();
					// The MAC filter passes when the device reports no MAC, when the start is
					// "ANY", or when the MAC lies in the inclusive range start..end. An empty end
					// leaves the range open above. All comparisons are case-insensitive string
					// order.
					if (TextUtils.isEmpty(mac)
							|| b.systemMacStart.equalsIgnoreCase("ANY")
							|| (mac.compareToIgnoreCase(b.systemMacStart) >= 0
							&& (TextUtils.isEmpty(b.systemMacEnd) || mac.compareToIgnoreCase(b.systemMacEnd) <= 0))) {
						String serial = DeviceInfo.getSerial();
						// Same inclusive-range rule as the MAC filter, applied to the device
						// serial: an empty serial or an "ANY" start always passes, and an empty
						// end leaves the range unbounded above.
						if (TextUtils.isEmpty(serial)
								|| b.systemSerialStart.equalsIgnoreCase("ANY")
								|| (serial.compareToIgnoreCase(b.systemSerialStart) >= 0
								&& (TextUtils.isEmpty(b.systemSerialEnd) || serial.compareToIgnoreCase(b.systemSerialEnd) <= 0))) {
							// Even a system image that passes every device filter is offered only
							// when the bean names this app's package, compared ignoring case.
							if (context
									.getApplicationInfo()
									.packageName
									.equalsIgnoreCase(b.appPackageName)) {
								needUpgrade = true;
							} else {
								Log.i(LOG_TAG,
										"no new version. context.getApplicationInfo().packageName = "
												+ context
														.getApplicationInfo().packageName
												+ ", upgradebean.appPackageName = "
												+ b.appPackageName);
							}
						} else {
							Log.i(LOG_TAG,
									"no new version. upgradebean.systemSerialStart = "
											+ b.systemSerialStart
											+ ", upgradebean.systemMacEnd = "
											+ b.systemMacEnd
											+ ", serial = "
											+ serial);
						}
					} else {
						Log.i(LOG_TAG,
								"no new version. upgradebean.systemMacStart = "
										+ b.systemMacStart
										+ ", upgradebean.systemMacEnd = "
										+ b.systemMacEnd + ", mac = " + mac);
					}
				} else {
					Log.i(LOG_TAG,
							"no new version. upgradebean.systemHardware = "
									+ b.systemHardware + ", hardware = "
									+ hardware);
				}
			} else {
				Log.i(LOG_TAG,
						"no new version. upgradebean.systemChipType = "
								+ b.systemChipType + ", chipeType = " + chipeType);
			}
		} else {
			Log.i(LOG_TAG,
					"no new version. upgradebean.systemVersion = "
							+ b.systemVersion + ", systemVersion = "
							+ systemVersion);
		}
		return needUpgrade;
	}
}
