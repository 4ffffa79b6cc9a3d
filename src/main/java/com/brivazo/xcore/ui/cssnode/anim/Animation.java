/*
 * JS handle for one running animation, tied to the node and to the end-event name the driver posts
 * when the animation finishes.
 */
package com.brivazo.xcore.ui.cssnode.anim;

import com.brivazo.jscore.core.JSFunction;
import com.brivazo.jscore.core.JSFunctionObject;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;

/**
 * What animate() returns to JS: onFinish(callback) is called when the animation ends, stop()
 * ends it.
 */
public class Animation extends JSFunctionObject {
    private final CSSBaseNode node;
    private final String id;

    public Animation(CSSBaseNode node, String id) {
        this.node = node;
        this.id = id;
    }

    @JSMethod
    public Animation onFinish(JSFunction callback) {
        // With no id there is no end event to listen for, so the callback is dropped. Returning
        // this lets JS chain stop() after onFinish().
        if (callback != null && id != null) {
            node.addEventListener(id, callback, false);
        }
        return this;
    }

    @JSMethod
    public void stop() {
        node.stopAnimate();
    }
}
