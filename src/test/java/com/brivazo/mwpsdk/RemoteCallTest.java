/*
 * Drives the remote-call builder from EasyRemote against a local MwpGateway and checks both the
 * decoded answer and what the gateway recorded as received. Each call is built by chaining the
 * HTTP method, API name and version, parameters and result class, then finished with asyncCall or
 * syncCall. The response's data comes back as an instance of the class given to returnClassIs.
 * Asynchronous tests get results out of the callback through one-element arrays and a
 * CountDownLatch, because an anonymous class can only capture effectively final locals.
 */
package com.brivazo.mwpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.server.MwpGateway;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallTest {

    /**
     * Plain holders whose public fields returnClassIs names as the shape of the decoded data; the
     * assertions read these fields back.
     */
    public static class Video {
        public long videoId;
        public String title;
    }

    public static class Item {
        public String iid;
    }

    public static class ItemPage {
        public List<Item> list;
        public int total;
        public boolean isEnd;
    }

    @Test
    public void asyncGetReturnsTheItemLookedUpById() throws Exception {
        MwpGateway gateway = Gateway.start();
        Map<String, Object> params = new HashMap<>();
        params.put("videoId", 102);
        // The callback writes the response here before counting the latch down, so the test thread
        // reads it only once the latch has been released.
        final IRemoteResponse<?>[] got = new IRemoteResponse<?>[1];
        final CountDownLatch done = new CountDownLatch(1);

        EasyRemote.getRemote().method(MethodEnum.GET).apiAndVersionIs("mwp.media.queryVideo", "1")
                .parameterIs(params).returnClassIs(Video.class)
                .asyncCall(new CallbackList.IRemoteCompletedCallback<Video>() {
                    @Override
                    public void onCompleted(IRemoteContext context, IRemoteResponse<Video> response) {
                        got[0] = response;
                        done.countDown();
                    }
                });
        Gateway.await(done);

        assertTrue(got[0].isApiSuccess());
        assertEquals("Three ways to tie a scarf", ((Video) got[0].getData()).title);
        assertEquals("GET", gateway.lastRequest().method);
        // GET parameters travel inside the query string's data entry, so the id 102 has to appear
        // within that value.
        assertTrue(gateway.lastRequest().query.get("data").contains("102"));
    }

    @Test
    public void callsOnAContextSendItsRequestAgain() throws Exception {
        Gateway.start();
        final IRemoteContext[] context = new IRemoteContext[1];
        final IRemoteResponse<?>[] got = new IRemoteResponse<?>[1];
        // The latch is also held in an array, so the same callback object counts down whichever
        // latch is current after it is replaced for the second call.
        final CountDownLatch[] done = {new CountDownLatch(1)};
        CallbackList.IRemoteCompletedCallback<Video> callback = new CallbackList.IRemoteCompletedCallback<Video>() {
            @Override
            public void onCompleted(IRemoteContext ctx, IRemoteResponse<Video> response) {
                context[0] = ctx;
                got[0] = response;
                done[0].countDown();
            }
        };
        EasyRemote.getRemote().method(MethodEnum.GET).apiAndVersionIs("mwp.media.queryVideo", "1")
                .parameterIs(Collections.singletonMap("videoId", 103)).returnClassIs(Video.class).asyncCall(callback);
        Gateway.await(done[0]);
        // Clearing the result and swapping in a fresh latch makes the next assertion depend on a
        // second response, not the first one still held.
        got[0] = null;
        done[0] = new CountDownLatch(1);

        // The context handed to the callback issues the same request again; syncCall on it
        // afterwards repeats it once more without a callback.
        context[0].asyncCall(callback);
        Gateway.await(done[0]);
        // Both repeats expect the title the gateway gives for videoId 103.
        assertEquals("Summer sandals", ((Video) got[0].getData()).title);
        assertEquals("Summer sandals", ((Video) context[0].syncCall().getData()).title);
    }

    @Test
    public void syncPostReturnsTheAskedPage() {
        MwpGateway gateway = Gateway.start();
        Map<String, Object> params = new HashMap<>();
        params.put("page", 2);
        params.put("pageSize", 2);

        IRemoteResponse response = EasyRemote.getRemote().method(MethodEnum.POST)
                .apiAndVersionIs("mwp.pagani.search", "1").parameterIs(params)
                .returnClassIs(ItemPage.class).syncCall();

        // Page 2 with pageSize 2 covers the third and fourth of five items, a3 and a4, so items
        // remain and isEnd is false.
        ItemPage page = (ItemPage) response.getData();
        assertEquals("a3", page.list.get(0).iid);
        assertEquals("a4", page.list.get(1).iid);
        assertEquals(5, page.total);
        assertEquals(false, page.isEnd);
        assertEquals("POST", gateway.lastRequest().method);
    }
}
