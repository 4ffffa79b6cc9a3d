package com.brivazo.mgacra.listeners;

import com.brivazo.mgacra.collector.CrashReportData;

/**
 * A host's listener, registered with MGACRA.addAcraCallback. crashType and crashSubType are the
 * report kinds MGACRA uses: 0/0 uncaught Java crash, 0/1 native crash, 1/0 caught crash, 2/0
 * stack, 2/2 ANR.
 */
public interface AcraCallback {

    void onAcraCrash(int crashType, int crashSubType, Throwable e, int crashA, int crashB);

    void onAcraCrashDataHandle(int sendReportType, int crashType, CrashReportData data);

    void onAcraCrashSendSuccessed(int sendReportType, int crashType, CrashReportData data);

    void onAcraCrashSendFailed(int sendReportType, int crashType, CrashReportData data, String msg);
}
