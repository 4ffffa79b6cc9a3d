package com.brivazo.mwpsdk.security;

/**
 * Signs a request for one protocol version (the mw-pv header).
 */
public interface SecurityHandler {

    String getProtocolVersion();

    /**
     * The mw-sign value of the query built from the request, keyed with the app secret.
     */
    String sign(String secret, String query) throws GeneralSignException;

    interface Registry {
        SecurityHandler getHandler(String protocolVersion);
    }
}
