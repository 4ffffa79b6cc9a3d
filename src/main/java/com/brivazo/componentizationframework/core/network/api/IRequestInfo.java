/*
 * Describes one request through getter and setter pairs: the method, api, version and group to
 * call, its params (raw, as strings, or per DSL call), the paths and type used for paging, and
 * flags for CDN use and for skipping global interceptors. getAllRawInfo returns everything in one
 * map.
 */
package com.brivazo.componentizationframework.core.network.api;

import java.util.List;
import java.util.Map;

/**
 * The description of a request: what to call and with which params, and how it pages.
 */
public interface IRequestInfo {
    String getMethod();

    void setMethod(String method);

    String getApi();

    void setApi(String api);

    String getVersion();

    void setVersion(String version);

    String getGroup();

    void setGroup(String group);

    String getPid();

    void setPid(String pid);

    String getPagePath();

    void setPagePath(String pagePath);

    String getIsEndPath();

    void setIsEndPath(String isEndPath);

    /**
     * isPaging is read-only here, unlike the paging type and the paths beside it.
     */
    boolean isPaging();

    String getPagingType();

    void setPagingType(String pagingType);

    boolean isUseCdn();

    void setIsUseCdn(boolean useCdn);

    boolean ignoreGlobalInterceptor();

    void setIgnoreGlobalInterceptor(boolean ignore);

    List<IDslParam> getDslParam();

    void setDslParam(List<IDslParam> param);

    Map<String, Object> getParam();

    void setParam(Map<String, Object> param);

    /**
     * String-valued view of the params, next to the raw Object map that getParam returns.
     */
    Map<String, String> getAsStringParams();

    Map<String, Object> getAllRawInfo();
}
