/*
 * Creates the style node and the native implementation for the xvideo tag, and returns null for
 * any other tag.
 */
package com.brivazo.xcore.business.ui;

import com.brivazo.xcore.business.ui.nodeimpl.video.VideoView2;
import com.brivazo.xcore.business.ui.cssnode.CSSVideoNode;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.NodeFactory;
import com.brivazo.xcore.ui.SupportedClasses;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;

@SupportedClasses(classes = {CSSVideoNode.class})
public class VideoNodeFactory extends NodeFactory{

    @Override
    public CSSBaseNode createCSSNode(String tag, NodeContext nodeContext, int styleBinding) {
        // This check ignores case, but the switch in createNodeImpl is case-sensitive, so only the
        // exact "xvideo" gets a VideoView2-backed implementation.
        if ("xvideo".equalsIgnoreCase(tag)) {
            return new CSSVideoNode(nodeContext, tag, styleBinding);
        }
        return null;
    }

    @Override
    public INodeImpl createNodeImpl(String tag, CoreContext context, ShadowNode shadowNode) {
        switch (tag) {
            case "xvideo":
                return VideoView2.createVideoNodeImpl(context, shadowNode);
            default:
                return null;
        }
    }

}
