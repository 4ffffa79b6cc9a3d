package com.brivazo.mwpsdk.cookie;

import java.net.URL;
import java.util.List;

/**
 * Where the cookies the gateway sets are kept until the next request to the same URL.
 */
public interface CookieStore2 {

    void saveCookies(URL url, List<Cookie> cookies);

    List<Cookie> loadCookies(URL url);
}
