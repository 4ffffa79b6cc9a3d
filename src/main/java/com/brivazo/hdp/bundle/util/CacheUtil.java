package com.brivazo.hdp.bundle.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
