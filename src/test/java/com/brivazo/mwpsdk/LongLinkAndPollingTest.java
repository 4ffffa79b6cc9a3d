/*
 * Makes POST calls through EasyRemote with a completion callback and inspects both the response
 * and the call context. The first test forces the socket switch on so the call tries the long
 * links before HTTP, then reads each link's fallback code from the context's network statistics.
 * The second test checks that a gateway answer asking to be polled yields one final answer. The
 * forced mode is shared switch state, so it is turned off in finally.
 */
package com.brivazo.mwpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivazo.mwcs.Status;
import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.IRemoteSwitch;
import com.brivazo.mwpsdk.api.MethodEnum;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.request.NetStatEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.server.MwpGateway;

/**
 * Gateway calls over the long links, which can't connect here (no native library), and the
 * polling a gateway answer can ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class LongLinkAndPollingTest {

    /**
     * Makes one async POST call and blocks until its callback runs, failing after 10 seconds. The
     * context comes back through the caller's array and the response as element 0 of the returned
     * array.
     */
    private static IRemoteResponse<?>[] call(String api, Map<String, Object> params, IRemoteContext[] context)
            throws InterruptedException {
        final IRemoteResponse<?>[] got = new IRemoteResponse<?>[1];
        final CountDownLatch done = new CountDownLatch(1);
        EasyRemote.getRemote().method(MethodEnum.POST).apiAndVersionIs(api, "1").parameterIs(params)
                .asyncCall(new CallbackList.IRemoteCompletedCallback() {
                    @Override
                    public void onCompleted(IRemoteContext ctx, IRemoteResponse response) {
                        context[0] = ctx;
                        got[0] = response;
                        done.countDown();
                    }
                });
        Gateway.await(done);
        return got;
    }

    @Test
    public void withTheLongLinksOnACallFindsMarsDownAndIsServedOverHttp() throws Exception {
        MwpGateway gateway = Gateway.start();
        // DEBUG_FORCED_ON must open the global Mars switch, which the next line asserts before any
        // call is made.
        EasyRemote.getSwitch().setSocketForcedMode(IRemoteSwitch.SocketForcedMode.DEBUG_FORCED_ON);
        try {
            assertTrue(EasyRemote.getSwitch().isGlobalMarsSwitchOpen());
            IRemoteContext[] context = new IRemoteContext[1];
            IRemoteResponse<?> response = call("mwp.media.queryVideo",
                    Collections.<String, Object>singletonMap("videoId", 103), context)[0];

            assertTrue(response.isApiSuccess());
            // The data arrives untyped, so the title is read from a Map.
            assertEquals("Summer sandals", ((Map<?, ?>) response.getData()).get("title"));
            assertEquals("POST", gateway.lastRequest().method);
            // The cast to RemoteContextImpl is what exposes the statistics.
            NetStatEvent stat = ((RemoteContextImpl) context[0]).getStatistics().getNetStatEvent();
            Map<String, Object> report = stat.toMap();
            // both long links were tried, found not connected and handed the call on; HTTP answered
            String notConnected = String.valueOf(Status.Code.NOT_CONNECTED.value());
            assertEquals(notConnected, report.get("mwcsDegrade"));
            assertEquals(notConnected, report.get("marsDegrade"));
            // The recorded net stack must be LEGACY for this answer, which came over HTTP.
            assertEquals(NetStack.LEGACY, stat.getNetStack());
        } finally {
            EasyRemote.getSwitch().setSocketForcedMode(IRemoteSwitch.SocketForcedMode.DEBUG_FORCED_OFF);
        }
    }

    @Test
    public void anAnswerThatSaysGoOnIsPolledAgainUntilItSaysStop() throws Exception {
        Gateway.start();
        IRemoteResponse<?> response = call("mwp.task.query",
                Collections.<String, Object>singletonMap("taskId", "t7"), new IRemoteContext[1])[0];

        assertTrue(response.isApiSuccess());
        Map<?, ?> task = (Map<?, ?>) response.getData();
        assertEquals("t7", task.get("taskId"));
        // Round 3 with done true means the response seen is the third poll's answer, the one that
        // stops polling.
        assertEquals(3, ((Number) task.get("round")).intValue());
        assertEquals(Boolean.TRUE, task.get("done"));
        // the answer carries the call's own api, and the poll header is gone
        assertEquals("mwp.task.query", response.getApi());
        // The poll-control header must be absent from the final response.
        assertEquals(null, response.getHeaders().get("mw-poll-ctrl"));
    }
}
