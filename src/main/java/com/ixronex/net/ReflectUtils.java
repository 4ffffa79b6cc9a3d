/*
 * Calls static methods by class name and method name through reflection. invokeStatic looks up a
 * method declared on the named class, makes it accessible and invokes it, letting reflection
 * exceptions propagate. invokeStaticQuietly wraps it, logs any exception at debug level and
 * returns null instead.
 */
package com.ixronex.net;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * 反射调用静态方法，出错时返回 null.
     * @param className 类名,静态方法的调用不需要创建对象
     * @param methodName 执行的方法名
     * @param paramsTypeClazzList 参数类型列表
     * @param args 参数列表
     * @return 反射调用返回结果
     */
    public static Object invokeStaticQuietly(String className, String methodName, Class<?>[] paramsTypeClazzList,
            Object... args) {
        // Null names return null without logging, the same result a failed call gives.
        if (className == null || methodName == null) {
            return null;
        }

        try {
            return invokeStatic(className, methodName, paramsTypeClazzList, args);
        } catch (Exception e) {
            Log.d("ReflectUtils", "invokeStaticMethod error", e);
        }

        return null;
    }

    /**
     * 反射调用静态方法.
     * @param className 类名,静态方法的调用不需要创建对象
     * @param methodName 执行的方法名
     * @param paramsTypeClazzList 参数类型列表
     * @param args 参数列表
     * @return 反射调用返回结果
     */
    public static Object invokeStatic(String className, String methodName, Class<?>[] paramsTypeClazzList,
            Object... args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        if (className == null || methodName == null) {
            return null;
        }

        // Unknown class names throw ClassNotFoundException. getDeclaredMethod matches only methods
        // declared on this class itself, not inherited ones, and throws NoSuchMethodException when
        // nothing matches.
        Class<?> receiver = Class.forName(className);

        Method m;
        if (paramsTypeClazzList != null) {
            m = receiver.getDeclaredMethod(methodName, paramsTypeClazzList);
        } else {
            m = receiver.getDeclaredMethod(methodName);
        }

        Object ret = null;

        if (m != null) {
            // Allows private static methods to be called as well.
            m.setAccessible(true);
            if (args != null) {
                // Method.invoke ignores its first argument for static methods, so passing the
                // Class object has no effect there. Exceptions thrown by the target arrive wrapped
                // in InvocationTargetException.
                ret = m.invoke(receiver, args);
            } else {
                ret = m.invoke(receiver);
            }
        }

        return ret;
    }
}
