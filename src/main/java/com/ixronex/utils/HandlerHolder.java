/*
 * Returns whatever AppGlobals.getMainHandler gives, adding no logic.
 */
package com.ixronex.utils;

import android.os.Handler;

/**
 * @Deprecated use AppGlobals.getMainHandler()
 */
@Deprecated
public class HandlerHolder {
    public static Handler getHandler() {
        return AppGlobals.getMainHandler();
    }
}
