package com.brivazo.mgacra.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.brivazo.mgacra.sender.ReportSender;
import com.brivazo.mgacra.utils.AcraUtils;

/**
 * Builds a report at the moment of the crash: the crash text, the app and device fields, and a
 * copy of the user and session values MGACRA was given (ReportSender's uid, uname, hotfix,
 * startTime and customParameters), so a report sent on a later start still carries them.
 */
public class CrashReportDataFactory {

    private static CrashReportDataFactory sFactory;

    private CrashReportDataFactory() {
    }

    public static CrashReportDataFactory instance() {
        if (sFactory == null) {
            synchronized (CrashReportDataFactory.class) {
                if (sFactory == null) {
                    sFactory = new CrashReportDataFactory();
                }
            }
        }
        return sFactory;
    }

    /**
     * @param crash the stack, trace or dump content
     * @param map the native map content, or null
     */
    public CrashReportData createReportData(Context context, String crash, String map,
            int crashType, int crashSubType) {
        CrashReportData data = new CrashReportData(crashType, crashSubType);
        data.put(CrashReportData.CRASH, crash);
        if (map != null) {
            data.put("map", map);
        }
        data.put("crashTime", System.currentTimeMillis());

        // A null context (handler installed before init) leaves out the app fields.
        if (context != null) {
            data.put("packageName", context.getPackageName());
            data.put("processName", AcraUtils.getIntance().getProcessName(context));
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                data.put("versionName", info.versionName);
                data.put("versionCode", info.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.put("deviceId", AcraUtils.getIntance().getDeviceId(context));
        }
        data.put("brand", Build.BRAND);
        data.put("model", Build.MODEL);
        data.put("osVersion", Build.VERSION.RELEASE);
        data.put("sdkInt", Build.VERSION.SDK_INT);

        CrashReportData.Extra extra = data.getExtra();
        extra.uid = ReportSender.uid;
        extra.uname = ReportSender.uname;
        extra.hotfix = ReportSender.hotfix;
        extra.startTime = ReportSender.startTime;
        extra.customParameters.putAll(ReportSender.customParameters);
        return data;
    }
}
