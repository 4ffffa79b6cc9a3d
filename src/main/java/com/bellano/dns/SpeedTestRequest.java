/*
 * Describes one latency test of a domain's candidate IPs and runs it. DnsFetchService builds
 * instances, sorts them by priority through compareTo and calls selectFastestIp. That method
 * probes each IP in turn and records every timing through FeedbackUtils against the shared
 * NetworkAuthorityIpData. It then submits one feedback record and returns the winner.
 */
package com.bellano.dns;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Description: speed test request
 */
class SpeedTestRequest implements Comparable {
    private String domain;
    private List<String> ipList;
    private int port;
    private String action;
    private SpeedTestPriority priority;
    private NetworkAuthorityIpData authorityData;
    private String network;
    private String carrier;
    private int timeout;


    /**
     * Casts without a check, so comparing with anything other than a SpeedTestRequest throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        return comparePriority((SpeedTestRequest)obj);
    }

    enum SpeedTestPriority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    public SpeedTestRequest(SpeedTestPriority priority, NetworkAuthorityIpData authorityData,
                            String network, String carrier, String domain, List<String> ipList,
                            int port, int timeout, String strAction) {
        this.priority = priority;
        this.authorityData = authorityData;
        this.network = network;
        this.carrier = carrier;
        this.domain = domain;
        this.ipList = ipList;
        this.port = port;
        this.timeout = timeout;
        this.action = parseAction(strAction);
    }

    public String getDomain() {
        return this.domain;
    }

    public int getTimeout() {
        return this.timeout;
    }

    private String parseAction(String strAction) {
        if (DnsFetchService.ACTION_GET_IP.equals(strAction)) {
            return "get";
        } else if (DnsFetchService.ACTION_RETRY.equals(strAction)) {
            return "retry";
        }
        return "unknown";
    }

    /**
     * Higher priority sorts first: IMMEDIATE (ordinal 3) compared with LOW (ordinal 0) gives 0 - 3
     * = -3.
     */
    public int comparePriority(SpeedTestRequest request) {
        return request.priority.ordinal() - this.priority.ordinal();
    }

    /**
     * Each probe gets 3000 ms; a failed probe is recorded as 3000 and cannot win. The ip service
     * domain is probed at IP and port, and other domains through an HTTP page on the IP with the
     * domain passed along. A best time of 3000 ms or more is discarded. Example: latencies 120,
     * failed, 45 give the 45 ms IP, and all failures give null. Feedback is sent only when the
     * list was not empty.
     */
    public String selectFastestIp(Context context) {
        String fastestIp = null;
        int fastestTime = 6000;

        FeedbackUtils.FeedbackData feedbackData = new FeedbackUtils.FeedbackData();
        feedbackData.domain = domain;
        feedbackData.network = network;
        feedbackData.carrier = carrier;
        feedbackData.action = action;

        int count = (ipList == null) ? 0 : ipList.size();
        for (int i = 0; i < count; ++i) {
            String ip = ipList.get(i);
            if (TextUtils.isEmpty(ip)) {
                continue;
            }

            IpProbe probe;
            if ("ipservice.example".equalsIgnoreCase(domain)) {
                probe = new IpProbe(ip, port, 3000);
            } else {
                String detectStr = "http://" + ip + "/ipavailable.html";
                probe = new IpProbe(detectStr, domain, ip, 3000);
            }

            int time = 3000;
            IpProbe.ProbeResult result = probe.probe();
            if (result != null && !TextUtils.isEmpty(result.host)) {
                time = result.latency;

                if (time < fastestTime) {
                    fastestTime = time;
                    fastestIp = ip;
                }
            }

            FeedbackUtils.recordSpeed(authorityData, feedbackData, network, domain, ip, time);
        }

        if (fastestTime >= 3000) {
            fastestIp = null;
        }

        if (count > 0) {
            feedbackData.selectedIP = (fastestIp == null) ? "" : fastestIp;
            FeedbackUtils.submitFeedback(context, authorityData, feedbackData);
        }

        return fastestIp;
    }
}
