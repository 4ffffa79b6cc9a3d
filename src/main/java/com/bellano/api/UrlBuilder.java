package com.bellano.api;

import android.net.Uri;
import android.text.TextUtils;

import com.brivazo.token.UrlTokenMaker;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class UrlBuilder {
    private final Map<String, String> extraParams;
    private final Map<String, String> removedParams;
    private final Map<String, String> excludedParams;
    private final String url;
    private final RequestParams options;

    UrlBuilder(String baseUrl, Map<String, String> extraParams, Map<String, String> removedParams, Map<String, String> excludedParams, RequestParams options) {
        this.url = baseUrl;
        this.extraParams = extraParams;
        this.removedParams = removedParams;
        this.excludedParams = excludedParams;
        this.options = options == null ? new RequestParams() : options;
    }

    private static void copyParams(Map<String, String> from, Map<String, String> to) {
        if (from != null && from.size() != 0 && to != null) {
            for (Map.Entry<String, String> entry : from.entrySet()) {
                if (entry == null) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue() == null ? "" : entry.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                to.put(key, value);
            }

        }
    }

    private static String encodeQuery(Map<String, String> params, String charset) {
        StringBuilder queryString = new StringBuilder(128);
        StringBuilder pair = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param != null && !TextUtils.isEmpty(param.getKey())) {
                pair.setLength(0);

                try {
                    pair.append(URLEncoder.encode(param.getKey(), charset));
                    pair.append('=');
                    String value = param.getValue() == null ? "" : param.getValue();
                    pair.append(URLEncoder.encode(value, charset));
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    continue;
                }

                if (queryString.length() > 0) {
                    queryString.append('&');
                }

                queryString.append(pair);
            }
        }

        return queryString.toString();
    }

    private static Uri parseUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            url = url.replace(" ", "");
            URL urlTemp = null;

            try {
                urlTemp = new URL(url);
            } catch (MalformedURLException malformedURLException) {
            }

            return urlTemp != null ? Uri.parse(urlTemp.toString()) : null;
        }
    }

    private static Map<String, String> getQueryMap(Uri uri) {
        Set<String> keyNames = uri.getQueryParameterNames();
        if (keyNames != null && keyNames.size() != 0) {
            Map<String, String> wrappedRequestParams = new HashMap<>();
            for (String key : keyNames) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = uri.getQueryParameter(key);
                value = value == null ? "" : value;
                wrappedRequestParams.put(key, value);
            }

            return wrappedRequestParams;
        } else {
            return null;
        }
    }

    private static String generateToken(Map<String, String> params, String url) {
        StringBuilder tokenBase = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            String value = entry.getValue().replace("\u0000", "");
            String key = entry.getKey();
            params.put(key, value);
            int start = key.indexOf("[");
            int end = key.indexOf("]");
            // keys with a bracketed part are not signed
            if (start != -1 && end != -1 && end > start) {
                continue;
            }
            tokenBase.append(value);
        }
        return UrlTokenMaker.generateUrlTokenNative(url, tokenBase.toString());
    }

    private Map<String, String> buildParams(Uri uri) {
        if (uri == null) {
            return null;
        } else {
            Map<String, String> queryMap = null;

            try {
                queryMap = getQueryMap(uri);
            } catch (Exception exception) {
            }
            Map<String, String> headers = this.options.getHeaders();
            Map<String, String> fields = this.options.getParams();
            Map<String, String> mergedParams = new HashMap<>();

            copyParams(queryMap, mergedParams);
            copyParams(fields, mergedParams);
            copyParams(this.extraParams, mergedParams);
            copyParams(this.removedParams, mergedParams);
            copyParams(this.excludedParams, mergedParams);
            copyParams(headers, mergedParams);

            String token = this.options.getCacheKey();
            if (!TextUtils.isEmpty(token)) {
                mergedParams.put("_t", String.valueOf(System.currentTimeMillis() / 1000L));
                mergedParams.put("_at", generateToken(mergedParams, token));
            }

            if (this.removedParams != null && this.removedParams.size() > 0) {
                for (Map.Entry<String, String> param : this.removedParams.entrySet()) {
                    if (param != null && !TextUtils.isEmpty(param.getKey())) {
                        mergedParams.remove(param.getKey());
                    }
                }
            }

            if (this.excludedParams != null && this.excludedParams.size() > 0) {
                for (Map.Entry<String, String> param : this.excludedParams.entrySet()) {
                    if (param != null && !TextUtils.isEmpty(param.getKey())) {
                        mergedParams.remove(param.getKey());
                    }
                }
            }
            return mergedParams;
        }
    }

    UrlParts buildParts() {
        Uri uri = parseUri(this.url);
        UrlParts urlParts = null;
        if (uri != null) {
            urlParts = new UrlParts();
            urlParts.scheme = uri.getScheme();
            urlParts.authority = uri.getAuthority();
            String href = uri.getPath();
            urlParts.path = href == null ? "" : href;
            Map<String, String> params = this.buildParams(uri);
            String query = null;
            if (params != null && params.size() > 0) {
                query = encodeQuery(params, "UTF-8");
            }
            urlParts.query = query == null ? "" : query;
            String fragment = uri.getFragment();
            urlParts.fragment = fragment == null ? "" : fragment;
        }
        return urlParts;
    }

    static class UrlParts {
        public String scheme;
        public String authority;
        public String path;
        public String query;
        public String fragment;
    }
}
