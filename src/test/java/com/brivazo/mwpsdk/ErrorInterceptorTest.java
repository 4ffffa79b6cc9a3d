/*
 * Checks the messages that error handling sets on gateway responses, in two cases: a business
 * error from the gateway, and a refused connection on a closed local port. The second test
 * overrides the custom URL, so @After resets it to null.
 */
package com.brivazo.mwpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ErrorInterceptorTest {

    @After
    public void restore() {
        RemoteImpl.getInstance().setCustomUrl(null);
    }

    @Test
    public void businessErrorGetsTheInterceptorsMessage() {
        Gateway.start();

        IRemoteResponse response = EasyRemote.getRemote().apiAndVersionIs("mwp.media.queryVideo", "1")
                .parameterIs(Collections.singletonMap("videoId", 999)).syncCall();

        assertTrue(response.isBusinessError());
        // The fixed text is followed by the gateway's error code in parentheses.
        assertEquals("服务器开小差了，稍后再试吧(FAIL_BIZ_ITEM_NOT_FOUND)", response.getMsg());
    }

    @Test
    public void networkFailureGetsTheInterceptorsMessage() throws Exception {
        Gateway.start();
        int closedPort;
        // Port 0 makes the OS pick a free port. Closing the socket at once leaves nothing
        // listening there, so the call can't connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RemoteImpl.getInstance().setCustomUrl("http://127.0.0.1:" + closedPort + "/gw");

        IRemoteResponse response = EasyRemote.getRemote().apiAndVersionIs("mwp.media.queryVideo", "1")
                .parameterIs(Collections.singletonMap("videoId", 101)).syncCall();

        assertTrue(response.isNetworkError());
        assertEquals("菇凉，你的网络好像不是很给力哦", response.getMsg());
    }
}
