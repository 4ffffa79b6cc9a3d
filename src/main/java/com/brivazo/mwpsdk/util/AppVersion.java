/*
 * Reads the host app's version code through the saved context's package manager.
 */
package com.brivazo.mwpsdk.util;

import android.content.pm.PackageInfo;

public class AppVersion {

    public static int getVersionCode() {
        // Stays -1 when any step throws, including when no context has been saved yet, because
        // every Throwable is swallowed.
        int versionCode = -1;
        try {
            String packageName = ContextHolder.getContext().getPackageName();
            PackageInfo packageInfo = ContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Throwable ex) {
            //ignore
        }

        return versionCode;
    }
}
