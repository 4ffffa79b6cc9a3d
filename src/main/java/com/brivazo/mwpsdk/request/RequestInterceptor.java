/*
 * Resolves a hostname to addresses for OkHttp, trying three sources in order and returning the
 * first answer: test mappings from SwitchConfig, the default HTTP DNS provider, then the system
 * resolver. Each path logs the hostname, the source label and the addresses at FINE level.
 */
package com.brivazo.mwpsdk.request;

import com.brivazo.mwpsdk.HttpDnsProvider;
import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.callback.SwitchConfig;
import com.brivazo.mwpsdk.domain.IpServiceData;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import okhttp3.Dns;

/**
 * dns解析器
 */
public final class RequestInterceptor implements Dns {

    private static final String tag = "a";
    private static final PlatformRegistry.PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // 先判断是否要使用mock ip
        IpServiceData mockDnsNameResolver = SwitchConfig.getInstance().getDnsNameResolverTest();
        if (mockDnsNameResolver != null && mockDnsNameResolver.result != null && mockDnsNameResolver.result.dns != null) {
            for (IpServiceData.DnsData dnsData : mockDnsNameResolver.result.dns) {
                // Domains compare case-insensitively, and the first matching entry with a
                // non-empty ip list wins; a match with no ips is passed over and the loop keeps
                // searching.
                if (hostname.equalsIgnoreCase(dnsData.domain)) {
                    if (dnsData.ips != null && !dnsData.ips.isEmpty()) {
                        List<InetAddress> list = new ArrayList<InetAddress>();
                        for (String ip : dnsData.ips) {
                            // getAllByName returns a literal IP without a network lookup; an entry
                            // that is not a literal is resolved by the system.
                            list.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                        }
                        logger.logFormatted(Level.FINE,
                                "[%s] lookup hostname=[%s] with [%s] -> ip=[%s]",
                                tag, hostname, "mock", list.toString());
                        return list;
                    }
                }
            }
        }

        HttpDnsProvider.DnsResult dnsResult = HttpDnsProvider.DEFAULT.lookup(hostname);
        // A vendor result with a null IP falls through to the system resolver; only the single IP
        // string of the result is used.
        if (dnsResult != null && dnsResult.getIp() != null) {
            List<InetAddress> list = Arrays.asList(InetAddress.getAllByName(dnsResult.getIp()));
            logger.logFormatted(Level.FINE,
                    "[%s] lookup hostname=[%s] with [%s] -> ip=[%s]",
                    tag, hostname, "vendor", list.toString());
            return list;
        }

        // Dns.SYSTEM throws UnknownHostException when the name cannot be resolved, and that
        // exception propagates to the caller.
        List<InetAddress> list = Dns.SYSTEM.lookup(hostname);
        logger.logFormatted(Level.FINE,
                "[%s] lookup hostname=[%s] with [%s] -> ip=[%s]",
                tag, hostname, "local", list.toString());
        return list;
    }
}
