package com.brivazo.hdp.plugins.mitengine.container;

import java.util.List;
import java.util.Map;

/**
 * The cookies the web container sets before it loads pages: for each domain, its "name=value"
 * cookie strings.
 */
public interface MeiliCookieProvider {

    Map<String, List<String>> getCookies();
}
