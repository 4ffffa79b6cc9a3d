/*
 * Mutable description of one outgoing request: target URL, method, headers, form and query
 * parameters, a raw body with its content type, and the API name and version. Every field starts
 * null except the method.
 */
package com.brivazo.mwpsdk.request;

import com.brivazo.mwpsdk.api.MethodEnum;

import java.util.Map;

public class Request2 {
    private String url;
    private String body;
    private String contentType;
    /**
     * The maps are stored as given, not copied, so later changes by the caller show through
     * getHeaders and getFormParams.
     */
    private Map<String, String> headers;
    private Map<String, String> formParams;
    private Map<String, String> queryParams;
    /**
     * A request that is never given a method reads as POST.
     */
    private MethodEnum method = MethodEnum.POST;
    private String apiName;
    private String version;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public void setFormParams(Map<String, String> formParams) {
        this.formParams = formParams;
    }

    public MethodEnum getMethod() {
        return method;
    }

    public void setMethod(MethodEnum method) {
        this.method = method;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
