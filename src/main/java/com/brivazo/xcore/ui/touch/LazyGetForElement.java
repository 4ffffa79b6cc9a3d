package com.brivazo.xcore.ui.touch;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.shadow.ShadowNode;

import java.util.concurrent.Callable;

/**
 * Looks up the native target of a shadow node's element when JS needs it, which is on the JS
 * thread, after the element may have been attached.
 */
public class LazyGetForElement implements Callable<Integer> {
    private final ShadowNode shadowNode;

    public LazyGetForElement(ShadowNode shadowNode) {
        this.shadowNode = shadowNode;
    }

    @Override
    public Integer call() {
        CSSBaseNode node = shadowNode == null ? null : shadowNode.getCssNode();
        return node == null || node.getElement() == null ? 0 : node.getElement().getNativeTarget();
    }
}
