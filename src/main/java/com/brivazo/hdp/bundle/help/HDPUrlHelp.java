package com.brivazo.hdp.bundle.help;

import java.util.Map;

/**
 * Builds the config request's URL from the config URL and the request parameters (localVersions),
 * for a server that wants them otherwise than as a query string.
 */
public interface HDPUrlHelp {
    String buildUrl(String url, Map<String, String> params);
}
