/*
 * Derives per-API storage key strings and renders a cookie list as one header value; both key
 * builders go through sanitize, so their keys differ only by prefix.
 */
package com.brivazo.mwpsdk.cookie;

import java.util.List;
import java.util.regex.Pattern;

public class CookieUtils {

    private static final Pattern NON_ALPHANUMERIC = Pattern.compile("[^a-zA-Z0-9]");

    /**
     * Api and version are joined with no separator, so api "ab" with version "c" and api "a" with
     * version "bc" both give "mw-cookie-abc".
     */
    public static String cookieKey(String api, String version) {
        return ("mw-cookie-" + sanitize(api, version)).toLowerCase();
    }

    public static String setCookieKey(String api, String version) {
        return ("mw-set-cookie-" + sanitize(api, version)).toLowerCase();
    }

    /**
     * Drops every character outside ASCII letters and digits, so api "user.info" with version
     * "1.0" gives "userinfo10"; a null argument concatenates as the text "null".
     */
    private static String sanitize(String api, String version) {
        String s = api + version;
        return NON_ALPHANUMERIC.matcher(s).replaceAll("").trim();
    }

    /**
     * Produces name=value pairs separated by "; ", e.g. "a=1; b=2"; an empty list gives "".
     */
    public static String joinCookies(List<Cookie> cookies) {
        StringBuilder builder = new StringBuilder();
        int length = cookies.size();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append("; ");
            }
            Cookie cookie = cookies.get(i);
            builder.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return builder.toString();
    }
}
