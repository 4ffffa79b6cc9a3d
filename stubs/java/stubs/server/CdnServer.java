package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Stands in for the CDN that the app fetches files from (Houston's ext config values, which are
 * CDN URLs, and the like). It serves the files of {@code stubs/data/cdn} (folder: system property
 * {@code cdn.data}) on the LocalServer under {@code /cdn/}; a missing file answers 404.
 */
public final class CdnServer {

    public static final String PATH = "/cdn/";

    private static CdnServer instance;

    private final LocalServer server;
    private final File dataDir;

    private CdnServer(LocalServer server) {
        this.server = server;
        this.dataDir = new File(System.getProperty("cdn.data", "stubs/data/cdn"));
        server.route(PATH, this::handle);
    }

    public static synchronized CdnServer start() {
        if (instance == null) {
            instance = new CdnServer(LocalServer.start());
        }
        return instance;
    }

    /** The URL of a file of the data folder (path relative to it). */
    public String url(String path) {
        return server.baseUrl() + PATH + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = new File(dataDir, path);
        if (path.contains("..") || !file.isFile()) {
            LocalServer.respond(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        LocalServer.respond(exchange, 200, type != null ? type : "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }
}
