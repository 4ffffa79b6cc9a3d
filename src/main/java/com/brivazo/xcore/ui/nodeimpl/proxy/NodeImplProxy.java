/*
 * Connects a shadow node in the layout tree to a native Android view. At bind time and on later
 * operator calls it pushes the node's style, position, attributes and event names onto the view,
 * and it turns touch and gesture input back into script events posted through the node. A subclass
 * supplies the view and its delegate through createView and createViewDelegate, which the
 * constructor calls before binding. A view that itself implements INodeImpl receives the same
 * attribute, action, layout, listener, bind and unbind calls. Coordinator attributes register this
 * proxy with the body node as a responder and, when types are set, as a sponsor.
 */
package com.brivazo.xcore.ui.nodeimpl.proxy;

import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.coordinator.Coordinated;
import com.brivazo.xcore.coordinator.CoordinatorSponsor;
import com.brivazo.xcore.coordinator.CoordinatorType;
import com.brivazo.xcore.coordinator.CoordinatorTreatment;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.Lifecycle;
import com.brivazo.xcore.ui.events.EventSpec;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSBodyNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.anim.AnimDriver;
import com.brivazo.xcore.ui.nodeimpl.anim.AnimInfo;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.delegate.ViewDelegate;
import com.brivazo.xcore.ui.touch.FloatPoint;
import com.brivazo.xcore.ui.touch.JSTouchEvent;
import com.brivazo.xcore.ui.touch.TouchPoint;
import com.brivazo.xcore.ui.touch.TouchTarget;
import com.brivazo.xcore.ui.touch.gesture.GestureEvent;
import com.brivazo.xcore.ui.touch.gesture.JSGestureEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Binds a shadow node to its native view.
 *
 * T is the type of the backing view, C is the type of its view delegate.
 */
public abstract class NodeImplProxy<T extends View, C extends IViewDelegate> implements Coordinated, CoordinatorSponsor, Lifecycle, INodeImplProxy, TouchTarget {
    /**
     * Below this API level, performTouch and performGesture consume the event for every spec in
     * the group whatever its stop flag, and performTouch never calls stopPropagation.
     */
    private static final int MIN_API_LEVEL_SUPPORT_TOUCH_CONTROL = 9;

    private CoreContext mCoreContext;
    /**
     * Set once by createView in the constructor; every style, layout and animation call acts on
     * it.
     */
    protected T mViewImpl;
    /**
     * Null when createViewDelegate returns null; getViewDelegate then builds a default on first
     * use.
     */
    protected C mViewDelegate;
    /**
     * Null after unbindShadowNode until the next bindShadowNode; the event, touch and hit-test
     * methods return early while it is null.
     */
    protected ShadowNode mShadowNode;

    /**
     * Offsets added to the matching edge of the shadow node's position in layoutNodeImpl and
     * updateFrame.
     */
    private int mShiftTop;
    private int mShiftBottom;
    private int mShiftRight;
    private int mShiftLeft;

    /**
     * Null or empty means the proxy is not registered with the body node as a coordinator
     * responder or sponsor.
     */
    private String mCoordinatorAffinity;
    private String mCoordinatorTag;
    /**
     * Null when no types are set; only a non-null value makes the proxy a sponsor and lets the
     * dispatchCoordinator methods forward anything.
     */
    private CoordinatorType mCoordinatorTypes;
    /**
     * Created before bindShadowNode runs, because replaying a command attribute during bind calls
     * executeCommand on it.
     */
    private final CoordinatorTreatment mTreatment;

    /**
     * Order matters here. The delegate is built from the view, and bindShadowNode immediately
     * styles the view and replays attributes, so the view and mTreatment must already exist.
     * createView and createViewDelegate run inside this constructor, before any subclass field
     * initializers.
     */
    public NodeImplProxy(CoreContext coreContext, ShadowNode shadowNode) {
        mCoreContext = coreContext;
        mViewImpl = createView(coreContext);
        mViewDelegate = createViewDelegate(mViewImpl);
        mTreatment = new CoordinatorTreatment(this);
        bindShadowNode(shadowNode);
    }

    @Override
    public void doSetAttr(Operator operator) {
    	// The view handles the operator first; the proxy then reads that operator's current value
    	// from the shadow node's attribute map, since the operator carries only the key.
    	if (mViewImpl instanceof INodeImpl) {
            ((INodeImpl) mViewImpl).doSetAttr(operator);
    	}
    	
    	// With no bound node there is no attribute map to read and no body node to register with.
    	if (mShadowNode == null) {
    	    return;
    	}
    	Map<Operator, Object> map = mShadowNode.getAttributes();
    	// Coordinator values are cast to String; any other operator only reaches the view.
    	if (operator.equals(CSSBaseNode.OperatorType.COORDINATOR_AFFINITY)) {
            setCoordinatorAffinity((String)map.get(operator));
        } else if (operator.equals(CSSBaseNode.OperatorType.COORDINATOR_TAG)) {
            setCoordinatorTag((String)map.get(operator));
        } else if (operator.equals(CSSBaseNode.OperatorType.COORDINATOR_TYPE)) {
            setCoordinatorType((String)map.get(operator));
        } else if (operator.equals(CSSBaseNode.OperatorType.COORDINATOR_COMMAND)){
            mTreatment.executeCommand((String)map.get(operator));
        }
    }

    @Override
    public void doAction(Operator operator, Object... args) {
        // The proxy handles its own operators first, then forwards every operator, handled or not,
        // to a view that implements INodeImpl.
        if (operator == CSSBodyNode.OperatorType.REQUEST_LAYOUT) {
            mViewImpl.requestLayout();
        } else if (operator == CSSBaseNode.OperatorType.SYNC_POSITION) {
            updatePosition();
        } else if (operator == CSSBaseNode.OperatorType.SYNC_STYLE) {
            // Needs a bound node, since getShadowNode() is dereferenced without a check.
            updateStyle(getShadowNode().getStyle());
        } else if (operator == CSSBaseNode.OperatorType.START_ANIM_WITH_CALLBACK) {
            // args must hold the from AnimInfo, the to AnimInfo and the callback id string, in
            // that order.
            startAnimWithCallback((AnimInfo) args[0], (AnimInfo) args[1], (String) args[2]);
        } else if (operator == CSSBaseNode.OperatorType.ANIMATE) {
            // args must hold the AnimInfo list followed by the Option.
            animate((List<AnimInfo>) args[0], (AnimInfo.Option) args[1]);
        } else if (operator == CSSBaseNode.OperatorType.STOP_ANIM) {
            stopAnim();
        }
    	if (mViewImpl instanceof INodeImpl) {
            ((INodeImpl) mViewImpl).doAction(operator, args);
    	}
    }

    /**
     * Only requests a layout; the view is placed when layoutNodeImpl or updateFrame runs.
     */
    protected void updatePosition() {
        mViewImpl.requestLayout();
    }

    protected void updateStyle(CssStyle style) {
        // A ViewGroup skips its own drawing by default, so drawing is turned on only when a
        // background color, a background image or a color is set, and turned off otherwise.
        if (mViewImpl instanceof ViewGroup) {
            if (style.backgroundColor != 0 ||
                    !TextUtils.isEmpty(style.backgroundImage) || style.color != 0) {
                mViewImpl.setWillNotDraw(false);
            } else {
                mViewImpl.setWillNotDraw(true);
            }
        }

        // Opacity is treated as a 0 to 255 value and scaled to the 0 to 1 alpha range, e.g. 128
        // gives about 0.50.
        mViewImpl.setAlpha(((float) style.opacity / 255.f));
        // A software-rendered view with a border radius and no box shadow gets a hardware layer,
        // and a hardware-accelerated view gets no layer; any other case leaves the layer type as
        // it is.
        if (!mViewImpl.isHardwareAccelerated() && style.borderRadius > 0 && style.boxShadow == null) {
            mViewImpl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (mViewImpl.isHardwareAccelerated()) {
            mViewImpl.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        // May be null when createViewDelegate returned null and getViewDelegate has not been
        // called yet.
        if (mViewDelegate != null) {
            mViewDelegate.onUpdateStyle();
        }

        // Visibility, the layout request and invalidate come last so they reflect every change
        // above.
        setVisibility(style.getVisible());
        mViewImpl.requestLayout();
        mViewImpl.invalidate();
    }

    protected void setVisibility(int visible) {
        // Only 1 shows the view; any other value hides it with INVISIBLE, which keeps its space in
        // the layout.
        if (visible == 1) {
            mViewImpl.setVisibility(View.VISIBLE);
        } else {
            mViewImpl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void layoutNodeImpl() {
        // An unbound proxy collapses its view to an empty rectangle at the origin; otherwise each
        // edge is the node's position plus its shift, e.g. left 10 with a left shift of 5 gives
        // 15.
        if (getShadowNode() == null) {
            mViewImpl.layout(0, 0, 0, 0);
        } else {
            mViewImpl.layout(getShadowNode().getPosition().left + mShiftLeft, getShadowNode().getPosition().top + mShiftTop,
                    getShadowNode().getPosition().right + mShiftRight, getShadowNode().getPosition().bottom + mShiftBottom);
        }
    	// The view lays out its own content after it has been placed.
    	if (mViewImpl instanceof INodeImpl) {
            ((INodeImpl) mViewImpl).layoutNodeImpl();
    	}
    }

    @Override
    public ShadowNode getShadowNode() {
        return mShadowNode;
    }
    
    @Override
    public void addEventListener(String eventType) {
	    // Listeners only reach a view that implements INodeImpl; touch dispatch reads the specs
	    // from the node's event registry instead.
	    if (mViewImpl instanceof INodeImpl) {
            ((INodeImpl) mViewImpl).addEventListener(eventType);
	    }
    }

    @Override
    public void removeEventListener(String eventType) {
	    if (mViewImpl instanceof INodeImpl) {
            ((INodeImpl) mViewImpl).removeEventListener(eventType);
	    }
    }

    /**
     * Requires a non-null node, and does not release a previously bound node; it only overwrites
     * mShadowNode.
     */
    @Override
    public void bindShadowNode(ShadowNode shadowNode) {
        /* bind */
        shadowNode.setNodeImpl(this);
        // mShadowNode must be set before the steps below, because doSetAttr and the coordinator
        // setters read it.
        mShadowNode = shadowNode;

        /* fetch initial shadow data */
        updateStyle(shadowNode.getStyle());
        updatePosition();

        // Replays every stored attribute so the coordinator settings and the view's own attributes
        // match the node.
        updateAttributions(shadowNode.getAttributes());
        addEvents(shadowNode.getEventRegistry().getEventNames());
    	// The view binds last, after the proxy has applied style, position, attributes and events.
    	if (mViewImpl instanceof INodeImpl) {
            ((INodeImpl) mViewImpl).bindShadowNode(shadowNode);
    	}
    }

    /**
     * Each key is passed on alone, and doSetAttr looks its value up again in the node's map; a
     * null map is skipped.
     */
    private void updateAttributions(Map<Operator, Object> attributions) {
        if (attributions != null) {
            for (Operator opt : attributions.keySet()) {
                doSetAttr(opt);
            }
        }
    }

    protected void setCoordinatorAffinity(String affinity) {
    	// Setting the same non-empty affinity again is a no-op, so repeated attribute syncs do not
    	// register the proxy again.
    	if (!TextUtils.isEmpty(mCoordinatorAffinity) && mCoordinatorAffinity.equals(affinity)) {
    		return;
    	}
    	
        // Leaving an old affinity first removes the proxy as a responder and, if it has types, as
        // a sponsor; e.g. changing from a to b removes both entries and then adds both under b.
        if (!TextUtils.isEmpty(mCoordinatorAffinity)) {
            this.mShadowNode.getBodyNodeImpl().removeCoordinatorResponder(this);
        	if (mCoordinatorTypes != null ) {
                this.mShadowNode.getBodyNodeImpl().removeCoordinatorSponsor(this);
            }
        }
        
        mCoordinatorAffinity = affinity;
        if (!TextUtils.isEmpty(mCoordinatorAffinity)) {
            this.mShadowNode.getBodyNodeImpl().addCoordinatorResponder(this);
            if( mCoordinatorTypes != null ) {
                this.mShadowNode.getBodyNodeImpl().addCoordinatorSponsor(this);
            }
        } else {
            // Clearing the affinity removes the responder entry; any sponsor entry was already
            // removed above when an old affinity existed.
            this.mShadowNode.getBodyNodeImpl().removeCoordinatorResponder(this);
        }
    }

    private void setCoordinatorType(String types) {
    	// An unchanged non-empty type string is a no-op; an empty or null string clears the types.
    	if (mCoordinatorTypes != null 
                && !TextUtils.isEmpty(mCoordinatorTypes.getTypes())
        		&& mCoordinatorTypes.getTypes().equals(types)) {
    		return;
    	}
    	
        if (!TextUtils.isEmpty(types)) {
            mCoordinatorTypes = new CoordinatorType(types);
        } else {
            mCoordinatorTypes = null;
        }
    	
    	// Without an affinity the types are only stored, and setCoordinatorAffinity registers the
    	// sponsor later, so the two attributes may arrive in either order.
    	if(TextUtils.isEmpty(mCoordinatorAffinity)) {
    	    return;
    	}
        
        if (mCoordinatorTypes != null) {
            this.mShadowNode.getBodyNodeImpl().addCoordinatorSponsor(this);
        } else {
            this.mShadowNode.getBodyNodeImpl().removeCoordinatorSponsor(this);
        }
    }

    private void setCoordinatorTag(String tag) {
    	// An unchanged non-empty tag is a no-op.
    	if (!TextUtils.isEmpty(mCoordinatorTag) && mCoordinatorTag.equals(tag)) {
    		return;
    	}
    	
        mCoordinatorTag = tag;
    	
    	// With an affinity set, the proxy registers as a responder again after the tag changes.
    	if(TextUtils.isEmpty(mCoordinatorAffinity)) {
    	    return;
    	}
    	this.mShadowNode.getBodyNodeImpl().addCoordinatorResponder(this);
    }

    protected void addEvents(Set<String> eventNames) {
        // Names reach the view through addEventListener, which does nothing unless the view
        // implements INodeImpl.
        if (eventNames.isEmpty()) return;
        for (String name : eventNames) {
            addEventListener(name);
        }
    }

    @Override
    public void unbindShadowNode() {
        stopAnim(); // dispose before widget cleared

        // A node must be bound when this runs, since mShadowNode is dereferenced without a check;
        // the node's widgets and its reference back to this proxy are cleared before mShadowNode
        // is dropped.
        mShadowNode.clearWidgets();
        mShadowNode.setNodeImpl((INodeImpl) null); // node becomes stale

        // From here on, event posting, touch and gesture handling and hitTest return early.
        mShadowNode = null;

        // The subclass hooks run after the node is detached, and the view unbinds last.
        resetStyle();
        resetEvent();
    	if (mViewImpl instanceof INodeImpl) {
            ((INodeImpl) mViewImpl).unbindShadowNode();
    	}
    }

    /**
     * Empty by default; unbindShadowNode calls it after the node is detached, as it does
     * resetEvent.
     */
    protected void resetStyle() {
    }

    protected void resetEvent() {
    }

    /**
     * The lifecycle callbacks are empty by default.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public View getView() {
        return mViewImpl;
    }

    @Override
    public IViewDelegate getViewDelegate() {
    	// Falls back to a default delegate when none was created; if the view does not implement
    	// IView the default is null, so each later call tries again.
    	if (mViewDelegate == null) {
    		mViewDelegate = getDefaultViewDelegate();
    	}
    	return mViewDelegate;
    }
    
    @Override
    public CoreContext getCoreContext() {
        return mCoreContext;
    }

    private C getDefaultViewDelegate() {
    	// The ViewDelegate is cast to C unchecked.
    	if(mViewImpl instanceof IView) {
    		return (C) new ViewDelegate<IView>((IView) mViewImpl, this);
    	} else {
    		Log.d("xcore-debug", "mView impl should be a implement of IView");
    	}
    	return null;
    	
    }

    /**
     * The driver is not kept in mAnimDrivers, so stopAnim does not call stopAnim on it.
     */
    public void animate(List<AnimInfo> animInfoList, AnimInfo.Option option) {
        AnimDriver.create(this, animInfoList, option).startAnim();
    }

    public void startAnimWithCallback(AnimInfo fromAnimInfo, AnimInfo toAnimInfo, String callbackId) {
        // Drivers with a callback are kept so stopAnim can stop them; the list is allocated on
        // first use.
        AnimDriver animDriver = AnimDriver.create(this, callbackId, fromAnimInfo, toAnimInfo);
        animDriver.startAnim();

        if (mAnimDrivers == null) {
            mAnimDrivers = new ArrayList<AnimDriver>();
        }
        mAnimDrivers.add(animDriver);
    }

    /**
     * Null until the first callback animation is started; emptied by stopAnim.
     */
    private List<AnimDriver> mAnimDrivers;

    public void stopAnim() {
        // Clears any view animation, stops each tracked driver, then empties the list so no driver
        // is stopped twice.
        if (mViewImpl != null) {
            mViewImpl.clearAnimation();
        }

        if (mAnimDrivers == null) return;
        for (AnimDriver animationDrive : mAnimDrivers) {
            animationDrive.stopAnim();
        }
        mAnimDrivers.clear();
    }

    @Override
    public void postEvent(String eventType, Object... args) {
        // Raw arguments go to the node unchanged; the event is dropped when no node is bound.
        if(mShadowNode != null) {
            mShadowNode.dispatchEventWithArgs(eventType, args);
        }
    }

    @Override
    public void postEvent(String eventType, JSEvent evt) {
        // Dropped when no node is bound.
        if(mShadowNode != null) {
            mShadowNode.dispatchEvent(eventType, evt);
        }
    }

    @Override
    public void updateArgs(String eventType, Object... args) {
        // Replaces the stored arguments for an event type on the node; no-op when unbound.
        if(mShadowNode != null) {
            mShadowNode.updateArguments(eventType, args);
        }
    }

    /**
     * Capture phase: only specs flagged as capture fire, each with its own JSTouchEvent, without
     * tryFire or any API-level check. A stop flag consumes the touch point and a prevent flag
     * stops its propagation.
     */
    @Override
    public void onCapturingTouchEvent(TouchPoint curIdentifier) {
        if (mShadowNode == null) {
            return;
        }

        String evtName = curIdentifier.getEventType().getEventName();
        // Specs are grouped by event name, and a group may hold several keys, each of which fires
        // on its own.
        Map<String, EventSpec> eventSpecs = mShadowNode.getEventRegistry().getGroup(evtName);
        if (eventSpecs == null) return;
        for (String key : eventSpecs.keySet()) {
            EventSpec eventSpec = eventSpecs.get(key);
            if (eventSpec != null && eventSpec.isCapture()) {
                JSTouchEvent event = JSTouchEvent.obtain(curIdentifier);
                postEvent(eventSpec.getFullName(), event);
                if (eventSpec.isStop()) {
                    curIdentifier.consume();
                }

                if (eventSpec.isPrevent()) {
                    curIdentifier.stopPropagation();
                }
            }
        }
    }

    /**
     * Target and bubble phase: a non-capture spec fires when tryFire allows it, and a self-only
     * spec fires only if this proxy is the touch target.
     */
    @Override
    public void performTouch(TouchPoint curIdentifier) {
        if (mShadowNode == null) {
            return;
        }

        // fire touch event.
        String evtName = curIdentifier.getEventType().getEventName();
        Map<String, EventSpec> eventSpecs = mShadowNode.getEventRegistry().getGroup(evtName);
        if (eventSpecs == null) return;
        for (String key : eventSpecs.keySet()) {
            EventSpec eventSpec = eventSpecs.get(key);
            if (!eventSpec.isCapture() && eventSpec.tryFire()) {
                if (eventSpec.isSelf()) {
                    if (curIdentifier.getTarget() == this) {
                        JSTouchEvent event = JSTouchEvent.obtain(curIdentifier);
                        postEvent(eventSpec.getFullName(), event);
                    }
                } else {
                    JSTouchEvent event = JSTouchEvent.obtain(curIdentifier);
                    postEvent(eventSpec.getFullName(), event);
                }
            }
            // below the minimum API level the touch is always consumed
            if (eventSpec.isStop() || mCoreContext.getApiLevel() < MIN_API_LEVEL_SUPPORT_TOUCH_CONTROL) {
                curIdentifier.consume();
            }
            // The stop and prevent checks run for every spec in the group, including capture specs
            // and specs that did not fire. E.g. at API level 8 every spec consumes and none stops
            // propagation; at 9 or above each spec follows its own flags.
            if (eventSpec.isPrevent() && mCoreContext.getApiLevel() >= MIN_API_LEVEL_SUPPORT_TOUCH_CONTROL) {
                curIdentifier.stopPropagation();
            }
        }
    }

    /**
     * Gesture counterpart of performTouch with the same firing rules, except that a prevent flag
     * stops propagation at any API level; the low-API rule still consumes.
     */
    @Override
    public void performGesture(GestureEvent curGesture) {
        if (mShadowNode == null) {
            return;
        }

        String evtName = curGesture.getEventType().getEventName();
        Map<String, EventSpec> eventSpecs = mShadowNode.getEventRegistry().getGroup(evtName);
        if (eventSpecs == null) {
            return;
        }
        for (String key : eventSpecs.keySet()) {
            EventSpec eventSpec = eventSpecs.get(key);
            if (!(eventSpec.isCapture()) && eventSpec.tryFire()) {
                if (eventSpec.isSelf()) {
                    if (curGesture.getTarget() == this) {
                        JSGestureEvent event = JSGestureEvent.obtain(curGesture);
                        postEvent(eventSpec.getFullName(), event);
                    }
                } else {
                    JSGestureEvent event = JSGestureEvent.obtain(curGesture);
                    postEvent(eventSpec.getFullName(), event);
                }
            }

            if (eventSpec.isStop() || mCoreContext.getApiLevel() < MIN_API_LEVEL_SUPPORT_TOUCH_CONTROL) {
                curGesture.consume();
            }

            if (eventSpec.isPrevent()) {
                curGesture.stopPropagation();
            }
        }
    }

    /**
     * Gesture counterpart of onCapturingTouchEvent: only capture specs fire, with the same stop
     * and prevent handling.
     */
    @Override
    public void onCaptureGestureEvent(GestureEvent curGesture) {
        if (mShadowNode == null) {
            return;
        }

        String evtName = curGesture.getEventType().getEventName();
        Map<String, EventSpec> eventSpecs = mShadowNode.getEventRegistry().getGroup(evtName);
        if (eventSpecs == null) {
            return;
        }
        for (String key : eventSpecs.keySet()) {
            EventSpec eventSpec = eventSpecs.get(key);
            if (eventSpec != null && eventSpec.isCapture()) {

                JSGestureEvent event = JSGestureEvent.obtain(curGesture);
                postEvent(eventSpec.getFullName(), event);

                if (eventSpec.isStop()) {
                    curGesture.consume();
                }

                if (eventSpec.isPrevent()) {
                    curGesture.stopPropagation();
                }
            }
        }
    }

    /**
     * The point itself is not examined; the proxy is a hit only when its resolved pointer-events
     * value equals 0x02000000 and its view is VISIBLE.
     */
    @Override
    public TouchTarget hitTest(FloatPoint target) {
        if (mShadowNode == null) {
            return null;
        }
        if (getPointerEvents() == 0x02000000 && getView().getVisibility() == View.VISIBLE) {
            return this;
        }

        return null;
    }

    // walks up the parents until a node defines pointer events
    protected int getPointerEvents(){
        // Zero means unset, so the nearest ancestor with a non-zero value decides, e.g. node 0,
        // parent 0, grandparent 5 gives 5; if every ancestor is 0 the result is 0. Requires a
        // bound node.
        int events = mShadowNode.getStyle().getPointerEvents();
        ShadowNode p = mShadowNode.getParent();
        while (events == 0 && p != null) {
            events = p.getStyle().getPointerEvents();
            p = p.getParent();
        }

        return events;
    }

    /**
     * The shift getters and setters only store values; layoutNodeImpl or updateFrame applies them.
     */
    public int getShiftTop() {
        return mShiftTop;
    }

    public void setShiftTop(int shiftTop) {
        mShiftTop = shiftTop;
    }

    public int getShiftBottom() {
        return mShiftBottom;
    }

    public void setShiftBottom(int shiftBottom) {
        mShiftBottom = shiftBottom;
    }

    public int getShiftRight() {
        return mShiftRight;
    }

    public void setShiftRight(int shiftRight) {
        mShiftRight = shiftRight;
    }

    public int getShiftLeft() {
        return mShiftLeft;
    }

    public void setShiftLeft(int shiftLeft) {
        mShiftLeft = shiftLeft;
    }

    /**
     * Resizes the layout params to the shifted size, e.g. left 10, right 110, left shift 5, right
     * shift 15 gives width (110+15)-(10+5)=110, then places the view. When unbound, the shifts
     * alone are used as the layout edges.
     */
    public void updateFrame() {
        // Layout params are resized only when the view already has them.
        if (mShadowNode != null && mViewImpl.getLayoutParams() != null) {
            int newWidth = mShadowNode.getPosition().right + mShiftRight - (mShadowNode.getPosition().left + mShiftLeft);
            int newHeight = mShadowNode.getPosition().bottom + mShiftBottom - (mShadowNode.getPosition().top + mShiftTop);
            mViewImpl.getLayoutParams().width = newWidth;
            mViewImpl.getLayoutParams().height = newHeight;
        }
        if (mShadowNode == null) {
            mViewImpl.layout(mShiftLeft, mShiftTop, mShiftRight, mShiftBottom);
        } else {
            mViewImpl.layout(mShadowNode.getPosition().left + mShiftLeft, mShadowNode.getPosition().top + mShiftTop,
                    mShadowNode.getPosition().right + mShiftRight, mShadowNode.getPosition().bottom + mShiftBottom);
        }
    }

    /*******************************************************************
     *** coordinator start
     *******************************************************************/
    @Override
    public String  coordinatorAffinity(){
        return mCoordinatorAffinity;
    }

    @Override
    public String coordinatorTag() {
        // A missing tag is reported as an empty string, never as null.
        return mCoordinatorTag != null ? mCoordinatorTag : "";
    }

    @Override
    public CoordinatorTreatment coordinatorTreatment() {
        return mTreatment;
    }

    public boolean dispatchCoordinatorScroll(int lastX,
            int lastY) {
        // Forwards lastX and lastY to the body node only when the types include scroll, and needs
        // a bound node; otherwise it returns false.
        if ( mCoordinatorTypes != null && mCoordinatorTypes.hasType("scroll")) {
            return mShadowNode.getBodyNodeImpl().dispatchNestedAction("scroll", this, lastX, lastY);
        }

        return false;
    }

    @Override
    public boolean dispatchCoordinatorTouch(MotionEvent event) {
        // The same rule for touch: the event is forwarded only when the types include touch, and
        // the body node's result is returned.
        if ( mCoordinatorTypes != null && mCoordinatorTypes.hasType("touch")) {
            return mShadowNode.getBodyNodeImpl().dispatchNestedAction("touch", this, event);
        }

        return false;
    }
    /*******************************************************************
     *** coordinator end
     *******************************************************************/

    protected T createView(CoreContext coreContext) {
        // Returns null by default; a subclass overrides this to supply the view, which the
        // constructor styles and lays out during binding.
        return null;
    }

    protected C createViewDelegate(View viewImpl) {
        // Returns null by default, which leaves getViewDelegate to build a default delegate.
        return null;
    }
}
