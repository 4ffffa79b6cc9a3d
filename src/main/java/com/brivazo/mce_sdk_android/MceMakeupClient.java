package com.brivazo.mce_sdk_android;

import android.text.TextUtils;

import com.brivazo.mce_sdk_android.request.ResultCallback;
import com.brivazo.mce_sdk_android.request.RequestResult;
import com.brivazo.mce_sdk_android.request.ResponseCallback;
import com.brivazo.mce_sdk_android.entity.MCEHttpRequestEntity;
import com.brivazo.mce_sdk_android.entity.MCEMWPRequestEntity;
import com.brivazo.mce_sdk_android.core.MceRequestExecutor;
import com.brivazo.mce_sdk_android.core.MceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Makeup client with priority specified.
 * Sends makeup requests over MWP, with a backup URL request as fallback.
 */
public class MceMakeupClient {

    private String priority;

    public MceMakeupClient() {
        this(null);
    }

    /**
     * @param priority will be added to all sending requests.
     */
    public MceMakeupClient(String priority) {
        this.priority = priority;
    }

    /**
     * Send makeup request.
     *
     * @param pid can't be empty
     * @param params other request parameters, may be null
     * @param responseCallback after sending
     */
    public void makeup(String pid, Map<String, String> params,
                        final ResponseCallback responseCallback) {
        // With no callback nothing is sent.
        if (responseCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(pid)) {
            MceError mceError = new MceError("PidNULL");
            responseCallback.onResponse(null, mceError, false);
            // A ResultCallback callback receives the error in both forms.
            if (responseCallback instanceof ResultCallback) {
                ((ResultCallback) responseCallback).onResponse(RequestResult.ofError(mceError));
            }
            return;
        }
        // The caller's map gains the pid key and keeps it afterwards. An unmodifiable map throws.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("pid", pid);
        String url = "http://backup.cdn.example/ajax/makeup/3%3F";
        MCEHttpRequestEntity.Builder backupEntityBuilder = MceUtils.buildUrl(url,params);
        // Forced backup sends only the backup URL request.
        if(MceUtils.isForceBackup()) {
            if(backupEntityBuilder.mMCEHttpRequestEntity != null) {
                backupEntityBuilder.mMCEHttpRequestEntity.request(responseCallback, true);
            }
            return;
        }
        // Unlike the get requests there is no CDN path: makeup always goes over MWP, with the
        // backup URL as the fallback.
        MCEMWPRequestEntity.Builder mwpEntityBuilder =
                new MCEMWPRequestEntity.Builder();
        mwpEntityBuilder.setParams(params).setMWPVersion("3")
                .setMWPApi("mwp.darwin.makeup")
                .setPriority(priority);
        MceRequestExecutor.getInstance().sendRequest(mwpEntityBuilder.mMCEMWPRequestEntity,backupEntityBuilder.mMCEHttpRequestEntity,responseCallback);
    }

}
