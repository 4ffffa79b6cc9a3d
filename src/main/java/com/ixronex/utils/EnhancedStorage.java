/*
 * Every key is prefixed with DeviceInfo.getChannel, so a value stored under one channel is
 * invisible under another. Reads fill in the earlier layers from whichever later layer holds a
 * value. getStorageFile makes the file layer depend on storage permission.
 */
package com.ixronex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixronex.utils.FileUtils.MGJFileUtils;
import com.brivazo.mgpermission.PermissionManager;
import com.brivazo.mgpermission.PermissionRequest;
import com.brivazo.mgpermission.base.PermissionGroups;

import java.io.File;

/**
 * 持久化工具类
 * 同时写入系统设置、SharedPreferences 以及下载目录中的文件，读取时依次查找。
 */
public class EnhancedStorage {

    private static Context getAppContext() {
        return ApplicationContextGetter.instance().get();
    }

    private static ContentResolver getContentResolver() {
        return getAppContext().getContentResolver();
    }

    /**
     * Set on the first getStorageFile call, so the permission prompt is requested at most once per
     * process whatever its outcome.
     */
    private static boolean permissionRequested;

    /**
     * Returns null when storage permission is missing; this is checked right after the request,
     * whose callbacks do nothing. Otherwise the file sits in a dot-prefixed folder under the
     * public Downloads directory, created when needed.
     */
    public static File getStorageFile(String name) {
        PermissionRequest request = new PermissionRequest(new PermissionRequest.RequestCallback() {
            @Override
            public void onSuccessful() {

            }

            @Override
            public void onFailure() {

            }
        }, PermissionGroups.storagePermissions);

        if (!permissionRequested) {
            permissionRequested = true;
            request.request();
        }

        if (!PermissionManager.hasPermissions(PermissionGroups.storagePermissions)) {
            return null;
        }

        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String storageName = buildDirName();
        File mgjDir = new File(sdCard, storageName);
        if (!mgjDir.exists()) {
            mgjDir.mkdirs();
        }

        File storageFile = new File(mgjDir, name);
        return storageFile;
    }

    private static String buildKey(String key) {
        return DeviceInfo.getChannel() + "_" + key;
    }

    /**
     * Matches getStorageName plus a leading dot. Channel X gives .X_enhanced_storage for the
     * folder and X_enhanced_storage for the preference file.
     */
    private static String buildDirName() {
        return "." + DeviceInfo.getChannel() + "_enhanced_storage";
    }

    private static String getStorageName() {
        return DeviceInfo.getChannel() + "_enhanced_storage";
    }

    /**
     * A value found in SharedPreferences is copied into the system setting. A value found in the
     * file is copied into both. When all layers are empty, the file layer's result is returned.
     */
    public static String readStoredValue(String key) {
        String fullKey = buildKey(key);
        String value = getSystemSetting(fullKey);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        SharedPreferences sp = getAppContext().getSharedPreferences(getStorageName(), Context.MODE_PRIVATE);
        value = sp.getString(fullKey, "");

        if (!TextUtils.isEmpty(value)) {
            putSystemSetting(fullKey, value);
            return value;
        }

        File localFile = getStorageFile(fullKey);

        value = MGJFileUtils.readText(localFile);

        if (!TextUtils.isEmpty(value)) {
            putSystemSetting(fullKey, value);
            sp.edit().putString(fullKey, value).commit();
        }

        return value;
    }

    /**
     * Writes to all three layers in this order. The preference commit is synchronous, and a failed
     * system-setting write is swallowed, so the other two writes still run.
     */
    public static void writeStoredValue(String key, String value) {
        String fullKey = buildKey(key);
        putSystemSetting(fullKey, value);
        SharedPreferences sp = getAppContext().getSharedPreferences(getStorageName(), Context.MODE_PRIVATE);
        sp.edit().putString(fullKey, value).commit();
        File localFile = getStorageFile(fullKey);
        MGJFileUtils.writeText(value, localFile);
    }

    private static void putSystemSetting(String key, String value) {
        try {
            Settings.System.putString(getContentResolver(), key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null on any exception, which readStoredValue treats the same as an empty value.
     */
    private static String getSystemSetting(String key) {
        try {
            return Settings.System.getString(getContentResolver(), key);
        } catch (Exception e) {
            return null;
        }
    }
}
