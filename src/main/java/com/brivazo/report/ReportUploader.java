package com.brivazo.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivazo.utils.CrashReportConfig;
import com.brivazo.vegetaglass.JsonCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends vegetaglass's reports to the collection config's report URL: cached event lines of a
 * type (1 page, 2 network), single lines at once, crash lines and web crashes. Calls block, so
 * callers run them off the main thread.
 */
public class ReportUploader {

    private static ReportUploader instance;

    private final Context context;

    private ReportUploader(Context context) {
        this.context = context;
    }

    public static synchronized ReportUploader getInstance(Context context) {
        if (instance == null) {
            instance = new ReportUploader(context);
        }
        return instance;
    }

    /**
     * Sends the cached lines of the type; what was sent leaves the cache. Type 0 sends every type.
     * With upload-on-Wi-Fi set, nothing goes out on another network.
     */
    public void upload(int type) {
        if (type == 0) {
            upload(1);
            upload(2);
            return;
        }
        if (CrashReportConfig.getInstance().isUploadOnWifi() && !onWifi()) {
            return;
        }
        ReportCache cache = ReportCache.getInstance(context);
        String lines = cache.read(type);
        if (lines.isEmpty()) {
            return;
        }
        if (post(form("type", String.valueOf(type)) + "&" + form("data", lines), null) != null) {
            cache.remove(type, lines.length());
        }
    }

    public void uploadNow(int type, String lines, boolean filter) {
        post(form("type", String.valueOf(type)) + "&" + form("data", lines) + "&" + form("filter", String.valueOf(filter)), null);
    }

    public void uploadCrash(String line) {
        post(form("crash", line), null);
    }

    /**
     * The body goes as it is, with the key and the params in the query; the callback hears the
     * JSON answer or the failure.
     */
    public void uploadWebCrash(String key, Map<String, Object> params, byte[] body, JsonCallback callback) {
        StringBuilder query = new StringBuilder(form("key", key));
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.append('&').append(form(param.getKey(), String.valueOf(param.getValue())));
        }
        String answer = post(query.toString(), body == null ? new byte[0] : body);
        if (callback == null) {
            return;
        }
        if (answer == null) {
            callback.onError(-1, "upload failed");
            return;
        }
        try {
            callback.onSuccess(new JSONObject(answer));
        } catch (Exception e) {
            callback.onError(0, answer);
        }
    }

    private static String form(String key, String value) {
        try {
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POSTs the form, or the raw body with the form as query; returns the answer of a 2xx reply,
     * else null.
     */
    private String post(String form, byte[] rawBody) {
        CrashReportConfig config = CrashReportConfig.getInstance();
        String url = config.getReportUrl();
        byte[] body;
        try {
            if (rawBody != null) {
                url += (url.contains("?") ? "&" : "?") + form;
                body = rawBody;
            } else {
                body = form.getBytes("UTF-8");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout((int) config.getTimeoutMillis());
                connection.setReadTimeout((int) config.getTimeoutMillis());
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", rawBody != null
                        ? "application/octet-stream" : "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    return null;
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        answer.write(buf, 0, n);
                    }
                }
                return answer.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
