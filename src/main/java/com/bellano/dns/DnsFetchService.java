/*
 * Resolves host names to IP addresses on a worker thread and pushes the results into
 * HttpDnsManager. Each run handles one intent. ACTION_GET_IP takes a comma list of authorities and
 * uses a cached IP while its entry is still fresh; otherwise it queries the ip service over HTTP,
 * caches the returned IPs in a NetworkAuthorityIpData and latency-tests them. ACTION_RETRY
 * re-tests the cached IPs of each authority. Tests are SpeedTestRequest objects that applyRequests
 * sorts by priority and runs one after another, each ending in an updateDns call with the fastest
 * IP or an empty string. The cache is reloaded from IpServiceStore on every resolve, and lookups
 * are split by a "wifi" or "cellular" network key.
 */
package com.bellano.dns;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixronex.net.HttpRequest;
import com.ixronex.net.NetworkClient;
import com.ixronex.utils.MGInfo;
import com.brivazo.mwpsdk.domain.IpServiceData;
import com.brivazo.utils.LegacyAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Description:  Fetches IP lists from the ip service and updates the local DNS entries
 */
public class DnsFetchService extends Thread {

    /**
     * Intent actions read by dispatchIntent; any other action makes the run do nothing.
     * SpeedTestRequest maps these same constants to the feedback labels "get" and "retry".
     */
    public static final String ACTION_GET_IP = "DnsFetchService_action_get_ip";
    public static final String ACTION_RETRY = "DnsFetchService_action_retry";

    /**
     * Holds one authority or a comma-separated list; both actions return at once when it is empty.
     */
    public static final String EXTRA_AUTHORITY = "DnsFetchService_extra_authority";
    /**
     * Optional; when present it is sent to the ip service as the env query parameter.
     */
    public static final String EXTRA_RUN_ENV = "DnsFetchService_extra_run_env";

    private Context context;
    private Intent intent;

    /**
     * Stores the application context instead of the caller's context, because the thread may run
     * longer than a receiver call. The intent is handled once, when start() runs the thread.
     */
    public DnsFetchService(Context context, Intent intent) {
        super("DnsFetchService");
        this.context = context.getApplicationContext();
        this.intent = intent;
    }

    @Override
    public void run() {
        dispatchIntent(this.intent);
    }

    /**
     * A null intent or an unknown action ends the thread without any work.
     */
    private void dispatchIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_GET_IP.equals(action)) {
            handleGetIp(intent);
        }
        else if (ACTION_RETRY.equals(action)) {
            handleRetry(intent);
        }
    }

    /**
     * Never returns null: when IpServiceStore has nothing, an empty data set is used, so lookups
     * on it fall through to the ip service path.
     */
    private NetworkAuthorityIpData loadAuthorityData() {
        NetworkAuthorityIpData authorityData = IpServiceStore.loadIpService(this.context);
        if (authorityData == null) {
            authorityData = new NetworkAuthorityIpData();
        }
        return authorityData;
    }

    /**
     * Looks up the cached IP for the domain under the current network key, "wifi" on wifi and
     * "cellular" otherwise. The result carries the remaining lifetime in seconds while the entry
     * is fresh, and 0 once it has expired. Null means nothing is cached; any exception from the
     * lookup is printed and also gives null.
     */
    private NetworkAuthorityIpData.TimeoutIpData findAvailableIp(NetworkAuthorityIpData authorityData, String domain) {
        if (authorityData == null || authorityData.isEmpty()) {
            return null;
        }

        NetworkState networkState = NetworkState.getInstance(context);
        // The state is refreshed before wifi is read, so the network key matches the current
        // connection.
        networkState.refresh();
        String network = networkState.wifi ? "wifi" : "cellular";
        try {
            return authorityData.getAvailableIpAddress(network, domain);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    private void handleGetIp(Intent intent) {
        String authority = intent.getStringExtra(EXTRA_AUTHORITY);
        String runEnv = intent.getStringExtra(EXTRA_RUN_ENV);

        if (TextUtils.isEmpty(authority)) {
            return;
        }

        // Domains are tried in order while their cache entries are fresh, and the first one that
        // needs the ip service stops the loop. That request already carries the whole list in its
        // domains parameter. Example: for "a.com,b.com,c.com" with only a.com fresh, a.com is
        // applied from cache, then b.com applies its stale IP and asks the service for all three,
        // and the loop ends. After that, a.com is resolved once more.
        if (authority.contains(",")) {
            String[] domains = authority.split(",");
            for (int i = 0; i < domains.length; ++i) {
                if (!resolveAuthority(domains[i], authority, runEnv)) {
                    break;
                }
            }

            resolveAuthority(domains[0], authority, runEnv);
        } else {
            // A single authority is both the domain being resolved and the list sent to the
            // service.
            resolveAuthority(authority, authority, runEnv);
        }

    }

    /**
     * Resolves an authority from the cached IPs, falling back to the ip service.
     * Returns true when a cached IP was applied.
     */
    private boolean resolveAuthority(String authority, String needAuthority, String runEnv) {
        // authority is the one domain to resolve here; needAuthority is the full comma list, which
        // is passed on for the service query.
        NetworkAuthorityIpData authorityData = loadAuthorityData();

        NetworkAuthorityIpData.TimeoutIpData available = findAvailableIp(authorityData, authority);
        String availableIp = null;
        int timeout = 0;

        if (available != null) {
            availableIp = available.ipAddress;
            timeout = available.timeout;
        }

        String serviceDomain = "ipservice.example";
        // There are three cases. A fresh entry (timeout > 0) is applied with its remaining seconds
        // and ends the work. An expired entry is applied for 3600 seconds and the service is still
        // asked, by host name. With no entry at all, the service host's own cached IP is tried.
        if (timeout > 0 && !TextUtils.isEmpty(availableIp)) {
            HttpDnsManager.getInstance(this.context).updateDns(authority, availableIp, timeout, false);
            return true;
        } else if (!TextUtils.isEmpty(availableIp)) {
            HttpDnsManager.getInstance(this.context).updateDns(authority, availableIp, 3600, false);
            String serviceUrl = "http://" + serviceDomain + "/ipservice";
            requestIpService(authorityData, serviceUrl, authority, needAuthority, runEnv);
        } else {
            // The ip service host is cached under its own domain name by buildIpServiceRequest,
            // together with the port the service reported.
            String ipServiceIp = null;
            available = findAvailableIp(authorityData, serviceDomain);
            if (available != null) {
                ipServiceIp = available.ipAddress;
            }

            if (!TextUtils.isEmpty(ipServiceIp)) {
                HttpDnsManager.getInstance(this.context).updateDns(serviceDomain, ipServiceIp, available.timeout, false);
                // the service is asked at the address it was found at
                String serviceUrl = "http://" + ipServiceIp + ":" + available.port + "/ipservice";
                requestIpService(authorityData, serviceUrl, authority, needAuthority, runEnv);
            } else {
                // With no cached service IP, the request is addressed to the service host name on
                // the default HTTP port.
                String serviceUrl = "http://" + serviceDomain + "/ipservice";
                requestIpService(authorityData, serviceUrl, authority, needAuthority, runEnv);
            }

        }

        // Also false when the service was asked, which is what makes handleGetIp stop looping at
        // this domain.
        return false;
    }

    /**
     * Every domain in the comma list is re-tested, with no early stop.
     */
    private void handleRetry(Intent intent) {
        String authority = intent.getStringExtra(EXTRA_AUTHORITY);
        if (TextUtils.isEmpty(authority)) {
            return;
        }

        String[] domains = authority.split(",");
        for (String domain : domains) {
            retryAuthority(domain);
        }
    }

    /**
     * Re-tests only cached IPs and never calls the ip service. getIpList never returns null: an
     * expired or unknown domain gives an empty list with port 80 and timeout 0. The request then
     * probes nothing, selectFastestIp returns null, and updateDns receives an empty IP with
     * timeout 0.
     */
    private void retryAuthority(String domain) {
        NetworkAuthorityIpData authorityData = loadAuthorityData();
        if (authorityData == null || TextUtils.isEmpty(domain)) {
            return;
        }

        NetworkState networkState = NetworkState.getInstance(this.context);
        networkState.refresh();
        String network = (networkState.wifi) ? "wifi" : "cellular";
        // The carrier name is only filled on a mobile connection; it stays empty otherwise.
        String carrier = (networkState.mobile) ? networkState.operatorName : "";

        NetworkAuthorityIpData.TimeoutIpListData timeoutIpListData = authorityData.getIpList(network, domain);
        int port = timeoutIpListData.port;
        List<String> ipAddressList = timeoutIpListData.ipAddressList;
        List<SpeedTestRequest> requestList = new ArrayList<SpeedTestRequest>();
        SpeedTestRequest request = new SpeedTestRequest(
                SpeedTestRequest.SpeedTestPriority.NORMAL,
                authorityData,
                network,
                carrier,
                domain,
                ipAddressList,
                port,
                timeoutIpListData.timeout,
                ACTION_RETRY);
        requestList.add(request);

        applyRequests(requestList);
    }

    /**
     * Note the parameter order: domain is the single authority being resolved, and authority is
     * the comma list sent as domains. resolveAuthority passes them in that order.
     */
    private void requestIpService(NetworkAuthorityIpData authorityData,
                                                  String url,
                                                  String domain,
                                                  String authority,
                                                  String runEnv) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(authority)){
            return;
        }

        NetworkState networkState = NetworkState.getInstance(this.context);
        networkState.refresh();
        String network = (networkState.wifi) ? "wifi" : "cellular";
        String carrier = (networkState.mobile) ? networkState.operatorName : "";
        // The network type is used only to extend the carrier value through NetworkState.concat,
        // so it appears only on mobile.
        String networkType = (networkState.mobile) ? networkState.networkTypeName : "";

        Map<String, String> params = new HashMap<String, String>();
        params.put("func", "dns_resolver");
        params.put("ua", "android");

        if (!TextUtils.isEmpty(network)) {
            params.put("network", network);
        }
        if (!TextUtils.isEmpty(carrier)) {
            carrier = NetworkState.concat(carrier, networkType);
            params.put("carrier", carrier);
        }
        if (!TextUtils.isEmpty(authority)) {
            params.put("domains", authority);
        }
        if (!TextUtils.isEmpty(runEnv)) {
            params.put("env", runEnv);
        }
        //extra param
        try {
            // Device id and version are optional. A failure reading either is swallowed, so the
            // request still goes out without that parameter.
            String did = MGInfo.getDeviceId();
            if (!TextUtils.isEmpty(did)) {
                params.put("did", did);
            }
        } catch (Exception e) {
        }
        try {
            String version = MGInfo.getVersionName();
            if (!TextUtils.isEmpty(version)) {
                params.put("version", version);
            }
        } catch (Exception e) {
        }

        IpServiceData ipServiceData = null;
        Throwable exception = null;
        try {
            // Blocks this thread for the synchronous request. Any failure is kept in exception for
            // the analytics event below and leaves ipServiceData null.
            ipServiceData = fetchIpServiceData(this.context, url, params, 30000);
        } catch (InterruptedException e) {
            exception = e;
            e.printStackTrace();
        } catch (ExecutionException e) {
            exception = e;
            e.printStackTrace();
        } catch (TimeoutException e) {
            exception = e;
            e.printStackTrace();
        } catch (Throwable t) {
            exception = t;
            t.printStackTrace();
        }

        // Only a response with status code 1001 updates the cache. Anything else, including a
        // failed request, is reported as an analytics event and leaves the DNS entries untouched.
        if (ipServiceData != null &&
                ipServiceData.status != null &&
                ipServiceData.status.code == 1001) {
            if (authorityData == null) {
                authorityData = new NetworkAuthorityIpData();
            }

            // One timestamp is used for every entry inserted from this response, so all of their
            // lifetimes start at the same instant.
            long current = System.currentTimeMillis();
            IpServiceData.Result result = ipServiceData.getResult();
            List<IpServiceData.DnsData> dnsList = result.getDns();
            List<SpeedTestRequest> requestList =
                    buildDnsRequests(domain, authorityData, dnsList, current, network, carrier);
            List<String> ipList = result.getIpService();
            int port = result.ipservice_port;
            SpeedTestRequest request =
                    buildIpServiceRequest(authorityData, ipList, port, current, network, carrier);
            // The service's own IP list goes into the same batch at LOW priority, so it is tested
            // after every DNS entry.
            requestList.add(request);

            applyRequests(requestList);
        } else {
            Map<String, Object> extendParams = new HashMap<String, Object>(2);
            extendParams.put("host", url);
            // The code field holds the numeric status when a response arrived, and otherwise the
            // exception message. When neither exists, only the host is sent.
            if (ipServiceData != null && ipServiceData.status != null) {
                extendParams.put("code", ipServiceData.status.code);
            } else if (exception != null) {
                extendParams.put("code", exception.getMessage());
            }
            LegacyAnalytics.getInstance().trackEventWithParams("019000001", extendParams);
        }
    }

    /**
     * For each domain in the response, replaces that domain's cached IPs for the current network
     * with the returned ones and builds one test request for them. New entries get port 80 and
     * speed 0, are stamped with current, and use timeout 3600 seconds when the given one is not
     * positive. Null entries are skipped. The requested domain gets IMMEDIATE priority and every
     * other returned domain HIGH, so it is probed and applied first.
     */
    private List<SpeedTestRequest> buildDnsRequests(String domain,
                                                    NetworkAuthorityIpData authorityData,
                                                    List<IpServiceData.DnsData> dnsList,
                                                    long current,
                                                    String network,
                                                    String carrier) {
        List<SpeedTestRequest> requestList = new ArrayList<SpeedTestRequest>();
        int count = (dnsList == null) ? 0 : dnsList.size();
        for (int i = 0; i < count; ++i) {
            IpServiceData.DnsData dnsData = dnsList.get(i);
            if (dnsData == null) {
                continue;
            }
            int timeout = (dnsData.timeout > 0) ? dnsData.timeout : 3600;
            int maxItems = dnsData.maxItems;
            String authority = dnsData.domain;
            // Clearing before inserting drops IPs the service no longer lists, and insertIpAddress
            // trims the cache to maxItems. The test request below still receives the full returned
            // list.
            authorityData.clearIpAddresses(network, authority);
            for (String ip : dnsData.getIps()) {
                authorityData.insertIpAddress(network, authority, ip, 80, 0,
                        timeout, current, maxItems);
            }

            SpeedTestRequest.SpeedTestPriority priority =
                    SpeedTestRequest.SpeedTestPriority.HIGH;
            if (domain != null && domain.equalsIgnoreCase(authority)) {
                // Find the domain that needs to be queried...
                priority = SpeedTestRequest.SpeedTestPriority.IMMEDIATE;
            }

            SpeedTestRequest request = new SpeedTestRequest(
                    priority,
                    authorityData,
                    network,
                    carrier,
                    authority,
                    dnsData.getIps(),
                    80,
                    timeout,
                    ACTION_GET_IP);
            requestList.add(request);
        }

        return requestList;
    }

    /**
     * Caches the ip service's own addresses under its fixed domain, at most six of them, with the
     * reported port and a fixed 3600-second lifetime. Returns a LOW priority test for them. Empty
     * strings are kept out of the cache but stay in the request list, where selectFastestIp skips
     * them.
     */
    private SpeedTestRequest buildIpServiceRequest(NetworkAuthorityIpData authorityData,
                                                   List<String> ipServiceList,
                                                   int port,
                                                   long current,
                                                   String network,
                                                   String carrier) {
        String authority = "ipservice.example";
        authorityData.clearIpAddresses(network, authority);
        int timeout = 3600;
        int count = (ipServiceList == null) ? 0 : ipServiceList.size();
        for (int i = 0; i < count; ++i) {
            String ip = ipServiceList.get(i);
            if (!TextUtils.isEmpty(ip)) {
                authorityData.insertIpAddress(network, authority, ip, port, 0, timeout, current, 6);
            }
        }

        SpeedTestRequest request = new SpeedTestRequest(
                SpeedTestRequest.SpeedTestPriority.LOW,
                authorityData,
                network,
                carrier,
                authority,
                ipServiceList,
                port,
                timeout,
                ACTION_GET_IP);
        return request;
    }

    /**
     * Collections.sort uses SpeedTestRequest.compareTo, which orders by descending priority:
     * IMMEDIATE, HIGH, NORMAL, LOW. Each request is probed in turn, and its domain is set with the
     * request's timeout to the fastest IP, or to an empty string when no probe answered in under
     * 3000 ms.
     */
    private void applyRequests(List<SpeedTestRequest> requestList) {
        if (requestList == null || requestList.size() == 0) {
            return;
        }
        Collections.sort(requestList);
        int count = requestList.size();
        for (int i = 0; i < count; ++i) {
            SpeedTestRequest request = requestList.get(i);
            if (request != null) {
                String fastestIp = request.selectFastestIp(this.context);
                fastestIp = (fastestIp == null) ? "" : fastestIp;
                HttpDnsManager.getInstance(this.context).updateDns(
                        request.getDomain(), fastestIp, request.getTimeout(), false);
            }
        }
    }

    private IpServiceData fetchIpServiceData(Context context,
                                             String url,
                                             Map<String, String> params,
                                             long timeout)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Parameters go into the query string of a GET; an empty query string still leaves a
        // trailing "?". Caching is turned off so each call reaches the service. The timeout is
        // handed straight to requestSync, whose declared exceptions propagate to requestIpService.
        url = url + "?" + buildQueryString(params, "UTF-8");
        HttpRequest request = new HttpRequest.Builder()
                .get()
                .setUrl(url)
                .setShouldCache(false)
                .build();
        return NetworkClient.getInstance(context, null)
                .requestSync(request, IpServiceData.class, timeout);
    }

    /**
     * URL-encodes each key and value in map iteration order, joins them as key=value pairs with
     * '&' and removes the trailing separator. Entries with a null key are skipped, and null values
     * become empty strings that are written back into the map. Example: {func=dns_resolver,
     * ua=android} gives "func=dns_resolver&ua=android" or the reverse, since HashMap order is
     * unspecified. An unsupported encoding name returns an empty string.
     */
    private static String buildQueryString(Map<String, String> params,
                                           String encoding) {
        StringBuilder stringBuilder = new StringBuilder(128);
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (entry.getValue() == null) {
                        entry.setValue("");
                    }
                    stringBuilder.append(URLEncoder.encode(entry.getKey(), encoding));
                    stringBuilder.append('=');
                    stringBuilder.append(URLEncoder.encode(entry.getValue(), encoding));
                    stringBuilder.append('&');
                }
            }
            if(stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return stringBuilder.toString();
    }

}
