/*
 * Ordered list of name/value declarations that StyleParser fills while scanning one inline style.
 */
package com.brivazo.xcore.parser;

import java.util.ArrayList;
import java.util.List;

public class StyleBuffer {

    List<Declaration> declarations = new ArrayList<Declaration>(5);
    Declaration current;

    List<Declaration> getDeclarations() {
        return declarations;
    }


    Declaration getCurrent() {
        return current;
    }

    void startDeclaration() {
        // The new declaration is added at once, so text appended through getCurrent is already in
        // the list.
        current = new Declaration();
        declarations.add(current);
    }

    class Declaration {
        StringBuilder name = new StringBuilder(10);
        StringBuilder value = new StringBuilder(100);
    }

}
