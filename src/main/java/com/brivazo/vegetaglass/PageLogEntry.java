/*
 * Formats a page event as one tab-separated, newline-ended line. Its columns are duration, time,
 * event type, version filter, cached version name, a literal "p", name, label, normalized action
 * and category, then params as JSON. The priority value is first stored under "network".
 */
package com.brivazo.vegetaglass;

import com.ixronex.utils.MGInfo;
import com.brivazo.utils.CrashReportConfig;

import java.util.HashMap;

public class PageLogEntry extends NetworkEvent {

  @Override public String toString() {
    if (params == null) {
      params = new HashMap<>();
    }
    params.put("network", priority);

    return duration + "\t" + time + "\t" + eventType.type + "\t"
        + CrashReportConfig.getInstance().getVersionFilter() + "\t"
        + MGInfo.getVersionNameCached() + "\t" + "p" + "\t"
        + getName() + "\t" + getLabel() + "\t"
        + normalizeUrl(getAction()) + "\t"
        + normalizeUrl(getCategory()) + "\t"
        + (params == null ? "" : toJson(params)) + "\n";
  }
}
