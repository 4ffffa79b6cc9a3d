package com.brivazo.mwpsdk.domain;

import java.util.List;

/**
 * A host to IPs table in the HTTP-DNS service's shape, used to pin hosts for tests
 * (switch "dnsNameResolverTest").
 */
public class IpServiceData {

    public Result result;

    public static class Result {
        public List<DnsData> dns;
    }

    public static class DnsData {
        public String domain;
        public List<String> ips;
    }
}
