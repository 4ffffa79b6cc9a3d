package com.bellano.app;

import android.content.Context;

import com.ixronex.utils.ApplicationContextGetter;

/** The app's context, for code that has none at hand. */
public class AppHolder {
    public static Context appContext = ApplicationContextGetter.instance().get();
}
