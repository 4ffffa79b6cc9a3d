/*
 * Computes the HMAC with the JDK's Mac, keyed by the secret's UTF-8 bytes. Every failure surfaces
 * as a GeneralSignException carrying a SignErrorCode. The handler passed to the constructor is not
 * used inside sign; it is only returned by getFallback.
 */
package com.brivazo.mwpsdk.security;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protocol 1.4: HMAC-SHA256 of the query keyed with the secret, in lower-case hex. Falls back to
 * the 1.2 handler when it can't sign.
 */
public class SecurityHandlerV14 implements FallbackSecurityHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecurityHandler fallback;

    public SecurityHandlerV14(SecurityHandler fallback) {
        this.fallback = fallback;
    }

    @Override
    public String getProtocolVersion() {
        return "1.4";
    }

    @Override
    public String sign(String secret, String query) throws GeneralSignException {
        // An empty secret is refused here, because a zero-length key would make SecretKeySpec
        // throw.
        if (secret == null || secret.length() == 0) {
            throw new GeneralSignException("secret empty",
                    String.valueOf(SignErrorCode.SEC_ERROR_SIGNATRUE_INVALID_SECRET.getCode()));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA256"));
            byte[] digest = mac.doFinal(query.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
                // zero; for example, byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new GeneralSignException(e.toString(),
                    String.valueOf(SignErrorCode.SEC_ERROR_SIGNATRUE_INVALID_RESULT.getCode()));
        }
    }

    @Override
    public SecurityHandler getFallback() {
        return fallback;
    }
}
