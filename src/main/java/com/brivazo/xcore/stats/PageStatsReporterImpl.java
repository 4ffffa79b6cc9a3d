/*
 * Measures elapsed time and memory growth between paired start and end calls and sends them, along
 * with error reports, as tracked events. Each start stores a clock or used-memory reading in one
 * shared map under a fixed prefix plus the url. The matching end reads that reading back, and only
 * a positive difference from a nonzero start is reported. Error methods skip the map and send url,
 * code and message directly. Every event gets two fixed fields added before it goes to
 * EventTracker.
 */
package com.brivazo.xcore.stats;

import android.text.TextUtils;
import android.util.Log;

import com.ixronex.utils.ApplicationContextGetter;
import com.brivazo.analytics.report.EventTracker;
import com.brivazo.xcore.util.MemoryUtil;

import java.util.HashMap;

/*package*/
class PageStatsReporterImpl implements PageStatsReporter {

    /**
     * Holds both millisecond times and memory readings; end calls don't remove entries, and the
     * whole map is dropped once it passes 30 entries. Not synchronized.
     */
    private final HashMap<String, Long> timestamps = new HashMap<String, Long>();

    public PageStatsReporterImpl() {
    }

    @Override
    public void startPageLoadTimer(final String pageUrl) {
        // Empty urls record nothing, so a later end call for them finds no start and reports
        // nothing.
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }

        timestamps.put("startCalcPageLoadTime" + pageUrl, System.currentTimeMillis());
    }

    @Override
    public void endPageLoadTimer(final String url) {
        long endTime = System.currentTimeMillis();
        Long startTime = timestamps.get("startCalcPageLoadTime" + url);
        // A missing start becomes 0, which isValidInterval rejects. Example: start 1000 and end
        // 1250 report a time of 250.
        startTime = (startTime == null ? 0L : startTime);
        if (isValidInterval(startTime, endTime)) {
            long pageLoadTime = endTime - startTime;
            // Also logged for debugging under the XCoreStatics tag.
            Log.d("XCoreStatics", "pageLoadTime:" + pageLoadTime);
            HashMap<String, Object> params = new HashMap();
            params.put("time", pageLoadTime);
            params.put("url", url);
            reportEvent("032000003", params);
        }
    }

    @Override
    public void startPageMemory(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Stores used memory, not a time, under this key.
        timestamps.put("startCalcPageMemory" + url, MemoryUtil.getUsedMemory(ApplicationContextGetter.instance().get()));
    }

    @Override
    public void endPageMemory(final String url) {
        long endMemory = MemoryUtil.getUsedMemory(ApplicationContextGetter.instance().get());
        Long startMemory = timestamps.get("startCalcPageMemory" + url);
        startMemory = (startMemory == null ? 0L : startMemory);
        // Only growth is reported; if used memory dropped since the start, nothing is sent.
        if (isValidInterval(startMemory, endMemory)) {
            HashMap<String, Object> params = new HashMap();
            params.put("memory", endMemory - startMemory);
            params.put("url", url);
            reportEvent("032000008", params);
        }
    }

    @Override
    public void startV8Memory() {
        // V8 keys carry no url, so a second start overwrites the first and only one measurement
        // runs at a time.
        timestamps.put("startCalcV8Memory", MemoryUtil.getUsedMemory(ApplicationContextGetter.instance().get()));
    }

    @Override
    public void endV8Memory() {
        long endMemory = MemoryUtil.getUsedMemory(ApplicationContextGetter.instance().get());
        Long startMemory = timestamps.get("startCalcV8Memory");
        startMemory = (startMemory == null ? 0L : startMemory);
        if (isValidInterval(startMemory, endMemory)) {
            HashMap<String, Object> params = new HashMap();
            params.put("memory", endMemory - startMemory);
            reportEvent("032000001", params);
        }
    }

    @Override
    public void startV8InitTimer() {
        timestamps.put("startCalcV8InitTime", System.currentTimeMillis());
    }

    @Override
    public void endV8InitTimer() {
        long endTime = System.currentTimeMillis();
        Long startTime = timestamps.get("startCalcV8InitTime");
        startTime = (startTime == null ? 0L : startTime);
        if (isValidInterval(startTime, endTime)) {
            HashMap<String, Object> params = new HashMap();
            params.put("time", endTime - startTime);
            reportEvent("032000002", params);
        }
    }

    @Override
    public void startXcFileLoadTimer(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        timestamps.put("startCalcXcFileLoadTime" + url, System.currentTimeMillis());
    }

    @Override
    public void endXcFileLoadTimer(final String url) {
        long endTime = System.currentTimeMillis();
        Long startTime = timestamps.get("startCalcXcFileLoadTime" + url);
        startTime = (startTime == null ? 0L : startTime);
        if (isValidInterval(startTime, endTime)) {
            long pageLoadTime = endTime - startTime;
            HashMap<String, Object> params = new HashMap();
            params.put("time", pageLoadTime);
            params.put("url", url);
            reportEvent("032000004", params);
        }
    }

    @Override
    public void reportLoadError(final String url, final int code, final String description) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HashMap<String, Object> params = new HashMap();
        params.put("url", url);
        params.put("type",code);
        // Concatenation turns a null description into the text null rather than a null value.
        params.put("exception", "" + description);
        reportEvent("032000005", params);
    }

    @Override
    public void reportRenderError(String url, int errorCode, String description) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HashMap<String, Object> params = new HashMap();
        params.put("url", url);
        params.put("type", errorCode);
        // Unlike reportLoadError, a null description is stored as null.
        params.put("exception", description);
        reportEvent("032000006", params);
    }

    @Override
    public void reportException(String url, String msg) {
        // Both url and message must be nonempty, or the report is dropped.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(msg)){
            return;
        }
        HashMap<String, Object> params = new HashMap();
        params.put("exception", msg);
        params.put("url", url);
        reportEvent("032000010", params);
    }

    @Deprecated
    @Override
    public void reportException2(String url, String msg) {
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(msg)){
            return;
        }
        HashMap<String, Object> params = new HashMap();
        params.put("exception", msg);
        params.put("url", url);
        reportEvent("032000010", params);
    }

    @Override
    public void reportWarning(String url, int errorCode, String msg) {
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(msg)){
            return;
        }
        HashMap<String, Object> params = new HashMap();
        params.put("exception", msg);
        params.put("type", errorCode);
        params.put("url", url);
        reportEvent("032000009", params);
    }

    @Override
    public void reportResourceError(String url, int errorCode, String description) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HashMap<String, Object> params = new HashMap();
        // Only url and code are sent; the description is not part of this event.
        params.put("url", url);
        params.put("type", errorCode);
        reportEvent("032000007", params);
    }

    private boolean isValidInterval(long methodBegin, long methodEnd) {
        // Clearing happens after the caller has read its start value, so the current report still
        // goes out, but starts still waiting for their end calls are lost.
        if(timestamps.size() > 30) {
            timestamps.clear();
        }
        // Equal start and end values also fail, so a zero-length interval isn't reported.
        return methodBegin > 0 && methodEnd > 0 && (methodEnd - methodBegin) > 0;
    }

    private void reportEvent(String eventId, HashMap<String, Object> info) {
        // Mutates the caller's map, so every event carries these two fields.
        info.put("XCORE_VERSION", 3);
        info.put("XCORE_API_LEVEL", 9);
        EventTracker.getInstance().trackEvent(eventId, info);
    }
}
