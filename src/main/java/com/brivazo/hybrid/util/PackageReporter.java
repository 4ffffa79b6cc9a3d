/*
 * Sends an analytics event when a visited page URL, trimmed of its query, fragment or trailing
 * slash, equals one of the configured URLs. The event carries bundle details and whether the page
 * was served offline.
 */
package com.brivazo.hybrid.util;

import com.brivazo.analytics.report.EventTracker;
import com.brivazo.hdp.bundle.entity.BundleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PackageReporter {

    public static void reportPackageAccess(BundleInfo bundleInfo, String id, String offlineType) {
        ArrayList<String> urlList;

        urlList = HybridConfig.getUrlList();

        //去除URL里携带的参数?之后的
        String prePageUrl = id.split("(/?\\?)|(/$)|(/?#)")[0];

        boolean isHit = false;
        // Matching ignores case; an empty URL list means no event is sent.
        for (String uri : urlList) {
            if (uri.equalsIgnoreCase(prePageUrl)) {
                isHit = true;
            }
        }
        if (!isHit)
            return;
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("package_url", prePageUrl);
        // Without bundle info, zero ids and a false valid flag are sent, so the event always has
        // the same keys.
        if (bundleInfo != null) {
            data.put("package_version", bundleInfo.version);
            data.put("package_id", bundleInfo.id);
            data.put("package_isvalid", bundleInfo.isValid);
        } else {
            data.put("package_version", 0);
            data.put("package_id", 0);
            data.put("package_isvalid", false);
        }
        if (offlineType != null) {
            data.put("package_isoffline", true);
        } else {
            data.put("package_isoffline", false);
        }
        EventTracker.getInstance().trackEvent("021000012", data);
    }

}
