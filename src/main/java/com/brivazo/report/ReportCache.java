package com.brivazo.report;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Event lines waiting for upload, one file per report type under files/vegetaglass.
 */
public class ReportCache {

    private static ReportCache instance;

    private final File dir;

    private ReportCache(Context context) {
        dir = new File(context.getFilesDir(), "vegetaglass");
    }

    public static synchronized ReportCache getInstance(Context context) {
        if (instance == null) {
            instance = new ReportCache(context);
        }
        return instance;
    }

    /**
     * Appends the lines to those of the same type.
     */
    public synchronized void save(int type, String lines) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file(type), true)) {
            out.write(lines.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lines of a type, "" when there are none.
     */
    synchronized String read(int type) {
        File file = file(type);
        if (!file.exists()) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Drops the first sent characters of a type, those that were uploaded; lines saved since stay.
     */
    synchronized void remove(int type, int sent) {
        String rest = read(type).substring(sent);
        file(type).delete();
        save(type, rest);
    }

    private File file(int type) {
        return new File(dir, String.valueOf(type));
    }
}
