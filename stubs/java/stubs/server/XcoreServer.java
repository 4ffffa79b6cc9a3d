package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stands in for the servers of XCore pages, which can't be had here: the page host that serves a
 * page's .xc index (a.html is asked for as a.xc) and its JS bundles and images, and a page API
 * for XMLHttpRequest. Everything is under {@link #PATH} on the LocalServer, from the data folder
 * {@code stubs/data/xcore} (system property {@code xcore.data}):
 * <ul>
 * <li>{@code <name>.xc}: the index file; bundle names in it (prejsbundle, jsbundle,
 * postjsbundle) that are relative are answered as URLs on this server, beside the index;</li>
 * <li>any other file (bundles, images): its bytes, typed by extension;</li>
 * <li>{@code api/echo}: GET or POST, answers {"method", "query", "form", "agent"}, what the
 * request carried.</li>
 * </ul>
 * A missing file is a 404. Page URLs for the app and the tests are {@link #pageUrl}.
 */
public final class XcoreServer {

    public static final String PATH = "/xcore/";
    private static XcoreServer instance;

    private final LocalServer server;
    private final File dataDir = new File(System.getProperty("xcore.data", "stubs/data/xcore"));

    private XcoreServer(LocalServer server) {
        this.server = server;
        server.route(PATH, this::handle);
    }

    public static synchronized XcoreServer start() {
        if (instance == null) {
            instance = new XcoreServer(LocalServer.start());
        }
        return instance;
    }

    /** The URL of page name (for "demo": .../xcore/demo.html?_xcore=1). */
    public String pageUrl(String name) {
        return server.baseUrl() + PATH + name + ".html?_xcore=1";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        if (name.equals("api/echo")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("method", exchange.getRequestMethod());
            answer.add("query", json(LocalServer.parseForm(exchange.getRequestURI().getRawQuery())));
            answer.add("form", json(LocalServer.parseForm(new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8))));
            answer.addProperty("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            LocalServer.respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(dataDir, name);
        if (name.contains("..") || !file.isFile()) {
            LocalServer.respond(exchange, 404, "text/plain", ("no " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (name.endsWith(".xc")) {
            JsonObject index = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            URI here = URI.create(server.baseUrl() + exchange.getRequestURI().getPath());
            for (String key : new String[]{"prejsbundle", "jsbundle", "postjsbundle"}) {
                if (index.has(key) && !index.get(key).getAsString().isEmpty()) {
                    index.addProperty(key, here.resolve(index.get(key).getAsString()).toString());
                }
            }
            body = index.toString().getBytes(StandardCharsets.UTF_8);
        }
        LocalServer.respond(exchange, 200, type(name), body);
    }

    private static JsonElement json(Map<String, String> pairs) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            object.addProperty(pair.getKey(), pair.getValue());
        }
        return object;
    }

    private static String type(String name) {
        if (name.endsWith(".js")) {
            return "application/javascript";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/json";
    }
}
