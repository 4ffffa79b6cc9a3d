/*
 * Adds the chosen A/B buckets to a URL as a single abtest query parameter.
 */
package com.brivazo.libra.url;

import com.brivazo.base.utils.UrlUtils;
import com.brivazo.libra.data.LibraExperimentData;

import java.util.List;

public class LibraUrlUtils {

    /** The URL with its experiments as "abtest=<id>-<bucket>,..." (a former value replaced). */
    public static String appendExperiments(String url, List<LibraExperimentData> modes) {
        // Modes join in list order with commas: ids a and b in buckets 1 and 2 give a-1,b-2.
        StringBuilder value = new StringBuilder();
        for (LibraExperimentData mode : modes) {
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(mode.id).append('-').append(mode.bucket);
        }
        return UrlUtils.appendParam(url, "abtest", value.toString());
    }
}
