package com.ixronex.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the app knows of itself and of the device: its version, channel, build type, the device id
 * and the network.
 */
public class MGInfo {

    private static volatile String did;
    private static volatile boolean didInitialized;
    private static String versionName;

    /** Called by DeviceInfo once the device id is known ("" when it can't be had). */
    public static void initDid(String deviceId) {
        did = deviceId;
        didInitialized = true;
    }

    public static boolean isDidInitialized() {
        return didInitialized;
    }

    /** The device id, or "" until DeviceInfo has found it. */
    public static String getDid() {
        if (!didInitialized) {
            DeviceInfo.getDeviceId();
        }
        return did == null ? "" : did;
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    public static String getImeiDid() {
        return DeviceInfo.getDeviceId();
    }

    public static String getDidWithTimeout(long timeout, TimeUnit unit) {
        return DeviceInfo.getDeviceIdWithTimeout(timeout, unit);
    }

    /** The id the app used before device ids: the system's ANDROID_ID. */
    public static String getDidLegacy(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device id RequestParams stored on an earlier run, or "". */
    public static String getStoredDid() {
        return ApplicationContextGetter.instance().get()
                .getSharedPreferences("app_preference", Context.MODE_PRIVATE)
                .getString("__key_device_id__", "");
    }

    private static PackageInfo packageInfo() {
        Application app = ApplicationContextGetter.instance().get();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The version name, read once per process. */
    public static String getVersionNameCached() {
        if (versionName == null) {
            versionName = getVersionName();
        }
        return versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** The digits of the first three parts of a version name: "8.2.1.1503" gives "821". */
    public static String trimVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return "";
        }
        String[] parts = version.split("\\.");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length && i < 3; i++) {
            out.append(parts[i].replaceAll("[^0-9]", ""));
        }
        return out.toString();
    }

    /** The install channel the app came from. */
    public static String getSource(Context context) {
        return ApkChannel.getChannel();
    }

    /** The channel of the first run, kept from then on. */
    public static String getFirstSource() {
        MGPreferenceManager preferences = MGPreferenceManager.getInstance();
        String first = preferences.getString("_key_first_source");
        if (TextUtils.isEmpty(first)) {
            first = ApkChannel.getChannel();
            preferences.putString2("_key_first_source", first);
        }
        return first;
    }

    /** The CPS source the app was installed through, or "". */
    public static String getCpsSource() {
        return ApkChannel.getCpsChannel();
    }

    public static String getSysInfo() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static boolean isDebugBuild() {
        return (ApplicationContextGetter.instance().get().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Whether the app's own process is in the foreground now (events report it as "active"). */
    public static boolean isAppInForeground() {
        Context context = ApplicationContextGetter.instance().get();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRelease() {
        return !isDebugBuild();
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContextGetter.instance().get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** The app's WeChat open platform id (the manifest's meta-data "key_weixin_id"), or null. */
    public static String getWeixinId() {
        return MetaDataReader.readMetaData("key_weixin_id");
    }

    /** The app's QQ open platform id (meta-data "key_qq_id"), or null. */
    public static String getQQId() {
        return MetaDataReader.readMetaData("key_qq_id");
    }

    /** The app's Weibo app key (meta-data "key_weibo_id"), or null. */
    public static String getWeiboId() {
        return MetaDataReader.readMetaData("key_weibo_id");
    }

    /** 0 none or unknown, 1 to 3 the mobile generation, 4 wifi. */
    public static int getNetworkType() {
        return com.brivazo.vegetaglass.DeviceInfo.getNetworkType(ApplicationContextGetter.instance().get());
    }
}
