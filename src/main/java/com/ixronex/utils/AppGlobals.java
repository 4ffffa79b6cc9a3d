package com.ixronex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class AppGlobals {

    private static Gson gson;
    private static Handler mainHandler;
    private static Map<String, Object> cache = new HashMap<>();

    /** Set by a debug build: debug-only checks then throw instead of logging. */
    public static boolean isDebug;

    /**
     * Get preconfigured gson instance.
     *
     * @return Gson instance.
     */
    public static Gson getGson() {
        // Built lazily. The second null check inside the lock stops two threads that both saw null
        // from each building an instance.
        if (gson == null) {
            synchronized (Gson.class) {
                if (gson == null) {
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                }
            }
        }
        return gson;
    }

    /**
     * Get handler bind to main looper.
     *
     * @return handler.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (Handler.class) {
                if (mainHandler == null) {
                    // Bound to the main looper, so posted work runs on the UI thread whichever
                    // thread first called this.
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Get application context.
     *
     * @return application context
     */
    public static Context getContext() {
        return ApplicationContextGetter.instance().get();
    }

    /**
     * Get Memory cache.
     *
     * @return cache.
     */
    public static Map<String, Object> getCache() {
        // Every caller gets the same shared map. It is not synchronized.
        return cache;
    }
}
