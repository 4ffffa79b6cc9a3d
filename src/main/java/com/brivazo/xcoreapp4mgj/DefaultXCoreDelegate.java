/*
 * Loads Xc pages for the app and records which URLs loaded. initialize starts the core with an
 * extra video node factory. loadXc rejects empty URLs and a stored "enable_xcore" preference of
 * false, then calls GetXcFile.getXC through a wrapper. On success, the wrapper blanks the HTML
 * when the "enable_ssr" preference is false and marks the URL enabled in enabledMap before calling
 * the caller. isEnabled, setEnabled and removeEnabled read and edit that map.
 */
package com.brivazo.xcoreapp4mgj;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ixronex.utils.MGPreferenceManager;
import com.brivazo.xcore.business.ui.VideoNodeFactory;
import com.brivazo.xcore.ui.CoreContextManager;
import com.brivazo.xcore.ui.CoreInitConfig;
import com.brivazo.xcore.ui.NodeFactory;
import com.brivazo.xcore.webView.GetXcFile;
import com.brivazo.xcore.webView.ParserXcCallBack;
import com.brivazo.xcore.xc.IndexXc;
import com.brivazo.xcoreapp4mgj.model.StringPair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DefaultXCoreDelegate implements XCoreDelegate {

    private Context context;
    /**
     * Maps a page URL to whether it is enabled; a plain HashMap with no locking.
     */
    private final Map<String, Boolean> enabledMap;

    public DefaultXCoreDelegate(Context context) {
        this.context = context;
        enabledMap = new HashMap<String, Boolean>();
    }

    @Override
    public void initialize() {
        // Casts the stored context to Application, so the constructor must receive the application
        // object itself or this throws ClassCastException.
        CoreContextManager.initialize((Application) context, new CoreInitConfig() {
            @Override
            public List<NodeFactory> createExtraModules() {
                return Arrays.asList(new NodeFactory[]{new VideoNodeFactory()});
            }
        });
    }

    @Override
    public void loadXc(final String url, StringPair urlPair, final ParserXcCallBack callback) {
        if (TextUtils.isEmpty(url)) {
            // Each early failure passes a null result and returns before any fetch begins.
            callback.onFailed(null, "url 为空");
            return;
        }

        // Defaults to true, so xcore stays on unless the preference was stored as false.
        boolean enable = MGPreferenceManager.getInstance().getBoolean("enable_xcore", true);
        if (!enable) {
            callback.onFailed(null, "手动关闭 xcore");
            return;
        }

        GetXcFile getXcFile = new GetXcFile();

        ParserXcCallBack callbackWrapper = new ParserXcCallBack() {
            @Override
            public void onSuccess(IndexXc result) {
                // Blanking sets the HTML to "", not null; a null result skips the blanking but
                // still marks the URL.
                boolean enabledSSR =MGPreferenceManager.getInstance().getBoolean("enable_ssr", true);
                if (!enabledSSR && result != null) {
                    result.setHtml("");
                }
                // Keyed by the original url argument even when urlPair supplied a different
                // address.
                enabledMap.put(url, true);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(IndexXc result, String err) {
                callback.onFailed(result, err);
            }
        };

        // Without a pair, url is fetched with a null second argument; with one, the pair's second
        // value is fetched and its first passed along, and an empty second fails like an empty
        // url.
        if (urlPair == null) {
            getXcFile.getXC(url, null, callbackWrapper);
        } else {
            if (TextUtils.isEmpty(urlPair.getSecond())) {
                callback.onFailed(null, "url 为空");
                return;
            }
            getXcFile.getXC(urlPair.getSecond(), urlPair.getFirst(), callbackWrapper);
        }
    }

    @Override
    public boolean isEnabled(String url) {
        Boolean enabled = enabledMap.get(url);
        // An unknown URL counts as disabled.
        return enabled == null ? false : enabled.booleanValue();
    }

    @Override
    public void setEnabled(String url, boolean enabled) {
        enabledMap.put(url, enabled);
    }

    @Override
    public void removeEnabled(String url) {
        enabledMap.remove(url);
    }
}
