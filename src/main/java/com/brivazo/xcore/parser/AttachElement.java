/*
 * Walks a node tree breadth-first. For each node that is not a CSSCellItemNode, it creates a
 * native element through the runtime handle, attaches it to its parent natively and stores it on
 * the node. Cell item nodes get no element.
 */
package com.brivazo.xcore.parser;

import com.brivazo.jscore.adapter.IElement;
import com.brivazo.xcore.impl.ElementImpl;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSCellItemNode;

import java.util.LinkedList;
import java.util.List;

public class AttachElement {

    public static void attachNativeElements(CSSBaseNode node, long nativeRuntime) {
        List<CSSBaseNode> queue = new LinkedList<CSSBaseNode>();
        queue.add(node);
        // The queue is first-in first-out, so every parent is handled before any of its children;
        // null entries, including null children, are skipped.
        while (!queue.isEmpty()) {
            CSSBaseNode n = queue.remove(0);
            if (n == null)
                continue;

            if (!(n instanceof CSSCellItemNode)) {
                ElementImpl element = new ElementImpl(n);
                int target = createNativeElementHandler(element, nativeRuntime);
                element.setNativeTarget(target);
                nativeAttachChildToParent(element.getParent(), target, nativeRuntime);
                n.setElement(element);
            }

            // Children are queued even when their parent is a cell item node that got no element.
            for (int i = 0, count = n.getChildCount(); i < count; i++) {
                queue.add(n.getChildAt(i));
            }
        }
    }


    /**
     * Creates the native element and returns its id.
     */
    private native static int createNativeElementHandler(IElement element, long nativeRuntime);

    /**
     * Attaches the native child element to its native parent.
     *
     * @param parent parent's id
     * @param child element's id
     */
    public native static void nativeAttachChildToParent(int parent, int child, long nativeRuntime);
}
