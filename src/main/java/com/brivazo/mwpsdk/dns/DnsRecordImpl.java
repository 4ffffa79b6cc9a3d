/*
 * Holds one resolved host, with every field set once in the constructor and never changed. Through
 * DnsResult only the selected IP, the internal flag and the TTL are exposed. Domain, carrier,
 * time, the full IP list and the resolver code show up only in toString.
 */
package com.brivazo.mwpsdk.dns;

import com.brivazo.mwpsdk.HttpDnsProvider;

import java.util.List;

/**
 * One HTTP-DNS answer for a host; the chosen IP is the one requests go to.
 */
public class DnsRecordImpl implements HttpDnsProvider.DnsResult {

    private final String domain;
    private final String carrier;
    private final int ttl;
    private final long time;
    private final List<String> ipList;
    private final String selectIp;
    private final boolean internalIp;
    private final int resolverCode;

    public DnsRecordImpl(String domain, String carrier, int ttl, long time, List<String> ipList,
                         String selectIp, boolean internalIp, int resolverCode) {
        this.domain = domain;
        this.carrier = carrier;
        this.ttl = ttl;
        this.time = time;
        // The caller's list is stored by reference, so later changes the caller makes to that list
        // show up in toString.
        this.ipList = ipList;
        this.selectIp = selectIp;
        this.internalIp = internalIp;
        this.resolverCode = resolverCode;
    }

    @Override
    public String getIp() {
        return selectIp;
    }

    @Override
    public boolean isInternalIp() {
        return internalIp;
    }

    @Override
    public int getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        // Builds a single-line text of every field, including ones that have no getter.
        return "DnsRecord{domain='" + domain + "', carrier='" + carrier + "', ttl=" + ttl + ", time=" + time
                + ", ips=" + ipList + ", selectIp='" + selectIp + "', internal=" + internalIp
                + ", resolver=" + resolverCode + '}';
    }
}
