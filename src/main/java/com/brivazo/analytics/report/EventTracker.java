/*
 * Builds analytics events for custom events, page views, page entries and exits, and network
 * requests, and hands them to AnalyticsManager, or in one case to TextLogger. Each track method
 * creates an AnalyticsEvent with AppConfig's app key and adds common fields, page data from
 * PageContext and session data from TrackSession. It then merges caller extras through
 * attachExtras and finally AppConfig's baseParams. Within this class, only trackPageEntry advances
 * the timing pair and the PageContext pageRefer chain that trackEvent and trackPageExit later
 * read. The singleton's state is plain fields with no locking.
 */
package com.brivazo.analytics.report;

import com.ixronex.utils.MGInfo;
import com.brivazo.analytics.AnalyticsEvent;
import com.brivazo.analytics.AnalyticsManager;
import com.brivazo.analytics.TextLogger;
import com.brivazo.track.TrackSession;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /**
     * Times in milliseconds of the latest page entry and the one before it; both stay 0 until
     * trackPageEntry runs.
     */
    long curEventTime = 0;
    long prevEventTime = 0;

    private EventTracker() {
    }

    private static class Holder {
        private static final EventTracker instance = new EventTracker();
    }

    public static EventTracker getInstance() {
        return Holder.instance;
    }

    public void trackEvent(String eventId, Map<String, Object> extras) {
        trackEvent(eventId, extras, false);
    }

    /**
     * isBuury only changes the second AnalyticsEvent argument, 5 when true and 10 otherwise. A
     * non-null extras map from the caller is changed in place, because sys_ref_e and sys_cur_e are
     * added to it.
     */
    public void trackEvent(String eventId, Map<String, Object> extras, boolean isBuury) {
        AnalyticsEvent event;
        if (isBuury) {
            event = new AnalyticsEvent(AppConfig.getInstance().appKey, 5, "e");
        } else {
            event = new AnalyticsEvent(AppConfig.getInstance().appKey, 10, "e");
        }
        event.putExtra("eid", eventId);
        fillCommonFields(event);

        event.putExtra("url", PageContext.getInstance().currentUrl);
        event.putExtra("refer", PageContext.getInstance().referUrl);

        if (null == extras) {
            extras = new HashMap<String, Object>();
        }

        // ptp_cnt_c and ptp_cnt_d must be Strings or absent; any other type makes this cast throw
        // ClassCastException.
        String ptp_cnt = TrackSession.getInstance().buildRecord((String) extras.get("ptp_cnt_c"), (String) extras.get("ptp_cnt_d"));
        event.putExtra("ptp_cnt", ptp_cnt);
        event.putExtra("ptp_url", TrackSession.getInstance().getChannel());
        event.putExtra("ptp_ref", TrackSession.getInstance().getReferrer());

        // These are the last two page-entry times, and trackEvent does not update them. Example:
        // entries at 1000 and 5000 make later events report sys_ref_e 1000 and sys_cur_e 5000.
        extras.put("sys_ref_e", prevEventTime);
        extras.put("sys_cur_e", curEventTime);

        attachExtras(event, extras);

        // Base params are added last, after ext has been built.
        event.putAllExt(AppConfig.getInstance().baseParams);

        AnalyticsManager.getInstance().track(event);
    }

    /**
     * Unlike trackEvent, this writes the event to TextLogger instead of AnalyticsManager and
     * passes 0 as the second argument. It also reads the existing record string rather than
     * building one, and adds no sys_ref_e or sys_cur_e.
     */
    public void trackEventNow(String eventId, Map<String, Object> extras) {
        AnalyticsEvent event;

        event = new AnalyticsEvent(AppConfig.getInstance().appKey, 0, "e");

        event.putExtra("eid", eventId);
        fillCommonFields(event);

        event.putExtra("url", PageContext.getInstance().currentUrl);
        event.putExtra("refer", PageContext.getInstance().referUrl);

        String ptp_cnt = TrackSession.getInstance().getRecordString();
        event.putExtra("ptp_cnt", ptp_cnt);
        event.putExtra("ptp_url", TrackSession.getInstance().getChannel());
        event.putExtra("ptp_ref", TrackSession.getInstance().getReferrer());

        if (null == extras) {
            extras = new HashMap<String, Object>();
        }

        attachExtras(event, extras);

        event.putAllExt(AppConfig.getInstance().baseParams);

        TextLogger.getInstance().log(event);
    }

    public void trackPageViewSimple(String currentUrl, Map<String, Object> extras) {
        trackPageView(currentUrl, null, extras);
    }

    public void trackPageView(String currentUrl, String referUrl, Map<String, Object> extras) {
        AnalyticsEvent event = new AnalyticsEvent(AppConfig.getInstance().appKey, 5, "p");
        event.putExtra("eid", "0");
        fillCommonFields(event);

        event.putExtra("url", currentUrl);

        // A null refer falls back to the page that was current before this view. This read must
        // come before updateCurrentPage below replaces it.
        if (referUrl == null) {
            referUrl = PageContext.getInstance().currentUrl;
        }

        event.putExtra("refer", referUrl);

        String ptp_cnt = TrackSession.getInstance().getRecordString();
        event.putExtra("ptp_cnt", ptp_cnt);
        event.putExtra("ptp_url", TrackSession.getInstance().getChannel());
        event.putExtra("ptp_ref", TrackSession.getInstance().getReferrer());

        attachExtras(event, extras);

        event.putAllExt(AppConfig.getInstance().baseParams);

        // PageContext is updated only after the event fields are filled, so url and refer describe
        // this view; PageContext ignores a repeated view of the same url.
        PageContext.getInstance().updateCurrentPage(currentUrl, referUrl);
        AnalyticsManager.getInstance().track(event);
    }

    /**
     * pageName must not be null. Newlines and tabs are removed before it is used as url and stored
     * as pageRefer.
     */
    public void trackPageEntry(String pageName, int firstIn, long inId, Map<String, Object> extras) {
        AnalyticsEvent event = new AnalyticsEvent(AppConfig.getInstance().appKey, 5, "pio");

        pageName = pageName.replace("\n", "").replace("\t", "");
        event.putExtra("eid", 0);
        event.putExtra("url", pageName);
        event.putExtra("firstIn", firstIn);
        event.putExtra("in_id", inId);

        event.putExtra("url", pageName);
        event.putExtra("ioFlag", "i");

        event.putExtra("refer", PageContext.getInstance().pageRefer);

        String ptp_cnt = "", ptp_url = "", ptp_ref = "";
        // Session values are attached only on a first entry (firstIn 1); other entries send empty
        // strings.
        if (1 == firstIn) {
            ptp_cnt = TrackSession.getInstance().getRecordString();
            ptp_url = TrackSession.getInstance().getChannel();
            ptp_ref = TrackSession.getInstance().getReferrer();
        }

        event.putExtra("ptp_cnt", ptp_cnt);
        event.putExtra("ptp_url", ptp_url);
        event.putExtra("ptp_ref", ptp_ref);

        if (null == extras) {
            extras = new HashMap<String, Object>();
        }

        // Rotates the timing pair: the old current time becomes sys_ref_e and prevEventTime, and
        // now becomes the new current time.
        extras.put("sys_ref_e", curEventTime);
        prevEventTime = curEventTime;
        curEventTime = System.currentTimeMillis();
        extras.put("sys_cur_e", curEventTime);

        fillCommonFields(event);

        extras.put("referUrl", PageContext.getInstance().pageRefer);
        attachExtras(event, extras);

        event.putAllExt(AppConfig.getInstance().baseParams);

        // Shifts the refer chain. Entering A then B leaves previousPageUrl A and pageRefer B, so a
        // later exit from B reports refer A.
        PageContext.getInstance().previousPageUrl = PageContext.getInstance().pageRefer;
        PageContext.getInstance().pageRefer = pageName;
        AnalyticsManager.getInstance().track(event);
    }

    /**
     * Exit events carry no session values and do not touch the timing or refer state; extras may
     * be null.
     */
    public void trackPageExit(String pageName, long inId, Map<String, Object> extras) {
        AnalyticsEvent event = new AnalyticsEvent(AppConfig.getInstance().appKey, 5, "pio");

        event.putExtra("eid", 0);
        event.putExtra("in_id", inId);
        event.putExtra("ioFlag", "o");

        pageName = pageName.replace("\n", "").replace("\t", "");
        event.putExtra("url", pageName);
        event.putExtra("refer", PageContext.getInstance().previousPageUrl);
        event.putExtra("ptp_cnt", "");
        event.putExtra("ptp_url", "");
        event.putExtra("ptp_ref", "");
        fillCommonFields(event);

        attachExtras(event, extras);
        event.putAllExt(AppConfig.getInstance().baseParams);

        AnalyticsManager.getInstance().track(event);
    }

    public void trackRequest(String path, long costTime, int httpCode, int readBytes, int writeBytes, String code, Map<String, Object> extras) {
        trackRequestInternal("n", path, costTime, httpCode, readBytes, writeBytes, code, extras);
    }

    /**
     * The request fields are written into the caller's extras map and override any same-named keys
     * it held. A null path is sent as an empty string.
     */
    private void trackRequestInternal(String ioFlag, String path, long costTime, int httpCode, int readBytes, int writeBytes, String code, Map<String, Object> extras) {
        AnalyticsEvent event = new AnalyticsEvent(AppConfig.getInstance().appKey, 15, ioFlag);
        if (null == extras) {
            extras = new HashMap<String, Object>();
        }

        if (null == path) {
            path = "";
        }
        extras.put("requestPath", path);
        extras.put("requestCostTime", costTime);
        extras.put("httpCode", httpCode);
        extras.put("requestSize", readBytes);
        extras.put("responseSize", writeBytes);
        extras.put("bizCode", code);

        fillCommonFields(event);
        attachExtras(event, extras);
        event.putAllExt(AppConfig.getInstance().baseParams);
        AnalyticsManager.getInstance().track(event);
    }

    private void fillCommonFields(AnalyticsEvent event) {
        event.putExtra("time", System.currentTimeMillis());
        event.putExtra("network", MGInfo.getNetworkType());
        event.putExtra("active", MGInfo.isAppInForeground() ? 1 : 0);
    }

    /**
     * Key precedence, lowest first: AppConfig.buildExtras, then caller extras, then __oid (only
     * when non-empty), _imei, ver and session_key, which always overwrite caller values.
     */
    private void attachExtras(AnalyticsEvent event, Map<String, Object> extras) {
        Map<String, Object> map = AppConfig.getInstance().buildExtras();
        if (null != extras) {
            map.putAll(extras);
        }
        String _oid = AppConfig.getInstance().getOid();
        if (null != _oid && !_oid.equals("")) {
            map.put("__oid", _oid);
        }
        map.put("_imei", AppConfig.getInstance().getImei());
        map.put("ver", MGInfo.getVersionNameCached());

        String skey = AppConfig.getInstance().getSessionKey();
        map.put("session_key", skey);
        // tid-token is moved out of ext to the event's top level. When the key is absent,
        // map.remove returns null and that null is passed on.
        event.putExtra("tid-token", map.remove("tid-token"));
        event.putExtra("ext", map);
    }

}
