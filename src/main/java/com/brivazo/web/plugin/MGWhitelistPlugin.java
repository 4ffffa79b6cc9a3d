/*
 * Decides whether the WebView may navigate to a URL. URLs matched by UrlFilter get the error page,
 * and URLs allowed by the Cordova navigation whitelist or by WhitelistManager are approved.
 * Everything else is left undecided by returning null.
 */
package com.brivazo.web.plugin;

import android.content.Context;

import com.brivazo.hdp.framework.plugins.WhitelistPlugin;
import com.brivazo.hybrid.util.UrlFilter;
import com.brivazo.hybrid.util.WhitelistManager;

import java.util.List;

import org.apache.cordova.Whitelist;

public class MGWhitelistPlugin extends WhitelistPlugin {
    private List<String> mWhiteList;
    private WhitelistManager mWhitelistManager;

    /**
     * Constructor
     */
    public MGWhitelistPlugin() {
    }

    /**
     * Constructor
     */
    public MGWhitelistPlugin(Context context) {
        this(new Whitelist(), new Whitelist(), null);
    }

    /**
     * Constructor
     */
    public MGWhitelistPlugin(Whitelist allowedNavigations, Whitelist allowedIntents, Whitelist allowedRequests) {
        this.allowedNavigations = allowedNavigations;
        this.allowedIntents = allowedIntents;
        this.allowedRequests = allowedRequests;
    }

    @Override
    public void pluginInitialize() {
        // The no-argument constructor leaves the lists null, so all three are created empty here;
        // a new WhitelistManager is built on every initialization.
        if (this.allowedNavigations == null) {
            this.allowedNavigations = new Whitelist();
            this.allowedIntents = new Whitelist();
            this.allowedRequests = new Whitelist();
        }

        //Default policy: the configured and fixed hosts of the white list.
        this.mWhitelistManager = new WhitelistManager();
    }


    @Override
    public Boolean shouldAllowNavigation(final String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }

        // A filtered URL is answered with null, not false, after the error page is shown.
        if (UrlFilter.getInstance().matches(url)) {
            cordova.getContainerDelegate().performAction("hideProgressbar", null);
            cordova.getContainerDelegate().performAction("showErrorPage", null);
            return null;
        }

        if (allowedNavigations.isUrlWhiteListed(url) || mWhitelistManager.isUrlAllowed(url)) {
            return true;
        }

        return null;
    }

}
