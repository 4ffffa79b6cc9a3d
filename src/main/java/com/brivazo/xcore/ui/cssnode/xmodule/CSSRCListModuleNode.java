package com.brivazo.xcore.ui.cssnode.xmodule;

import com.brivazo.jscore.core.JSArray;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSViewNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An "rclist" inside a list: a group of cells rendered from data. It has no view of its own (its
 * cells sit directly in the list); its children are the templates of one item, and render(items)
 * puts one copy of them per item, with "item" and "index" bound.
 */
public class CSSRCListModuleNode extends CSSViewNode {
    private List<CSSBaseNode> templates;

    public CSSRCListModuleNode(NodeContext context, String tagName, long id) {
        super(context, tagName, id);
    }

    @Override
    public boolean isInvisibleNode() {
        return true;
    }

    @JSMethod
    public void render(JSArray items) {
        if (templates == null) {
            templates = new ArrayList<>();
            while (getChildCount() > 0) {
                templates.add(removeChildAt(0));
            }
        }
        while (getChildCount() > 0) {
            removeChildAt(0);
        }
        for (int i = 0; items != null && i < items.size(); i++) {
            Map<String, Object> data = new HashMap<>();
            data.put("item", items.get(i));
            data.put("index", i);
            for (CSSBaseNode template : templates) {
                appendChild(template.cloneCSSNode(i, data, true));
            }
        }
    }
}
