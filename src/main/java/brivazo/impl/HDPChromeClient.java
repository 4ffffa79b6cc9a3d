/*
 * Supplies a base chrome client for the wrapper web views: each hook has a default that does
 * nothing or reports the event as not handled, and the only abstract member is the prompt variant
 * carrying an HDPJSResult, which each subclass must implement. The one- and two-argument
 * openFileChooser overloads fill the absent arguments with null and delegate to the three-argument
 * one, so overriding that one covers every overload.
 */
package brivazo.impl;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;

import brivazo.Interface.HDPJSResult;
import brivazo.Interface.MGWebChromeClientInterface;
import brivazo.Interface.WebViewInterface;

/**
 * 对MGWebChromeClientInterface接口的具体实现，
 * 提供了setWebChromeClientInterface方法来改变现有的WebChromeClientInterface。
 * 
 * */
public abstract class HDPChromeClient implements MGWebChromeClientInterface {
	/**
	 * Set only by setWebChromeClientInterface and not read by any method in this class; it stays
	 * null until that call.
	 */
	MGWebChromeClientInterface clientInterface = null;

	/*
	 * 设置MGWebChromeClientInterface
	 * 
	 * @param clientInterface
	 */
	@Override
	public void setWebChromeClientInterface(
			MGWebChromeClientInterface clientInterface) {
		this.clientInterface = clientInterface;
	}
	
	/*
	 * @see brivazo.Interface.MGWebChromeClientInterface#openFileChooser(android.webkit.ValueCallback)
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		// Passes null for both acceptType and capture, so a subclass overriding the three-argument
		// form must accept null in either position.
		openFileChooser(uploadFile, null, null);
	}

	/*
	 * @see brivazo.Interface.MGWebChromeClientInterface#openFileChooser(android.webkit.ValueCallback, java.lang.String)
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType) {
		openFileChooser(uploadFile, acceptType, null);
	}

	/*
	 * @see
	 * brivazo.Interface.MGWebChromeClientInterface#openFileChooser(android.webkit
	 * .ValueCallback, java.lang.String, java.lang.String)
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType, String capture) {
	}

	/**
	 * 重写onJsAlert，不处理。
	 */
	@Override
	public boolean onJsAlert(WebViewInterface view, String url, String message,
			JsResult result) {
		// false reports the alert as not handled here; the confirm hook and the prompt hook taking
		// the platform JsPromptResult below answer the same way.
		return false;
	}

	/**
	 * 重写onJsConfirm，不处理。
	 */
	@Override
	public boolean onJsConfirm(WebViewInterface view, String url,
			String message, JsResult result) {
		return false;
	}

	/**
	 * 重写onJsPrompt，不处理。
	 */
	@Override
	public boolean onJsPrompt(WebViewInterface view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return false;
	}

	/**
	 * onJsPrompt，使用mogujie.Interface.HDPJSResult，由子类实现。
	 */
	@Override
	public abstract boolean onJsPrompt(WebViewInterface view, String url,
			String message, String defaultValue, HDPJSResult result);

	@Override
	public void onReceivedTitle(WebViewInterface view, String title) {
		
	}
}
