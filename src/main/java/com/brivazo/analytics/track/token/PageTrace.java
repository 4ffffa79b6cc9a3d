/*
 * Represents one page-trace record of five dot-joined fields: session id, hashed page URL, from
 * type, page step and trace id. A record can be parsed from split parts, copied, or started fresh
 * with a session id from TrackSession and a new random trace id. The setters then fill in the
 * page, source and step.
 */
package com.brivazo.analytics.track.token;

import android.net.Uri;
import android.text.TextUtils;

import com.brivazo.track.TrackSession;

public class PageTrace {
    String sessionId;
    String pageUrl;
    String fromType = "0";
    String pageStep = "0";
    String traceId;

    private void initSession() {
        String ver = TrackSession.getInstance().getVersion();
        // An empty version falls back to defaultSessionId, which is "1".
        sessionId = TextUtils.isEmpty(ver) ? defaultSessionId : ver;
        traceId = IdGenerator.newToken();
    }

    static String defaultSessionId = "1";

    public static String getDefaultSessionId() {
        return defaultSessionId;
    }

    /**
     * Needs exactly five parts. Anything else leaves sessionId, pageUrl and traceId null and the
     * other two at "0".
     */
    public PageTrace(String[] parts) {
        if (null == parts || 5 != parts.length) {
            return;
        }
        sessionId = parts[0];
        pageUrl = parts[1];
        fromType = parts[2];
        pageStep = parts[3];
        traceId = parts[4];
    }

    public PageTrace(PageTrace other) {
        this.sessionId = other.sessionId;
        this.pageUrl = other.pageUrl;
        this.fromType = other.fromType;
        this.pageStep = other.pageStep;
        this.traceId = other.traceId;
    }

    public PageTrace() {
        this.fromType = "0";
        this.pageStep = "0";

        initSession();
    }

    public void setPageUrl(String pageUrl) {
        if (null == pageUrl) {
            pageUrl = "";
        }
        this.pageUrl = canonicalUrl(pageUrl);
    }

    public void setFromType(String fromType) {
        if (TextUtils.isEmpty(fromType)) {
            fromType = "0";
        }
        this.fromType = fromType;
    }

    /**
     * Stores the next step: passing 2 stores "3".
     */
    public void setPageStep(int pageStep) {
        this.pageStep = String.valueOf(pageStep + 1);
    }

    /**
     * Keeps only the scheme, host, path and the fcid query value, then hashes that to at most
     * eight alphanumeric characters. On an exception the raw url is kept.
     */
    private String canonicalUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            StringBuffer sbUrl = new StringBuffer();
            sbUrl.append(uri.getScheme());
            sbUrl.append("://");
            sbUrl.append(uri.getHost());
            sbUrl.append(uri.getPath());
            String fcid = uri.getQueryParameter("fcid");
            if (!TextUtils.isEmpty(fcid)) {
                sbUrl.append("?fcid=");
                sbUrl.append(fcid);
            }
            return IdGenerator.shortHash(sbUrl.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public String toString() {
        // Field order matches the order the String[] constructor reads its five parts.
        return sessionId + "." + pageUrl + "." + fromType + "." + pageStep + "." + traceId;
    }
}
