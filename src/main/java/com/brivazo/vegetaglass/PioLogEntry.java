/*
 * Formats a pio event as a tab-separated, newline-ended line. Its columns are duration, time,
 * literal "pio", version filter, version name, "i" for inbound or "o" otherwise, name, label,
 * normalized action, then params as JSON. Priority is stored as "network", and firstIn adds
 * "firstIn" = 1.
 */
package com.brivazo.vegetaglass;

import com.ixronex.utils.MGInfo;
import com.brivazo.utils.CrashReportConfig;

import java.util.HashMap;

public class PioLogEntry extends NetworkEvent {

  public boolean inbound;
  public boolean firstIn;

  @Override public String toString() {
    if (params == null) {
      params = new HashMap<>();
    }
    params.put("network", priority);
    if (firstIn) {
      params.put("firstIn", 1);
    }

    return duration + "\t" + time + "\t" + "pio" + "\t"
        + CrashReportConfig.getInstance().getVersionFilter() + "\t"
        + MGInfo.getVersionNameCached() + "\t"
        + (inbound ? "i" : "o") + "\t"
        + getName() + "\t"
        + getLabel() + "\t"
        + normalizeUrl(getAction()) + "\t"
        + (params == null ? "" : toJson(params)) + "\n";
  }
}
