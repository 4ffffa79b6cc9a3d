package com.ixronex.utils;

import android.app.Application;

/**
 * Gives the application context anywhere in the process, without it being handed down: it is the
 * Application that android.app.ActivityThread has started.
 */
public class ApplicationContextGetter {

    private static final ApplicationContextGetter INSTANCE = new ApplicationContextGetter();

    public static ApplicationContextGetter instance() {
        return INSTANCE;
    }

    public Application get() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
