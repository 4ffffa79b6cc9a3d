package com.brivazo.hdp.bundle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers for the package cache. */
public class CacheUtil {

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Copies a folder's files into another folder (made if missing), replacing files of the same name. */
    public static void copyFolder(String fromPath, String toPath) throws IOException {
        File from = new File(fromPath);
        File to = new File(toPath);
        to.mkdirs();
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyFolder(child.getPath(), target.getPath());
            } else {
                copy(new FileInputStream(child), target);
            }
        }
    }

    static void copy(InputStream source, File target) throws IOException {
        try (InputStream in = source; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
