package com.brivazo.hdp.bundle;

/**
 * The http URL of the page that HDPBundle last answered with its local copy (getHtmlPath), for a
 * screen whose web view shows that copy under its local address.
 */
public class BundleUrl {

    private static volatile String httpUrl;

    public static String getHttpUrl() {
        return httpUrl;
    }

    static void setHttpUrl(String url) {
        httpUrl = url;
    }
}
