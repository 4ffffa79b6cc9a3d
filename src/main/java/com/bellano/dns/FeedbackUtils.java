package com.bellano.dns;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the outcome of a speed test: each IP's measured time goes into the IP table, and when
 * the test is over the table is kept (IpServiceStore) and the choice is logged.
 */
final class FeedbackUtils {

    static class FeedbackData {
        String domain;
        String network;
        String carrier;
        String action;
        String selectedIP;
        final List<String> speeds = new ArrayList<String>();
    }

    static void recordSpeed(NetworkAuthorityIpData authorityData, FeedbackData feedbackData,
                            String network, String domain, String ip, int time) {
        authorityData.updateIpSpeed(network, domain, ip, time);
        feedbackData.speeds.add(ip + "=" + time);
    }

    static void submitFeedback(Context context, NetworkAuthorityIpData authorityData, FeedbackData feedbackData) {
        IpServiceStore.saveIpService(context, authorityData);
        Log.d("HttpDns", feedbackData.action + " " + feedbackData.domain + " on " + feedbackData.network
                + " " + feedbackData.carrier + ": " + TextUtils.join(",", feedbackData.speeds)
                + " -> " + feedbackData.selectedIP);
    }
}
