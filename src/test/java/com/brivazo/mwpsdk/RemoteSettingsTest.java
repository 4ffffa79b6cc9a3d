/*
 * Checks that settings on the RemoteImpl singleton reshape the request the gateway receives. A
 * custom host keeps the default path, a custom URL replaces it, and added headers and query
 * entries are sent along.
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

import java.util.Collections;

import stubs.server.MwpGateway;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    /**
     * Runs after each test to undo settings held in shared singletons, so later tests in the same
     * run see the default host and no extra parameters.
     */
    @After
    public void restore() {
        RemoteImpl.getInstance().setCustomHost(null);
        RemoteManager.INSTANCE.getMwParams().clear();
        RemoteManager.INSTANCE.getDataParams().clear();
    }

    /**
     * The request each check repeats; the path the gateway logs for it shows which base URL was
     * used.
     */
    private IRemoteResponse call() {
        return EasyRemote.getRemote().apiAndVersionIs("mwp.media.queryVideo", "1")
                .parameterIs(Collections.singletonMap("videoId", 101)).syncCall();
    }

    @Test
    public void customHostUrlHeaderAndQueryChangeTheRequestAsSent() throws Exception {
        MwpGateway gateway = Gateway.start();

        // With the custom URL cleared, the custom host applies and the path keeps the gw prefix
        // followed by API name and version.
        RemoteImpl.getInstance().setCustomUrl(null);
        RemoteImpl.getInstance().setCustomHost(gateway.host());
        assertTrue(call().isApiSuccess());
        assertEquals("/gw/mwp.media.queryVideo/1/", gateway.lastRequest().path);

        RemoteImpl.getInstance().setCustomUrl(gateway.url("gw-custom"));
        RemoteImpl.getInstance().addCustomHeader("mw-tag", "spring");
        RemoteImpl.getInstance().addCustomQuery("src", "banner");
        assertTrue(call().isApiSuccess());
        assertEquals("/gw-custom/mwp.media.queryVideo/1/", gateway.lastRequest().path);
        assertEquals("spring", gateway.lastRequest().header("mw-tag"));
        assertEquals("banner", gateway.lastRequest().query.get("src"));
    }
}
