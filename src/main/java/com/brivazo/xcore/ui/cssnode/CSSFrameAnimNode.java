/*
 * Turns an attribute JSON string into operator messages for a frame animation. It caches the
 * auto-switch flag, interval and loop count. start and stop forward their argument as START and
 * STOP ops. Measurement takes the size portion of each spec and lets an explicit style width or
 * height override it.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.css.JsonParser;
import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.util.Size2D;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CSSFrameAnimNode extends CSSBaseNode {
    public static final String NODE_TAG = "frame-animate";

    /**
     * Set only by setAttribution. Each value is also passed on as an op, so these fields are
     * cached copies.
     */
    private boolean isAutoSwitch = false;
    private int mSwitchInterval;
    private int mLoopTimes;

    /**
     * One constant for each message this node sends through passSetOp. Four are attribute values
     * and two are start and stop commands.
     */
    public enum OperatorType implements Operator {
        FRAME_ANIM_STOP,
        FRAME_ANIM_START,
        FRAME_ANIM_ATTR_LOOPS,
        FRAME_ANIM_ATTR_IMAGE,
        FRAME_ANIM_ATTR_AUTO,
        FRAME_ANIM_ATTR_INTERVAL
    }

    public CSSFrameAnimNode(NodeContext context, String tag, long identity) {
        super(context, tag, identity);
    }

    @Override
    public void setAttribution(String param) {
        JSONObject att = JsonParser.parse(param);
        if (att == null) {
            // Unparsable input is dropped without changing any state.
            return;
        }

        try {
            // Keys are matched case-insensitively and unknown keys are ignored. A JSONException
            // stops the loop, but keys already handled keep their effect.
            Iterator<?> it = att.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                if (key.equalsIgnoreCase("images")) {
                    passSetOp(OperatorType.FRAME_ANIM_ATTR_IMAGE, att.getJSONArray(key));
                } else if (key.equalsIgnoreCase("auto")) {
                    // Boolean.valueOf gives true only for "true" in any letter case. For example,
                    // "yes" or "1" gives false.
                    isAutoSwitch = Boolean.valueOf(att.getString(key));
                    passSetOp(OperatorType.FRAME_ANIM_ATTR_AUTO, isAutoSwitch);
                } else if (key.equalsIgnoreCase("interval")) {
                    // Numbers arrive as strings and are parsed. For example, "120" becomes 120
                    // before it is sent.
                    mSwitchInterval = Integer.valueOf(att.getString(key));
                    passSetOp(OperatorType.FRAME_ANIM_ATTR_INTERVAL, mSwitchInterval);
                } else if (key.equalsIgnoreCase("loops")) {
                    mLoopTimes = Integer.valueOf(att.getString(key));
                    passSetOp(OperatorType.FRAME_ANIM_ATTR_LOOPS, mLoopTimes);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start(int loopTime) {
        passSetOp(OperatorType.FRAME_ANIM_START, loopTime);
    }

    @Override
    public void stop(int code) {
        passSetOp(OperatorType.FRAME_ANIM_STOP, code);
    }

    @Override
    public Size2D onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The low bits of a measure spec hold its size. Any explicit style dimension then replaces
        // the spec size.
        int w = BitMaskUtil.getLowBits(widthMeasureSpec);
        int h = BitMaskUtil.getLowBits(heightMeasureSpec);
        mMeasuredSize = new Size2D(w, h);

        if (!StyleUtils.isUndefined(mStyle.width)) {
            mMeasuredSize.width = mStyle.getMeasuredWidth();
        }

        if (!StyleUtils.isUndefined(mStyle.height)) {
            mMeasuredSize.height = mStyle.getMeasuredHeight();
        }

        return mMeasuredSize;
    }
}
