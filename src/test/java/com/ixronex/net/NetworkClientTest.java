/*
 * Runs the app's HTTP executor against a local server whose /echo route answers with the method,
 * content type and body it received, and with any status asked for by a status= query. Result
 * records what the success, failure or error callback got. Its await idles the main looper until a
 * body or a status arrives, because callbacks are delivered there. The tests cover plain GET and
 * form POST, a refused connection, retries counted through the shared hit counter, and a Volley
 * JSON request kept out of the cache.
 */
package com.ixronex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    /** What a callback got: the body, or the failure's status and message. */
    static class Result<T> extends ResponseHandler<T> {
        T body;
        Integer status;
        String message;
        AMResponseError error;

        @Override
        public void onSuccess(T response) {
            body = response;
        }

        @Override
        public void onFailure(int statusCode, String message) {
            status = statusCode;
            this.message = message;
        }

        @Override
        public void onError(AMResponseError error) {
            this.error = error;
        }

        /**
         * Gives up after 10 seconds. It stops only on a body or a status, so a call that ends only
         * in onError waits out the full deadline.
         */
        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (body == null && status == null && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
        }
    }

    /**
     * Counts requests that reach /echo across the test; the retry test resets it before it sends.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpExecutor executor;
    private String echoUrl;

    @Before
    public void setUp() {
        LocalServer server = LocalServer.start();
        // Answers JSON with the method, content type and body it got, and the status ?status= asks for.
        server.route("/echo", (HttpExchange exchange) -> {
            hits.incrementAndGet();
            String query = exchange.getRequestURI().getQuery();
            // For "status=500", substring(7) skips the seven characters "status=" and leaves 500.
            // With no query the answer is 200.
            int status = query != null && query.startsWith("status=") ? Integer.parseInt(query.substring(7)) : 200;
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", exchange.getRequestMethod());
                // String.valueOf turns a missing header into the text "null", so the key is always
                // present in the echo.
                echo.put("contentType", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                echo.put("body", new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            LocalServer.respond(exchange, status, "application/json; charset=utf-8",
                    echo.toString().getBytes(StandardCharsets.UTF_8));
        });
        echoUrl = server.baseUrl() + "/echo";
        // A fresh executor per test, built with null as the factory's second argument.
        executor = HttpExecutorFactory.create(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void getAndPostReturnTheBodyToTheCallback() throws Exception {
        // The empty braces make an anonymous subclass, which records the String type argument in
        // the class's generic superclass.
        Result<String> get = new Result<String>() {};
        executor.execute(new HttpRequest.Builder().get().setUrl(echoUrl).build(), get);
        get.await();
        assertEquals("GET", new JSONObject(get.body).getString("method"));

        // The way the analytics uploader posts: a form body, answered as a JSONObject.
        Result<JSONObject> post = new Result<JSONObject>() {};
        // The %26 inside the body must come back unchanged, which shows the body is sent without
        // re-encoding.
        RequestBody form = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), "data=a%26b&v=2");
        executor.execute(new HttpRequest.Builder().post(form).setUrl(echoUrl).build(), post);
        post.await();
        assertEquals("POST", post.body.getString("method"));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", post.body.getString("contentType"));
        assertEquals("data=a%26b&v=2", post.body.getString("body"));
    }

    @Test
    public void refusedConnectionReachesTheFailureCallback() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Result<String> result = new Result<String>() {};
        executor.execute(new HttpRequest.Builder().get().setUrl("http://127.0.0.1:" + port + "/x").build(), result);
        result.await();
        // With no HTTP answer at all, the failure carries status 0 and the socket error's message.
        assertEquals(Integer.valueOf(0), result.status);
        assertTrue(result.message, result.message.contains("Connection refused"));
    }

    @Test
    public void failedRequestIsSentAgainWhileRetriesAllow() throws Exception {
        // The id ties the request to the executor's retry bookkeeping, so onFailure can ask
        // whether another attempt is due.
        final int id = executor.generateId();
        final AtomicInteger reported = new AtomicInteger();
        Result<String> result = new Result<String>() {
            @Override
            public void onFailure(int statusCode, String message) {
                // While a retry was sent, this returns true and the failure is not recorded, so
                // only the final failure reaches the result.
                if (executor.onRequestFailed(id, false)) {
                    return;
                }
                reported.incrementAndGet();
                super.onFailure(statusCode, message);
            }
        };
        hits.set(0);
        // Two retries on top of the first attempt make three hits on the server before the failure
        // is reported once.
        HttpRequest request = new HttpRequest.Builder().get().setUrl(echoUrl + "?status=500").setMaxRetries(2).build();
        executor.send(id, request, result, null, false);
        result.await();
        assertEquals(Integer.valueOf(500), result.status);
        // The error callback also fires, carrying the same 500 status.
        assertEquals(500, result.error.statusCode);
        assertEquals(3, hits.get());
        assertEquals(1, reported.get());
    }

    @Test
    public void jsonRequestTurnedUncacheableIsNotCached() throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        // With a null body the request still goes as POST, as the echoed method shows.
        MsgPackJsonRequest json = new MsgPackJsonRequest(echoUrl + "?uncached", null, response -> answer[0] = response, null);
        json.setCacheable(false);
        RequestQueue queue = RequestQueueHolder.getInstance(null).getRequestQueue();
        queue.add(json);
        long deadline = System.currentTimeMillis() + 10000;
        // Polls the same way Result.await does, because the response listener runs on the main
        // looper.
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals("POST", answer[0].getString("method"));
        // Turning caching off means the queue's cache holds nothing under the request's key.
        assertNull(queue.getCache().get(json.getCacheKey()));
    }
}
