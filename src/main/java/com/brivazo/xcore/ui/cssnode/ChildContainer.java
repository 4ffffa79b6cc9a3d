/*
 * Contract for a node that takes child nodes and text content.
 */
package com.brivazo.xcore.ui.cssnode;

/**
 * CSSNode的子节点管理
 */

public interface ChildContainer {

    void appendChild(CSSBaseNode child);

    void setText(String content);

}
