package stubs.v8core;

import com.brivazo.jscore.adapter.IElement;
import com.brivazo.jscore.core.JSRuntime;

/**
 * The Java half of the libv8core stand-in (stubs/native/v8core.c): the element calls of the
 * native engine binding, done on the page's Rhino runtime, which the native side names by its
 * handle (JSRuntime.getNativeJSRuntime).
 */
public final class NativeElements {

    private NativeElements() {
    }

    /** Gives the element a JS object in the runtime; returns its native target, 0 without one. */
    static int create(IElement element, long runtime) {
        JSRuntime js = JSRuntime.fromHandle(runtime);
        return js == null ? 0 : js.bindElement(element);
    }

    static void attach(int parent, int child, long runtime) {
        JSRuntime js = JSRuntime.fromHandle(runtime);
        if (js != null) {
            js.attachElement(parent, child);
        }
    }
}
