/*
 * Answers whether a URL hits the configured black list by comparing a normalized URL against exact
 * patterns and against prefix patterns that end in an asterisk. The singleton loads its patterns
 * from HybridConfig when it is first created, and HybridConfig's change listener later replaces
 * them through setPatterns.
 */
package com.brivazo.hybrid.util;

import android.net.Uri;

import java.util.List;

/**
 * hybrid url过滤器
 */
public class UrlFilter {

    private List<String> patterns;

    private static UrlFilter instance;

    private UrlFilter() {
        loadPatterns();
    }

    private void loadPatterns() {
        // 加载黑名单规则，可通过setPatterns动态更新
        patterns = HybridConfig.getBlackList();
    }

    public synchronized void setPatterns(List<String> patterns) {
        this.patterns = patterns;
    }

    public static synchronized UrlFilter getInstance() {
        if (instance == null) {
            instance = new UrlFilter();
        }
        return instance;
    }

    public boolean matches(String url) {
        if (patterns == null || patterns.size() == 0) {
            return false;
        }
        if (url == null) {
            return false;
        }

        String normalizedUrl = normalizeUrl(url);

        for (int i = 0; i < patterns.size(); i++) {

            // Config lists are raw, so entries that are not strings are skipped.
            if (patterns.get(i) instanceof String) {
                String pattern = patterns.get(i);
                if (pattern.endsWith("*")) {
                    String prefix = pattern.substring(0, pattern.lastIndexOf("*"));
                    if (normalizedUrl.startsWith(prefix)) {
                        return true;
                    }
                } else {
                    if (normalizedUrl.equals(pattern)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String normalizeUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
    }

}
