/*
 * Holds one request's settings copied from a TemplateRequest.RequestInfo template entry and
 * exposes them through IRequestInfo getters and setters. The constructor copies the param map and
 * wraps each dsl param in a DslParam, but keeps allRawInfo as the template's own map reference.
 * isPaging and getAsStringParams derive their results from the stored fields rather than storing
 * them.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.IDslParam;
import com.brivazo.componentizationframework.core.network.api.IRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestInfo implements IRequestInfo {

  private String method;
  private String api;
  private String version;
  private String group;
  private String pid;
  private String pagePath;
  private String isEndPath;
  private String pagingType;
  private boolean useCdn;
  private boolean ignoreGlobalInterceptor;
  private List<IDslParam> dslParam;
  private Map<String, Object> param;
  private Map<String, Object> allRawInfo;

  /**
   * With a null info every field keeps its default: null strings, list and maps, and false
   * booleans.
   */
  public RequestInfo(TemplateRequest.RequestInfo info) {
    if (info == null) {
      return;
    }

    this.method = info.method;
    this.api = info.api;
    this.version = info.version;
    this.group = info.group;
    this.pid = info.pid;
    this.useCdn = info.useCDN;
    this.ignoreGlobalInterceptor = info.ignoreGlobalInterceptor;
    this.pagePath = info.pagePath;
    this.isEndPath = info.isEndPath;
    this.pagingType = info.pagingType;
    // A null template map becomes an empty map; otherwise entries are copied, so puts on this
    // object's map don't reach the template's map.
    this.param = info.param == null ? new HashMap<String, Object>() : new HashMap<String, Object>(info.param);
    // Not copied: this is the same map object the template holds.
    this.allRawInfo = info.allRawInfo;

    // dslParam stays null when the template has none; null entries are skipped, so the list can be
    // shorter than the source.
    if (info.dsl_param != null) {
      this.dslParam = new ArrayList<>();
      for (TemplateRequest.RequestInfo.DslParam param : info.dsl_param) {
        if (param == null) {
          continue;
        }

        DslParam dslParam = new DslParam(param);
        this.dslParam.add(dslParam);
      }
    }
  }

  @Override
  public String getMethod() {
    return method;
  }

  @Override
  public void setMethod(String method) {
    this.method = method;
  }

  @Override
  public String getApi() {
    return api;
  }

  @Override
  public void setApi(String api) {
    this.api = api;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public String getGroup() {
    return group;
  }

  @Override
  public void setGroup(String group) {
    this.group = group;
  }

  @Override
  public String getPid() {
    return pid;
  }

  @Override
  public void setPid(String pid) {
    this.pid = pid;
  }

  @Override
  public String getPagePath() {
    return pagePath;
  }

  @Override
  public void setPagePath(String pagePath) {
    this.pagePath = pagePath;
  }

  @Override
  public String getIsEndPath() {
    return isEndPath;
  }

  @Override
  public void setIsEndPath(String isEndPath) {
    this.isEndPath = isEndPath;
  }

  @Override
  public boolean isPaging() {
    // True only for "DIRECT" or "INCREASE", ignoring case; a null or any other paging type gives
    // false.
    return "DIRECT".equalsIgnoreCase(pagingType)
        || "INCREASE".equalsIgnoreCase(pagingType);

  }

  @Override
  public String getPagingType() {
    return pagingType;
  }

  @Override
  public void setPagingType(String pagingType) {
    this.pagingType = pagingType;
  }

  @Override
  public boolean isUseCdn() {
    return useCdn;
  }

  @Override
  public void setIsUseCdn(boolean useCdn) {
    this.useCdn = useCdn;
  }

  @Override
  public boolean ignoreGlobalInterceptor() {
    return ignoreGlobalInterceptor;
  }

  @Override
  public void setIgnoreGlobalInterceptor(boolean ignore) {
    this.ignoreGlobalInterceptor = ignore;
  }

  @Override
  public List<IDslParam> getDslParam() {
    return dslParam;
  }

  @Override
  public void setDslParam(List<IDslParam> param) {
    // The list is stored as given, without a copy.
    dslParam = param;
  }

  @Override
  public Map<String, Object> getParam() {
    return param;
  }

  @Override
  public void setParam(Map<String, Object> param) {
    // Stored as given and may be null, which getAsStringParams treats as empty.
    this.param = param;
  }

  @Override
  public Map<String, String> getAsStringParams() {
    // Always returns a new, non-null map holding only String values, e.g. {"page":"2","size":10}
    // yields {"page":"2"}; null keys are skipped.
    Map<String, String> stringParams = new HashMap<>();

    if (param == null || param.isEmpty()) {
      return stringParams;
    }

    Set<String> keySet = param.keySet();
    for (String key : keySet) {
      if (key == null) {
        continue;
      }

      Object o = param.get(key);
      if (o != null && o instanceof String) {
        String s = (String) o;
        stringParams.put(key, s);
      }
    }

    return stringParams;
  }

  @Override
  public Map<String, Object> getAllRawInfo() {
    // Returns the template's map itself, so changes through it are shared.
    return allRawInfo;
  }
}
