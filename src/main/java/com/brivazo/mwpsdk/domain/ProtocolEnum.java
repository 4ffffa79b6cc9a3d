package com.brivazo.mwpsdk.domain;

/**
 * The scheme a request is sent with.
 */
public enum ProtocolEnum {
    HTTP("http://"),
    HTTPSECURE("https://");

    private final String protocol;

    ProtocolEnum(String protocol) {
        this.protocol = protocol;
    }

    /**
     * The scheme with its "://", ready to put before a host.
     */
    public String getProtocol() {
        return protocol;
    }
}
