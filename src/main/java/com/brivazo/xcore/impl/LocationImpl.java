/*
 * Holds the current URL as text and parses it with Uri on each read, so every part getter reflects
 * the latest setURL. A missing part reads as empty text, or "/" for the path. Writes go two ways:
 * setURL only records the URL, while assign and setHref resolve it, push a history entry and make
 * the window load it; reload loads again without an entry.
 */
package com.brivazo.xcore.impl;

import android.net.Uri;

import com.brivazo.jscore.adapter.ILocation;
import com.brivazo.jscore.core.JSField;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.jscore.core.JavaObjectWrap;

/**
 * window.location: the page's URL and its parts; setting href (or assign) loads another page.
 */
public class LocationImpl extends JavaObjectWrap implements ILocation {
    private final GlobalObjectImpl window;
    /**
     * Starts empty; setURL turns null into empty text, so the getters never see null.
     */
    private volatile String url = "";

    LocationImpl(GlobalObjectImpl window) {
        this.window = window;
    }

    /** The page is now at url; the first URL also starts the history. */
    public void setURL(String url) {
        this.url = url == null ? "" : url;
        // history.start ignores every call after the first entry exists.
        window.history.start(this.url);
    }

    @Override
    @JSField(field = "host")
    public String getHost() {
        // The authority keeps the port, so with port 8080 this gives the host name plus ":8080"
        // while hostname gives the name alone.
        String authority = Uri.parse(url).getEncodedAuthority();
        return authority == null ? "" : authority;
    }

    @JSField(field = "href")
    public String getHref() {
        return url;
    }

    @JSField(field = "href", method = JSField.Method.Set)
    public void setHref(String href) {
        assign(href);
    }

    @JSField(field = "hostname")
    public String getHostname() {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    @JSField(field = "protocol")
    public String getProtocol() {
        String scheme = Uri.parse(url).getScheme();
        // Adds the colon DOM code expects, so an https URL gives "https:".
        return scheme == null ? "" : scheme + ":";
    }

    @JSField(field = "pathname")
    public String getPathname() {
        String path = Uri.parse(url).getEncodedPath();
        // A URL without a path reports "/".
        return path == null || path.isEmpty() ? "/" : path;
    }

    @JSField(field = "search")
    public String getSearch() {
        String query = Uri.parse(url).getEncodedQuery();
        return query == null ? "" : "?" + query;
    }

    @JSField(field = "hash")
    public String getHash() {
        String fragment = Uri.parse(url).getEncodedFragment();
        return fragment == null ? "" : "#" + fragment;
    }

    /** Loads the page at href (relative to this one) as a new history entry. */
    @JSMethod
    public void assign(String href) {
        // Relative hrefs are resolved only when the current URL is absolute; otherwise href is
        // used as given.
        String target = Uri.parse(url).isAbsolute() ? java.net.URI.create(url).resolve(href).toString() : href;
        window.history.push(target, null, true);
        window.navigate(target);
    }

    @JSMethod
    public void reload() {
        // Loads the current URL again without adding a history entry.
        window.navigate(url);
    }

    @JSMethod
    public String toString() {
        // Makes JS string conversion of location give the href.
        return url;
    }
}
