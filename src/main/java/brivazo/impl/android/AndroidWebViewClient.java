/*
 * Adapts Android WebView callbacks to an optional MGWebViewClientInterface delegate set through
 * setWebViewClientInterface. Each override casts the WebView to WebViewInterface, so the view must
 * implement it. The override forwards to the delegate when one is present and otherwise falls back
 * to the WebViewClient default. SSL errors reach the delegate wrapped in MyHandler. Request
 * interception is split by API level: the URL overload acts only below Lollipop, and the
 * WebResourceRequest overload acts on Lollipop and above, and only for GET requests.
 */
package brivazo.impl.android;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivazo.Interface.MGWebViewClientInterface;
import brivazo.Interface.SslErrorHandlerInterface;
import brivazo.Interface.WebViewInterface;

public class AndroidWebViewClient extends WebViewClient {
    private static final String TAG = "AndroidWebViewClient";
    protected final AndroidWebView appView;
    /**
     * Null means every callback uses the WebViewClient default; each callback reads the field
     * fresh, so it can be replaced at any time.
     */
    protected MGWebViewClientInterface mWebViewClient = null;
    /**
     * Wall-clock milliseconds: start is set when a page begins, and end after onPageFinished has
     * run the delegate or default handling.
     */
    long start = 0, end = 0;
    /**
     * Exposes SslErrorHandler as SslErrorHandlerInterface; a null handler turns cancel and proceed
     * into no-ops.
     */
    public static class MyHandler implements SslErrorHandlerInterface {
        SslErrorHandler mHandler = null;
        public MyHandler(SslErrorHandler handler) {
            this.mHandler = handler;
        }

        @Override
        public void cancel() {
            if (mHandler != null) {
                mHandler.cancel();
            }
        }

        @Override
        public void proceed() {
            if (mHandler != null) {
                mHandler.proceed();
            }
        }

        /**
         * Returns the wrapped platform handler for code that needs the original object.
         */
        public SslErrorHandler getHandler() {
            return mHandler;
        }
    }

    public AndroidWebViewClient(AndroidWebView appView) {
        this.appView = appView;
    }

    public void setWebViewClientInterface(MGWebViewClientInterface webviewClient) {
        this.mWebViewClient = webviewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mWebViewClient != null) {
            // Unlike the other callbacks, a false answer from the delegate still falls through to
            // super, so the default handling applies.
            if (mWebViewClient.shouldOverrideUrlLoading((WebViewInterface) view, url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mWebViewClient != null) {
            // The delegate gets the raw HttpAuthHandler and must proceed or cancel it itself,
            // since super is skipped.
            mWebViewClient.onReceivedHttpAuthRequest((WebViewInterface) view, handler, host,realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mWebViewClient != null) {
            mWebViewClient.onReceivedClientCertRequest((WebViewInterface) view, request);
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Taken before the delegate runs, so the measured span includes the delegate's own
        // onPageStarted work.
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
            mWebViewClient.onReceivedError((WebViewInterface) view, errorCode,description,failingUrl);
        } else {
            super.onReceivedError(view, errorCode,description,failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Built even without a delegate but only handed to it; super receives the raw handler.
        MyHandler myHandler = new MyHandler(handler);
        if (mWebViewClient != null) {
            mWebViewClient.onReceivedSslError((WebViewInterface) view, myHandler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Below Lollipop this is the only interception callback. On newer levels it returns null
        // so requests are intercepted only by the request-based overload.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mWebViewClient != null) {
                // A URL alone carries no user agent or headers, so the delegate receives null for
                // both.
                return mWebViewClient.shouldInterceptRequest((WebViewInterface) view, url, null, null);
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        } else {
            return null;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Lowercasing makes the match case-insensitive, so "GET" and "get" both qualify. A null
        // method or any other verb returns null, and the WebView loads it normally.
        if (request.getMethod() != null && request.getMethod().toLowerCase().equals("get")) {
            if (mWebViewClient != null) {
                // The delegate receives the URL as a string, the view's current user-agent setting
                // and the request headers.
                return mWebViewClient.shouldInterceptRequest((WebViewInterface)view, request.getUrl().toString(), view.getSettings().getUserAgentString(), request.getRequestHeaders());
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        } else { // 非GET请求不做拦截
            return null;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebViewInterface view, WebResourceRequest request) {
        return super.shouldInterceptRequest((WebView)view, request);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (mWebViewClient != null) {
            mWebViewClient.onLoadResource((WebViewInterface)view, url);
        } else {
            super.onLoadResource(view, url);
        }
    }
}
