/*
 * Singleton carrying crash-report settings fixed at construction. Only getters are exposed, so
 * callers read the constructor's defaults. debugMode comes from the app's debuggable flag through
 * AppEnvironment, so the provider must be set before the first getInstance for that flag to be
 * seen.
 */
package com.brivazo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.brivazo.commanager.service.MGService;

public class CrashReportConfig extends MGService {

    private static CrashReportConfig instance;
    private boolean initialized;

    private boolean captureEnabled;
    private boolean reportEnabled;
    private boolean uploadOnWifi;
    private long maxLogSize;
    private long timeoutMillis;
    private String reportUrl;
    private String versionFilter;
    private String extraInfo;
    private boolean debugMode;

    public static CrashReportConfig getInstance() {
        if (instance == null) {
            synchronized (CrashReportConfig.class) {
                if (instance == null) {
                    instance = new CrashReportConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Defaults: capture and reporting on, upload not limited to Wi-Fi, a max log size of 1024 and
     * a timeout of 10000 ms.
     */
    private CrashReportConfig() {
        captureEnabled = true;
        reportEnabled = true;
        uploadOnWifi = false;
        maxLogSize = 1024;
        timeoutMillis = 10000;
        reportUrl = "http://www.shop.example/mobile/crash_log/android";
        versionFilter = "-1";
        extraInfo = "";

        Context ctx = AppEnvironment.getInstance().getContext();
        // Without a context, debugMode stays false for the lifetime of the singleton.
        if (ctx != null) {
            debugMode = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public boolean isUploadOnWifi() {
        return uploadOnWifi;
    }

    public long getMaxLogSize() {
        return maxLogSize;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getVersionFilter() {
        return versionFilter;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
