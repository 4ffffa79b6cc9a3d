/*
 * Shared helpers for the client: default ports, timeouts and charset; auth header names; a
 * high-priority queue executor; identity strings for logs; Gson-based JSON parsing; HTTP/2 error
 * code to status mapping; header size counting; address checks; host replacement in URLs; and a
 * retry wrapper that rethrows the last error unchanged.
 */
package com.brivazo.mwcs.library;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.android.dispatchqueue.queue.GlobalQueuePriority;
import com.brivazo.mwcs.Status;
import com.brivazo.mwcs.util.Preconditions;

import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class Utils {
    /**
     * An unmodifiable list holding only 443.
     */
    public static final List<Integer> DEFAULT_PORTS = Collections.unmodifiableList(Arrays.asList(443));

    /**
     * The default idle timeout.
     */
    public static final long IDLE_TIMEOUT_NANOS = TimeUnit.MINUTES.toNanos(1);

    /**
     * The default send keepalive.
     */
    public static final long KEEPALIVE_TIME_NANOS = TimeUnit.MINUTES.toNanos(2);

    /**
     * The default ping timeout
     */
    public static final long PING_TIMEOUT_SECONDS = TimeUnit.SECONDS.toSeconds(10);

    /**
     * Also 10 seconds; the conversion changes nothing.
     */
    public static final long CONNECT_TIMEOUT_SECONDS = TimeUnit.SECONDS.toSeconds(10);
    /**
     * The default UTF-8 {@link Charset}
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 网络请求验证头
     */
    public static final List<String> AUTH_HEADERS = buildAuthHeaders();

    /**
     * 高优先级全局队列, 用于线程切换
     */
    public static final Queue2 HIGH_PRIORITY_QUEUE = Queues.globalQueue(GlobalQueuePriority.HIGH);

    /**
     * Rejects a null task at once, then runs tasks asynchronously on the high-priority global
     * queue.
     */
    public static final Executor QUEUE_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable r) {
            Preconditions.checkNotNull(r, "r");
            HIGH_PRIORITY_QUEUE.async(r);
        }
    };

    /**
     * Runs each command at once on the calling thread; its exceptions reach the caller.
     */
    private enum DirectExecutor implements Executor {
        INSTANCE;

        public void execute(Runnable command) {
            command.run();
        }
    }


    /**
     * The list holds the two header names in this order.
     */
    private static List<String> buildAuthHeaders() {
        List<String> headers = new ArrayList<String>();
        headers.add("mw-t");
        headers.add("mw-sign");
        return headers;
    }

    /**
     * Uses the simple class name and the hex `hashCode`; for example, a hash of 255 gives
     * `TransportSet@ff`.
     */
    public static String identityString(LogIdentifiable identifiable) {
        return identifiable.getClass().getSimpleName() + "@" + Integer.toHexString(identifiable.hashCode());
    }

    private static final char[] HEX_DIGITS =
            {'0', '1','2', '3', '4', '5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * With HTML escaping off, characters such as `<`, `>` and `&` are written literally, not as
     * unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public interface JsonSerializer {
        <T> T fromJson(String json, Type clazz);
    }



    private enum JSONSerializerWithGson implements JsonSerializer {
        INSTANCE;

        /**
         * Accepting a `Type` allows generic targets; the cast to `T` is unchecked, so a wrong
         * target type fails only where the result is used.
         */
        public <T> T fromJson(String json, Type clazz) {
            return (T)GSON.fromJson(json, clazz);
        }

        public String toJson(Object obj) {
            // A null object becomes the JSON literal `null`.
            if (obj == null)
                return GSON.toJson(JsonNull.INSTANCE);
            return GSON.toJson(obj);
        }
    }

    public static JsonSerializer jsonSerializer() {
        return JSONSerializerWithGson.INSTANCE;
    }

    /**
     * Maps HTTP/2 error codes to the corresponding status.
     */
    public enum Http2Error {
        /**
         * The codes run from 0x0 to 0xd without gaps and in ascending order, which the lookup
         * table below relies on.
         */
        NO_ERROR(0x0, Status.REFUSED),
        PROTOCOL_ERROR(0x1, Status.INTERNAL),
        INTERNAL_ERROR(0x2, Status.INTERNAL),
        FLOW_CONTROL_ERROR(0x3, Status.INTERNAL),
        SETTINGS_TIMEOUT(0x4, Status.INTERNAL),
        STREAM_CLOSED(0x5, Status.INTERNAL),
        FRAME_SIZE_ERROR(0x6, Status.INTERNAL),
        REFUSED_STREAM(0x7, Status.REFUSED),
        CANCEL(0x8, Status.CANCELLED),
        COMPRESSION_ERROR(0x9, Status.INTERNAL),
        CONNECT_ERROR(0xa, Status.INTERNAL),
        ENHANCE_YOUR_CALM(0xb, Status.RESOURCE_EXHAUSTED, "Bandwidth exhausted"),
        INADEQUATE_SECURITY(0xc, Status.PERMISSION_DENIED, "Permission denied as " +
                "protocol is not secure enough to call"),
        HTTP_1_1_REQUIRED(0xd, Status.PROTOCOL_UNSUPPORTED);


        private final int code;
        private final Status status;


        Http2Error(int code, Status status) {
            this.code = code;
            // The default description names the constant, such as "HTTP/2 error code: CANCEL".
            this.status = status.withDescription("HTTP/2 error code: " + name());
        }

        Http2Error(int code, Status status, String description) {
            this.code = code;
            this.status = status.withDescription(description);
        }

        /**
         * Gets the code for this error.
         */
        public long code() {
            return code;
        }

        /**
         * Gets the status associated with this HTTP/2 error code.
         */
        public Status status() {
            return status;
        }

        /**
         * Declared after the constants, so `values()` is complete when the table is built.
         */
        private static final Http2Error[] codeMap = buildHttp2CodeMap();

        /**
         * Gets the HTTP/2 error code enum for the given code or {@code null} if no such code exists.
         */
        public static Http2Error forCode(long code) {
            // Range check on the long before casting, so a large value cannot wrap to a valid
            // index. For example, 0x7 gives REFUSED_STREAM, while 0xe and -1 give null.
            if (code >= codeMap.length || code < 0) {
                return null;
            }

            return codeMap[(int) code];
        }

        /**
         * Gets the status associated with the given HTTP/2 code or falls back to an internal-error
         * status if the code is not recognized.
         */
        public static Status statusForCode(long code) {
            Http2Error error = forCode(code);
            if (error == null) {
                // Unknown codes get an INTERNAL-coded status naming the code; for example, 42
                // gives "Unrecognized HTTP/2 error code: 42".
                return Status.fromCodeValue(INTERNAL_ERROR.status().getCode().value())
                        .withDescription("Unrecognized HTTP/2 error code: " + code);
            }
            return error.status();
        }

        /**
         * Builds an array indexed by HTTP/2 error code.
         */
        private static Http2Error[] buildHttp2CodeMap() {
            Http2Error[] errors = Http2Error.values();
            // The table size is the last constant's code plus one: 0xd + 1 = 14. This requires the
            // highest code to be declared last.
            int size = (int) errors[errors.length - 1].code() + 1;
            Http2Error[] codeMap = new Http2Error[size];
            for (Http2Error code : errors) {
                codeMap[(int) code.code()] = code;
            }
            return codeMap;
        }
    }


    public static long sizeOfHeaders(Map<String, String> headers) {
        // Counts bytes of keys and values in the platform default charset, skipping null maps,
        // entries, keys and values. For example, {"mw-t": "123"} counts 4 + 3 = 7.
        long size = 0;
        if(headers != null) {
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                if(entry != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    size += key == null ? 0 : key.getBytes().length;
                    size += value == null ? 0 : value.getBytes().length;
                }
            }
        }

        return size;
    }

    public static boolean isValidAddress(InetSocketAddress address) {
        // Requires a non-empty host name and a positive port, so port 0 fails.
        if(address == null || address.getHostName() == null || address.getHostName().length()<=0
                || address.getPort() <= 0) {
            return false;
        }

        return true;
    }

    public static String replaceHost(URL url, String targetHost) {
        return url.getProtocol() + "://" + targetHost + url.getFile();
    }

    public static void runWithRetry(Runnable runnable) {
        if(runnable == null) throw new NullPointerException("Null runnable to call");

        // Up to 3 attempts; only an UnsatisfiedLinkError is retried
        Throwable error = null;
        // For example, two `UnsatisfiedLinkError`s and then a success return normally. Three such
        // errors rethrow the third, and any other error is rethrown after its first occurrence.
        for(int i=0; i<3; i++) {
            try {
                runnable.run();
                return;
            } catch (Throwable t) {
                error = t;
                if(!(error instanceof UnsatisfiedLinkError)) {
                    break;
                }
            }
        }

        // `sneakyThrow` never returns; the `throw` only lets the method end without a return path.
        throw Utils.<RuntimeException>sneakyThrow(error);
    }

    // Rethrows the throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to `T` is erased, so the original throwable object is thrown as-is without
        // being wrapped.
        throw (T) thrown;
    }
}
