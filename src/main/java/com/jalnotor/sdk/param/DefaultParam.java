/*
 * Holds process-wide default settings as static fields, both fixed constants and mutable strings
 * for server addresses, device identity, credentials and flags. Any code may read or overwrite the
 * mutable ones at run time, and every later reader sees the change.
 */
package com.jalnotor.sdk.param;

import com.jalnotor.sdk.soap.SoapBase;

public class DefaultParam {
    public static final String APP_ID = "APPID";
    public static final String APP_SECRET = "APPSECRET";
    public static final String CLIENT_CREDENTIAL = "client_credential";
    public static final boolean MINI_AUTO_RECORD = true;
    public static final int MINI_COLUMNID = 88;
    public static final String DOWNLOAD_PATH_TGA = "ITV";
    public static final String IMAGE_FORMAT = ".jpg";
    /**
     * Yields the string "0", kept as text like most settings here.
     */
    public static final String wlbitratemode = String.valueOf(0);
    public static final int quality = 3;
    public static final SoapBase.MiniProtocol MINI_PROTOCOL = SoapBase.MiniProtocol.HTTP;

    public static final String trs = "trs.vendor.example:9999";
    public static String apk_versioncode = "2020";
    public static String language = "zh";
    public static String project_id = "sample_mop4.0"; //项目名称
    public static String terminal_id = "0000-0000-00000000";
    public static String terminal_type = "3";
    public static String user = "demo";
    public static String password = "PASSWORD";
    public static String authen_enable = "true";
    public static String ad_enable = "false";
    public static String mac = "00:00:00:00:00:01";
    public static String netmode = "4";
    public static String soft_ver = "0.0.0";
    public static String hard_ver = "0.0.0";
    public static String is_local = "0";
    public static String ois = "ocs.vendor.example:5001";
    public static String epgs = "epg.vendor.example:28080";
    public static final String IMAGE_URL = "http://" + epgs + "/public/columns/";
    public static String rms = "smp.vendor.example:28080";
    public static String epg = "YSJ";
    public static String protocol = "hls";
    //Register
    public static String user_input = user;
    public static String password_input = password;
    //Login
    public static String is_login = "false";
    public static String auto_login = "false";
    public static String remember_password = "false";
    //Upgrade
    public static String upgrade_url = "http://ups.vendor.example:28080/upgrades/ysj/android-phone/config.ini?";
    //Medias query
    public static String channel = "oms";
    //Media request
    public static String decode = "soft";
    //Device operation
    public static String user_info = "";
    public static String function_guide = "";
    public static String smplAdress = "http://203.0.113.43:28080/smpapi/";

}
