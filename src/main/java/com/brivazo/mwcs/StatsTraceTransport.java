/*
 * Plain holder of one connection attempt's route and timings: its fields are written directly and
 * read through the getters, summary() gives the connect and TLS spans, and MwcsTrack overrides
 * both summary() and toString().
 */
package com.brivazo.mwcs;

/**
 * Timings and route of one transport (connection) attempt, reported through
 * AnalysisCallback.onTransportStatus. Times are in milliseconds.
 */
public class StatsTraceTransport {
    public String host;
    public String remoteIp;
    public int remotePort;
    /**
     * The stack and protocol version are stored as strings here, not as the NetStack and
     * MLSVersion types.
     */
    public String netStack;
    public String mlsVersion;
    public String networkType;
    public String transportProtocol;
    public long connectStartTime;
    public long connectEndTime;
    public long secureConnectStartTime;
    public long secureConnectEndTime;

    public String getHost() {
        return host;
    }

    public String getIp() {
        return remoteIp;
    }

    public int getPort() {
        return remotePort;
    }

    public String getNetStack() {
        return netStack;
    }

    public String getMlsVersion() {
        return mlsVersion;
    }

    public String summary() {
        // Spans are end minus start; e.g. connect 200 to 350 gives connect=150ms, and a pair left
        // at 0 gives 0ms.
        return "connect=" + (connectEndTime - connectStartTime) + "ms"
                + " tls=" + (secureConnectEndTime - secureConnectStartTime) + "ms";
    }

    @Override
    public String toString() {
        return "StatsTraceTransport{host=" + host + ", ip=" + remoteIp + ", port=" + remotePort
                + ", netStack=" + netStack + ", mlsVersion=" + mlsVersion
                + ", networkType=" + networkType + ", protocol=" + transportProtocol + '}';
    }
}
