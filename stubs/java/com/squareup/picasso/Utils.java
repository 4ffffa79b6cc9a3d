package com.squareup.picasso;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Picasso fork's Utils (see Callback): helpers of the loading core.
 */
public final class Utils {

    private Utils() {
    }

    public static int getBitmapBytes(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled() ? 0 : bitmap.getAllocationByteCount();
    }

    /** Bytes for decoded images in memory: a seventh of the app's memory class. */
    public static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return (int) (1024L * 1024L * am.getMemoryClass() / 7);
    }

    /** The most pixels one cached image may have: two screens' worth. */
    public static int calculateMaxImagePixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels * metrics.heightPixels * 2, 1024 * 1024);
    }

    /**
     * The format a size variant of an image must keep, or "" when the strategy's format may be
     * used: a GIF keeps its format, so that it stays animated.
     */
    public static String getKeptFormat(String format) {
        return "gif".equalsIgnoreCase(format) ? "gif" : "";
    }

    /** The memory cache key of a request: its uri, size, crop and transformations. */
    static String createKey(Request data) {
        StringBuilder key = new StringBuilder(data.uri.toString()).append('\n');
        if (data.hasSize()) {
            key.append("resize:").append(data.targetWidth).append('x').append(data.targetHeight).append('\n');
        }
        if (data.centerCrop) {
            key.append("centerCrop\n");
        } else if (data.centerInside) {
            key.append("centerInside\n");
        }
        for (Transformation transformation : data.transformations) {
            key.append(transformation.key()).append('\n');
        }
        return key.toString();
    }

    static void checkMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Background threads named Picasso-N. */
    static class PicassoThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(final Runnable r) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, "Picasso-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
