/*
 * Builds, once per class, name-indexed tables of callable methods and property getters and
 * setters, and invokes a chosen method reflectively. annotated reads the JSMethod and JSField
 * markers, while plain reads every public instance method plus bean-style accessor names; each
 * keeps its result in its own class-keyed map so later lookups reuse it. call picks one overload
 * from a candidate list by argument count, then runs every argument through coerce to fit the
 * parameter types before invoking. analyseNodes only fills the annotated cache early.
 */
package com.brivazo.jscore.core;

import org.mozilla.javascript.ScriptRuntime;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds and caches, per class, the members JS may reach: for a {@link JavaObjectWrap} its
 * {@link JSMethod} and {@link JSField} methods, for any other object its public methods and bean
 * properties. Also fits JS arguments to parameter types and makes the call.
 */
public final class Analysis {

    /**
     * The lookup tables of one class, filled during analysis; the shown callers only read them
     * afterwards.
     */
    static final class Members {
        /**
         * Maps a method name to every overload with that name, in the order getMethods returned
         * them.
         */
        final Map<String, List<Method>> methods = new HashMap<>();
        /**
         * Maps a property name to the method that reads it; a later method for the same name
         * replaces an earlier one.
         */
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
    }

    /**
     * Kept as separate caches because one class may be analysed both ways and the two tables
     * differ.
     */
    private static final Map<Class<?>, Members> ANNOTATED = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Members> PLAIN = new ConcurrentHashMap<>();

    private Analysis() {
    }

    /**
     * Analyses ahead of time the classes each module names in a class annotation with a
     * classes() member, so the first page does not pay for it.
     */
    public static void analyseNodes(List<?> modules) {
        for (Object module : modules) {
            for (Annotation annotation : module.getClass().getAnnotations()) {
                try {
                    // An annotation without a no-argument classes() member throws
                    // NoSuchMethodException, and one returning something other than a Class array
                    // fails the cast; both are skipped.
                    Method classes = annotation.annotationType().getMethod("classes");
                    for (Class<?> c : (Class<?>[]) classes.invoke(annotation)) {
                        annotated(c);
                    }
                } catch (ReflectiveOperationException | ClassCastException notAList) {
                    // an annotation without a class list
                }
            }
        }
    }

    static Members annotated(Class<?> type) {
        Members members = ANNOTATED.get(type);
        if (members == null) {
            members = new Members();
            // getMethods lists public methods only, inherited ones included, so a marked method
            // that is not public is never found.
            for (Method m : type.getMethods()) {
                if (m.isAnnotationPresent(JSMethod.class)) {
                    add(members.methods, m.getName(), m);
                }
                // A method can carry both markers and then appears as both a method and an
                // accessor; field() names the JS property, not the Java method.
                JSField field = m.getAnnotation(JSField.class);
                if (field != null) {
                    (field.method() == JSField.Method.Get ? members.getters : members.setters).put(field.field(), m);
                }
            }
            ANNOTATED.put(type, members);
        }
        return members;
    }

    static Members plain(Class<?> type) {
        Members members = PLAIN.get(type);
        if (members == null) {
            members = new Members();
            for (Method m : type.getMethods()) {
                // Leaves out methods declared on Object, such as hashCode, and static methods.
                if (m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                String name = m.getName();
                // Every other method is callable by name, accessors included, so getName also
                // stays reachable as a method.
                add(members.methods, name, m);
                int params = m.getParameterTypes().length;
                // The length checks skip bare get, is and set; for example, getURL gives property
                // uRL, and a void getX is not a getter.
                if (params == 0 && m.getReturnType() != void.class && name.length() > 3 && name.startsWith("get")) {
                    members.getters.put(bean(name.substring(3)), m);
                } else if (params == 0 && m.getReturnType() == boolean.class && name.length() > 2 && name.startsWith("is")) {
                    members.getters.put(bean(name.substring(2)), m);
                } else if (params == 1 && name.length() > 3 && name.startsWith("set")) {
                    members.setters.put(bean(name.substring(3)), m);
                }
            }
            PLAIN.put(type, members);
        }
        return members;
    }

    private static String bean(String name) {
        // Lowers only the first character; callers always pass a non-empty rest because of their
        // length checks.
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static void add(Map<String, List<Method>> methods, String name, Method m) {
        List<Method> list = methods.get(name);
        if (list == null) {
            list = new ArrayList<>();
            methods.put(name, list);
        }
        list.add(m);
    }

    /**
     * Calls the candidate whose parameter count matches; otherwise the one that takes the most
     * arguments given, missing ones passed as null, 0 or false.
     */
    static Object call(Object target, List<Method> candidates, Object... args) {
        if (args == null) {
            args = new Object[0];
        }
        Method best = null;
        // The first candidate with an exact count or a varargs signature wins at once; otherwise
        // the nearest count wins, with the earlier candidate kept on a tie. For example, args (a,
        // b) against f(x) and f(x,y,z) are both one off, so f(x) runs and b is dropped.
        for (Method m : candidates) {
            int count = m.getParameterTypes().length;
            if (count == args.length || m.isVarArgs()) {
                best = m;
                break;
            }
            if (best == null || Math.abs(count - args.length) < Math.abs(best.getParameterTypes().length - args.length)) {
                best = m;
            }
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] actual = new Object[types.length];
        // For varargs, the last parameter gets an array of the remaining arguments; for example,
        // m(String, int...) called with ("a", 1, 2) gives plain 1 and a two-element int array.
        int plain = best.isVarArgs() ? types.length - 1 : types.length;
        for (int i = 0; i < plain; i++) {
            // Missing trailing arguments become null, which coerce turns into false or zero for
            // primitives; arguments beyond the parameter count are ignored.
            actual[i] = coerce(i < args.length ? args[i] : null, types[i]);
        }
        if (best.isVarArgs()) {
            Class<?> item = types[plain].getComponentType();
            Object rest = java.lang.reflect.Array.newInstance(item, Math.max(0, args.length - plain));
            for (int i = plain; i < args.length; i++) {
                java.lang.reflect.Array.set(rest, i - plain, coerce(args[i], item));
            }
            actual[plain] = rest;
        }
        try {
            // This is needed when a public method is declared in a non-public class, which
            // reflection otherwise refuses to invoke.
            best.setAccessible(true);
            return best.invoke(target, actual);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unchecked exceptions from the method propagate unchanged; checked exceptions and
            // errors are wrapped in a RuntimeException.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Fits a value from JS to a parameter type, as JS would convert it. */
    static Object coerce(Object value, Class<?> type) {
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            // Recursing with Integer 0 reaches the numeric branch, giving 0, 0L, 0.0f and so on
            // for the primitive type.
            return type == boolean.class ? Boolean.FALSE : coerce(0, type);
        }
        // For a primitive type isInstance is always false, so boxed arguments go through the
        // conversions below.
        if (type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            // Numbers use JS formatting, so 3.0 becomes "3" rather than "3.0".
            return value instanceof Number ? ScriptRuntime.toString(((Number) value).doubleValue()) : value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Number) {
                // Zero is false, an empty string is false, and any other non-number object is
                // true.
                return ((Number) value).doubleValue() != 0;
            }
            return value instanceof String ? !((String) value).isEmpty() : Boolean.TRUE;
        }
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else if (value instanceof Boolean) {
            number = (Boolean) value ? 1 : 0;
        } else if (value instanceof String) {
            // Strings are parsed as JS would parse them: "12" becomes 12.0, and a non-numeric
            // string becomes NaN, which intValue turns into 0.
            number = ScriptRuntime.toNumber(value);
        } else {
            // Values that are neither numbers, booleans nor strings pass through unchanged, for
            // invoke to accept or reject.
            return value;
        }
        // Narrowing follows Number's conversions: 3.7 becomes 3 for int, and 300 wraps to 44 for
        // byte.
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class || type == Number.class) {
            return number.doubleValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        return value;
    }
}
