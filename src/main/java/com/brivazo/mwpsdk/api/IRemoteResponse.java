package com.brivazo.mwpsdk.api;

import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.Payload;

import java.util.Map;

/**
 * The answer of one call: the gateway's envelope (ret, msg, data) plus the HTTP state.
 */
public interface IRemoteResponse<T> {

    boolean isApiSuccess();

    boolean isNetworkError();

    boolean isBusinessError();

    boolean isSessionInvalid();

    String getRet();

    String getMsg();

    T getData();

    String getApi();

    String getV();

    Payload<T> getPayload();

    int getStateCode();

    Map<String, String> getHeaders();

    byte[] getRawBytes();

    MWPResponse.CacheInfo getCacheInfo();

    MWPResponse.Builder newBuilder();
}
