/*
 * Node of the debug component tree. It holds a weak reference to one component and a snapshot of
 * that component's ids, model kind and display flags. The snapshot is taken in the constructor, in
 * setContent or in refreshComponentInfo, and is not updated otherwise. addChild links both
 * directions, while setParent and setChildren each set only one side. parent and content are
 * transient, so Java serialisation and Gson's defaults skip them and the child-to-parent cycle.
 */
package com.brivazo.componentizationframework.core.debug;

import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IModelComponent;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于组织内容的树结构
 * <p>
 */
public class ComponentTreeNode {

    private String componentId;

    private String dataId;

    private String model;

    private boolean hasModel;

    private boolean hasView;

    private boolean isValid;

    private boolean isEnd;

    /**
     * Starts at 0 and changes only through setLevel.
     */
    private int level;

    private List<ComponentTreeNode> children;

    private transient ComponentTreeNode parent;

    private transient WeakReference<IComponent> content;

    /**
     * A null component gives a node whose snapshot fields are all null or false.
     */
    public ComponentTreeNode(IComponent component) {
        content = new WeakReference<>(component);
        level = 0;
        if (component != null) {
            getComponentInfo(component);

        }
    }

    //通过组件获取组件的详细信息
    private void getComponentInfo(IComponent component) {
        componentId = component.getComponentId();
        dataId = component.getDataId();

        //组件类型
        IModelComponent<JsonElement> modelComponent = null;
        JsonElement jsonModel = null;
        if (component instanceof IModelComponent) {
            modelComponent = (IModelComponent<JsonElement>) component;
            jsonModel = modelComponent.getJsonModel();
        }

        // Example: a null model or a JsonNull gives "Null", [] gives "JsonArrayEmpty", [1] gives
        // "JsonArray", and {"a":1} gives "JsonObject".
        if (jsonModel == null || jsonModel.isJsonNull()) {
            model = "Null";
        } else {
            if (jsonModel.isJsonPrimitive()) {
                model = "JsonPrimitive";
            } else if (jsonModel.isJsonObject()) {
                model = "JsonObject";
            } else if (jsonModel.isJsonArray()) {
                model = jsonModel.getAsJsonArray().size() == 0 ? "JsonArrayEmpty" : "JsonArray";
            }
        }

        hasModel = jsonModel != null && !jsonModel.isJsonNull();
        // True only if the view already exists when the snapshot is taken.
        hasView = component instanceof IViewComponent && ((IViewComponent<?>) component).getView() != null;
        isValid = component.isValidToDisplay();
        isEnd = component.isEnd();
    }

    //刷新这些信息
    void refreshComponentInfo() {
        // Once the component has been garbage collected, the old snapshot is kept unchanged.
        IComponent component = getContent();
        if (component != null) {
            getComponentInfo(component);
        }
    }

    /**
     * Judged only by the parent link, so a node added through setChildren without setParent still
     * counts as a root.
     */
    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children == null || children.isEmpty();
    }

    public IComponent getContent() {
        return content == null ? null : content.get();
    }

    public void setContent(IComponent content) {
        this.content = new WeakReference<>(content);
        if (content != null) {
            getComponentInfo(content);
        }
    }

    public ComponentTreeNode getParent() {
        return parent;
    }

    public void setParent(ComponentTreeNode parent) {
        this.parent = parent;
    }

    public List<ComponentTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<ComponentTreeNode> children) {
        this.children = children;
    }

    /**
     * Returns this for chaining. It does not remove the child from a previous parent's list.
     */
    public ComponentTreeNode addChild(ComponentTreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
        child.parent = this;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        // Prints the snapshot fields only, leaving out level, parent and children.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"componentId\":\"").append(componentId).append("\",");
        sb.append("\"dataId\":\"").append(dataId).append("\",");
        sb.append("\"model\":\"").append(model).append("\",");
        sb.append("\"hasModel\":").append(hasModel).append(",");
        sb.append("\"hasView\":").append(hasView).append(",");
        sb.append("\"isValid\":").append(isValid).append(",");
        sb.append("\"isEnd\":").append(isEnd).append(",");
        sb.append("}");
        return sb.toString();
    }

}
