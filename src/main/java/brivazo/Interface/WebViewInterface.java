package brivazo.Interface;

import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.Map;

import brivazo.impl.MGWebSettings;

/**
 * A web view whatever its kernel (system WebView, X5, XCore), as the container drives it.
 */
public interface WebViewInterface {
    void setHorizontalScrollbarOverlay(boolean overlay);

    void setVerticalScrollbarOverlay(boolean overlay);

    boolean overlayHorizontalScrollbar();

    boolean overlayVerticalScrollbar();

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadUrl(String url);

    void injectScriptContent(String js);

    void injectScriptWithUrl(String url);

    void reload();

    boolean canGoBackOrForward(int steps);

    void goBackOrForward(int steps);

    void clearView();

    void setWebViewDebugClient(MGWebViewDebugClientInterface webViewClient);

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void hideCustomView();

    void onPause();

    void onResume();

    void setWebViewClient(MGWebViewClientInterface webViewClient);

    void setWebChromeClient(MGWebChromeClientInterface webChromeClient);

    void setDownloadListener(DownloadListener listener);

    MGWebSettings getWebSettings();

    void destroy();

    void setNetworkAvailable(boolean networkUp);

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void stopLoading();

    boolean canGoBack();

    boolean canGoForward();

    String getUrl();

    String getOriginalUrl();

    String getTitle();

    void pauseTimers();

    void resumeTimers();

    void clearCache(boolean includeDiskFiles);

    void clearHistory();

    void addJavascriptInterface(Object object, String name);

    void setInitialScale(int scaleInPercent);

    void goBack();

    void setMGWebViewDebugClient(MGWebViewDebugClientInterface client);

    void enableRemoteDebugging();
}
