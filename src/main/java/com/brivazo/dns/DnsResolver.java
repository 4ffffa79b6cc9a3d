package com.brivazo.dns;

import com.bellano.dns.DomainData;
import com.bellano.dns.HttpDnsManager;
import com.ixronex.utils.ApplicationContextGetter;

/**
 * The web container's host lookups, answered from the app's HTTP-DNS (HttpDnsManager).
 */
public class DnsResolver {

    private static DnsResolver sInstance;

    public static synchronized DnsResolver getInstance() {
        if (sInstance == null) {
            sInstance = new DnsResolver();
        }
        return sInstance;
    }

    /** The host's live record, or null when HTTP-DNS is off or has no address for it. */
    public Record resolve(String host) {
        DomainData data = HttpDnsManager.getInstance(ApplicationContextGetter.instance().get()).lookupDns(host);
        if (data == null || data.selectIp == null) {
            return null;
        }
        return new Record(data.selectIp);
    }
}
