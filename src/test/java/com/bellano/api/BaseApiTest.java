/*
 * Runs BaseApi end to end against a LegacyApi server that each test starts fresh. setUp points
 * NetworkChecker's probe at that server, then sets up the app and BaseApi. Each request gets a
 * Recorder as its listener. Answers arrive on the main looper, so waitFor keeps idling that looper
 * until the recorder has counted a call. The tests then check the recorded data or failure against
 * the last request the server saw.
 */
package com.bellano.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bellano.model.MGBaseData;
import com.selbevio.app.AppInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.LegacyApi;

/**
 * The legacy API client against the legacy API replacement: typed results, the failure paths
 * (a status other than success, no server), cancelling by tag and an image upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {

    /**
     * Classes handed to get, post and postImage as the type to fill. Each adds a typed result
     * field to MGBaseData, whose status.code the tests read alongside it.
     */
    public static class Item {
        public int id;
        public String title;
    }

    public static class ItemData extends MGBaseData {
        public Item result;
    }

    public static class PageData extends MGBaseData {
        public Page result;

        public static class Page {
            public List<Item> list;
            public int total;
            public boolean isEnd;
        }
    }

    public static class UploadData extends MGBaseData {
        public Map<String, Object> result;
    }

    /** Keeps what a request's listener heard. */
    public static class Recorder<T extends MGBaseData> implements ModelResponseListener<T> {
        public T data;
        /**
         * Starts at -1 so a recorded failure code of 0, which is what an unreachable server gives,
         * can be told apart from no failure at all.
         */
        int failureCode = -1;
        String failureMsg;
        /**
         * Both callbacks add to this count. waitFor polls it, and the cancel test expects it to
         * stay 0.
         */
        public int calls;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            calls++;
        }

        @Override
        public void onFailure(int code, String msg) {
            failureCode = code;
            failureMsg = msg;
            calls++;
        }
    }

    private LegacyApi server;

    @Before
    public void setUp() {
        server = LegacyApi.start();
        // Set before the app starts, so any reachability check made during a test goes to the
        // local server.
        NetworkChecker.probeUrl = server.url("/app/network/1.txt");
        // as the app starts: its initializer, then the web screen hands BaseApi the application
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        BaseApi.setAppContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper so posted callbacks can run, then
     * sleeps 5 ms while the network work goes on. The final assert fails the test if the condition
     * never held, and an interrupt is turned into an AssertionError.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    @Test
    public void getAndPostHandTheTypedResultToTheListener() {
        Recorder<ItemData> item = new Recorder<>();
        int tag = BaseApi.getInstance().get(server.url("/legacy/items"), Collections.singletonMap("id", "2"),
                ItemData.class, item);
        // The returned tag is the handle that cancelRequest takes in the cancel test.
        assertTrue(tag > 0);
        waitFor(() -> item.calls > 0);
        // The reply's status travels into the typed data together with its result.
        assertEquals(1001, item.data.status.code);
        assertEquals("Denim skirt", item.data.result.title);
        assertEquals("GET", server.lastRequest().method);

        Map<String, String> params = new HashMap<>();
        params.put("page", "2");
        params.put("pageSize", "2");
        Recorder<PageData> page = new Recorder<>();
        BaseApi.getInstance().post(server.url("/legacy/items"), params, PageData.class, page);
        waitFor(() -> page.calls > 0);
        assertEquals("POST", server.lastRequest().method);
        // Page 2 at 2 per page starts after items 1 and 2, so its first id is 3. Only 4 of the 5
        // items are covered by then, which is why isEnd is false.
        assertEquals(2, page.data.result.list.size());
        assertEquals(3, page.data.result.list.get(0).id);
        assertEquals(5, page.data.result.total);
        assertFalse(page.data.result.isEnd);
        // the device's common params travel with every request
        assertEquals("android", server.lastRequest().params.get("_atype"));
    }

    @Test
    public void aFailedStatusAndAMissingServerReachTheFailurePath() throws Exception {
        Recorder<ItemData> missing = new Recorder<>();
        BaseApi.getInstance().get(server.url("/legacy/items"), Collections.singletonMap("id", "99"),
                ItemData.class, missing);
        waitFor(() -> missing.calls > 0);
        assertNull(missing.data);
        assertEquals(4004, missing.failureCode);
        assertEquals("not found: 99", missing.failureMsg);
        assertEquals("not found: 99", ShadowToast.getTextOfLatestToast());

        Recorder<ItemData> noPath = new Recorder<>();
        // Null params are accepted. A path the server doesn't know gives the HTTP status 404 as
        // the failure code.
        BaseApi.getInstance().get(server.url("/legacy/no-such-list"), null, ItemData.class, noPath);
        waitFor(() -> noPath.calls > 0);
        assertEquals(404, noPath.failureCode);

        int closedPort;
        // Port 0 lets the system pick a free port. The socket closes at the end of the try, so
        // nothing listens there when the request is sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder<ItemData> down = new Recorder<>();
        BaseApi.getInstance().get("http://127.0.0.1:" + closedPort + "/legacy/items", null, ItemData.class, down);
        waitFor(() -> down.calls > 0);
        assertEquals(0, down.failureCode);
        // no message of its own: the network error text (string resource net_err)
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestCancelledByItsTagDeliversNothing() throws Exception {
        Recorder<ItemData> cancelled = new Recorder<>();
        int tag = BaseApi.getInstance().get(server.url("/legacy/items"), Collections.singletonMap("id", "1"),
                ItemData.class, cancelled);
        // Cancelled straight after it is queued and before the looper is idled, so no answer can
        // have been delivered yet.
        BaseApi.cancelRequest(RuntimeEnvironment.getApplication(), tag);

        Recorder<ItemData> next = new Recorder<>();
        BaseApi.getInstance().get(server.url("/legacy/items"), Collections.singletonMap("id", "3"),
                ItemData.class, next);
        // The second answer shows the server has replied. The extra sleep and idle give a late
        // delivery for the cancelled tag time to show up before calls is checked.
        waitFor(() -> next.calls > 0);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, cancelled.calls);
    }

    @Test
    public void postImageUploadsTheBitmapAsAMultipartPart() {
        // A solid 8 by 8 bitmap, small enough that the uploaded part is short.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Recorder<UploadData> upload = new Recorder<>();
        BaseApi.getInstance().postImage(server.url("/image/put"), "avatar", bitmap, 80, UploadData.class, upload);
        waitFor(() -> upload.calls > 0);

        assertTrue(server.lastRequest().header("Content-Type").startsWith("multipart/form-data; boundary="));
        byte[] jpeg = server.lastRequest().parts.get("avatar");
        // FF D8 is the JPEG start-of-image marker, which shows the bitmap was sent already encoded
        // as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The server sends back the metadata of the part it received, so its size must equal the
        // byte count it read.
        Map<String, Object> part = upload.data.result;
        assertEquals("avatar", part.get("name"));
        assertEquals("image.jpg", part.get("filename"));
        assertEquals("image/jpeg", part.get("type"));
        assertEquals(jpeg.length, ((Number) part.get("size")).intValue());
    }
}
