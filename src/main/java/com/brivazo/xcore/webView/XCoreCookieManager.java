/*
 * Acts as an Android CookieManager whose cookies live in the shared XCookieStore, a
 * java.net.CookieStore, rather than in the platform store. Writes parse the header text with
 * HttpCookie and file the first cookie under the URL's URI. Reads join every cookie the store
 * returns for that URI with "; ". Callback variants call the plain method and then report a fixed
 * or captured boolean. Third-party settings, flush and the accept flag have no effect on what is
 * stored.
 */
package com.brivazo.xcore.webView;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brivazo.xcore.base.cookie.XCookieStore;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * XCore 管理 Cookie
 */
public class XCoreCookieManager extends CookieManager {
    /**
     * Comes from XCookieStore.getInstance(), so every instance of this class reads and writes the
     * same store.
     */
    private CookieStore cookieStore;
    /**
     * Starts false and is only read back by acceptCookie; setCookie stores cookies whatever its
     * value.
     */
    private boolean acceptCookies;

    public XCoreCookieManager() {
        super();
        cookieStore = XCookieStore.getInstance();
    }

    @Override
    public void setAcceptCookie(boolean accept) {
        acceptCookies = accept;
    }

    @Override
    public boolean acceptCookie() {
        return acceptCookies;
    }

    @Override
    public void setCookie(String url, String value) {
        // use HttpCookie parser
        List<HttpCookie> cookieList = HttpCookie.parse("Set-Cookie:" + value);
        // The "Set-Cookie:" prefix makes HttpCookie.parse read the value as a header, and only the
        // first parsed cookie is kept, so "a=1; Path=/" stores cookie a with path /. URI.create
        // throws IllegalArgumentException for a malformed url.
        cookieStore.add(URI.create(url), cookieList.get(0));
    }

    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        setCookie(url, value);
        // The callback always gets true once the synchronous store call returns.
        if (callback != null) {
            callback.onReceiveValue(true);
        }
    }

    @Override
    public String getCookie(String url) {
        StringBuffer sb = new StringBuffer();
        // A null url, or one of five characters or fewer, yields the empty string without querying
        // the store.
        if (url != null && url.length() > 5) {
            List<HttpCookie> cookies = cookieStore.get(URI.create(url));
            // The last cookie gets no trailing separator, so stored cookies a=1 and b=2 give "a=1;
            // b=2", each part being the cookie's toString().
            int lastIndex = cookies.size() - 1;
            int index = 0;
            if (cookies != null && cookies.size() > 0) {
                for (HttpCookie ck : cookies) {
                    if (index == lastIndex) {
                        sb.append(ck.toString());
                    } else {
                        sb.append(ck.toString() + "; ");
                    }
                    index++;
                }
            }

        }
        return sb.toString();
    }

    @Override
    public void removeSessionCookie() {
        cookieStore.getCookies();
    }

    @Override
    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        removeSessionCookie();
        if (callback != null) {
            // The callback always receives false here.
            callback.onReceiveValue(false);
        }
    }

    @Override
    public void removeAllCookie() {
        cookieStore.removeAll();
    }

    @Override
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        // Checked before clearing, so the callback reports whether the store held anything that
        // was removed.
        boolean hadCookies = hasCookies();
        removeAllCookie();
        if (callback != null) {
            callback.onReceiveValue(hadCookies);
        }
    }


    @Override
    public boolean hasCookies() {
        // True only when the store's cookie list is both non-null and non-empty.
        if (cookieStore.getCookies() != null && cookieStore.getCookies().size() > 0) {
            return true;
        }
        return false;
    }

    /** Hidden in the SDK, abstract in the platform: private-browsing cookies are the same ones. */
    public boolean hasCookies(boolean privateBrowsing) {
        return hasCookies();
    }

    /** Hidden in the SDK, abstract in the platform: private-browsing cookies are the same ones. */
    public String getCookie(String url, boolean privateBrowsing) {
        return getCookie(url);
    }

    @Override
    public void removeExpiredCookie() {
        cookieStore.getCookies();
    }

    @Override
    public void flush() {
    }


    @Override
    public boolean acceptThirdPartyCookies(WebView webView) {
        // Always false; setAcceptThirdPartyCookies discards its argument, so this never changes.
        return false;
    }

    @Override
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
    }

    protected boolean allowFileSchemeCookiesImpl() {
        // Both file-scheme hooks throw AbstractMethodError whenever they are called.
        throw new AbstractMethodError();
    }

    protected void setAcceptFileSchemeCookiesImpl(boolean accept) {
        throw new AbstractMethodError();
    }
}
