/*
 * Caches IP addresses per network key and authority, each with a lifetime, a cap on entries and a
 * measured speed per IP. The outer map goes from a network key such as "wifi" or "cellular" to a
 * list of AuthorityIpData, matched by authority case-insensitively. Each AuthorityIpData keeps its
 * IpData sorted by speed, with unmeasured (0) entries first. DnsFetchService fills the cache
 * through clearIpAddresses and insertIpAddress and reads it through getAvailableIpAddress and
 * getIpList, which return the TimeoutIpData and TimeoutIpListData value types. An entry counts as
 * fresh while date plus timeout seconds lies ahead of the clock, and no method here is
 * synchronized.
 */
package com.bellano.dns;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: save network authority and ip address
 */
class NetworkAuthorityIpData implements Serializable {

    /**
     * Keyed by network name. insertIpAddress reuses any matching authority, so filling only
     * through it keeps one entry per authority in each list.
     */
    private final Map<String, List<AuthorityIpData>> networks;

    public NetworkAuthorityIpData() {
        this.networks = new HashMap<String, List<AuthorityIpData>>();
    }

    public boolean isEmpty() {
        return this.networks.isEmpty();
    }

    /**
     * Sets the speed of one IP under the first matching authority. Returns true whenever such an
     * authority exists, even if the IP itself is not in its list. Empty arguments or a negative
     * speed return false.
     */
    public boolean updateIpSpeed(String network, String authority, String ipAddress, int speed) {
        if (TextUtils.isEmpty(network) || TextUtils.isEmpty(authority)||
                TextUtils.isEmpty(ipAddress) || speed < 0) {
            return false;
        }

        List<AuthorityIpData> authorityIpAddresses = this.networks.get(network);
        if (authorityIpAddresses == null) {
            return false;
        }

        for (AuthorityIpData authorityIpData : authorityIpAddresses) {
            if (authorityIpData == null) {
                continue;
            }
            if (authority.equalsIgnoreCase(authorityIpData.authority)) {
                authorityIpData.updateIpSpeed(ipAddress, speed);
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the IP from the first matching authority; true means the authority was found, not
     * that the IP was present.
     */
    public boolean evictIp(String network, String authority, String ipAddress) {
        if (TextUtils.isEmpty(network) || TextUtils.isEmpty(authority) ||
                TextUtils.isEmpty(ipAddress)) {
            return false;
        }

        List<AuthorityIpData> authorityIpAddresses = this.networks.get(network);
        if (authorityIpAddresses == null) {
            return false;
        }

        for (AuthorityIpData authorityIpData : authorityIpAddresses) {
            if (authorityIpData == null) {
                continue;
            }
            if (authority.equalsIgnoreCase(authorityIpData.authority)) {
                authorityIpData.remove(ipAddress);
                return true;
            }
        }

        return false;
    }

    /**
     * Never returns null. An unknown network or authority, or an expired entry, gives an empty
     * list with port 80 and timeout 0. A fresh entry gives its IPs in stored order, the first
     * non-zero port and the remaining seconds.
     */
    public TimeoutIpListData getIpList(String network, String authority) {
        List<String> ipAddressList = new ArrayList<String>();
        TimeoutIpListData result = new TimeoutIpListData(ipAddressList, 0, 0);

        if (TextUtils.isEmpty(network) || TextUtils.isEmpty(authority)) {
            return result;
        }

        List<AuthorityIpData> authorityIpAddresses = this.networks.get(network);
        if (authorityIpAddresses == null || authorityIpAddresses.size() == 0) {
            return result;
        }

        for (AuthorityIpData authorityIpData : authorityIpAddresses) {
            if (authorityIpData == null) {
                continue;
            }

            if (authority.equalsIgnoreCase(authorityIpData.authority)) {
                final TimeoutIpListData timeoutIpListData = authorityIpData.getTimeoutIpListData();
                if (timeoutIpListData == null) {
                    return result;
                }

                return timeoutIpListData;
            }
        }

        return result;
    }

    /**
     * For a fresh entry, returns its fastest IP with the remaining lifetime in seconds (at least
     * 1). For an expired entry, returns its fastest IP anyway with timeout 0, which
     * DnsFetchService reads as stale. Returns null when the network, the authority or any IP is
     * missing.
     */
    public TimeoutIpData getAvailableIpAddress(String network, String authority) {
        if (TextUtils.isEmpty(network) || TextUtils.isEmpty(authority)) {
            return null;
        }

        List<AuthorityIpData> authorityIpAddresses = this.networks.get(network);
        if (authorityIpAddresses == null || authorityIpAddresses.size() == 0) {
            return null;
        }

        for (AuthorityIpData authorityIpData : authorityIpAddresses) {
            if (authorityIpData == null) {
                continue;
            }

            if (authority.equalsIgnoreCase(authorityIpData.authority)) {
                IpData ipData = authorityIpData.getAvailableIp();
                if (ipData != null) {
                    int timeout = authorityIpData.getCurrentTimeout();
                    return new TimeoutIpData(ipData.ipAddress, ipData.port, timeout);
                } else {
                    ipData = authorityIpData.getFastestIp();
                    if (ipData != null) {
                        return new TimeoutIpData(ipData.ipAddress, ipData.port, 0);
                    }

                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Empties the IP list of every matching authority but keeps the entry with its date and
     * timeout. Returns true whenever the network exists, whether or not an authority matched.
     */
    public boolean clearIpAddresses(String network, String authority) {
        if (TextUtils.isEmpty(network) || TextUtils.isEmpty(authority)) {
            return false;
        }

        List<AuthorityIpData> authorityIpAddresses = this.networks.get(network);
        if (authorityIpAddresses == null) {
            return false;
        }

        for (AuthorityIpData authorityIpData : authorityIpAddresses) {
            if (authorityIpData == null) {
                continue;
            }
            if (authority.equalsIgnoreCase(authorityIpData.authority)) {
                if (authorityIpData.ipList != null) {
                    authorityIpData.ipList.clear();
                }
            }
        }

        return true;
    }

    /**
     * Updates the date and timeout of every matching authority and adds or re-speeds the IP there.
     * A new authority entry with the given maxItems is created only when none matched; an existing
     * entry keeps its own maxItems. A non-positive timeout falls back to 3600 seconds. Returns
     * true once the arguments pass the checks.
     */
    public boolean insertIpAddress(String network, String authority, String ipAddress, int port,
                                   int speed, int timeout, long date, int maxItems) {
        if (TextUtils.isEmpty(network) || TextUtils.isEmpty(authority)||
                TextUtils.isEmpty(ipAddress) || speed < 0) {
            return false;
        }

        List<AuthorityIpData> authorityIpAddresses = this.networks.get(network);
        if (authorityIpAddresses == null) {
            authorityIpAddresses = new ArrayList<AuthorityIpData>();
            this.networks.put(network, authorityIpAddresses);
        }

        boolean ret = false;

        for (AuthorityIpData authorityIpData : authorityIpAddresses) {
            if (authorityIpData == null) {
                continue;
            }
            if (authority.equalsIgnoreCase(authorityIpData.authority)) {
                authorityIpData.date = date;
                authorityIpData.timeout = (timeout > 0) ? timeout : AuthorityIpData.DEFAULT_TIMEOUT;
                authorityIpData.add(new IpData(ipAddress, port, speed));

                ret = true;
            }
        }

        if (!ret) {
            // With a maxItems of 0, add() removes the new IP again at once, leaving this authority
            // without IPs.
            AuthorityIpData authorityIpData = new AuthorityIpData(authority, maxItems);
            authorityIpData.date = date;
            authorityIpData.timeout = (timeout > 0) ? timeout : AuthorityIpData.DEFAULT_TIMEOUT;
            authorityIpAddresses.add(authorityIpData);
            authorityIpData.add(new IpData(ipAddress, port, speed));
        }

        return true;
    }

    static class TimeoutIpData implements Serializable {
        final String ipAddress;
        final int port;
        final int timeout;

        public TimeoutIpData(String ipAddress, int port, int timeout) {
            if (ipAddress != null && ipAddress.contains(":")
                    && ipAddress.indexOf(":") == ipAddress.lastIndexOf(":")) {
                this.ipAddress = ipAddress.substring(0, ipAddress.indexOf(":"));
            } else {
                this.ipAddress = ipAddress;
            }
            this.port = (port != 0) ? port : 80;
            this.timeout = timeout;
        }
    }

    /**
     * The list is held as given; a port of 0 becomes 80.
     */
    static class TimeoutIpListData implements Serializable {
        final List<String> ipAddressList;
        final int port;
        final int timeout;

        public TimeoutIpListData(List<String> ipAddressList, int port, int timeout) {
            this.ipAddressList = ipAddressList;
            this.port = (port != 0) ? port : 80;
            this.timeout = timeout;
        }
    }

    /**
     * One cached address. A speed of 0 means not yet measured; among measured values the smaller
     * one wins in getFastestIp.
     */
    private static class IpData implements Serializable, Comparable<IpData> {
        private final String ipAddress;
        private int port = 80;
        private int speed = 0;

        public IpData(String ipAddress, int port, int speed) {
            this.ipAddress = (ipAddress != null) ? ipAddress : "";
            this.port = (port != 0) ? port : 80;
            this.speed = speed;
        }

        @Override
        public int compareTo(IpData ipData) {
            if (this.speed < ipData.speed) {
                return -1;
            }
            else if (this.speed > ipData.speed) {
                return 1;
            }
            else {
                if (ipData.ipAddress != null && ipAddress != null) {
                    if(ipData.ipAddress.contains(":") && !ipAddress.contains(":")) {
                        return -1;
                    }
                    else if(!ipData.ipAddress.contains(":") && ipAddress.contains(":")) {
                        return 1;
                    }
                    else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * All IPs of one authority on one network, plus date (epoch milliseconds when last stored) and
     * timeout (lifetime in seconds). maxItems caps the list after each add.
     */
    private static class AuthorityIpData implements Serializable {
        public static final int DEFAULT_TIMEOUT = 3600;

        private final String authority;
        private int timeout = DEFAULT_TIMEOUT;
        private int maxItems = MAX_IP_COUNT;
        private final List<IpData> ipList;
        private static final int MAX_IP_COUNT = 5;

        private long date = 0L;

        public AuthorityIpData(String authority, int maxItems) {
            this.authority = authority;
            this.maxItems = maxItems;
            this.ipList = new ArrayList<IpData>();
        }

        /**
         * Either updates the speed of a case-insensitively equal address in place or appends the
         * new one, then sorts and drops tail entries beyond maxItems. Because the list is sorted
         * by speed, the slowest measured entries go while unmeasured ones at the head stay.
         * Example: maxItems 2 and speeds [0, 40, 90] keep [0, 40].
         */
        private void add(IpData ipData) {
            boolean find = false;
            for (IpData ip : this.ipList) {
                if (ip == null || ip.ipAddress == null) {
                    continue;
                }

                // Entries with port 0 are set to 80 as the list is walked. A matched entry keeps
                // its own port and does not take the new one.
                if (ip.port == 0) {
                    ip.port = 80;
                }

                if (ip.ipAddress.equalsIgnoreCase(ipData.ipAddress)) {
                    ip.speed = ipData.speed;
                    find = true;
                    break;
                }
            }

            if (!find) {
                this.ipList.add(ipData);
            }

            Collections.sort(this.ipList);

            int count = this.ipList.size();
            if (count > this.maxItems) {
                for (int i = count - 1; i >= this.maxItems; --i) {
                    this.ipList.remove(i);
                }
            }
        }

        /**
         * Iteration stops right after the one removal, so the list is not changed further while it
         * is being iterated.
         */
        private void remove(String ipAddress) {
            for (IpData ip : this.ipList) {
                if (ip != null && ip.ipAddress.equalsIgnoreCase(ipAddress)) {
                    this.ipList.remove(ip);
                    break;
                }
            }

            Collections.sort(this.ipList);
        }

        /**
         * An entry expires once date + timeout * 1000 ms is earlier than now; e.g. date t with
         * timeout 3600 stays fresh until t + 3,600,000 ms.
         */
        private IpData getAvailableIp() {
            long current = System.currentTimeMillis();

            if (this.date + this.timeout * 1000 < current) {
                return null;
            }

            return getFastestIp();
        }

        /**
         * Starts with the first non-null entry. Any measured speed then replaces an unmeasured
         * choice, and a smaller measured speed replaces a larger one. Speeds [0, 120, 80] give the
         * 80 entry, an all-unmeasured list gives its first entry, and an empty list gives null.
         */
        private IpData getFastestIp() {
            IpData fastestIp = null;

            for (IpData ip : this.ipList) {
                if (ip == null) {
                    continue;
                }

                if (fastestIp == null) {
                    fastestIp = ip;
                } else {
                    // a measured speed (non-zero) beats an unmeasured one
                    if ((ip.speed != 0 && fastestIp.speed != 0 && ip.speed < fastestIp.speed)
                        || (ip.speed != 0 && fastestIp.speed == 0)) {
                        fastestIp = ip;
                    }
                }
            }

            return fastestIp;
        }

        /**
         * Only the first equal address is changed. Re-sorting afterwards keeps the speed order
         * that trimming in add() relies on.
         */
        private void updateIpSpeed(String ipAddress, int speed) {
            if (speed < 0) {
                return;
            }

            for (IpData ip : this.ipList) {
                if (ip == null) {
                    continue;
                }

                if (ip.ipAddress.equalsIgnoreCase(ipAddress)) {
                    ip.speed = speed;
                    break;
                }
            }

            Collections.sort(this.ipList);
        }

        /**
         * Returns null when expired, which getIpList turns into an empty result. Otherwise returns
         * the addresses in sorted order, the first non-zero port met, and the remaining seconds.
         * With an empty list the port is 0, which the constructor turns into 80.
         */
        private TimeoutIpListData getTimeoutIpListData() {
            long current = System.currentTimeMillis();
            if (this.date + this.timeout * 1000 < current) {
                return null;
            }

            int port = 0;
            List<String> ipAddressList = new ArrayList<String>();
            for (IpData ip : this.ipList) {
                if (ip == null) {
                    continue;
                }

                ipAddressList.add(ip.ipAddress);
                if (port == 0) {
                    port = ip.port;
                }
            }

            int timeout = getCurrentTimeout();
            return new TimeoutIpListData(ipAddressList, port, timeout);
        }

        /**
         * Remaining lifetime in whole seconds, floored at 1 so a fresh entry never reports 0, the
         * value used for expired entries. Example: stored 1000 s ago with timeout 3600 gives 2600.
         */
        private int getCurrentTimeout() {
            long current = System.currentTimeMillis();
            long delta = (this.date + this.timeout * 1000 - current) / 1000;

            return (int)((delta > 0) ? delta : 1);
        }
    }
}
