/*
 * A null secret fails with code 1002. An empty secret is still hashed, whereas the 1.4 handler
 * rejects it. A null query is concatenated as the text "null".
 */
package com.brivazo.mwpsdk.security;

import com.brivazo.mwpsdk.util.UrlUtil;

/**
 * Protocol 1.2: md5 of secret + "&" + query, in lower-case hex.
 */
public class BasicSecurityHandler implements SecurityHandler {

    @Override
    public String getProtocolVersion() {
        return "1.2";
    }

    @Override
    public String sign(String secret, String query) throws GeneralSignException {
        if (secret == null) {
            throw new GeneralSignException("secret null",
                    String.valueOf(SignErrorCode.SEC_ERROR_SIGNATRUE_INVALID_SECRET.getCode()));
        }
        return UrlUtil.md5(secret + "&" + query);
    }
}
