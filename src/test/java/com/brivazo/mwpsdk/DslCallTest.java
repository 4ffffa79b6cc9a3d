/*
 * Bundles two gateway APIs into one mwp.darwin.multiget call through the DSL builder. It checks
 * that each part's data reaches the observer registered under that API's name, converted to the
 * observer's type parameter. Observers are added before async, and the completion callback only
 * counts down the latch. Because Gateway.await pumps the main looper until that count-down, both
 * observer assignments must be done by completion.
 */
package com.brivazo.mwpsdk;

import static org.junit.Assert.assertEquals;

import com.brivazo.mwpsdk.api.DslParam;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IDslCall;
import com.brivazo.mwpsdk.api.IDslCallback;
import com.brivazo.mwpsdk.api.IDslObserver;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DslCallTest {

    @Test
    public void eachPartReachesItsObserverTyped() throws Exception {
        Gateway.start();
        Map<String, Object> page = new HashMap<>();
        page.put("page", 1);
        // A page size of 2 is what the two-item list check below expects.
        page.put("pageSize", 2);
        DslParam param = new DslParam.Builder()
                .addParam("mwp.media.queryVideo", "1", Collections.<String, Object>singletonMap("videoId", 103))
                .addParam("mwp.pagani.search", "1", page)
                .build();
        // One-element arrays let the anonymous observers hand their data back to the test after
        // the wait.
        final RemoteCallTest.Video[] video = new RemoteCallTest.Video[1];
        final RemoteCallTest.ItemPage[] items = new RemoteCallTest.ItemPage[1];
        final CountDownLatch done = new CountDownLatch(1);

        IDslCall call = EasyRemote.getDSL().apiAndVersionIs("mwp.darwin.multiget", "1").parameterIs(param).newCall();
        // Keyed by the same API name given to addParam. A mismatch leaves video[0] null, and the
        // title check then throws.
        call.addObserver("mwp.media.queryVideo", new IDslObserver<RemoteCallTest.Video>() {
            @Override
            public void call(IRemoteResponse<RemoteCallTest.Video> response) {
                video[0] = response.getData();
            }
        });
        call.addObserver("mwp.pagani.search", new IDslObserver<RemoteCallTest.ItemPage>() {
            @Override
            public void call(IRemoteResponse<RemoteCallTest.ItemPage> response) {
                items[0] = response.getData();
            }
        });
        call.async(new IDslCallback() {
            @Override
            public void onCompleted(IRemoteContext context, IRemoteResponse response) {
                done.countDown();
            }
        });
        Gateway.await(done);

        assertEquals("Summer sandals", video[0].title);
        assertEquals(2, items[0].list.size());
        assertEquals("a1", items[0].list.get(0).iid);
    }
}
