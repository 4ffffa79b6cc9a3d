/*
 * Adapts a web view kernel behind WebViewInterface to Cordova's engine contract. init stores the
 * Cordova web view, client, plugin manager and bridge, turns on JavaScript, DOM and database
 * storage, and installs two inner clients that forward the kernel's callbacks. Navigation, page
 * start and finish, and errors go to the Cordova client. Resource loads and titles are posted to
 * plugins as messages, requests that plugins remap to local files are served from disk, and JS
 * prompts are answered by the bridge. Most other engine calls pass straight to the kernel.
 */
package com.brivazo.hdp.plugins.mitengine;

import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.brivazo.hdp.framework.extend.HDPBasePlugin;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import brivazo.Interface.HDPJSResult;
import brivazo.Interface.WebViewInterface;
import brivazo.impl.HDPChromeClient;
import brivazo.impl.HDPViewClient;
import brivazo.impl.MGWebSettings;

/**
 * The Cordova engine over one web view kernel (a MITWebView in the app): page events go to the
 * Cordova web view's client, the page's bridge prompts to CordovaBridge, resource requests are
 * remapped by the plugins (offline files), and page loads carry the plugins' extra headers.
 */
public class MITWebViewEngine implements CordovaWebViewEngine {

    private final WebViewInterface webView;
    /**
     * Set by init along with the next three fields; the inner clients, installed in init, use them
     * without null checks.
     */
    private CordovaWebView parentWebView;
    private Client client;
    private PluginManager pluginManager;
    private CordovaBridge bridge;
    /**
     * Set by loadUrl from clearNavigationStack and consumed by the next onPageFinished.
     */
    private boolean clearHistoryWhenFinished;

    /**
     * @param webView a kernel that is also a View
     */
    public MITWebViewEngine(WebViewInterface webView) {
        this.webView = webView;
    }

    public WebViewInterface getWebView() {
        return webView;
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
            PluginManager pluginManager, CordovaBridge bridge) {
        this.parentWebView = parentWebView;
        this.client = client;
        this.pluginManager = pluginManager;
        this.bridge = bridge;
        MGWebSettings settings = webView.getWebSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
        }
        webView.setWebViewClient(new EngineViewClient());
        webView.setWebChromeClient(new EngineChromeClient());
    }

    @Override
    public View getView() {
        // The constructor requires a kernel that is also a View; otherwise this cast throws
        // ClassCastException.
        return (View) webView;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        // javascript: URLs run in the current page, so they skip the headers and leave the history
        // flag alone.
        if (url.startsWith("javascript:")) {
            webView.loadUrl(url);
            return;
        }
        // Kept until the page finishes; see onPageFinished.
        clearHistoryWhenFinished = clearNavigationStack;
        Map<String, String> headers = new HashMap<String, String>();
        if (pluginManager != null) {
            // Headers from every loaded HDPBasePlugin are merged. A later plugin's value replaces
            // an earlier one for the same name, and null values are dropped.
            for (CordovaPlugin plugin : pluginManager.getLoadedPlugins()) {
                if (plugin instanceof HDPBasePlugin) {
                    Map<String, String> extra = ((HDPBasePlugin) plugin).getExtraRequestHeaders(url);
                    if (extra != null) {
                        for (Map.Entry<String, String> header : extra.entrySet()) {
                            if (header.getValue() != null) {
                                headers.put(header.getKey(), header.getValue());
                            }
                        }
                    }
                }
            }
        }
        if (headers.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void evaluateJavascript(String js) {
        // No callback is passed, so the script's result is discarded.
        webView.evaluateJavascript(js, null);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean goBack() {
        // Returns false when there is no history, so the caller can handle back itself.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            webView.onPause();
            webView.pauseTimers();
        } else {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    /** A remapped file (no scheme or file:) is read from disk; other remaps are not served here. */
    private WebResourceResponse openRemapped(Uri remapped) {
        String scheme = remapped.getScheme();
        // Remaps to other schemes return null, so the kernel fetches the original URL.
        if (scheme != null && !"file".equals(scheme)) {
            return null;
        }
        String path = remapped.getPath();
        // A missing file or a directory also falls back to the kernel's own load.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // For example, /data/pkg/app.js gives the extension js and its MIME type from the platform
        // map; an unknown extension falls back to text/plain.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            return new WebResourceResponse(mimeType != null ? mimeType : "text/plain", "UTF-8",
                    new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    private class EngineViewClient extends HDPViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebViewInterface view, String url) {
            return client.onNavigationAttempt(url);
        }

        @Override
        public void onPageStarted(WebViewInterface view, String url, android.graphics.Bitmap favicon) {
            client.onPageStarted(url);
        }

        @Override
        public void onPageFinished(WebViewInterface view, String url) {
            // History is cleared only after the new page has finished, so that page remains. The
            // flag is reset first so later pages keep their history.
            if (clearHistoryWhenFinished) {
                clearHistoryWhenFinished = false;
                webView.clearHistory();
            }
            client.onPageFinishedLoading(url);
        }

        @Override
        public void onLoadResource(WebViewInterface view, String url) {
            // Resource loads and titles (below) reach plugins as messages, as in ClientPlugin's
            // onMessage.
            parentWebView.postMessage("onLoadResource", url);
        }

        @Override
        public void onReceivedError(WebViewInterface view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebViewInterface view, String url, String userAgent,
                Map<String, String> headers) {
            // Plugins may remap the URL; a null here lets the kernel load it normally.
            Uri remapped = pluginManager.remapUri(Uri.parse(url));
            return remapped == null ? null : openRemapped(remapped);
        }
    }

    private class EngineChromeClient extends HDPChromeClient {

        @Override
        public boolean onJsPrompt(WebViewInterface view, String url, String message, String defaultValue,
                JsPromptResult result) {
            // The bridge answers null for prompts that are not bridge calls; returning false then
            // lets the kernel handle the prompt its own way.
            String answer = bridge.promptOnJsPrompt(url, message, defaultValue);
            if (answer == null) {
                return false;
            }
            result.confirm(answer);
            return true;
        }

        @Override
        public boolean onJsPrompt(WebViewInterface view, String url, String message, String defaultValue,
                HDPJSResult result) {
            String answer = bridge.promptOnJsPrompt(url, message, defaultValue);
            if (answer == null) {
                return false;
            }
            result.confirmWithResult(answer);
            return true;
        }

        @Override
        public boolean onJsAlert(WebViewInterface view, String url, String message, HDPJSResult result) {
            // Returning false leaves alerts and confirms to the kernel's default handling.
            return false;
        }

        @Override
        public boolean onJsConfirm(WebViewInterface view, String url, String message, HDPJSResult result) {
            return false;
        }

        @Override
        public void onReceivedTitle(WebViewInterface view, String title) {
            parentWebView.postMessage("onReceivedTitle", title);
        }
    }
}
