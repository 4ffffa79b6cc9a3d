/*
 * Base node of a styled element tree that mirrors a script-side DOM. It keeps children,
 * attributes, style, event callbacks and layout geometry, and sends the changes a native view must
 * see as NodeOperatorCommands on mContext.operators, aimed at its ShadowNode. Structural edits go
 * through addChildAt and removeChildAt, which keep parent links, the registry of fixed-position
 * descendants and the dirty flags in step before sending ADD_NODE or RM_NODE. Invisible nodes take
 * part in the tree but are skipped on the native side: their children are flattened into the
 * nearest visible ancestor, and their positions are added onto their children's. Layout runs as
 * measure then layout, and dirty state climbs the parent chain so that a change reruns measurement
 * for the node and its ancestors.
 */
package com.brivazo.xcore.ui.cssnode;

import android.util.Log;

import com.brivazo.jscore.adapter.IElement;
import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.core.JSArray;
import com.brivazo.jscore.core.JSFunction;
import com.brivazo.jscore.core.JSFunctionObject;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.jscore.core.JSObject;
import com.brivazo.jscore.core.JSTargetObject;
import com.brivazo.jscore.core.JavaObjectWrap;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.css.JsonParser;
import com.brivazo.xcore.jsParser.JSValue;
import com.brivazo.xcore.ui.cssnode.anim.AnimInfoListParser;
import com.brivazo.xcore.ui.cssnode.anim.AnimInfoParser;
import com.brivazo.xcore.ui.cssnode.anim.AnimOptionParser;
import com.brivazo.xcore.ui.cssnode.anim.Animation;
import com.brivazo.xcore.ui.cssnode.operator.NodeOperatorCommand;
import com.brivazo.xcore.ui.cssnode.operator.NodeOperatorType;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.anim.AnimInfo;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.util.DimenConverter;
import com.brivazo.xcore.util.Insets;
import com.brivazo.xcore.util.JSCallbackHolder;
import com.brivazo.xcore.util.Size2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CSSBaseNode
        extends JavaObjectWrap implements ChildContainer {

    /**
     * Attribute names that setAttribute turns into coordinator set operations, in addition to
     * storing them.
     */
    public static final String ATTR_COORDINATOR_AFFINITY = "coordinator-affinity";
    public static final String ATTR_COORDINATOR_TAG = "coordinator-tag";
    public static final String ATTR_COORDINATOR_TYPE = "coordinator-type";
    public static final String ATTR_COORDINATOR_COMMAND = "coordinator-command";

    /**
     * Operations this class sends through passActionOp and passSetOp; the COORDINATOR_ values go
     * out as set-attribute commands and the rest as actions.
     */
    public static enum OperatorType implements Operator {

        SYNC_STYLE,

        SET_MEASURE_SIZE,

        SYNC_POSITION,

        START_ANIM_WITH_CALLBACK,

        STOP_ANIM,

        ANIMATE,

        ADD_EVENT,

        RM_EVENT,

        COORDINATOR_TAG,

        COORDINATOR_AFFINITY,

        COORDINATOR_TYPE,

        COORDINATOR_COMMAND,
    }

    /**
     * Whether the node needs measure and layout again; dirty() sets DIRTY up the parent chain and
     * layout() resets it to UP_TO_DATE.
     */
    private static enum LayoutState {

        DIRTY,

        UP_TO_DATE;
    }

    public static final int ELEMENT_TYPE = 1;

    /**
     * Created lazily by getCloneHelper; its index and forLoop fields affect event data indexes and
     * child removal.
     */
    private CloneHelper mCloneHelper;

    /**
     * Offsets and sizes are kept in pixels as set by layout(); the public getters convert them to
     * dp.
     */
    protected int mOffsetTop = 0;

    protected int mOffsetLeft = 0;

    protected int mOffsetWidth = 0;

    protected int mOffsetHeight = 0;

    /**
     * Scroll values in pixels; in this class they are only read, through the dp getters and the
     * raw getters.
     */
    protected int mScrollHeight = 0;

    protected int mScrollWidth = 0;

    protected int mScrollTop = 0;

    protected int mScrollLeft = 0;

    protected NodeContext     mContext;

    protected String          mTagName        = "";

    protected CSSBaseNode     mParent;

    /**
     * Null until the first addChildAt; getChildCount and getChildAt treat null as empty.
     */
    protected List<CSSBaseNode> mChildren;

    protected ShadowNode      mShadowNode;

    protected CssStyle        mStyle;

    protected Size2D          mMeasuredSize   = new Size2D(0, 0);

    protected Insets          mMeasuredPosition = new Insets(0, 0, 0, 0);

    /**
     * Every descendant whose position type is fixed, including ones nested deeper; addFixedChild
     * and removeFixedChild keep each ancestor's list in step.
     */
    protected List<CSSBaseNode> mFixedChildren  = new ArrayList<>();

    private LayoutState       mLayoutState   = LayoutState.DIRTY;

    /**
     * One callback holder per event name; the native side is told about an event name only when
     * its holder is first created here.
     */
    Map<String, JSCallbackHolder> mEventsMap = new HashMap<>();

    HashMap<String, String> mAttrMap;

    /**
     * The last width and height specs passed to measure, used to skip onMeasure when they repeat
     * on a clean node.
     */
    private Size2D            mOldSizeDescriptorFormParent    = new Size2D();

    protected long mID;

    protected IElement mElement;

    /**
     * End state of the last startAnimateWithCallback, used as the start state of the next one; its
     * option.id holds that call's callback event name.
     */
    private AnimInfo mFromAnimInfo;

    /**
     * createShadowNode and initStyle are called here, so overrides in subclasses run before the
     * subclass's own field initializers.
     */
    public CSSBaseNode(NodeContext context, String nodeType, long id) {
        this.mContext = context;
        this.mID = id;
        this.mTagName = nodeType;
        this.mShadowNode = createShadowNode(context);
        this.mAttrMap = new HashMap<>();
        initStyle();
    }

    protected void initStyle() {
        mStyle = new CssStyle();
    }

    protected ShadowNode createShadowNode(NodeContext context) {
        return new ShadowNode(context, getType(), this);
    }

    /**
     * Setting an element whose native target is 0 drops every registered callback, clearing each
     * holder before emptying the map.
     */
    public void setElement(IElement element) {
        mElement = element;
        if (mElement.getNativeTarget() == 0 && mEventsMap.size() > 0) {
            clearEventMap();
        }
    }

    private void clearEventMap() {
        for (JSCallbackHolder holder : mEventsMap.values()) {
            holder.clearAll();
        }
        mEventsMap.clear();
    }

    public IElement getElement() {
        return mElement;
    }

    public CSSBaseNode getParent() {
        return mParent;
    }

    public String getType() {
        return mTagName;
    }

    public CssStyle getStyle() {
        return mStyle;
    }

    public ShadowNode getShadowNode() {
        return mShadowNode;
    }

    public int getChildCount() {
        return mChildren == null ? 0 :mChildren.size();
    }

    /**
     * Returns null only when there are no children; any other index goes straight to List.get.
     */
    public CSSBaseNode getChildAt(int index) {
        if (mChildren == null || mChildren.size() == 0) {
            return null;
        }
        return mChildren.get(index);
    }

    /**
     * Returns -1 for a node that is not a child, which removeChild passes on so that removeChildAt
     * changes nothing.
     */
    public int getIndexOfChild(CSSBaseNode node) {
        return mChildren.indexOf(node);
    }

    /**
     * Finds the following node across cell items: a CSSCellItemNode sibling is replaced by its
     * first child. When this node sits inside a cell item with no usable next sibling, the search
     * climbs to the cell's own next sibling. The first lookup runs only when the parent has an
     * element.
     */
    public CSSBaseNode getNextSiblingNode() {
        if (getParent() == null) {
            return null;
        }
        if (getParent().getElement() != null) {
            int nextIndex = getParent().getIndexOfChild(this) + 1;
            if (nextIndex < getParent().getChildCount()) {
                if (!(getParent().getChildAt(nextIndex) instanceof CSSCellItemNode)) {
                    return getParent().getChildAt(nextIndex);
                } else {
                    // An empty cell item yields nothing here, and the search falls through to the
                    // parent check below.
                    if (getParent().getChildAt(nextIndex).getChildAt(0) != null) {
                        return getParent().getChildAt(nextIndex).getChildAt(0);
                    }
                }
            }
        }

        if (getParent() instanceof CSSCellItemNode) {
            CSSBaseNode parentNextSibling = getParent().getNextSiblingNode();
            // A null parent sibling also passes this test and is returned as null.
            if (!(parentNextSibling instanceof CSSCellItemNode)) {
                return parentNextSibling;
            } else {
                if (parentNextSibling != null && parentNextSibling.getChildAt(0) != null) {
                    return parentNextSibling.getChildAt(0);
                }
            }
        }
        return null;
    }

    /**
     * Order matters: the child first leaves its old parent, so that parent sends its own RM_NODE
     * and drops its fixed entries. Only then is it inserted and registered as fixed if needed.
     * This node and its ancestors are then dirtied, and the child is announced with ADD_NODE at
     * its visible index.
     */
    public void addChildAt(CSSBaseNode child, int index) {
        if (mChildren == null) {
            mChildren = new ArrayList<>();
        }
        if (child.mParent != null) {
            child.mParent.removeChild(child);
        }
        mChildren.add(index, child);
        child.mParent = this;
        addFixedChildIfHave(child);
        dirty();
        passAddChildAtOp(child, index);
    }

    /**
     * Out-of-range indexes, including the -1 from indexOf, return null with no change. The child
     * is taken out of mChildren before passRemoveChildAtOp, which counts the visible nodes in
     * front of it from the children still present.
     */
    public CSSBaseNode removeChildAt(int index) {
        if (index < 0 || index >= mChildren.size()) {
            return null;
        }
        dirty();

        CSSBaseNode childNode = mChildren.remove(index);
        removeFixedChildIfHad(childNode);
        childNode.mParent = null;
        if(mCloneHelper != null && mCloneHelper.forLoop)
        {
            mCloneHelper.removeInsertedNodes();
        }
        passRemoveChildAtOp(childNode, index);
        return childNode;
    }

    /**
     * The node is detached before the end index is read, so re-appending an existing child moves
     * it to the end: children [A,B,C] with appendChild(A) give [B,C,A].
     */
    @Override
    public void appendChild(CSSBaseNode node) {
        if (node.mParent != null) {
            node.mParent.removeChild(node);
        }
        addChildAt(node, mChildren == null? 0: mChildren.size());
    }

    public void appendChildren(CSSBaseNode[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            appendChild(nodes[i]);
        }
    }

    public void insertChildAtIndex(CSSBaseNode node, int index) {
        addChildAt(node, index);
    }

    public void removeChildByIndex(int index) {
        removeChildAt(index);
    }

    /**
     * A null reference node appends. When node already sits before existingNode in this list, its
     * removal inside addChildAt shifts existingNode down by one, so the index is lowered first:
     * [A,B,C] with insertBefore(A, C) reads index 2, lowers it to 1, and gives [B,A,C].
     */
    public void insertBefore(CSSBaseNode node, CSSBaseNode existingNode) {
        if (existingNode == null) {
            appendChild(node);
        } else {
            int existingIndex = mChildren.indexOf(existingNode);
            if (node.mParent == this && mChildren.indexOf(node) < existingIndex) {
                existingIndex--;
            }
            insertChildAtIndex(node, existingIndex);
        }
    }

    public void removeChild(CSSBaseNode node) {
        removeChildByIndex(mChildren.indexOf(node));
    }


    /**
     * Callbacks for the same name share one holder. ADD_EVENT, carrying jsOnly, goes out only when
     * the holder is new and the node is visible, so later registrations under the same name send
     * nothing.
     */
    public void addEventListener(String eventName, JSFunction callback, boolean jsOnly) {
        JSCallbackHolder cbHolder = mEventsMap.get(eventName);
        boolean notInMap = false;
        if (cbHolder == null) {
            cbHolder = new JSCallbackHolder(eventName);
            mEventsMap.put(eventName, cbHolder);
            notInMap = true;
        }
        cbHolder.addCallback(callback, jsOnly);
        if (!isInvisibleNode() && notInMap) {
            passActionOp(OperatorType.ADD_EVENT, eventName, jsOnly);
        }
    }

    /**
     * The holder and the native registration are dropped only after its last callback goes, and
     * only on a visible node; on an invisible node an empty holder stays in the map.
     */
    public void removeEventListener(String eventName, JSFunction callback) {
        JSCallbackHolder cbHolder = mEventsMap.get(eventName);
        if (cbHolder != null) {
            cbHolder.removeCallback(callback);
            if (cbHolder.callbackCount() == 0 && !isInvisibleNode()) {
                mEventsMap.remove(eventName);
                passActionOp(OperatorType.RM_EVENT, eventName);
            }
        }
    }

    /**
     * Drops every callback for the name at once; RM_EVENT is sent whenever a holder existed,
     * without the visibility check of the other overload.
     */
    public void removeEventListener(String eventName) {
        JSCallbackHolder cbHolder = mEventsMap.remove(eventName);
        if (cbHolder != null) {
            passActionOp(OperatorType.RM_EVENT, eventName);
        }
    }

    /**
     * Takes a JSON object of attributes. Malformed JSON is logged and ignored as a whole, while a
     * key whose value cannot be read as a string is logged and skipped.
     */
    public void setAttribution(String attrs) {
        JSONObject jsonAttr;
        try {
            jsonAttr = new JSONObject(attrs);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for(Iterator<String> iter = jsonAttr.keys();iter.hasNext();)
        {
            String key = iter.next();

            try
            {
                setAttribute(key,jsonAttr.getString(key));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Coordinator attributes become set operations and are also stored. Names starting with x- go
     * only to the clone helper and are not stored. Any other name is just stored.
     */
    public void setAttribute(String attr, String value) {
        if (attr.equals(ATTR_COORDINATOR_AFFINITY)) {
            passSetOp(OperatorType.COORDINATOR_AFFINITY, value);
        } else if (attr.equals(ATTR_COORDINATOR_TAG)) {
            passSetOp(OperatorType.COORDINATOR_TAG, value);
        } else if (attr.equals(ATTR_COORDINATOR_TYPE)) {
            passSetOp(OperatorType.COORDINATOR_TYPE, value);
        } else if (attr.equals(ATTR_COORDINATOR_COMMAND)) {
            passSetOp(OperatorType.COORDINATOR_COMMAND, value);
        }else if(attr.startsWith("x-"))
        {
           getCloneHelper().setAttribute(attr, value);
            return;
        }

        mAttrMap.put(attr, value);
    }

    /**
     * Stores the pairs directly, with none of the coordinator or x- handling of the
     * single-attribute form.
     */
    public void setAttribute(Map<String, String> attrs) {
        mAttrMap.putAll(attrs);
    }

    public boolean hasAttribute(String attr) {
        return mAttrMap.containsKey(attr);
    }

    public String getAttribute(String attr) {
        return mAttrMap.get(attr);
    }

    public void removeAttribute(String attr) {
        mAttrMap.remove(attr);
    }

    /**
     * Returns the live map, so changes made by callers affect this node.
     */
    public Map<String, String> getAttribute() {
        return mAttrMap;
    }


    /**
     * The position type is read before parsing so that a switch into or out of fixed can update
     * the fixed-child registries. SYNC_STYLE is sent only for visible nodes with a dirty style,
     * and layout is dirtied only when layout-affecting properties changed. The dirty flags are
     * cleared last so the next call starts clean.
     */
    public void setStyle(HashMap<String, Object> styleValues) {
        int oldFixedState = mStyle.getPositionType();
        for (String prop : styleValues.keySet()) {
            Object value = styleValues.get(prop);
            JsonParser.parseStyle(mStyle, prop, value);
        }
        addOrRemoveWhileFixedStateChanged(oldFixedState);
        if (mStyle.isDirty() && !isInvisibleNode()) {
            flushStyle();
        }
        if (mStyle.isLayoutDirty()) {
            dirty();
        }
        mStyle.clearDirty();
    }

    /**
     * Copies a whole style; unlike the map overload it does not re-check the position type, so
     * fixed registrations stay as they were.
     */
    public void setStyle(CssStyle style) {
        mStyle.copyFrom(style);
        if (mStyle.isDirty() && !isInvisibleNode()) {
            flushStyle();
        }
        if (mStyle.isLayoutDirty()) {
            dirty();
        }
        mStyle.clearDirty();
    }

    public void flushStyle() {
        passActionOp(OperatorType.SYNC_STYLE);
    }

    public String getTagName() {
        return mTagName;
    }

    /**
     * Each offset and scroll-size getter first runs a layout of the body so the stored pixel
     * values are current, then converts to dp.
     */
    public int getOffsetTop() {
        mContext.body.layout();
        return DimenConverter.pxToDp(mOffsetTop);
    }

    public int getOffsetLeft() {
        mContext.body.layout();
        return DimenConverter.pxToDp(mOffsetLeft);
    }

    public int getOffsetWidth() {
        mContext.body.layout();
        return DimenConverter.pxToDp(mOffsetWidth);
    }

    public int getOffsetHeight() {
        mContext.body.layout();
        return DimenConverter.pxToDp(mOffsetHeight);
    }

    public int getScrollHeight() {
        mContext.body.layout();
        return DimenConverter.pxToDp(mScrollHeight);
    }

    public int getScrollWidth() {
        mContext.body.layout();
        return DimenConverter.pxToDp(mScrollWidth);
    }

    /**
     * onMeasure runs only when setSize on the stored specs returns true or the node is dirty;
     * otherwise the previous result is returned. Invisible nodes always count as dirty, so they
     * are always re-measured.
     */
    public final Size2D measure(int widthSpec, int heightSpec) {
        if (mOldSizeDescriptorFormParent.setSize(widthSpec, heightSpec) || isDirty()) {
            mMeasuredSize = onMeasure(widthSpec, heightSpec);
        }
        return mMeasuredSize;
    }

    public Size2D onMeasure(int widthSpec, int heightSpec) {
        return new Size2D(0, 0);
    }

    /**
     * Stores the size and, for visible nodes, sends it to the native side as SET_MEASURE_SIZE.
     */
    public void setMeasuredSize(Size2D size) {
        mMeasuredSize = size;
        if (!isInvisibleNode()) {
            passActionOp(OperatorType.SET_MEASURE_SIZE, mMeasuredSize);
        }
    }

    public Size2D getMeasuredSize() {
        return mMeasuredSize;
    }

    public Insets getPosition() {
        return mMeasuredPosition;
    }

    /**
     * change is computed before setBounds overwrites the stored position, so onLayout still sees a
     * move made in this pass. Offsets are relative to the parent's border: left 20 under a parent
     * with borderWidth 2 gives mOffsetLeft 18.
     */
    public final void layout(int left, int top, int right, int bottom) {
        boolean change = mMeasuredPosition.differsFrom(left, top, right,
                bottom) || isDirty();
        mOffsetTop = top - (mParent == null ? 0 : mParent.mStyle.borderWidth);
        mOffsetLeft = left - (mParent == null ? 0 : mParent.mStyle.borderWidth);
        mOffsetHeight = bottom - top;
        mOffsetWidth = right - left;
        mLayoutState = LayoutState.UP_TO_DATE;
        // SYNC_POSITION is sent only when setBounds returns true and the node is visible. The copy
        // sent is shifted by invisible ancestors, while mMeasuredPosition keeps the position
        // relative to the direct parent.
        if (mMeasuredPosition.setBounds(left, top, right, bottom)
                && !isInvisibleNode()) {
            Insets position = new Insets(mMeasuredPosition);
            recalculateLayoutPosition(position);
            passActionOp(OperatorType.SYNC_POSITION, position);
        }
        if (change) {
            onLayout(left, top, right, bottom);
        }
    }

    public void onLayout(int left, int top, int right, int bottom) {
        // do nothing
    }

    /**
     * Shifts the rectangle by each invisible ancestor's top-left corner: a node at left 5, top 3
     * under an invisible parent placed at left 10, top 20 is sent at left 15, top 23, with right
     * and bottom moved by the same amounts.
     */
    private void recalculateLayoutPosition(Insets position) {
        CSSBaseNode parent = mParent;
        // 遍历父节点，如果父节点是invisible，就把父节点的偏移量放到position中做为该节点的偏移量，再接着往上层找看看还有没有invisibleNode
        while(parent != null && parent.isInvisibleNode()) {
            position.top += parent.mMeasuredPosition.top;
            position.left +=  parent.mMeasuredPosition.left;
            position.right += parent.mMeasuredPosition.left;
            position.bottom +=  parent.mMeasuredPosition.top;
            parent = parent.mParent;
        }
    }

    /**
     * Marks this node and climbs the parent chain, stopping at the first ancestor that is already
     * DIRTY.
     */
    public void dirty() {
        if (mParent != null && mParent.mLayoutState != LayoutState.DIRTY) {
            mParent.dirty();
        }
        mLayoutState = LayoutState.DIRTY;
    }

    public void upToDate() {
        mLayoutState = LayoutState.UP_TO_DATE;
    }

    /**
     * Invisible nodes always report dirty, whatever the layout state.
     */
    public boolean isDirty() {
        return mLayoutState == LayoutState.DIRTY || isInvisibleNode();
    }

    /**
     * Only IMPL_OP_DISPATCH_EVENT is handled. args[0] is the event name, and args[1] is either a
     * JSEvent or an Object array of arguments, which picks the dispatchEvent overload.
     */
    public void execute(ImplOperatorType type, Object[] args) {
        switch (type) {
            case IMPL_OP_DISPATCH_EVENT:
                if(args[1] instanceof JSEvent) {
                    dispatchEvent((String) args[0], (JSEvent) args[1]);
                }else{
                    dispatchEvent((String) args[0], (Object[])args[1]);
                }
                break;
            default:
                break;
        }
    }

    @Deprecated
    public void dispatchEvent(String eventName, Object[] args) {
        JSCallbackHolder cbHolder = mEventsMap.get(eventName);
        if (cbHolder != null) {
            cbHolder.invokeAll(args);
        }
    }

    /**
     * The event target is set from the element's native target before callbacks run, so mElement
     * must be set whenever event is non-null. For a node cloned with an index other than -1, that
     * index is set as the event's data index and is also passed to the callbacks.
     */
    public void dispatchEvent(String eventName, JSEvent event) {
        JSCallbackHolder cbHolder = mEventsMap.get(eventName);
        if(event != null){
            event.setTarget(new JSTargetObject(mElement.getNativeTarget()));
            if(mCloneHelper != null && mCloneHelper.index != -1)
            {
                event.setDataIndex(mCloneHelper.index);
            }
        }
        if (cbHolder != null) {
            if(mCloneHelper != null && mCloneHelper.index != -1)
            {
                cbHolder.invokeAll(event, mCloneHelper.index);
            }
            else
            {
                cbHolder.invokeAll(event);
            }


        }
    }

    public void setScrollTop(int scrollTop) {
        mContext.body.layout();
    }

    public void setScrollLeft(int scrollLeft) {
        mContext.body.layout();
    }

    /**
     * Unlike the offset getters, the scroll-position getters do not run layout first; the Raw
     * forms return pixels.
     */
    public int getScrollLeft() {
        return DimenConverter.pxToDp(mScrollLeft);
    }

    public int getRawScrollLeft() { return mScrollLeft;}

    public int getScrollTop() {
        return DimenConverter.pxToDp(mScrollTop);
    }

    public int getRawScrollTop() { return mScrollTop;}

    /**
     * Parses the animation info list and options and sends ANIMATE for visible nodes. An Animation
     * bound to the option id is returned even when the node is invisible and nothing was sent. A
     * null list returns null.
     */
    @JSMethod
    public JSFunctionObject animate(JSArray infoList, JSObject option) {
        if (infoList == null) {
            return null;
        }
        AnimInfo.Option srcOption = AnimOptionParser.parse(option);
        List<AnimInfo> infos = AnimInfoListParser.parse(infoList);
        if (!isInvisibleNode()) {
            passActionOp(OperatorType.ANIMATE, infos, srcOption);
        } else {
            Log.w("xcore", "The animate method is not available for Invisible Node!");
        }
        return new Animation(this, srcOption.id);
    }

    /**
     * Clears the carried start state and drops every listener whose event name starts with anim,
     * the prefix startAnimateWithCallback gives its callback names, before sending STOP_ANIM.
     */
    public void stopAnimate() {
        mFromAnimInfo = null;
        List<String> deleteList = new ArrayList<>();
        for (Map.Entry<String, JSCallbackHolder> entry : mEventsMap.entrySet()) {
            if (entry.getKey().startsWith("anim")) {
                deleteList.add(entry.getKey());
            }
        }
        for (String eventName : deleteList) {
            JSCallbackHolder cbh = mEventsMap.get(eventName);
            for (JSCallbackHolder.CallbackEntry cbe : cbh.callbacks.values()) {
                removeEventListener(eventName, cbe.function);
            }
        }
        deleteList.clear();

        if (!isInvisibleNode()) {
            passActionOp(OperatorType.STOP_ANIM);
        } else {
            Log.w("xcore", "The stopAnimate method is not available for Invisible Node!");
        }
    }

    /**
     * Chains animations: the end state of the previous call is the start state of this one. A
     * callback is registered under anim plus its JS identifier. After this animation is sent, the
     * previous call's callback name is unregistered, and this call's name is stored on the new end
     * state for the next call to remove. A null callback stores a null name.
     */
    public void startAnimateWithCallback(JSObject destinationProps, JSFunction callback) {
        String callbackId = null;
        if (callback != null) {
            callbackId = "anim" + callback.jsIdentifier();
            addEventListener(callbackId, callback, false);
        }
        if (mFromAnimInfo == null) {
            mFromAnimInfo = new AnimInfo();
        }

        AnimInfo toInfo =  new AnimInfo();

        AnimInfoParser.parse(destinationProps,mFromAnimInfo,toInfo);
        if (!isInvisibleNode()) {
            passActionOp(OperatorType.START_ANIM_WITH_CALLBACK,mFromAnimInfo,toInfo, callbackId);
        } else {
            Log.w("xcore", "The startAnimateWithCallback method is not available for Invisible Node!");
        }
        if (mFromAnimInfo.option != null) {
            // 上一次带有callback的AnimateInfo，等到这次animationEnd则可removeCallback了
            removeEventListener(mFromAnimInfo.option.id);
        }
        mFromAnimInfo = toInfo;
        if (mFromAnimInfo.option == null) {
            mFromAnimInfo.option = new AnimInfo.Option();
        }
        mFromAnimInfo.option.id = callbackId;
    }

    /**
     * Updates the parent's fixed registry only when the position type changed and the node has a
     * parent.
     */
    private void addOrRemoveWhileFixedStateChanged(int oldFixedState) {
        final int newFixedPointer = mStyle.getPositionType();
        final boolean fixedStateChanged = (newFixedPointer != oldFixedState);
        if (fixedStateChanged && this.mParent != null) {
            // 49152: fixed position
            if (newFixedPointer == 49152) {
                this.mParent.addFixedChild(this);
            } else {
                mParent.removeFixedChild(this);
            }
        }

    }

    /**
     * When a subtree is attached, the child itself, if fixed, is registered with this node, along
     * with every fixed node already listed under it. Through addFixedChild, each of these also
     * reaches every ancestor.
     */
    private void addFixedChildIfHave(CSSBaseNode childCandidate) {
        if (childCandidate.mStyle.getPositionType() == 49152) {
            addFixedChild(childCandidate);
        }
        if (childCandidate.mFixedChildren.size() > 0) {
            for (int i = 0; i < childCandidate.mFixedChildren.size(); i++) {
                addFixedChild(childCandidate.mFixedChildren.get(i));
            }
        }
    }

    /**
     * Mirror of addFixedChildIfHave for a detached subtree.
     */
    private void removeFixedChildIfHad(CSSBaseNode childCandidate) {
        if (childCandidate.mStyle.getPositionType() == 49152) {
            removeFixedChild(childCandidate);
        }
        for (int i = 0; i < childCandidate.mFixedChildren.size(); i++) {
            removeFixedChild(childCandidate.mFixedChildren.get(i));
        }
    }

    /**
     * A duplicate stops the upward walk: if this node already lists the candidate, its ancestors
     * are not visited.
     */
    private void addFixedChild(CSSBaseNode childCandidate) {
        if (this.mFixedChildren.contains(childCandidate)) {
            return;
        }
        this.mFixedChildren.add(childCandidate);
        if (this.mParent != null) {
            this.mParent.addFixedChild(childCandidate);
        }
    }

    /**
     * Climbs only while a removal actually happened, so a node absent here leaves the ancestors
     * untouched.
     */
    private void removeFixedChild(CSSBaseNode childCandidate) {
        boolean removed = this.mFixedChildren.remove(childCandidate);
        if (removed && this.mParent != null) {
            this.mParent.removeFixedChild(childCandidate);
        }
    }

    public List<CSSBaseNode> getFixedNodes() {
        return mFixedChildren;
    }

    private void passAddChildAtOp(CSSBaseNode child, int index) {
        CSSBaseNode node = this;
        while(node != null && node.isInvisibleNode()) {
            node = node.mParent;
        }
        if (node == null) {
            return;
        }
        List<CSSBaseNode> childList = getVisibleChildren(child);
        int startIndex = 0;

        for (int i = 0; i < index; i++) {
            startIndex += getVisibleChildrenLength(mChildren.get(i));
        }
        for (int i = 0; i < childList.size(); i++) {
            node.passActionOp(CSSViewNode.OperatorType.ADD_NODE, childList.get(i).getShadowNode(), startIndex + i);
        }
    }

    /**
     * Called after the child left mChildren. Each removal shifts later native children down, so
     * every RM_NODE uses the same start index, once per visible node the child stood for.
     */
    private void passRemoveChildAtOp(CSSBaseNode node, int index) {
        CSSBaseNode viewnode = this;
        while(viewnode != null && viewnode.isInvisibleNode()) {
            viewnode = viewnode.mParent;
        }
        if (viewnode == null) {
            return;
        }
        List<CSSBaseNode> childList = getVisibleChildren(node);
        int startIndex = 0;

        for (int i = 0; i < index; i++) {
            startIndex += getVisibleChildrenLength(mChildren.get(i));
        }
        for (int i = 0; i < childList.size(); i++) {
            viewnode.passActionOp(CSSViewNode.OperatorType.RM_NODE, startIndex);
        }
    }

    /**
     * Flattens invisible nodes: a visible node stands for itself, and an invisible one for the
     * visible nodes beneath it in order. An invisible node with children [V1, invisible [V2]]
     * yields [V1, V2].
     */
    private List<CSSBaseNode> getVisibleChildren(CSSBaseNode node) {
        List<CSSBaseNode> childList = new ArrayList<>();
        if (!node.isInvisibleNode()) {
            childList.add(node);
        } else {
            for (int i = 0; i < node.getChildCount(); i++) {
                childList.addAll(getVisibleChildren(node.getChildAt(i)));
            }
        }
        return childList;
    }

    /**
     * Counts the same nodes getVisibleChildren would return, without building the list.
     */
    private int getVisibleChildrenLength(CSSBaseNode node) {
        int length = 0;
        if (!node.isInvisibleNode()) {
            length ++;
        } else {
            for (int i = 0; i < node.getChildCount(); i++) {
                length += getVisibleChildrenLength(node.getChildAt(i));
            }
        }
        return length;
    }

    /**
     * Commands are only queued on mContext.operators against this node's ShadowNode; passActionOp
     * tags them NODE_OP_ACTION and passSetOp NODE_OP_SET_ATTR.
     */
    public final void passActionOp(Operator op, Object... args) {
        NodeOperatorCommand cmd =  new  NodeOperatorCommand(
                                        NodeOperatorType.NODE_OP_ACTION,
                                        mShadowNode,
                                        op,
                                        args);
        mContext.operators.enqueue(cmd);
    }

    public final void passSetOp(Operator op, Object... args) {
        NodeOperatorCommand cmd =  new  NodeOperatorCommand(
                NodeOperatorType.NODE_OP_SET_ATTR,
                mShadowNode,
                op,
                args);
        mContext.operators.enqueue(cmd);
    }

    public int getNodeType() {
        return ELEMENT_TYPE;
    }

    /**
     * Subclasses that return true change child placement, sent positions, dirty checks and which
     * operations are sent.
     */
    public boolean isInvisibleNode() {return false;}

    public String getText() {
        return null;
    }

    @Override
    public void setText(String data) {

    }

    /**
     * Delegates to the lazily created clone helper.
     */
    public CSSBaseNode cloneCSSNode(int index,Map<String,Object> data,boolean forLoop){
        return getCloneHelper().cloneNode(index,data,forLoop);
    }

    public CloneHelper getCloneHelper()
    {
        if(mCloneHelper==null){
            mCloneHelper = new CloneHelper(this);
        }

        return mCloneHelper;

    }

    public void cloneExtraData(CSSBaseNode mNewNode){

    }

    protected void applyData(String key,JSValue value){

    }

    public void closePullView(){

    }

    public void setPullView(final CSSBaseNode pullView) {
    }

    public void setForceScrollAnimate(boolean force) {
    }

    public void start(int count) {

    }

    public void stop(int count) {

    }

    public int[] getIndex() {
        return null;
    }
}
