package com.brivazo.mgacra.listeners;

import com.brivazo.mgacra.collector.CrashReportData;

/**
 * The one listener MGACRA hands to its own parts (the crash handler, the sender and the native
 * side); MGACRA's proxy passes each call on to every registered AcraCallback.
 */
public interface AcraCallbackProxy {

    void onAcraProxyCrash(int crashType, int crashSubType, Throwable e, int crashA, int crashB);

    void onAcraProxyCrashDataHandle(int sendReportType, int crashType, CrashReportData data);

    void onAcraProxyCrashSendSuccessed(int sendReportType, int crashType, CrashReportData data);

    void onAcraProxyCrashSendFailed(int sendReportType, int crashType, CrashReportData data, String msg);
}
