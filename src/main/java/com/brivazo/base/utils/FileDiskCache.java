/*
 * Maps string keys to files in the app cache directory named by the hex MD5 of the key, using the
 * same hashing as BitmapDiskCache, so both classes resolve a given key to the same file name. It
 * looks files up, reports whether they exist, returns paths and deletes them. None of its code
 * writes a file, so callers create the file at the path that getFilePath returns.
 */
package com.brivazo.base.utils;

import android.content.Context;
import android.text.TextUtils;
import com.brivazo.mwcs.util.PreferenceUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileDiskCache {

    /**
     * Returns null instead of a File when nothing is stored under the key.
     */
    public static File getFile(Context c, String key) {
        File cFile = getCacheFile(c, md5Key(key));
        if (!cFile.exists()) {
            return null;
        }
        return cFile;
    }

    public static void delete(Context c, String key) {
        File cacheFile = getFile(c, key);
        if (cacheFile == null || !cacheFile.exists()) {
            return;
        }
        cacheFile.delete();
    }

    public static boolean exists(Context c, String key) {
        File cFile = getFile(c, key);
        return cFile != null && cFile.exists();
    }

    /**
     * Unlike getFile, this returns the path whether or not the file exists, so the path can be
     * used as a place to write.
     */
    public static String getFilePath(Context c, String key) {
        File cacheFile = getCacheFile(c, md5Key(key));
        if (cacheFile == null) {
            return "";
        } else {
            return cacheFile.getAbsolutePath();
        }
    }

    private static File getCacheFile(Context c, String key) {
        return new File(c.getCacheDir(), key);
    }

    /**
     * Same hashing as BitmapDiskCache.md5Key, including the hashCode fallback.
     */
    public static String md5Key(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String cacheKey;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = PreferenceUtils.toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

}
