/*
 * Slider node configured by string attributes. setAttribution hands every JSON key to
 * setAttribute. setAttribute stores the item size, node size and spacing, sends density-scaled set
 * operations to the view, and always passes the pair on to the base class. onMeasure measures
 * children with item-size specs and reports the stored node size, and the scroll offset for a page
 * adds the spacing.
 */
package com.brivazo.xcore.ui.cssnode;

import android.view.View;

import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.css.JsonParser;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.util.Size2D;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CSSXSliderViewNode extends CSSSliderViewNode {
    
    public static final String NODE_TAG = "xslider";

    /**
     * mItemWidth and mItemHeight keep the unscaled attribute values, while mWidth, mHeight and
     * mSpaceWidth hold values already multiplied by CssStyle.density.
     */
    private int                  mItemWidth = 0;
    private int                  mItemHeight = 0;
    private int                  mWidth = 0;
    private int                  mHeight = 0;
    private int                  mSpaceWidth = 0;

    public enum OperatorType implements Operator {
        /**
         * 设置每一项的宽度
         */
        SET_ITEM_WIDTH,
        /**
         * 设置每一项的高度
         */
        SET_ITEM_HEIGHT,
        /**
         * 设置是否自动轮播
         */
        SET_IS_AUTO,
        /**
         * 设置每一项的间距
         */
        SET_SPACE_WIDTH,
        /**
         * 设置轮播间隔
         */
        SET_INTERVAL,
    }

    public CSSXSliderViewNode(NodeContext ctx, String tagName, long id) {
        super(ctx, tagName, id);
    }

    @Override
    public void setAttribution(String paramsStr) {
        JSONObject json = JsonParser.parse(paramsStr);
        if (null == json) {
            return;
        }
        try {
            Iterator keysItr = json.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next().toString();
                // Every value is read with getString, and the loop shares one try, so a
                // JSONException stops the remaining keys.
                String val = json.getString(key);
                setAttribute(key, val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public Size2D onMeasure(int widthSpec, int heightSpec) {
        // Children get AT_MOST specs built from the unscaled item size; the node's own measured
        // size comes from the width and height attributes, not from the children.
        int childWidthSpec = BitMaskUtil.mergeTopBits(mItemWidth, View.MeasureSpec.AT_MOST);
        int childHeightSpec = BitMaskUtil.mergeTopBits(mItemHeight, View.MeasureSpec.AT_MOST);

        super.measure(childWidthSpec, childHeightSpec);
        mMeasuredSize.height = mHeight;
        mMeasuredSize.width = mWidth;

        return mMeasuredSize;
    }

    @Override
    protected void updateScrollLeftWhenPageChanged() {
        // For page 2, mWidth 600 and mSpaceWidth 24, this gives 1224.
        mScrollLeft = mCurPage * mWidth + mSpaceWidth;
    }

    @Override
    public void setAttribute(String name, String value){
        try {
            if (name.equalsIgnoreCase("itemw")) {
                mItemWidth = Integer.valueOf(value);
                // At density 2, an itemw of 100 sends 200 after rounding.
                passSetOp(OperatorType.SET_ITEM_WIDTH, Math.round(mItemWidth * CssStyle.density));
            } else if (name.equalsIgnoreCase("itemh")) {
                mItemHeight = Integer.valueOf(value);
                passSetOp(OperatorType.SET_ITEM_HEIGHT, Math.round(mItemHeight * CssStyle.density));
            } else if (name.equalsIgnoreCase("iauto")) {
                passSetOp(OperatorType.SET_IS_AUTO,Boolean.valueOf(value));
            } else if (name.equalsIgnoreCase("spacew")) {
                // The value is scaled and rounded, then the scroll offset is recomputed at once
                // with the current page.
                mSpaceWidth = Math.round(Integer.valueOf(value) * CssStyle.density);
                updateScrollLeftWhenPageChanged();
                passSetOp(OperatorType.SET_SPACE_WIDTH, mSpaceWidth);
            } else if (name.equalsIgnoreCase("interval")) {
                // The value is multiplied by 1000 and truncated; 2.5 sends 2500.
                passSetOp(OperatorType.SET_INTERVAL, (int)(Float.valueOf(value) * 1000));
            } else if (name.equalsIgnoreCase("width")) {
                mWidth = (int)(Integer.valueOf(value) * CssStyle.density);
            } else if (name.equalsIgnoreCase("height")) {
                mHeight = (int)(Integer.valueOf(value) * CssStyle.density);
            }
        }
        catch (Exception e) {

        }

        super.setAttribute(name, value);

    }
}
