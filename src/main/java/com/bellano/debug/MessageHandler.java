package com.bellano.debug;

import android.content.Context;
import android.widget.Toast;

/**
 * A debug message handler, registered in HandlerRegistry under its key; its static methods make
 * the toasts that show messages to the user.
 */
public abstract class MessageHandler {

    public abstract String getKey();

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeTextRes(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return makeTextRes(context, resId, duration);
    }
}
