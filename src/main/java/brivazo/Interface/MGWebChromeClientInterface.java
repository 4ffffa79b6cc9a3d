package brivazo.Interface;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;

/**
 * The browser-side callbacks of a web view (dialogs, title, file choosing), whatever its kernel.
 */
public interface MGWebChromeClientInterface {
    void setWebChromeClientInterface(MGWebChromeClientInterface clientInterface);

    void openFileChooser(ValueCallback<Uri> uploadFile);

    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType);

    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);

    boolean onJsAlert(WebViewInterface view, String url, String message, JsResult result);

    boolean onJsAlert(WebViewInterface view, String url, String message, HDPJSResult result);

    boolean onJsConfirm(WebViewInterface view, String url, String message, JsResult result);

    boolean onJsConfirm(WebViewInterface view, String url, String message, HDPJSResult result);

    boolean onJsPrompt(WebViewInterface view, String url, String message, String defaultValue, JsPromptResult result);

    boolean onJsPrompt(WebViewInterface view, String url, String message, String defaultValue, HDPJSResult result);

    void onReceivedTitle(WebViewInterface view, String title);
}
