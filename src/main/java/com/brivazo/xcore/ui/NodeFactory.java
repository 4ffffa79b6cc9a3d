/*
 * Base for tag-to-node factories. Both hooks return null by default, meaning "not handled", so a
 * subclass overrides only those it supports.
 */
package com.brivazo.xcore.ui;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;

public abstract class NodeFactory {

  public CSSBaseNode createCSSNode(String tagName, NodeContext cssContext, int nodeCount) {
    return null;
  }

  public INodeImpl createNodeImpl(String tagName, CoreContext coreContext, ShadowNode node) {
    return null;
  }

}
