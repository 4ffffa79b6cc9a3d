/*
 * Builds the tracking state for one page visit and stores it in the TrackSession singleton. The
 * constructor parses a five-field dot-separated record, or starts a new PageTrace for the URL.
 * resolveReferrer then works out the referrer from the URL's url_ptp or ptp parameter, or from the
 * session's previous record. commit writes the record, referrer and channel back to the session.
 * restore reapplies saved values, but only when the record string has exactly five fields.
 */
package com.brivazo.track;

import android.net.Uri;
import android.text.TextUtils;

import com.brivazo.analytics.track.token.PageTrace;

public class PageTrackState {

    private String url;
    private PageTrace pageTrace;
    private String referrer;
    private String channel;

    public PageTrackState(String url1, String recordString) {
        this.url = url1;
        String[] records = null;
        int rLength = 0;
        if (!TextUtils.isEmpty(recordString)) {
            records = recordString.split("\\.");
            rLength = records.length;
        }

        // "a.b.c.d.e" is accepted with its first field replaced by the session version; a string
        // with 4 or 6 fields, or none, falls back to a new trace for the URL.
        if (rLength == 5) {
            records[0] = TrackSession.getInstance().getVersion();
            pageTrace = new PageTrace(records);
        } else {
            pageTrace = new PageTrace();
            pageTrace.setPageUrl(url1);
        }

        // Only the record string is updated here; the session's PageTrace stays the previous
        // page's until commit, so resolveReferrer still reads that earlier record.
        TrackSession.getInstance().setRecordString(pageTrace.toString());
        resolveReferrer();
    }

    private void resolveReferrer() {
        PageTrace cRecord = TrackSession.getInstance().getRecord();
        Uri fromUrl = Uri.parse(url);
        String ptp = "";
        try {
            // url_ptp takes precedence over ptp; if a read throws, ptp keeps the value it had
            // before the failing call.
            ptp = fromUrl.getQueryParameter("url_ptp");
            if (TextUtils.isEmpty(ptp)) {
                ptp = fromUrl.getQueryParameter("ptp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the first page there is no earlier record, so the referrer is the raw ptp text, or
        // empty.
        if (cRecord == null) {
            referrer = "";
            if (!TextUtils.isEmpty(ptp)) {
                referrer = ptp;
            }
        } else {
            // A five-field ptp replaces the inherited trace, with the default session id in its
            // first field. Without a ptp, a copy of the previous record is stamped with the
            // session's page name and index. A ptp of any other length leaves the plain copy.
            PageTrace nTrace = new PageTrace(cRecord);
            if (!TextUtils.isEmpty(ptp)) {
                String[] nTraces = ptp.split("\\.");
                if (nTraces.length == 5) {
                    nTraces[0] = PageTrace.getDefaultSessionId();
                    nTrace = new PageTrace(nTraces);
                }
            } else {
                nTrace.setFromType(TrackSession.getInstance().getPageName());
                nTrace.setPageStep(TrackSession.getInstance().getPageIndex());
            }
            // Page name and index are reset so the next page does not inherit these values.
            TrackSession.getInstance().setPageName("0");
            TrackSession.getInstance().setPageIndex(0);
            referrer = nTrace.toString();
        }
        // The session's channel holds the previous page's referrer string. It moves into the
        // session's referrer and is kept as this page's channel. commit then stores this page's
        // referrer as the new session channel.
        TrackSession.getInstance().setReferrer(TrackSession.getInstance().getChannel());
        channel = TrackSession.getInstance().getReferrer();
        commit();

    }

    public void commit() {
        TrackSession.getInstance().setRecord(pageTrace);
        TrackSession.getInstance().setChannel(referrer);
        TrackSession.getInstance().setReferrer(channel);
    }

    /**
     * Does nothing unless recordString has exactly five fields; only then are the URL, referrer
     * and channel replaced and committed.
     */
    public void restore(String url1, String recordString, String referrer, String channel) {
        String[] records = null;
        int rLength = 0;
        if (!TextUtils.isEmpty(recordString)) {
            records = recordString.split("\\.");
            rLength = records.length;
        }

        if (rLength == 5) {
            records[0] = TrackSession.getInstance().getVersion();
            pageTrace = new PageTrace(records);
            this.url = url1;
            this.referrer = referrer;
            this.channel = channel;
            commit();
        } else {
            return;
        }
    }

    public String getReferrer() {
        return referrer;
    }

    public String getChannel() {
        return channel;
    }
}
