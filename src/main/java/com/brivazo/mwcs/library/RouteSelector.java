package com.brivazo.mwcs.library;

import com.brivazo.mwcs.ServerInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks the routes to one address: every resolved ip with every port, banned ones left out.
 * The URL's own port is used when it has one, otherwise the given ports.
 */
final class RouteSelector {

    private final ResolvedAddress address;
    private final IpBanStore ipBanStore;
    private final List<Integer> ports;
    private List<InetSocketAddress> routes;
    private int next;

    RouteSelector(ResolvedAddress address, IpBanStore ipBanStore, List<Integer> ports) {
        this.address = address;
        this.ipBanStore = ipBanStore;
        this.ports = ports != null && !ports.isEmpty() ? ports : Utils.DEFAULT_PORTS;
    }

    /**
     * Resolves on first use; throws UnknownHostException when nothing is left to try.
     */
    synchronized ServerAddress nextRoute() throws UnknownHostException {
        if (routes == null) {
            routes = resolve();
        }
        if (next >= routes.size()) {
            throw new UnknownHostException("No route to " + address.getUrl().getHost());
        }
        return new ServerAddress(address, routes.get(next++));
    }

    synchronized boolean hasNextRoute() {
        return routes != null && next < routes.size();
    }

    /**
     * Starts again from the first route, resolving anew.
     */
    synchronized void reset() {
        routes = null;
        next = 0;
    }

    private List<InetSocketAddress> resolve() throws UnknownHostException {
        String host = address.getUrl().getHost();
        ServerInfo serverInfo = address.getServerInfo();
        List<InetAddress> ips = serverInfo != null
                ? serverInfo.lookup(host) : Arrays.asList(InetAddress.getAllByName(host));
        List<Integer> routePorts = address.getUrl().getPort() > 0
                ? Arrays.asList(address.getUrl().getPort()) : ports;
        List<InetSocketAddress> result = new ArrayList<InetSocketAddress>();
        for (InetAddress ip : ips) {
            for (Integer port : routePorts) {
                result.add(new InetSocketAddress(ip, port));
            }
        }
        if (ipBanStore != null) {
            ipBanStore.filterBanned(result);
        }
        return result;
    }
}
