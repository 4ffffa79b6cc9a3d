/*
 * Resolves a class by name, trying Class.forName, then the current thread's context class loader,
 * then the loader that loaded ClassFinder; only when all three fail is a warning logged through
 * UrlUtil's logger and null returned.
 */
package com.brivazo.mwpsdk.util;

import java.util.logging.Level;

public class ClassFinder {

    public static Class<?> findClass(String clzName) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(clzName);
        } catch (ClassNotFoundException e) {
            try {
                clazz = Thread.currentThread().getContextClassLoader().loadClass(clzName);
            } catch (ClassNotFoundException e1) {
                try {
                    clazz = ClassFinder.class.getClassLoader().loadClass(clzName);
                } catch (ClassNotFoundException e2) {
                    UrlUtil.logger.logThrowable(Level.WARNING, "Can't getClass:" + clzName, e2);
                }

            }
        }
        return clazz;
    }

}
