package com.bellano.dns;

import java.util.List;

/**
 * What HTTP-DNS knows of one host: the IPs found for it on this network and carrier, the one
 * chosen, when it was found and for how many seconds it holds.
 */
public class DomainData {
    public String domain;
    public String carrier;
    public int ttl;
    public long time;
    public List<String> ipList;
    public String selectIp;
    public boolean isInternalIp;
    public Resolver dnsResolver = Resolver.HTTP_DNS;

    public boolean isExpired(long now) {
        return time + ttl * 1000L < now;
    }

    /**
     * Who resolved the host; the code goes into the request statistics.
     */
    public enum Resolver {
        HTTP_DNS(1);

        private final int code;

        Resolver(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
