package com.brivazo.mgacra.sender;

import com.brivazo.mgacra.collector.CrashReportData;

import java.io.IOException;

/**
 * Uploads one report. Returning normally means the server took it; a failure throws.
 */
public interface CrashSender {

    void send(CrashReportData data) throws IOException;
}
