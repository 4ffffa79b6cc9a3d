package com.bellano.dns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's HTTP-DNS: the IPs that the IP service picked for each host (DnsFetchService hands them
 * in through updateDns) are kept with their time to live, and requests look their host up here.
 * It is off until switched on; the switch is kept across runs.
 */
public class HttpDnsManager {

    private static final String PREFERENCES = "http_dns";
    private static final String KEY_ENABLED = "enabled";

    private static HttpDnsManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Map<String, DomainData> records = new ConcurrentHashMap<>();
    private final Set<String> authorities = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private HttpDnsManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized HttpDnsManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpDnsManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isHttpDnsEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public void switchHttpDns(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * Keeps ip as the host's address for ttl seconds; an empty ip forgets the host.
     */
    public void updateDns(String host, String ip, int ttl, boolean internalIp) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        if (TextUtils.isEmpty(ip)) {
            records.remove(host);
            return;
        }
        DomainData data = new DomainData();
        data.domain = host;
        data.ttl = ttl;
        data.time = System.currentTimeMillis();
        data.ipList = Collections.singletonList(ip);
        data.selectIp = ip;
        data.isInternalIp = internalIp;
        records.put(host, data);
    }

    /**
     * Asks the ip service for the IPs of the config's hosts (and its own), in the background; the
     * fastest IP found for each host is then kept through updateDns.
     */
    public void fetchIpService(DnsConfig config) {
        Intent intent = new Intent(DnsFetchService.ACTION_GET_IP)
                .putExtra(DnsFetchService.EXTRA_AUTHORITY, config.joinHosts())
                .putExtra(DnsFetchService.EXTRA_RUN_ENV, config.getExtra());
        new DnsFetchService(context, intent).start();
    }

    /**
     * The host's live record, or null when HTTP-DNS is off or it has none; the host is remembered
     * as one the app uses, so the next fetch resolves it.
     */
    public DomainData lookupDns(String host) {
        if (!isHttpDnsEnabled() || TextUtils.isEmpty(host)) {
            return null;
        }
        authorities.add(host);
        DomainData data = records.get(host);
        if (data != null && data.isExpired(System.currentTimeMillis())) {
            records.remove(host);
            return null;
        }
        return data;
    }

    /**
     * A request to ip for host failed: that address is no longer used for the host.
     */
    public void handleHttpDnsError(int code, String message, String host, String ip) {
        DomainData data = host == null ? null : records.get(host);
        if (data != null && TextUtils.equals(data.selectIp, ip)) {
            records.remove(host);
        }
    }

    /**
     * The hosts requests have asked for, comma-separated.
     */
    public String getCurrentAuthorities() {
        return TextUtils.join(",", new ArrayList<>(authorities));
    }

    public String dump() {
        StringBuilder out = new StringBuilder();
        for (DomainData data : records.values()) {
            out.append(data.domain).append('=').append(data.selectIp).append('/').append(data.ttl).append(';');
        }
        return out.toString();
    }
}
