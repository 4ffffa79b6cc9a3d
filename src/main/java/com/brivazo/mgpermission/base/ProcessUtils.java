/*
 * Tells whether code runs in the app's main process, the one named after the package. The process
 * name is read through ReflectionHelper from the framework's ActivityThread, with a fallback to
 * the ActivityManager list matched by pid. It is cached with the package name from
 * PermissionManager, which must be initialised first.
 */
package com.brivazo.mgpermission.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.brivazo.mgpermission.PermissionManager;

import java.util.List;

public class ProcessUtils {

    private static String cachedProcessName;
    private static String cachedPackageName;

    public static boolean isMainProcess() {
        // An empty result from both lookups is not cached, so the lookup repeats on later calls
        // and the check returns false meanwhile.
        if (TextUtils.isEmpty(cachedProcessName) || TextUtils.isEmpty(cachedPackageName)) {
            cachedProcessName = getCurrentProcessName();
            cachedPackageName = PermissionManager.getContext().getPackageName();
        }
        return cachedProcessName.equals(cachedPackageName);
    }

    private static String getCurrentProcessName() {
        String currentProcessName = "";
        try {
            Object activityThread = ReflectionHelper.getInstance().invokeStatic("android.app.ActivityThread", "currentActivityThread",
                    new Class[]{}, new Object[]{});
            currentProcessName = (String) ReflectionHelper.getInstance().invokeInstance("getProcessName", activityThread,
                    new Class[]{}, new Object[]{});
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(currentProcessName)) {
            currentProcessName = getProcessNameFromManager();
        }

        return currentProcessName;
    }

    private static String getProcessNameFromManager() {
        String currentProcessName = "";
        Context context = PermissionManager.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return currentProcessName;
        }

        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList == null) {
            return currentProcessName;
        }

        // Finds this process's entry by pid; no match leaves the name empty.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
                break;
            }
        }

        return currentProcessName;
    }
}
