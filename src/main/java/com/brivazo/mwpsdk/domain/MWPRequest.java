/*
 * Mutable request bean that a caller fills through setters. The pipeline stages read it through
 * IRemoteRequest. The setters validate nothing, so isLegalRequest is the only check the class
 * offers. needSession is a plain flag with no effect inside this class.
 */
package com.brivazo.mwpsdk.domain;

import com.brivazo.mwpsdk.api.IRemoteRequest;
import com.brivazo.mwpsdk.util.StringUtil;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One gateway request: api, version, JSON data, the headers the pipeline builds and the type the
 * answer's data is parsed to.
 */
public class MWPRequest implements IRemoteRequest {

    private String apiName;
    private String version;
    private String data;
    private boolean needSession;
    /**
     * This is a Type rather than a Class, so a parameterized type such as a List of some bean can
     * describe the answer's data.
     */
    private Type returnClass;
    /**
     * The map is held by reference, and setHeaders replaces it as a whole.
     */
    private Map<String, String> headers;

    @Override
    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isNeedSession() {
        return needSession;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    @Override
    public Type getReturnClass() {
        return returnClass;
    }

    public void setReturnClass(Type returnClass) {
        this.returnClass = returnClass;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Api name and version are both required.
     */
    public boolean isLegalRequest() {
        // data is not checked, so a request with any data passes as long as both fields hold a
        // value.
        return StringUtil.isNotEmpty(apiName) && StringUtil.isNotEmpty(version);
    }

    @Override
    public String toString() {
        // Headers, the session flag and the return type are left out of the text.
        return "MWPRequest{api='" + apiName + "', v='" + version + "', data=" + data + '}';
    }
}
