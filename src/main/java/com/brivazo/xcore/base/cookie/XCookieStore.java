package com.brivazo.xcore.base.cookie;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookieStore;

/**
 * The cookies XCore pages send and receive, shared by every page of the process.
 */
public class XCookieStore {
    private static CookieStore store;

    public static synchronized void init(Context context) {
        if (store == null) {
            store = new CookieManager().getCookieStore();
        }
    }

    public static synchronized CookieStore getInstance() {
        if (store == null) {
            init(null);
        }
        return store;
    }
}
