/*
 * Sends one text payload to the log endpoint as a form-encoded POST. The payload and fixed fields
 * are URL-encoded into a query string, optionally gzipped, then optionally passed through
 * SecurityHelper.EncryptString, and the Content-Encoding header names the last step that
 * succeeded. A JSON reply counts as success only when its code is 200; every other outcome reaches
 * the callback's onFailure. httpClient is assigned by AnalyticsManager.start and must be set
 * before upload runs.
 */
package com.brivazo.analytics;

import android.text.TextUtils;

import com.ixronex.net.HttpExecutor;
import com.ixronex.net.HttpRequest;
import com.ixronex.net.MediaType;
import com.ixronex.net.RequestBody;
import com.ixronex.net.ResponseCallback;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.brivazo.mgacra.MGACRA;
import com.brivazo.securityhelper.SecurityHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUploader {

    String url = "http://log.analytics.example/log";
    /**
     * When set, uploads go here instead of url (a local collector for runs and tests).
     */
    public static String customUrl;
    /**
     * Either step falls back to the bytes from the step before when it yields null.
     */
    boolean gzipEnabled = true;
    boolean encryptEnabled = true;
    String protocolVersion = "2";
    String appType = "-1";
    HttpExecutor httpClient;

    private NetworkUploader() {
    }

    public static NetworkUploader getInstance() {
        return UploaderHolder.INSTANCE;
    }

    void upload(String string, final UploadCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", string);
        params.put("v", protocolVersion);
        // pt carries the client's wall-clock time in milliseconds at the moment of sending.
        params.put("pt", String.valueOf(System.currentTimeMillis()));
        params.put("pf", appType);

        String query = buildQuery(params);

        HttpRequest.Builder requestBuilder = new HttpRequest.Builder();

        byte[] data;
        String encoding = "";
        byte[] queryBytes;
        // Header selection: gzip and encryption both succeed gives "G20"; gzip succeeds but
        // encryption fails gives "gzip"; both fail gives no header and the raw query bytes.
        if (gzipEnabled) {
            queryBytes = gzip(query);
            if (queryBytes != null) {
                encoding = "gzip";
            } else {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                queryBytes = query.getBytes();
            }
        } else {
            queryBytes = query.getBytes();
        }
        if (encryptEnabled) {
            byte[] bytes = encrypt(queryBytes);
            if (bytes != null) {
                encoding = "G20";
                data = bytes;
            } else {
                data = queryBytes;
            }
        } else {
            data = queryBytes;
        }
        if (data == null) {
            callback.onFailure(-1, "formDataByte null");
            return;
        }
        if (!TextUtils.isEmpty(encoding)) {
            requestBuilder.addHeader("Content-Encoding", encoding);
        }

        requestBuilder.addHeader("App-Ver", MGInfo.getVersionNameCached());
        requestBuilder.addHeader("App-Type", appType);

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType, data);

        LogUtils.logDebug("analytics", string);
        // customUrl, when non-null, overrides url for every request; caching is off so each upload
        // reaches the server.
        requestBuilder.post(body).setUrl(customUrl != null ? customUrl : url).setShouldCache(false);
        HttpRequest request = requestBuilder.build();
        httpClient.execute(request, new ResponseCallback<JSONObject>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // A null reply, a missing or non-numeric code, or any code other than 200 all end
                // in onFailure with errCode 0; the message is the reply's msg when readable, else
                // "server-err".
                String errMsg = "server-err";
                if (result != null) {
                    try {
                        if (200 == result.getInt("code")) {
                            callback.onSuccess();
                            return;
                        }
                        errMsg = result.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onFailure(0, errMsg);
            }

        });
    }

    /**
     * code and subCode are stored for the caller; upload itself does not read them.
     */
    abstract static class UploadCallback {
        int code;
        int subCode;

        UploadCallback(int code, int subCode) {
            this.code = code;
            this.subCode = subCode;
        }

        abstract void onSuccess();

        abstract void onFailure(int errCode, String errMsg);
    }

    /**
     * Each key and value is URL-encoded as UTF-8; pair order follows HashMap iteration, which is
     * not fixed.
     */
    String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            try {
                builder.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                builder.append('=');
                builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (Exception e) {
            }
        }
        return builder.toString();
    }

    /**
     * Copies the bytes through a 1 KB buffer into a GZIPOutputStream; finish writes the gzip
     * trailer. Closing a ByteArrayOutputStream has no effect, so its contents stay readable after
     * the finally block.
     */
    private byte[] gzip(String query) {

        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(query.getBytes());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] readbytes = new byte[1024];

        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

            while (true) {
                int len = arrayInputStream.read(readbytes, 0, 1024);
                if (len == -1) {
                    break;
                }
                gzipOutputStream.write(readbytes, 0, len);
            }

            gzipOutputStream.finish();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release
            try {
                arrayInputStream.close();
                byteArrayOutputStream.close();
                if (gzipOutputStream != null)
                    gzipOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (byteArrayOutputStream == null) {
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    private byte[] encrypt(byte[] bytes) {

        Throwable error = null;
        // Up to three attempts, and the first result returned is used. After three failures the
        // last error goes to MGACRA.sendCatchCrash, and null makes upload send the unencrypted
        // bytes.
        for (int k = 0; k < 3; k++) {
            try {
                return SecurityHelper.EncryptString(bytes, bytes.length);
            } catch (Throwable t) {
                error = t;
            }
        }
        MGACRA.sendCatchCrash(error);
        error.printStackTrace();
        return null;
    }

    private static final class UploaderHolder {
        private static final NetworkUploader INSTANCE = new NetworkUploader();
    }

}
