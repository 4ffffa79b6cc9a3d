/*
 * Computes lowercase hex MD5 digests of strings and files through a lazily created shared
 * instance, and passes two AES calls straight to EncryptUtils.
 */
package com.ixronex.utils;

import com.ixronex.utils.FileUtils.MGJFileUtils;
import com.brivazo.security.EncryptUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class CryptoHelper {

    private CryptoHelper() {

    }

    private static CryptoHelper instance;

    public static CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }

        return instance;
    }

    /**
     * Null input and any digest or encoding failure both return empty. Otherwise the UTF-8 bytes
     * are hashed into 32 hex characters.
     */
    public String md5Hex(String pwd) {
        if (pwd == null) {
            return "";
        }

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(pwd.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        byte[] bytes = md.digest();
        return toHex(bytes);
    }


    /**
     * Each byte becomes two lowercase hex digits. Masking with 0xff turns a byte of -1 into 255,
     * which prints as ff.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }

        return sb.toString();
    }

    /**
     * Returns empty for null, for a path that is not a regular file, and on any read error. The
     * file is hashed in 1024-byte chunks, and the stream goes to closeQuietly in the finally
     * block.
     */
    public String md5OfFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }

        FileInputStream input = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            input = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }

            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            MGJFileUtils.closeQuietly(input);
        }
    }

    @Deprecated
    public String aesEncrypt(String msg, String key) {
        return EncryptUtils.encryptAESNativeKey(msg, key);
    }

    @Deprecated
    public String aesDecrypt(String msg, String key) {
        return EncryptUtils.decryptAESNativeKey(msg, key);
    }
}
