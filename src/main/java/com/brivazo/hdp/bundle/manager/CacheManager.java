package com.brivazo.hdp.bundle.manager;

import android.content.Context;

import com.brivazo.hdp.bundle.util.CacheUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The package cache: downloaded packages and their unpacked folders in the app's "WebCache"
 * folder (app_WebCache, from which the web container loads pages), and a folder for unpacking
 * before a package is checked.
 */
public class CacheManager {

    private static CacheManager instance;

    private final File cacheDir;
    private final File tmpCacheDir;

    private CacheManager(Context context) {
        cacheDir = context.getDir("WebCache", Context.MODE_PRIVATE);
        tmpCacheDir = context.getDir("WebCacheTmp", Context.MODE_PRIVATE);
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public File getCacheDir() {
        cacheDir.mkdirs();
        return cacheDir;
    }

    public File getTmpCacheDir() {
        tmpCacheDir.mkdirs();
        return tmpCacheDir;
    }

    /** Deletes a package file or folder of the cache by name. */
    public void clearCache(String name) {
        CacheUtil.deleteFile(new File(cacheDir, name));
    }

    public void clearAllCache() {
        clearFolder(cacheDir);
        clearAllTmpCache();
    }

    public void clearAllTmpCache() {
        clearFolder(tmpCacheDir);
    }

    /** The text of a file in a package folder of the cache. */
    public String getStringFromCache(String fileName, String folderName) throws IOException {
        return read(new File(new File(cacheDir, folderName), fileName));
    }

    /** The text of a file in a package folder being unpacked. */
    public String getStringFromTmpCache(String fileName, String folderName) throws IOException {
        return read(new File(new File(tmpCacheDir, folderName), fileName));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void clearFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                CacheUtil.deleteFile(child);
            }
        }
    }
}
