package com.brivazo.token;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the legacy API's URL token maker, whose work is done by a native library ("checksum")
 * that can't be had here. It computes the "_at" token the same way in spirit: a keyed hash of the
 * signed values with the app's access key, as 32 lower-case hex digits (HMAC-MD5). An empty key
 * gives "".
 */
public class UrlTokenMaker {

    public static String generateUrlTokenNative(String key, String values) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : mac.doFinal((values == null ? "" : values).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
