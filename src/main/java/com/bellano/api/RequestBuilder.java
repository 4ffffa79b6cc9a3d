/*
 * Assembles an HTTP request. UrlBuilder merges the base URL's query with the supplied parameter
 * maps into URL parts, and buildUrl rebuilds the URL string, possibly swapping the host for an
 * HttpDNS address. RequestBuilder2 then receives the URL, the headers and each kind of body
 * content. The setters only store references, and build reads them once. When a RequestInfo record
 * is present, URL details are also written into it.
 */
package com.bellano.api;

import android.text.TextUtils;

import com.ixronex.net.HttpMethodUtils;
import com.ixronex.net.HttpRequest;
import com.ixronex.net.MediaType;
import com.ixronex.net.RequestBody;
import com.bellano.dns.DomainData;

import java.util.HashMap;
import java.util.Map;

final class RequestBuilder {
    private final String baseUrl;
    private final String method;
    private Map<String, String> queryParams;
    private Map<String, String> bodyParams;
    /**
     * Has no setter; resolveHost creates it on demand for the HttpDNS headers.
     */
    private Map<String, String> headers;
    private Map<String, String> formFields;
    /**
     * Keys are per-part header maps, as produced by MultipartBuilder.buildMultipartBody.
     */
    private Map<Map<String, String>, RequestBody> multipartParts;
    private RequestBody rawBody;
    private RequestParams options;
    private MediaType mediaType;

    public RequestBuilder(String method, String url) {
        this.method = method;
        this.baseUrl = url;
    }

    public RequestBuilder setQueryParams(Map<String, String> params) {
        this.queryParams = params;
        return this;
    }

    public RequestBuilder setBodyParams(Map<String, String> params) {
        this.bodyParams = params;
        return this;
    }

    public RequestBuilder setFormFields(Map<String, String> fields) {
        this.formFields = fields;
        return this;
    }

    public RequestBuilder setMultipartParts(Map<Map<String, String>, RequestBody> multipartFiles) {
        this.multipartParts = multipartFiles;
        return this;
    }

    public RequestBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestBuilder setOptions(RequestParams params) {
        this.options = params;
        return this;
    }

    public HttpRequest.Builder build() {
        // Missing options fall back to defaults so that UrlBuilder and resolveHost always get a
        // RequestParams.
        if (this.options == null) {
            this.options = new RequestParams();
        }

        // Query, body and form maps all go to UrlBuilder, which merges them, uses them for the _at
        // token when a cache key is set, and then removes the body and form keys, so their values
        // reach only the body.
        UrlBuilder urlComposer = new UrlBuilder(this.baseUrl, this.queryParams, this.bodyParams, this.formFields, this.options);
        UrlBuilder.UrlParts urlParts = urlComposer.buildParts();
        // This must run before RequestBuilder2 is constructed, because resolveHost may create the
        // header map and add Host and Enable-HTTPDNS to it.
        String finalUrl = this.buildUrl(urlParts, this.options);
        // Set from whether the HTTP method permits a request body.
        boolean multipart = HttpMethodUtils.permitsRequestBody(this.method);
        boolean hasBodyParams = this.bodyParams != null && this.bodyParams.size() > 0;
        // Form content counts as present when either the plain form fields or the file parts are
        // non-empty.
        boolean hasFormParams = (this.formFields != null && this.formFields.size() > 0) || (this.multipartParts != null && this.multipartParts.size() > 0);
        RequestBuilder2 requestBuilder = new RequestBuilder2(this.method, finalUrl, this.headers, this.mediaType, multipart, hasBodyParams, hasFormParams);
        // Body params go in as form fields, form fields as multipart fields and file parts as
        // multipart files; entries with a null header map or body are skipped.
        this.applyBodyParams(requestBuilder);
        this.applyFormFields(requestBuilder);
        this.applyMultipartParts(requestBuilder);
        this.applyRawBody(requestBuilder);
        return requestBuilder.build();
    }

    private void applyBodyParams(RequestBuilder2 requestBuilder2) {
        if (this.bodyParams != null && this.bodyParams.size() > 0) {
            for (Map.Entry<String, String> param : this.bodyParams.entrySet()) {
                if (param == null) {
                    continue;
                }

                String key = param.getKey();
                // Null values become empty strings, and entries with a null or empty key are
                // dropped.
                String val = param.getValue() == null ? "" : param.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                requestBuilder2.addFormField(key, val);
            }
        }
    }

    private void applyFormFields(RequestBuilder2 requestBuilder2) {
        if (this.formFields != null && this.formFields.size() > 0) {
            for (Map.Entry<String, String> field : this.formFields.entrySet()) {
                if (field == null) {
                    continue;
                }
                String key = field.getKey();
                String val = field.getValue() == null ? "" : field.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                requestBuilder2.addMultipartField(key, val);
            }
        }
    }

    private void applyMultipartParts(RequestBuilder2 requestBuilder2) {
        if (this.multipartParts != null && this.multipartParts.size() > 0) {
            for (Map.Entry<Map<String, String>, RequestBody> entry : this.multipartParts.entrySet()) {
                if (entry == null) {
                    continue;
                }
                Map<String, String> hashMap = entry.getKey();
                RequestBody requestBody = entry.getValue();
                if (hashMap == null || requestBody == null) {
                    continue;
                }

                requestBuilder2.addMultipartFiles(hashMap, requestBody);
            }
        }
    }

    private void applyRawBody(RequestBuilder2 requestBuilder2) {
        if (this.rawBody != null) {
            requestBuilder2.setBody(this.rawBody);
        }
    }

    /**
     * Returns the host for the URL; when HttpDNS is supported, enabled and the scheme is not https,
     * a resolved address is used (in legacy mode) and the original host goes into the Host header.
     */
    private String resolveHost(String scheme, String host, RequestParams params) {
        // Stays the original host unless an HttpDNS address is found and the legacy network stack
        // is in use.
        String ip = host;
        RequestInfo newRequestIBO = params.getRequestRecord();
        boolean internalError = false;
        // The record's HttpDNS fields are reset on every call so that values from an earlier call
        // do not remain.
        if (newRequestIBO != null) {
            newRequestIBO.httpDnsHost = host;
            newRequestIBO.httpDnsIp = "";
            newRequestIBO.internalError = false;
        }
        HttpDnsSupportChecker httpDnsSupportChecker = HttpDnsSupportChecker.getInstance();
        // HttpDNS is tried only for non-https schemes, and only when both the support checker and
        // the request options allow it.
        if (httpDnsSupportChecker.isSupported()
                && params.isUseHttpDns()
                && !"https".equalsIgnoreCase(scheme)) {
            DomainData domainData = params.lookupDns(host);
            String httpDnsIp = domainData == null ? "" : domainData.selectIp;
            if (domainData != null && domainData.isInternalIp) {
                internalError = true;
            }
            if (newRequestIBO != null) {
                newRequestIBO.httpDnsUsed = true;
                newRequestIBO.httpDnsIp = httpDnsIp;
                newRequestIBO.internalError = internalError;
            }
            if (!TextUtils.isEmpty(httpDnsIp)) {
                // Outside legacy mode the URL keeps the host name, but the Host and Enable-HTTPDNS
                // headers are still added.
                ip = BaseApi.getInstance().useLegacyModeNetworkStack() ? httpDnsIp : host;
                if (this.headers == null) {
                    this.headers = new HashMap<>();
                }
                this.headers.put("Host", host);
                this.headers.put("Enable-HTTPDNS", "1");
                if (domainData != null && domainData.dnsResolver != null && newRequestIBO != null) {
                    newRequestIBO.httpDnsType = domainData.dnsResolver.getCode();
                }
            }
        }
        return ip;
    }

    private String buildUrl(UrlBuilder.UrlParts urlParts, RequestParams params) {
        // buildParts returns null when the base URL is empty or not a valid URL, so such a URL
        // fails here.
        if (urlParts == null) {
            throw new IllegalArgumentException("null URL parts");
        } else {
            String scheme = urlParts.scheme;
            String host = urlParts.authority;
            StringBuilder sb = new StringBuilder();
            // The authority from the parsed URI can include a port, and it is passed whole as the
            // host.
            sb.append(scheme).append("://").append(resolveHost(scheme, host, params == null ? new RequestParams() : params));
            if (!TextUtils.isEmpty(urlParts.path)) {
                sb.append(urlParts.path);
            }

            String successUrl = sb.toString();
            if (!TextUtils.isEmpty(urlParts.query)) {
                sb.append("?").append(urlParts.query);
            }

            if (!TextUtils.isEmpty(urlParts.fragment)) {
                sb.append("#").append(urlParts.fragment);
            }

            String failUrl = sb.toString();
            if (params != null && params.getRequestRecord() != null) {
                RequestInfo record = params.getRequestRecord();
                record.blockPath = urlParts.path;
                record.successChannel = successUrl;
                record.failChannel = failUrl;
            }

            return failUrl;
        }
    }
}
