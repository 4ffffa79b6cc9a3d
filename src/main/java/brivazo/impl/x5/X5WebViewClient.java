/*
 * Bridges X5's page callbacks to the app's MGWebViewClientInterface. Most overrides forward to the
 * client when one is set and use X5's default otherwise; shouldOverrideUrlLoading instead asks the
 * client first and falls back to the default whenever it declines. X5 handle types are wrapped in
 * anonymous adapters that delegate each call one-to-one, and X5's WebView is cast to
 * WebViewInterface, so the view X5 passes must implement it. Page start and finish times are
 * stamped into start and end.
 */
package brivazo.impl.x5;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import brivazo.Interface.ClientCertRequestInterface;
import brivazo.Interface.HttpAuthHandlerInterface;
import brivazo.Interface.MGWebViewClientInterface;
import brivazo.Interface.SslErrorHandlerInterface;
import brivazo.Interface.SslErrorInterface;
import brivazo.Interface.WebViewInterface;

/**
 * The X5 twin of AndroidWebViewClient: forwards X5's page callbacks to the
 * MGWebViewClientInterface when one is set, wrapping X5's handle types in the *Interface types.
 */
public class X5WebViewClient extends WebViewClient {
    private static final String TAG = "X5WebViewClient";
    protected final X5WebView appView;
    /**
     * Null until setWebViewClientInterface is called; every callback checks it, so setting null
     * again restores X5's defaults.
     */
    protected MGWebViewClientInterface mWebViewClient = null;
    /**
     * Wall-clock milliseconds; start is taken before the client's onPageStarted and end after its
     * onPageFinished, so start 1200 and end 1850 span 650 ms including the client's own handling.
     */
    long start = 0, end = 0;

    public X5WebViewClient(X5WebView appView) {
        this.appView = appView;
    }

    public void setWebViewClientInterface(MGWebViewClientInterface webviewClient) {
        this.mWebViewClient = webviewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mWebViewClient != null) {
            // Only a true answer ends handling here; false lets X5's default decide, so the client
            // need only claim the URLs it handles.
            if (mWebViewClient.shouldOverrideUrlLoading((WebViewInterface) view, url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        if (mWebViewClient != null) {
            // The adapter delegates straight to X5's handler, so the client's proceed or cancel
            // answers X5's pending request.
            mWebViewClient.onReceivedHttpAuthRequest((WebViewInterface) view, new HttpAuthHandlerInterface() {
                @Override
                public void proceed(String username, String password) {
                    handler.proceed(username, password);
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {
        if (mWebViewClient != null) {
            // getHost, ignore and cancel each map one-to-one onto X5's request object.
            mWebViewClient.onReceivedClientCertRequest((WebViewInterface) view, new ClientCertRequestInterface() {
                @Override
                public String getHost() {
                    return request.getHost();
                }

                @Override
                public void ignore() {
                    request.ignore();
                }

                @Override
                public void cancel() {
                    request.cancel();
                }
            });
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        start = System.currentTimeMillis();
        if (mWebViewClient != null) {
            mWebViewClient.onPageStarted((WebViewInterface) view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageFinished((WebViewInterface) view, url);
        } else {
            super.onPageFinished(view, url);
        }
        end = System.currentTimeMillis();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mWebViewClient != null) {
            mWebViewClient.onReceivedError((WebViewInterface) view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
        if (mWebViewClient != null) {
            // The handler and the error are wrapped separately; both adapters read the final
            // parameters they capture.
            SslErrorHandlerInterface myHandler = new SslErrorHandlerInterface() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            };
            // Only the primary error code and URL pass on; nothing else of X5's SslError is
            // exposed through SslErrorInterface.
            mWebViewClient.onReceivedSslError((WebViewInterface) view, myHandler, new SslErrorInterface() {
                @Override
                public int getPrimaryError() {
                    return error.getPrimaryError();
                }

                @Override
                public String getUrl() {
                    return error.getUrl();
                }
            });
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (mWebViewClient != null) {
            // X5's URL-only variant carries no user agent or headers, so both go as null; the
            // client's platform response goes through toX5, and there is no fallback to X5's
            // default when a client is set.
            return toX5(mWebViewClient.shouldInterceptRequest((WebViewInterface) view, url, null, null));
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * A method of "GET" or "get" passes; "POST" or a null method returns null at once, skipping
     * both the client and X5's default.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only GET requests are intercepted, as with the system kernel.
        if (request.getMethod() != null && request.getMethod().toLowerCase().equals("get")) {
            // With a client set, its answer is final even when null; X5's default is used only
            // when there is none.
            if (mWebViewClient != null) {
                Uri url = request.getUrl();
                // Unlike the URL-only variant, this one passes the user agent from X5's settings
                // and the request's own headers.
                return toX5(mWebViewClient.shouldInterceptRequest((WebViewInterface) view, url.toString(),
                        view.getSettings().getUserAgentString(), request.getRequestHeaders()));
            }
            return super.shouldInterceptRequest(view, request);
        }
        return null;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (mWebViewClient != null) {
            mWebViewClient.onLoadResource((WebViewInterface) view, url);
        } else {
            super.onLoadResource(view, url);
        }
    }

    /**
     * Copies only the MIME type, encoding and data stream into X5's type; status code, reason
     * phrase and response headers of the platform response are not carried over.
     */
    private static WebResourceResponse toX5(android.webkit.WebResourceResponse response) {
        // A null from the client stays null, so X5 loads the resource itself.
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }
}
