package com.brivazo.mwpsdk.cookie;

import java.util.List;
import java.util.regex.Pattern;

public class CookieUtils {

    /**
     * Removes every character that is not an ASCII letter or digit.
     */
    private static final Pattern NON_ALPHANUMERIC = Pattern.compile("[^a-zA-Z0-9]");

    /**
     * Host and name are joined with no separator, so host "ab" with name "c" and host "a" with
     * name "bc" both give "mw-cookie-abc".
     */
    public static String cookieKey(String host, String name) {
        return ("mw-cookie-" + sanitize(host, name)).toLowerCase();
    }

    public static String setCookieKey(String host, String name) {
        return ("mw-set-cookie-" + sanitize(host, name)).toLowerCase();
    }

    private static String sanitize(String host, String name) {
        String s = host + name;
        return NON_ALPHANUMERIC.matcher(s).replaceAll("").trim();
    }

    /**
     * Builds a header value such as "a=1; b=2"; an empty list gives "".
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
