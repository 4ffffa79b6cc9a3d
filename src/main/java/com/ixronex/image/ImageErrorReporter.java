/*
 * Sends image-loading failures to EventTracker as analytics events, each with a map of extras.
 * reportUriError sends the failing URI and the stack trace directly. reportReplaceError sends the
 * original and replacement URIs with a code chosen by exception type. It then goes through
 * reportWithWifi, which adds the current Wi-Fi SSID before tracking. Both entry points drop the
 * report without tracking when a URI is null or has an empty string form. The reporter holds no
 * state apart from its lazily created instance.
 */
package com.ixronex.image;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixronex.utils.ApplicationContextGetter;
import com.brivazo.analytics.report.EventTracker;
import com.squareup.picasso.Downloader;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class ImageErrorReporter {

    private static ImageErrorReporter instance;

    private ImageErrorReporter() {

    }

    public static ImageErrorReporter getInstance() {
        if (instance == null) {
            synchronized (ImageErrorReporter.class) {
                instance = new ImageErrorReporter();
            }
        }

        return instance;
    }

    /**
     * Puts the Uri object itself under "defaultUri", not its string, together with the full stack
     * trace of t.
     */
    public void reportUriError(Uri uri, Throwable t) {
        if (uri == null) {
            return;
        }
        if (TextUtils.isEmpty(uri.toString())) {
            return;
        }

        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("defaultUri", uri);
        extras.put("code", Log.getStackTraceString(t));
        EventTracker.getInstance().trackEvent("003000102", extras);
    }

    public void reportReplaceError(Uri uri, Uri replaceUri, Exception e) {
        if (uri == null || replaceUri == null) {
            return;
        }
        if (TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(replaceUri.toString())) {
            return;
        }

        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("defaultUri", uri.toString());
        extras.put("replaceuri", replaceUri.toString());
        // Picks the "code" extra: "unknown" for a null exception, and the ContentException's
        // content field for a content error. Any other exception gets its full stack trace.
        if (e == null) {
            extras.put("code", "unknown");
        } else if (e instanceof Downloader.ResponseException) {
            extras.put("code", Log.getStackTraceString(e));
        } else if (e instanceof Downloader.ContentException) {
            extras.put("code", ((Downloader.ContentException)e).content);
        } else if (e instanceof UnknownHostException) {
            String msg = e.getMessage();
            // An UnknownHostException whose message contains this text sends no event at all.
            // Other host failures fall through and report their stack trace.
            if (msg.contains("No address associated with hostname")) {
                return;
            } else {
                extras.put("code", Log.getStackTraceString(e));
            }
        } else {
            extras.put("code", Log.getStackTraceString(e));
        }
        reportWithWifi("003000013", extras);
    }

    /**
     * Looks up the application context and WifiManager on each call. When connection info exists,
     * the SSID is added and the caller's extras are tracked. Otherwise the event is tracked with
     * null extras, so the URIs and code are not sent. Any exception on the way, such as a missing
     * context, is swallowed and nothing is tracked.
     */
    void reportWithWifi(String event, Map<String, Object> extraInfo) {
        try {
            final Context context = ApplicationContextGetter.instance().get();
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wm.getConnectionInfo();
            if (wifiinfo != null) {
                extraInfo.put("wifiName", wifiinfo.getSSID());
                EventTracker.getInstance().trackEvent(event, extraInfo);
            } else {
                EventTracker.getInstance().trackEvent(event, null);
            }
        } catch (Exception e) {
        }
    }
}
