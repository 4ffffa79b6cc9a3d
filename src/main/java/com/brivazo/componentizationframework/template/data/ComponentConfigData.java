package com.brivazo.componentizationframework.template.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A component of a template as its JSON holds it: its registered id, its data id, its style and
 * layout (JSON text), its properties and its children.
 */
public class ComponentConfigData {
    public String componentId;
    public String dataId;
    public String style;
    public String layout;
    public Map<String, Object> properties;
    public ArrayList<ComponentConfigData> children;

    /** The children, an empty list (kept) when there are none. */
    public ArrayList<ComponentConfigData> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public void setChildren(List<ComponentConfigData> children) {
        this.children = children == null ? null : new ArrayList<>(children);
    }
}
