package com.brivazo.commanager;

import android.util.Log;

/**
 * commanager's log, under the caller's tag.
 */
class MGJComLog {

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
