package com.brivazo.base.utils.url;

import android.content.Context;

import com.brivazo.base.utils.UrlUtils;

import java.util.Map;

public class ParamsUtils {

    /**
     * Appends each parameter with a value to the URL (an existing value of the key is replaced);
     * parameters whose value is null are left out.
     */
    public static String appendParams(Context context, String url, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                url = UrlUtils.appendParam(url, param.getKey(), param.getValue());
            }
        }
        return url;
    }
}
