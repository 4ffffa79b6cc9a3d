/*
 * Keeps process-wide page state shared with EventTracker: the current and referring URL for page
 * views, and the pageRefer/previousPageUrl pair for page entry and exit. updateCurrentPage
 * advances the view pair and notifies registered listeners when the URL changes. normalizeUrl is a
 * standalone helper that rewrites a URL with sorted query parameters.
 */
package com.brivazo.analytics.report;

import android.net.Uri;
import android.text.TextUtils;

import com.ixronex.utils.UriUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class PageContext {
    /**
     * currentUrl and referUrl follow trackPageView, while pageRefer and previousPageUrl follow
     * trackPageEntry. All start as empty strings, so currentUrl.equals in updateCurrentPage works
     * before any page is set.
     */
    String currentUrl;
    String referUrl;
    String pageRefer;
    String previousPageUrl;

    String cachedQuery;
    String cachedFragment;
    String cachedScheme;
    String cachedHost;
    String cachedPath;
    String cachedAuthority;

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getPageRefer() {
        return pageRefer;
    }

    public void setPageRefer(String pageRefer) {
        this.pageRefer = pageRefer;
    }

    public void setPreviousPageUrl(String previousPageUrl) {
        this.previousPageUrl = previousPageUrl;
    }

    private PageContext() {
        currentUrl = "";
        referUrl = "";
        pageRefer = "";
        previousPageUrl = "";

        cachedQuery = "";
        cachedFragment = "";
        cachedScheme = "";
        cachedHost = "";
        cachedPath = "";
        cachedAuthority = "";
    }

    private static final class Holder {
        private static final PageContext instance = new PageContext();
    }

    public static PageContext getInstance() {
        return Holder.instance;
    }

    private ArrayList<PageListener> listeners = new ArrayList<>();

    public interface PageListener {
        void onPageChanged(String currentUrl);
    }

    public String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);

        Map<String, String> params = UriUtils.getUrlParams(url);
        if (params == null || params.size() == 0) {
            return url;
        }

        ArrayList<String> keys = new ArrayList<String>();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            keys.add(entry.getKey());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder(128);
        for (String key : keys) {
            if (TextUtils.isEmpty(params.get(key))) {
                continue;
            }
            // A value that fails to encode is skipped rather than failing the whole URL.
            try {
                String v = URLEncoder.encode(params.get(key), "UTF-8");
                sb.append(key).append('=').append(v).append('&');
            } catch (Exception e) {
            }
        }

        // Drops the trailing '&' added after the last pair.
        int idx;
        idx = sb.length();
        if (idx > 0) {
            --idx;
            sb.deleteCharAt(idx);
        }

        String normURL = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath() + "?" + sb.toString();

        if (url.contains("#")) {
            String fragment = "#" + uri.getFragment();
            normURL += fragment;
        }
        return normURL;
    }

    /**
     * Does nothing when newPageUrl equals currentUrl. Otherwise referUrl becomes the old current
     * URL unless a non-empty refer is given. Example: with current A, updateCurrentPage(B, null)
     * gives refer A and current B.
     */
    public void updateCurrentPage(String newPageUrl, String refer) {
        if (!currentUrl.equals(newPageUrl)) {
            referUrl = currentUrl;
            if (!TextUtils.isEmpty(refer)) {
                referUrl = refer;
            }
            currentUrl = newPageUrl;
            notifyListeners();
        }

    }

    /**
     * Listeners run synchronously on the caller's thread, and null entries are skipped.
     */
    private void notifyListeners() {
        for (PageListener listener : listeners) {
            if (null != listener) {
                listener.onPageChanged(currentUrl);
            }
        }
    }

}
