/*
 * Keeps the session's user, family device, device list and app version in static fields shared
 * across the process, persisted as Gson JSON strings in PreferenceStore. Getters load from
 * preferences on first use and keep the result; setters replace the field and write through, with
 * null stored as an empty string that later reads treat as absent. init must run before any read
 * or write, since it sets the context passed to every PreferenceStore call.
 */
package com.zalritix.videoplus.client.jxsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyDevice;
import com.zalritix.videoplus.client.jxsdk.bean.UserInfoBean;
import com.zalritix.videoplus.client.jxsdk.util.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JxSessionCache {
    // 上下文实例
    public static Context appContext = null;
    private static FamilyDevice familyDevice;
    private static UserInfoBean userInfo;
    /**
     * Default used until init replaces it with the installed version name.
     */
    public static String appVersion="jx_20170705";

    private static List<FamilyDevice> familyDeviceList;

    /**
     * 读取家庭设备信息
     */
    public static FamilyDevice getFamilyDevice() {
        // Never returns null: with nothing stored, a new empty FamilyDevice is kept in memory but
        // not written.
        if (familyDevice == null) {
            familyDevice = readCache(FamilyDevice.class, "FamilyDevice");
            if (familyDevice == null) {
                familyDevice = new FamilyDevice();
            }
        }
        return familyDevice;
    }
    
    public static <T> T readCache(Class<T> clazz, String key) {
        Gson mGson = new Gson();
        String jsonRoleInfo = PreferenceStore.getInstance().getString(appContext, key, "");
        // A missing or empty stored string yields null instead of a Gson result.
        if (TextUtils.isEmpty(jsonRoleInfo)) {
            return null;
        }
        T resp = mGson.fromJson(jsonRoleInfo, clazz);
        return resp;
    }
    /**
     * The Type overload serves generic types such as lists, whose element type a Class cannot
     * carry.
     */
    public static <T> T readCache(Type type, String key) {
        Gson mGson = new Gson();
        String jsonRoleInfo = PreferenceStore.getInstance().getString(appContext, key, "");
        if (TextUtils.isEmpty(jsonRoleInfo)) {
            return null;
        }
        T resp = mGson.fromJson(jsonRoleInfo, type);
        return resp;
    }
    /**
     * Falls back to the package name itself when no package is found, so an unknown name p yields
     * p.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        String name = packageName;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
    
    /**
     * 初始化
     * @param context
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // The current process name is used as the package name; if it matches no package,
        // appVersion becomes that name itself.
        appVersion = getVersionName(context,getProcessName(context));
    }

    /**
     * 缓存当前家庭设备信息
     * 
     * @param device
     */
    public static void setFamilyDevice(FamilyDevice device) {
        // Setting null writes an empty string, so the next getFamilyDevice returns a fresh empty
        // object.
        familyDevice = device;
        writeCache("FamilyDevice", familyDevice);
    }

    /**
     * 缓存当前家庭成员信息
     * 
     * @param user
     */
    public static void setUserInfo(UserInfoBean user) {
        userInfo = user;
        writeCache("UserInfoBean", userInfo);
    }

    /**
     * 写入对象缓存
     * @param key
     * @param info
     */
    public static void writeCache(String key, Object info) {
        Gson mGson = new Gson();
        if (info == null) {
            PreferenceStore.getInstance().putString(appContext, key, "");
        } else {
            String jsonRoleInfo = mGson.toJson(info);
            PreferenceStore.getInstance().putString(appContext, key, jsonRoleInfo);
        }
        
    }
    /**
     * 缓存当前用户拥有的家庭列表列表
     * 
     * @param list
     */
    public static void setFamilyDeviceList(List<FamilyDevice> list) {
        writeCache("FamilyDeviceList", list);
        familyDeviceList = list;
    }

    /**
     * Scans the running processes for this pid and returns an empty string when none matches.
     */
    public static String getProcessName(Context context) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                return processName;
            }
        }
        return processName;
    }

    /**
     * 读取家庭设备列表
     */
    public static List<FamilyDevice> getFamilyDeviceList() {
        // Unlike the other getters this can return null: with nothing stored the field stays null
        // and is read again on the next call.
        if (familyDeviceList == null) {
            // The TypeToken keeps the ArrayList<FamilyDevice> element type so Gson builds
            // FamilyDevice objects rather than maps.
            Type typeOfT = new TypeToken<ArrayList<FamilyDevice>>() {
            }.getType();
            familyDeviceList = readCache(typeOfT,"FamilyDeviceList");
        }
        
        return familyDeviceList;
    }

    /**
     * 读取当前家庭成员信息
     */
    public static UserInfoBean getUserInfo() {
        // Never returns null, which handleAnonyLogin relies on when it compares the cached phone
        // number.
        if (userInfo == null) {
            userInfo = readCache(UserInfoBean.class,"UserInfoBean");
            if (userInfo == null) {
                userInfo = new UserInfoBean();
            }
        }
        return userInfo;
    }

    public static String getAppVersion() {
        return appVersion;
    }
}
