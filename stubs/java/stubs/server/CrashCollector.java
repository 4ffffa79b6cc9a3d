package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the crash server that MGACRA's ReportSender posts to
 * (http://www.shop.example/mobile/crash_log/android). It takes the same path on the LocalServer,
 * accepts form-encoded POSTs that carry a crash, keeps each report for inspection and answers
 * with the report's number; a request without a crash gets 400, another method 405.
 * Point the sender here with {@code ReportSender.reportUrl = CrashCollector.start().url()}.
 */
public final class CrashCollector {

    public static final String PATH = "/mobile/crash_log/android";

    private static CrashCollector instance;

    private final LocalServer server;
    private final List<Map<String, String>> reports = new ArrayList<>();

    private CrashCollector(LocalServer server) {
        this.server = server;
        server.route(PATH, this::handle);
    }

    public static synchronized CrashCollector start() {
        if (instance == null) {
            instance = new CrashCollector(LocalServer.start());
        }
        return instance;
    }

    public String url() {
        return server.baseUrl() + PATH;
    }

    /** The reports received so far, oldest first. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized void clear() {
        reports.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.respond(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = LocalServer.parseForm(new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8));
        String crash = form.get("crash");
        if (crash == null || crash.isEmpty()) {
            LocalServer.respond(exchange, 400, "application/json",
                    "{\"error\":\"no crash\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int id;
        synchronized (this) {
            reports.add(form);
            id = reports.size();
        }
        LocalServer.respond(exchange, 200, "application/json",
                ("{\"id\":" + id + "}").getBytes(StandardCharsets.UTF_8));
    }

}
