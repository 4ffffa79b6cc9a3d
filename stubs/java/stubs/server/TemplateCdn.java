package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the template CDN (TemplateDownloader's {@code http://template.cdn.example/lego/})
 * and the mock template server ({@code http://mockserver.example/mock/}) on the LocalServer: a GET
 * of {@code /lego/<templateId>/<version>.json} or {@code /mock/<name>} answers the file of that path
 * under {@code stubs/data/templates} (folder: system property {@code templates.data}), else 404.
 * Their hosts reach this machine through {@link MwpGateway#proxyCdnHosts()}.
 */
public final class TemplateCdn {

    private static TemplateCdn instance;

    private final File dataDir = new File(System.getProperty("templates.data", "stubs/data/templates"));

    private TemplateCdn(LocalServer server) {
        server.route("/lego/", this::handle);
        server.route("/mock/", this::handle);
    }

    public static synchronized TemplateCdn start() {
        if (instance == null) {
            instance = new TemplateCdn(LocalServer.start());
        }
        return instance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        LocalServer.readBody(exchange);
        String path = exchange.getRequestURI().getPath();
        File file = new File(dataDir, path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            LocalServer.respond(exchange, 404, "text/plain", ("no template at " + path).getBytes("UTF-8"));
            return;
        }
        LocalServer.respond(exchange, 200, "application/json;charset=UTF-8", Files.readAllBytes(file.toPath()));
    }
}
