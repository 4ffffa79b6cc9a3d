/*
 * Response is a mutable result holder for one request, with a code, message, data, an exception,
 * cache and expiry flags, and a thread-safe attribute map. Success depends only on whether an
 * exception was set, and getRawBytes produces the JSON form of the data on demand.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IResponse;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Response<T> implements IResponse<T> {
    private final IRequest request;
    private String code;
    private String message;
    private T data;
    private Exception exception;
    private boolean isCacheData;
    private boolean isExpire;
    private final Map<String, Object> attributes;

    /**
     * The request is fixed at construction; code, message and data start null, and both flags
     * start false.
     */
    public Response(IRequest request) {
        this.request = request;
        exception = null;
        isCacheData = false;
        isExpire = false;
        attributes = new ConcurrentHashMap<>();
    }

    @Override
    public IRequest getRequest() {
        return request;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    public void setException(Exception error) {
        exception = error;
    }

    @Override
    public boolean isSuccess() {
        // True whenever no exception is set, even if code and data are empty.
        return exception == null;
    }

    @Override
    public boolean isExpire() {
        return isExpire;
    }

    @Override
    public void setIsExpire(boolean isExpire) {
        this.isExpire = isExpire;
    }

    @Override
    public boolean isCacheData() {
        return isCacheData;
    }

    public void setIsCacheData(boolean isCacheData) {
        this.isCacheData = isCacheData;
    }

    @Override
    public String getRawBytes() {
        // Serializes the data with the shared Gson instance; returns null for null data or when
        // serialization throws anything.
        if (data == null) {
            return null;
        }
        try {
            return AppGlobals.getGson().toJson(data);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    public Object putAttribute(String key, Object value) {
        // Null keys or values are ignored and return null, since ConcurrentHashMap rejects nulls;
        // otherwise returns the previous value for that key.
        if(key == null || value == null) {
            return null;
        }
        return attributes.put(key, value);
    }

    @Override
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public Set<String> getAttributeKeySet() {
        // Returns the map's live key view, so later puts show up in it.
        return attributes.keySet();
    }
}
