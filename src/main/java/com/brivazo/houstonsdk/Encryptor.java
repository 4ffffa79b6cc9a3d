package com.brivazo.houstonsdk;

import android.content.Context;

import com.brivazo.security.EncryptUtils;

/**
 * Encrypts the values GroupDiskCache and ExtDiskCache keep in their preference files, and
 * decrypts them on read. The key is the app's package name. A failure gives null.
 */
class Encryptor {

    private final String key;

    Encryptor(Context context) {
        this.key = context.getPackageName();
    }

    String encrypt(String data) {
        return EncryptUtils.encryptAESNativeKey(data, key);
    }

    String decrypt(String data) {
        return EncryptUtils.decryptAESNativeKey(data, key);
    }
}
