/*
 * Image slider node. Its size comes from the incoming specs unless the style fixes it, and its
 * attribute JSON becomes set operations for the image list, auto play and interval.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.css.JsonParser;
import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.util.Size2D;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSSSliderImageNode extends CSSBaseNode {

    public static final String NODE_TAG = "slider-image";

    public CSSSliderImageNode(NodeContext ctx, String tagName, long id) {
        super(ctx,tagName,id);
    }

    @Override
    public Size2D onMeasure(int widthSpec, int heightSpec) {
        // BitMaskUtil.getLowBits takes each spec's low bits as the starting size; a defined style
        // width or height then replaces that axis with the style's measured value.
        mMeasuredSize = new Size2D(BitMaskUtil.getLowBits(widthSpec), BitMaskUtil.getLowBits(heightSpec));
        if (!StyleUtils.isUndefined(mStyle.width)) {
            mMeasuredSize.width = mStyle.getMeasuredWidth();
        }

        if (!StyleUtils.isUndefined(mStyle.height)) {
            mMeasuredSize.height = mStyle.getMeasuredHeight();
        }

        return mMeasuredSize;
    }

    @Override
    public void setAttribution(String paramsStr) {
        JSONObject json = JsonParser.parse(paramsStr);
        if (null == json) {
            return;
        }
        // A JSONException on any key ends the loop, and the later keys are not applied.
        try {
            Iterator keysItr = json.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next().toString();

                // Keys match ignoring case; any other key is ignored.
                if (key.equalsIgnoreCase("images")) {
                    JSONArray val = json.getJSONArray(key);
                    // An empty images array is dropped, and no SET_SLIDER_IMAGE_ATTR is sent for
                    // it.
                    if (val.length() != 0) {
                        passSetOp(OperatorType.SET_SLIDER_IMAGE_ATTR,val);
                    }
                } else if (key.equalsIgnoreCase("auto")) {
                    boolean val = json.getBoolean(key);
                    passSetOp(OperatorType.SET_SLIDER_AUTO_ATTR,val);
                } else if (key.equalsIgnoreCase("interval")) {
                    // Read with getInt and passed on unchanged as an int.
                    int val = json.getInt(key);
                    passSetOp(OperatorType.SET_SLIDER_INTERVAL_ATTR, val);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public enum OperatorType implements Operator {
        /**
         * 设置轮播间隔
         */
        SET_SLIDER_INTERVAL_ATTR,
        /**
         * 设置自动轮播
         */
        SET_SLIDER_AUTO_ATTR,
        /**
         * 设置图片链接
         */
        SET_SLIDER_IMAGE_ATTR,
    }
}
