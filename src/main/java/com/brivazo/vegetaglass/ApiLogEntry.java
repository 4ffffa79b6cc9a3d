/*
 * Turns an API call record into one tab-separated line ending in a newline, with extra fields
 * collected as JSON in the last column. toString first copies the server address, API version,
 * version, error and network into the params map. It adds an "active" flag only when a collection
 * proxy exists for the application context.
 */
package com.brivazo.vegetaglass;

import com.ixronex.utils.ApplicationContextGetter;
import com.brivazo.utils.CrashReportConfig;

import java.util.HashMap;

public class ApiLogEntry extends ClientLog {

  public String serverIp = "";
  public String apiVersion = "";

  @Override public String toString() {
    if (params == null) {
      params = new HashMap<String, Object>();
    }
    // Each call overwrites these keys, so calling toString again leaves params holding the latest
    // field values.
    params.put("serverip", serverIp);
    params.put("apiver", apiVersion);
    params.put("ver", version);
    params.put("error", error);
    params.put("network", network);
    CollectionProxy proxy =
        CollectionProxy.getInstance(ApplicationContextGetter.instance().get());
    if (proxy != null) {
      params.put("active", CollectionProxy.peekInstance().isEnabled() ? 1 : 0);
    }

    StringBuilder result = new StringBuilder()
        .append(CrashReportConfig.getInstance().getVersionFilter()).append("\t")
        .append(eventType.type).append("\t")
        .append(getName()).append("\t")
        .append(time).append("\t")
        .append(page == null ? "" : page).append("\t")
        .append(code).append("\t")
        .append(size).append("\t")
        .append(duration).append("\t")
        .append(seconds).append("\t")
        .append(sequence).append("\t")
        .append(retries).append("\t")
        .append(tag).append("\t")
        .append(params == null ? "" : toJson(params)).append("\n");
    return result.toString();
  }
}
