/*
 * Abstracts host-name resolution over HTTP DNS and error reporting back to it. DEFAULT backs both
 * with the HTTP DNS manager obtained from the application context.
 */
package com.brivazo.mwpsdk;

import com.bellano.dns.DomainData;
import com.brivazo.mwpsdk.dns.DnsRecordImpl;
import com.brivazo.mwpsdk.util.ContextHolder;

public interface HttpDnsProvider {

    DnsResult lookup(String hostname);

    void reportError(int code, String ip, String message);

    public static interface DnsResult {

        String getIp();

        boolean isInternalIp();

        int getTtl();
    }

    public static final HttpDnsProvider DEFAULT = new HttpDnsProvider() {

        @Override
        public DnsResult lookup(String hostname) {
            DomainData data = com.bellano.dns.HttpDnsManager
                    .getInstance(ContextHolder.getContext())
                    .lookupDns(hostname);
            // A missing record yields null instead of a DnsRecordImpl.
            if (data == null) return null;
            return new DnsRecordImpl(data.domain,
                    data.carrier,
                    data.ttl,
                    data.time,
                    data.ipList,
                    data.selectIp,
                    data.isInternalIp,
                    data.dnsResolver.getCode());
        }

        @Override
        public void reportError(int code, String ip, String message) {
            // Only client errors 400 through 499 and code 0 are forwarded; for example, 404 is
            // reported, while 500 or 200 are dropped.
            if (code >= 400 && code < 500 || code == 0) {
                com.bellano.dns.HttpDnsManager.getInstance(ContextHolder.getContext())
                        .handleHttpDnsError(code, "", ip, message);
            }
        }

    };

}
