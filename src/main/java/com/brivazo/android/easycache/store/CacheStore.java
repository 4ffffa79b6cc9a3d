/*
 * Stores cache values on disk as UTF-8 text, one file per key under a folder named "easycache" in
 * the app's cache directory. init must run before getInstance, which throws otherwise. Each key is
 * URL-encoded into a file name, so put and get with the same key reach the same file. put and get
 * synchronize on the one instance, so a read never overlaps a write from this class.
 */
package com.brivazo.android.easycache.store;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Disk half of the cache: one file a key under the app's cache folder, holding the serialized
 * value.
 */
public class CacheStore {

    private static CacheStore instance;

    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
    }

    public static synchronized void init(Context context) {
        File dir = new File(context.getCacheDir(), "easycache");
        // mkdirs leaves an existing folder as it is, so files written before a repeated init stay
        // readable.
        dir.mkdirs();
        instance = new CacheStore(dir);
    }

    public static synchronized CacheStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CacheStore.init(context) was not called");
        }
        return instance;
    }

    public synchronized void put(String key, String value) throws IOException {
        // FileOutputStream truncates the file, so put replaces the whole earlier value of the key
        // rather than appending to it.
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public synchronized String get(String key) throws IOException {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file's length at this moment, and the loop below fills it.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop continues until the
            // buffer is full or the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private File fileOf(String key) throws UnsupportedEncodingException {
        // Encoding makes any key a single file name: "a/b c" becomes "a%2Fb+c", so a slash in a
        // key never points into a subfolder.
        return new File(dir, URLEncoder.encode(key, "UTF-8"));
    }
}
