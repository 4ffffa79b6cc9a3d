package com.brivazo.hdp.bundle.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
        String root = out.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(source)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(out, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    CacheUtil.copy(new NonClosing(zip), target);
                }
            }
        }
    }

    /** The zip stream stays open while one entry is copied out of it. */
    private static final class NonClosing extends java.io.FilterInputStream {
        NonClosing(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
