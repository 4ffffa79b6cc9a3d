/*
 * Keeps cookies only in memory, in a two-level map from request host to identity key to cookie, so
 * they are lost with the instance. Saving files each cookie under the URL's host, not under the
 * cookie's domain. Loading looks only at the exact host of the given URL and then applies
 * Cookie.matches to each entry, pruning expired ones as it goes.
 */
package com.brivazo.mwpsdk.cookie;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCookieStore implements CookieStore2 {

    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies;

    public MemoryCookieStore() {
        cookies = new ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>>();
    }

    /**
     * Domain and name are joined by "@", e.g. "example.com@sid"; the path is not part of the key,
     * so same-named cookies on different paths replace each other.
     */
    protected String identityKey(Cookie cookie) {
        return cookie.getDomain() + '@' + cookie.getName();
    }

    @Override
    public void saveCookies(URL url, List<Cookie> cookies) {
        if (url == null || cookies == null || cookies.isEmpty()) {
            return;
        }

        String host = url.getHost();
        for (Cookie cookie : cookies) {
            String name = identityKey(cookie);
            // A cookie whose expiry is not after now is not stored; instead it deletes any stored
            // cookie with the same key for this host.
            if (cookie.getExpiresAt() > System.currentTimeMillis()) {
                // The lock makes the check-and-create of a host's inner map atomic, so two threads
                // saving for a new host cannot each install a map and lose one thread's cookies.
                synchronized (this.cookies) {
                    if (!this.cookies.containsKey(host)) {
                        this.cookies.put(host, new ConcurrentHashMap<String, Cookie>());
                    }
                }
                this.cookies.get(host).put(name, cookie);
            } else {
                if (this.cookies.containsKey(host)) {
                    this.cookies.get(host).remove(name);
                }
            }
        }
    }

    @Override
    public List<Cookie> loadCookies(URL url) {
        if (url == null) {
            return Collections.emptyList();
        }
        String host = url.getHost();

        List<Cookie> ret = null;

        if (cookies.containsKey(host)) {
            Map<String, Cookie> cm = cookies.get(host);
            if (cm != null && !cm.isEmpty()) {
                for (Iterator<Map.Entry<String, Cookie>> it = cm.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Cookie> e = it.next();
                    Cookie cookie = e.getValue();
                    if (cookie != null && cookie.matches(url)) {
                        if (cookie.getExpiresAt() > System.currentTimeMillis()) {
                            if (ret == null) {
                                ret = new ArrayList<Cookie>();
                            }
                            ret.add(cookie);
                        } else {
                            // Remove expired cookie
                            it.remove();
                        }
                    }
                }
            }
        }

        return ret == null ? Collections.<Cookie>emptyList() : ret;
    }
}
