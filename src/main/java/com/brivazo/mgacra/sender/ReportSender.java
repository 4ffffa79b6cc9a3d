/*
 * Turns a CrashReportData into a URL-encoded form and posts it to reportUrl, telling MGACRA's
 * callback proxy whether the upload worked. send has buildForm assemble the pairs through add,
 * then post writes them over HttpURLConnection and checks the status. The static user and session
 * fields are process-wide state that CrashReportDataFactory copies into each report as it is
 * built, so later changes leave reports already made untouched.
 */
package com.brivazo.mgacra.sender;

import com.brivazo.mgacra.MGACRA;
import com.brivazo.mgacra.collector.CrashReportData;
import com.brivazo.mgacra.listeners.AcraCallbackProxy;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posts reports to the crash server as a form (application/x-www-form-urlencoded): the report
 * fields, crashType and crashSubType, the Extra fields (customParameters as a JSON object) and
 * any extra parameters the caller adds. The static fields hold what MGACRA is told about the
 * user and session; CrashReportDataFactory copies them into each report.
 */
public class ReportSender implements CrashSender {

    public static final String DEFAULT_REPORT_URL = "http://www.shop.example/mobile/crash_log/android";

    /** Where reports are posted. */
    public static String reportUrl = DEFAULT_REPORT_URL;

    public static String uid;
    public static String uname;
    public static String hotfix;
    /**
     * Set once when the class initialises, so it marks when this sender was first touched in the
     * process.
     */
    public static final long startTime = System.currentTimeMillis();
    /**
     * A concurrent map lets hosts add entries while a report copies them with putAll; it rejects
     * null keys and values.
     */
    public static final Map<String, Object> customParameters = new ConcurrentHashMap<String, Object>();

    /** The urls set with MGACRA.setInfo("url", ...), latest first. */
    private static final LinkedList<String> sUrlList = new LinkedList<String>();

    private static final ReportSender sInstance = new ReportSender();

    /**
     * Milliseconds, applied to the connect and the read separately.
     */
    private static final int TIMEOUT = 10000;

    public static ReportSender getInstance() {
        return sInstance;
    }

    public static LinkedList<String> getUrlList() {
        return sUrlList;
    }

    @Override
    public void send(CrashReportData data) throws IOException {
        send(data, null);
    }

    /**
     * The proxy is looked up before posting. An IOException from building or posting fires the
     * failure callback and is rethrown to the caller; the success callback fires only after post
     * returns.
     */
    public void send(CrashReportData data, Map<String, Object> extraParams) throws IOException {
        AcraCallbackProxy proxy = MGACRA.getAcraCallbackProxy();
        try {
            post(buildForm(data, extraParams));
        } catch (IOException e) {
            if (proxy != null) {
                proxy.onAcraProxyCrashSendFailed(data.getCrashType(), data.getCrashSubType(), data, e.getMessage());
            }
            throw e;
        }
        if (proxy != null) {
            proxy.onAcraProxyCrashSendSuccessed(data.getCrashType(), data.getCrashSubType(), data);
        }
    }

    private String buildForm(CrashReportData data, Map<String, Object> extraParams) throws IOException {
        StringBuilder form = new StringBuilder();
        // Fields come first in collection order, then the fixed pairs, then extraParams; keys are
        // not deduplicated, so an extra param named like a field is sent twice.
        for (Map.Entry<String, String> field : data.getFields().entrySet()) {
            add(form, field.getKey(), field.getValue());
        }
        add(form, "crashType", data.getCrashType());
        add(form, "crashSubType", data.getCrashSubType());
        CrashReportData.Extra extra = data.getExtra();
        add(form, "uid", extra.uid);
        add(form, "uname", extra.uname);
        add(form, "hotfix", extra.hotfix);
        add(form, "startTime", extra.startTime);
        add(form, "inFocus", extra.inFocus);
        // The map goes out as JSON text, e.g. {"k":"v"}, then URL-encoded like any other value.
        add(form, "customParameters", new JSONObject(extra.customParameters));
        if (extraParams != null) {
            for (Map.Entry<String, Object> param : extraParams.entrySet()) {
                add(form, param.getKey(), param.getValue());
            }
        }
        return form.toString();
    }

    private static void add(StringBuilder form, String key, Object value) throws IOException {
        // A null value sends no pair at all, so an unset uid is omitted rather than sent as
        // "null".
        if (key == null || value == null) {
            return;
        }
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                .append(URLEncoder.encode(value.toString(), "UTF-8"));
    }

    private static void post(String form) throws IOException {
        byte[] body = form.getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The fixed length is the UTF-8 byte count, not the character count, and the body
            // written must match it exactly.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 2xx, such as 404 or 500, becomes an IOException, which send
            // reports as a failed upload.
            if (code < 200 || code >= 300) {
                throw new IOException("crash server answered " + code);
            }
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            connection.disconnect();
        }
    }
}
