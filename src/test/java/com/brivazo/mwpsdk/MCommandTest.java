/*
 * Checks that a command value returned with a gateway response reaches MCommand listeners when its
 * version is newer than the one the config center reports. The config center reports "1", and a
 * sync call triggers the delivery, which the listener's latch waits for. The listener and the
 * config center are EasyRemote-wide settings, so @After removes the one and clears the other.
 */
package com.brivazo.mwpsdk;

import static org.junit.Assert.assertEquals;

import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.MCommand;
import com.brivazo.mwpsdk.api.MCommandEvent;
import com.brivazo.mwpsdk.api.RemoteConfigCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MCommandTest {

    private MCommand.MCommandListener listener;

    @After
    public void restore() {
        EasyRemote.getMCommand().removeListener(listener);
        EasyRemote.setRemoteConfigCenter(null);
    }

    @Test
    public void aNewerCommandVersionReachesTheListeners() throws Exception {
        Gateway.start();
        EasyRemote.setRemoteConfigCenter(new RemoteConfigCenter() {
            @Override
            public String getStringByKey(String key) {
                return "";
            }

            @Override
            public String getMCommandVersion() {
                return "1";
            }
        });
        final String[] value = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        listener = new MCommand.MCommandListener() {
            @Override
            public void onEvent(MCommandEvent event) {
                value[0] = event.getValue();
                done.countDown();
            }
        };
        EasyRemote.getMCommand().addListener(listener);

        // The result is ignored; only the effect on the listeners is checked.
        EasyRemote.getRemote().apiAndVersionIs("mwp.pagani.search", "1")
                .parameterIs(Collections.emptyMap()).syncCall();
        // Delivery may come after syncCall returns, so the latch is awaited while the main looper
        // runs.
        Gateway.await(done);

        assertEquals("{\"v\":\"3\"}", value[0]);
    }
}
