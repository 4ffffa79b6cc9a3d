/*
 * Collects the measurements and connection facts of one network request through setters and timing
 * marks, and flattens a reporting subset into an ordered map with toMap. Timing marks read a
 * monotonic clock, so only the differences between marks carry meaning. toMap reports the network
 * stack, server details only for failed requests, HTTP DNS details only when DNS is enabled, the
 * header sizes, and whichever degrade fields were set.
 */
package com.brivazo.mwpsdk.request;

import com.brivazo.mwpsdk.api.NetStack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求状态统计
 */
public class NetStatEvent {

    /**
     * Starts as LEGACY and is exported by toMap as "feature" through getName(), so setting it to
     * null makes toMap throw NullPointerException.
     */
    private NetStack netStack = NetStack.LEGACY;
    private String marsDegrade;
    private String marsDegradeMsg;
    private String mwcsDegrade;
    private String mwcsDegradeMsg;

    // HTTPDNS
    private boolean dnsEnabled = false;
    /**
     * The type, host, ip and internal flag reach toMap only while dnsEnabled is true.
     */
    private int httpdnsType;
    private String httpdnsHost;
    private String httpdnsIp;
    private boolean internal;

    private int retryCount;
    private String hostName;
    private String primaryIp;
    private String backupIp;
    private String url;

    /**
     * These four values appear in toMap only for failed requests.
     */
    private String server;
    private String zServer;
    private String zProxy;
    private String backend;

    private long requestStart;
    private long requestHeadSize;

    private long responseStart;
    private long responseHeadSize;

    private int httpCode;
    private int netQuality;

    private boolean dnsResolved = false;
    private long connectTime;
    private boolean connectTimeSet = false;
    private long tlsTime;

    private boolean requestStarted = true;
    private boolean stageStarted = true;
    /**
     * Set by startRequest/endRequest and startStage/endStage in whole milliseconds from nowMillis;
     * the elapsed time of a span is its end minus its start.
     */
    private long requestStartMs;
    private long requestEndMs;
    private long stageStartMs;
    private long stageEndMs;

    private String protocol;
    /**
     * Set by setProtocol(int) and kept apart from the string stored by setProtocol(String);
     * neither overload touches the other's field.
     */
    private int protocolType;
    private String protocolName;
    private String tlsVersion;
    private String cipherSuite;
    private String connectionInfo;
    private int dnsTtl;
    private String dnsUrl;
    private int networkType;
    private long requestSize;
    private long responseSize;
    /**
     * Stamped by markMwcsStart/End and markMarsStart/End on the same monotonic millisecond scale
     * as the other marks.
     */
    private long mwcsStartMs;
    private long mwcsEndMs;
    private long marsStartMs;
    private long marsEndMs;

    public String getHttpdnsHost() {
        return httpdnsHost;
    }

    public String getHttpdnsIp() {
        return httpdnsIp;
    }

    public void setDnsEnabled(boolean dnsEnabled) {
        this.dnsEnabled = dnsEnabled;
    }

    public void setHttpdnsType(int httpdnsType) {
        this.httpdnsType = httpdnsType;
    }

    public void setHttpdnsHost(String httpdnsHost) {
        this.httpdnsHost = httpdnsHost;
    }

    public void setHttpdnsIp(String httpdnsIp) {
        this.httpdnsIp = httpdnsIp;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPrimaryIp(String primaryIp) {
        this.primaryIp = primaryIp;
    }

    public void setBackupIp(String backupIp) {
        this.backupIp = backupIp;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setZServer(String zServer) {
        this.zServer = zServer;
    }

    public void setZProxy(String zProxy) {
        this.zProxy = zProxy;
    }

    public void setBackend(String backend) {
        this.backend = backend;
    }

    public long getRequestStart() {
        return requestStart;
    }

    public long getResponseStart() {
        return responseStart;
    }

    public void setRequestStart(long requestStart) {
        this.requestStart = requestStart;
    }

    public void setRequestHeadSize(long requestHeadSize) {
        this.requestHeadSize = requestHeadSize;
    }

    public void setResponseStart(long responseStart) {
        this.responseStart = responseStart;
    }

    public void setResponseHeadSize(long responseHeadSize) {
        this.responseHeadSize = responseHeadSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setNetQuality(int netQuality) {
        this.netQuality = netQuality;
    }

    public String getUrl() {
        return url;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getTlsTime() {
        return tlsTime;
    }

    public void startStage() {
        // Every start and end mark overwrites its earlier value, so calling a start twice keeps
        // only the later time.
        stageStarted = true;
        stageStartMs = nowMillis();
    }

    public void endStage() {
        stageEndMs = nowMillis();
    }

    public void startRequest() {
        requestStarted = true;
        requestStartMs = nowMillis();
    }

    public void endRequest() {
        requestEndMs = nowMillis();
    }

    public void setConnectTime(long connectTime) {
        // Also sets connectTimeSet, which marks that a value was supplied even when that value is
        // 0.
        connectTimeSet = true;
        this.connectTime = connectTime;
    }

    public void setTlsTime(long tlsTime) {
        this.tlsTime = tlsTime;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * 1 for https, 0 for http.
     */
    public void setProtocol(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public void setTlsVersion(String tlsVersion) {
        this.tlsVersion = tlsVersion;
    }

    public void setCipherSuite(String cipherSuite) {
        this.cipherSuite = cipherSuite;
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setDnsTtl(int dnsTtl) {
        this.dnsTtl = dnsTtl;
    }

    public void setDnsUrl(String dnsUrl) {
        this.dnsUrl = dnsUrl;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public long getRequestSize() {
        return requestSize;
    }

    public void setRequestSize(long requestSize) {
        this.requestSize = requestSize;
    }

    public long getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(long responseSize) {
        this.responseSize = responseSize;
    }

    public void markMwcsStart() {
        mwcsStartMs = nowMillis();
    }

    public void markMwcsEnd() {
        mwcsEndMs = nowMillis();
    }

    public void markMarsStart() {
        marsStartMs = nowMillis();
    }

    public void markMarsEnd() {
        marsEndMs = nowMillis();
    }

    public void setNetStack(NetStack stack) {
        netStack = stack;
    }

    public NetStack getNetStack() {
        return netStack;
    }

    public void setMwcsDegradeMsg(String msg) {
        mwcsDegradeMsg = msg;
    }

    public void setMwcsDegrade(String type) {
        mwcsDegrade = type;
    }

    public void setMarsDegradeMsg(String msg) {
        marsDegradeMsg = msg;
    }

    public void setMarsDegrade(String type) {
        marsDegrade = type;
    }

    /**
     * 当前HTTP请求各种状态和结果的数据信息
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("feature", netStack.getName());
        // server details are only reported for failed requests
        boolean errLog = (httpCode == 0 || (httpCode >= 400 && httpCode < 600));
        if (errLog) {
            map.put("server", this.server);
            map.put("zServer", this.zServer);
            map.put("zProxy", this.zProxy);
            map.put("backend", this.backend);
        }
        if (dnsEnabled) {
            map.put("HTTPDNS-TYPE", httpdnsType);
            // internal is autoboxed and so never null, which means putIfPresent always adds it;
            // the host and ip are added only when non-null.
            this.putIfPresent(map, "internal", internal);
            this.putIfPresent(map, "httpdns_host", httpdnsHost);
            this.putIfPresent(map, "httpdns_ip", httpdnsIp);
        }

        // "isDns" is written for every request, true or false, unlike the HTTPDNS keys above.
        map.put("isDns", dnsEnabled);
        map.put("requestHeadSize", requestHeadSize);
        map.put("responseHeadSize", responseHeadSize);

        // Each degrade type and message is added only if it was set, so a request that never
        // degraded carries none of these keys.
        if (this.mwcsDegrade != null) {
            map.put("mwcsDegrade", this.mwcsDegrade);
        }
        if (this.mwcsDegradeMsg != null) {
            map.put("mwcsDegradeMsg", this.mwcsDegradeMsg);
        }
        if (this.marsDegrade != null) {
            map.put("marsDegrade", this.marsDegrade);
        }
        if (this.marsDegradeMsg != null) {
            map.put("marsDegradeMsg", this.marsDegradeMsg);
        }

        return map;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object val) {
        // A null key or value is skipped, so the map lacks that key rather than holding a null.
        if (key == null || val == null) { return; }
        map.put(key, val);
    }

    private static long nowMillis() {
        // Converts System.nanoTime to milliseconds, e.g. 5,000,000,000 ns gives 5000; the origin
        // is arbitrary, so the result is not a wall-clock time.
        return System.nanoTime() / (1000 * 1000);
    }

    @Override
    public String toString() {
        // Only url, httpCode and netQuality appear, under the label "NetStatistics".
        return "NetStatistics{" +
                "url='" + url + '\'' +
                ", httpCode=" + httpCode +
                ", netQuality=" + netQuality +
                '}';
    }
}
