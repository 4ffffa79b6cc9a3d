/*
 * Extends MITContainerController so that loadUrl and showWebPage each run the parent behaviour
 * first. Each then passes a string to the UrlRecorder instance obtained with the application
 * context. init adds nothing to the parent.
 */
package com.brivazo.web;

import android.app.Activity;

import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hdp.mgjhdpplugin.MITContainerController;
import com.brivazo.hdp.plugins.mitengine.container.MeiliCookieProvider;
import com.brivazo.track.web.page.recorder.UrlRecorder;

import java.util.Map;

public class XCoreContainerController extends MITContainerController {

    public XCoreContainerController(Activity activity, String originUrl,
            String uri, MeiliCookieProvider cookieProvider, MeiliWebContainerInterface container) {
        super(activity, originUrl, uri, cookieProvider, container);
    }

    @Override
    public void loadUrl(String url)
    {
        super.loadUrl(url);
        // Recording runs only after super.loadUrl returns, so an exception from the parent skips
        // it.
        UrlRecorder.getInstance(activity.getApplicationContext(), false).record(url);
    }

    @Override
    public void showWebPage(String title, boolean useTitleFromWeb, boolean forceReload,
            Map<String, Object> selectedStringStateMap) {
        super.showWebPage(title, useTitleFromWeb, forceReload, selectedStringStateMap);
        // Here the page title, not a URL, is what gets recorded.
        UrlRecorder.getInstance(activity.getApplicationContext(), false).record(title);
    }

    @Override
    public void init(){
        super.init();
    }
}
