/*
 * Builds a widget for a tag using the stored node context. Only "label" is supported, giving a
 * LabelWidget; any other tag returns null, and a null tag throws from the switch.
 */
package com.brivazo.xcore.ui;

import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.nodeimpl.widget.IWidget;
import com.brivazo.xcore.ui.nodeimpl.widget.LabelWidget;
import com.brivazo.xcore.ui.shadow.ShadowNode;

public class WidgetFactory {
    private final NodeContext cssContext;

    public WidgetFactory(NodeContext cssContext){
        this.cssContext = cssContext;
    }

    public IWidget createWidget(String tagName, ShadowNode node){
        switch (tagName){
            case "label":
                return new LabelWidget(node,cssContext);
        }
        return null;
    }
}
