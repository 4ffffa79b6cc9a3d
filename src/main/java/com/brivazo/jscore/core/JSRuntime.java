package com.brivazo.jscore.core;

import com.brivazo.jscore.adapter.IElement;
import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.thread.LoopThread;
import com.brivazo.jscore.thread.ThreadTimer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One JS runtime, run by Rhino on its JS thread. Its global scope is the context's global object;
 * it keeps the page's elements by native target and converts values between Java and JS.
 * Everything but the constructor runs on the JS thread.
 */
public class JSRuntime {
    static final String RUNTIME_KEY = "com.brivazo.jscore.runtime";
    private static final Map<Long, JSRuntime> RUNTIMES = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_HANDLE = new AtomicLong();

    private final JSContext context;
    private final ExceptionHandler handler;
    private final ThreadTimer timer = new ThreadTimer();
    private final long handle = LAST_HANDLE.incrementAndGet();
    private final Map<Integer, Scriptable> elements = new HashMap<>();
    private final Map<Integer, Integer> parents = new HashMap<>();
    private final Map<Object, Scriptable> hosts = new IdentityHashMap<>();
    /** The JS objects of the latest events, by their native target. */
    private final Map<Integer, Scriptable> events = new LinkedHashMap<Integer, Scriptable>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Scriptable> eldest) {
            return size() > 64;
        }
    };
    private int lastElement;
    private int lastEvent;
    private JavaHost.GlobalScope scope;
    private boolean debug;

    public JSRuntime(JSContext context, ExceptionHandler handler) {
        this.context = context;
        this.handler = handler;
        RUNTIMES.put(handle, this);
    }

    /** The runtime that owns scope, or null for a scope made outside a runtime. */
    public static JSRuntime of(Scriptable scope) {
        return scope == null ? null : (JSRuntime) ScriptableObject.getTopScopeValue(scope, RUNTIME_KEY);
    }

    /** The runtime with the given native handle, or null once it has quit. */
    public static JSRuntime fromHandle(long handle) {
        return RUNTIMES.get(handle);
    }

    /** Sets up the global scope and the timers; runs first on the JS thread. */
    void start() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        cx.setGeneratingDebug(debug);
        scope = new JavaHost.GlobalScope(this, context.getGlobalObject());
        cx.initStandardObjects(scope);
        scope.associateValue(RUNTIME_KEY, this);
        scope.defineProperty("window", scope, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
        if (Thread.currentThread() instanceof LoopThread) {
            LoopThread.currentThread().addTimer(timer);
        }
    }

    /** Stops the timers and leaves the engine; runs last on the JS thread. */
    void quit() {
        if (Thread.currentThread() instanceof LoopThread) {
            LoopThread.currentThread().removeTimer(timer);
        }
        RUNTIMES.remove(handle);
        elements.clear();
        hosts.clear();
        if (scope != null) {
            scope = null;
            Context.exit();
        }
    }

    /**
     * Runs a script and returns its value as text ("undefined" for none), or null when it threw;
     * the error goes to the exception handler.
     */
    public String runScript(String script) {
        if (scope == null) {
            return null;
        }
        Context cx = Context.enter();
        try {
            Object result = cx.evaluateString(scope, script, "script", 1, null);
            return Context.toString(result);
        } catch (RuntimeException e) {
            report(e);
            return null;
        } finally {
            Context.exit();
        }
    }

    /** Makes the public methods and bean properties of object visible to JS as a global. */
    public void addJavascriptInterface(Object object, String name) {
        if (scope != null) {
            scope.put(name, scope, toJS(object));
        }
    }

    public ThreadTimer getTimer() {
        return timer;
    }

    /** The handle the native element calls name this runtime by. */
    public long getNativeJSRuntime() {
        return handle;
    }

    public void setDebugEnable(boolean debug) {
        this.debug = debug;
    }

    /** Gives the element a JS object and returns its native target. */
    public int bindElement(IElement element) {
        int target = ++lastElement;
        elements.put(target, host(element));
        return target;
    }

    /** Records that the child element sits under the parent element. */
    public void attachElement(int parent, int child) {
        if (elements.containsKey(child)) {
            parents.put(child, parent);
        }
    }

    /** The native target of the element the child was last attached under, or 0. */
    public int getParentElement(int child) {
        Integer parent = parents.get(child);
        return parent == null ? 0 : parent;
    }

    public Scriptable getElement(int target) {
        return elements.get(target);
    }

    void report(Throwable e) {
        String message;
        if (e instanceof RhinoException) {
            RhinoException re = (RhinoException) e;
            message = "Error running script " + re.sourceName() + " Error: " + re.details()
                    + " StackTrace: " + re.getScriptStackTrace();
        } else {
            message = e.toString();
        }
        if (handler != null) {
            handler.caughtException(new JSException(message));
        }
    }

    private Scriptable host(Object object) {
        if (object instanceof JavaObjectWrap) {
            JavaObjectWrap wrap = (JavaObjectWrap) object;
            if (wrap.jsPeer == null) {
                wrap.jsPeer = new JavaHost(this, object, scope);
            }
            return wrap.jsPeer;
        }
        Scriptable host = hosts.get(object);
        if (host == null) {
            host = new JavaHost(this, object, scope);
            hosts.put(object, host);
        }
        return host;
    }

    /** Converts a Java value for JS. */
    Object toJS(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Scriptable) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof JSFunction) {
            return ((JSFunction) value).getFunction();
        }
        if (value instanceof JSTargetObject) {
            return ((JSTargetObject) value).getThis(scope);
        }
        if (value instanceof IElement) {
            IElement element = (IElement) value;
            if (element.getNativeTarget() == 0 || !elements.containsKey(element.getNativeTarget())) {
                element.setNativeTarget(bindElement(element));
            }
            return elements.get(element.getNativeTarget());
        }
        Context cx = Context.enter();
        try {
            if (value instanceof JSEvent) {
                JSEvent event = (JSEvent) value;
                Scriptable held = events.get(event.getNativeTarget());
                if (held != null) {
                    return held;
                }
                Scriptable object = toJSObject(cx, event);
                object.put("type", object, event.type);
                object.put("timeStamp", object, (double) event.timeStamp);
                object.put("target", object, toJS(event.getTarget()));
                object.put("srcElement", object, toJS(event.getSrcElement()));
                if (event.getDataIndex() != -1) {
                    object.put("dataIndex", object, (double) event.getDataIndex());
                }
                event.setNativeTarget(++lastEvent);
                events.put(lastEvent, object);
                return object;
            }
            if (value instanceof Map) {
                return toJSObject(cx, (Map<?, ?>) value);
            }
            if (value instanceof List || value instanceof Object[]) {
                Object[] items = value instanceof List ? ((List<?>) value).toArray() : ((Object[]) value).clone();
                for (int i = 0; i < items.length; i++) {
                    items[i] = toJS(items[i]);
                }
                return cx.newArray(scope, items);
            }
        } finally {
            Context.exit();
        }
        return host(value);
    }

    private Scriptable toJSObject(Context cx, Map<?, ?> map) {
        Scriptable object = cx.newObject(scope);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            object.put(String.valueOf(entry.getKey()), object, toJS(entry.getValue()));
        }
        return object;
    }

    /** Converts a JS value for Java: numbers become Float, as native calls pass them. */
    Object toJava(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return toJavaValue(value);
    }

    private Object toJavaValue(Object value) {
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return null;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof JavaHost) {
            return ((JavaHost) value).target;
        }
        if (value == scope) {
            return context.getGlobalObject();
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof Function) {
            return new JSFunction(scope, (Function) value);
        }
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            JSArray list = new JSArray();
            for (int i = 0; i < array.getLength(); i++) {
                list.add(toJavaValue(array.get(i, array)));
            }
            return list;
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            JSObject map = new JSObject();
            for (Object id : object.getIds()) {
                Object item = id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object);
                map.put(id.toString(), toJavaValue(item));
            }
            return map;
        }
        return value;
    }
}
