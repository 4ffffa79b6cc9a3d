/*
 * Reads and writes single long values in a named private SharedPreferences file; putLong uses
 * commit, so it writes synchronously and returns whether the write succeeded.
 */
package com.brivazo.videoplayer.control;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	public static boolean putLong(Context context, String spName, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		return sp.edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String spName, String key, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}
}
