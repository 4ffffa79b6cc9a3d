package com.brivazo.mwpsdk.api;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The request as built: api, version, JSON data and the headers the pipeline adds.
 */
public interface IRemoteRequest {

    String getApiName();

    String getVersion();

    String getData();

    Map<String, String> getHeaders();

    Type getReturnClass();
}
