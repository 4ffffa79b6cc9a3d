/*
 * Per-request settings: headers, extra parameters and a cache key copied at construction, plus
 * optional HTTP DNS use and a RequestInfo record set through chainable setters.
 */
package com.bellano.api;

import com.bellano.dns.DomainData;
import com.bellano.dns.HttpDnsManager;

import java.util.HashMap;
import java.util.Map;

class RequestParams {
    private final Map<String, String> headers;
    private final Map<String, String> extraParams;
    private final String cacheKey;
    private boolean useHttpDns = false;
    private HttpDnsManager httpDnsManager = null;
    private RequestInfo requestRecord = null;

    public RequestParams() {
        this.headers = null;
        this.extraParams = null;
        this.cacheKey = "";
    }

    public RequestParams(Map<String, String> headers, Map<String, String> extraParams, String cacheKey) {
        // The maps are copied, so the caller's later changes do not show here. Null maps stay
        // null, and a null cache key becomes "".
        this.headers = headers == null?null:new HashMap<String, String>(headers);
        this.extraParams = extraParams != null?new HashMap<String, String>(extraParams):null;
        this.cacheKey = cacheKey == null?"":cacheKey;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Map<String, String> getParams() {
        return this.extraParams;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    RequestParams setUseHttpDns(boolean useHttpDns) {
        this.useHttpDns = useHttpDns;
        return this;
    }

    boolean isUseHttpDns() {
        return this.useHttpDns;
    }

    DomainData lookupDns(String host) {
        // Returns null unless HTTP DNS is supported, enabled here and a manager is set.
        // isSupported is checked first, so each call may count as a support load attempt.
        return HttpDnsSupportChecker.getInstance().isSupported() && this.useHttpDns && this.httpDnsManager != null?this.httpDnsManager.lookupDns(host):null;
    }

    RequestParams setHttpDnsManager(HttpDnsManager httpDnsManager) {
        this.httpDnsManager = httpDnsManager;
        return this;
    }

    RequestParams setRequestRecord(RequestInfo requestRecord) {
        this.requestRecord = requestRecord;
        return this;
    }

    RequestInfo getRequestRecord() {
        return this.requestRecord;
    }
}
