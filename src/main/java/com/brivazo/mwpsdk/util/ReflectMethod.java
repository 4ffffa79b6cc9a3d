/*
 * Describes a public method by name and parameter types, finds it on a class given at call time,
 * and invokes it with that Class object as receiver, which suits static methods. The lookup
 * repeats on every invoke; a missing or non-public method, or one failing the optional return-type
 * check, gives null instead of an exception.
 */
package com.brivazo.mwpsdk.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectMethod<T> {
    private final Class<?> targetClass;
    private final String methodName;
    private final Class[] paramTypes;

    public ReflectMethod(Class<?> targetClass, String methodName, Class... paramTypes) {
        this.targetClass = targetClass;
        this.methodName = methodName;
        this.paramTypes = paramTypes;
    }

    private Method findMethod(Class<?> clz) {
        Method method = null;
        if (methodName != null) {
            method = lookupMethod(clz, methodName, paramTypes);
            if (method != null && targetClass != null) {
                // With a non-null targetClass the return type must be assignable to it, e.g.
                // Object accepts a String return but rejects int, since primitives are not
                // assignable to Object.
                if (!targetClass.isAssignableFrom(method.getReturnType())) {
                    method = null;
                }
            }
        }

        return method;
    }

    private static Method lookupMethod(Class<?> clz, String methodName, Class[] paramTypes) {
        try {
        Method method = clz.getMethod(methodName, paramTypes);
            if ((method.getModifiers() & Modifier.PUBLIC) != 0) {
                return method;
            }
        } catch (NoSuchMethodException e) {
            // noop
        }

        return null;
    }

    public Object invoke(Class<?> clazz, Object... args) throws InvocationTargetException {
        Object result = null;
        Method method = findMethod(clazz);
        if (method != null) {
            try {
                // Null comes back both when the method is absent and when it returns null or void.
                result = method.invoke(clazz, args);
            } catch (IllegalAccessException e) {
                // noop
            }
        }

        return result;
    }

    public Object invokeWrapped(Class<?> clazz, Object... args) {

        Object result = null;
        try {
            result = invoke(clazz, args);
        } catch (InvocationTargetException e) {

            Throwable targetException = e.getTargetException();
            // Runtime exceptions from the target propagate unchanged; checked exceptions and
            // Errors are wrapped in an AssertionError with the original as cause.
            if (targetException instanceof RuntimeException) {

                throw (RuntimeException) targetException;
            }

            AssertionError assertionError = new AssertionError("Unexpected exception");
            assertionError.initCause(targetException);
            throw assertionError;
        }

        return result;
    }
}
