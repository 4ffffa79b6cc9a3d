package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent, not served on Maven
 * Central), with the members the app calls. It answers as a device without QQ: a share to QQ or
 * Qzone fails with the SDK's "not installed" error.
 */
public class Tencent {
    /** UiError code of a share that QQ is missing for. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Shares the params (req_type, title, summary, targetUrl, imageUrl or imageLocalUrl, cflag). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }
}
