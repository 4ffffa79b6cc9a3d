/*
 * Immutable settings object. A Builder from newBuilder collects app identity, environment,
 * logging, host overrides and interceptors, and build copies them into public final fields and
 * unmodifiable lists. The defaults are the Release environment, logging off and no host overrides.
 */
package com.brivazo.mwpsdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings given to EasyRemote.init. Build it with newBuilder.
 */
public final class RemoteConfiguration {

    public final Context context;
    public final RemoteEnv env;
    public final String appName;
    public final String appKey;
    public final String appSecret;
    public final String ttid;
    public final String userAgent;
    public final boolean writeLogs;
    public final String customHost;
    public final String customUrl;
    private final List<NetStack> netStacks;
    private final List<Interceptor> interceptors;

    private RemoteConfiguration(Builder builder) {
        // Plain field copies: the strings and the Context are shared with the builder, not
        // duplicated.
        context = builder.context;
        env = builder.env;
        appName = builder.appName;
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        ttid = builder.ttid;
        userAgent = builder.userAgent;
        writeLogs = builder.writeLogs;
        customHost = builder.customHost;
        customUrl = builder.customUrl;
        // Copying the builder's lists means interceptors added after build do not reach this
        // configuration; the wrappers also stop callers from editing the returned lists.
        netStacks = Collections.unmodifiableList(new ArrayList<NetStack>(builder.netStacks));
        interceptors = Collections.unmodifiableList(new ArrayList<Interceptor>(builder.interceptors));
    }

    /**
     * Callers outside this package get a Builder only through this method, because the Builder
     * constructor is package-private. The context is fixed here and cannot be changed later.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public List<NetStack> netStacks() {
        return netStacks;
    }

    /**
     * Run on every response in the order they were added.
     */
    public List<Interceptor> interceptors() {
        return interceptors;
    }

    public static final class Builder {
        private final Context context;
        /**
         * Stays Release unless setEnv replaces it.
         */
        private RemoteEnv env = RemoteEnv.Release;
        private String appName;
        private String appKey;
        private String appSecret;
        private String ttid;
        private String userAgent;
        private boolean writeLogs;
        private String customHost;
        private String customUrl;
        private final List<NetStack> netStacks = new ArrayList<NetStack>();
        /**
         * Kept in insertion order; addInterceptor is the only method that appends to it.
         */
        private final List<Interceptor> interceptors = new ArrayList<Interceptor>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder setEnv(RemoteEnv env) {
            this.env = env;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setTtid(String ttid) {
            this.ttid = ttid;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setWriteLogs(boolean writeLogs) {
            this.writeLogs = writeLogs;
            return this;
        }

        /**
         * Replaces the environment's host, e.g. "127.0.0.1:8080".
         */
        public Builder setCustomHost(String customHost) {
            this.customHost = customHost;
            return this;
        }

        /**
         * Replaces scheme, host and entrance, e.g. "http://127.0.0.1:8080/gw".
         */
        public Builder setCustomUrl(String customUrl) {
            this.customUrl = customUrl;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            // A null interceptor is dropped, so the list holds only non-null entries and the
            // others keep their order.
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
            return this;
        }

        /**
         * Each call makes a new, independent configuration from the builder's current values, so
         * one builder can produce several.
         */
        public RemoteConfiguration build() {
            return new RemoteConfiguration(this);
        }
    }
}
