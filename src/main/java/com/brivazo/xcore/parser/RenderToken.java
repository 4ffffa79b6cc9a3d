/*
 * Mutable holder that the tokenizer fills and the tree builder reads: a type, text for character
 * runs, a tag name, an ordered attribute list and a self-closing flag. One instance is reused
 * across tokens through reset.
 */
package com.brivazo.xcore.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Integrated representation for 3 types of HTML tokens,
 * every token has a state, a token can only reprent a single
 * token type at a time
 */
public class RenderToken {

    public enum TokenType{
        UNINITIALIZED,
        START_TAG,
        END_TAG,
        CHARACTER
    }

    /**
     * UNINITIALIZED means nothing has been collected yet; the tokenizer checks for CHARACTER to
     * decide whether to flush text when it meets '<'.
     */
    TokenType type = TokenType.UNINITIALIZED;

    StringBuilder text = new StringBuilder(20);

    StringBuilder tagName = new StringBuilder(5);

    List<Attribute> attributes = new ArrayList<Attribute>(5);
    Attribute currentAttribute = null;

    boolean selfClosing = false;

    TokenType getType() {
        return type;
    }

    void setType(TokenType type) {
        this.type = type;
    }

    StringBuilder getText() {
        return text;
    }

    StringBuilder getTagName() {
        return tagName;
    }

    void addAttribute() {
        // Each new attribute becomes current, so later name and value characters go to it through
        // getCurrentAttribute.
        currentAttribute = new Attribute();
        attributes.add(currentAttribute);
    }

    Attribute getCurrentAttribute() {
        return currentAttribute;
    }

    List<Attribute> getAttributes() {
        return attributes;
    }

    void markSelfClosing() {
        selfClosing = true;
    }

    boolean isSelfClosing() {
        return selfClosing;
    }

    void reset() {
        type = TokenType.UNINITIALIZED;
        text = new StringBuilder();
        tagName = new StringBuilder();
        // Only the list is cleared. Attribute objects already copied into other lists keep their
        // contents, because each addAttribute makes a new one.
        attributes.clear();
        currentAttribute = null;
        selfClosing = false;
    }

    class Attribute {
        StringBuilder name = new StringBuilder(10);
        StringBuilder value = new StringBuilder(120);

        @Override
        public String toString() {
            return "Attribute{" +
                    "name=" + name +
                    ", value=" + value +
                    '}';
        }
    }
}
