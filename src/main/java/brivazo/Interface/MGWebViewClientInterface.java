package brivazo.Interface;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceResponse;

import java.util.Map;

/**
 * The page callbacks of a web view, whatever its kernel.
 */
public interface MGWebViewClientInterface {
    void setWebViewClientInterface(MGWebViewClientInterface webViewClientInterface);

    void onReceivedSslError(WebViewInterface webview, SslErrorHandlerInterface handler, SslError sslError);

    void onReceivedSslError(WebViewInterface webview, SslErrorHandlerInterface handler, SslErrorInterface sslError);

    void onReceivedClientCertRequest(WebViewInterface webview, ClientCertRequest request);

    void onReceivedClientCertRequest(WebViewInterface webview, ClientCertRequestInterface request);

    void onReceivedHttpAuthRequest(WebViewInterface view, HttpAuthHandler handler, String host, String realm);

    void onReceivedHttpAuthRequest(WebViewInterface view, HttpAuthHandlerInterface handler, String host, String realm);

    boolean shouldOverrideUrlLoading(WebViewInterface view, String url);

    void onPageStarted(WebViewInterface view, String url, Bitmap favicon);

    void onPageFinished(WebViewInterface view, String url);

    void onLoadResource(WebViewInterface view, String url);

    WebResourceResponse shouldInterceptLoadRequest(WebViewInterface view, Uri uri, String userAgent);

    WebResourceResponse shouldInterceptRequest(WebViewInterface view, String url, String userAgent,
                                               Map<String, String> headers);

    void onReceivedError(WebViewInterface view, int errorCode, String description, String failingUrl);

    void onNetworkError(String url, int errorCode, int description);
}
