package com.brivazo.componentizationframework.core.network.api;

import java.util.Set;

/**
 * The response to a request: its data or its failure, and attributes interceptors add.
 */
public interface IResponse<T> {
    IRequest getRequest();

    String getCode();

    String getMessage();

    T getData();

    void setData(T data);

    Exception getException();

    boolean isSuccess();

    boolean isExpire();

    void setIsExpire(boolean isExpire);

    boolean isCacheData();

    /** The data as JSON text, or null. */
    String getRawBytes();

    Object putAttribute(String key, Object value);

    Object getAttribute(String key);

    Set<String> getAttributeKeySet();
}
