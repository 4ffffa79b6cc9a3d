package com.ixronex.eventbus;

import com.squareup.a.b_2;

/**
 *  缓存EventBus的单例
 */
public class EventBusHolder {

    /**
     * One bus instance for the whole process; post and register both go through it.
     */
    private static b_2 bus = new b_2();

    public static b_2 getBus(){
        return bus;
    }


    public static void post(Object obj) {
        getBus().a(obj);
    }

    public static void register(Object obj) {
        getBus().b(obj);
    }
}
