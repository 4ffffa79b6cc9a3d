/*
 * Collects millisecond timestamps for the phases of one network request, then builds an info map
 * and, for legacy-stack requests, forwards it to the analytics event tracker. Callers set
 * identifiers and cookie fields, call each markXxxStart/markXxxEnd pair around the matching phase,
 * hand over the network event through onNetStatEvent, and call finishAndReport last. Every mark
 * reads nowMillis, so timestamps from one instance are meaningful only as differences between each
 * other.
 */
package com.brivazo.mwpsdk.statistics;

import com.brivazo.analytics.report.EventTracker;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.request.NetStatEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public class Statistics {

    private String bizCode;
    private String endpoint;
    private String traceId;

    /**
     * Only whether these are null is read: finishAndReport turns a non-null value into a "true"
     * flag, and the cookie text itself never goes into the report.
     */
    public String requestCookie;
    public String responseCookie;
    private boolean apiSuccess = false;

    private long sendStart;
    private long sendEnd;
    private long sendDuration;

    private long receiveStart;
    private long receiveEnd;
    private long receiveDuration;

    private long connectStart;
    private long connectEnd;
    private long connectDuration;

    private long requestStart;
    private long requestEnd;
    private long requestDuration;

    private long parseStart;
    private long parseEnd;
    private long parseDuration;

    private long dispatched;

    private long headerStart;
    private long headerEnd;
    private long headerDuration;

    private long signStart;
    private long signEnd;
    private long signDuration;

    private long totalStart;
    private long totalEnd;
    private long totalDuration;

    /**
     * Stays null until onNetStatEvent is called; without it finishAndReport builds the map but
     * reports nothing.
     */
    private NetStatEvent netStatEvent;

    public void setApiSuccess(boolean apiSuccess) {
        this.apiSuccess = apiSuccess;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public NetStatEvent getNetStatEvent() {
        return netStatEvent;
    }

    public void onNetStatEvent(NetStatEvent nse) {
        this.netStatEvent = nse;
    }

    public void markSendStart() {
        sendStart = nowMillis();
    }

    public void markSendEnd() {
        sendEnd = nowMillis();
    }

    public void markReceiveStart() {
        receiveStart = nowMillis();
    }

    public void markReceiveEnd() {
        receiveEnd = nowMillis();
    }

    public void markConnectStart() {
        connectStart = nowMillis();
    }

    public void markConnectEnd() {
        connectEnd = nowMillis();
    }

    public void markRequestStart() {
        requestStart = nowMillis();
    }

    public void markRequestEnd() {
        requestEnd = nowMillis();
    }

    public void markDispatched() {
        dispatched = nowMillis();
    }

    public void markHeaderStart() {
        headerStart = nowMillis();
    }

    public void markHeaderEnd() {
        headerEnd = nowMillis();
    }

    public void markSignStart() {
        signStart = nowMillis();
    }

    public void markSignEnd() {
        signEnd = nowMillis();
    }

    public void markParseStart() {
        parseStart = nowMillis();
    }

    public void markParseEnd() {
        parseEnd = nowMillis();
    }

    public void markTotalStart() {
        totalStart = nowMillis();
    }

    public void markTotalEnd() {
        totalEnd = nowMillis();
    }

    public void finishAndReport() {
        // Each duration is end minus start of the same phase, e.g. send marked at 1000 and 1250
        // gives 250; a mark that was never set stays 0, so an end-only phase yields the raw end
        // timestamp.
        connectDuration = connectEnd - connectStart;
        requestDuration = requestEnd - requestStart;
        sendDuration = sendEnd - sendStart;
        receiveDuration = receiveEnd - receiveStart;
        parseDuration = parseEnd - parseStart;
        headerDuration = headerEnd - headerStart;
        signDuration = signEnd - signStart;
        totalDuration = totalEnd - totalStart;

        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("mwpAppkey", EasyRemote.getMState().getAppkey());
        info.put("caller", "mwp");
        info.put("traceId", traceId);
        // Nested map of presence flags, added as mwp_detail only when at least one cookie field
        // was set, so the key is absent rather than empty.
        Map<String, String> detail = new LinkedHashMap<>();
        if (requestCookie != null) {
            detail.put("mw-cookie", "true");
        }
        if (responseCookie != null) {
            detail.put("mw-set-cookie", "true");
        }
        if (!detail.isEmpty()) {
            info.put("mwp_detail", detail);
        }
        if (netStatEvent != null) {
            // putAll runs after the base entries, so any key of the same name in the event map
            // replaces the value put above, such as traceId.
            info.putAll(netStatEvent.toMap());
            reportToAnalytics(info);
        }
    }

    private void reportToAnalytics(Map<String, Object> info) {
        // Only the LEGACY stack reaches the tracker; MWCS and any other stack value return without
        // reporting. The duration passed comes from the event's own responseStart minus
        // requestStart, and the sizes are cast from long to int, keeping only the low 32 bits of
        // larger values.
        if (netStatEvent.getNetStack() == NetStack.LEGACY) {
            EventTracker.getInstance().trackRequest(netStatEvent.getUrl(),
                    netStatEvent.getResponseStart() - netStatEvent.getRequestStart(),
                    netStatEvent.getHttpCode(),
                    (int) netStatEvent.getRequestSize(),
                    (int) netStatEvent.getResponseSize(),
                    getBizCode(),
                    info);
        } else if (netStatEvent.getNetStack() == NetStack.MWCS) {
            // MWCS requests are not reported
        }
    }

    /**
     * Based on System.nanoTime, a monotonic clock unrelated to wall time, so values only make
     * sense as differences; integer division truncates, e.g. 5_000_900_000 ns becomes 5000.
     */
    public static long nowMillis() {
        return System.nanoTime() / (1000 * 1000);
    }

    @Override
    public String toString() {
        return "Statistics{" +
                "bizCode='" + bizCode + '\'' +
                ", traceId='" + traceId + '\'' +
                ", isApiSuccess=" + apiSuccess +
                '}';
    }


}
