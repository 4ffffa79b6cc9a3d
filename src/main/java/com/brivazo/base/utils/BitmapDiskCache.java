/*
 * Caches bitmaps as PNG files in the app cache directory, each named by the hex MD5 of its key,
 * and stores each file's byte length in preferences under a prefix plus the raw key. save writes
 * the file and records the length. load and isCacheValid compare the file's current length with
 * the recorded one and delete the file on a mismatch. A file with no recorded length reads as -1
 * and is therefore rejected, so only files written through save count as cached.
 */
package com.brivazo.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixronex.utils.MGPreferenceManager;
import com.brivazo.mwcs.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BitmapDiskCache {

    /**
     * Prepended to the raw key to form the preference key for the length, e.g. key "avatar" gives
     * "bitmap_length_check_prefix_avatar".
     */
    private static String CACHE_KEY_PREFIX = "bitmap_length_check_prefix_";

    public static void save(Context c, String key, Bitmap bitmap) {
        // An existing file is never overwritten, so saving a new bitmap under a used key keeps the
        // old image until delete is called.
        File cFile = getCacheFile(c, md5Key(key));
        if (cFile.exists()) {
            return;
        }
        FileOutputStream out = null;
        boolean written = false;

        try {
            out = new FileOutputStream(cFile);
            // compress reports an encoding failure by returning false rather than throwing, and
            // that result decides below whether a length is stored.
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            // On an IOException the partial file is removed, and written stays false, so no length
            // is recorded.
            cFile.delete();
        } finally {
            try {
                if (out != null) {
                    // The length is recorded only when the write succeeded. The preference key
                    // uses the raw key, while the file name uses its hash.
                    if (written) {
                        MGPreferenceManager
                                .getInstance()
                                .putLong(CACHE_KEY_PREFIX + key, cFile.length());
                    }
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void delete(Context c, String key) {
        File cFile = getCacheFile(c, md5Key(key));
        if (!cFile.exists()) {
            return;
        }
        cFile.delete();
    }

    public static Bitmap load(Context c, String key) {
        File cFile = getCacheFile(c, md5Key(key));
        if (!cFile.exists()) {
            return null;
        }

        // The default of -1 makes any file without a recorded length fail the check, since a file
        // length is never negative.
        long len = MGPreferenceManager.getInstance().getLong(CACHE_KEY_PREFIX + key, -1L);
        // A mismatch deletes the file so that a later save, which skips existing files, can write
        // it again.
        if (cFile.length() != len) {
            cFile.delete();
            return null;
        }
        // decodeFile returns null for an undecodable file, so callers get null both for a missing
        // entry and for an unreadable one.
        return BitmapFactory.decodeFile(cFile.getAbsolutePath());
    }

    /**
     * Runs the same length check as load without decoding, and like load it deletes a mismatched
     * file, so the check has side effects.
     */
    public static boolean isCacheValid(Context c, String key) {
        File cFile = getCacheFile(c, md5Key(key));
        if (!cFile.exists()) {
            return false;
        }

        long len = MGPreferenceManager.getInstance().getLong(CACHE_KEY_PREFIX + key, -1L);
        if (cFile.length() != len) {
            cFile.delete();
            return false;
        }
        return true;
    }

    private static File getCacheFile(Context c, String key) {
        return new File(c.getCacheDir(), key);
    }

    /**
     * A null or empty key short-circuits to the empty string before any hashing.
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
            // Without MD5 the decimal String.hashCode is used, and different keys can then share
            // one file name.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

}
