/*
 * Wraps another IResponse. Status, expiry, cache origin, request and attributes are forwarded to
 * the wrapped response, while this class keeps its own JsonElement data, request id, data key and
 * raw response content. setIsExpire writes through, so the wrapper and the wrapped response report
 * the same expiry. getRawBytes serializes only this wrapper's data.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.ixronex.utils.AppGlobals;
import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IResponse;

import java.util.Set;

public class ComponentResponse implements IResponse<JsonElement> {

    /**
     * Every delegating method dereferences this field, so those methods need it to be non-null.
     */
    private final IResponse response;

    private JsonElement data;
    private String requestId;
    private String dataKey;
    /**
     * Stored separately from data; nothing in this class links the two.
     */
    private JsonElement rawResponseContent;

    public ComponentResponse(IResponse response) {
        this.response = response;
    }

    public IResponse getResponse() {
        return response;
    }

    @Override
    public IRequest getRequest() {
        return response.getRequest();
    }

    @Override
    public String getCode() {
        return response.getCode();
    }

    @Override
    public String getMessage() {
        return response.getMessage();
    }

    @Override
    public Exception getException() {
        return response.getException();
    }

    @Override
    public boolean isSuccess() {
        return response.isSuccess();
    }

    @Override
    public boolean isExpire() {
        return response.isExpire();
    }

    @Override
    public void setIsExpire(boolean isExpire) {
        response.setIsExpire(isExpire);
    }

    @Override
    public boolean isCacheData() {
        return response.isCacheData();
    }

    @Override
    public JsonElement getData() {
        // Returns this wrapper's own data, set through setData, which is independent of the
        // wrapped response's getData.
        return data;
    }

    @Override
    public void setData(JsonElement data) {
        this.data = data;
    }

    @Override
    public String getRawBytes() {
        // Null data gives null. A Gson failure is printed and also gives null, so a caller cannot
        // tell the two cases apart.
        if (data == null) {
            return null;
        }

        try {
            return AppGlobals.getGson().toJson(data);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Object putAttribute(String key, Object obj) {
        return response.putAttribute(key, obj);
    }

    @Override
    public Object getAttribute(String key) {
        return response.getAttribute(key);
    }

    @Override
    public Set<String> getAttributeKeySet() {
        return response.getAttributeKeySet();
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public JsonElement getRawResponseContent() {
        return rawResponseContent;
    }

    public void setRawResponseContent(JsonElement rawResponseContent) {
        this.rawResponseContent = rawResponseContent;
    }
}
