/*
 * Gates logcat output behind static flags and mirrors messages to LogViewer and to a local
 * broadcast. Debug and error calls pass when enabled or debugEnabled is set, and they also reach
 * LogViewer through dispatchLog. Info calls need enabled and also broadcast. reportError and
 * reportWarn only broadcast, subject to the checks in broadcastLog.
 */
package com.ixronex.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.bellano.debug.LogViewer;

import java.util.ArrayList;
import java.util.List;

public class LogUtils {

    private static String tagPrefix = "com.brivazo";

    private static List<String> tagFilters = new ArrayList<>();

    public static boolean debugEnabled = false;
    public static boolean enabled = false;
    private static Context appContext;
    /**
     * Copied from enabled once, at class initialization, so later changes to enabled do not affect
     * broadcasting.
     */
    public static boolean broadcastEnabled = enabled;

    public static void setLogListener(LogListener pListener) {
        listener = pListener;
    }

    private static LogListener listener;

    public interface LogListener {

    }

    /**
     * The default-tag variants require enabled itself; debugEnabled alone does not let them
     * through.
     */
    public static void logDebugDefault(String msg) {
        if (enabled) {
            logDebug(tagPrefix, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled || debugEnabled) {
            dispatchLog(msg);
            Log.d(tag, msg);
        }
    }

    public static void logInfoDefault(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (enabled) {
            logInfo(tagPrefix, msg);
        }
    }

    /**
     * Broadcasts at INFO level, then writes to logcat at warning level.
     */
    public static void logInfo(String tag, String msg) {
        if (enabled) {
            broadcastLog(tag, msg, "INFO");
            Log.w(tag, msg);
        }
    }

    /**
     * 通过本地广播发送 ERROR 级别的日志。
     *
     * @param tag 日志标签
     * @param msg 日志内容
     */
    public static void reportError(String tag, String msg) {
        // Unlike the log methods, the two report methods ignore enabled and depend only on the
        // checks inside broadcastLog.
        broadcastLog(tag, msg, "ERROR");
    }

    public static void reportWarn(String tag, String msg) {
        broadcastLog(tag, msg, "WARN");
    }

    public static void logError(String tag, String msg) {
        if (enabled || debugEnabled) {
            dispatchLog(msg);
            Log.e(tag, msg);
        }
    }

    public static void logErrorDefault(String msg) {
        if (enabled) {
            logError(tagPrefix, msg);
        }
    }

    public static void logException(String tag, Exception e) {
        if (enabled) {
            Log.e(tag, e.getMessage(), e);
        }
    }

    public static void logStackTrace(Exception e) {
        if (enabled) {
            e.printStackTrace();
        }
    }

    /**
     * With no filters, every message goes to LogViewer unchanged. With filters, a message is shown
     * only when its level letter equals a filter of p or e. A p message is reformatted as
     * [时间:HH:mm:ss(p)] with its URLs and ptp fields, and an e message with its eventID and URLs.
     * Every other message is dropped.
     */
    static void dispatchLog(String msg) {
        if (tagFilters.size() != 0) {
            for (String tag : tagFilters) {
                if (LogParser.extractLevel(msg).equals(tag)) {
                    if (tag.equals("p")) {
                        String line = "[" + "时间:" + LogParser.extractTime(msg) + "(" + tag + ")]" + LogParser.extractMgjUrls(msg) +
                                "\n\t" + LogParser.extractPtpFields(msg);
                        LogViewer.log(line);
                        return;
                    } else if (tag.equals("e")) {
                        String line = "[" + "时间:" + LogParser.extractTime(msg) + "(" + tag + ")] eventID:" +
                                LogParser.extractEventId(msg) + " " + LogParser.extractMgjUrls(msg);
                        LogViewer.log(line);
                        return;
                    }
                }
            }
        } else {
            LogViewer.log(msg);
        }
    }

    /**
     * The context is fetched lazily and kept once found. A message is dropped while
     * broadcastEnabled is false, while no context is available, or when the tag, message or level
     * is empty.
     */
    private static void broadcastLog(String tag, String msg, String level) {
        if (appContext == null) {
            appContext = ApplicationContextGetter.instance().get();
        }
        if (!broadcastEnabled || appContext == null || TextUtils.isEmpty(msg) || TextUtils.isEmpty(tag) || TextUtils.isEmpty(level)) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.brivazo.broadcast.warning");
        intent.putExtra("msg", msg);
        intent.putExtra("tag", tag);
        intent.putExtra("level", level);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Passes a null throwable, so only the message is logged, and only while enabled is set.
     */
    public static void logTrace(String tag, String content) {
        LogUtils.logDebugThrowable(tag, content, null);
    }

    /**
     * @param message Message to include in the output.
     * @param t       Throwable to request a stack trace.
     */
    private static void logDebugThrowable(String tag, String message, Throwable t) {
        if (enabled) {
            Log.d(tag, message, t);
        }
    }
}
