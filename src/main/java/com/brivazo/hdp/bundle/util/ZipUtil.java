/*
 * Unpacks a zip read from the app's assets or from a file into a folder, entry by entry. Both
 * public entry points open a stream and hand it to the private unZip, which makes the folder
 * (clearing it first when replace is set) and writes each entry below it.
 */
package com.brivazo.hdp.bundle.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a package (a zip, whatever its file name ends with) into a folder. */
public class ZipUtil {

    /** Unpacks a package that ships in the app's assets. */
    public static void unZip(Context context, String assetName, String outPath, boolean replace) throws IOException {
        unZip(context.getAssets().open(assetName), outPath, replace);
    }

    /** Unpacks a package file. */
    public static void unZip(String zipPath, String outPath, boolean replace) throws IOException {
        unZip(new FileInputStream(zipPath), outPath, replace);
    }

    /** replace: the folder is emptied first. */
    private static void unZip(InputStream source, String outPath, boolean replace) throws IOException {
        File out = new File(outPath);
        if (replace) {
            CacheUtil.deleteFile(out);
        }
        out.mkdirs();
        String base = out.getCanonicalPath();
        try (ZipInputStream zip = new ZipInputStream(source)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(out, entry.getName());
                String path = target.getCanonicalPath();
                // Each entry's canonical path must be the folder itself or lie under it, or
                // unpacking stops with an IOException. E.g. with base /data/pkg, the entry ../x
                // resolves to /data/x and is refused, and /data/pkg2/x is refused too because the
                // separator is appended.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    // Copies only the current entry. REPLACE_EXISTING overwrites files that were
                    // kept because replace was false.
                    Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
