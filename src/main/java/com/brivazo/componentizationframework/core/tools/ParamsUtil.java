package com.brivazo.componentizationframework.core.tools;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Params Util
 */

public final class ParamsUtil {

    /**
     * Reserved keys starting with "$" are excluded from the static copy in generateParamsWith.
     */
    public static final String KEY_PAGE_KEY = "$page";

    public static final String KEY_URL_PARAMS = "$url.";


    /**
     * Resolves dynamic url parameters from the Uri query, updating them in place
     * @param params Dynamic parameters
     * @return the parameters without dynamic values
     */
    public static Map<String, Object> handleDynamicParams(Map<String, Object> params, Uri uri) {

        if (params == null) {
            return null;
        }
        String dynamicKey;
        String queryParam;
        Map<String, Object> dynamicParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            dynamicKey = getDynamicKey(entry.getValue() == null ? null : entry.getValue().toString());
            if (TextUtils.isEmpty(dynamicKey)) {
                dynamicParams.put(entry.getKey(), entry.getValue());
                continue;
            }
            if (dynamicKey.startsWith(KEY_URL_PARAMS)) {
                queryParam = getParamByUri(entry.getKey(), uri);
                if (TextUtils.isEmpty(queryParam)) {
                    continue;
                }
                // Only overwrites a key that is already present; no keys are added during the
                // iteration.
                params.put(entry.getKey(), queryParam);
            }

        }
        return dynamicParams;
    }

    /**
     * Resolves dynamic url parameters from the Intent extras, updating them in place
     * @return the parameters without dynamic values
     */
    public static Map<String, Object> handleDynamicParams(Map<String, Object> params, Intent intent) {
        if (params == null) {
            return null;
        }
        String dynamicKey;
        String queryParam;
        Map<String, Object> dynamicParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            dynamicKey = getDynamicKey(entry.getValue() == null ? null : entry.getValue().toString());
            if (TextUtils.isEmpty(dynamicKey)) {
                dynamicParams.put(entry.getKey(), entry.getValue());
                continue;
            }
            if (dynamicKey.startsWith(KEY_URL_PARAMS)) {
                queryParam = getParamByIntent(entry.getKey(), intent);
                if (TextUtils.isEmpty(queryParam)) {
                    continue;
                }
                params.put(entry.getKey(), queryParam);
            }

        }
        return dynamicParams;
    }

    /**
     * Resolves dynamic url parameters from a Json element, updating them in place
     * @param params Dynamic parameters
     * @param requestJson Json the dynamic values are read from
     * @return the parameters without dynamic values
     */
    public static Map<String, Object> handleDynamicParams(Map<String, Object> params, JsonElement requestJson) {
        if (params == null) {
            return null;
        }
        String dynamicKey;
        String queryParam;
        Map<String, Object> dynamicParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            String strVal = entry.getValue() == null ? null : entry.getValue().toString();
            dynamicKey = getDynamicKey(strVal);
            if (TextUtils.isEmpty(dynamicKey)) {
                dynamicParams.put(entry.getKey(), entry.getValue());
                continue;
            }
            if (dynamicKey.startsWith(KEY_URL_PARAMS)) {
                // Strips "${" and "}", so "${$url.id}" looks up the path "$url.id" in the json.
                queryParam = getParamByJson(strVal.substring(2, strVal.length() - 1), requestJson);
                if (TextUtils.isEmpty(queryParam)) {
                    continue;
                }
                params.put(entry.getKey(), queryParam);
            }

        }
        return dynamicParams;
    }

    /**
     * Generates request parameters, replacing dynamic values
     *
     * @param defaultParam       default param
     * @param dynamicParams      static parameters and values of dynamic keys
     * @param dynamicRequestJson values of dynamic url parameters
     * @return the generated parameters
     */
    public static Map<String, Object> generateParamsWith(Map<String, Object> defaultParam, Map<String, Object> dynamicParams, Map<String, String> dynamicRequestJson) {

        Map<String, Object> requestParams = new HashMap<>();
        if (defaultParam != null && defaultParam.size() > 0) {
            requestParams.putAll(defaultParam);
        }
        if (dynamicParams != null && dynamicParams.size() > 0) {
            for (Map.Entry<String, Object> entry : dynamicParams.entrySet()) {
                // Keys starting with "$" are not sent as parameters. They only supply values for
                // placeholders below.
                if (entry != null && entry.getKey() != null && !entry.getKey().startsWith("$")) {
                    //Only static parameters, keys starting with $ are skipped
                    requestParams.put(entry.getKey(), entry.getValue());
                }
            }

        }
        String dynamicKey;
        for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            dynamicKey = getDynamicKey((String) entry.getValue());
            if (TextUtils.isEmpty(dynamicKey)) {
                continue;
            }
            if (dynamicKey.startsWith(KEY_URL_PARAMS)) {

                //To deal with dynamic url parameters
                String dyKey = dynamicKey.substring(KEY_URL_PARAMS.length());
                String param = dynamicRequestJson == null ? null : dynamicRequestJson.get(dyKey);
                entry.setValue(param);

            } else {
                Object param = dynamicParams == null ? null : dynamicParams.get(dynamicKey);
                entry.setValue(param);
            }
        }

        return requestParams;
    }

    /**
     * Gets the dynamic key of a value such as ${$url.key}
     */
    public static String getDynamicKey(String originVal) {
        if (originVal == null) {
            return null;
        }
        String dynamicKey = null;
        try {
            String regEx = "^(\\$\\{)(\\$[^$:]+)(\\})$";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(originVal);
            if (m.matches()) {
                dynamicKey = m.group(2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dynamicKey;
    }

    /**
     * Gets the dynamic request
     * @param index whether to get request id or request key, index 2 is request id, index 3 is request key
     */
    public static String getRequestDynamicKeyByHalf(String originVal, int index) {
        String dynamicKey = null;
        try {
            String regEx = "^(\\$\\{)([^$:]+):([^:]+)(\\})$";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(originVal);
            if (m.matches()) {
                dynamicKey = m.group(index);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dynamicKey;
    }

    /**
     * Replaces every "${requestId:key}" value with the string held under that key in the pool.
     * This only happens when the pool entry for that request id holds a primitive value under
     * that key. Non-string values never
     * match.
     */
    public static Map<String, Object> getParamsHasDynamicElement(Map<String, Object> params, Map<String, Map<String, Object>> dynamicRequestPool) {
        if (params == null || dynamicRequestPool == null) {
            return params;
        }

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String dynamicRequestKey = getRequestDynamicKeyByHalf(entry.getValue() instanceof String ? (String) entry.getValue() : "", 3);
            String dynamicRequestId = getRequestDynamicKeyByHalf(entry.getValue() instanceof String ? (String) entry.getValue() : "", 2);
            if (!TextUtils.isEmpty(dynamicRequestKey) && !TextUtils.isEmpty(dynamicRequestId)) {
                if (dynamicRequestPool.get(dynamicRequestId) != null
                        && dynamicRequestPool.get(dynamicRequestId).get(dynamicRequestKey) instanceof JsonPrimitive) {

                    entry.setValue(((JsonPrimitive) dynamicRequestPool.get(dynamicRequestId).get(dynamicRequestKey)).getAsString());
                }
            }
        }
        return params;

    }

    public static String getParamByUri(String key, Uri uri) {
        if (TextUtils.isEmpty(key) || uri == null) {
            return "";
        }
        // Empty key or null uri gives "". A missing query parameter gives null.
        return uri.getQueryParameter(key);
    }

    public static String getParamByIntent(String key, Intent intent) {
        if (TextUtils.isEmpty(key) || intent == null) {
            return "";
        }

        // Empty key or null intent gives "". A missing extra gives null.
        return intent.getStringExtra(key);
    }

    public static String getParamByJson(String jsonPath, JsonElement requestJson) {
        if (TextUtils.isEmpty(jsonPath) || requestJson == null) {
            return "";
        }
        // Uses only the segment after the first colon, e.g. "request2:user_id" looks up "user_id".
        if (jsonPath.contains(":")) {
            try {
                jsonPath = jsonPath.split(":")[1];
            } catch (Throwable e) {

            }
        }
        String data = "";
        JsonElement jel = DataIdUtil.getInstance().getElementWithPath(requestJson,
                jsonPath);
        // Only primitive values are returned as text. Objects, arrays and missing paths give "".
        if (jel instanceof JsonPrimitive) {
            data = jel.getAsJsonPrimitive().getAsString();
        }
        return data;
    }


}
