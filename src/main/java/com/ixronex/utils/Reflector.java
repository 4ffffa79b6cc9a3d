/*
 * Reflection helper that finds fields and methods by walking from a class up through its
 * superclasses, makes each match accessible, and then reads or invokes it. One shared instance is
 * used.
 */
package com.ixronex.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class Reflector {

    private Reflector() {

    }

    /**
     * The instance is created when the holder class is first initialized, which the JVM does
     * lazily and in a thread-safe way.
     */
    public static Reflector getInstance() {

        return SingletonHolder.instance;
    }

    static class SingletonHolder {

        static final Reflector instance = new Reflector();
    }

    /**
     * The lookup uses the receiver's runtime class chain. Exceptions thrown by the target method
     * reach the caller wrapped in InvocationTargetException.
     */
    public Object invokeMethod(String methodName, Object receiver, Class[] parameterTypes,
                               Object[] parameterValues) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {

        Method method = findMethod(receiver, methodName, parameterTypes);

        return method.invoke(receiver, parameterValues);
    }

    /**
     * Loads the class by name and invokes with a null receiver, so the method found must be
     * static.
     */
    public Object invokeStaticMethod(String type, String methodName, Class[] parameterTypes, Object[] parameterValues)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        Method method = findMethodInClass(Class.forName(type), methodName, parameterTypes);

        return method.invoke(null, parameterValues);
    }

    public Object getFieldValue(Object receiver, String fieldname) throws IllegalAccessException, NoSuchFieldException {

        Field field = findField(receiver, fieldname);

        return field.get(receiver);
    }

    /**
     * The first class declaring the name wins. If B extends A and both declare x, B's field is
     * returned. The search stops with an exception once Object has been checked.
     */
    public Field findField(Object instance, String name) throws NoSuchFieldException {

        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {

            try {
                Field field = clazz.getDeclaredField(name);

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field;
            } catch (NoSuchFieldException e) {
                // continue with the superclass
            }
        }

        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    /**
     * getDeclaredMethod needs exact parameter types, with no widening or boxing, so int.class does
     * not match a method taking Integer. Each class that lacks the method prints a stack trace
     * before the walk moves on to its superclass.
     */
    public Method findMethod(Object instance, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException {

        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {

            try {

                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);

                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) + " not found in "
                + instance.getClass());
    }

    /**
     * Same walk as findMethod, but it starts from the given class rather than an instance's class.
     * This allows static lookups without an object.
     */
    public Method findMethodInClass(Class clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {

        for (Class<?> cl = clazz; cl != null; cl = cl.getSuperclass()) {

            try {

                Method method = cl.getDeclaredMethod(methodName, parameterTypes);

                if (!method.isAccessible()) {

                    method.setAccessible(true);
                }

                return method;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) + " not found in "
                + clazz);
    }
}
