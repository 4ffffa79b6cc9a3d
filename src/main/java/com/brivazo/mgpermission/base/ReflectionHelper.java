/*
 * Lazily created singleton that finds methods by name and parameter types, including private ones,
 * and invokes them. Both findMethod overloads search from a starting class up its superclass
 * chain, make the first match accessible and return it. invokeInstance starts from the receiver's
 * runtime class. invokeStatic loads a class by name and calls with a null receiver.
 */
package com.brivazo.mgpermission.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionHelper {

    private ReflectionHelper() {

    }

    public static ReflectionHelper getInstance() {
        return Holder.instance;
    }

    public Object invokeInstance(String methodName, Object obj, Class[] paramTypes, Object[] params)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // obj is typed Object here, so the receiver overload is chosen and the search starts at
        // obj.getClass().
        Method method = findMethod(obj, methodName, paramTypes);
        return method.invoke(obj, params);
    }

    public Object invokeStatic(String className, String method, Class[] paramTypes, Object[] params)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class classType = Class.forName(className);
        Method m = findMethod(classType, method, paramTypes);
        return m.invoke(null, params);
    }

    /**
     * 查找方法
     */
    public Method findMethod(Object obj, String methodName, Class<?>... params) throws NoSuchMethodException {
        // Each superclass that lacks the method prints a stack trace before the search moves up.
        // When the chain ends without a match, NoSuchMethodException is thrown.
        for (Class clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, params);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(params) + " not found in " + obj.getClass());
    }

    /**
     * 查找方法
     */
    public Method findMethod(Class clz, String methodName, Class<?>... params) throws NoSuchMethodException {
        for (Class clazz = clz; clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, params);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(params) + " not found in " + clz);
    }

    /**
     * The JVM initialises this holder on the first getInstance call, creating the single instance
     * then.
     */
    static class Holder {

        final static ReflectionHelper instance = new ReflectionHelper();
    }
}
