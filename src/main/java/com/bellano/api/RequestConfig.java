/*
 * Holds the settings for one API request: method, cache mode, retry rules, api name, params and
 * headers, the expected response type, and which listener, interceptor or converter receives the
 * result. Values are collected in the mutable Builder, which clamps category and cache mode to
 * known values. build copies them into a config whose fields, apart from headers, are never
 * reassigned. The error settings are folded into an ErrorPolicy that the error getters read, and
 * ApiResponseHandler reads the config once when it is created.
 */
package com.bellano.api;

import com.ixronex.net.Converter;
import com.bellano.model.MGBaseData;
import com.brivazo.fulltank.FulltankCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class RequestConfig {
    /** the listener kind: 0 a model, 1 a StringResponseListener, 2 a StringCallback. */
    private final int category;

    /** request method. */
    private final int method;

    /**
     * cache mode
     */
    private final int cacheMode;

    /**
     * max retry connect count.
     */
    private final int retryCount;

    /** api name. */
    private final String apiName;

    /** params. */
    private Map<String, String> params;

    /** headers. */
    private Map<String, String> headers;

    /** response class. */
    private final Class<?> responseClass;

    /** retry. */
    private final boolean retryOnFailure;

    private final boolean useCache;

    /** response listener */
    private final ModelResponseListener<?> listener;

    /** response interceptor */
    private final StringResponseListener requestInterceptor;

    private final FulltankCallback<?> dataConverter;

    private final StringCallback stringHandler;

    private final Converter<String, ?> extraData;

    private final Type responseType;

    private final boolean cacheable;

    private final boolean silent;

    private final String cacheKey;
    private final String cacheTag;

    private final boolean debug;

    private final boolean legacy;

    private final ErrorPolicy errorPolicy;

    /**
     * Copies the builder's values; the params and headers maps are shared by reference, so later
     * changes to the caller's map show up here.
     */
    private RequestConfig(Builder builder) {
        category = builder.category;
        method = builder.method;
        cacheMode = builder.cacheMode;
        retryCount = builder.retryCount;
        apiName = builder.apiName;

        params = builder.params;
        headers = builder.headers;
        responseClass = builder.responseClass;

        retryOnFailure = builder.retryOnFailure;
        useCache = builder.useCache;
        listener = builder.listener;
        requestInterceptor = builder.interceptor;
        dataConverter = builder.dataConverter;
        stringHandler = builder.stringHandler;
        extraData = builder.extraData;
        responseType = builder.responseType;
        cacheable = builder.cacheable;
        silent = builder.silent;
        cacheKey = builder.cacheKey;
        cacheTag = builder.cacheTag;
        debug = builder.debug;

        legacy = builder.legacy;

        // Built from the builder's useCache and needsLogin flags together with the two error
        // messages; the four error getters below answer from this policy.
        errorPolicy = new ErrorPolicy(builder.useCache, builder.needsLogin,
                builder.netErrorMessage, builder.serverErrorMessage);
    }

    public int getCategory() {
        return category;
    }

    public int getMethod() {
        return method;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getApiName() {
        return apiName;
    }

    /**
     * May be null, because the builder starts without params and setParams accepts null.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        // Created lazily so callers can add headers without a null check; later calls return the
        // same map, so added entries persist.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        return headers;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public ModelResponseListener<?> getListener() {
        return listener;
    }

    public StringResponseListener getRequestInterceptor() {
        return requestInterceptor;
    }

    public FulltankCallback<?> getDataConverter() {
        return dataConverter;
    }

    StringCallback getStringHandler() {
        return stringHandler;
    }

    public Converter<String, ?> getExtraData() {
        return extraData;
    }

    public Type getResponseType() {
        return responseType;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isShowError() {
        if (errorPolicy != null) {
            return errorPolicy.isShowError();
        }
        return true;
    }

    public boolean isShowToast() {
        if (errorPolicy != null) {
            return errorPolicy.isShowToast();
        }
        return true;
    }

    public String getNetErrorMessage() {
        if (errorPolicy != null) {
            return errorPolicy.getNetErrorMessage();
        }
        return "";
    }

    public String getServerErrorMessage() {
        if (errorPolicy != null) {
            return errorPolicy.getServerErrorMessage();
        }
        return "";
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCacheTag() {
        return cacheTag;
    }

    public boolean isDebug() {
        return debug;
    }

    @Deprecated
    public boolean isLegacy() {
        return legacy;
    }

    /**
     * Collects request settings with defaults set in its constructor; each setter returns this so
     * calls chain, and build can be called more than once.
     */
    public static class Builder {
        private final int category;

        /** request method: 0 GET, 1 POST. */
        private int method;

        private int cacheMode;

        /**
         * max retry connect count.
         */
        private int retryCount;

        /** api name. */
        private String apiName;

        /** params. */
        private Map<String, String> params;

        /** headers. */
        private Map<String, String> headers;

        /** response class. */
        private Class<?> responseClass;

        /** retry. */
        private boolean retryOnFailure;

        /** default true */
        private boolean useCache;

        /** default true */
        private boolean needsLogin;

        /** default false */
        private boolean showDialog;

        /** response listener */
        private ModelResponseListener<?> listener;

        private FulltankCallback<?> dataConverter;

        private StringResponseListener interceptor;

        private StringCallback stringHandler;

        private Converter<String, ?> extraData;

        private Type responseType;

        private boolean cacheable;

        private boolean silent;

        private String netErrorMessage;
        private String serverErrorMessage;

        private String cacheKey;
        private String cacheTag;

        private boolean debug;

        private boolean legacy;

        public Builder(int category) {
            // only 0, 1 and 2 are accepted, anything else falls back to 0
            switch (category) {
                case 0: {
                    this.category = 0;
                }
                break;
                case 1: {
                    this.category = 1;
                }
                break;
                case 2: {
                    this.category = 2;
                }
                break;
                default: {
                    this.category = 0;
                }
                break;
            }

            // Defaults: cache mode 0, one retry with retry on failure on, cache use and login on,
            // dialog off and silent on. There are no listeners, no cache key and empty error
            // messages, while method and headers keep Java's defaults of 0 and null.
            cacheMode = 0;

            retryCount = 1;

            apiName = "";

            params = null;

            responseClass = null;

            retryOnFailure = true;

            useCache = true;
            needsLogin = true;
            showDialog = false;

            listener = null;

            dataConverter = null;

            stringHandler = null;

            extraData = null;

            responseType = null;

            cacheable = false;

            silent = true;

            netErrorMessage = "";
            serverErrorMessage = "";

            cacheKey = null;
            cacheTag = null;

            debug = false;
            legacy = false;
        }


        /**
         * Stores the value unchecked, unlike category and cache mode.
         */
        public Builder setMethod(int method) {
            this.method = method;

            return this;
        }

        public Builder setCacheMode(int cacheMode) {
            // Only 0 and 1 are kept; any other value, e.g. 2 or -1, becomes 0.
            switch (cacheMode) {
                case 0: {
                    this.cacheMode = 0;
                }
                break;
                case 1: {
                    this.cacheMode = 1;
                }
                break;
                default: {
                    this.cacheMode = 0;
                }
                break;
            }

            return this;
        }

        /**
         * set api name
         * @param apiName api
         * @return builder
         */
        public Builder setApiName(String apiName) {
            // Null becomes "", so getApiName never returns null.
            this.apiName = apiName == null ? "" : apiName;

            return this;
        }

        /**
         * set service request parameters
         * @param params params
         * @return builder
         */
        public Builder setParams(Map<String, String> params) {
            // Kept by reference and not copied, here or in build.
            this.params = params;

            return this;
        }

        /**
         * for model data generation
         * @param responseClass MGBaseData
         * @param <T> type of model
         * @return builder
         */
        public  <T extends MGBaseData> Builder setResponseClass(Class<T> responseClass) {
            this.responseClass = responseClass;

            return this;
        }

        public Builder setUseCache(boolean useCache) {
            this.useCache = useCache;

            return this;
        }

        public Builder setNeedsLogin(boolean needsLogin) {
            this.needsLogin = needsLogin;

            return this;
        }

        public Builder setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;

            return this;
        }


        /**
         * set callback listener
         * @param listener ModelResponseListener
         * @param <T> type of MGBaseData
         * @return builder
         */
        public <T extends MGBaseData> Builder setListener(ModelResponseListener<T> listener) {
            this.listener = listener;

            return this;
        }

        /**
         * When this interceptor is set and the config is cacheable, ApiResponseHandler hands raw
         * success and failure results to it alone and skips parsing.
         */
        public Builder setRequestInterceptor(StringResponseListener interceptor) {
            this.interceptor = interceptor;

            return this;
        }

        public <T extends MGBaseData> Builder setDataConverter(FulltankCallback<T> dataConverter) {
            this.dataConverter = dataConverter;

            return this;
        }

        /**
         * Package-private, so a StringCallback can be attached only from within
         * com.bellano.api.
         */
        Builder setStringHandler(StringCallback stringHandler) {
            this.stringHandler = stringHandler;

            return this;
        }

        public Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;

            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;

            return this;
        }

        /**
         * Key and tag are always set together; passing nulls restores the defaults.
         */
        public Builder setCacheKey(String cacheKey, String cacheTag) {
            this.cacheKey = cacheKey;
            this.cacheTag = cacheTag;

            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;

            return this;
        }

        /**
         * Each call makes a new config from the current builder state, and configs built from one
         * builder share its params map.
         */
        public RequestConfig build() {
            final RequestConfig config = new RequestConfig(this);

            return config;
        }
    }
}
