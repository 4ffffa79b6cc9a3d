/*
 * Holds one Otto Bus, created when the class loads, and shares it through static methods: post,
 * register and unregister each pass straight to that same bus.
 */
package com.ixronex.eventbus;

import com.squareup.otto.Bus;

/**
 *  缓存EventBus的单例
 */
public class EventBusHolder {

    private static Bus bus = new Bus();

    public static Bus getBus(){
        return bus;
    }


    public static void post(Object obj) {
        getBus().post(obj);
    }

    public static void register(Object obj) {
        getBus().register(obj);
    }

    public static void unregister(Object obj) {
        getBus().unregister(obj);
    }
}
