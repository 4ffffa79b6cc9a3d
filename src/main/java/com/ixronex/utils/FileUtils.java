/*
 * Reads and writes whole files as UTF-8 text. Every IOException becomes a null or false result,
 * and each stream is closed through closeQuietly whether or not the operation worked.
 */
package com.ixronex.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Text file helpers that never throw: a failed read gives null, a failed write false.
     */
    public static class MGJFileUtils {

        /**
         * Accepts null, so a finally block can call it even when the open itself failed.
         */
        public static void closeQuietly(Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }

        public static String readTextAtPath(String path) {
            return readText(new File(path));
        }

        public static String readText(File file) {
            // A missing path or a directory gives null without trying to open it.
            if (file == null || !file.isFile()) {
                return null;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // Reads 4096-byte chunks until read reports the end of the stream; the whole file
                // is held in memory.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                // Bytes that are not valid UTF-8 are replaced by the decoder, not reported.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            } finally {
                closeQuietly(in);
            }
        }

        public static boolean writeText(String text, File file) {
            if (text == null || file == null) {
                return false;
            }
            FileOutputStream out = null;
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    // The result of mkdirs is not checked; a directory that could not be made
                    // shows up as the open failing and false.
                    parent.mkdirs();
                }
                // FileOutputStream truncates an existing file, so the text replaces the old
                // contents.
                out = new FileOutputStream(file);
                out.write(text.getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                closeQuietly(out);
            }
        }
    }
}
