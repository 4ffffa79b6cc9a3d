package com.brivazo.hdp.framework.debug;

import android.content.Context;
import android.webkit.ConsoleMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The web container's debug log: load errors, container events (UA, cookies) and the pages'
 * console messages, newest last, kept in memory for HDPEagleViewerAct. getInstance() is null until
 * someone has made it with a context.
 */
public class HDPEagleMonitor {

    /** Tells the screen to name the kernel in use on a volume key press. */
    public static boolean sEnableCoreHint = false;

    private static final int MAX_RECORDS = 200;
    private static HDPEagleMonitor sInstance;

    private final LinkedList<String> mRecords = new LinkedList<String>();

    public static synchronized HDPEagleMonitor getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new HDPEagleMonitor();
        }
        return sInstance;
    }

    public static synchronized HDPEagleMonitor getInstance() {
        return sInstance;
    }

    public void logError(String url, String type, String message) {
        add("ERROR " + type + " " + url + ": " + message);
    }

    public void logEvent(String name, String value, boolean success) {
        add((success ? "EVENT " : "EVENT FAILED ") + name + ": " + value);
    }

    public void logJSConsole(ConsoleMessage message) {
        add("CONSOLE " + message.messageLevel() + " " + message.sourceId() + ":" + message.lineNumber()
                + " " + message.message());
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<String>(mRecords);
    }

    private synchronized void add(String record) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        mRecords.add(time + " " + record);
        if (mRecords.size() > MAX_RECORDS) {
            mRecords.removeFirst();
        }
    }
}
