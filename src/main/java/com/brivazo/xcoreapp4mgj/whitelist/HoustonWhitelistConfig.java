package com.brivazo.xcoreapp4mgj.whitelist;

import com.brivazo.houstonsdk.ChangeListener;
import com.brivazo.houstonsdk.HoustonKey;
import com.brivazo.houstonsdk.HoustonStub;

import java.util.List;

/**
 * Which pages may open in XCore, as Houston configures it: group "xcore", key "urlConfig",
 * {"whitelistEnabled", "blacklistEnabled", "whitelist": [...], "blacklist": [...]} (patterns as
 * UrlWhitelist matches them). Off, with empty lists, until Houston says otherwise.
 */
public class HoustonWhitelistConfig implements WhitelistConfig {
    private static HoustonStub<HoustonWhitelistConfig> stub;

    private boolean whitelistEnabled;
    private boolean blacklistEnabled;
    private List<String> whitelist;
    private List<String> blacklist;

    /** Installs the configured lists in UrlWhitelist, and again each time Houston changes them. */
    public static synchronized void install() {
        if (stub == null) {
            stub = new HoustonStub<>("xcore", "urlConfig", HoustonWhitelistConfig.class, new HoustonWhitelistConfig(),
                    new ChangeListener<HoustonWhitelistConfig>() {
                        @Override
                        public void onChange(HoustonKey key, HoustonWhitelistConfig oldValue, HoustonWhitelistConfig newValue) {
                            UrlWhitelist.install(newValue);
                        }
                    });
        }
        UrlWhitelist.install(stub.getEntity());
    }

    @Override
    public boolean isWhitelistEnabled() {
        return whitelistEnabled;
    }

    @Override
    public boolean isBlacklistEnabled() {
        return blacklistEnabled;
    }

    @Override
    public List<String> getWhitelist() {
        return whitelist;
    }

    @Override
    public List<String> getBlacklist() {
        return blacklist;
    }
}
