/*
 * Exercises the first AppMate monitor under Robolectric: the CPU, memory, frame and traffic
 * providers sampling once started, the error and warning providers counting broadcast warnings,
 * the socket client sending log packets to a local stub log server, and the log list screen. The
 * stub server is started once for the class and its address is set as a system property before any
 * test runs; tests then wait for packets by name with a timeout. Providers and the client are
 * reached through getInstance in each test.
 */
package com.brivazo.appmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.appmate.activity.LogListActivity;
import com.brivazo.appmate.core.AppMateController;
import com.brivazo.appmate.core.AppMateManager;
import com.brivazo.appmate.core.CpuProvider;
import com.brivazo.appmate.core.ErrorProvider;
import com.brivazo.appmate.core.FlowProvider;
import com.brivazo.appmate.core.FpsProvider;
import com.brivazo.appmate.core.MGJAppMateProvider;
import com.brivazo.appmate.core.MemoryProvider;
import com.brivazo.appmate.core.WarningMessageProvider;
import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.net.WebSocketClient;
import com.brivazo.mgpermission.PermissionManager;
import com.ixronex.utils.LogUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.AppMateLogServer;

/** AppMate v1: the providers, the log stream to the log server and the log list screen. */
@RunWith(RobolectricTestRunner.class)
public class AppMateMonitorTest {

    private static AppMateLogServer server;

    @Before
    public void setUp() {
        // the log packets name the device
        PermissionManager.init(RuntimeEnvironment.getApplication());
    }

    @BeforeClass
    public static void pointTheStreamAtTheLocalServer() {
        // @BeforeClass runs before any @Before or test, so the stub is listening before the client
        // is first reached.
        server = AppMateLogServer.start();
        // The stub's address is published under appmate.server.url before any test runs.
        System.setProperty("appmate.server.url", server.url());
    }

    @Test
    public void startedProvidersReportNumbers() throws Exception {
        // The four sampling providers, each checked below for at least three log items.
        MGJAppMateProvider[] providers = {CpuProvider.getInstance(), MemoryProvider.getInstance(),
                FpsProvider.getInstance(), FlowProvider.getInstance()};
        // frames come as the clock passes each vsync (else each frame moves the clock itself)
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, every 16 ms of clock passed below yields one frame, so
        // the 220 idles give 3520 ms of frames at 62.5 per second.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        CpuProvider.getInstance().start();
        MemoryProvider.getInstance().start();
        FpsProvider.getInstance().start();
        FlowProvider.getInstance().start();
        // Starting the providers leaves the manager enabled.
        assertTrue(AppMateManager.getInstance().enabled);
        // let the burn show as CPU time between two samples
        long end = System.currentTimeMillis() + 300;
        double burn = 0;
        // Busy work on this thread for 300 ms of wall time makes the process's CPU time grow
        // between samples; burn is updated on every pass so each pass does work.
        while (System.currentTimeMillis() < end) {
            burn += Math.sqrt(burn + 1);
        }
        for (int frame = 0; frame < 220; frame++) {
            // Each idleFor moves the main looper's clock by 16 ms and runs whatever falls due, so
            // the providers' timed samples run as the clock passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        for (MGJAppMateProvider provider : providers) {
            // the start item and the samples of three seconds (fps: one a second of frames)
            assertTrue(provider.getName(), provider.getLogItems().size() >= 3);
        }
        assertTrue(MemoryProvider.getInstance().getDashboardValue() > 0);
        assertTrue(FpsProvider.getInstance().getDashboardValue() > 0);
        assertTrue(CpuProvider.getInstance().getLogItems().size() >= 4);
        // The CPU title rounds to one decimal and adds a percent sign: 12.34 gives 12.3%.
        assertEquals("12.3%", CpuProvider.getInstance().displayTitleFormater(12.34f));
        // The traffic title scales by 1024: 1536 gives 1.5 with a G suffix.
        assertEquals("1.5G", FlowProvider.getInstance().displayTitleFormater(1536f));
        // the samples go on to the log server too
        assertNotNull(server.await("Performance.Memory.Log", 5000));
    }

    @Test
    public void reportedErrorsAndWarningsAreCounted() {
        // Both providers are started before the broadcasts go out so they are listening when the
        // warnings arrive.
        ErrorProvider.getInstance().start();
        WarningMessageProvider.getInstance().start();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.sendBroadcast(warning("ERROR", "cpu", "too high"));
        broadcasts.sendBroadcast(warning("WARN", "net", "slow"));
        broadcasts.sendBroadcast(warning("WARN", "net", "slower"));
        // LocalBroadcastManager delivers through the main looper, so idling it hands the three
        // intents to the providers.
        shadowOf(Looper.getMainLooper()).idle();

        // The level extra picks the provider: one ERROR goes to the error count, two WARN to the
        // warning count.
        assertEquals(1f, ErrorProvider.getInstance().getDashboardValue(), 0);
        assertEquals(2f, WarningMessageProvider.getInstance().getDashboardValue(), 0);
        // Items keep arrival order: index 1 holds the second warning.
        assertEquals("slower", WarningMessageProvider.getInstance().getLogItems().get(1).getMessage());

        // the app's own warnings arrive the same way once broadcasting is on
        LogUtils.broadcastEnabled = true;
        try {
            LogUtils.reportWarn("ImageSizeWarn", "big.jpg 4096");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Reset in finally so the flag, set on the shared class, does not leak into other
            // tests even if reportWarn throws.
            LogUtils.broadcastEnabled = false;
        }
        // The app's report adds a third warning, which lands at index 2.
        assertEquals(3f, WarningMessageProvider.getInstance().getDashboardValue(), 0);
        assertEquals("big.jpg 4096", WarningMessageProvider.getInstance().getLogItems().get(2).getMessage());
        // Warning counts show as whole numbers: 2f gives 2.
        assertEquals("2", WarningMessageProvider.getInstance().displayTitleFormater(2f));
        WarningMessageProvider.getInstance().stop();
    }

    private static Intent warning(String level, String tag, String msg) {
        // The form a warning broadcast takes: this action with level, tag and msg extras.
        return new Intent("com.brivazo.broadcast.warning").putExtra("level", level).putExtra("tag", tag).putExtra("msg", msg);
    }

    @Test
    public void sendDeliversALogItemToTheLogServer() throws Exception {
        WebSocketClient client = WebSocketClient.getInstance();
        // on open the client says it started and asks for the grade standards
        AppMateLogServer.Packet start = server.await("App.Start.Log", 5000);
        assertNotNull(start);
        // The start packet names the platform in its payload.
        assertEquals("Android", start.payload.get("platform").getAsString());
        assertNotNull(server.await("Exception.Standard", 5000));

        // The third argument becomes the packet's message and the fourth its logLevel, as the
        // asserts below show.
        MGJAppMateLogItem item = new MGJAppMateLogItem("warn", "net", "request slow", "WARN");
        // Entries in userInfo go into the payload; url comes out as currentURL.
        item.getUserInfo().put("url", "http://m.shop.example/a");
        client.send(item);
        // A WARN item goes out as an Exception.Warning.Log packet.
        AppMateLogServer.Packet packet = server.await("Exception.Warning.Log", 5000);
        assertNotNull(packet);
        assertEquals("request slow", packet.payload.get("message").getAsString());
        assertEquals("WARN", packet.payload.get("logLevel").getAsString());
        assertEquals("http://m.shop.example/a", packet.payload.get("currentURL").getAsString());
        // The item carries the same session id and cookie as the start packet, so it went over the
        // same session.
        assertEquals(start.sessionId, packet.sessionId);
        assertEquals(start.payload.get("cookie").getAsString(), packet.payload.get("cookie").getAsString());
    }

    @Test
    public void logListShowsTheItemsOrSaysThereAreNone() {
        ArrayList<MGJAppMateLogItem> items = new ArrayList<>();
        items.add(new MGJAppMateLogItem("error", "cpu", "cpu too high", "ERROR"));
        items.add(new MGJAppMateLogItem("error", "", "no tag", "ERROR"));
        // The ArrayList is put as a Serializable extra under provider.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogListActivity.class).putExtra("provider", items);
        LogListActivity activity = Robolectric.buildActivity(LogListActivity.class, intent).setup().get();

        ListView list = activity.findViewById(AppmateResources.IdRes.listView);
        // One row per item.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The first constructor argument shows in tv_prvider and the message in tv_msg.
        assertEquals("error", ((TextView) first.findViewById(AppmateResources.IdRes.tv_prvider)).getText().toString());
        assertEquals("cpu too high", ((TextView) first.findViewById(AppmateResources.IdRes.tv_msg)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        // An empty tag hides the tag view rather than showing it blank.
        assertEquals(View.GONE, second.findViewById(AppmateResources.IdRes.tv_tag).getVisibility());
        // the list hid the overlay; back brings it again, with the providers' dashboard
        activity.onBackPressed();
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists added views in order, so the last one is the overlay
        // that back has just shown again.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertNotNull(windows.get(windows.size() - 1).findViewById(AppmateResources.IdRes.appmate_cpu_text));
        // The controller is stopped before the empty-list half opens a second screen.
        AppMateController.getInstance().stop();

        // No provider extra at all: the screen still opens, with no rows and the empty view shown.
        LogListActivity empty = Robolectric.buildActivity(LogListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogListActivity.class)).setup().get();
        ListView emptyList = empty.findViewById(AppmateResources.IdRes.listView);
        assertEquals(0, emptyList.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(AppmateResources.IdRes.emptyView).getVisibility());
    }
}
