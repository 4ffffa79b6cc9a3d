/*
 * Checks that the client adopts the server's clock. The gateway is set an hour ahead, the first
 * call lets the client learn that time from the answer, and the second must carry it in the mw-t
 * header.
 */
package com.brivazo.mwpsdk;

import static org.junit.Assert.assertTrue;

import com.brivazo.mwpsdk.api.EasyRemote;
import com.ixronex.utils.ServerTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.MwpGateway;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {

    private static final long HOUR = 3600 * 1000L;

    @Test
    public void serverTimeOfAnAnswerIsSentWithLaterRequests() {
        MwpGateway gateway = Gateway.start();
        gateway.setClockOffsetMillis(HOUR);

        EasyRemote.getRemote().apiAndVersionIs("mwp.pagani.search", "1")
                .parameterIs(Collections.emptyMap()).syncCall();
        EasyRemote.getRemote().apiAndVersionIs("mwp.pagani.search", "1")
                .parameterIs(Collections.emptyMap()).syncCall();

        long sent = Long.parseLong(gateway.lastRequest().header("mw-t"));
        // A minute of slack either way around one hour absorbs the time spent between request and
        // check; ServerTime must report the same offset.
        long skew = sent - System.currentTimeMillis();
        assertTrue("mw-t is " + skew + " ms ahead", Math.abs(skew - HOUR) < 60 * 1000);
        assertTrue(Math.abs(ServerTime.getServerTime() - System.currentTimeMillis() - HOUR) < 60 * 1000);
    }
}
