/*
 * Provides a default web view client whose hooks do nothing or return neutral values, so a
 * subclass overrides only the events it needs. shouldOverrideUrlLoading returns false and both
 * request-interception hooks return null, leaving loading to the web view; the one active
 * behaviour is cancelling the handler for an SSL error reported with the platform SslError type.
 */
package brivazo.impl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceResponse;

import java.util.Map;

import brivazo.Interface.ClientCertRequestInterface;
import brivazo.Interface.HttpAuthHandlerInterface;
import brivazo.Interface.MGWebViewClientInterface;
import brivazo.Interface.SslErrorHandlerInterface;
import brivazo.Interface.SslErrorInterface;
import brivazo.Interface.WebViewInterface;

/**
 * 对MGWebViewClientInterface接口的具体实现 可以设置WebViewClientInterface,
 * 用于外部扩展。
 * */
public class HDPViewClient implements MGWebViewClientInterface {

	/**
	 * Stored by setWebViewClientInterface and not read by any method in this class.
	 */
	MGWebViewClientInterface clientInterface = null;

	@Override
	public void setWebViewClientInterface(
			MGWebViewClientInterface webViewClientInterface) {
		this.clientInterface = webViewClientInterface;
	}

	/**
	 * 重写onReceivedSslError，现不处理ssl，取消执行handler.cancel();
	 */
	@Override
	public void onReceivedSslError(WebViewInterface webview, SslErrorHandlerInterface handler, SslError sslError) {
		// Cancelling refuses the certificate, so the page with the SSL error does not load; the
		// overload taking SslErrorInterface below leaves its handler untouched.
		handler.cancel();
	}

	@Override
	public void onReceivedSslError(WebViewInterface webview, SslErrorHandlerInterface handler, SslErrorInterface sslError) {
	};

	/**
	 * 不处理。
	 */
	@Override
	public void onReceivedClientCertRequest(WebViewInterface webview, ClientCertRequest request) {
	}

	/**
	 * 不处理。
	 */
	@Override
	public void onReceivedClientCertRequest(WebViewInterface webview, ClientCertRequestInterface request) {
	}

	@Override
	public void onReceivedHttpAuthRequest(WebViewInterface view, HttpAuthHandler handler, String host, String realm) {
	}

	@Override
	public void onReceivedHttpAuthRequest(WebViewInterface view, HttpAuthHandlerInterface handler, String host, String realm) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebViewInterface view, String url) {
		// false means this client does not take over the navigation and the view loads the URL
		// itself.
		return false;
	}

	@Override
	public void onPageStarted(WebViewInterface view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebViewInterface view, String url) {
	}

	@Override
	public void onLoadResource(WebViewInterface view, String url) {
	}

	@Override
	public WebResourceResponse shouldInterceptLoadRequest(WebViewInterface view, Uri uri,
			String userAgent) {
		// null supplies no replacement response, so the request proceeds normally; the headers
		// overload below does the same.
		return null;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebViewInterface view, String url,
			String userAgent, Map<String, String> headers) {
		return null;
	}

	@Override
	public void onReceivedError(WebViewInterface view, int errorCode, String description,
			String failingUrl) {
	}

	@Override
	public void onNetworkError(String url, int errorCode, int description) {
	}
}
