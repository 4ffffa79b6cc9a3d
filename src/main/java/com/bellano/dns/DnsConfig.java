/*
 * Holds DNS server settings and builds a comma-separated host string from a primary host plus a
 * host list, leaving out one fixed name and any list entry that matches the primary host
 * case-insensitively.
 */
package com.bellano.dns;

import android.text.TextUtils;

import java.util.List;

public class DnsConfig {
    private String primaryHost = null;
    private String secondaryHost = null;
    private List<String> hostList = null;

    private String extra = null;

    public String getPrimaryHost() {
        return primaryHost;
    }

    public void setPrimaryHost(String primaryHost) {
        this.primaryHost = primaryHost;
    }

    public String getSecondaryHost() {
        return secondaryHost;
    }

    public void setHostList(List<String> hostList) {
        this.hostList = hostList;
    }

    /**
     * Example: primary "a" with list ["ipservice.example", "A", "b", "c"] gives "a,b,c"; with an
     * empty primary, ["b", "c"] gives "b,c". Duplicates within the list itself are kept.
     */
    public String joinHosts() {
        StringBuilder sb = new StringBuilder(16);
        if (!TextUtils.isEmpty(primaryHost)) {
            sb.append(primaryHost);
        }
        if (hostList == null || hostList.size() == 0) {
            return sb.toString();
        } else {
            int i = 0;
            for (String host : hostList) {
                if ("ipservice.example".equalsIgnoreCase(host)) {
                    continue;
                }
                if (primaryHost != null && primaryHost.equalsIgnoreCase(host)) {
                    continue;
                }
                // The first kept host gets a leading comma only when the primary host was already
                // written.
                if (i == 0) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(host);
                } else {
                    sb.append(',');
                    sb.append(host);
                }
                i++;
            }
            return sb.toString();
        }
    }

    public String getExtra() {
        return extra == null ? "" : extra;
    }

}
