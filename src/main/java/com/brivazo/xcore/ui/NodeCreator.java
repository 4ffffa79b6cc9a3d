/*
 * Asks each configured NodeFactory in turn to build a node for a tag and returns the first
 * non-null result, so list order decides which factory wins a shared tag.
 */
package com.brivazo.xcore.ui;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;

import java.util.ArrayList;
import java.util.List;

public class NodeCreator {
  /**
   * Incremented before any factory is asked, so the first node gets index 1. It still advances
   * when no factory matches.
   */
  private int nodeCount = 0;
  private NodeContext cssContext;
  private List<NodeFactory> factories;

  public NodeCreator(NodeContext cssContext) {
    this.cssContext = cssContext;
    this.factories = cssContext.getCoreContext().getInitConfig().getModules();
    // With no modules configured the list is empty, and both create methods return null for every
    // tag.
    if(this.factories == null) this.factories = new ArrayList<NodeFactory>();
  }

  public CSSBaseNode createCSSNode(String tagName) {
    nodeCount += 1;
    for (NodeFactory factory : factories) {
      CSSBaseNode ret = factory.createCSSNode(tagName, cssContext, nodeCount);
      if (ret != null) return ret;
    }
    return null;
  }

  public INodeImpl createNodeImpl(String tagName, ShadowNode node) {
    INodeImpl iNodeImpl;
    for (NodeFactory factory : factories) {
      iNodeImpl = factory.createNodeImpl(tagName, cssContext.getCoreContext(), node);
      if(iNodeImpl != null) return iNodeImpl;
    }
    return null;
  }

}
