/*
 * Checks that a Houston stub answers its default until the process-wide sync runs, then takes the
 * value the stub gateway serves, and that a newer config version makes Houston fetch again. Before
 * each test a stub gateway starts, the app is initialized and the remote is pointed at the
 * gateway; afterwards the gateway's data override and the custom URL are cleared. Tests run in
 * name order because only test a calls HoustonCenter.setup(), and test b depends on that sync
 * already running.
 */
package com.brivazo.houstonsdk;

import static org.junit.Assert.assertEquals;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbevio.app.AppInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.MwpGateway;

/**
 * Houston is one per process and HoustonCenter.setup() starts its sync once, so the first test
 * (by name) is the one that starts it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HoustonSyncTest {

    /**
     * Started fresh in every startApp; test b swaps its data directory and restore puts it back.
     */
    private MwpGateway gateway;

    /** Every change the listener was told, as "old->new". */
    private final List<String> changes = Collections.synchronizedList(new ArrayList<String>());

    /**
     * JUnit builds a new instance per test, so changes starts empty in each test. The list is
     * synchronized because the test thread polls it while updates come from the sync.
     */
    private final ChangeListener<String> listener = new ChangeListener<String>() {
        @Override
        public void onChange(HoustonKey key, String oldValue, String newValue) {
            // Each event is recorded as "old->new"; a stub's first report has a null old value,
            // e.g. "null->false".
            changes.add(oldValue + "->" + newValue);
        }
    };

    @Before
    public void startApp() {
        gateway = MwpGateway.start();
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        // Sends every remote call from here on to the stub gateway.
        RemoteImpl.getInstance().setCustomUrl(gateway.url());
    }

    @After
    public void restore() {
        // Null returns the gateway to its own data, so the version 4 config from test b does not
        // carry over.
        gateway.setDataDir(null);
        RemoteImpl.getInstance().setCustomUrl(null);
    }

    @Test
    public void a_stubAnswersItsDefaultUntilSetupSyncsThenTheServedValue() {
        final HoustonStub<String> stub =
                new HoustonStub<String>("mwpsdk_android_switch", "enableCache", String.class, "false", listener);
        // Setup has not run yet, so the stub still gives its default.
        assertEquals("false", stub.getEntity());

        // Starts the one-time sync; being first by name, this test is the one that starts it.
        HoustonCenter.setup();

        // The value and the listener event are both waited for, since the assertion below needs
        // the event list complete.
        AnalyticsFixture.waitFor(() -> "true".equals(stub.getEntity()) && changes.contains("false->true"));
        // Expected order: the stub's default is reported first, then the served value.
        assertEquals("[null->false, false->true]", changes.toString());
    }

    @Test
    public void b_aNewerCommandVersionMakesHoustonFetchAgain() throws Exception {
        final HoustonStub<String> stub =
                new HoustonStub<String>("houston_test", "greeting", String.class, "none", listener);
        // The sync started in test a has loaded the gateway's config, which reports version 3.
        AnalyticsFixture.waitFor(() -> "3".equals(version()));
        // Version 3 has no houston_test group, so the stub keeps its default.
        assertEquals("none", stub.getEntity());

        // The gateway's config moves to version 4 with a new group; a minute passes (the push
        // throttle), then any call brings the new version in mw-cmd-v.
        gateway.setDataDir(newerConfig());
        // With the last submit time zeroed, the one-minute throttle counts as elapsed, so the next
        // mw-cmd-v can start a fetch right away.
        syncer().executor.lastSubmitTime = 0;
        // The API called does not matter; the response only needs to carry the version 4 header.
        EasyRemote.getRemote().apiAndVersionIs("mwp.pagani.search", "1")
                .parameterIs(Collections.emptyMap()).syncCall();

        AnalyticsFixture.waitFor(() -> "hello".equals(stub.getEntity()) && changes.contains("none->hello"));
        assertEquals("4", version());
    }

    /** The config version Houston reports to the remote (sent as mw-cmd-v). */
    private static String version() {
        // Reads the version through the remote's config center, so the test sees the same value
        // the remote sends.
        return RemoteImpl.getInstance().getConfigCenter().getMCommandVersion();
    }

    /**
     * mUpgrader is private on the HoustonCenter singleton, so reflection reads it; the cast fails
     * if the field holds another type.
     */
    private static ConfigSyncer syncer() throws ReflectiveOperationException {
        Field upgrader = HoustonCenter.class.getDeclaredField("mUpgrader");
        upgrader.setAccessible(true);
        return (ConfigSyncer) upgrader.get(HoustonCenter.instance());
    }

    /** A copy of the gateway's data whose config is version 4 and adds group houston_test. */
    private File newerConfig() throws Exception {
        // The data is copied to a temp directory so the gateway's own files stay unchanged.
        File dir = Files.createTempDirectory("mwp-data").toFile();
        for (File f : gateway.dataDir().listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        File config = new File(dir, "mwp.HoustonCore.getConfig@2.json");
        JsonObject spec = JsonParser.parseString(
                new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Going from 3 to 4 is what makes Houston treat the served config as newer.
        spec.addProperty("version", "4");
        // A whole group with action MODIFY, carrying greeting "hello" for the stub in test b.
        JsonObject group = JsonParser.parseString(
                "{\"version\":\"1\",\"action\":\"MODIFY\",\"data\":{\"greeting\":\"hello\"}}").getAsJsonObject();
        spec.getAsJsonObject("groups").add("houston_test", group);
        Files.write(config.toPath(), spec.toString().getBytes(StandardCharsets.UTF_8));
        return dir;
    }
}
