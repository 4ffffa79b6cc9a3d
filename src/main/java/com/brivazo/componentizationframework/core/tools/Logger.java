/*
 * Static logging front end over android.util.Log that prefixes tags and gates output with shared
 * static flags. Debug and info output needs enable, while error output also prints when forceError
 * is set. visual() sends text to the on-screen log view only when both enable and enableVisual are
 * on and the tag passes filterTag.
 */
package com.brivazo.componentizationframework.core.tools;

import android.util.Log;

import com.ixronex.utils.LogUtils;
import com.brivazo.componentizationframework.core.debug.LogViewManager;

/**
 * log util
 */

public final class Logger {
    /**
     * Every tag is prefixed, so tag "Net" is logged as "LEGO_Net".
     */
    private static final String LOG_TAG = "LEGO_";
    /**
     * Read from LogUtils.enabled once, at class initialization; only setEnable changes it
     * afterwards.
     */
    private static boolean enable = LogUtils.enabled;
    private static boolean enableVisual;
    private static boolean enableViewTree;
    private static String filterTag;

    //force print error
    private static boolean forceError = true;

    public static boolean isEnable() {
        return enable;
    }

    public static void setEnable(boolean enable) {
        Logger.enable = enable;
    }

    public static boolean isEnableVisual() {
        return enableVisual;
    }

    public static void setEnableVisual(boolean enable) {
        Logger.enableVisual = enable;
    }

    public static boolean isEnableViewTree() {
        return enableViewTree;
    }

    public static void setEnableViewTree(boolean enableViewTree) {
        Logger.enableViewTree = enableViewTree;
    }

    public static boolean isForceError() {
        return forceError;
    }

    public static void setForceError(boolean forceError) {
        Logger.forceError = forceError;
    }

    public static String getFilterTag() {
        return filterTag;
    }

    public static void setVisualFilterTag(String filterTag) {
        Logger.filterTag = filterTag;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            Log.d(LOG_TAG + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tx) {
        if (enable) {
            Log.d(LOG_TAG + tag, msg, tx);
        }
    }

    public static void i(String tag, String msg) {
        if (enable) {
            Log.i(LOG_TAG + tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tx) {
        if (enable) {
            Log.i(LOG_TAG + tag, msg, tx);
        }
    }

    public static void e(String tag, String msg) {
        // forceError defaults to true, so errors print even with enable off until
        // setForceError(false) is called.
        if (enable || forceError) {
            Log.e(LOG_TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tx) {
        if (enable || forceError) {
            Log.e(LOG_TAG + tag, msg, tx);
        }
    }

    //Show msg in the log view
    public static void visual(String tag, String msg) {
        if (enable && enableVisual) {
            // A null filter shows every tag; otherwise only an exact match of the unprefixed tag
            // is shown.
            if (filterTag == null || filterTag.equals(tag)) {
                LogViewManager.getInstance().showText(msg);
            }
        }
    }

    /**
     * nano sec / 1000000 = milli sec
     */
    public static long currentTimeMillis() {
        // Uses the monotonic nanosecond clock, not wall time, so only differences are meaningful;
        // integer division truncates, e.g. 2,500,000 ns gives 2.
        return System.nanoTime() / 1000000L;
    }

}
