/*
 * The queue runs run() on a background thread, while markPending and markActive may come from
 * another thread through the volatile flag. run() streams the body into the part file, checks the
 * MD5, moves the file into place, records the task, and then tells the queue before it posts to
 * the listener. On an IOException the part file is deleted and the queue decides whether the
 * failure is final.
 */
package com.brivazo.download.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivazo.download.core.DownloadListener2;
import com.brivazo.download.db.TaskDatabase;
import com.brivazo.download.manager.DownloadErrorFactory;
import com.brivazo.download.manager.DownloadInfo;
import com.brivazo.download.manager.DownloadTaskWrapper;
import com.brivazo.download.manager.TaskQueue;
import com.ixronex.utils.CryptoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task: an HTTP GET of its url into a part file beside its save path; when the task
 * has an MD5, the file must match it; then the file takes the save path and the task is marked
 * finished in the task table. Progress, completion and the last failure reach the listener on the
 * main thread, named by the url; a failure first goes back to the queue, which tries the task
 * again up to twice. Marking it pending (a wifi-only task when wifi is lost) stops a running
 * download; the queue keeps it waiting.
 */
public class DownloadWorker implements Runnable, Comparable {

    /**
     * All workers share this main-looper handler; listener callbacks posted through it run later,
     * after run() may have moved on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final DownloadTaskWrapper task;
    private final TaskQueue queue;
    /**
     * It is volatile because markPending can be called from another thread while fetch is reading,
     * and each loop pass rereads it.
     */
    private volatile boolean pending;

    /** Thrown inside a download that was marked pending. */
    private static final class Paused extends IOException {
    }

    public DownloadWorker(Context context, DownloadTaskWrapper task, TaskQueue queue) {
        this.context = context;
        this.task = task;
        this.queue = queue;
    }

    public DownloadInfo getInfo() {
        return task.getInfo();
    }

    public boolean isWifiOnly() {
        return task.isWifiOnly();
    }

    public void markActive() {
        pending = false;
    }

    public void markPending() {
        pending = true;
    }

    @Override
    public int compareTo(Object another) {
        // Delegates ordering to the tasks, so a sorted queue orders workers like their tasks; a
        // non-worker argument throws ClassCastException.
        return task.compareTo(((DownloadWorker) another).task);
    }

    @Override
    public void run() {
        // A worker marked pending before it starts does nothing; markActive must clear the flag
        // before a later run can download.
        if (pending) {
            return;
        }
        final DownloadInfo info = getInfo();
        final File target = new File(info.getSavePath());
        // Writing to a sibling file, for example a/b.apk.part for a/b.apk, keeps a partial or
        // unverified file from ever sitting at the save path.
        File part = new File(target.getPath() + ".part");
        try {
            fetch(info.getUrl(), part);
            String md5 = info.getMd5();
            // The comparison ignores case, so an upper-case hex digest matches; an empty or null
            // MD5 skips the check.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(CryptoHelper.getInstance().md5OfFile(part))) {
                throw new IOException("MD5 of " + info.getUrl() + " is not " + md5);
            }
            // Any existing target is deleted first, since renameTo can fail onto an existing file.
            // A failure here takes the same failure path as a network error.
            if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
                throw new IOException("can't save " + target);
            }
            TaskDatabase.getInstance(context).markFinished(info.getName());
            queue.onTaskFinished(this);
            tell(new Runnable() {
                @Override
                public void run() {
                    listener().onDownloadComplete(info.getUrl(), target.getPath());
                }
            });
        } catch (Paused paused) {
            // Paused must be caught before IOException, its superclass. A paused download only
            // drops its part file; neither the queue nor the listener hears of it.
            part.delete();
        } catch (final IOException e) {
            part.delete();
            // The listener is told of the failure only when onTaskFailed returns false; otherwise
            // the queue keeps the task for another try.
            if (!queue.onTaskFailed(this)) {
                tell(new Runnable() {
                    @Override
                    public void run() {
                        listener().onDownloadFail(info.getUrl(), DownloadErrorFactory.createError(e.getMessage()));
                    }
                });
            }
        }
    }

    private void fetch(final String url, File part) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connect or read timeout of 15 s throws SocketTimeoutException, an IOException, so it
        // counts as a failure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Only 200 is accepted; for example, a 404 becomes an IOException naming the status
            // and the url.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the length is unknown. Then percent stays -1, never exceeds told,
            // and no progress is reported.
            final long total = connection.getContentLengthLong();
            File dir = part.getParentFile();
            // The mkdirs result is not checked; if it fails, FileOutputStream throws
            // FileNotFoundException, which is an IOException.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int told = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked once per buffer, so a pause takes effect within 8192
                    // bytes, and the finally blocks still close the streams and disconnect.
                    if (pending) {
                        throw new Paused();
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // The long math avoids overflow. For example, 8192 of 50000 bytes gives 16,
                    // reported as 0.16. Only rises are posted, at most 101 times.
                    final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent > told) {
                        told = percent;
                        // This copy is needed because done keeps changing after the runnable is
                        // posted.
                        final long current = done;
                        tell(new Runnable() {
                            @Override
                            public void run() {
                                listener().onDownloadUpdate(url, percent / 100f, current, total);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private DownloadListener2 listener() {
        return task.getListener();
    }

    private void tell(Runnable callback) {
        // The listener is checked when posting, and listener() is read again when the runnable
        // runs on the main thread.
        if (task.getListener() != null) {
            MAIN.post(callback);
        }
    }
}
