package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the legacy HTTP API that com.bellano.api.BaseApi calls, its HTTP-DNS ip service and
 * the reachability file NetworkChecker probes, on the LocalServer. API answers use the legacy
 * envelope {@code {"status": {"code", "msg"}, "result": ...}} (code 1001 is success):
 * <ul>
 * <li>{@code /legacy/<name>} (GET query or POST form): the items of {@code stubs/data/legacy/<name>.json}
 * (folder: system property {@code legacy.data}); with {@code id} the item of that id, or code
 * 4004; otherwise a page {@code {"list", "page", "pageSize", "total", "isEnd"}} from page
 * (1-based) and pageSize (default 10). A name without a file gets HTTP 404.</li>
 * <li>{@code /image/put} (multipart POST; also as the image server media.example, through the
 * JVM's HTTP proxy): the image is kept, and the answer is its field name, file name, type, size,
 * md5 and the path and URL where GET serves it back; no file part gives code 4001.</li>
 * <li>{@code /ipservice?func=dns_resolver&domains=a,b}: for each domain this machine's network
 * address (the client asks it on port 80, so the JVM's HTTP proxy, {@code MwpGateway.proxyCdnHosts()},
 * carries the request here) with a time to live, and the ip service's own IP and port (127.0.0.1
 * and this server's); another func gives code 4000.</li>
 * <li>{@code /ipavailable.html}: "1001", the answer an HTTP-DNS speed probe expects;
 * {@code /app/network/1.txt}: "1".</li>
 * </ul>
 * Point the app here with URLs from {@link #url(String)} and {@code NetworkChecker.probeUrl}; the
 * ip service's host reaches it through the proxy.
 */
public final class LegacyApi {

    public static final int TTL_SECONDS = 600;

    private static LegacyApi instance;

    private final LocalServer server;
    private final File dataDir = new File(System.getProperty("legacy.data", "stubs/data/legacy"));
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    /** One request as the server received it; parts are the multipart body's, by field name. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> params;
        public final Map<String, byte[]> parts;

        Request(String method, String path, Map<String, String> headers, Map<String, String> params,
                Map<String, byte[]> parts) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.params = params;
            this.parts = parts;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private LegacyApi(LocalServer server) {
        this.server = server;
        server.route("/legacy/", this::handle);
        server.route("/image/", this::handle);
        server.route("/ipservice", this::handle);
        server.route("/ipavailable.html", this::handle);
        server.route("/app/network/", this::handle);
    }

    public static synchronized LegacyApi start() {
        if (instance == null) {
            instance = new LegacyApi(LocalServer.start());
        }
        return instance;
    }

    /** The URL of a path on this server, e.g. url("/legacy/items"). */
    public String url(String path) {
        return server.baseUrl() + path;
    }

    /** This server's address, 127.0.0.1:port. */
    public String host() {
        return server.baseUrl().substring("http://".length());
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Request lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = LocalServer.readBody(exchange);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Map<String, String> params = LocalServer.parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, byte[]> parts = new LinkedHashMap<>();
        List<JsonObject> files = new ArrayList<>();
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType, params, parts, files);
        } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(LocalServer.parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path, headers, params, parts));
        }

        if (path.equals("/ipavailable.html")) {
            // a probe that measures 0 ms counts as failed; over a network an answer takes longer
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            LocalServer.respond(exchange, 200, "text/plain", "1001".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/app/network/")) {
            LocalServer.respond(exchange, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer;
        if (path.equals("/ipservice")) {
            answer = ipService(params);
        } else if (path.equals("/image/put")) {
            answer = files.isEmpty() ? envelope(4001, "no image", null) : envelope(1001, "", keep(files.get(0), parts));
        } else if (path.startsWith("/image/")) {
            byte[] image;
            synchronized (this) {
                image = images.get(path);
            }
            LocalServer.respond(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
            return;
        } else {
            File file = new File(dataDir, path.substring("/legacy/".length()) + ".json");
            if (!file.isFile()) {
                LocalServer.respond(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JsonArray items = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonArray();
            answer = params.containsKey("id") ? lookup(items, params.get("id")) : page(items, params);
        }
        LocalServer.respond(exchange, 200, "application/json;charset=UTF-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps an uploaded image under /image/<md5>-<file name>, where GET serves it. */
    private synchronized JsonObject keep(JsonObject file, Map<String, byte[]> parts) {
        String path = "/image/" + file.get("md5").getAsString() + "-" + file.get("filename").getAsString();
        images.put(path, parts.get(file.get("name").getAsString()));
        file.addProperty("path", path);
        file.addProperty("url", url(path));
        return file;
    }

    private JsonObject ipService(Map<String, String> params) {
        if (!"dns_resolver".equals(params.get("func"))) {
            return envelope(4000, "unknown func", null);
        }
        String port = host().substring(host().indexOf(':') + 1);
        JsonArray dns = new JsonArray();
        for (String domain : params.getOrDefault("domains", "").split(",")) {
            if (domain.isEmpty()) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("domain", domain);
            JsonArray ips = new JsonArray();
            ips.add(machineAddress());
            entry.add("ips", ips);
            entry.addProperty("timeout", TTL_SECONDS);
            entry.addProperty("maxItems", 5);
            dns.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("dns", dns);
        JsonArray own = new JsonArray();
        own.add("127.0.0.1");
        result.add("ipservice", own);
        result.addProperty("ipservice_port", Integer.parseInt(port));
        return envelope(1001, "", result);
    }

    /** This machine's address on its network (loopback only when it has no other). */
    public static String machineAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback()) {
                    for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject lookup(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return envelope(1001, "", item);
            }
        }
        return envelope(4004, "not found: " + id, null);
    }

    private static JsonObject page(JsonArray items, Map<String, String> params) {
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        int pageSize = Math.max(1, Integer.parseInt(params.getOrDefault("pageSize", "10")));
        JsonArray list = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < Math.min(items.size(), from + pageSize); i++) {
            list.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("page", page);
        result.addProperty("pageSize", pageSize);
        result.addProperty("total", items.size());
        result.addProperty("isEnd", from + pageSize >= items.size());
        return envelope(1001, "", result);
    }

    private static JsonObject envelope(int code, String msg, JsonElement result) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("status", status);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Fields go into params, file parts (those with a file name) into parts and files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       Map<String, byte[]> parts, List<JsonObject> files) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) {
            return;
        }
        // ISO-8859-1 maps each byte to one char, so the text can be split and turned back into bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher filename = FILENAME.matcher(head);
            if (!filename.find()) {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                continue;
            }
            parts.put(name.group(1), bytes);
            Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(head);
            JsonObject file = new JsonObject();
            file.addProperty("name", name.group(1));
            file.addProperty("filename", filename.group(1));
            file.addProperty("type", type.find() ? type.group(1) : "application/octet-stream");
            file.addProperty("size", bytes.length);
            file.addProperty("md5", md5(bytes));
            files.add(file);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
