/*
 * Supplies the on/off switches and pattern lists that UrlWhitelist reads when matching.
 */
package com.brivazo.xcoreapp4mgj.whitelist;

import java.util.List;

public interface WhitelistConfig {

    boolean isWhitelistEnabled();

    boolean isBlacklistEnabled();

    List<String> getWhitelist();

    List<String> getBlacklist();
}
