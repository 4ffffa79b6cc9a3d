package com.tencent.mars;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for Tencent Mars' entry class (com.tencent.mars.Mars of the Mars SDK, not served on
 * Maven Central; its native STN long link cannot be had). init and onCreate load nothing and
 * connect nowhere, so the MWCS client and its Mars transport run with their link down.
 */
public class Mars {

    public static void init(Context context, Handler handler) {
    }

    public static void onCreate(boolean first) {
    }
}
