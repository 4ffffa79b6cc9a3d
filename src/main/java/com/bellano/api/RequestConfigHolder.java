/*
 * Holds shared request settings and turns them into a RequestParams for each request. The result
 * is optionally seeded with environment parameters, headers and the access key, and is set up for
 * HttpDNS when the support checker allows it.
 */
package com.bellano.api;

import android.content.Context;
import android.text.TextUtils;

import com.bellano.dns.HttpDnsManager;

import java.util.Map;

final class RequestConfigHolder {
    private Map<String, String> headers = null;
    private String accessKey = "";
    private String userAgent = "";
    private Context context;
    private String tidToken = "";
    private String tidFingerprint = "";

    RequestConfigHolder() {
    }

    RequestParams buildOptions(boolean useEnvironmentParams) {
        RequestParams result;
        if (useEnvironmentParams) {
            // Environment parameters come from the library's RequestParams instance for the stored
            // user agent, and the tid pair is added to that returned map only when a tid token is
            // set.
            Map<String, String> sessionParams = com.ixronex.utils.RequestParams.getInstance(this.userAgent).getParams();
            if (!TextUtils.isEmpty(this.tidToken) && sessionParams != null) {
                sessionParams.put("tid-token", this.tidToken);
                sessionParams.put("tid-fpid", this.tidFingerprint);
            }
            result = new RequestParams(sessionParams, this.headers, this.accessKey);
        } else {
            result = new RequestParams();
        }
        HttpDnsSupportChecker supportChecker = HttpDnsSupportChecker.getInstance();
        if (supportChecker.isSupported()) {
            // Uses the context from setContext, which is null until that method is called.
            HttpDnsManager dnsManager = HttpDnsManager.getInstance(this.context);
            result.setUseHttpDns(dnsManager.isHttpDnsEnabled());
            result.setHttpDnsManager(dnsManager);
        }

        return result;
    }

    void setHeaders(Map<String, String> headerMap) {
        this.headers = headerMap;
    }

    void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    void setUserAgent(String ua) {
        this.userAgent = ua;
    }

    void setContext(Context ctx) {
        this.context = ctx;
    }

    void setTid(String tidToken, String tidFingerprint) {
        this.tidToken = tidToken;
        // A null fingerprint is stored as an empty string, so tid-fpid is never put as null.
        this.tidFingerprint = tidFingerprint == null ? "" : tidFingerprint;
    }
}
