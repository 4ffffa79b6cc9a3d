/*
 * Derives the .xc index path for a page URL, and checks an IndexXc's API level and Android stable
 * version against fixed limits.
 */
package com.brivazo.xcore.util;

import com.brivazo.xcore.xc.IndexXc;

public class XcPageUtil {
    public static String buildIndexPath(UrlParser urlParser) {
        String url = urlParser.getPathUrl();
        // A last segment ending in .html turns every .html in the path into .xc; otherwise
        // /index.xc is appended, so /app/ becomes /app/index.xc, with the query and fragment kept
        // at the end.
        if (urlParser.getLastSegment() != null
                && urlParser.getLastSegment().endsWith(".html")) {
            url = url.replace(".html", ".xc");
        } else {
            url += "/index.xc";
        }

        url += urlParser.getQueryAndFragment();
        return url;
    }

    public static boolean isCompatible(IndexXc index) {
        return isLegacyApi(index) && isStableVersion(index);
    }

    public static boolean isLegacyApi(IndexXc index) {
        return index.getApilevel() <= 9;
    }

    public static boolean isStableVersion(IndexXc index) {
        // A negative stable version always passes; otherwise only values 0 through 3 pass.
        if (index.getStableversion4android() < 0) {
            return true;
        } else {
            return (index.getStableversion4android() > 3) ? false : true;
        }
    }
}
