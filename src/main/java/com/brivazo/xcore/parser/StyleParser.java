/*
 * Parses an inline style string into name/value declarations and writes them to a node as a map.
 * parseInlineStyle must run before applyStyles, which reads the declarations the last parse left
 * in the shared StyleBuffer; each parse clears them first.
 */
package com.brivazo.xcore.parser;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;

import java.util.HashMap;

public class StyleParser {

    State state;

    StyleBuffer styleBuffer = new StyleBuffer();

    void parseInlineStyle(StringBuilder text) {
        //reset state
        state = State.DATA_STATE;
        // Clearing here lets one parser be reused for many style attributes without mixing their
        // declarations.
        styleBuffer.getDeclarations().clear();
        int length = text.length();
        for (int i = 0; i < length; ) {
            char c = text.charAt(i++);
            switch (state) {
                // A declaration starts only at an ASCII letter; other characters outside a
                // declaration, such as '-' or digits, are skipped, so "-webkit-box" is read as
                // "webkit-box".
                case DATA_STATE:
                    if (HtmlTextUtils.isHtmlSpace(c)) {
                        state = State.DATA_STATE;
                    } else if (HtmlTextUtils.isLowerAscii(c)) {
                        styleBuffer.startDeclaration();
                        styleBuffer.getCurrent().name.append(c);
                        state = State.STYLE_NAME_STATE;
                    } else if (HtmlTextUtils.isUpperAscii(c)) {
                        styleBuffer.startDeclaration();
                        styleBuffer.getCurrent().name.append(HtmlTextUtils.toLowerAscii(c));
                        state = State.STYLE_NAME_STATE;
                    }
                    break;
                case STYLE_NAME_STATE:
                    // Whitespace in a name is skipped and only ':' ends the name, so 'color :red'
                    // gives the value 'red'.
                    if (c == ':') {
                        state = State.STYLE_VALUE_STATE;
                    } else if (HtmlTextUtils.isHtmlSpace(c)) {
                        state = State.STYLE_NAME_STATE;
                    } else if (HtmlTextUtils.isUpperAscii(c)) {
                        styleBuffer.getCurrent().name.append(HtmlTextUtils.toLowerAscii(c));
                        state = State.STYLE_NAME_STATE;
                    }else {
                        styleBuffer.getCurrent().name.append(c);
                        state = State.STYLE_NAME_STATE;
                    }
                    break;
                case STYLE_VALUE_STATE:
                    // Values are lowercased as well as names: "Color: RED;" gives color=red, with
                    // the leading space kept until applyStyles trims it. A last declaration
                    // without ';' is still kept, and one without ':' keeps an empty value.
                    if (c == ';') {
                        state = State.DATA_STATE;
                    } else if (HtmlTextUtils.isUpperAscii(c)) {
                        styleBuffer.getCurrent().value.append(HtmlTextUtils.toLowerAscii(c));
                        state = State.STYLE_VALUE_STATE;
                    } else{
                        styleBuffer.getCurrent().value.append(c);
                        state = State.STYLE_VALUE_STATE;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void applyStyles(CSSBaseNode node) {
        HashMap<String, Object> style = new HashMap<String, Object>();
        for (StyleBuffer.Declaration declaration : styleBuffer.getDeclarations()) {
            // A repeated name overwrites the earlier value in the map, so the last one wins.
            style.put(declaration.name.toString(), declaration.value.toString().trim());
        }
        node.setStyle(style);
    }

    enum State {
        DATA_STATE,
        STYLE_NAME_STATE,
        STYLE_VALUE_STATE
    }

}
