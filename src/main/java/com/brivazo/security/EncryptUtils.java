/*
 * Encrypts text with AES under a 16-byte key made by hashing the key string with MD5, and decrypts
 * it back. Both directions build their Cipher through one helper, so text round-trips only with
 * the same key string on both sides.
 */
package com.brivazo.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from the given one (its MD5 digest); text in, Base64 text out. A failure
 * gives null.
 */
public class EncryptUtils {

    public static String encryptAESNativeKey(String msg, String key) {
        try {
            // The UTF-8 bytes are padded to whole 16-byte blocks, so a 5-byte message becomes 16
            // bytes, which is 24 Base64 characters.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(msg.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptAESNativeKey(String msg, String key) {
        try {
            // A wrong key can fail the padding check, which returns null here, or it can give
            // garbled text.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(msg, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
