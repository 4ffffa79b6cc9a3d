/*
 * Wraps one CSS node so page JS can treat it as a DOM element, and stores that wrapper on the
 * node, so of() keeps returning the same element for a node once it has made one. Lookups try this
 * class's annotated members first, then the node's own JS members, then (for reads) its
 * attributes. Writes run the same chain and end in listener or attribute fallbacks. Tree getters
 * hand out neighbours through of(), which maps a list cell to its item and gives new elements the
 * provisional native target -1 until the runtime sets the real one.
 */
package com.brivazo.xcore.impl;

import com.brivazo.jscore.adapter.IElement;
import com.brivazo.jscore.core.JSArray;
import com.brivazo.jscore.core.JSField;
import com.brivazo.jscore.core.JSFunction;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.jscore.core.JSObject;
import com.brivazo.jscore.core.JavaObjectWrap;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSCellItemNode;

import java.util.HashMap;

/**
 * A DOM element as page JS sees it: the tree and attribute methods below work on its CSS node,
 * and the node's own JS members (animate, focus, src, the canvas calls, ...) are reached through
 * it too. A primitive value set on an unknown property becomes an attribute, and a function set
 * on "onX" listens for X.
 */
public class ElementImpl extends JavaObjectWrap implements IElement {
    /**
     * The wrapped node; every member below forwards to it, and of() compares it to tell a node's
     * own element from one shared with a template.
     */
    private final CSSBaseNode node;
    /**
     * Id the runtime knows this element by; 0 until set, and -1 for elements made by of() until
     * the runtime assigns one.
     */
    private int nativeTarget;

    public ElementImpl(CSSBaseNode node) {
        this.node = node;
    }

    public CSSBaseNode getNode() {
        return node;
    }

    @Override
    public int getNativeTarget() {
        return nativeTarget;
    }

    @Override
    public void setNativeTarget(int target) {
        nativeTarget = target;
    }

    /** The native target of the nearest ancestor that has an element, or 0. */
    public int getParent() {
        // Ancestors without an element are skipped, so a wrapper-less container between two
        // elements does not hide the outer one.
        for (CSSBaseNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (parent.getElement() != null) {
                return parent.getElement().getNativeTarget();
            }
        }
        return 0;
    }

    /** The element of a node, made for it when it has none yet; a list cell stands for its item. */
    static ElementImpl of(CSSBaseNode node) {
        // A cell with no child is wrapped itself; a cell with children is replaced by its first
        // child.
        if (node instanceof CSSCellItemNode && node.getChildCount() > 0) {
            node = node.getChildAt(0);
        }
        if (node == null) {
            return null;
        }
        if (!(node.getElement() instanceof ElementImpl) || ((ElementImpl) node.getElement()).node != node) {
            // a clone shares its template's element and listeners; its own element gets a
            // provisional target so the shared listeners stay, and its real one from the runtime
            ElementImpl element = new ElementImpl(node);
            element.setNativeTarget(-1);
            node.setElement(element);
        }
        // Either the node's existing element or the one just stored, so repeated calls for the
        // same node return the same object.
        return (ElementImpl) node.getElement();
    }

    @Override
    public boolean hasMethod(String method) {
        // Merges this class's annotated methods with the node's own, so a JS call can reach
        // either.
        return super.hasMethod(method) || node.hasMethod(method);
    }

    @Override
    public boolean hasField(String field) {
        // An attribute name also counts as a field, so element.foo reads back what setting foo
        // stored as an attribute.
        return super.hasField(field) || node.hasField(field) || node.hasAttribute(field);
    }

    @Override
    public Object invoke(String method, Object... args) {
        // A method this class declares wins over a node method of the same name.
        return super.hasMethod(method) ? super.invoke(method, args) : node.invoke(method, args);
    }

    @Override
    public Object getField(String field) {
        if (super.hasField(field)) {
            return super.getField(field);
        }
        // The attribute is the last resort, so a name that is neither a wrapper field nor a node
        // field returns whatever the node's getAttribute gives for it.
        return node.hasField(field) ? node.getField(field) : node.getAttribute(field);
    }

    @Override
    public boolean setField(String field, Object value) {
        // This class's setters and the node's fields come first; only names that neither accepts
        // reach the fallbacks below.
        if (super.setField(field, value) || node.setField(field, value)) {
            return true;
        }
        // Needs at least one letter after "on": "onclick" adds a "click" listener, while a field
        // named just "on" falls through.
        if (value instanceof JSFunction && field.startsWith("on") && field.length() > 2) {
            node.addEventListener(field.substring(2), (JSFunction) value, false);
            return true;
        }
        // Whole numbers are stored without a fraction, so 3.0 becomes "3", 2.5 stays "2.5" and
        // true becomes "true"; objects and other values are refused with false.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            node.setAttribute(field, value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()
                    ? String.valueOf(((Number) value).longValue()) : String.valueOf(value));
            return true;
        }
        return false;
    }

    @JSMethod
    public ElementImpl appendChild(ElementImpl child) {
        // Returns the child, as DOM appendChild does, so JS can chain on the result.
        node.appendChild(child.node);
        return child;
    }

    @JSMethod
    public ElementImpl insertBefore(ElementImpl child, ElementImpl before) {
        // A null reference node is passed on as null; where the child then goes is left to the
        // node.
        node.insertBefore(child.node, before == null ? null : before.node);
        return child;
    }

    @JSMethod
    public ElementImpl removeChild(ElementImpl child) {
        node.removeChild(child.node);
        return child;
    }

    @JSMethod
    public void setAttribute(String name, String value) {
        node.setAttribute(name, value);
    }

    @JSMethod
    public String getAttribute(String name) {
        return node.getAttribute(name);
    }

    @JSMethod
    public boolean hasAttribute(String name) {
        return node.hasAttribute(name);
    }

    @JSMethod
    public void removeAttribute(String name) {
        node.removeAttribute(name);
    }

    /** Sets several attributes at once from a JSON object text. */
    @JSMethod
    public void setAttribution(String json) {
        node.setAttribution(json);
    }

    @JSMethod
    @JSField(field = "style", method = JSField.Method.Set)
    public void setStyle(JSObject style) {
        if (style != null) {
            // Copies the JS object's entries into a plain map before handing them over; a null
            // style changes nothing.
            node.setStyle(new HashMap<String, Object>(style));
        }
    }

    @JSMethod
    public void addEventListener(String type, JSFunction listener) {
        node.addEventListener(type, listener, false);
    }

    @JSMethod
    public void removeEventListener(String type, JSFunction listener) {
        node.removeEventListener(type, listener);
    }

    /**
     * A copy of this element's template with the data applied: x-if/x-else children are kept or
     * dropped, x-for children repeat per item, and {{...}} bindings are filled in.
     */
    @JSMethod
    public ElementImpl cloneNode(int index, JSObject data) {
        // Null data becomes an empty object so the template still evaluates; the clone goes
        // through of(), which gives it its own element because the node it wraps differs from the
        // template's.
        return of(node.cloneCSSNode(index, data == null ? new JSObject() : data, true));
    }

    @JSMethod
    public void setForceScrollAnimate(boolean animate) {
        node.setForceScrollAnimate(animate);
    }

    @JSMethod
    public void closePullView() {
        node.closePullView();
    }

    @JSMethod
    public void start(int count) {
        node.start(count);
    }

    @JSMethod
    public void stop(int count) {
        node.stop(count);
    }

    @JSField(field = "tagName")
    public String getTagName() {
        return node.getTagName();
    }

    @JSField(field = "nodeType")
    public int getNodeType() {
        return node.getNodeType();
    }

    @JSField(field = "parentNode")
    public ElementImpl getParentNode() {
        CSSBaseNode parent = node.getParent();
        // A cell parent is skipped because of() on the cell would return its first child, possibly
        // this very element, instead of the list that holds it.
        if (parent instanceof CSSCellItemNode) {
            parent = parent.getParent();
        }
        return parent == null ? null : of(parent);
    }

    @JSField(field = "childNodes")
    public JSArray getChildNodes() {
        JSArray children = new JSArray();
        for (int i = 0; i < node.getChildCount(); i++) {
            // Each child goes through of(), so children get elements lazily and cells appear as
            // their items.
            children.add(of(node.getChildAt(i)));
        }
        return children;
    }

    @JSField(field = "firstChild")
    public ElementImpl getFirstChild() {
        return node.getChildCount() == 0 ? null : of(node.getChildAt(0));
    }

    @JSField(field = "nextSibling")
    public ElementImpl getNextSibling() {
        CSSBaseNode next = node.getNextSiblingNode();
        return next == null ? null : of(next);
    }

    @JSField(field = "textContent")
    public String getTextContent() {
        return node.getText();
    }

    @JSField(field = "textContent", method = JSField.Method.Set)
    public void setTextContent(String text) {
        node.setText(text);
    }

    @JSField(field = "value")
    public String getValue() {
        // value and textContent read and write the same node text.
        return node.getText();
    }

    @JSField(field = "value", method = JSField.Method.Set)
    public void setValue(String value) {
        node.setText(value);
    }

    @JSField(field = "offsetTop")
    public int getOffsetTop() {
        return node.getOffsetTop();
    }

    @JSField(field = "offsetLeft")
    public int getOffsetLeft() {
        return node.getOffsetLeft();
    }

    @JSField(field = "offsetWidth")
    public int getOffsetWidth() {
        return node.getOffsetWidth();
    }

    @JSField(field = "offsetHeight")
    public int getOffsetHeight() {
        return node.getOffsetHeight();
    }

    @JSField(field = "scrollTop")
    public int getScrollTop() {
        return node.getScrollTop();
    }

    @JSField(field = "scrollTop", method = JSField.Method.Set)
    public void setScrollTop(int top) {
        node.setScrollTop(top);
    }

    @JSField(field = "scrollLeft")
    public int getScrollLeft() {
        return node.getScrollLeft();
    }

    @JSField(field = "scrollLeft", method = JSField.Method.Set)
    public void setScrollLeft(int left) {
        node.setScrollLeft(left);
    }

    @JSField(field = "scrollHeight")
    public int getScrollHeight() {
        return node.getScrollHeight();
    }

    @JSField(field = "scrollWidth")
    public int getScrollWidth() {
        return node.getScrollWidth();
    }

    @JSField(field = "selectedIndexes")
    public JSArray getSelectedIndexes() {
        JSArray indexes = new JSArray();
        // A node with no selection gives an empty array rather than null.
        if (node.getIndex() != null) {
            for (int index : node.getIndex()) {
                indexes.add(index);
            }
        }
        return indexes;
    }
}
