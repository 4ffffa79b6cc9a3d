package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Stands in for the AppMate log server (ws://appmate-server.example) that
 * com.brivazo.appmate.net.WebSocketClient streams its log items to. A plain HTTP route on
 * LocalServer can't take a WebSocket, so this is its own WebSocket endpoint on 127.0.0.1 on a free
 * port (Java-WebSocket's server). It accepts the client's JSON messages ({"publish": {"topic",
 * "session_id", "payload"}, "subscribe": {...}}) and keeps each published packet; a message that
 * is not such JSON is refused by closing the connection (code 1003). Point the client here with
 * the system property {@code appmate.server.url = AppMateLogServer.start().url()}, set before the
 * client is first used.
 */
public final class AppMateLogServer {

    /** One published packet: its topic, session and payload. */
    public static final class Packet {
        public final String topic;
        public final String sessionId;
        public final JsonObject payload;

        Packet(String topic, String sessionId, JsonObject payload) {
            this.topic = topic;
            this.sessionId = sessionId;
            this.payload = payload;
        }
    }

    private static AppMateLogServer instance;

    private final WebSocketServer server;
    private final List<Packet> packets = new ArrayList<>();

    private AppMateLogServer() throws InterruptedException {
        final CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                receive(conn, message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                started.countDown();
            }
        };
        server.setDaemon(true);
        server.setReuseAddr(true);
        server.start();
        started.await();
    }

    public static synchronized AppMateLogServer start() {
        if (instance == null) {
            try {
                instance = new AppMateLogServer();
            } catch (InterruptedException e) {
                throw new IllegalStateException("appmate log server did not start", e);
            }
        }
        return instance;
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort();
    }

    /** The packets received so far, oldest first. */
    public synchronized List<Packet> packets() {
        return new ArrayList<>(packets);
    }

    /** The first packet received with the topic, waiting for it up to millis; null if none came. */
    public synchronized Packet await(String topic, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            for (Packet packet : packets) {
                if (packet.topic.equals(topic)) {
                    return packet;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private void receive(WebSocket conn, String message) {
        JsonObject publish;
        try {
            publish = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("publish");
        } catch (RuntimeException e) {
            publish = null;
        }
        if (publish == null || !publish.has("topic")) {
            conn.close(1003, "not an appmate message");
            return;
        }
        String session = publish.has("session_id") ? publish.get("session_id").getAsString() : null;
        JsonObject payload = publish.has("payload") && publish.get("payload").isJsonObject()
                ? publish.getAsJsonObject("payload") : new JsonObject();
        synchronized (this) {
            packets.add(new Packet(publish.get("topic").getAsString(), session, payload));
            notifyAll();
        }
    }
}
