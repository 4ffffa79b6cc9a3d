/*
 * Sends the user to a given URI, or to the fixed login URI when none is given; openLogin always
 * takes the login route by passing an empty string.
 */
package com.bellano.uri;

import android.content.Context;
import android.text.TextUtils;

public class LoginRouter {
	
	public static void openLogin(Context context) {
        openUriOrLogin(context, "");
    }

    public static void openUriOrLogin(Context context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            UriNavigator.openUri(context, uri);
        } else {
            UriNavigator.openUri(context, "mgj://login");
        }
    }
}
