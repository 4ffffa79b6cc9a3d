/*
 * Lazily creates one shared Gson instance, using double-checked locking on the Gson class.
 */
package com.brivazo.appmate.util;

import com.google.gson.Gson;

public class GsonHolder {

	private static Gson gson = null;

	public static Gson getGson() {
		if (gson == null) {
			synchronized (Gson.class) {
				if (gson == null) {
					gson = new Gson();
				}
			}
		}
		return gson;
	}

}
