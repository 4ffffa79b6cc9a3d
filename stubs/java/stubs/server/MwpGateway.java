package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the MWP gateway that EasyRemote calls ({@code <scheme><host>/<entrance>/<api>/<v>/},
 * whose real hosts are RemoteEnv's). It answers on the LocalServer under {@code /gw/} (and any other
 * entrance given to {@link #url(String)}) with the gateway's envelope
 * {@code {"api","v","ret","msg","data"}} and the header {@code mw-st} (its clock, in ms).
 *
 * <p>Each api lives in {@code stubs/data/mwp/<api>@<v>.json} (folder: system property
 * {@code mwp.data}); its {@code kind} says how the answer is computed from the request's data
 * (the {@code data} form field of a POST, or the {@code data} query parameter of a GET):
 * <ul>
 * <li>{@code lookup}: the item whose {@code key} field equals the parameter of that name, or, for a
 * list parameter {@code listParam}, {@code {"<listField>": [items]}}; none: FAIL_BIZ_ITEM_NOT_FOUND.</li>
 * <li>{@code page}: {@code {"list", "page", "pageSize", "total", "isEnd"}} from page (1-based,
 * default 1) and pageSize (default 10).</li>
 * <li>{@code dsl}: the body is {@code {"<api>": {"v", "param"}, ...}}; data holds each part's
 * answer (an envelope with its own ret, msg and data) under its api.</li>
 * <li>{@code config} (mwp.HoustonCore.getConfig v2): the request is {@code {"groups": {"<path>":
 * "<version>"}}}; data is {@code {"version", "groups"}} with every group whose version differs from
 * the one asked (with its action, MODIFY or MERGE, version and data), and DELETE for asked groups
 * the gateway does not have. A request whose {@code mw-cmd-v} differs from this version gets
 * {@code mw-cmd-v: {"v": "<version>"}} back.</li>
 * <li>{@code mce} (mwp.darwin.get, multiget, makeup v3): content by pid from the file named by
 * {@code content} ({@code {"pageSize", "pids": {"<pid>": {"info", "list"}}}}), keeping only items
 * valid at the asked {@code time} (seconds; else the gateway's clock) by their startTime/endTime.
 * {@code mode} get: page {@code page} (from 1; 0 counts as 1) of pid as {@code {"info", "list",
 * "isEnd", "nextPage"}}; multiget: {@code {"<pid>": <its first page>}} for each of {@code pids}
 * (comma-separated) that exists; makeup: all of pid's items in one page. An unknown pid:
 * FAIL_BIZ_PID_NOT_FOUND.</li>
 * <li>{@code clock} (mwp.cayenne.getDateTime / setDateTime v1): mode get answers
 * {@code {"timestamp"}}, the gateway's clock in ms; mode set moves that clock to the asked
 * {@code timestamp} and answers {@code {"message"}}.</li>
 * </ul>
 * The MCE CDN and its backup ({@code http://data.cdn.example/ajax/<mode>/3?<query>} and
 * {@code http://backup.cdn.example/ajax/<mode>/3%3F<query>}) are served too, from the same spec
 * files, as {@code {"success", "returnCode", "data"}}: {@link #proxyCdnHosts()} makes this machine
 * the HTTP proxy, so their hosts reach it.
 * An api without a file answers ret FAIL_SYS_API_NOT_FOUNDED.
 */
public final class MwpGateway {

    public static final String ENTRANCE = "gw";
    private static final String CONFIG_API = "mwp.HoustonCore.getConfig@2";

    private static MwpGateway instance;

    private final LocalServer server;
    private final File defaultDataDir;
    private volatile File dataDir;
    private final Gson gson = new Gson();
    private volatile long clockOffsetMillis;
    private volatile Request lastRequest;

    /** One request as the gateway received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final Map<String, String> form;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers,
                Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.form = form;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private MwpGateway(LocalServer server) {
        this.server = server;
        this.defaultDataDir = new File(System.getProperty("mwp.data", "stubs/data/mwp"));
        this.dataDir = defaultDataDir;
        url(ENTRANCE);
    }

    public static synchronized MwpGateway start() {
        if (instance == null) {
            instance = new MwpGateway(LocalServer.start());
        }
        return instance;
    }

    /** The gateway URL (scheme, host, entrance) to set as the client's custom URL. */
    public String url() {
        return url(ENTRANCE);
    }

    /** Serves this entrance too and returns its URL. */
    public String url(String entrance) {
        server.route("/" + entrance + "/", this::handle);
        return server.baseUrl() + "/" + entrance;
    }

    /**
     * Makes this server the JVM's HTTP proxy (system properties http.proxyHost/Port), so the hosts
     * that the code names (the MCE CDN) reach it; 127.0.0.1 and localhost stay direct.
     */
    public void proxyCdnHosts() {
        server.route("/ajax/", this::cdn);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", host().substring(host().indexOf(':') + 1));
    }

    /** host:port, to set as the client's custom host. */
    public String host() {
        return server.baseUrl().substring("http://".length());
    }

    /** Moves the gateway's clock (sent in mw-st) away from this machine's. */
    public void setClockOffsetMillis(long offset) {
        clockOffsetMillis = offset;
    }

    /** Serves the apis from another data folder from now on (null: the default folder). */
    public void setDataDir(File dir) {
        dataDir = dir != null ? dir : defaultDataDir;
    }

    public File dataDir() {
        return dataDir;
    }

    public Request lastRequest() {
        return lastRequest;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LocalServer.parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = LocalServer.parseForm(new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8));
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), URLDecoder.decode(h.getValue().get(0), "UTF-8"));
        }
        lastRequest = new Request(exchange.getRequestMethod(), path, query, headers, form);

        String[] segments = path.replaceAll("^/+|/+$", "").split("/");
        String api = segments.length >= 3 ? segments[segments.length - 2] : "";
        String v = segments.length >= 3 ? segments[segments.length - 1] : "";
        String data = "GET".equals(exchange.getRequestMethod()) ? query.get("data") : form.get("data");
        JsonObject param = data != null ? JsonParser.parseString(data).getAsJsonObject() : new JsonObject();

        JsonObject answer = answer(api, v, param);
        answer.addProperty("api", api);
        answer.addProperty("v", v);

        String cmdVersion = headers.get("mw-cmd-v");
        if (cmdVersion != null) {
            JsonObject config = load(CONFIG_API);
            String serverVersion = config != null ? config.get("version").getAsString() : null;
            if (serverVersion != null && !serverVersion.equals(cmdVersion)) {
                JsonObject cmd = new JsonObject();
                cmd.addProperty("v", serverVersion);
                exchange.getResponseHeaders().set("mw-cmd-v", cmd.toString());
            }
        }
        exchange.getResponseHeaders().set("mw-st", String.valueOf(System.currentTimeMillis() + clockOffsetMillis));
        LocalServer.respond(exchange, 200, "application/json;charset=UTF-8",
                gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void cdn(HttpExchange exchange) throws IOException {
        // the backup URL carries its query in the path, behind an encoded "?"
        String uri = exchange.getRequestURI().getRawPath().replace("%3F", "?");
        if (exchange.getRequestURI().getRawQuery() != null) {
            uri += (uri.contains("?") ? "&" : "?") + exchange.getRequestURI().getRawQuery();
        }
        int q = uri.indexOf('?');
        String[] segments = (q < 0 ? uri : uri.substring(0, q)).replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = LocalServer.parseForm(q < 0 ? null : uri.substring(q + 1));
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        lastRequest = new Request(exchange.getRequestMethod(), uri, query, headers, new TreeMap<>());

        JsonObject param = gson.toJsonTree(query).getAsJsonObject();
        JsonObject answer = segments.length == 3
                ? answer("mwp.darwin." + segments[1], segments[2], param)
                : envelope("FAIL_SYS_API_NOT_FOUNDED", "", null);
        JsonObject body = new JsonObject();
        body.addProperty("success", "SUCCESS".equals(answer.get("ret").getAsString()));
        body.addProperty("returnCode", answer.get("ret").getAsString());
        if (answer.has("data")) {
            body.add("data", answer.get("data"));
        }
        LocalServer.respond(exchange, 200, "application/json;charset=UTF-8",
                gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope without api and v. */
    private JsonObject answer(String api, String v, JsonObject param) throws IOException {
        JsonObject spec = load(api + "@" + v);
        if (spec == null) {
            return envelope("FAIL_SYS_API_NOT_FOUNDED", "api not found: " + api + "/" + v, null);
        }
        switch (spec.get("kind").getAsString()) {
            case "lookup":
                return lookup(spec, param);
            case "page":
                return page(spec, param);
            case "dsl":
                return dsl(param);
            case "config":
                return config(spec, param);
            case "mce":
                return mce(spec, param);
            case "clock":
                return clock(spec, param);
            default:
                return envelope("FAIL_SYS_SERVICE_ERROR", "unknown kind", null);
        }
    }

    private JsonObject lookup(JsonObject spec, JsonObject param) {
        String key = spec.get("key").getAsString();
        JsonArray items = spec.getAsJsonArray("items");
        if (spec.has("listParam") && param.has(spec.get("listParam").getAsString())) {
            JsonArray found = new JsonArray();
            for (JsonElement id : param.getAsJsonArray(spec.get("listParam").getAsString())) {
                JsonObject item = find(items, key, id);
                if (item != null) {
                    found.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add(spec.get("listField").getAsString(), found);
            return envelope("SUCCESS", "", data);
        }
        JsonObject item = param.has(key) ? find(items, key, param.get(key)) : null;
        if (item == null) {
            return envelope("FAIL_BIZ_ITEM_NOT_FOUND", "", null);
        }
        return envelope("SUCCESS", "", item);
    }

    private static JsonObject find(JsonArray items, String key, JsonElement id) {
        for (JsonElement item : items) {
            JsonElement value = item.getAsJsonObject().get(key);
            if (value != null && value.getAsString().equals(id.getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject page(JsonObject spec, JsonObject param) {
        JsonArray items = spec.getAsJsonArray("items");
        int page = given(param, "page") ? Math.max(1, param.get("page").getAsInt()) : 1;
        int pageSize = given(param, "pageSize") ? Math.max(1, param.get("pageSize").getAsInt()) : 10;
        JsonArray list = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < Math.min(items.size(), from + pageSize); i++) {
            list.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("pageSize", pageSize);
        data.addProperty("total", items.size());
        data.addProperty("isEnd", from + pageSize >= items.size());
        return envelope("SUCCESS", "", data);
    }

    /** Whether the request gives the parameter (a null value gives none). */
    private static boolean given(JsonObject param, String name) {
        return param.has(name) && !param.get(name).isJsonNull();
    }

    private JsonObject dsl(JsonObject param) throws IOException {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> part : param.entrySet()) {
            JsonObject p = part.getValue().getAsJsonObject();
            JsonObject sub = answer(part.getKey(), p.get("v").getAsString(),
                    p.has("param") && p.get("param").isJsonObject() ? p.getAsJsonObject("param") : new JsonObject());
            sub.addProperty("api", part.getKey());
            sub.addProperty("v", p.get("v").getAsString());
            data.add(part.getKey(), sub);
        }
        return envelope("SUCCESS", "", data);
    }

    private JsonObject config(JsonObject spec, JsonObject param) {
        JsonObject asked = param.has("groups") && param.get("groups").isJsonObject()
                ? param.getAsJsonObject("groups") : new JsonObject();
        JsonObject serverGroups = spec.getAsJsonObject("groups");
        JsonObject groups = new JsonObject();
        for (Map.Entry<String, JsonElement> g : serverGroups.entrySet()) {
            JsonObject group = g.getValue().getAsJsonObject();
            JsonElement askedVersion = asked.get(g.getKey());
            if (askedVersion == null || !askedVersion.getAsString().equals(group.get("version").getAsString())) {
                groups.add(g.getKey(), group);
            }
        }
        for (Map.Entry<String, JsonElement> a : asked.entrySet()) {
            if (!serverGroups.has(a.getKey())) {
                JsonObject delete = new JsonObject();
                delete.addProperty("action", "DELETE");
                delete.addProperty("version", a.getValue().getAsString());
                groups.add(a.getKey(), delete);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", spec.get("version").getAsString());
        data.add("groups", groups);
        return envelope("SUCCESS", "", data);
    }

    private JsonObject mce(JsonObject spec, JsonObject param) throws IOException {
        JsonObject content = load(spec.get("content").getAsString());
        JsonObject pids = content.getAsJsonObject("pids");
        int pageSize = content.get("pageSize").getAsInt();
        long time = param.has("time") ? param.get("time").getAsLong()
                : (System.currentTimeMillis() + clockOffsetMillis) / 1000;
        String mode = spec.get("mode").getAsString();
        if ("multiget".equals(mode)) {
            JsonObject data = new JsonObject();
            for (String pid : param.has("pids") ? param.get("pids").getAsString().split(",") : new String[0]) {
                if (pids.has(pid)) {
                    data.add(pid, mcePage(pids.getAsJsonObject(pid), time, 1, pageSize));
                }
            }
            return envelope("SUCCESS", "", data);
        }
        String pid = param.has("pid") ? param.get("pid").getAsString() : "";
        if (!pids.has(pid)) {
            return envelope("FAIL_BIZ_PID_NOT_FOUND", "no content for pid " + pid, null);
        }
        boolean get = "get".equals(mode);
        int page = get && given(param, "page") ? Math.max(1, param.get("page").getAsInt()) : 1;
        return envelope("SUCCESS", "", mcePage(pids.getAsJsonObject(pid), time, page, get ? pageSize : Integer.MAX_VALUE));
    }

    private static JsonObject mcePage(JsonObject entry, long time, int page, int pageSize) {
        JsonArray valid = new JsonArray();
        for (JsonElement item : entry.getAsJsonArray("list")) {
            JsonObject o = item.getAsJsonObject();
            if ((!o.has("startTime") || o.get("startTime").getAsLong() <= time)
                    && (!o.has("endTime") || time < o.get("endTime").getAsLong())) {
                valid.add(o);
            }
        }
        JsonArray list = new JsonArray();
        long from = (long) (page - 1) * pageSize;
        for (long i = from; i < Math.min(valid.size(), from + pageSize); i++) {
            list.add(valid.get((int) i));
        }
        JsonObject data = new JsonObject();
        if (entry.has("info")) {
            data.add("info", entry.get("info"));
        }
        data.add("list", list);
        data.addProperty("isEnd", from + pageSize >= valid.size());
        data.addProperty("nextPage", page + 1);
        return data;
    }

    private JsonObject clock(JsonObject spec, JsonObject param) {
        JsonObject data = new JsonObject();
        if ("set".equals(spec.get("mode").getAsString())) {
            if (!param.has("timestamp")) {
                return envelope("FAIL_BIZ_PARAM_MISSING", "timestamp missing", null);
            }
            clockOffsetMillis = param.get("timestamp").getAsLong() - System.currentTimeMillis();
            data.addProperty("message", "设置成功");
        } else {
            data.addProperty("timestamp", System.currentTimeMillis() + clockOffsetMillis);
        }
        return envelope("SUCCESS", "", data);
    }

    private static JsonObject envelope(String ret, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private JsonObject load(String name) throws IOException {
        File file = new File(dataDir, name + ".json");
        if (!file.isFile()) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

}
