/*
 * Pairs a URL with the server info it was resolved for; instances serve as map keys for
 * per-address transport sets.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.ServerInfo;

import java.net.URL;

class ResolvedAddress {
    private final URL url;
    private final String host;
    private final ServerInfo serverInfo;

    public ResolvedAddress(URL url, ServerInfo serverInfo) {
        this.url = url;
        this.host = url.getHost();
        this.serverInfo = serverInfo;
    }

    public URL getUrl() {
        return url;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ResolvedAddress that = (ResolvedAddress) o;

        if (host != null ? !host.equals(that.host) : that.host != null) {
            return false;
        }
        return serverInfo != null ? serverInfo.equals(that.serverInfo) : that.serverInfo == null;

    }

    @Override
    public int hashCode() {
        // This hashes the same two fields that `equals` compares, so equal keys always hash alike.
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + (serverInfo != null ? serverInfo.hashCode() : 0);
        return result;
    }
}
