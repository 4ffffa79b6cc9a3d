package com.brivazo.hdp.framework.plugins;

import com.brivazo.hdp.framework.extend.HDPBasePlugin;

import org.apache.cordova.Whitelist;

/**
 * Allows the navigations its whitelist names; leaves every other URL to the other plugins.
 */
public class WhitelistPlugin extends HDPBasePlugin {

    protected Whitelist allowedNavigations;
    protected Whitelist allowedIntents;
    protected Whitelist allowedRequests;

    @Override
    public Boolean shouldAllowNavigation(String url) {
        if (allowedNavigations != null && allowedNavigations.isUrlWhiteListed(url)) {
            return true;
        }
        return null;
    }
}
