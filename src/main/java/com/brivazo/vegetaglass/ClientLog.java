/*
 * Client log event that writes itself as one tab-separated line ending in a newline: version
 * filter, event type, name, time, page, code, size, duration, seconds, sequence, retries, tag and
 * a JSON parameter map. Before writing, toString copies version, error, network and the label into
 * params.
 */
package com.brivazo.vegetaglass;

import android.text.TextUtils;

import com.brivazo.utils.CrashReportConfig;

import java.util.HashMap;

public class ClientLog extends NetworkEvent {
    public String version = "";
    public String error = "";
    public String page;
    public String tag;
    public int code;
    public int network;
    public int counter;
    public int sequence;
    public int retries;
    public long size;

    @Override
    public String toString() {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("ver", version);
        params.put("error", error);
        params.put("network", network);
        // getLabel never returns null, so uid is always put, as "null" when no label was set.
        if (getLabel() != null) {
            params.put("uid", getLabel());
        }

        if (TextUtils.isEmpty(tag)) {
            // An empty tag is replaced by the counter and stored back, so later calls keep that
            // value even if counter changes afterwards.
            tag = String.valueOf(counter);
        }
        return new StringBuilder().append(CrashReportConfig.getInstance().getVersionFilter())
                .append("\t").append(getEventType().type)
                .append("\t").append(getName())
                .append("\t").append(time)
                .append("\t").append(page == null ? "" : page)
                .append("\t").append(code)
                .append("\t").append(size)
                .append("\t").append(duration)
                .append("\t").append(seconds)
                .append("\t").append(sequence)
                .append("\t").append(retries)
                .append("\t").append(tag)
                .append("\t").append(params == null ? "" : toJson(params))
                .append("\n").toString();

    }
}
