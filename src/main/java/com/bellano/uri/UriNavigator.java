/*
 * Opens in-app URIs by wrapping them in a dispatcher action and handing that action to the shared
 * ActionDispatcher. Each openUri overload fills in defaults (no params, no clear-top, request code
 * -1, no new task, zero animations, keep history) and ends in doOpenUri. doOpenUri drops a repeat
 * of the same URI within one second, may copy the link to the clipboard, and records an analytics
 * event when dispatch fails or throws. The last URI and its open time are static state shared by
 * every caller.
 */
package com.bellano.uri;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGPreferenceManager;
import com.brivazo.analytics.report.PageContext;
import com.brivazo.router.ActionDispatcher;
import com.brivazo.user.manager.UserManager;
import com.brivazo.utils.LegacyAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UriNavigator {

	private static String source = "";
	
	private static String lastUri = "";
	
	/**
	 * Wall-clock milliseconds of the last accepted open, used with lastUri for the one-second
	 * repeat check.
	 */
	private static long lastOpenTime;

	public static void setSource(String src) {
        source = src;
	}

	public static String getSource() {
		// An empty or null source falls back to the fixed client name.
		if (TextUtils.isEmpty(source)) {
			return "mgjclient";
		} else {
			return source;
		}
	}

	public static void openUri(Context context, String uri) {
		openUri(context, uri, null);
	}

	public static void openUri(Context context, String uri,
			HashMap<String, String> params) {
		openUri(context, uri, params, false);
	}

	public static void openUri(Context context, String uri,
							   HashMap<String, String> params, boolean clearTop) {
		openUri(context, uri, params, clearTop, -1);
	}

	public static void openUri(Context context, String uri,
							   HashMap<String, String> params, boolean clearTop, int requestCode) {
		openUri(context, uri, params, clearTop, requestCode, false, 0, 0);
	}


	public static void openUri(Context context, String uri,
			HashMap<String, String> params, boolean clearTop, int requestCode,
			boolean newTask, int enterAnim, int exitAnim) {
		openUri(context, uri, params, clearTop, requestCode, newTask, enterAnim, exitAnim, true);
	}

	public static void openUri(Context context, String uri,
			HashMap<String, String> params, boolean clearTop, int requestCode,
			boolean newTask, int enterAnim, int exitAnim, boolean keepHistory) {
		doOpenUri(context, uri, params, clearTop, requestCode, newTask, enterAnim, exitAnim, keepHistory);
	}



	/**
	 * Returns false for an empty URI, for a repeat inside the one-second window, when the
	 * dispatcher reports failure, or on any exception; otherwise returns the dispatcher's result.
	 */
	public static boolean doOpenUri(Context context, String uri,
			HashMap<String, String> params, boolean clearTop, int requestCode,
			boolean newTask, int enterAnim, int exitAnim, boolean keepHistory) {

		if (TextUtils.isEmpty(uri)) {
			return false;
		}

		boolean result = true;

		try {
		    //防止快速点击时出现bug
			if (uri.equals(lastUri) && System.currentTimeMillis() - lastOpenTime <= 1 * 1000) {
				return false;
			} else {
				// lastUri and its time are recorded before dispatch, so even an open that fails
				// blocks an identical retry for one second; a different URI starts a new window at
				// once.
				lastUri = uri;
				lastOpenTime = System.currentTimeMillis();
			}

			copyToClipboard(context, uri);

			Uri realUri = Uri.parse(uri);
			ActionDispatcher.ShareAction shareAction = new ActionDispatcher.ShareAction(context, realUri);

			if (params != null) {
				Bundle bundle = new Bundle();
				// The whole params map travels as one serializable extra under this key, not as
				// separate extras.
				bundle.putSerializable("mg2uri_key_params", params);
				shareAction.putExtras(bundle);
			}
			shareAction.setClearTop(clearTop).setNewTask(newTask).setEnterAnim(enterAnim).setExitAnim(exitAnim).setRequestCode(requestCode);
			if (!keepHistory) {
			    // Apart from this flag, keepHistory has no effect in this method.
			    shareAction.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
			result = ActionDispatcher.getInstance().dispatch(shareAction);
		} catch (Exception e) {
			LogUtils.logException("MG2Uri", e);
			reportError(e);
			result = false;
			e.printStackTrace();
		}

		// On failure both origin and replacement fields carry the same URI, together with the
		// current page URL.
		if (!result) {
			Map<String, Object> eventParams = new HashMap<String, Object>();
			eventParams.put("originUri", uri);
			eventParams.put("replaceUri", uri);
			eventParams.put("referUrl", PageContext.getInstance().getCurrentUrl());
			LegacyAnalytics.getInstance().trackEventWithParams("4000f",eventParams);
		}

		return result;
	}
	
	/** 未登录的时候,带着源信息跳转LoginActivity */
	public static String getLoginUri(final Context context, String uri) {
		// Logged-in users get the URI unchanged; for everyone else only URIs containing login=1
		// are rewritten.
		if(UserManager.getInstance(context.getApplicationContext()).isLoggedIn()) {
			return uri;
		}
		if(uri.contains("login=1")) {
			String returnUri = "";
			
			// The removed pattern is a regex whose dot matches any one character, so a?b&login=1
			// loses &login=1 and a?b is URL-encoded into the login link's key_login_for_uri
			// parameter.
			returnUri = "mgj://login?key_login_for_uri="+
					URLEncoder.encode(uri.replaceAll(".login=1",""));
			return returnUri;
		} else {
			return uri;
		}
	}


	/** 解析uri */
	public static String resolveUri(String uri) {
		return ActionDispatcher.getInstance().resolve(uri);
	}

	private static void reportError(Exception e) {
		// The stack trace is written into memory so the full trace can be sent as one string value
		// in the analytics event.
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final PrintWriter writer = new PrintWriter(buffer);
		e.printStackTrace(writer);
		writer.flush();
		LegacyAnalytics.getInstance().trackEventWithKeyValue("998877","toUri",buffer.toString());
	}

	/** 把url复制到剪贴板 */
	public static void copyToClipboard(Context context, String url) {
        // Nothing is copied unless this preference switch is on (default off), the URL is
        // non-empty and a context is given.
        boolean enableGetLink = MGPreferenceManager.getInstance().getBoolean("key_switch_enable_get_link",false);
        if(!enableGetLink){
            return;
        }
		if(TextUtils.isEmpty(url)||context==null){
			return;
		}
		if (url.startsWith("mgj://web?url=")) {
			url = url.replace("mgj://web?url=", "");
		}
		url = url + "&jumpapp=";

		String uri = "";
		try {
			// The suffixed URL is UTF-8 encoded into the url parameter of a second link; if
			// encoding throws, the plain URL is used instead.
			uri = "brivazo://index?url=" + URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			uri = url;
		}

		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text holds both the plain link and the wrapped link.
		String content = "查数据库链接  " + url + "   广点通链接" + uri;

		if (cmb != null) {
			if (!TextUtils.isEmpty(uri)){
				Toast.makeText(context, "链接已复制到剪贴板", Toast.LENGTH_LONG).show();
			}
			ClipData clipData = ClipData.newPlainText("share_text", content);
			cmb.setPrimaryClip(clipData);
		}
	}

	/**
	 * Picks a web prefix by exact match of the app's package name against two names, and returns
	 * an empty string for any other package.
	 */
	public static class WebPrefix {
		public static String getWebPrefix(Context context) {
			String packageName = context.getPackageName();
			String isMGJ = "com.brivazo";
			String prefix = "";
			if (isMGJ.equals(packageName)) {
				prefix = "mgjweb";
			} else if ("com.brivazo.littlestore".equals(packageName)) {
				prefix = "xdweb";
			}
			return prefix;
		}
	}
}
