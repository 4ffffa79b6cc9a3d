/*
 * Holds a script tag's attributes and inner text; it can sit on the builder's stack but ignores
 * appended children.
 */
package com.brivazo.xcore.parser;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.ChildContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * node represent script tag within html doc
 */
public class ScriptNode implements ChildContainer {

    private String text;
    private List<RenderToken.Attribute> attributes = new ArrayList<RenderToken.Attribute>();

    public void addAttributes(List<RenderToken.Attribute> attrList) {
        // Copies the Attribute references, so the token's later reset, which clears its own list,
        // does not empty this one.
        attributes.addAll(attrList);
    }

    @Override
    public void setText(String text) {
       this.text = text;
    }

    @Override
    public void appendChild(CSSBaseNode child) {

    }
}
