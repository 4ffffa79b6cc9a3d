/*
 * Mirrors one CSS layout node on the UI side and holds its native implementation or widget, its
 * attributes, its bound events and its child order. Operators arrive through dispatchOperator, and
 * doOperator applies the tree, layout and event changes locally before forwarding them. Operators
 * that nothing can take yet are queued until createNodeImpl or createWidget replays them. A node
 * whose position type is 49152 floats: its view moves onto the body's container, and every
 * ancestor records it in children.
 */
package com.brivazo.xcore.ui.shadow;

import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.util.Insets;
import com.brivazo.xcore.util.Size2D;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSViewNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.cssnode.operator.NodeOperatorType;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.events.EventRegistry;
import com.brivazo.xcore.ui.events.EventSpec;
import com.brivazo.xcore.ui.nodeimpl.IContainerNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.body.BodyNodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperator;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;
import com.brivazo.xcore.ui.nodeimpl.recycler.IRecyclerContainerNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.widget.IWidget;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShadowNode {

    private Insets position = new Insets(0, 0, 0, 0);
    private Size2D size = new Size2D(0, 0);
    protected NodeContext context;
    protected ShadowNode parent;
    protected String tagName;
    /**
     * Created lazily. It holds the direct children in attach order; on the body node it also holds
     * every floating descendant registered through addDescendant.
     */
    protected List<ShadowNode> bodyChildren;
    /**
     * True once moveToBody has put this node's view under the body container; moveOutOfBody clears
     * it.
     */
    private boolean attachedToBody = false;

    private Map<Operator, Object> attributes = new HashMap<>();
    /**
     * Holds floating descendants, not direct children: addDescendant adds a node here and on every
     * ancestor up to the body.
     */
    protected List<ShadowNode> children = new ArrayList<>();

    /**
     * Held softly, so the implementation may be reclaimed; reads go through getNodeImpl or a null
     * check on get().
     */
    protected SoftReference<INodeImpl> nodeImpl;
    protected SoftReference<com.brivazo.xcore.ui.nodeimpl.widget.IWidget> widget;
    /**
     * Kept index-aligned with bodyChildren, because removeChildAt drops the widget at the same
     * index.
     */
    protected List<com.brivazo.xcore.ui.nodeimpl.widget.IWidget> widgets;

    private EventRegistry events = new EventRegistry();
    private Map<String, Object> properties = new HashMap<>();
    /**
     * The last zIndex that syncStyle saw; when it changes, the node reattaches itself in its
     * parent.
     */
    private int lastStyleIndex = 0;
    private CSSBaseNode cssNode;

    /**
     * Operators that reached doOperator before any implementation or widget existed and were not
     * handled locally.
     */
    private ArrayList<Pair<Operator, Object[]>> pendingActions;

    public ShadowNode(NodeContext context, String tagName, CSSBaseNode cssNode) {
        this.context = context;
        this.tagName = tagName;
        this.cssNode = cssNode;
    }

    /**
     * 返回子节点数量
     * @return
     */
    public int getChildCount() {
        return this.bodyChildren == null ? 0 :this.bodyChildren.size();
    }

    public ShadowNode getChildAt(int i) {
        // Null when no child was ever added; otherwise an out-of-range index throws from List.get.
        return this.bodyChildren == null ? null : this.bodyChildren.get(i);
    }

    public void addChildAt(ShadowNode node, int i) {
        if (this.bodyChildren == null) {
            this.bodyChildren = new ArrayList<>();
        }

        // The index may equal the size, which appends. With two children, 2 appends, while 3 is
        // logged and dropped.
        if (i < 0 || i > this.bodyChildren.size()) {
            Log.e("xcore-error", "ShadowNode addChildAt i which is out of index !");
            return;
        }

        this.bodyChildren.add(i, node);

        // The parent must be set before attachSubtree, so that addDescendant calls also reach this
        // node's ancestors.
        node.parent = this;

        attachSubtree(node);

        // Without an implementation, the native tree is built later, when syncStyle or a parent's
        // attachChildToNode creates it.
        if (getNodeImpl() != null) {
            attachChildToNode(node, i);
        }
    }

    /**
     * Registers the added node (if it is already floating) and its floating descendants with this
     * node and all ancestors, then moves each descendant onto the body. moveToBody returns early
     * for any already there.
     */
    private void attachSubtree(ShadowNode root) {
        if (root.attachedToBody) {
            addDescendant(root);
        }

        if (root.children.size() > 0) {
            int i;
            for (i = 0; i < root.children.size(); i++) {
                ShadowNode s = root.children.get(i);
                addDescendant(s);
                s.moveToBody();
            }
        }
    }

    public ShadowNode removeChildAt(int i) {
        ShadowNode node = null;
        boolean hasChild = i >= 0 && i < getChildCount();
        if (!hasChild) {
            return null;
        }

        node = this.bodyChildren.remove(i);

        if (this.widgets != null && i < this.widgets.size()) {
            this.widgets.remove(i);
        }

        detachChild(node);

        return node;
    }

    protected void detachChild(ShadowNode node) {

        ViewGroup bodyNodeImpl = (ViewGroup)this.context.getBody().getShadowNode().nodeImpl.get().getView();

        // Cleared first, so removeDescendant on the body sees node.parent != this and drops the
        // node from the body's bodyChildren too.
        node.parent = null;

        if (node.attachedToBody) { //如果为绝对位置

            //从body上删除
            node.moveOutOfBody();

            //从父节点上删除
            removeDescendant(node);


        } else {
            //从父ShadowNodeImpl上删除
            if (nodeImpl != null && nodeImpl.get() != null && nodeImpl.get() instanceof IContainerNodeImpl) {
                ((IContainerNodeImpl) this.nodeImpl.get()).detach(node);
            }
        }


        //处理子节点中的游离节点（依附在父节点下游离在body节点下）
        for (int i = 0; i < node.children.size(); i++) {
            // Each floating descendant of the removed node leaves the body and is unregistered
            // from this node and its ancestors. Its view goes back under its own parent's view
            // when that parent has an implementation.
            ShadowNode n = node.children.get(i);

            n.moveOutOfBody();
            removeDescendant(n);


        }

    }

    /**
     * Walks up the parent chain and adds the node to children at each level, skipping duplicates.
     * The body also lists it in bodyChildren, so it counts as a body child.
     */
    public void addDescendant(ShadowNode node) {

        if (!children.contains(node)) {
            children.add(node);
        }

        if (parent != null) {
            parent.addDescendant(node);
        }

        if (getTag().equals("body")) {  //如果是在body节点上添加游离子节点
            if (bodyChildren == null) {
                this.bodyChildren = new ArrayList<ShadowNode>();
            }

            if (this.bodyChildren.contains(node) == false) {
                this.bodyChildren.add(node);
            }
        }
    }

    /**
     * Undoes addDescendant up the chain. The body keeps the node in bodyChildren only while it is
     * a real direct child of the body.
     */
    public void removeDescendant(ShadowNode node) {
        children.remove(node);

        if (parent != null) {
            parent.removeDescendant(node);
        }

        if (getTag().equals("body") && node.parent != this) {  //如果是在body节点上删除游离子节点
            this.bodyChildren.remove(node);
        }
    }

    public ShadowNode getParent() {
        return this.parent;
    }

    public void setPosition(Insets p) {
        position = p;
    }

    public Insets getPosition() {
        return position;
    }

    public void setSize(Size2D s) {
        size = s;
    }

    public Size2D getSize() {
        return size;
    }

    /**
     * Runs after a style change. It notes a zIndex change and gives a floating node without an
     * implementation one, attaching its children into it. Then it updates body attachment and
     * visibility, and last the node's place in its parent.
     */
    public void syncStyle() {

        boolean indexChanged = false;
        if (this.lastStyleIndex != getStyle().zIndex) {
            indexChanged = true;
            this.lastStyleIndex = getStyle().zIndex;
        }

        //如果当前未生成nodeimpl且节点为游离节点
        if (getStyle().getPositionType() == 49152 && getNodeImpl() == null) {

            createNodeImpl();

            //追加子Nodeimpl
            if (bodyChildren != null && bodyChildren.size() > 0) {
                for (int i = 0; i < bodyChildren.size(); i++) {
                    ShadowNode shadowNode = bodyChildren.get(i);

                    attachChildToNode(shadowNode, i);
                }
            }

        }

        final int positionType = getStyle().getPositionType();

        if (nodeImpl == null) {
            return;
        }

        updateBodyAttachment(positionType);

        applyVisibility(getStyle());

        reinsertIfIndexChanged(indexChanged);
    }


    /**
     * Reattaches this node at its current index in the parent's bodyChildren, so the container
     * re-adds it after a zIndex change.
     */
    private void reinsertIfIndexChanged(boolean indexChanged) {
        if (indexChanged && parent != null) {
            int i = parent.bodyChildren.indexOf(this);
            parent.attachChildToNode(this, i);
        }
    }

    /**
     * Acts only on a change. Becoming 49152 while off the body registers the node with its
     * ancestors and moves it to the body. Leaving 49152 while on the body unregisters it and moves
     * it back.
     */
    private void updateBodyAttachment(int positionType) {
        if (positionType == 49152 && !attachedToBody) {
            if (parent != null) {
                parent.addDescendant(this);
            }
            moveToBody();
        } else if (positionType != 49152 && attachedToBody) {
            if (parent != null) {
                parent.removeDescendant(this);
            }
            moveOutOfBody();
        }
    }


    /**
     * Moves the view onto the body container, creating the implementation if needed. The view is
     * first detached from any current parent, since an Android view can have only one parent.
     */
    private void moveToBody() {
        if (attachedToBody) {
            return;
        }

        INodeImpl candidate = this.getNodeImpl();
        if (candidate == null) {
            candidate = createNodeImpl();
        }

        if (candidate == null) {
            Log.e("xcore-debug", "moveToBody candidate is null");
            return;
        }

        if (candidate.getView().getParent() != null) {
            ((ViewGroup)nodeImpl.get().getView().getParent()).removeView(candidate.getView());
        }

        // attachedToBody becomes true only when the body implementation exists; otherwise it stays
        // false, so a later call tries again.
        if (candidate != null && context.getBody().getShadowNode() != null && context.getBody().getShadowNode().getNodeImpl() != null) {
            ((IContainerNodeImpl)context.getBody().getShadowNode().nodeImpl.get()).attachAt(candidate.getShadowNode(), -1);
            attachedToBody = true;
        } else {
            Log.e("xcore-debug", "moveToBody candidate is null");
        }
    }

    /**
     * Reverses moveToBody. It detaches the view from the body container, then re-adds it to the
     * parent's view at this node's index in parent.bodyChildren.
     */
    private void moveOutOfBody() {
        if (!attachedToBody) {
            return;
        }

        if (nodeImpl == null || nodeImpl.get() == null) {
            return;
        }

        if (nodeImpl.get().getView().getParent() != null) {
            ((IContainerNodeImpl)context.getBody().getShadowNode().nodeImpl.get()).detach(this);
        }

        if (parent != null && parent.nodeImpl != null && parent.nodeImpl.get() != null) {
            int insertIndex = parent.bodyChildren.indexOf(this);

            ViewGroup parentView = (ViewGroup) parent.nodeImpl.get().getView();
            // addView accepts at most the child count. For example, index 5 with three child views
            // is skipped and the view stays unattached, while -1 for a node not found appends.
            if (insertIndex <= parentView.getChildCount()) {
                parentView.addView(nodeImpl.get().getView(), insertIndex);
            }
        }


        attachedToBody = false;
    }

    /**
     * A getVisible() value of 1 shows the view and returns floating descendants to the body. Any
     * other value hides it with INVISIBLE, which keeps its layout space, and pulls those
     * descendants off the body.
     */
    private void applyVisibility(CssStyle style) {
        if (style.getVisible() == 1) {
            if (children != null && children.size() > 0) {
                for (ShadowNode shadowNode : children) {
                    shadowNode.moveToBody();
                }
            }

            if (getNodeImpl() != null) {
                if (getNodeImpl().getView().getVisibility() != View.VISIBLE) {
                    getNodeImpl().getView().setVisibility(View.VISIBLE);
                }

            }
        } else {

            if (children != null && children.size() > 0) {
                for (ShadowNode shadowNode : children) {
                    shadowNode.moveOutOfBody();
                }
            }

            if (getNodeImpl() != null) {
                if (getNodeImpl().getView().getVisibility() != View.INVISIBLE) {
                    getNodeImpl().getView().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public CssStyle getStyle() {
        return cssNode.getStyle();
    }

    public String getTag() {
        return tagName;
    }

    public Object getAttribute(Operator op) {
        return attributes.get(op);
    }

    /**
     * Returns the default when the stored value is absent or null. The cast is unchecked, so a
     * wrong T fails with ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttributeOrDefault(Operator op, T defaultValue) {
        if (attributes.get(op) != null) {
            return (T) attributes.get(op);
        }

        return defaultValue;
    }

    public Map<Operator, Object> getAttributes() {
        return attributes;
    }


    public Object removeAttribute(Operator op) {
        return attributes.remove(op);
    }

    public void setNodeImpl(INodeImpl nodeImpl) {
        this.nodeImpl = new SoftReference<>(nodeImpl);
    }

    public INodeImpl getNodeImpl() {
        return nodeImpl == null ? null : nodeImpl.get();
    }

    /**
     * Builds the implementation through the context's node creator, then replays queued operators
     * through doOperator in arrival order.
     */
    public INodeImpl createNodeImpl() {

        INodeImpl candidate = context.getNodeCreator().createNodeImpl(tagName, this);
        flushPendingActions();
        return candidate;
    }

    public void flushPendingActions() {
        if (pendingActions == null || pendingActions.size() == 0) {
            return;
        }

        for (Pair<Operator, Object[]> pendingAction : pendingActions) {
            doOperator(pendingAction.first, pendingAction.second);
        }
        pendingActions.clear();
    }

    public IWidget createWidget() {

        IWidget candidate = context.getWidgetFactory().createWidget(tagName, this);
        flushPendingActions();
        return candidate;
    }

    public IWidget getWidget() {
        return widget == null ? null : widget.get();
    }

    public void setWidget(IWidget widget) {
        this.widget = new SoftReference<>(widget);
    }

    public void addWidget(IWidget widget, int pos) {
        if (widgets == null) {
            widgets = new ArrayList<>();
        }

        // Positions past the end append: with two widgets, pos 5 lands at index 2.
        if (pos < widgets.size()) {
            widgets.add(pos, widget);
        } else {
            widgets.add(widget);
        }
    }

    public void clearWidgets() {
        if (widgets != null) {
            widgets.clear();
        }
    }

    public List<com.brivazo.xcore.ui.nodeimpl.widget.IWidget> getWidgets() {
        return widgets;
    }

    public boolean isLabel() {
        return tagName.equals("label");
    }

    /**
     * Makes sure this node has an implementation, creating one if needed, then attaches the child
     * and, recursively, its direct children. Recycler containers are told that their children
     * changed on every path.
     */
    private void attachChildToNode(ShadowNode shadowNode, int i) {
        INodeImpl containerImpl;
        if (getNodeImpl() != null) {
            containerImpl = getNodeImpl();
        } else {
            containerImpl = this.createNodeImpl();
        }

        // A floating child lives on the body, so it is not added to this container; only its own
        // children are attached into it.
        if (shadowNode.attachedToBody) {
            for (int j = 0; j < shadowNode.getChildCount(); j++) {
                shadowNode.attachChildToNode(shadowNode.getChildAt(j), j);
            }

            if (shadowNode.getNodeImpl() != null && shadowNode.getNodeImpl() instanceof IRecyclerContainerNodeImpl) {
                ((IRecyclerContainerNodeImpl) shadowNode.getNodeImpl()).notifyChildrenChanged();
            }
            return;
        }
        boolean attached = false;
        if (containerImpl instanceof IContainerNodeImpl) {
            attached = ((IContainerNodeImpl) containerImpl).attachAt(shadowNode, i);
        }
        // Grandchildren are attached only when the container accepted the child; an implementation
        // that is not a container accepts none.
        if (attached) {
            for (int j = 0; j < shadowNode.getChildCount(); j++) {
                shadowNode.attachChildToNode(shadowNode.getChildAt(j), j);
            }
        }

        if (shadowNode.getNodeImpl() != null && shadowNode.getNodeImpl() instanceof IRecyclerContainerNodeImpl) {
            ((IRecyclerContainerNodeImpl) shadowNode.getNodeImpl()).notifyChildrenChanged();
        }
    }


    public BodyNodeImplProxy getBodyNodeImpl() {
        return (BodyNodeImplProxy)context.getBody().getShadowNode().nodeImpl.get();
    }

    public EventRegistry getEventRegistry() {
        return events;
    }

    /**
     * The registry keeps the full name, while the implementation listens on the base name:
     * "click.stop" registers a "click" listener.
     */
    private void bindEvent(String event) {
        EventSpec spec = events.addEvent(event);
        if (nodeImpl != null && nodeImpl.get() != null) {
            nodeImpl.get().addEventListener(spec.getName());
        }
    }

    /**
     * Listener removal also uses the base name parsed from the full name.
     */
    private void unbindEvent(String event) {
        EventSpec spec = events.removeEvent(event);
        if (nodeImpl != null && nodeImpl.get() != null) {
            nodeImpl.get().removeEventListener(spec.getName());
        }
    }

    @Deprecated
    public void dispatchEventWithArgs(String event, Object[] args) {

        // Queued only when the registry knows the full name or its base name; the dispatch runs
        // later from the operator queue.
        if (events.hasEvent(event)) {
            context.operatorQueue.add(new ImplOperator(ImplOperatorType.IMPL_OP_DISPATCH_EVENT, cssNode, event, args));
        }
    }

    public void dispatchEvent(String name, JSEvent event) {
        if (events.hasEvent(name)) {
            context.operatorQueue.add(new ImplOperator(ImplOperatorType.IMPL_OP_DISPATCH_EVENT, cssNode, name, event));
        }
    }

    public void updateBodySize(final int width, final int height) {

        Size2D size = new Size2D(width, height);
        // The core context learns the new viewport size at once, while the implementation update
        // is queued with mark rather than add.
        context.getCoreContext().onViewportSize(width, height);

        context.operatorQueue.mark(new ImplOperator(ImplOperatorType.IMPL_OP_UPDATE_BODY_SIZE, cssNode, size));
    }

    public void updateArguments(final String callbackId, Object[] args) {
        context.operatorQueue.add(new ImplOperator(ImplOperatorType.IMPL_OP_UPDATE_ARGUMENTS, cssNode, callbackId, args));
    }

    /**
     * Tree, layout, style and event operators are applied here first. Every operator then goes to
     * the implementation, or else to the widget. Only an operator handled in neither way is
     * queued, so SYNC_POSITION before any implementation just updates the position.
     */
    public final void doOperator(Operator op, Object[] args) {
        boolean processed = false;

        if (op == CSSBaseNode.OperatorType.ADD_EVENT) {
            bindEvent((String)args[0]);
            processed = true;
        } else if (op == CSSBaseNode.OperatorType.RM_EVENT) {
            unbindEvent((String)args[0]);
            processed = true;
        } else if (op == CSSBaseNode.OperatorType.SYNC_POSITION) {
            Insets p = (Insets)args[0];
            setPosition(p);
            processed = true;
        } else if (op == CSSBaseNode.OperatorType.SET_MEASURE_SIZE) {
            Size2D s = (Size2D)args[0];
            setSize(s);
            processed = true;
        } else if (op == CSSBaseNode.OperatorType.SYNC_STYLE) {
            syncStyle();
            processed = true;
        } else if (op == CSSViewNode.OperatorType.ADD_NODE) {
            addChildAt((ShadowNode)args[0], (Integer)args[1]);
            processed = true;
        } else if (op == CSSViewNode.OperatorType.RM_NODE) {
            removeChildAt((Integer)args[0]);
            processed = true;
        }

        if (nodeImpl != null && nodeImpl.get() != null) {
            nodeImpl.get().doAction(op, args);
        } else if (widget != null && widget.get() != null) {
            widget.get().doAction(op, args);
        } else if (!processed){
            if (pendingActions == null) {
                pendingActions = new ArrayList<>();
            }

            pendingActions.add(new Pair<Operator, Object[]>(op, args));
        }
    }

    public void applyAttribute(Operator op, Object[] args) {
        // An empty argument array is ignored; otherwise only args[0] is stored.
        if (args.length < 1) {
            return;
        }
        attributes.put(op, args[0]);

        // Unlike doOperator, both receivers are notified when both exist. The implementation gets
        // only the operator, and the widget gets the full arguments.
        if (nodeImpl != null && nodeImpl.get() != null) {
            nodeImpl.get().doSetAttr(op);
        }

        if (widget != null && widget.get() != null) {
            widget.get().doSetAttr(op, args);
        }
    }

    public void dispatchOperator(NodeOperatorType type, Operator op, Object[] args) {
        switch (type) {
            case NODE_OP_ACTION:
                doOperator(op, args);
                break;
            case NODE_OP_SET_ATTR:
                applyAttribute(op, args);
                break;
            default:
                break;
        }
    }


    /**
     * A live list of floating descendants, not direct children; getChildAt reads the direct
     * children.
     */
    public List<ShadowNode> getChildren() {
        return children;
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public CSSBaseNode getCssNode() {
        return cssNode;
    }
}
