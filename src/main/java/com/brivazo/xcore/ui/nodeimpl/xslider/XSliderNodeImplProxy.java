/*
 * Copies slider attributes from the shadow node into fields and applies them to the
 * XSliderNodeImpl view. bindShadowNode reads all five attributes and then calls init, which sets
 * the interval, starts or stops auto play, and sets padding, page margin and looping.
 * updatePosition applies the padding again whenever the layout position changes. unbindShadowNode
 * and onDestroy both stop playback.
 */
package com.brivazo.xcore.ui.nodeimpl.xslider;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.cssnode.CSSXSliderViewNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewNodeImplProxy;

public class XSliderNodeImplProxy extends SliderViewNodeImplProxy<XSliderNodeImpl> {

    /**
     * Item size in the same units as the shadow node's position width and height; setPadding uses
     * it to center one item.
     */
    private int mItemWidth;
    private int mItemHeight;
    private boolean mIsAuto;
    private int mSpaceWidth;
    private int mInterval;
    /**
     * Interval used when the attribute is missing or zero.
     */
    private static int DEFAULT_INTERVAL = 3000;

    public XSliderNodeImplProxy(CoreContext coreContext, ShadowNode shadowNode) {
        super(coreContext, shadowNode);
    }

    @Override
    protected XSliderNodeImpl createView(CoreContext coreContext) {
        return new XSliderNodeImpl(coreContext, this);
    }

    @Override
    public void doSetAttr(Operator operator) {
        super.doSetAttr(operator);
        // Each branch reads with a default, so a missing attribute gives 0 or false. Any other
        // operator reaches only the superclass.
        if (operator == CSSXSliderViewNode.OperatorType.SET_ITEM_WIDTH) {
            mItemWidth = getShadowNode().getAttributeOrDefault(CSSXSliderViewNode.OperatorType.SET_ITEM_WIDTH, Integer.valueOf(0))
                    .intValue();
        } else if (operator == CSSXSliderViewNode.OperatorType.SET_ITEM_HEIGHT) {
            mItemHeight = getShadowNode().getAttributeOrDefault(CSSXSliderViewNode.OperatorType.SET_ITEM_HEIGHT, Integer.valueOf(0))
                    .intValue();
        } else if (operator == CSSXSliderViewNode.OperatorType.SET_IS_AUTO) {
            mIsAuto = getShadowNode().getAttributeOrDefault(CSSXSliderViewNode.OperatorType.SET_IS_AUTO, Boolean.valueOf(false))
                    .booleanValue();
        } else if (operator == CSSXSliderViewNode.OperatorType.SET_SPACE_WIDTH) {
            mSpaceWidth = getShadowNode().getAttributeOrDefault(CSSXSliderViewNode.OperatorType.SET_SPACE_WIDTH, Integer.valueOf(0))
                    .intValue();
        } else if (operator == CSSXSliderViewNode.OperatorType.SET_INTERVAL) {
            mInterval = getShadowNode().getAttributeOrDefault(CSSXSliderViewNode.OperatorType.SET_INTERVAL, Integer.valueOf(0))
                    .intValue();
            // A missing attribute and an explicit 0 both end up as 3000.
            if (mInterval == 0) {
                mInterval = DEFAULT_INTERVAL;
            }
        }
    }

    @Override
    public void bindShadowNode(ShadowNode shadowNode) {
        super.bindShadowNode(shadowNode);
        // All attributes must be read before init, because init reads only the fields.
        doSetAttr(CSSXSliderViewNode.OperatorType.SET_ITEM_WIDTH);
        doSetAttr(CSSXSliderViewNode.OperatorType.SET_ITEM_HEIGHT);
        doSetAttr(CSSXSliderViewNode.OperatorType.SET_IS_AUTO);
        doSetAttr(CSSXSliderViewNode.OperatorType.SET_SPACE_WIDTH);
        doSetAttr(CSSXSliderViewNode.OperatorType.SET_INTERVAL);
        init();
    }

    @Override
    protected void updatePosition() {
        super.updatePosition();
        setPadding();
    }

    public void init() {
        mViewImpl.setInterval(mInterval);
        if (mIsAuto) {
            mViewImpl.enableAutoPlay();
            mViewImpl.startPlay();
        } else {
            mViewImpl.disableAutoPlay();
            mViewImpl.stopPlay();
        }
        setPadding();
        mViewImpl.setPageMargin(mSpaceWidth);
        mViewImpl.enableLooper();
    }

    public void setPadding() {
        // Example: node 400 by 200 with a 300 by 150 item gives padding 50, 25, 50, 25. Integer
        // division drops an odd pixel.
        int xOffset = (mShadowNode.getPosition().getWidth() - mItemWidth) / 2;
        int yOffset = (mShadowNode.getPosition().getHeight() - mItemHeight) / 2;
        // An item wider than the node gives a negative xOffset, and the padding then keeps its old
        // value; yOffset has no check of its own.
        if (xOffset >= 0) {
            mViewImpl.setPadding(xOffset, yOffset, xOffset, yOffset);
        }
    }

    @Override
    public void unbindShadowNode() {
        super.unbindShadowNode();
        mViewImpl.stopPlay();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewImpl.stopPlay();
    }
}
