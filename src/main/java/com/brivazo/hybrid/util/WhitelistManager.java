/*
 * Builds a Cordova Whitelist from host names in remote config plus a fixed set of domains, and
 * checks URLs against it. Every entry is added as a wildcard subdomain pattern, and
 * reloadWhitelist can be called again to pick up config changes.
 */
package com.brivazo.hybrid.util;

import java.util.List;

import org.apache.cordova.Whitelist;

public class WhitelistManager {

    private List<String> whiteList;
    protected Whitelist whitelist;

    public WhitelistManager() {
        if (whitelist == null) {
            whitelist = new Whitelist();
        }
        reloadWhitelist();
    }

    public void reloadWhitelist() {
        whitelist = new Whitelist();

        // If reading config throws, the error is printed and whiteList keeps what the previous
        // reload stored, so the old config hosts are added again.
        try {
            whiteList = HybridConfig.getWhiteList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (whiteList != null) {
            for (String host: whiteList) {
                // A configured host a.example is added as *.a.example.
                whitelist.addWhiteListEntry("*." + host, true);
            }
        }

        // Each reload starts from a new Whitelist, so hosts dropped from config are no longer allowed.
        whitelist.addWhiteListEntry("*.corp-office.example", true);
        whitelist.addWhiteListEntry("*.shop-main.example", true);
        whitelist.addWhiteListEntry("*.shop-main-org.example", true);
        whitelist.addWhiteListEntry("*.shop-main-cn.example", true);
        whitelist.addWhiteListEntry("*.store-two.example", true);
        whitelist.addWhiteListEntry("*.style-net.example", true);
        whitelist.addWhiteListEntry("*.style-site.example", true);
        whitelist.addWhiteListEntry("*.brand-three.example", true);
        whitelist.addWhiteListEntry("*.brand-three-cn.example", true);
        whitelist.addWhiteListEntry("*.brand-four-short.example", true);
        whitelist.addWhiteListEntry("*.brand-four.example", true);
        whitelist.addWhiteListEntry("*.static-cdn.example", true);
        whitelist.addWhiteListEntry("*.img.u.cdn-storage.example", true);
        whitelist.addWhiteListEntry("*.deals-one.example", true);
        whitelist.addWhiteListEntry("*.deals-two.example", true);
        whitelist.addWhiteListEntry("*.apple.com", true);
    }

    public boolean isUrlAllowed(String url) {
        // Delegates to the Whitelist built by the latest reload.
        return whitelist.isUrlWhiteListed(url);
    }
}
