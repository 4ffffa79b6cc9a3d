package com.tencent.mars;

/**
 * Stand-in for Tencent Mars' app events (com.tencent.mars.BaseEvent, not served; native). With no
 * long link there is nothing to tell, so the events are dropped.
 */
public class BaseEvent {

    public static void onForeground(boolean foreground) {
    }

    public static void onNetworkChange() {
    }
}
