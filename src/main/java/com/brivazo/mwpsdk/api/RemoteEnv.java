package com.brivazo.mwpsdk.api;

/**
 * The gateway environments and their hosts. A custom host or URL set on the remote takes
 * precedence over these.
 */
public enum RemoteEnv {
    Release("api.mwp.example"),
    PreRelease("pre.api.mwp.example"),
    Daily("daily.api.mwp.example");

    private final String host;

    RemoteEnv(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
