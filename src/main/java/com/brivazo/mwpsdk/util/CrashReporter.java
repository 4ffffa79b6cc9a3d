/*
 * Lazily created singleton that forwards caught throwables to an external crash class located by
 * name, calling its sendCatchCrash method through ReflectMethod. The class is looked up once in
 * the constructor and, if that failed, again on each reportCrash until found, after which the
 * cached Class is reused. Invocation failures are logged at WARNING rather than thrown.
 */
package com.brivazo.mwpsdk.util;

import com.brivazo.mwpsdk.PlatformRegistry;

import java.util.Map;
import java.util.logging.Level;

public class CrashReporter {

    private static final PlatformRegistry.PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();

    /**
     * Each handle has a null target class, so ReflectMethod accepts the named public method
     * whatever its return type.
     */
    private final ReflectMethod<Object> getInstanceCall = new ReflectMethod<>(null, "getInstance");
    private final ReflectMethod<Object> eventCall = new ReflectMethod<>(null, "event", String.class, Map.class);
    private final ReflectMethod<Object> socketNetWorkCall = new ReflectMethod<>(null, "socketNetWork",
            String.class,
            int.class,
            long.class,
            long.class, int.class,
            int.class,
            String.class,
            String.class,
            int.class,
            String.class,
            String.class,
            Map.class);
    private final ReflectMethod<Object> netWorkCall = new ReflectMethod<>(null, "netWork",
            String.class,
            int.class,
            long.class,
            long.class,
            int.class,
            int.class,
            String.class,
            String.class,
            int.class,
            Map.class);
    private final ReflectMethod<Object> sendCatchCrashCall = new ReflectMethod<>(null, "sendCatchCrash", Throwable.class);
    private Class<?> mgacraClass;

    public static CrashReporter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * guarantees it is built once.
     */
    private static class InstanceHolder {
        private static CrashReporter instance = new CrashReporter();
    }

    private CrashReporter() {
        try {
            mgacraClass = Class.forName("com.brivazo.mgacra.MGACRA");
        } catch (Throwable e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.logFormatted(Level.WARNING, "StatisticsUtil error %s", e.getMessage());
            }
        }
    }

    public void reportCrash(Throwable throwable) {
        // time stays 0 when the constructor already found the class; otherwise it holds the
        // retry's elapsed milliseconds, which appear in the failure log.
        long time = 0;
        if (mgacraClass == null) {
            time = System.currentTimeMillis();
            mgacraClass = ClassFinder.findClass("com.brivazo.mgacra.MGACRA");
            time = System.currentTimeMillis() - time;
        }

        if (mgacraClass == null) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.logFormatted(Level.WARNING, "StatisticsUtil get com.brivazo.mgacra.MGACRA error ,time=%s", time);
            }
            return;
        }

        try {
            // The Class object is the receiver, which works only for a static method; a missing
            // method makes ReflectMethod return null without throwing.
            sendCatchCrashCall.invokeWrapped(mgacraClass, throwable);
        } catch (Throwable e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.logThrowable(Level.WARNING, "StatisticsUtil", e);
            }

        }

    }

}
