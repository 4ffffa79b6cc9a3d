package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the analytics log server that com.brivazo.analytics.NetworkUploader posts to
 * (http://log.analytics.example/log). It takes the same path on the LocalServer and accepts the
 * uploader's form POSTs (field data: one event a line, "sum\tdid\ttype\tJSON"), gzipped when the
 * request says Content-Encoding gzip. The native encryption (G20) can't be had, so such bodies are
 * refused. Each event is kept for inspection; the answer is {"code":200,"count":n}, or a code 400
 * with msg for a request without events. Point the uploader here with
 * {@code NetworkUploader.customUrl = LogCollector.start().url()}.
 */
public final class LogCollector {

    public static final String PATH = "/log";

    /** One uploaded event: its line's sequence number, device id, type and JSON content. */
    public static final class Event {
        public final int sum;
        public final String did;
        public final String type;
        public final JsonObject content;

        Event(int sum, String did, String type, JsonObject content) {
            this.sum = sum;
            this.did = did;
            this.type = type;
            this.content = content;
        }

        /** A field of the content as text, or null. */
        public String get(String key) {
            return content.has(key) && !content.get(key).isJsonNull() ? content.get(key).getAsString() : null;
        }
    }

    private static LogCollector instance;

    private final LocalServer server;
    private final List<Event> events = new ArrayList<>();
    private int uploads;

    private LogCollector(LocalServer server) {
        this.server = server;
        server.route(PATH, this::handle);
    }

    public static synchronized LogCollector start() {
        if (instance == null) {
            instance = new LogCollector(LocalServer.start());
        }
        return instance;
    }

    public String url() {
        return server.baseUrl() + PATH;
    }

    /** The events received so far, oldest first. */
    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    /** The number of uploads (requests with events) received so far. */
    public synchronized int uploads() {
        return uploads;
    }

    public synchronized void clear() {
        events.clear();
        uploads = 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.respond(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        byte[] body = LocalServer.readBody(exchange);
        if ("G20".equals(encoding)) {
            answer(exchange, 400, "encrypted body not supported", 0);
            return;
        }
        if ("gzip".equals(encoding)) {
            body = gunzip(body);
        }
        String data = LocalServer.parseForm(new String(body, StandardCharsets.UTF_8)).get("data");
        List<Event> received = new ArrayList<>();
        if (data != null) {
            for (String line : data.split("\n")) {
                String[] fields = line.split("\t", 4);
                if (fields.length == 4) {
                    received.add(new Event(Integer.parseInt(fields[0]), fields[1], fields[2],
                            JsonParser.parseString(fields[3]).getAsJsonObject()));
                }
            }
        }
        if (received.isEmpty()) {
            answer(exchange, 400, "no events", 0);
            return;
        }
        synchronized (this) {
            events.addAll(received);
            uploads++;
        }
        answer(exchange, 200, null, received.size());
    }

    private static void answer(HttpExchange exchange, int code, String msg, int count) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        if (msg != null) {
            json.addProperty("msg", msg);
        }
        json.addProperty("count", count);
        LocalServer.respond(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

}
