package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Stands in for the image CDN (s10.cdnhost.example and the other image hosts) and for the file
 * and upload servers the app's downloader and CDNUploader talk to. Under /cdn on the LocalServer:
 * <ul>
 * <li>GET serves the files of its data folder (stubs/data/cdn, or system property cdn.data);</li>
 * <li>GET of a size variant of an image there, {@code <image>_<W>x<H>.<cut>.<quality>.<format>}
 * as PicUrlHandler builds it, scales the image to width W (keeping its ratio when H is 999, else
 * cropping to W x H) and encodes it in that format (jpg or png) at that quality;</li>
 * <li>POST /cdn/upload takes a multipart upload (field "file"), keeps it and answers
 * {"code":200,"data":{"url":..,"path":"/upload/.."}}; GET serves it back there.</li>
 * </ul>
 * Anything else is a 404. Point the app here with the PicSubConfig debugUrl (image hosts, while
 * Picasso's indicators are on), {@code CDNUploader.uploadUrl} and the download urls themselves.
 */
public final class CdnServer {

    public static final String PATH = "/cdn";

    private static final Pattern VARIANT =
            Pattern.compile("^(.+\\.[A-Za-z]+)_(\\d+)x(\\d+)\\.[A-Za-z0-9]+\\.(\\d+)\\.([A-Za-z]+)$");

    private static CdnServer instance;

    private final LocalServer server;
    private final File dataDir = new File(System.getProperty("cdn.data", "stubs/data/cdn"));
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<String> requested = new ArrayList<>();

    private CdnServer(LocalServer server) {
        this.server = server;
        server.route(PATH, this::handle);
    }

    public static synchronized CdnServer start() {
        if (instance == null) {
            instance = new CdnServer(LocalServer.start());
        }
        return instance;
    }

    /** The CDN root: a file of the data folder at "a/b.jpg" is at url() + "/a/b.jpg". */
    public String url() {
        return server.baseUrl() + PATH;
    }

    public String uploadUrl() {
        return url() + "/upload";
    }

    /** The paths (below the root) asked for with GET so far, oldest first. */
    public synchronized List<String> requested() {
        return new ArrayList<>(requested);
    }

    /** The uploads so far by path, oldest first. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/upload")) {
            upload(exchange);
            return;
        }
        synchronized (this) {
            requested.add(path);
        }
        byte[] uploaded;
        synchronized (this) {
            uploaded = uploads.get(path);
        }
        File file = new File(dataDir, path);
        Matcher variant = VARIANT.matcher(path);
        if (uploaded != null) {
            LocalServer.respond(exchange, 200, contentType(path), uploaded);
        } else if (!path.contains("..") && file.isFile()) {
            LocalServer.respond(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
        } else if (!path.contains("..") && variant.matches() && new File(dataDir, variant.group(1)).isFile()) {
            byte[] image = variant(new File(dataDir, variant.group(1)), Integer.parseInt(variant.group(2)),
                    Integer.parseInt(variant.group(3)), Integer.parseInt(variant.group(4)), variant.group(5));
            if (image == null) {
                LocalServer.respond(exchange, 415, "text/plain", ("no encoder for " + variant.group(5)).getBytes(StandardCharsets.UTF_8));
            } else {
                LocalServer.respond(exchange, 200, contentType(path), image);
            }
        } else {
            LocalServer.respond(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] variant(File original, int width, int height, int quality, String format) throws IOException {
        BufferedImage source = ImageIO.read(original);
        int targetHeight = height == 999 ? Math.max(1, source.getHeight() * width / source.getWidth()) : height;
        float scale = Math.max(width / (float) source.getWidth(), targetHeight / (float) source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(targetHeight / scale));
        int x = (source.getWidth() - cropWidth) / 2;
        int y = (source.getHeight() - cropHeight) / 2;
        BufferedImage scaled = new BufferedImage(width, targetHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, targetHeight, x, y, x + cropWidth, y + cropHeight, null);
        g.dispose();
        String type = format.equalsIgnoreCase("jpeg") ? "jpg" : format.toLowerCase();
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(type);
        if (!writers.hasNext() || !(type.equals("jpg") || type.equals("png"))) {
            return null;
        }
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (type.equals("jpg")) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.min(quality, 100) / 100f);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(scaled, null, null), param);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    /** Keeps the part named "file" of a multipart body under a new path. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(LocalServer.readBody(exchange), StandardCharsets.ISO_8859_1);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        Matcher part = boundary.find() ? Pattern.compile("Content-Disposition: form-data; name=\"file\"(?:; filename=\"([^\"]*)\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--"
                + Pattern.quote(boundary.group(1)), Pattern.DOTALL).matcher(body) : null;
        if (part == null || !part.find()) {
            LocalServer.respond(exchange, 400, "application/json",
                    "{\"code\":400,\"msg\":\"no file part\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path;
        synchronized (this) {
            path = "/upload/" + (uploads.size() + 1) + "-" + (part.group(1) == null ? "file" : part.group(1));
            uploads.put(path, part.group(2).getBytes(StandardCharsets.ISO_8859_1));
        }
        String answer = "{\"code\":200,\"data\":{\"url\":\"" + url() + path + "\",\"path\":\"" + path + "\"}}";
        LocalServer.respond(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".webp")) {
            return "image/" + name.substring(name.lastIndexOf('.') + 1);
        }
        return name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
    }
}
