/*
 * Turns tracking entries into AnalyticsEvent records and hands each one to AnalyticsManager.
 * dispatch picks a report method by event type. Each method builds an event with a type code and a
 * short kind string, adds time, network, uid, foreground state and entry fields, then merges the
 * base parameters gathered once at construction. The common-params map of the incoming entry is
 * changed in place: some keys are removed to become top-level extras, and what remains, plus any
 * added fields, is sent as "ext". Timestamps come from getCurrentTime, which depends on the clock
 * pair captured in initBaseParams.
 */
package com.brivazo.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ixronex.utils.ApkChannel;
import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.brivazo.analytics.AnalyticsEvent;
import com.brivazo.analytics.AnalyticsManager;
import com.brivazo.track.TrackSession;
import com.brivazo.vegetaglass.ApiLogEntry;
import com.brivazo.vegetaglass.BaseEvent2;
import com.brivazo.vegetaglass.ClientLog;
import com.brivazo.vegetaglass.EventType;
import com.brivazo.vegetaglass.PageLogEntry;
import com.brivazo.vegetaglass.PioLogEntry;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsCollector {

    /**
     * Keys the collector fills itself: six through baseParams and four as event extras.
     * validateKeys rejects an entry whose ext carries any of them with a non-null value.
     */
    static final String[] reservedKeys = {
            "_channel",
            "new_did",
            "deviceName",
            "os_ver",
            "root",
            "provider",
            "eid",
            "tid-token",
            "firstIn",
            "ioFlag"
    };

    /**
     * elapsedRealtime reading taken in initBaseParams at the same moment as startWallTimeMillis;
     * together they anchor getCurrentTime.
     */
    private long elapsedBaseMillis;
    private long startWallTimeMillis;

    /**
     * Field initializers run before the constructor body, so the device id is read before
     * initBaseParams runs.
     */
    String deviceId = MGInfo.getDid();
    Map<String, Object> baseParams = new HashMap<>();

    int pageCount = 0;

    boolean enabled = true;

    /**
     * System.nanoTime() of the last inbound page in-out event, 0 until the first one. Only
     * reportPageInOut writes it.
     */
    long lastNanoTime = 0;

    private AnalyticsCollector() {
        initBaseParams();
    }

    /**
     * The holder class defers creation until the first getInstance call, and JVM class
     * initialization makes that single creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final AnalyticsCollector INSTANCE = new AnalyticsCollector();
    }

    public static AnalyticsCollector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Custom events split on the entry class: PioLogEntry goes to the page in-out report, anything
     * else to the custom report. The casts rely on Page, SocketNet and NetWork events being
     * carried by the matching entry class. Any other event type is dropped without a report.
     */
    public void dispatch(BaseEvent2 event) {
        if (event.getEventType() == EventType.Custom) {
            if (event instanceof PioLogEntry) {
                reportPageInOut((PioLogEntry) event);
            } else {
                reportCustom(event);
            }
        } else if (event.getEventType() == EventType.Page) {
            reportPage((PageLogEntry) event);
        } else if (event.getEventType() == EventType.SocketNet) {
            reportSocket((ApiLogEntry) event);
        } else if (event.getEventType() == EventType.NetWork) {
            reportNetwork((ClientLog) event);
        }
    }

    /**
     * 页面事件
     */
    void reportPage(PageLogEntry pageEntry) {
        // Type code 5, kind "p"; page events always report eid "0".
        AnalyticsEvent event = new AnalyticsEvent(deviceId, 5, "p");
        event.putExtra("eid", "0");
        event.putExtra("time", getCurrentTime());
        event.putExtra("network", MGInfo.getNetworkType());

        String uid = AppEnvironment.getInstance().getChannel();
        event.putExtra("uid", uid == null ? "" : uid);
        String url = pageEntry.getAction();
        // Newlines and tabs are stripped so the url stays on one line.
        url = url.replace("\n", "").replace("\t", "");

        event.putExtra("active", MGInfo.isAppInForeground() ? 1 : 0);
        // Removing tid-token and the ptp_ keys before the map is sent as ext keeps them from
        // appearing twice. It also keeps tid-token from tripping validateKeys.
        event.putExtra("tid-token", pageEntry.getCommonParams().remove("tid-token"));
        event.putExtra("url", url);
        event.putExtra("refer", pageEntry.getCategory().replace("\n", "").replace("\t", ""));


        Object ptp_cnt = pageEntry.getCommonParams().remove("ptp_cnt");
        Object ptp_url = pageEntry.getCommonParams().remove("ptp_url");
        Object ptp_ref = pageEntry.getCommonParams().remove("ptp_ref");

        event.putExtra("ptp_cnt", ptp_cnt);
        event.putExtra("ptp_url", ptp_url);
        event.putExtra("ptp_ref", ptp_ref);

        // This is the same map object the entry holds, minus the removed keys.
        Map<String, Object> ext = pageEntry.getCommonParams();
        event.putExtra("ext", ext);

        // Runs after the removals, so only keys left in ext are checked. With logging on, a
        // reserved key throws before anything is tracked.
        validateKeys(ext);
        event.putAllExt(baseParams);
        AnalyticsManager.getInstance().track(event);
    }

    /**
     * 自定义事件
     */
    void reportCustom(BaseEvent2 customEvent) {

        // Entries that fail isValid are sent with type code 10 instead of 5, under the same kind
        // "e".
        int pagetype = 5;
        if (!customEvent.isValid()) {
            pagetype = 10;
        }
        AnalyticsEvent event = new AnalyticsEvent(deviceId, pagetype, "e");
        // eventid is read with get, not removed, so it is sent as eid and also stays inside ext.
        String eventid = (String) customEvent.getCommonParams().get("eventid");

        event.putExtra("time", getCurrentTime());
        event.putExtra("network", MGInfo.getNetworkType());

        String uid = AppEnvironment.getInstance().getChannel();
        event.putExtra("uid", uid == null ? "" : uid);
        String url = customEvent.getAction();
        url = url.replace("\n", "").replace("\t", "");

        event.putExtra("active", MGInfo.isAppInForeground() ? 1 : 0);
        event.putExtra("eid", eventid);
        event.putExtra("tid-token", customEvent.getCommonParams().remove("tid-token"));
        event.putExtra("url", url);
        event.putExtra("refer", customEvent.getCategory().replace("\n", "").replace("\t", ""));

        Object ptp_cnt = customEvent.getCommonParams().remove("ptp_cnt");
        Object ptp_url = customEvent.getCommonParams().remove("ptp_url");
        Object ptp_ref = customEvent.getCommonParams().remove("ptp_ref");

        event.putExtra("ptp_cnt", ptp_cnt);
        event.putExtra("ptp_url", ptp_url);
        event.putExtra("ptp_ref", ptp_ref);

        Map<String, Object> ext = customEvent.getCommonParams();
        event.putExtra("ext", ext);

        validateKeys(ext);
        event.putAllExt(baseParams);
        AnalyticsManager.getInstance().track(event);
    }

    /**
     * 页面进出事件
     */
    void reportPageInOut(PioLogEntry pioEntry) {
        AnalyticsEvent event = new AnalyticsEvent(deviceId, 5, "pio");
        String ioFlag = pioEntry.inbound ? "i" : "o";
        int firstIn = pioEntry.firstIn ? 1 : 0;
        Object inId = pioEntry.getCommonParams().remove("in_id");

        event.putExtra("time", getCurrentTime());
        event.putExtra("network", MGInfo.getNetworkType());

        String uid = AppEnvironment.getInstance().getChannel();
        event.putExtra("uid", uid == null ? "" : uid);
        String url = pioEntry.getAction();
        url = url.replace("\n", "").replace("\t", "");

        String ptp_cnt = "";
        String ptp_url = "";
        String ptp_ref = "";

        // Only a first inbound event carries the TrackSession record, channel and referrer. Every
        // other page in-out event sends empty ptp strings.
        if ("i".equals(ioFlag) && 1 == firstIn) {
            ptp_cnt = TrackSession.getInstance().getRecordString();
            ptp_url = TrackSession.getInstance().getChannel();
            ptp_ref = TrackSession.getInstance().getReferrer();
        }

        event.putExtra("ioFlag", ioFlag);
        event.putExtra("firstIn", firstIn);
        event.putExtra("in_id", inId);

        event.putExtra("active", MGInfo.isAppInForeground() ? 1 : 0);
        event.putExtra("eid", "0");
        event.putExtra("tid-token", pioEntry.getCommonParams().remove("tid-token"));
        event.putExtra("url", url);

        // refer comes from the referUrl param, not from the category as in the other reports. A
        // missing value becomes "", and referUrl itself stays in ext.
        Object referUrl = pioEntry.getCommonParams().get("referUrl");
        referUrl = referUrl == null ? "" : referUrl.toString();

        event.putExtra("refer", ((String) referUrl).replace("\n", "").replace("\t", ""));

        event.putExtra("ptp_cnt", ptp_cnt);
        event.putExtra("ptp_url", ptp_url);
        event.putExtra("ptp_ref", ptp_ref);

        Map<String, Object> ext = pioEntry.getCommonParams();
        // Inbound events chain timestamps: sys_ref_e is the previous inbound nanoTime and
        // sys_cur_e the new one. For example, a first inbound event sends 0 and 500, and the next
        // inbound sends 500 and its own reading, say 900. Outbound events leave lastNanoTime
        // unchanged.
        if ("i".equals(ioFlag)) {
            ext.put("sys_ref_e", lastNanoTime);
            lastNanoTime = System.nanoTime();
            ext.put("sys_cur_e", lastNanoTime);
        }

        event.putExtra("ext", ext);
        validateKeys(ext);
        event.putAllExt(baseParams);
        AnalyticsManager.getInstance().track(event);
    }

    public void reportNetwork(ClientLog clientLog) {
        // Type code 15, kind "n". Unlike the page and custom reports, this one skips validateKeys.
        AnalyticsEvent event = new AnalyticsEvent(deviceId, 15, "n");
        String uid = AppEnvironment.getInstance().getChannel();
        event.putExtra("uid", uid == null ? "" : uid);
        // An empty tag falls back to the counter as text; for example, tag "" with counter 7 gives
        // bizCode "7".
        String tag = TextUtils.isEmpty(clientLog.tag) ? String.valueOf(clientLog.counter) : clientLog.tag;
        event.putExtra("time", getCurrentTime());
        event.putExtra("network", MGInfo.getNetworkType());
        event.putExtra("tid-token", clientLog.getCommonParams().remove("tid-token"));
        event.putExtra("active", MGInfo.isAppInForeground() ? 1 : 0);
        // The log's fields are written into its own common-params map under the report's key
        // names, overwriting any keys of the same name, and that map becomes ext.
        clientLog.getCommonParams().put("error", clientLog.error);
        clientLog.getCommonParams().put("requestPath", clientLog.page == null ? "" : clientLog.page);
        clientLog.getCommonParams().put("requestCostTime", clientLog.size);
        clientLog.getCommonParams().put("httpCode", clientLog.code);
        clientLog.getCommonParams().put("requestSize", clientLog.sequence);
        clientLog.getCommonParams().put("responseSize", clientLog.retries);
        clientLog.getCommonParams().put("bizCode", tag);
        event.putExtra("ext", clientLog.getCommonParams());
        event.putAllExt(baseParams);
        AnalyticsManager.getInstance().track(event);
    }

    public void reportSocket(ApiLogEntry apiEntry) {
        // Same layout as reportNetwork, with kind "s" and serverip and apiver added to ext.
        AnalyticsEvent event = new AnalyticsEvent(deviceId, 15, "s");

        String tag = TextUtils.isEmpty(apiEntry.tag) ? String.valueOf(apiEntry.counter) : apiEntry.tag;
        String uid = AppEnvironment.getInstance().getChannel();
        event.putExtra("uid", uid == null ? "" : uid);

        event.putExtra("time", getCurrentTime());
        event.putExtra("network", MGInfo.getNetworkType());
        event.putExtra("tid-token", apiEntry.getCommonParams().remove("tid-token"));

        event.putExtra("active", MGInfo.isAppInForeground() ? 1 : 0);
        apiEntry.getCommonParams().put("serverip", apiEntry.serverIp);
        apiEntry.getCommonParams().put("apiver", apiEntry.apiVersion);
        apiEntry.getCommonParams().put("error", apiEntry.error);
        apiEntry.getCommonParams().put("requestPath", apiEntry.page == null ? "" : apiEntry.page);
        apiEntry.getCommonParams().put("requestCostTime", apiEntry.size);
        apiEntry.getCommonParams().put("httpCode", apiEntry.code);
        apiEntry.getCommonParams().put("requestSize", apiEntry.sequence);
        apiEntry.getCommonParams().put("responseSize", apiEntry.retries);
        apiEntry.getCommonParams().put("bizCode", tag);
        event.putExtra("ext", apiEntry.getCommonParams());
        event.putAllExt(baseParams);
        AnalyticsManager.getInstance().track(event);
    }

    /**
     * Runs once from the constructor, so these values are a snapshot for the singleton's lifetime
     * and are merged into every event.
     */
    void initBaseParams() {
        String did = MGInfo.getStoredDid();
        String appVer = MGInfo.getVersionNameCached();
        String channelId = ApkChannel.getChannel();
        startWallTimeMillis = System.currentTimeMillis();//毫秒值代表的是从格林尼治时间1970年1月1日00:00:00这一刻到现在的毫秒数
        elapsedBaseMillis = SystemClock.elapsedRealtime();//开机到现在经过的毫秒数，包括CPU在睡眠（deep sleep）状态的时间，时钟基准不受时间调整影响
        String devicename = MGInfo.getSysInfo();
        String osver = MGInfo.getOsVersion();
        // root is 1 when MGInfo.isDebugBuild() returns true.
        int isroot = MGInfo.isDebugBuild() ? 1 : 0;

        String provider = MGInfo.getSimOperator(ApplicationContextGetter.instance().get());
        baseParams.put("ver", appVer);
        baseParams.put("_channel", channelId);

        baseParams.put("new_did", did);
        baseParams.put("deviceName", devicename);
        baseParams.put("os_ver", osver);
        baseParams.put("root", isroot);
        baseParams.put("provider", provider);
        baseParams.put("launchTime", startWallTimeMillis);
    }

    private long getCurrentTime() {
        // Elapsed realtime keeps counting through sleep and ignores wall-clock changes, so the
        // result is the start wall time plus the real time since. Example: a start of 1,000,000 ms
        // with base 5,000 and a later reading of 8,000 gives 1,003,000, even if the device clock
        // was changed in between.
        long timeDiff = SystemClock.elapsedRealtime() - elapsedBaseMillis;//这里可以确保前后差值的时间差是相对可靠的
        return startWallTimeMillis + timeDiff;
    }

    void validateKeys(Map<String, Object> ext) {
        // The check runs only while LogUtils.enabled is true; otherwise reserved keys pass through
        // unchecked.
        if (LogUtils.enabled) {
            for (String key : reservedKeys) {
                if (ext.get(key) != null) {
                    throw new RuntimeException("打点用了不该用的key key => " + key);
                }
            }
        }
    }

}
