package com.brivazo.xcore.util;

import android.text.TextUtils;

import com.brivazo.xcore.stats.StatsFacade;

import java.io.IOException;

import okhttp3.u;
import okhttp3.w;
import okhttp3.y;

/**
 * Follows up to five redirects by hand until the real page data is retrieved.
 */
public class RedirectFollower {
    public static String fetchFollowingRedirects(String referId, String startUrl) {
        u client = new u().x().b(false).a(false).c();

        String url = startUrl;
        for(int i=0;i<5;i++) {
            w req = new w.a().a(url).a().b();
            try {
                y resp = client.a(req).b();
                if (resp == null) {
                    StatsFacade.reportRenderError(referId, 3, "response is null.");
                    return "";
                }
                if (resp.i()) {
                    String location = resp.f().a("Location");
                    if (TextUtils.isEmpty(location) || !(location.contains("_xcore=1"))) {
                        StatsFacade.reportRenderError(referId, 3, "location is error.url is:" + location);
                        return "";
                    }
                    UrlParser parse = new UrlParser(location);
                    url = XcPageUtil.buildIndexPath(parse);
                } else if (null != resp.g()) {
                    return resp.g().f();
                }
            } catch (IOException e) {
                StatsFacade.reportRenderError(referId, 3,"IOException" + e.getMessage());
                e.printStackTrace();
                return "";
            }
        }

        StatsFacade.reportRenderError(referId, 0, "302 times too much.");
        return "";
    }
}
