/*
 * Holds a public static instance that clear resets to null; XCoreIndexPage.pageClose calls clear.
 */
package com.brivazo.web.appmate.session;

public class SessionHolder {

	public static SessionHolder instance;

	public static void clear() {
		instance = null;
	}

}
