/*
 * Presents a Java object to Rhino as a scriptable object whose reads, writes and presence checks
 * fall through to that object's members. A read first checks properties JS has stored on the host
 * itself, then a wrapped object's fields and methods or a plain object's getters and methods. A
 * write first tries the Java setter and stores on the host only when none takes the value. Methods
 * come back as MethodFunction objects made once per name and kept, and GlobalScope applies the
 * same lookup to a runtime's global object.
 */
package com.brivazo.jscore.core;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JS object standing for a Java object: its members are the object's JS methods and
 * properties (see {@link Analysis}); anything else JS assigns is kept on the JS object itself.
 */
class JavaHost extends ScriptableObject {
    /**
     * Converts every value crossing between Java and JS, in both directions.
     */
    final JSRuntime runtime;
    /**
     * JSRuntime.toJavaValue hands this object back whenever the host returns to Java.
     */
    final Object target;
    /**
     * Holds one MethodFunction per member name, created on first read.
     */
    private final Map<String, Object> functions = new HashMap<>();

    JavaHost(JSRuntime runtime, Object target, Scriptable scope) {
        this.runtime = runtime;
        this.target = target;
        // With a null scope the host gets neither a parent scope nor a prototype, so inherited
        // members such as toString are not found.
        if (scope != null) {
            setParentScope(scope);
            setPrototype(ScriptableObject.getObjectPrototype(scope));
        }
    }

    @Override
    public String getClassName() {
        return target.getClass().getSimpleName();
    }

    @Override
    public Object get(String name, Scriptable start) {
        // Own properties win, so once a name has been stored on the host, for example because no
        // setter took it, later reads return that value instead of the Java member.
        Object own = super.get(name, start);
        return own != NOT_FOUND ? own : member(runtime, target, name, functions, this);
    }

    @Override
    public boolean has(String name, Scriptable start) {
        // Lets the in operator and name lookups see Java members that were never stored on the
        // host.
        return super.has(name, start) || hasMember(target, name);
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        // Writes reach Java first; only a name that no Java setter accepts becomes an own
        // property.
        if (!setMember(runtime, target, name, value)) {
            super.put(name, start, value);
        }
    }

    static boolean hasMember(Object target, String name) {
        if (target instanceof JavaObjectWrap) {
            return ((JavaObjectWrap) target).hasField(name) || ((JavaObjectWrap) target).hasMethod(name);
        }
        Analysis.Members members = Analysis.plain(target.getClass());
        return members.getters.containsKey(name) || members.methods.containsKey(name);
    }

    static Object member(JSRuntime runtime, Object target, String name, Map<String, Object> functions,
                         Scriptable scope) {
        if (target instanceof JavaObjectWrap) {
            JavaObjectWrap wrap = (JavaObjectWrap) target;
            if (wrap.hasField(name)) {
                // Fields and getters are called again on every read, and their values are
                // converted for JS each time.
                return runtime.toJS(wrap.getField(name));
            }
            if (!wrap.hasMethod(name)) {
                // Returning NOT_FOUND lets Rhino continue along the prototype chain or yield
                // undefined.
                return NOT_FOUND;
            }
        } else {
            Analysis.Members members = Analysis.plain(target.getClass());
            Method getter = members.getters.get(name);
            if (getter != null) {
                return runtime.toJS(Analysis.call(target, Collections.singletonList(getter)));
            }
            if (!members.methods.containsKey(name)) {
                return NOT_FOUND;
            }
        }
        // Only methods reach this point; caching by name keeps obj.f === obj.f true across reads.
        Object function = functions.get(name);
        if (function == null) {
            function = new MethodFunction(runtime, target, name, scope);
            functions.put(name, function);
        }
        return function;
    }

    static boolean setMember(JSRuntime runtime, Object target, String name, Object value) {
        if (target instanceof JavaObjectWrap) {
            // The result of setField decides whether the value was taken; false leaves the value
            // to be stored on the JS object.
            return ((JavaObjectWrap) target).setField(name, runtime.toJava(value));
        }
        Method setter = Analysis.plain(target.getClass()).setters.get(name);
        if (setter == null) {
            return false;
        }
        // The value arrives as toJava output, with numbers as Float, and coerce fits it to the
        // setter's parameter; for example, JS 2 reaches an int setter as 2.
        Analysis.call(target, Collections.singletonList(setter), runtime.toJava(value));
        return true;
    }

    /** A method of a Java object as a JS function; called with new, it makes a new object. */
    static final class MethodFunction extends BaseFunction {
        private final JSRuntime runtime;
        private final Object target;
        private final String name;

        MethodFunction(JSRuntime runtime, Object target, String name, Scriptable scope) {
            this.runtime = runtime;
            this.target = target;
            this.name = name;
            // Gives the function Function.prototype and the scope as its parent, so call, apply
            // and bind work on it.
            ScriptRuntime.setFunctionProtoAndParent(this, scope);
        }

        @Override
        public String getFunctionName() {
            return name;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // thisObj is ignored: the call always goes to the Java object captured at creation,
            // even when the function is copied onto another JS object.
            Object[] javaArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                javaArgs[i] = runtime.toJava(args[i]);
            }
            Object result;
            if (target instanceof JavaObjectWrap) {
                result = ((JavaObjectWrap) target).invoke(name, javaArgs);
            } else {
                // member only creates this function for names in the methods table, so the list
                // exists here; Analysis.call chooses the overload.
                List<Method> candidates = Analysis.plain(target.getClass()).methods.get(name);
                result = Analysis.call(target, candidates, javaArgs);
            }
            return runtime.toJS(result);
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            // new works only when the converted result is already a JS object, such as a host or a
            // converted Map or List; a string, number or null result throws a TypeError.
            Object result = call(cx, scope, null, args);
            if (result instanceof Scriptable) {
                return (Scriptable) result;
            }
            throw ScriptRuntime.typeError(name + " is not a constructor");
        }
    }

    /**
     * The global scope of a runtime: the standard JS objects, whatever scripts define, and the
     * members of the context's global object.
     */
    static final class GlobalScope extends ScriptableObject {
        private final JSRuntime runtime;
        private final Object global;
        private final Map<String, Object> functions = new HashMap<>();

        GlobalScope(JSRuntime runtime, Object global) {
            this.runtime = runtime;
            this.global = global;
        }

        @Override
        public String getClassName() {
            return "global";
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object own = super.get(name, start);
            // Standard objects and anything scripts define take precedence over the global
            // object's members; with no global object this behaves as an ordinary scope.
            if (own != NOT_FOUND || global == null) {
                return own;
            }
            return member(runtime, global, name, functions, this);
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return super.has(name, start) || (global != null && hasMember(global, name));
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            // An assignment that the global object's setter accepts is not kept on the scope; any
            // other assignment becomes an ordinary global.
            if (global == null || !setMember(runtime, global, name, value)) {
                super.put(name, start, value);
            }
        }
    }
}
