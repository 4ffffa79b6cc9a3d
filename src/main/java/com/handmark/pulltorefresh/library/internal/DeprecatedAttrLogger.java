/*
 * Writes a warning to the Android log under the "PullToRefresh" tag that names a deprecated
 * attribute and the attribute that replaces it.
 */
package com.handmark.pulltorefresh.library.internal;

import android.util.Log;

public class DeprecatedAttrLogger {	
	public static void logDeprecatedAttr(String oldAttr, String newAttr) {
		Log.w("PullToRefresh",
				"You're using the deprecated " + oldAttr + " attr, please switch over to " +
				newAttr);
	}
}
