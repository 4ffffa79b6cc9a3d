/*
 * Builds copies of a template node for conditional and looped markup. A template's helper keeps
 * its raw attribute strings. cloneNode asks the node creator for a node of the same type and
 * copies element, style, attributes and events. It then evaluates the template's bindings against
 * the given args and recurses into the template's children, cloning at most one sibling from each
 * if/else-if/else run. An x-for attribute hides its template, and renderForList inserts one clone
 * per item before it in the parent, remembering each so the next render removes them first.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.util.JSCallbackHolder;
import com.brivazo.xcore.jsParser.JSValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CloneHelper {
    private final CSSBaseNode node;
    /**
     * Raw attribute strings set on this node; clones read their template's map instead, through
     * getAttributes.
     */
    private Map<String, String> attributes = new HashMap<>();
    /**
     * Position in the for list this node was cloned for, -1 until cloneNode sets it; cloned
     * children receive the same value from their parent clone.
     */
    int index = -1;
    /**
     * When true and an x-for attribute exists, applyAttributes expands the loop instead of binding
     * attributes as data.
     */
    boolean forLoop = false;
    private List<CSSBaseNode> insertedNodes;
    private CSSBaseNode template;
    private ConditionHelper conditions;

    public CloneHelper(CSSBaseNode originNode) {
        node = originNode;
        conditions = new ConditionHelper(this);
    }

    public CSSBaseNode cloneNode(int index, Map<String, Object> args, boolean recursive) {
        return cloneNode(null, index, args, recursive);
    }

    /**
     * A clone made inside a parent's clone joins that parent before its attributes apply, so a
     * nested x-for can insert its items beside it.
     */
    private CSSBaseNode cloneNode(CSSBaseNode parent, int index, Map<String, Object> args, boolean recursive) {
        CSSBaseNode cloned = node.mContext.getNodeCreator().createCSSNode(node.getType());
        if (parent != null) {
            parent.appendChild(cloned);
        }
        // The clone's own helper does the copying, so inside copyFromTemplate 'node' is the clone
        // and 'template' is this helper's node.
        CloneHelper helper = cloned.getCloneHelper();
        helper.index = index;
        helper.forLoop = recursive;
        helper.copyFromTemplate(node);
        helper.applyAll(args);
        return cloned;
    }

    private void copyFromTemplate(CSSBaseNode template) {
        this.template = template;
        node.setElement(this.template.mElement);
        node.setStyle(this.template.mStyle);
        copyAttributes(this.template.mAttrMap);
        copyEvents(this.template.mEventsMap);
        this.template.cloneExtraData(node);
    }

    private void copyAttributes(HashMap<String, String> attributes) {
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            node.setAttribute(entry.getKey(), entry.getValue());
        }
    }

    private void copyEvents(Map<String, JSCallbackHolder> events) {
        if (events.isEmpty()) {
            return;
        }
        for (Map.Entry<String, JSCallbackHolder> entry : events.entrySet()) {
            node.passActionOp(CSSBaseNode.OperatorType.ADD_EVENT, entry.getKey());
        }
        // The clone holds the same map instance as the template, not a copy; an empty map returns
        // early and leaves the clone's own map in place.
        node.mEventsMap = events;
    }

    private void applyAll(Map<String, Object> args) {
        // Bindings are applied before children are cloned, so the node has its data before its
        // subtree is built.
        applyConditions(args);
        cloneChildren(args);
    }

    private void applyConditions(Map<String, Object> args) {
        conditions.applyAttributes(args);
    }

    private void cloneChildren(Map<String, Object> args) {
        if (template == null) {
            return;
        }
        int length = template.getChildCount();
        // i is advanced inside the body because a passing condition may also skip the else
        // siblings that follow it.
        for (int i = 0; i < length; ) {
            CSSBaseNode child = template.getChildAt(i);
            CloneHelper childHelper = child.getCloneHelper();

            //check conditions
            if (childHelper.hasCondition()) {
                i = cloneChildAt(child, args, i);
            } else {
                cloneChild(child, args);
                i++;
            }
        }
    }

    private boolean hasCondition() {
        return conditions.hasCondition();
    }

    /**
     * Example with children [A x-if, B x-else-if, C x-else, D]: if A passes, A is cloned and i
     * goes from 0 to 3, skipping B and C. If A fails, i becomes 1 and B is checked the same way.
     * An x-if child has no else branch, so it ends the skip and starts a new chain.
     */
    private int cloneChildAt(CSSBaseNode child, Map<String, Object> args, int i) {
        if (child.getCloneHelper().checkCondition(args)) {
            cloneChild(child, args);
            //jump over else
            i++;
            while (i < template.getChildCount()
                    && template.getChildAt(i).getCloneHelper().hasElseBranch()) {
                i++;
            }
        } else {
            i++;
        }
        return i;
    }

    private boolean hasElseBranch() {
        return conditions.hasElse();
    }

    private boolean checkCondition(Map<String, Object> args) {
        return conditions.evaluateCondition(args);
    }

    private void cloneChild(CSSBaseNode child, Map<String, Object> args) {
        child.getCloneHelper().cloneNode(node, index, args, true);
    }

    /**
     * Clones were inserted into this node's parent, so they are removed from there in insertion
     * order.
     */
    void removeInsertedNodes() {
        while (insertedNodes != null && insertedNodes.size() > 0) {
            node.getParent().removeChild(insertedNodes.get(0));
            insertedNodes.remove(0);
        }
    }

    void addInsertedNode(CSSBaseNode node) {
        if (insertedNodes == null) {
            insertedNodes = new ArrayList<>();
        }
        insertedNodes.add(node);
    }

    void renderForList(JSValue value) {
        // "items" and "parameters" keys
        Map<String, Object> map = value.mapValue;
        if (map == null || !map.containsKey("items")) {
            return;
        }
        List<Object> items = (List<Object>) map.get("items");
        // parameters is read whenever items exists: its first entry renames the item variable and
        // its second renames the index variable.
        List<String> parameters = (List<String>) map.get("parameters");
        String sectionName = "item";
        String indexName = "index";
        if (parameters.size() > 0) {
            sectionName = parameters.get(0);
        }
        if (parameters.size() > 1) {
            indexName = parameters.get(1);
        }
        // Removing the previous clones first makes each evaluation replace the list rather than
        // append to it.
        removeInsertedNodes();
        // Example: items [a, b] with parameters [row, i] give args {i:0, row:a} and then {i:1,
        // row:b}. Each clone goes just before the template, so the clones keep item order ahead of
        // it.
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> args = new HashMap<>();
            args.put(indexName, i);
            args.put(sectionName, items.get(i));
            CSSBaseNode cloned = cloneNode(i, args, false);
            // Each clone is given display flex; the template itself got display none when its
            // x-for attribute was set.
            cloned.mStyle.setDisplayType("flex");
            node.getParent().insertBefore(cloned, node);
            addInsertedNode(cloned);
        }
    }

    /**
     * Called by ConditionHelper.applyAttributes().
     */
    public void applyScript(String key, JSValue value) {
        node.applyData(key, value);
    }


    public void setAttribute(String key, String value) {
        // An x-for attribute marks this node as a loop template and hides it; the attribute is
        // still stored like any other.
        if (key.equals("x-for")) {
            forLoop = true;
            node.mStyle.setDisplayType("none");
        }
        attributes.put(key, value);
    }

    public Map<String, String> getAttributes() {
        // A clone has a template, so its conditions and bindings read the template's raw strings;
        // the lookup follows templates until it reaches a node without one.
        return template == null ? attributes : template.getCloneHelper().getAttributes();
    }
}
