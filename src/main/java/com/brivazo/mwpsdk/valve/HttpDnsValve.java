/*
 * Sends a NetTask's request through the platform net sender, after first rewriting plain-HTTP URLs
 * to an address from the platform HttpDns lookup. handle reads the task from the flow, rewrites
 * the request and fills the DNS fields of its statistics, starts the send, and registers a tagged
 * cancelable so that cancelling the flow cancels the send by its token. When the response arrives,
 * DnsCallback records protocol and connection details and reports the status code with the
 * resolved host and IP back to HttpDns. It then stores the response on the task and resumes the
 * flow.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.HttpDnsProvider;
import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.request.NetCallback;
import com.brivazo.mwpsdk.request.NetSender;
import com.brivazo.mwpsdk.request.Request2;
import com.brivazo.mwpsdk.request.Response2;
import com.brivazo.mwpsdk.request.NetStatEvent;
import com.brivazo.mwpsdk.request.NetTask;
import com.brivazo.mwpsdk.pipeline.TaggedCancelable;
import com.brivazo.mwpsdk.util.StringUtil;
import com.brivazo.wtpipeline.Cancelable;
import com.brivazo.wtpipeline.LabeledFlow;

import java.net.URL;
import java.util.Map;
import java.util.logging.Level;

public class HttpDnsValve extends DispatchLogValve {

    private final static String tag = "f";

    @Override
    public void handle(LabeledFlow pipe) {
        super.handle(pipe);
        final NetTask netTask = pipe.getResult();
        Request2 req = netTask.getParams();
        // Must run before execute, because the sender receives the request with its rewritten URL
        // and added headers.
        resolveDns(req, netTask.getStatistics());
        final NetSender sender =
            PlatformRegistry.getPlatform().getNetSenderFactory().getExecutor();
        // The token is kept so the cancelable registered below can stop this particular send.
        final Object token = sender.execute(req, new DnsCallback(pipe));
        pipe.addCancelable(new TaggedCancelable(tag, new Cancelable() {
            @Override
            public void cancel() {
                sender.cancel(token);
            }
        }));
    }

    private static class DnsCallback implements NetCallback {

        LabeledFlow pipe;
        NetTask netTask;

        DnsCallback(LabeledFlow pipe) {
            this.pipe = pipe;
            this.netTask = pipe.getResult();
        }

        @Override
        public void onResponse(Response2 response) {

            NetStatEvent netStat = netTask.getStatistics();
            netStat.setNetStack(NetStack.LEGACY);
            netStat.setProtocol(toStringOrNull(response.getExtras().get("protocol")));
            netStat.setTlsVersion(toStringOrNull(response.getExtras().get("tlsVersion")));
            netStat.setCipherSuite(toStringOrNull(response.getExtras().get("cipherSuite")));
            netStat.setProtocolName(response.getProtocolName());
            netStat.setConnectionInfo(response.getConnectionInfo());
            // This also runs when resolveDns changed nothing, so the reported host and IP are
            // whatever the statistics already held.
            reportDnsStat(response.getStatusCode(), netStat);

            netTask.setResponse(response);

            // Control returns to the flow here, after the asynchronous send has completed.
            pipe.resume();
        }
    }

    /**
     * Scheme, port and file (path plus query) are kept and only the host is replaced by the
     * looked-up IP. Any exception, including a malformed URL, is printed and swallowed, so the
     * request goes out with whatever URL and headers it had at that point.
     */
    private void resolveDns(Request2 req, NetStatEvent netStat) {
        try {
            URL url = new URL(req.getUrl());
            if ("https".equals(url.getProtocol())) {
                // https ignore HttpDns.
            } else {
                HttpDnsProvider.DnsResult dnsResult = PlatformRegistry.getPlatform().getHttpDns().lookup(url.getHost());
                if (dnsResult != null) {
                    String ip = dnsResult.getIp();
                    if (!StringUtil.isBlank(ip)) {
                        // url.getPort() is -1 when no port was given, and the URL constructor then
                        // writes no port, so default-port URLs stay without one.
                        String dnsAddress = new URL(url.getProtocol(), ip, url.getPort(), url.getFile()).toString();
                        req.setUrl(dnsAddress);
                        // The original host name goes into the Host header because the connection
                        // itself now targets the raw IP.
                        putHeader(req.getHeaders(), "Host", url.getHost());
                        putHeader(req.getHeaders(), "Enable-HTTPDNS", "1");
                        netStat.setHttpdnsHost(url.getHost() != null ? url.getHost() : "");
                        netStat.setHttpdnsIp(ip);
                        netStat.setInternal(dnsResult.isInternalIp());
                        netStat.setDnsTtl(dnsResult.getTtl());
                        netStat.setDnsEnabled(true);
                        netStat.setDnsUrl(dnsAddress);
                    } else {
                        if (log.isLoggable(Level.FINE)) {
                            log.logFormatted(Level.FINE, "DNS lookup selectIp is null %s", dnsResult.toString());
                        }
                    }
                } else {
                    if (log.isLoggable(Level.FINE)) {
                        log.logFormatted(Level.FINE, "DNS lookup dnsAddress is null %s", url.getHost());
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips reporting when there are no statistics; otherwise the host and IP may be null if no
     * DNS rewrite happened.
     */
    private static void reportDnsStat(int errorCode, NetStatEvent netStat) {
        if (netStat == null) {
            return;
        }
        String host = netStat.getHttpdnsHost();
        String ip = netStat.getHttpdnsIp();
        PlatformRegistry.getPlatform().getHttpDns().reportError(errorCode, host, ip);
    }

    private static String toStringOrNull(Object x) {
        return x == null ? null : x.toString();
    }

    /**
     * Ignores a null map, an empty key or an empty value. Removes NUL characters before storing,
     * and overwrites any existing header with the same key.
     */
    private void putHeader(Map<String, String> headers, String key, String value) {
        if (headers == null || StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }
        value = value.replace("\0", "");
        headers.put(key, value);
    }
}
