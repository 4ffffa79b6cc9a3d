package com.tencent.mars;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for Tencent Mars' entry class (com.tencent.mars.Mars of the Mars SDK, not served on
 * Maven Central; its native STN long link cannot be had). init loads nothing and connects
 * nowhere, so the MWCS client runs with its link down.
 */
public class Mars {

    public static void init(Context context, Handler handler) {
    }
}
