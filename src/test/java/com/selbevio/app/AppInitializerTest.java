/*
 * Runs the app's start-up against a local MWP gateway and checks what it readied: the cache
 * manager, the remote's environment, the crash handler and the component manager. It then makes a
 * synchronous call through the remote and checks that the gateway received the user agent, ttid
 * and stored login in the headers.
 */
package com.selbevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivazo.android.easycache.CacheManager;
import com.brivazo.commanager.MGJComManager;
import com.brivazo.mgacra.CrashHandler;
import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.brivazo.user.manager.UserManager;
import com.ixronex.utils.MGPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.server.MwpGateway;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    /**
     * The remote is a singleton, so the custom URL is cleared to keep this test's gateway address
     * from leaking into later tests.
     */
    @After
    public void restore() {
        RemoteImpl.getInstance().setCustomUrl(null);
    }

    @Test
    public void startUpReadiesTheCacheAndTheRemoteWithTheStoredEnvUaTtidAndLogin() throws Exception {
        // Must be stored before initialize, which reads it. Stored env 2 is expected to come out
        // as RemoteEnv.Daily.
        MGPreferenceManager.getInstance().putInt("_key_mwp_cur_env", 2);

        AppInitializer.initialize(RuntimeEnvironment.getApplication());

        CacheManager.getInstance().put("start", "ok");
        assertEquals("ok", CacheManager.getInstance().get("start", String.class));
        assertEquals(RemoteEnv.Daily, EasyRemote.getEnv());
        // crash reports and the component services start with the app
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(MGJComManager.instance().isInited());

        MwpGateway gateway = MwpGateway.start();
        // Pointed at the gateway only after initialize, so the call below goes to this test's
        // server.
        RemoteImpl.getInstance().setCustomUrl(gateway.url());
        assertTrue(EasyRemote.getRemote().apiAndVersionIs("mwp.pagani.search", "1")
                .parameterIs(Collections.emptyMap()).syncCall().isApiSuccess());
        MwpGateway.Request sent = gateway.lastRequest();
        // No channel in the APK: the fallback channel; version code 1, name 1.0.1028 (manifest).
        assertEquals("MLPF4Android/NAXTest/1", sent.header("User-Agent"));
        assertEquals("NAXTest@mgj_android_1.0.1028", sent.header("mw-ttid"));
        // The uid and sid come from the login that start-up restored, and UserManager reports the
        // same uid.
        assertEquals("uid", sent.header("mw-uid"));
        assertEquals("sid", sent.header("mw-sid"));
        assertEquals("uid", UserManager.getInstance(RuntimeEnvironment.getApplication()).getUid());
    }
}
