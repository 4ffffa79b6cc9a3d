/*
 * Decides whether a URL string falls under one of the pattern lists supplied by a WhitelistConfig.
 * A single shared instance holds the config, and install stores it. Until a non-null config is
 * installed, every check except matchesUrl answers false. The list checks reduce the URL to
 * protocol, host, optional port and path, then compare that text to each pattern, exactly or by
 * prefix. A URL that java.net.URL cannot parse is logged and treated as not listed.
 */
package com.brivazo.xcoreapp4mgj.whitelist;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Matches URLs against the configured whitelist and blacklist patterns.
 */
public class UrlWhitelist {

    /**
     * Created lazily on the first getInstance call and reused by every later call.
     */
    private static UrlWhitelist instance;

    private WhitelistConfig config;

    public static UrlWhitelist getInstance() {
        if (instance == null) {
            instance = new UrlWhitelist();
        }
        return instance;
    }

    private UrlWhitelist() {
    }

    /**
     * A null config is ignored, so a config installed earlier stays in effect.
     */
    private void setConfig(WhitelistConfig config) {
        if (config == null) {
            return;
        }
        this.config = config;
    }

    public static void install(WhitelistConfig config) {
        getInstance().setConfig(config);
    }

    /**
     * True when either list is enabled, and false while no config is installed.
     */
    public boolean isAnyEnabled() {
        return config == null ? false : (config.isBlacklistEnabled() || config.isWhitelistEnabled()) ? true : false;
    }

    public boolean isWhitelistEnabled() {
        return config == null ? false : config.isWhitelistEnabled();
    }

    public boolean isInWhitelist(String url) {
        if (config == null) {
            return false;
        }
        boolean rescode = false;
        List<String> whitelist = config.getWhitelist();
        try {
            // A MalformedURLException leaves rescode false, so an unparsable URL is never reported
            // as whitelisted; isInBlacklist treats it the same way.
            rescode = matchesUrl(url, whitelist);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return rescode;
    }

    public boolean isInBlacklist(String url) {
        if (config == null) {
            return false;
        }
        boolean rescode = false;
        List<String> blacklist = config.getBlacklist();
        try {
            rescode = matchesUrl(url, blacklist);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return rescode;
    }

    /**
     * Compares the URL without user info, query and fragment to each pattern; a pattern ending in '*'
     * matches any URL that starts with the part before the '*'.
     */
    public boolean matchesUrl(String url, List<String> list) throws MalformedURLException {
        if (list == null) {
            return false;
        }
        URL parsedUrl = new URL(url);
        String xUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getHost()
                + (parsedUrl.getPort() != -1 ? ":" + parsedUrl.getPort() : "") + parsedUrl.getPath();
        for (String urlPattern : list) {
            // Empty or null entries are skipped, but a lone "*" has an empty prefix and matches
            // every URL.
            if (TextUtils.isEmpty(urlPattern)) {
                continue;
            }
            if (urlPattern.endsWith("*")) {
                String urlPatternPrefix = urlPattern.substring(0, urlPattern.length() - 1);
                if (xUrl.startsWith(urlPatternPrefix)) {
                    return true;
                }
            } else {
                if (xUrl.equals(urlPattern)) {
                    return true;
                }
            }
        }
        return false;
    }

}
