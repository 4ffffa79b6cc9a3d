/*
 * Runs DownloadManager's scheduler end to end under Robolectric against a local CdnServer, and
 * steers its network rule by swapping the shadow ConnectivityManager's active network. One test
 * runs three stages in order and they share one scheduler, one server and one TaskDatabase: a
 * download held on mobile and then released by a connectivity broadcast, the same request repeated
 * after it finished, and a checksum mismatch. Listener keeps the callbacks. waitFor polls it while
 * idle keeps draining the main looper, so callbacks posted to the main thread are delivered during
 * the wait.
 */
package com.brivazo.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivazo.download.core.DownloadError;
import com.brivazo.download.core.DownloadListener2;
import com.brivazo.download.core.DownloadManager;
import com.brivazo.download.core.request.DownloadRequest;
import com.brivazo.download.core.request.DownloadScheduler;
import com.brivazo.download.db.TaskDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import stubs.server.CdnServer;

/**
 * Downloads through DownloadManager's scheduler from the CDN replacement: a wifi-only download
 * waits for wifi, then saves the file, checks its MD5 and records the task as finished; a file
 * that does not match its MD5 is tried three times and fails.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSchedulerTest {

    /**
     * Expected checksum sent with every request; the third request reuses it for a different file,
     * which is how that download is made to fail its check.
     */
    static final String NOTES_MD5 = "c951d43b4afc3fc1216a450c06e4faed";

    /**
     * Keeps only the latest value of each callback; completed and failed start null, and waitFor
     * stops as soon as either is set.
     */
    static final class Listener implements DownloadListener2 {
        String completed;
        DownloadError failed;
        /**
         * Latest fraction reported; after a full download the test expects exactly 1f.
         */
        float progress;

        @Override
        public void onDownloadComplete(String name, String savePath) {
            completed = name;
        }

        @Override
        public void onDownloadFail(String name, DownloadError e) {
            failed = e;
        }

        @Override
        public void onDownloadUpdate(String name, float progress, long current, long total) {
            this.progress = progress;
        }
    }

    /**
     * Makes a connected NetworkInfo of the given type the active network, and returns that same
     * object so the caller can also put it in a broadcast extra, keeping both views of the network
     * in agreement.
     */
    private static NetworkInfo network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return info;
    }

    /**
     * Waits in real time and drains the main looper about every 10 ms, so main-thread posts run
     * while the scheduler's own threads make progress; idle(500) gives roughly 50 drains.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Gives up after 15 s without failing; a timeout then shows up as the next assertion seeing
     * null.
     */
    private static void waitFor(Listener listener) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (listener.completed == null && listener.failed == null && System.currentTimeMillis() < deadline) {
            idle(10);
        }
    }

    @Test
    public void downloadWaitsForWifiThenSavesChecksMd5AndRecordsTheTask() throws Exception {
        CdnServer cdn = CdnServer.start();
        Context context = RuntimeEnvironment.getApplication();
        DownloadScheduler scheduler = DownloadManager.getInstance(context).getScheduler();
        String url = cdn.url() + "/files/notes.txt";
        File saved = new File(context.getFilesDir(), "downloads/notes.txt");

        // the default options are wifi-only: on a mobile network the task waits
        network(ConnectivityManager.TYPE_MOBILE);
        Listener listener = new Listener();
        // The URL is passed as both of the first two arguments; the later queryTask(url) and the
        // completed name show the task is keyed and reported by it.
        scheduler.download(new DownloadRequest(url, url, saved.getPath(), NOTES_MD5), listener);
        // Waiting for the task row proves the scheduler accepted the request, so the absence of a
        // fetch checked below means it was held, not merely not yet started.
        while (TaskDatabase.getInstance(context).queryTask(url) == null) {
            idle(10);
        }
        // Half a second in which the scheduler could have fetched if it ignored the wifi-only
        // rule.
        idle(500);
        assertFalse(cdn.requested().contains("/files/notes.txt"));
        assertFalse(saved.exists());

        // wifi comes: the first report that wifi is connected resumes the download
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI)));
        waitFor(listener);
        assertEquals(url, listener.completed);
        assertEquals(1f, listener.progress, 0f);
        assertEquals("Downloads from the CDN replacement.\n",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Once the download has finished, the stored record for the URL reads priority 1.
        assertEquals(1, TaskDatabase.getInstance(context).queryTask(url).getPriority());

        // the same request again finds the task finished and its file kept: it completes at once
        Listener again = new Listener();
        // Only completion is checked here, not whether the server was asked again.
        scheduler.download(new DownloadRequest(url, url, saved.getPath(), NOTES_MD5), again);
        waitFor(again);
        assertEquals(url, again.completed);

        // a file that does not match its MD5 fails after three tries and is not kept
        String image = cdn.url() + "/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg";
        File wrong = new File(context.getFilesDir(), "downloads/goods.jpg");
        Listener failing = new Listener();
        scheduler.download(new DownloadRequest(image, image, wrong.getPath(), NOTES_MD5), failing);
        waitFor(failing);
        assertNull(failing.completed);
        // The failure arrives with error code 2 and no completion.
        assertEquals(2, failing.failed.code);
        assertFalse(wrong.exists());
        // Counts every recorded request for this path, so 3 means exactly three fetches, with no
        // fourth try.
        assertEquals(3, Collections.frequency(cdn.requested(), "/p1/goods_7f3k9q2m5x8w1v4b6n0c_800x1200.jpg"));
    }
}
