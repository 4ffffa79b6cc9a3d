/*
 * Gathers the app's HTTP API calls behind one lazily created singleton that signs requests, picks
 * a route and turns replies into listener callbacks. Most asynchronous get and post overloads fill
 * a RequestConfig and pass it to request, which either hands it to the MWP request manager or goes
 * through requestInternal, createAmRequest and enqueueRequest to send an HttpRequest on the shared
 * executor. Image uploads, postForByte and the blocking get build their requests directly and skip
 * that routing. Static settings such as context, user agent and timeout are read once by the
 * constructor, so they must be set before the first getInstance call.
 */
package com.bellano.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.ixronex.net.Converter;
import com.ixronex.net.ExecutorConfig;
import com.ixronex.net.HttpExecutor;
import com.ixronex.net.HttpExecutorFactory;
import com.ixronex.net.HttpRequest;
import com.ixronex.net.MediaType;
import com.ixronex.net.RequestBody;
import com.ixronex.net.ResponseCallback;
import com.ixronex.net.RetryListener;
import com.ixronex.net.TransferListener;
import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.MGPreferenceManager;
import com.google.gson.Gson;
import com.bellano.dns.DnsConfig;
import com.bellano.dns.HttpDnsManager;
import com.bellano.model.MGBaseData;
import com.brivazo.fulltank.FulltankCallback;
import com.brivazo.mwpsdk.adapter.MWPRequestManager;
import com.brivazo.security.SecurityLoader;
import com.brivazo.utils.LegacyAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public final class BaseApi {
    static final String LOG_TAG = "BaseApi";
    /**
     * Process-wide switch read by shouldSaveCache; while it is false, APIs that carry the mbook
     * parameter are kept out of the cache.
     */
    static boolean mbCacheMBookData = false;

    public static final String DEFAULT_TAG = "tag";

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BaseApi sInstance = null;
    /**
     * Application context used by the constructor; setAppContext must run before the first
     * getInstance, because the constructor dereferences it to read the debuggable flag.
     */
    private static Context sContext = null;
    private static String sUserAgent;
    /**
     * Zero or a negative value leaves the executor's default timeout in place; the value is read
     * only when the instance is constructed.
     */
    private static int sTimeoutMs = 0;
    /**
     * Set from the application's FLAG_DEBUGGABLE bit in the constructor; gates error logging in
     * decodeSafely and, together with mUseJson, the _json request parameter.
     */
    private static boolean DEBUG;

    /**
     * 是否支持MWP
     */
    private static boolean sSupportMwp = false;

    /**
     * 记录网络层选择
     * @return 0 = legacy, 1 = cronet
     */
    @Deprecated
    public int getNetworkStackType() {
        // Returns 0 when useLegacyModeNetworkStack is true and 1 otherwise.
        return useLegacyModeNetworkStack() ? 0 : 1;
    }

    private String mApp = "";
    private String mSecret = "";

    /**
     * Messages copied into every ApiResponse built here so the response handler has them for
     * network and server failures; setApp replaces null with the empty string.
     */
    String mNetErrorMsg = "", mServerErrorMsg = "";

    static {
        // Runs once at class initialization, before any instance exists or apkSignature is called.
        // MWP support is probed here once and stays fixed for the life of the process.
        SecurityLoader.load("checksum");
        sSupportMwp = ApiUtils.isMWPAvailable();
    }

    private BaseApi(Context ctx) {
        mContext = ctx;
        // The stored preference defaults to true when unset and is written by switchExecutor, so a
        // new choice only reaches the executor when this constructor runs again.
        mLegacyMode = MGPreferenceManager.getInstance().getBoolean("__key_use_legacy_mode_network__", true);
        // The executor is built once here; timeout and user agent changes made after construction
        // do not reach it.
        mVolleyExecutor = createExecutor(mContext, mLegacyMode);

        // The MWP manager is created only when support was detected, so every later use checks
        // both sSupportMwp and a non-null manager.
        if (sSupportMwp) {
            mMWPRequestManager = new MWPRequestManager(mContext);
        }

        mRequestConfigFactory = new RequestConfigHolder();
        mRequestConfigFactory.setContext(ctx);
        mResponseHandler = new ApiRequestHandler(mContext, "", "");
        // Queue consulted by handleTokenStatus for token-expired replies and asked to retry in
        // setUserInfo.
        mTokenExpireHandler = new PendingRequestQueue();
        mNetErrorMsg = "";
        mServerErrorMsg = "";
        DEBUG = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private HttpExecutor createExecutor(Context context, boolean legacyMode) {
        ExecutorConfig config = new ExecutorConfig();
        config.userAgent = sUserAgent;
        config.legacyMode = legacyMode;
        // Example: setTimeout(15000) before the first getInstance gives config.timeout 15000,
        // while setTimeout(0) leaves the ExecutorConfig default untouched.
        if (sTimeoutMs > 0) {
            config.timeout = sTimeoutMs;
        }
        return HttpExecutorFactory.create(context, config);
    }

    private boolean mLegacyMode = true;
    private final Context mContext;
    private final ApiRequester mResponseHandler;
    private final HttpExecutor mVolleyExecutor;
    private final RequestConfigHolder mRequestConfigFactory;

    private PendingRequestQueue mTokenExpireHandler;

    private MWPRequestManager mMWPRequestManager;

    /**
     * 请求时是否用json返回
     */
    private boolean mUseJson = false;

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from constructing twice.
     */
    public static BaseApi getInstance() {
        if (sInstance == null) {
            synchronized (BaseApi.class) {
                if (sInstance == null) {
                    sInstance = new BaseApi(sContext);
                }
            }
        }
        return sInstance;
    }

    public static void setAppContext(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton holds the
        // long-lived context.
        sContext = context.getApplicationContext();
    }

    public static void setNeedCacheMBookData(boolean isNeedCache) {
        mbCacheMBookData = isNeedCache;
    }

    public static void setTimeout(int timeout) {
        sTimeoutMs = timeout;
    }

    public static void setUserAgent(Context context, String userAgent) {
        sUserAgent = userAgent;
    }

    public static String getUserAgent() {
        return sUserAgent;
    }

    /*****************************************************************
     * update connectivity type
     *****************************************************************/
    @Deprecated
    public void setConnectivityType(int conn_type) {
    }

    public int getConnectivityType() {
        return MGInfo.getNetworkType();
    }

    public static void cancelRequest(Context context, Object tag) {
        // Only Integer tags, as returned by the request methods, are cancelled; any other tag
        // type, or a call before the instance exists, does nothing.
        if (tag != null && tag instanceof Integer && sInstance != null
                && sInstance.getExecutor() != null) {
            int _tag = (Integer) tag;
            sInstance.getExecutor().cancel(_tag);
        }
    }

    public static boolean checkData(MGBaseData data) {
        // True only for a non-null object with a non-null status whose code equals 1001; for
        // example a status code of 200 gives false.
        return !(data == null || data.status == null || data.status.code != 1001);
    }

    public Gson getGson() {
        return AppGlobals.getGson();
    }

    public <T> T decodeSafely(String body, Class<T> dataClass) {
        T result = null;
        // Falls back to a new Gson when the shared one is null, so decoding still works before the
        // global instance is set up.
        Gson gson = getGson();
        if (gson == null) {
            gson = new Gson();
        }
        try {
            // Returns null instead of throwing when the body does not parse into dataClass; the
            // error is logged only in debuggable builds.
            result = gson.fromJson(body, dataClass);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(LOG_TAG, "decode JSON error: ", e);
            }
        }
        return result;
    }

    public String getApkSign(int USEDMENUCELLCONTROLLER_ID) {
        String sign = "";
        // The numeric id becomes its decimal string, e.g. 42 becomes "42", and is passed as the
        // scene to the native signer.
        String sceneName = String.valueOf(USEDMENUCELLCONTROLLER_ID);
        try {
            sign = apkSignature(mContext, sceneName);
        } catch (Exception e) {
            e.printStackTrace();
            sign = "";
        }
        return sign;
    }

    // 供Web页面加密使用
    public Map<String, String> generateSignParamsForWebRequest(Map<String, String> param) {
        // Options are built with true, the same argument createAmRequest takes from
        // RequestConfig.isSilent; their headers, params and cache key are signed together with the
        // page's own parameters.
        RequestParams ro = mRequestConfigFactory.buildOptions(true);
        return LegacyParamsUtil.buildSignedParams(false, ro.getHeaders(), ro.getParams(), null, param, ro.getCacheKey());
    }

    public Map<String, String> getSystemParams() {
        // A fresh map is returned so callers can change it without touching the app-level params;
        // null app params give an empty map.
        Map<String, String> result = new HashMap<>();
        Map<String, String> appParams = com.ixronex.utils.RequestParams.getInstance(mApp).getParams();
        if (appParams != null) {
            result.putAll(appParams);
        }
        return result;
    }

    private boolean shouldSaveCache(String apiName) {
        // Example: with mbCacheMBookData false, an apiName carrying the mbook parameter gives
        // false and any other gives true; setting the flag makes every API cacheable.
        return mbCacheMBookData || !ApiUtils.hasMbookParam(apiName);
    }

    HttpExecutor getExecutor() {
        return mVolleyExecutor;
    }

    public String makeUrl(String uri, Map<String, String> extraParams, boolean addToken) {
        Map<String, String> params = extraParams;
        if (params == null) {
            params = new HashMap<>();
        }
        // A non-null extraParams map is modified in place; _json=1 is added here whatever mUseJson
        // and the debuggable flag say, unlike the request paths.
        params.put("_json", "1");
        RequestParams ro = mRequestConfigFactory.buildOptions(true);
        // The URL is signed with the shared options, and addToken is passed straight through to
        // the signer.
        return LegacyParamsUtil.buildSignedUrl(uri, ro.getHeaders(), ro.getParams(), params, ro.getCacheKey(), addToken);
    }


    public <T extends MGBaseData> int get(String apiName, Map<String, String> param, Class<T> dataClass, ModelResponseListener<T> listener) {
        // Passes whether apiName is an https URL as the debug flag, and null uid and lat for the
        // cache key.
        return getMWP(apiName, null, null, ApiUtils.isHttpsUrl(apiName), param, dataClass, listener);
    }

    public <T extends MGBaseData> int getMWP(String apiName, String uid, String lat, boolean debug, Map<String, String> param, Class<T> dataClass, ModelResponseListener<T> listener) {
        // Category 0 marks a model response delivered to a ModelResponseListener; method 0 is
        // built as a GET by createAmRequest.
        RequestConfig.Builder builder = new RequestConfig.Builder(0);
        builder.setMethod(0)
                .setApiName(apiName)
                .setParams(param)
                .setResponseClass(dataClass)
                .setUseCache(true)
                .setListener(listener)
                .setShowDialog(true)
                .setCacheKey(uid, lat)
                .setDebug(debug);
        // Goes through request, so the call may be routed to MWP, in which case 0 comes back
        // instead of an executor tag.
        return request(builder.build());
    }

    /**
     * @param cacheable 是否存储为缓存文件
     */
    @Deprecated
    public <T extends MGBaseData> int get(String apiName, Map<String, String> params, Class<T> dataClass, boolean useCache, ModelResponseListener<T> listener,
                   boolean showDialog, FulltankCallback<T> dataCallback, boolean cacheable) {
        // This overload sets no cache key or debug flag and lets the caller choose cache use, the
        // dialog, the data converter and whether the result is stored as a cache file.
        RequestConfig.Builder builder = new RequestConfig.Builder(0);
        builder.setMethod(0)
                .setApiName(apiName)
                .setParams(params)
                .setResponseClass(dataClass)
                .setUseCache(useCache)
                .setListener(listener)
                .setShowDialog(showDialog)
                .setDataConverter(dataCallback)
                .setCacheable(cacheable);
        return request(builder.build());
    }

    @Deprecated
    public <T extends MGBaseData> int get(String apiName, Map<String, String> params, Class<T> dataClass, ModelResponseListener<T> listener, FulltankCallback<T> dataCallback) {
        // Defaults: useCache true and showDialog true; the chain ends in the eight-argument
        // overload with cacheable false.
        return get(apiName, params, dataClass, true, listener, true, dataCallback);
    }

    public <T extends MGBaseData> int get(String apiName, Map<String, String> params, Class<T> dataClass, boolean useCache, ModelResponseListener<T> listener) {
        // showDialog defaults to true and no data converter is set, so requestInternal skips the
        // CacheManager2 step for these calls.
        return get(apiName, params, dataClass, useCache, listener, true);
    }

    @Deprecated
    public <T extends MGBaseData> int get(String apiName, Map<String, String> params, Class<T> dataClass, boolean useCache, ModelResponseListener<T> listener, FulltankCallback<T> dataCallback) {
        return get(apiName, params, dataClass, useCache, listener, true, dataCallback);
    }

    @Deprecated
    public <T extends MGBaseData> int get(String apiName, Map<String, String> params, Class<T> dataClass, boolean useCache, ModelResponseListener<T> listener, FulltankCallback<T> dataCallback, boolean cacheable) {
        return get(apiName, params, dataClass, useCache, listener, true, dataCallback, cacheable);
    }

    @Deprecated
    public <T extends MGBaseData> int get(String apiName, Map<String, String> params, Class<T> dataClass, boolean useCache, ModelResponseListener<T> listener, boolean showDialog) {
        return get(apiName, params, dataClass, useCache, listener, showDialog, null);
    }

    @Deprecated
    public <T extends MGBaseData> int get(String apiName, Map<String, String> params, Class<T> dataClass, boolean useCache, ModelResponseListener<T> listener, boolean showDialog,
                   FulltankCallback<T> dataCallback) {
        // cacheable defaults to false here.
        return get(apiName, params, dataClass, useCache, listener, showDialog, dataCallback, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends MGBaseData> T get(String apiName, Map<String, String> params, Class<T> dataClass, long timeout) throws InterruptedException, ExecutionException, TimeoutException {
        // This record is attached to the options so the builder can fill in HTTP DNS data before
        // the request is sent.
        RequestInfo record = new RequestInfo();
        // _json is added only when both mUseJson and the debuggable flag are set; a null params
        // map is replaced first so the put cannot fail.
        if (mUseJson && DEBUG) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("_json", "1");
        }
        int tag = getExecutor().generateId();

        HttpRequest request;
        // Any failure while building is rethrown wrapped in ExecutionException, so callers handle
        // build and execution errors the same way.
        try {
            RequestParams ro = mRequestConfigFactory.buildOptions(true);
            ro.setRequestRecord(record);
            HttpRequest.Builder builder = createGetRequest(apiName, params, ro).build();
            // Caching is turned off for this request, and the generated tag is attached so
            // cancelRequest can find it.
            builder.setTag(tag).setShouldCache(false);
            // httpDnsHost is read after the builder ran with the record attached; when building
            // filled it in, that value is sent as the Host header.
            if (!TextUtils.isEmpty(record.httpDnsHost)) {
                builder.addHeader("Host", record.httpDnsHost);
            }
            request = builder.build();
        } catch (Throwable t) {
            throw new ExecutionException(t);
        }
        // The unchecked cast relies on executeSync having decoded the body into dataClass within
        // the given timeout.
        return (T) getExecutor().executeSync(request, dataClass, timeout);
    }

    @Deprecated
    public int get(String apiName, Map<String, String> params, StringCallback handler) {
        return get(apiName, params, true, handler, true);
    }

    @Deprecated
    public int get(String apiName, Map<String, String> params, boolean useCache, StringCallback handler) {
        return get(apiName, params, useCache, handler, true);
    }

    @Deprecated
    public int get(String apiName, Map<String, String> params, boolean useCache, StringCallback handler, boolean showDialog) {
        // Category 2 is the StringCallback path; createAmRequest forces _json=1 for it unless the
        // caller already supplied a _json value.
        RequestConfig.Builder builder = new RequestConfig.Builder(2);
        builder.setMethod(0)
                .setApiName(apiName)
                .setParams(params)
                .setUseCache(useCache)
                .setStringHandler(handler)
                .setShowDialog(showDialog);
        return request(builder.build());
    }

    public int get(String apiName, Map<String, String> params, boolean useCache,
                   StringResponseListener listener) {
        return get(apiName, params, useCache, listener, true);
    }

    @Deprecated
    public int get(String apiName, Map<String, String> params, boolean useCache,
                   StringResponseListener listener, boolean showDialog) {
        // Category 1 puts the StringResponseListener in the request interceptor slot, which
        // requestInternal also reads to report build failures.
        RequestConfig.Builder builder = new RequestConfig.Builder(1);
        builder.setMethod(0)
                .setApiName(apiName)
                .setParams(params)
                .setUseCache(useCache)
                .setRequestInterceptor(listener)
                .setShowDialog(showDialog);
        return request(builder.build());
    }

    /**
     * for {@link #get}
     */
    private RequestBuilder createGetRequest(String apiName, Map<String, String> params, RequestParams ro) {
        // GET carries params in the query string; the shared options add headers, signing inputs
        // and the request record.
        RequestBuilder builder = new RequestBuilder("GET", apiName);
        builder.setQueryParams(params);
        builder.setOptions(ro);
        return builder;
    }

    /**
     * for {@link #post}
     */
    private RequestBuilder createPostRequest(String apiName, Map<String, String> params, RequestParams ro) {
        // POST sends params as a url-encoded form body in UTF-8.
        RequestBuilder builder = new RequestBuilder("POST", apiName);
        builder.setMediaType(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"));
        builder.setBodyParams(params);
        builder.setOptions(ro);
        return builder;

    }

    public <T extends MGBaseData> int post(String apiName, Map<String, String> params, Class<T> dataClass, ModelResponseListener<T> listener) {
        // Same defaults as the model get: the https check on apiName becomes the debug flag and
        // uid and lat are null.
        return postMWP(apiName, null, null, ApiUtils.isHttpsUrl(apiName), params, dataClass, listener);
    }

    public <T extends MGBaseData> int postMWP(String apiName, String uid, String lat, boolean debug, Map<String, String> param, Class<T> dataClass, ModelResponseListener<T> listener) {
        RequestConfig.Builder builder = new RequestConfig.Builder(0);
        // Same as getMWP except for method 1, which createAmRequest builds as a form POST.
        builder.setMethod(1)
                .setApiName(apiName)
                .setParams(param)
                .setResponseClass(dataClass)
                .setUseCache(true)
                .setListener(listener)
                .setShowDialog(true)
                .setCacheKey(uid, lat)
                .setDebug(debug);
        return request(builder.build());
    }

    public <T extends MGBaseData> int post(String apiName, Map<String, String> params, Class<T> dataClass, boolean useCache, ModelResponseListener<T> listener) {
        return post(apiName, params, dataClass, useCache, listener, true);
    }

    @Deprecated
    public <T extends MGBaseData> int post(String apiName, Map<String, String> params, Class<T> dataClass, boolean useCache, ModelResponseListener<T> listener, boolean showDialog) {
        RequestConfig.Builder builder = new RequestConfig.Builder(0);
        builder.setMethod(1)
                .setApiName(apiName)
                .setParams(params)
                .setResponseClass(dataClass)
                .setUseCache(useCache)
                .setListener(listener)
                .setShowDialog(showDialog);
        return request(builder.build());
    }

    @Deprecated
    public int post(String apiName, Map<String, String> params, StringCallback handler) {
        // Defaults: useCache true and showDialog true.
        return post(apiName, params, true, handler, true);
    }

    @Deprecated
    public int post(String apiName, Map<String, String> params, boolean useCache, StringCallback handler) {
        return post(apiName, params, useCache, handler, true);
    }

    @Deprecated
    public int post(String apiName, Map<String, String> params, boolean useCache, StringCallback stringCallback, boolean showDialog) {
        RequestConfig.Builder builder = new RequestConfig.Builder(2);
        builder.setMethod(1)
                .setApiName(apiName)
                .setParams(params)
                .setUseCache(useCache)
                .setStringHandler(stringCallback)
                .setShowDialog(showDialog);
        return request(builder.build());
    }

    public int post(String apiName, Map<String, String> params, boolean useCache,
                    StringResponseListener listener) {
        return post(apiName, params, useCache, listener, true);
    }

    @Deprecated
    public int post(String apiName, Map<String, String> params, boolean useCache,
                    StringResponseListener listener, boolean showDialog) {
        RequestConfig.Builder builder = new RequestConfig.Builder(1);
        builder.setMethod(1)
                .setApiName(apiName)
                .setParams(params)
                .setUseCache(useCache)
                .setRequestInterceptor(listener)
                .setShowDialog(showDialog);
        return request(builder.build());
    }

    /*****************************************************************
     * POST IMAGE
     *****************************************************************/
    public <T extends MGBaseData> int postImage(String apiName,
                                                String key,
                                                Bitmap image,
                                                final int quality,
                                                final Class<T> dataClass,
                                                final ModelResponseListener<T> listener) {
        // Defaults: showError true and showToast true.
        return postImage(apiName, key, image, quality, dataClass, true, listener, true);
    }

    public <T extends MGBaseData> int postImage(String apiName,
                                                String key,
                                                Bitmap image,
                                                final int quality,
                                                final Class<T> dataClass,
                                                final boolean showError,
                                                final ModelResponseListener<T> listener) {
        return postImage(apiName, key, image, quality, dataClass, showError, listener, true);
    }

    private RequestBuilder createPostMultipartRequest(String apiName,
                                                      Map<String, String> params,
                                                      Map<Map<String, String>, RequestBody> multipartParts,
                                                      RequestParams ro) {
        // Multipart POST: plain fields come from params and file parts from multipartParts, each
        // part keyed by its own string map.
        RequestBuilder builder = new RequestBuilder("POST", apiName);
        builder.setFormFields(params);
        builder.setMultipartParts(multipartParts);
        builder.setOptions(ro);
        return builder;
    }

    public <T extends MGBaseData> int postImage(String apiName,
                                                String key,
                                                Bitmap image,
                                                final int quality,
                                                final Class<T> dataClass,
                                                final boolean showError,
                                                final ModelResponseListener<T> listener,
                                                final boolean showToast) {
        // When createImagePart returns null the list stays empty and the request is still sent
        // with no image parts.
        UploadImage uploadImage = MultipartBuilder.createImagePart(key, image);
        List<UploadImage> images = new ArrayList<>(1);
        if (uploadImage != null) {
            images.add(uploadImage);
        }
        // Passes null params, which postMultiImages replaces with an empty map.
        return postMultiImages(apiName, null, images, quality, dataClass, showError, listener, showToast);
    }

    /**
     * post image api
     */
    public <T extends MGBaseData> int postMultiImages(String apiName, Map<String, String> params,
                                                      final List<UploadImage> images,
                                                      final int quality,
                                                      final Class<T> dataClass,
                                                      final boolean showError,
                                                      final ModelResponseListener<T> listener,
                                                      final boolean showToast) {
        // This record is shared by the progress listener, the request options and both callbacks,
        // so timing and DNS data gathered while sending reach the response handler.
        final RequestInfo requestInfo = new RequestInfo();
        Map<String, String> postParams = params;
        if (postParams == null) {
            postParams = new HashMap<>();
        }
        if (mUseJson && DEBUG) {
            postParams.put("_json", "1");
        }
        // The tag is generated before building so it can be returned even when building fails.
        int tag = getExecutor().generateId();
        final TransferListener transferListener = ApiUtils.createProgressListener(requestInfo, true);

        // startTime is stamped before the multipart body is built, so the measured time includes
        // building the image parts.
        requestInfo.startTime = System.currentTimeMillis();
        HttpRequest request;
        try {
            Map<Map<String, String>, RequestBody> multipartParts = MultipartBuilder.buildMultipartBody(images, quality);
            RequestParams ro = mRequestConfigFactory.buildOptions(true);
            ro.setRequestRecord(requestInfo);
            HttpRequest.Builder builder = createPostMultipartRequest(apiName, postParams, multipartParts, ro).build();
            builder.setTag(tag).setShouldCache(false);
            if (!TextUtils.isEmpty(requestInfo.httpDnsHost)) {
                builder.addHeader("Host", requestInfo.httpDnsHost);
            }
            request = builder.build();
        } catch (Throwable t) {
            // Any build failure, including one while building the multipart body, is reported as
            // status 0 with RequestError, and the tag is still returned although nothing was sent.
            t.printStackTrace();
            if (listener != null) {
                listener.onFailure(0, "RequestError");
            }
            return tag;
        }
        // Uploads bypass request and the MWP route, going straight to the executor with this tag
        // and an upload progress listener.
        getExecutor().send(tag, request, dataClass, new ResponseCallback<T>() {

                    @Override
                    public void onFailure(int errno, String error) {
                        ApiResponse.ResponseBuilder<T> response = new ApiResponse.ResponseBuilder<T>()
                                .setStatusCode(errno)
                                .setMessage(error)
                                .setShowError(showError)
                                .setListener(listener)
                                .setRequestInfo(requestInfo)
                                .setNetErrorMessage(mNetErrorMsg)
                                .setServerErrorMessage(mServerErrorMsg);
                        mResponseHandler.handleError(response.build());
                    }

                    @Override
                    public void onSuccess(T response) {
                        ApiResponse.ResponseBuilder<T> builder = new ApiResponse.ResponseBuilder<T>()
                                .setData(response)
                                .setShowError(showError)
                                .setListener(listener)
                                .setRequestInfo(requestInfo)
        /*用于上传图片时提示，判断是否成功不用此字段*/
                                .setShowToast(showToast)
                                .setNetErrorMessage(mNetErrorMsg)
                                .setServerErrorMessage(mServerErrorMsg);
                        // Status code and message come from the decoded body's status when
                        // present, so a reply whose status is not 1001 still reaches handleSuccess
                        // carrying that code; a null body or status leaves both unset.
                        if (response != null && response.status != null) {
                            builder.setStatusCode(response.status.code);
                            builder.setMessage(response.status.msg);
                        }
                        mResponseHandler.handleSuccess(builder.build());
                    }
                },
                transferListener,
                false);
        return tag;
    }

    @Deprecated
    public int postImage(String apiName,
                         String key,
                         Bitmap image,
                         final int quality,
                         final boolean showError,
                         final StringCallback listener, final boolean showToast) {
        // Builds the same single-image upload as postMultiImages, but hands the raw body string to
        // parseResponse instead of a decoded model.
        final RequestInfo requestInfo = new RequestInfo();
        Map<String, String> postParams = new HashMap<>();
        if (mUseJson && DEBUG) {
            postParams.put("_json", "1");
        }
        int tag = getExecutor().generateId();
        final TransferListener transferListener = ApiUtils.createProgressListener(requestInfo, true);

        requestInfo.startTime = System.currentTimeMillis();
        UploadImage uploadImage = MultipartBuilder.createImagePart(key, image);
        List<UploadImage> images = new ArrayList<>(1);
        if (uploadImage != null) {
            images.add(uploadImage);
        }
        HttpRequest request;
        try {
            Map<Map<String, String>, RequestBody> multipartParts = MultipartBuilder.buildMultipartBody(images, quality);
            RequestParams ro = mRequestConfigFactory.buildOptions(true);
            ro.setRequestRecord(requestInfo);
            HttpRequest.Builder builder = createPostMultipartRequest(apiName, postParams, multipartParts, ro).build();
            builder.setTag(tag).setShouldCache(false);
            if (!TextUtils.isEmpty(requestInfo.httpDnsHost)) {
                builder.addHeader("Host", requestInfo.httpDnsHost);
            }
            request = builder.build();
        } catch (Throwable t) {
            t.printStackTrace();
            if (listener != null) {
                listener.onFailure(0, "RequestError");
            }
            return tag;
        }

        getExecutor().send(tag, request, new ResponseCallback<String>() {

                    @Override
                    public void onFailure(int errno, String error) {
                        ApiResponse.ResponseBuilder<String> response = new ApiResponse.ResponseBuilder<String>()
                                .setStatusCode(errno)
                                .setMessage(error)
                                .setShowError(showError)
                                .setListener(listener)
                                .setRequestInfo(requestInfo)
                                .setNetErrorMessage(mNetErrorMsg)
                                .setServerErrorMessage(mServerErrorMsg);
                        mResponseHandler.handleError(response.build());
                    }

                    @Override
                    public void onSuccess(String body) {
                        // The raw body goes to parseResponse together with showError, listener,
                        // record and showToast, and that handler decides how the reply is
                        // reported.
                        mResponseHandler.parseResponse(body, showError, listener, requestInfo, showToast);
                    }

                }, transferListener,
                false);
        return tag;
    }


    /**
     * @param listener null is allowed
     */
    public int postForByte(String url, Map<String, String> params, final ApiCallback<byte[]> listener) {
        // With a null listener, build failures are not reported to anyone.
        final RequestInfo requestInfo = new RequestInfo();
        if (mUseJson && DEBUG) {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("_json", "1");
        }
        int tag = getExecutor().generateId();

        HttpRequest request;
        try {
            RequestParams ro = mRequestConfigFactory.buildOptions(true);
            ro.setRequestRecord(requestInfo);
            HttpRequest.Builder builder = createPostRequest(url, params, ro).build();
            builder.setTag(tag).setShouldCache(false);
            if (!TextUtils.isEmpty(requestInfo.httpDnsHost)) {
                builder.addHeader("Host", requestInfo.httpDnsHost);
            }
            request = builder.build();
        } catch (Throwable t) {
            t.printStackTrace();
            if (listener != null) {
                listener.onFailure(0, "RequestError");
            }
            return tag;
        }

        // Unlike the upload paths, startTime is taken after the request is built, so building time
        // is not included.
        requestInfo.startTime = System.currentTimeMillis();
        // This send call passes no tag argument and a null progress listener; the tag reaches the
        // request only through the builder.
        getExecutor().send(request, new ResponseCallback<byte[]>() {

            @Override
            public void onFailure(int statusCode, String error) {
                // Failure stores the transport status and end time on the record before the
                // response is built.
                requestInfo.statusCode = statusCode;
                requestInfo.endTime = System.currentTimeMillis();
                ApiResponse.ResponseBuilder<byte[]> response = new ApiResponse.ResponseBuilder<byte[]>()
                        .setStatusCode(statusCode)
                        .setMessage(error)
                        .setShowError(false) // byte[] call back will not show error
                        .setListener(listener)
                        .setRequestInfo(requestInfo)
                        .setNetErrorMessage(mNetErrorMsg)
                        .setServerErrorMessage(mServerErrorMsg);
                mResponseHandler.handleError(response.build());
            }

            @Override
            public void onSuccess(byte[] body) {
                // A received byte body is always reported as HTTP 200 with status code 1001 and an
                // empty message, since there is no JSON status to read from it.
                requestInfo.statusCode = 200;
                requestInfo.endTime = System.currentTimeMillis();
                ApiResponse.ResponseBuilder<byte[]> response = new ApiResponse.ResponseBuilder<byte[]>()
                        .setData(body)
                        .setListener(listener)
                        .setStatusCode(1001)
                        .setMessage("")
                        .setRequestInfo(requestInfo)
                        .setNetErrorMessage(mNetErrorMsg)
                        .setServerErrorMessage(mServerErrorMsg);
                mResponseHandler.handleSuccess(response.build());
            }
        }, null);
        return tag;
    }

    //************************************************************************************
    public void setUseJson(boolean useJson) {
        mUseJson = useJson;
    }

    @Deprecated
    public void setExtraSystemParams(Map<String, String> params) {
    }

    public void setApp(String app, String apiKey, String netErrorMsg, String serverErrorMsg, boolean isDebug) {
        // Null arguments become empty strings; app is stored as the config holder's user agent and
        // apiKey as its access key, affecting every request built afterwards.
        mApp = app != null ? app : "";
        mSecret = apiKey != null ? apiKey : "";
        mNetErrorMsg = netErrorMsg != null ? netErrorMsg : "";
        mServerErrorMsg = serverErrorMsg != null ? serverErrorMsg : "";
        mRequestConfigFactory.setUserAgent(mApp);
        mRequestConfigFactory.setAccessKey(mSecret);
    }

    @Deprecated
    public void setTidToken(String mToken) {
    }

    public void setTidToken(String tid, String token) {
        if (mRequestConfigFactory != null) {
            // Forwards tid and token to the config holder, so every request built afterwards
            // carries them.
            mRequestConfigFactory.setTid(tid, token);
        }
    }

    private String mUid = "";
    private String mSign = "";
    private boolean mIsLogin = false;

    public void setUserInfo(boolean isLogin, String uid, String sign) {
        // Counts as logged in only when isLogin is true and uid is non-empty; e.g.
        // setUserInfo(true, "", s) is treated as logged out and clears the headers.
        mIsLogin = isLogin && !TextUtils.isEmpty(uid);
        mUid = uid;
        mSign = sign;
        if (!mIsLogin) {
            // Passing null removes the _uid and sign values from requests built afterwards.
            mRequestConfigFactory.setHeaders(null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("_uid", mUid);
            params.put("sign", mSign);
            mRequestConfigFactory.setHeaders(params);
        }
        //此处需要触发一下重试机制
        if (mTokenExpireHandler != null) {
            // Runs on every call, after the headers have changed, so pending requests are retried
            // with the current login state, logged in or not.
            mTokenExpireHandler.retryPending();
        }
    }

    boolean isLogin() {
        return mIsLogin;
    }

    public boolean useLegacyModeNetworkStack() {
        // Always returns true, so getNetworkStackType reports 0.
        return true;
    }

    /**
     * @param legacy true for the legacy network stack, false for cronet
     */
    public void switchExecutor(boolean legacy) {
        // Only the preference and mLegacyMode change; the final executor built in the constructor
        // is not replaced, so the stored choice is used the next time the constructor runs.
        MGPreferenceManager.getInstance().putBoolean2("__key_use_legacy_mode_network__", legacy);
        mLegacyMode = legacy;
        final String target = legacy ? "legacy" : "cronet";
        Log.d(LOG_TAG, "switch executor, target = " + target);
    }

    private Reloadable mRefreshSignListener = null;

    public void setOnRefreshSignListener(Reloadable listener) {
        mRefreshSignListener = listener;
    }

    public void refreshSign() {
        // Does nothing until setOnRefreshSignListener has supplied a listener.
        if (this.mRefreshSignListener != null) {
            mRefreshSignListener.reload();
        }
    }

    /**
     * 控制enable / disable
     */
    public void enableMWP(boolean enableMWP) {
        // Both guards are needed: support is fixed at class load, and the manager exists only when
        // support was present at construction.
        if (sSupportMwp && mMWPRequestManager != null) {
            mMWPRequestManager.enableMWP(enableMWP);
        }
    }

    public void setMwpDegradeConfig(Map<String, Boolean> config) {
        if (sSupportMwp && mMWPRequestManager != null) {
            mMWPRequestManager.setMwpDegradeConfig(config);
        }
    }

    private static native String apkSignature(Context context, String scene);

    /*****************************************************************
     * L E G A C Y   M D S P
     *****************************************************************/
    /**
     * 控制使用httpDns
     */
    @Deprecated
    public void enableHttpDns(boolean flag) {
        // Each legacy DNS method checks HttpDnsSupportChecker first; when unsupported they do
        // nothing, return false or return an empty string.
        if (HttpDnsSupportChecker.getInstance().isSupported()) {
            HttpDnsManager.getInstance(mContext).switchHttpDns(flag);
        }
    }

    @Deprecated
    public boolean isHttpDnsEnabled() {
        return HttpDnsSupportChecker.getInstance().isSupported() && HttpDnsManager.getInstance(mContext).isHttpDnsEnabled();
    }

    /**
     * 拉取httpDns服务
     */
    @Deprecated
    public void fetchIpService(DnsConfig params) {
        if (HttpDnsSupportChecker.getInstance().isSupported()) {
            HttpDnsManager.getInstance(mContext).fetchIpService(params);
        }
    }

    @Deprecated
    public void updateDns(String host, String ip, int expire, boolean flag) {
    }

    @Deprecated
    public String getCurrentAuthorities() {
        if (HttpDnsSupportChecker.getInstance().isSupported()) {
            return HttpDnsManager.getInstance(mContext).getCurrentAuthorities();
        }
        return "";
    }
    /*****************************************************************
     * L E G A C Y   M D S P
     *****************************************************************/

    private <T extends MGBaseData> HttpRequest createAmRequest(RequestConfig config, RequestInfo info, int tag) {
        // Returns null when building throws, which requestInternal reports to the listener as
        // RequestError.
        String apiName;
        int cacheMode, method;
        boolean hasHttpDns;
        Map<String, String> params;
        Converter<String, ?> extra;

        method = config.getMethod();
        cacheMode = config.getCacheMode();
        apiName = config.getApiName();
        // When the config does not ask for retry on failure, HTTP DNS is switched off for this
        // request below.
        hasHttpDns = config.isRetryOnFailure();
        boolean isGet = method == 0;
        // A config with null params gets a fresh map so the _json puts below cannot fail.
        if (config.getParams() == null) {
            params = new HashMap<>();
        } else {
            params = config.getParams();
        }
        extra = config.getExtraData();
        if (mUseJson && DEBUG) {
            params.put("_json", "1");
        }
        // string callbacks always ask for a JSON body
        if ((config.getCategory() == 2) && !params.containsKey("_json")) {
            // The containsKey check keeps any _json value the caller already supplied.
            params.put("_json", "1");
        }
        info.startTime = System.currentTimeMillis();
        // Options are built with the config's silent flag, and the record attached here is filled
        // while the request is built.
        RequestParams ro = mRequestConfigFactory.buildOptions(config.isSilent());
        ro.setRequestRecord(info);
        if (!hasHttpDns) {
            ro.setUseHttpDns(false);
        }
        // build request & request info
        if (isGet) {
            // for get request
            info.errorCount = (int) ApiUtils.countBytes(params);
            try {
                HttpRequest.Builder builder = createGetRequest(apiName, params, ro).build();
                // The config's cache mode is passed as the builder's max retry count and its extra
                // data as the response parser.
                builder.setTag(tag)
                        .setShouldCache(false)
                        .setMaxRetries(cacheMode)
                        .setParser(extra);
                // Per-request headers from the config are copied onto the builder after the shared
                // options were applied.
                ApiUtils.forEachParam(config.getHeaders(), builder);
                return builder.build();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            // for post request
            try {
                HttpRequest.Builder builder = createPostRequest(apiName, params, ro).build();
                builder.setTag(tag)
                        .setShouldCache(false)
                        .setMaxRetries(cacheMode)
                        .setParser(extra);
                ApiUtils.forEachParam(config.getHeaders(), builder);
                return builder.build();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param info collected above
     */
    private <T extends MGBaseData> void enqueueRequest(RequestConfig config, HttpRequest request, int tag, RequestInfo info) {
        // A null request has already been reported by requestInternal, so nothing is sent here.
        if (config == null || request == null) return;

        int category = config.getCategory();
        Class<?> responseClass = config.getResponseClass();
        // Progress is tracked as upload progress only for method 1, the POST path.
        TransferListener listener = ApiUtils.createProgressListener(info, config.getMethod() == 1);

        // Category 0 decodes into the response class and reports each retry to analytics with
        // timeout, retry count and connectivity type; categories 1 and 2 get handlers for the raw
        // body; any other category sends nothing.
        if (category == 0) {
            // model response
            ObjectResponseHandler handler = new ObjectResponseHandler(mContext, tag, config, responseClass, mResponseHandler, info, request.getUrl());
            getExecutor().send(tag, request, responseClass, handler, listener, false,
                    new RetryListener() {
                        @Override
                        public void onRetry(int timeoutMs, int retryCount) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("timeout", String.valueOf(timeoutMs));
                            params.put("retrycount", String.valueOf(retryCount));
                            params.put("type", getConnectivityType());
                            LegacyAnalytics.getInstance().trackEventWithParams("22101", params);
                        }
                    });

        } else if (category == 2) {
            // string callback
            StringResponseHandler handler = new StringResponseHandler(tag, config, mResponseHandler, info);
            getExecutor().send(tag, request, handler, listener, false);
        } else if (category == 1) {
            // string response listener
            ApiResponseHandler handler = new ApiResponseHandler(tag, config, mResponseHandler, info);
            getExecutor().send(tag, request, handler, listener, false);
        }
    }

    public int request(RequestConfig config) {
        // Legacy configs always go to MWP when it is available, other configs only when
        // allowRouteToMWP accepts them; MWP requests return 0 because they get no executor tag.
        if (sSupportMwp && mMWPRequestManager != null && (config.isLegacy() || mMWPRequestManager.allowRouteToMWP(config))) {
            mMWPRequestManager.mwpRequest(config);
            return 0;
        }
        return requestInternal(config);
    }

    private <T extends MGBaseData> int requestInternal(RequestConfig config) {
        // -1 signals that nothing was sent.
        if (config == null) return -1;
        boolean isGet;
        int method;
        method = config.getMethod();
        Class<?> dataClass = config.getResponseClass();
        boolean useCache = config.isUseCache();

        isGet = method == 0;

        RequestInfo requestInfo = new RequestInfo();
        // The tag is generated before building so createAmRequest can attach it to the request.
        int tag = getExecutor().generateId();

        HttpRequest request = createAmRequest(config, requestInfo, tag);
        if (request == null) {
            ApiCallback<?> listener;
            // Model requests report failure to getListener, the string paths to
            // getRequestInterceptor.
            if (config.getCategory() == 0) {
                listener = config.getListener();
            } else {
                listener = config.getRequestInterceptor();
            }
            if (listener != null) {
                listener.onFailure(0, "RequestError");
            }
            return -1;
        }

        FulltankCallback<?> dataCallback = config.getDataConverter();
        // Only GET requests with a data converter are registered with CacheManager2, using the
        // signed URL, the tag and useCache, before the network call starts.
        if (isGet && dataCallback != null) {
            CacheManager2.getInstance(mContext).saveCacheForRequest((FulltankCallback) dataCallback,
                    request.getUrl(),
                    (Class) dataClass,
                    tag,
                    useCache);
        }

        // The tag returned below is the one attached to the sent request, so it can be passed to
        // cancelRequest.
        enqueueRequest(config, request, tag, requestInfo);
        return tag;
    }

    /**
     * for {@link ApiRequester}
     */
    boolean handleTokenStatus(MGBaseData baseData, RequestConfig info) {
        // Returns false when there is no pending queue, otherwise whatever handleTokenExpired
        // decides for this reply and its config.
        if (mTokenExpireHandler != null) {
            return mTokenExpireHandler.handleTokenExpired(baseData, info);
        }
        return false;
    }

}
