package com.brivazo.mwpsdk.domain;

import com.bellano.model.MGBaseData;

import java.util.Collections;
import java.util.List;

/**
 * The HTTP-DNS ip service's answer ({@code {"status", "result"}}): for each host asked, its IPs
 * (with their time to live in seconds and how many to keep), and the ip service's own IPs and port.
 * The same table pins hosts for tests (switch "dnsNameResolverTest").
 */
public class IpServiceData extends MGBaseData {

    public Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        public List<DnsData> dns;
        public List<String> ipservice;
        public int ipservice_port;

        public List<DnsData> getDns() {
            return dns;
        }

        public List<String> getIpService() {
            return ipservice;
        }
    }

    public static class DnsData {
        public String domain;
        public List<String> ips;
        public int timeout;
        public int maxItems;

        public List<String> getIps() {
            return ips == null ? Collections.<String>emptyList() : ips;
        }
    }
}
