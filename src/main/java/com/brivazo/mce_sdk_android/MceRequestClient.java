/*
 * Sends multi-get and single-page data requests, plus two typed wrappers over them. Each request
 * first builds a backup HTTP request. A forced-backup switch sends that backup alone; otherwise
 * resolveCdnUsage picks either a plain HTTP request to a data URL or an MWP request carrying the
 * client's priority, and MceRequestExecutor sends it with the backup as fallback. fetchModes and
 * getPagingMode build typed modes from the raw map on the priority queue, then deliver them
 * through the other queue. Input errors go straight to the callback and nothing is sent.
 */
package com.brivazo.mce_sdk_android;

import android.text.TextUtils;

import com.brivazo.mce_sdk_android.request.BasicModesCallback;
import com.brivazo.mce_sdk_android.request.ResultCallback;
import com.brivazo.mce_sdk_android.request.PagingCallback;
import com.brivazo.mce_sdk_android.request.RequestResult;
import com.brivazo.mce_sdk_android.request.ResponseCallback;
import com.brivazo.mce_sdk_android.entity.MCEBasicMode;
import com.brivazo.mce_sdk_android.entity.MCEBasicPagingMode;
import com.brivazo.mce_sdk_android.entity.MCEHttpRequestEntity;
import com.brivazo.mce_sdk_android.entity.MCEMWPRequestEntity;
import com.brivazo.mce_sdk_android.core.MceExecutors;
import com.brivazo.mce_sdk_android.core.MceRequestExecutor;
import com.brivazo.mce_sdk_android.core.MceUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MceRequestClient {

    /**
     * Set once by the constructor and added only to MWP requests; the CDN and backup requests
     * never carry it. It is null when the no-argument constructor is used.
     */
    private String priority;

    public MceRequestClient() {
        this(null);
    }

    public MceRequestClient(String priority) {
        this.priority = priority;
    }

    /**
     * Multi get request with tid/type(instance class) definition
     * @param keyAndTypes can be null
     * @param callback response will map: key as origin parameter , value as related mode
     */
    public void fetchModes(final Map<String, Type> keyAndTypes, final boolean useCache, final BasicModesCallback callback) {
        if (callback == null) {
            return;
        }
        // Empty or null input fails at once with a null map and no request, and the callback runs
        // directly on the calling thread.
        if (keyAndTypes == null || keyAndTypes.isEmpty()) {
          callback.onModesLoaded(null, new MceError("KeyAndTypeNUll"));
          return;
        }
        // useCache becomes multiGet's allowMceCDN flag, so it only affects whether the CDN route
        // may be taken; the key set is turned into the pids string by MceUtils.sortedIntKeys.
        multiGet(MceUtils.sortedIntKeys(keyAndTypes), useCache, new ResponseCallback() {
            @Override
            public void onResponse(final Map<String, Object> dataMap, final MceError mceError, boolean cached) {
                if (dataMap == null) {
                    callback.onModesLoaded(null, mceError);
                } else {
                    MceExecutors.getPriorityQueue().async(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            Map<String, MCEBasicMode> response = new HashMap<String, MCEBasicMode>();
                            // Iterates the response's keys, not the requested ones, so a requested
                            // key absent from the response gets no entry, and an extra key gets
                            // one with a null type.
                            for (String key:dataMap.keySet()) {
                                Map<String,Object> modelResponse = null;
                                Type modeType = null;
                                try {
                                    // If the value is not a map, the cast throws, and because the
                                    // type lookup comes after it, modeType also stays null: a
                                    // plain string under key "12" yields MCEBasicMode(null, null)
                                    // for "12".
                                    modelResponse = (Map<String,Object>)dataMap.get(key);
                                    if (keyAndTypes != null) {
                                        modeType = keyAndTypes.get(key);
                                    }
                                } catch (Exception e) {
                                    // a malformed entry is still built from whatever could be read
                                }
                                response.put(key, new MCEBasicMode(modelResponse, modeType));
                            }
                            final Map<String, MCEBasicMode> modes = response;
                            MceExecutors.getQueue().async(new Runnable() {
                                @Override
                                public void run() {
                                    // mceError is passed along even when modes were built, so a
                                    // caller may receive both modes and an error.
                                    callback.onModesLoaded(modes, mceError);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Multi get request, your need to use your data yourself
     */
    public void multiGet(String pids, boolean allowMceCDN,
                         final ResponseCallback responseCallback) {
        if (responseCallback == null) {
            return;
        }
        // Rejected with PidNULL and cached false; unlike getPage, a ResultCallback is told only
        // through the three-argument form.
        if (TextUtils.isEmpty(pids)) {
            responseCallback.onResponse(null,new MceError("PidNULL"), false);
            return;
        }
        String url = "http://backup.cdn.example/ajax/multiget/3%3F";
        Map<String,String> args = new HashMap<String, String>();
        args.put("pids", pids);
        // The backup entity is built before the route is chosen, so it is ready on every path,
        // either sent alone or passed as the fallback.
        MCEHttpRequestEntity.Builder backupEntityBuilder = MceUtils.buildUrl(url,args);
        // Only the backup URL is requested; if the builder holds no entity, nothing is sent and
        // the callback is not called.
        if(MceUtils.isForceBackup()) {
            if(backupEntityBuilder.mMCEHttpRequestEntity != null) {
                backupEntityBuilder.mMCEHttpRequestEntity.request(responseCallback, true);
            }
            return;
        }
        // The switch name, the pids and the caller's flag go in, and the answer alone decides CDN
        // over MWP.
        if (MceUtils.resolveCdnUsage("mwp_darwin_multiget", pids, allowMceCDN)) {
            MCEHttpRequestEntity.Builder httpEntityBuilder =
                    new MCEHttpRequestEntity.Builder();
            // mce_t appends the current time in milliseconds, so identical requests made in
            // different milliseconds get different URLs.
            httpEntityBuilder.setUrl(
                    "http://data.cdn.example/ajax/multiget/3?"
                    + MceUtils.buildQuery(args)
                    + "&mce_t=" + System.currentTimeMillis());
            MceRequestExecutor.getInstance().sendRequest(httpEntityBuilder.mMCEHttpRequestEntity, backupEntityBuilder.mMCEHttpRequestEntity, responseCallback);
        } else {
            MCEMWPRequestEntity.Builder mwpEntityBuilder =
                    new MCEMWPRequestEntity.Builder();
            mwpEntityBuilder.setParams(args).setMWPVersion("3")
                    .setMWPApi("mwp.darwin.multiget")
                    .setPriority(priority);
            MceRequestExecutor.getInstance().sendRequest(mwpEntityBuilder.mMCEMWPRequestEntity,backupEntityBuilder.mMCEHttpRequestEntity,responseCallback);
        }

    }


    /**
     * Page get request, your need to use your data yourself with same page request
     */
    public void getPage(String pid,
                        boolean allowMceCDN, String page, Map<String, String> params,
                        final ResponseCallback responseCallback) {
        if (responseCallback == null) {
            return;
        }
        // pid is checked before page, so when both are empty only PidNULL is reported.
        if (TextUtils.isEmpty(pid)) {
            MceError mceError = new MceError("PidNULL");
            responseCallback.onResponse(null, mceError, false);
            // A ResultCallback callback is told twice, once through each onResponse form. multiGet
            // does not do this.
            if (responseCallback instanceof ResultCallback) {
                ((ResultCallback) responseCallback).onResponse(RequestResult.ofError(mceError));
            }
            return;
        }
        if (TextUtils.isEmpty(page)) {
            MceError mceError = new MceError("PageNULL");
            responseCallback.onResponse(null, mceError, false);
            if (responseCallback instanceof ResultCallback) {
                ((ResultCallback) responseCallback).onResponse(RequestResult.ofError(mceError));
            }
            return;
        }
        // A null params map is replaced by a new one, but a caller's map is written to directly:
        // afterwards it holds pid and page, overwriting any entries under those keys.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("pid", pid);
        params.put("page", page);
        // Built after pid and page are added, so the backup, CDN and MWP routes all carry the same
        // parameters.
        String url = "http://backup.cdn.example/ajax/get/3%3F";
        MCEHttpRequestEntity.Builder backupEntityBuilder = MceUtils.buildUrl(url,params);
        if(MceUtils.isForceBackup()) {
            if(backupEntityBuilder.mMCEHttpRequestEntity != null) {
                backupEntityBuilder.mMCEHttpRequestEntity.request(responseCallback, true);
            }
            return;
        }
        // The CDN decision here looks at the pid only, not the page.
        if (MceUtils.resolveCdnUsage("mwp_darwin_get", pid, allowMceCDN)) {
            MCEHttpRequestEntity.Builder httpEntityBuilder = new MCEHttpRequestEntity.Builder();
            httpEntityBuilder.setUrl("http://data.cdn.example/ajax/get/3?"
                    + MceUtils.buildQuery(params) + "&mce_t="+System.currentTimeMillis());
            MceRequestExecutor.getInstance().sendRequest(httpEntityBuilder.mMCEHttpRequestEntity, backupEntityBuilder.mMCEHttpRequestEntity, responseCallback);
        } else {
            MCEMWPRequestEntity.Builder mwpEntityBuilder = new MCEMWPRequestEntity.Builder();
            mwpEntityBuilder.setParams(params).setMWPVersion("3")
                    .setMWPApi("mwp.darwin.get")
                    .setPriority(priority);
            MceRequestExecutor.getInstance().sendRequest(mwpEntityBuilder.mMCEMWPRequestEntity,backupEntityBuilder.mMCEHttpRequestEntity,responseCallback);
        }

    }

    /**
     * Page get request with tid/type(instance class) definition
     */
    public void getPagingMode(String pid, final Type type,
                              boolean allowMceCDN, final String page, Map<String, String> params, final PagingCallback callback) {
        // A null callback stops before getPage, so no request goes out.
        if (callback == null) {
            return;
        }
        getPage(pid, allowMceCDN, page, params, new ResponseCallback() {
            @Override
            public void onResponse(final Map<String, Object> response, final MceError mceError, boolean cached) {
                // page is echoed back in both branches so the caller can tell which page a result
                // or error belongs to; the cached flag is dropped.
                if (response == null) {
                    callback.onResponse(page, null, mceError);
                } else {
                    MceExecutors.getPriorityQueue().async(new Runnable() {
                        @Override
                        public void run() {
                            // Built from the whole response with the caller's type on the priority
                            // queue, then handed over through the other queue.
                            final MCEBasicPagingMode mode = new MCEBasicPagingMode(response, type);
                            MceExecutors.getQueue().async(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(page, mode, mceError);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

}
