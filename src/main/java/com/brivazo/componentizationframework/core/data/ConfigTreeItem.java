package com.brivazo.componentizationframework.core.data;

import com.brivazo.componentizationframework.template.data.ComponentConfigData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node of a template's component tree: the component's id, its data id, its style and layout
 * (JSON text), its properties and its children.
 */
public class ConfigTreeItem {
    public String componentId;
    public String dataId;
    public String style;
    public String layout;
    public Map<String, Object> properties;
    public List<ConfigTreeItem> children;

    public ConfigTreeItem() {
    }

    /** The tree below a template's component config. */
    public ConfigTreeItem(ComponentConfigData data) {
        if (data == null) {
            return;
        }
        componentId = data.componentId;
        dataId = data.dataId;
        style = data.style;
        layout = data.layout;
        properties = data.properties;
        if (data.children != null) {
            children = new ArrayList<>();
            for (ComponentConfigData child : data.children) {
                children.add(child == null ? null : new ConfigTreeItem(child));
            }
        }
    }

    @Override
    public String toString() {
        return "ConfigTreeItem { componentId = " + componentId + ", dataId = " + dataId
                + ", children = " + (children == null ? 0 : children.size()) + " }";
    }
}
