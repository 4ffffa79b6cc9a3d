/*
 * Turns a URL into a QR code bitmap, preferring a short link from ShareApi and falling back to the
 * original URL when the request fails or takes longer than two seconds. A timer posted on the main
 * handler races the short-link callback, and an AtomicBoolean lets only the first of them start QR
 * generation, so generation starts at most once per call.
 */
package com.brivazo.base.utils.social;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.base.api.ShareApi;
import com.brivazo.base.data.share.MwpShortLinkData;
import com.brivazo.base.utils.UrlUtils;
import com.brivazo.mgshare.QrCodeUtils;
import com.brivazo.mgshare.QrCodeUtils.BitmapCallback;
import com.brivazo.mwpsdk.api.CallbackList.IRemoteCompletedCallback;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public class ShortLinkHelper {
	public static void shortenUrl(String url, BitmapCallback callback) {
		// Default QR side of 107 dp, converted to pixels for the current screen.
		int size = ScreenUtils.getInstance().dpToPx(107.0F);
		shortenUrl(url, size, callback);
	}

	public static void shortenUrl(String url, final int size, final BitmapCallback callback) {
		// A null URL becomes empty so the fallback paths and appendParam always get a string.
		if (url == null) {
			url = "";
		}

		final AtomicBoolean called = new AtomicBoolean();

		// The timeout and failure paths encode this URL without the popself parameter; only the
		// shortening request carries it.
		final String originalUrl = url;
		// If the short link does not arrive within 2 seconds, the QR code is built from the original url
		Runnable timeoutTask = new Runnable() {
			@Override
			public void run() {
				if (called.compareAndSet(false, true)) {
					QrCodeUtils.generateQrCodeAsync(String.valueOf(size), originalUrl, callback);
				}
			}
		};
		// Posted before the request is sent and never removed, so after the short link wins it
		// still runs but finds called already set.
		AppGlobals.getMainHandler().postDelayed(timeoutTask, 2000);

		url = UrlUtils.appendParam(url, "popself", "1");
		IRemoteCompletedCallback<MwpShortLinkData> shortLinkCallback = new IRemoteCompletedCallback<MwpShortLinkData>() {
			@Override
			public void onCompleted(IRemoteContext context, IRemoteResponse<MwpShortLinkData> responseData) {
				if (called.compareAndSet(false, true)) {
					String shortUrl = originalUrl;
					if (responseData != null && responseData.isApiSuccess()) {
						shortUrl = responseData.getData().getShortUrl();
					}
					QrCodeUtils.generateQrCodeAsync(String.valueOf(size), shortUrl, callback);
				}
			}
		};
		ShareApi.getShortLink(url, shortLinkCallback);
	}

}
