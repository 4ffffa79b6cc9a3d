/*
 * Text-area node type that adds nothing to the input node it extends; its static factory returns a
 * TextAreaNodeImplProxy, whose createView in turn builds this class bound to that proxy.
 */
package com.brivazo.xcore.ui.nodeimpl.textarea;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.input.InputNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;

public class TextAreaNodeImpl extends InputNodeImpl{

    public static INodeImpl createView(CoreContext context, ShadowNode cssShadowNode){
        return new TextAreaNodeImplProxy(context, cssShadowNode);
    }

    public TextAreaNodeImpl(CoreContext context, INodeImplProxy nodeImplProxy) {
        super(context, nodeImplProxy);
    }


}
