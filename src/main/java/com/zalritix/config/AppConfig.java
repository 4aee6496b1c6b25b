/*
 * Holds fixed build settings as private static fields: package, build type, channel and version.
 */
package com.zalritix.config;

public final class AppConfig {
    private static boolean enabled;
    private static String appPackage = "com.zalritix.yishijielib";
    private static String buildType = "release";
    private static String channel = "";
    private static int versionCode = 1;
    private static String versionName = "1.0";
}
