package com.brivazo.hdp.plugins.mitengine;

import android.webkit.CookieManager;

import java.util.List;
import java.util.Map;

/**
 * The web views' cookie jar: the container's cookies go in per domain, and the cookie header for a
 * URL comes out.
 */
public class MITCookieManager {

    private static MITCookieManager sInstance;

    public static synchronized MITCookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new MITCookieManager();
        }
        return sInstance;
    }

    /**
     * Sets each domain's cookies. A domain key may be a URL or a domain (".shop.example" stands for
     * the host and its subdomains); a domain's cookies are set for that domain.
     */
    public void setCookiesReal(Map<String, List<String>> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, List<String>> domain : cookies.entrySet()) {
            if (domain.getKey() == null || domain.getValue() == null) {
                continue;
            }
            String key = domain.getKey();
            String url = key.startsWith("http") ? key : "http://" + (key.startsWith(".") ? key.substring(1) : key);
            boolean isUrl = key.startsWith("http");
            for (String cookie : domain.getValue()) {
                if (!isUrl && !cookie.toLowerCase().contains("domain=")) {
                    cookie = cookie + "; domain=" + key;
                }
                cookieManager.setCookie(url, cookie);
            }
        }
        cookieManager.flush();
    }

    /** The Cookie header value for the URL, or null when it has none. */
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
