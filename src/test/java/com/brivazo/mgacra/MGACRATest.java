/*
 * Tests MGACRA crash reporting against a stub crash collector. An uncaught Java crash is saved
 * when its upload fails and sent on the next start. A native dump is uploaded byte for byte with
 * its parameters. Identical stacks are sent ten times and then kept until Wi-Fi. setUp points the
 * static ReportSender.reportUrl at the collector and registers free space on the data partition.
 * tearDown puts back the default URL and the process's default uncaught handler, since both are
 * process-wide.
 */
package com.brivazo.mgacra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.brivazo.mgacra.collector.CrashReportData;
import com.brivazo.mgacra.collector.CrashReportDataFactory;
import com.brivazo.mgacra.listeners.AcraCallback;
import com.brivazo.mgacra.sender.ReportSender;
import com.brivazo.mgacra.utils.AcraFinder;
import com.brivazo.mgacra.utils.AcraUtils;
import com.brivazo.mgacra.utils.SendLimitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.CrashCollector;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MGACRATest {

    private Application app;
    private CrashCollector collector;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        collector = CrashCollector.start();
        collector.clear();
        // The URL is static, so every ReportSender, including those that MGACRA creates, posts to
        // the collector.
        ReportSender.reportUrl = collector.url();
        // room on the data partition, so reports are saved before sending
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // Kept because init replaces the default handler, which tearDown puts back.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        ReportSender.reportUrl = ReportSender.DEFAULT_REPORT_URL;
    }

    @Test
    public void uncaughtCrashIsSavedAndSentOnNextStart() throws Exception {
        CountDownLatch handedOn = new CountDownLatch(1);
        // Installed before init, so it is the handler the crash is passed on to; the latch shows
        // that this happened.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.countDown());
        // the crash server can't be reached at crash time
        ReportSender.reportUrl = LocalServer.start().baseUrl() + "/offline";

        List<String> events = new CopyOnWriteArrayList<>();
        // Each stage is recorded as text, so the order of the callbacks can be checked.
        MGACRA.addAcraCallback(new AcraCallback() {
            public void onAcraCrash(int type, int subType, Throwable e, int a, int b) {
                events.add("crash " + type + "/" + subType + " " + e.getMessage());
            }

            public void onAcraCrashDataHandle(int type, int subType, CrashReportData data) {
                events.add("data " + type + "/" + subType);
            }

            public void onAcraCrashSendSuccessed(int type, int subType, CrashReportData data) {
                events.add("sent " + type + "/" + subType);
            }

            public void onAcraCrashSendFailed(int type, int subType, CrashReportData data, String msg) {
                events.add("failed " + msg);
            }
        });

        MGACRA.init(app);
        MGACRA.setUserId("u42");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // The handler is called directly on the test thread, with an exception built here.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // after the failed upload the crash goes on to the previous handler; the report stays
        assertTrue(handedOn.await(10, TimeUnit.SECONDS));
        // A Java crash is type 0, subtype 0: first the crash, then its data, then the failed
        // upload.
        assertEquals(Arrays.asList("crash 0/0 boom", "data 0/0", "failed crash server answered 404"), events);
        // The report whose upload failed stays on disk as exactly one file.
        Set<String> saved = AcraFinder.getInstance().getJavaCrashReport(app);
        assertEquals(1, saved.size());
        CrashReportData data = AcraFinder.getInstance().getCrashReportFromFile(saved.iterator().next());
        assertTrue(data.getCrash().contains("IllegalStateException: boom"));

        ReportSender.reportUrl = collector.url();
        // With the URL reachable again, the start check sends the saved report and deletes it.
        MGACRA.checkReportsOnApplicationStart(app);

        List<Map<String, String>> reports = collector.reports();
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        // The stack names this test class because the exception was created in it.
        assertTrue(report.get("crash").contains("at com.brivazo.mgacra.MGACRATest"));
        assertEquals("0", report.get("crashType"));
        assertEquals(app.getPackageName(), report.get("packageName"));
        assertEquals(Build.MODEL, report.get("model"));
        // The user id set before the crash is carried in the saved report.
        assertEquals("u42", report.get("uid"));
        assertEquals(0, AcraFinder.getInstance().getJavaCrashReport(app).size());
        // Index 3 because the three events asserted above come first.
        assertEquals("sent 0/0", events.get(3));
    }

    @Test
    public void nativeDumpIsSentByteForByteWithItsSavedParameters() throws Exception {
        // Values 0 to 255 cover every byte, so any change in transfer would show.
        byte[] dump = new byte[256];
        for (int i = 0; i < dump.length; i++) {
            dump[i] = (byte) i;
        }
        File dumpFile = new File(app.getFilesDir(), "abc.galileo");
        Files.write(dumpFile.toPath(), dump);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "n1");
        params.put("inFocus", "1");
        params.put("cdnPath", "/logs/abc");

        assertTrue(MGACRA.sendNativeCrash(app, dumpFile.getPath(), null, params));

        Map<String, String> report = collector.reports().get(0);
        // ISO-8859-1 maps each char from 0 to 255 to the same byte value, so the text turns back
        // into the exact dump.
        assertArrayEquals(dump, report.get("crash").getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("0", report.get("crashType"));
        // A native dump is sent as subtype 1, where the Java crash above was 0.
        assertEquals("1", report.get("crashSubType"));
        assertEquals("n1", report.get("uid"));
        assertEquals("1", report.get("inFocus"));
        assertEquals("/logs/abc", report.get("cdnPath"));
    }

    @Test
    public void sameStackIsSentTenTimesThenKeptUntilWifi() throws Exception {
        ReportSender sender = new ReportSender();
        String stack = AcraUtils.getIntance().getStackTrace(new IllegalStateException("again"));
        // Eleven identical reports are saved and sent in turn: the first ten go out and the
        // eleventh is kept on disk.
        for (int i = 0; i < 11; i++) {
            CrashReportData data = CrashReportDataFactory.instance().createReportData(app, stack, null, 0, 0);
            String path = AcraUtils.getIntance().getReportFilePath(app);
            AcraFinder.getInstance().saveCrashReport2File(path, data);
            SendLimitUtils.instance().limitSend(app, sender, data, path, true, null, null, null);
        }
        assertEquals(10, collector.reports().size());
        assertEquals(1, AcraFinder.getInstance().getJavaCrashReport(app).size());
        assertTrue(SendLimitUtils.instance().getJavaLastSendTime(app) > 0);

        // on Wi-Fi the next start sends the kept report and the limit starts over
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network Wi-Fi and connected, so the kept report may be sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MGACRA.checkReportsOnApplicationStart(app);

        // The kept report is the eleventh; after it is sent, the crash count and the last send
        // time go back to 0.
        assertEquals(11, collector.reports().size());
        assertEquals(0, AcraFinder.getInstance().getJavaCrashReport(app).size());
        assertEquals(0, SendLimitUtils.instance().getJavaCrashCount(app));
        assertEquals(0, SendLimitUtils.instance().getJavaLastSendTime(app));
    }
}
