package com.brivazo.mwpsdk.security;

/**
 * A handler with an older one to sign with when it fails.
 */
public interface FallbackSecurityHandler extends SecurityHandler {
    SecurityHandler getFallback();
}
