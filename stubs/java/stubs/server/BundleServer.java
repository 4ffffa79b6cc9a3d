package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the offline packages' config and zip servers that HDPBundle talks to, under /hdp
 * on the LocalServer, from its data folder (stubs/data/hdp, or system property hdp.data), which
 * holds each package's files as {@code <id>/<version>/} (with the package's config.json):
 * <ul>
 * <li>GET /hdp/config answers {"result":{"currentTime", "moduleInfos"}}: this machine's time in
 * seconds, and for each package its latest version with the URL and MD5 of its zip, live from
 * now on; the request's localVersions (the client's packages) are kept for the tests;</li>
 * <li>GET /hdp/zip/&lt;id&gt;/&lt;version&gt; answers that version's folder as a zip.</li>
 * </ul>
 * {@code AppInitializer.bundleConfigUrl = configUrl()} points the app at it.
 */
public final class BundleServer {

    public static final String PATH = "/hdp";

    private static BundleServer instance;

    private final LocalServer server;
    private final File dataDir = new File(System.getProperty("hdp.data", "stubs/data/hdp"));
    private final Map<String, byte[]> zips = new HashMap<>();
    private final List<String> localVersions = new ArrayList<>();
    private final List<String> zipsServed = new ArrayList<>();

    private BundleServer(LocalServer server) {
        this.server = server;
        server.route(PATH, this::handle);
    }

    public static synchronized BundleServer start() {
        if (instance == null) {
            instance = new BundleServer(LocalServer.start());
        }
        return instance;
    }

    public String configUrl() {
        return server.baseUrl() + PATH + "/config";
    }

    /** The localVersions of each config request so far, oldest first. */
    public synchronized List<String> localVersions() {
        return new ArrayList<>(localVersions);
    }

    /** The zips served so far ("id/version"), oldest first. */
    public synchronized List<String> zipsServed() {
        return new ArrayList<>(zipsServed);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        if (path.equals("/config")) {
            Map<String, String> query = LocalServer.parseForm(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                localVersions.add(query.get("localVersions"));
            }
            LocalServer.respond(exchange, 200, "application/json", config().toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] parts = path.split("/");
        File folder = parts.length == 4 && parts[1].equals("zip") ? new File(new File(dataDir, parts[2]), parts[3]) : null;
        if (folder == null || path.contains("..") || !folder.isDirectory()) {
            LocalServer.respond(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            zipsServed.add(parts[2] + "/" + parts[3]);
        }
        LocalServer.respond(exchange, 200, "application/zip", zip(folder));
    }

    private JsonObject config() throws IOException {
        JsonArray modules = new JsonArray();
        File[] ids = dataDir.listFiles(File::isDirectory);
        for (File id : ids == null ? new File[0] : ids) {
            long latest = -1;
            for (String version : id.list()) {
                latest = Math.max(latest, Long.parseLong(version));
            }
            if (latest < 0) {
                continue;
            }
            byte[] zip = zip(new File(id, String.valueOf(latest)));
            JsonObject module = new JsonObject();
            module.addProperty("id", Long.parseLong(id.getName()));
            module.addProperty("version", latest);
            module.addProperty("url", server.baseUrl() + PATH + "/zip/" + id.getName() + "/" + latest);
            module.addProperty("md5", md5(zip));
            module.addProperty("isAddOn", false);
            module.addProperty("onlineTimeStamp", 0);
            module.addProperty("effectiveTimeStamp", 0);
            module.addProperty("offlineTimeStamp", 0);
            modules.add(module);
        }
        JsonObject result = new JsonObject();
        result.addProperty("currentTime", System.currentTimeMillis() / 1000);
        result.add("moduleInfos", modules);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /** The folder as a zip, the same bytes each time (names sorted, no times). */
    private synchronized byte[] zip(File folder) throws IOException {
        byte[] zip = zips.get(folder.getPath());
        if (zip == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zipOut = new ZipOutputStream(out)) {
                add(zipOut, folder, "");
            }
            zip = out.toByteArray();
            zips.put(folder.getPath(), zip);
        }
        return zip;
    }

    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                add(zip, file, prefix + file.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + file.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
