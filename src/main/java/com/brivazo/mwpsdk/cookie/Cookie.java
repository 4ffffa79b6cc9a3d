/*
 * Immutable cookie value with expiry and matching rules. Its parser turns the gateway's per-api
 * set-cookie header into a list of cookies, based on the request URL and the current time.
 */
package com.brivazo.mwpsdk.cookie;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A gateway cookie. The gateway sets them per api in the header mw-set-cookie-&lt;api&gt;&lt;version&gt;
 * (see CookieUtils), one or more "name=value; Max-Age=n; Domain=d; Path=p" items separated by
 * ", ". They are sent back in mw-cookie-&lt;api&gt;&lt;version&gt;.
 */
public class Cookie {

    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final long expiresAt;

    public Cookie(String name, String value, String domain, String path, long expiresAt) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.expiresAt = expiresAt;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isExpired(Date now) {
        // Expiry is inclusive: a cookie parsed with Max-Age=0 has expiresAt equal to the parse
        // time, so it counts as expired at any later check.
        return expiresAt <= now.getTime();
    }

    /**
     * The URL's host is the domain or a subdomain of it, and its path starts with the cookie's.
     */
    public boolean matches(URL url) {
        String host = url.getHost();
        // Host "a.api.mwp.example" matches domain "api.mwp.example" through the dot suffix, while
        // "xapi.mwp.example" does not; both sides are compared case-insensitively.
        boolean domainMatch = host.equalsIgnoreCase(domain)
                || host.toLowerCase().endsWith("." + domain.toLowerCase());
        // An empty URL path counts as "/", so a default-path cookie matches a bare host URL; the
        // path test is a plain string prefix.
        String urlPath = url.getPath().length() == 0 ? "/" : url.getPath();
        return domainMatch && urlPath.startsWith(path);
    }

    /**
     * The cookies set for api/version in the answer's headers. Without Max-Age a cookie lives a
     * day; Domain defaults to the URL's host and Path to "/".
     */
    public static List<Cookie> parseCookies(URL url, Map<String, String> headers, String api, String version) {
        String header = null;
        String key = CookieUtils.setCookieKey(api, version);
        // Header names are matched case-insensitively and the loop does not stop early, so if
        // several keys differ only in case, the last one iterated wins.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                header = entry.getValue();
            }
        }
        if (header == null || header.length() == 0) {
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<Cookie>();
        // One timestamp serves the whole header, so every cookie in it shares the same base time.
        long now = System.currentTimeMillis();
        for (String item : header.split(",\\s*")) {
            String[] attrs = item.split(";");
            int eq = attrs[0].indexOf('=');
            // Items with no '=' or with an empty name are skipped.
            if (eq <= 0) {
                continue;
            }
            String name = attrs[0].substring(0, eq).trim();
            String value = attrs[0].substring(eq + 1).trim();
            String domain = url.getHost();
            String path = "/";
            // 24 * 3600 * 1000 = 86,400,000 ms, one day, unless a Max-Age attribute replaces it.
            long expiresAt = now + 24L * 3600 * 1000;
            for (int i = 1; i < attrs.length; i++) {
                String attr = attrs[i].trim();
                int aeq = attr.indexOf('=');
                // Flag attributes without a value, such as Secure, are skipped; unknown attribute
                // names are ignored below.
                if (aeq <= 0) {
                    continue;
                }
                String attrName = attr.substring(0, aeq).trim();
                String attrValue = attr.substring(aeq + 1).trim();
                // A non-numeric Max-Age throws here and is ignored, leaving the one-day default.
                try {
                    if ("max-age".equalsIgnoreCase(attrName)) {
                        // E.g. "sid=abc; Max-Age=60; Domain=.api.mwp.example; Path=/gw" gives an
                        // expiry of now + 60000, domain "api.mwp.example" with the leading dot
                        // dropped, and path "/gw".
                        expiresAt = now + Long.parseLong(attrValue) * 1000L;
                    } else if ("domain".equalsIgnoreCase(attrName)) {
                        domain = attrValue.startsWith(".") ? attrValue.substring(1) : attrValue;
                    } else if ("path".equalsIgnoreCase(attrName)) {
                        path = attrValue;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            cookies.add(new Cookie(name, value, domain, path, expiresAt));
        }
        return cookies;
    }

    @Override
    public String toString() {
        return name + "=" + value + "; domain=" + domain + "; path=" + path + "; expiresAt=" + expiresAt;
    }
}
