/*
 * Exercises the MWCS parts that mwpsdk uses: the long-link executor, the link client's env, and
 * IpBanStore's connect history, which orders and filters addresses. Each test first runs
 * Gateway.start so that the app is initialized. IpBanStore.DEFAULT is one static instance shared
 * by both history tests, so they record different addresses (10.9.0.x and 10.9.1.x) to keep their
 * records apart.
 */
package com.brivazo.mwpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivazo.mwcs.Env;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.StatusException;
import com.brivazo.mwcs.library.IpBanStore;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.brivazo.mwpsdk.net.MwcsFactory;
import com.brivazo.mwpsdk.request.ClientFactory;
import com.brivazo.mwpsdk.request.NetCallback;
import com.brivazo.mwpsdk.request.Request2;
import com.brivazo.mwpsdk.request.Response2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The MWCS long link as mwpsdk uses it: no native link library exists here, so a call must end
 * with the client's own status instead of hanging, and the env follows the remote's env.
 */
@RunWith(RobolectricTestRunner.class)
public class MwcsLinkTest {

    @Test
    public void callOverTheLinkFailsWithNotConnectedWhileTheLinkIsDown() throws Exception {
        Gateway.start();
        Request2 request = new Request2();
        // Shaped like a real gateway call on the release host.
        request.setUrl("https://" + RemoteEnv.Release.getHost() + "/gw/mwp.media.queryVideo/1/");
        request.setHeaders(Collections.singletonMap("mw-appkey", "YOUR_APP_KEY"));
        request.setFormParams(Collections.singletonMap("data", "{\"videoId\":101}"));

        final AtomicReference<Response2> result = new AtomicReference<Response2>();
        final CountDownLatch done = new CountDownLatch(1);
        // Runs on the MWCS executor directly rather than through EasyRemote. The callback must
        // still fire, or the latch times out.
        MwcsFactory.INSTANCE.getExecutor().execute(request, new NetCallback() {
            @Override
            public void onResponse(Response2 response) {
                result.set(response);
                done.countDown();
            }
        });
        Gateway.await(done);

        Response2 response = result.get();
        assertFalse(response.isSuccessful());
        assertTrue(response.getError() instanceof StatusException);
        // The error must carry the NOT_CONNECTED status.
        assertEquals(Status.Code.NOT_CONNECTED, ((StatusException) response.getError()).getStatus().getCode());
    }

    @Test
    public void switchingTheRemoteEnvSwitchesTheLinkEnv() {
        Gateway.start();
        try {
            RemoteImpl.getInstance().switchEnvMode(RemoteEnv.Daily);
            // getClient() is read after each switch, so the client it returns must reflect the env
            // that was just set.
            assertEquals(Env.DAILY, ClientFactory.getClient().getEnv());
            RemoteImpl.getInstance().switchEnvMode(RemoteEnv.PreRelease);
            assertEquals(Env.PRE_RELEASE, ClientFactory.getClient().getEnv());
        } finally {
            // Restored in finally so that later tests run against Release even if an assertion
            // fails.
            RemoteImpl.getInstance().switchEnvMode(RemoteEnv.Release);
        }
        assertEquals(Env.RELEASE, ClientFactory.getClient().getEnv());
    }

    @Test
    public void savedConnectHistoryKeepsItsFailureCountsAcrossLoads() {
        Gateway.start();
        IpBanStore store = IpBanStore.DEFAULT;
        // Unresolved addresses hold only the host string and port, which match the keys given to
        // recordResult.
        InetSocketAddress often = InetSocketAddress.createUnresolved("10.9.0.1", 443);
        InetSocketAddress once = InetSocketAddress.createUnresolved("10.9.0.2", 443);
        store.recordResult("10.9.0.1", (short) 443, false);
        store.recordResult("10.9.0.1", (short) 443, false);
        store.recordResult("10.9.0.1", (short) 443, false);
        store.recordResult("10.9.0.1", (short) 443, true);
        store.recordResult("10.9.0.2", (short) 443, false);
        store.recordResult("10.9.0.2", (short) 443, true);

        // Two start-ups: each loads the saved history and saves it again.
        store.save();
        // Two round trips catch counts that change on each save and load.
        store.load();
        store.save();
        store.load();

        List<InetSocketAddress> items = new ArrayList<InetSocketAddress>(Arrays.asList(often, once));
        // Both addresses ended with a success, and the returned list must be empty. The list
        // passed in is reordered in place.
        assertTrue(store.filterBanned(items).isEmpty());
        // Fewer recorded failures put once (one failure) ahead of often (three). The order only
        // comes out this way if the counts survived both round trips.
        assertEquals(Arrays.asList(once, often), items);
    }

    @Test
    public void resolvedRoutesAreOrderedByTheHistoryOfTheirIp() throws Exception {
        Gateway.start();
        ClientFactory.getClient();
        IpBanStore store = IpBanStore.DEFAULT;
        store.recordResult("10.9.1.1", (short) 443, false);
        store.recordResult("10.9.1.2", (short) 443, true);
        // as a route is resolved: the address keeps the host name it was looked up by
        InetSocketAddress failed = new InetSocketAddress(InetAddress.getByAddress("gw.example", new byte[] {10, 9, 1, 1}), 443);
        InetSocketAddress fine = new InetSocketAddress(InetAddress.getByAddress("gw.example", new byte[] {10, 9, 1, 2}), 443);

        List<InetSocketAddress> items = new ArrayList<InetSocketAddress>(Arrays.asList(failed, fine));
        store.filterBanned(items);
        // The IP with a recorded success moves ahead of the IP with a failure.
        assertEquals(Arrays.asList(fine, failed), items);
    }
}
