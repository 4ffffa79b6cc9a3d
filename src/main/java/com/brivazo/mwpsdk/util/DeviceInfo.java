/*
 * Builds a device tag from model, SDK level and screen width in pixels.
 */
package com.brivazo.mwpsdk.util;

import android.os.Build;

public class DeviceInfo {

	public static int getScreenWidth() {
		int width = -1;
		try {
			width = ContextHolder.getContext().getResources().getDisplayMetrics().widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return width;
	}

	public static String getDeviceTag(String defaultWidthTag) {
		String model = Build.MODEL;
		int sdk = Build.VERSION.SDK_INT;
		// Width falls back to defaultWidthTag when getScreenWidth returns -1 or 0; e.g. model X1,
		// SDK 30, width 1080 gives X1@30@1080.
		int screenWidth = getScreenWidth();
		String width = screenWidth > 0 ? String.valueOf(screenWidth) : defaultWidthTag;
		return model + "@" + sdk + "@" + width;
	}
}
