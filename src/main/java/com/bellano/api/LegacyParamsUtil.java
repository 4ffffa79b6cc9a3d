package com.bellano.api;

import android.text.TextUtils;
import android.util.Log;

import com.brivazo.token.UrlTokenMaker;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

final class LegacyParamsUtil {
    static Map<String, String> buildSignedParams(boolean stripBaseParams, Map<String, String> params, Map<String, String> extraParams, Map<String, String> queryParams, Map<String, String> baseParams, String tokenSeed) {
        Map merged = new HashMap();
        if(baseParams != null) {
            merged.putAll(baseParams);
        }

        if(queryParams != null) {
            merged.putAll(queryParams);
        }

        if(params != null) {
            merged.putAll(params);
        }

        merged.put("_t", String.valueOf(System.currentTimeMillis() / 1000L));
        if(extraParams != null) {
            merged.putAll(extraParams);
        }

        StringBuilder signSource = new StringBuilder();
        Iterator iterator = (new TreeMap(merged)).entrySet().iterator();

        while(true) {
            String value;
            String key;
            while(true) {
                if(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if(TextUtils.isEmpty((CharSequence)entry.getKey())) {
                        continue;
                    }

                    value = ((String)entry.getValue()).replace("\u0000", "");
                    key = (String)entry.getKey();
                    merged.put(key, value);
                    int open = key.indexOf("[");
                    int close = key.indexOf("]");
                    // values of array-style keys ("name[...]") are left out of the token source
                    if(open == -1 || close == -1 || close <= open) {
                        break;
                    }
                    continue;
                }

                String token = UrlTokenMaker.generateUrlTokenNative(tokenSeed, signSource.toString());
                merged.put("_at", token);
                if(stripBaseParams && baseParams != null && baseParams.size() > 0) {
                    Iterator baseIterator = baseParams.entrySet().iterator();

                    while(baseIterator.hasNext()) {
                        Map.Entry baseEntry = (Map.Entry)baseIterator.next();
                        if(baseEntry != null && baseEntry.getKey() != null) {
                            merged.remove(baseEntry.getKey());
                        }
                    }
                }

                return merged;
            }

            signSource.append(value);
        }
    }

    static String buildSignedUrl(String url, Map<String, String> params, Map<String, String> extraParams, Map<String, String> baseParams, String tokenSeed, boolean stripBaseParams) {
        if(url != null && !"".equals(url)) {
            if(url.contains(" ")) {
                url = url.trim().replace(" ", "");
            }

            Map queryParams = null;

            URL parsedUrl;
            try {
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                Log.e("LegacyParamsUtil", "Malformed URL: " + url, e);
                parsedUrl = null;
            }

            if(parsedUrl == null) {
                return "";
            }

            if(!TextUtils.isEmpty(parsedUrl.getQuery())) {
                HashMap parsedQuery = new HashMap();
                List pairs = Collections.EMPTY_LIST;

                try {
                    pairs = URLEncodedUtils.parse(parsedUrl.toURI(), "UTF-8");
                } catch (URISyntaxException e) {
                    Log.e("LegacyParamsUtil", "URL toURI() error: ", e);
                    try {
                        List fallbackPairs = new ArrayList();
                        URLEncodedUtils.parse(fallbackPairs, new Scanner(parsedUrl.getQuery()), "UTF-8");
                        pairs = fallbackPairs;
                    } catch (Exception ex) {
                        Log.e("LegacyParamsUtil", "URLEncodedUtils parse() error: ", ex);
                    }
                } catch (Exception e) {
                    Log.e("LegacyParamsUtil", "URLEncodedUtils parse() error: ", e);
                }

                Iterator iterator = pairs.iterator();

                while(iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair)iterator.next();
                    if(pair != null && !TextUtils.isEmpty(pair.getName())) {
                        String name = pair.getName();
                        String value = pair.getValue();
                        if(name == null) {
                            name = "";
                        }

                        if(value == null) {
                            value = "";
                        }

                        parsedQuery.put(name, value);
                    }
                }

                queryParams = parsedQuery;
            }

            ApiUtils.fillNullValues(baseParams);
            String query = ApiUtils.encodeParameters(buildSignedParams(stripBaseParams, params, extraParams, queryParams, baseParams, tokenSeed), "UTF-8").trim();
            String authority = parsedUrl.getAuthority();
            String protocol = parsedUrl.getProtocol();
            if(!TextUtils.isEmpty(query)) {
                url = protocol + "://" + authority + parsedUrl.getPath() + "?" + query;
            } else {
                url = protocol + "://" + authority + parsedUrl.getPath();
            }

            if(!TextUtils.isEmpty(parsedUrl.getRef())) {
                url = url + "#" + parsedUrl.getRef();
            }
        } else {
            url = "";
        }

        return url;
    }
}
