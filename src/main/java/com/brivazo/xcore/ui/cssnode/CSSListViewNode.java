/*
 * List view node built on CSSRecyclerNode with a column flex direction. setAttribution lets the
 * base class handle the JSON string first, then reads the enablepull and recoverposition flags,
 * stores each and forwards it as a set operator. closePullView sends a one-off action with no
 * payload.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.ui.cssnode.operator.Operator;

import java.util.Iterator;

import org.json.JSONObject;

public class CSSListViewNode extends CSSRecyclerNode {
    public final static String NODE_TAG = "listview";

    /**
     * Last values sent for each flag; both start false.
     */
    private boolean mIsEnablePull = false;
    private boolean mNeedRecoverPosition = false;

    public enum OperatorType implements Operator {
        LIST_VIEW_CLOSE_REFRESH,
        LIST_VIEW_ENABLE_PULL_REFRESH,
        LIST_VIEW_RECOVER_POSITION,
    }

    public CSSListViewNode(NodeContext context, long id) {
        super(context, NODE_TAG, id);
        mStyle.setFlexDirection("column");
        flushStyle();
    }

    @Override
    public void setAttribution(String jsonObjectStr) {
        super.setAttribution(jsonObjectStr);
        JSONObject jsonObject;
        try {
            // Malformed JSON is only printed; the base class has already received the string.
            jsonObject = new JSONObject(jsonObjectStr);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Iterator i = jsonObject.keys();
        while (i.hasNext()) {
            // Keys match exactly and in lowercase; other keys are left to the base class.
            String key = (String) i.next();
            if ("enablepull".equals(key)) {
                try {
                    Object isEnablePullObj = jsonObject.get(key);
                    if (isEnablePullObj != null) {
                        // The value must be a JSON boolean; a string, number or JSONObject.NULL
                        // fails the cast and is only printed, leaving the flag as it was.
                        Boolean isEnablePull = (Boolean) isEnablePullObj;
                        setEnablePull(isEnablePull);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("recoverposition".equals(key)) {
                try {
                    Object needRecoverPositionObj = jsonObject.get(key);
                    if (needRecoverPositionObj != null) {
                        Boolean needRecoverPosition = (Boolean) needRecoverPositionObj;
                        setNeedRecoverPosition(needRecoverPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the flag and sends LIST_VIEW_RECOVER_POSITION on every call, even when the value is
     * unchanged.
     */
    private void setNeedRecoverPosition(boolean needRecoverPosition){
        this.mNeedRecoverPosition = needRecoverPosition;
        passSetOp(OperatorType.LIST_VIEW_RECOVER_POSITION, mNeedRecoverPosition);
    }

    /**
     * Stores the flag and sends LIST_VIEW_ENABLE_PULL_REFRESH on every call, even when unchanged.
     */
    public void setEnablePull(boolean isEnablePull) {
        this.mIsEnablePull = isEnablePull;
        passSetOp(OperatorType.LIST_VIEW_ENABLE_PULL_REFRESH, mIsEnablePull);
    }

    @Override
    public void closePullView() {
        // Sends LIST_VIEW_CLOSE_REFRESH as an action with no payload.
        passActionOp(OperatorType.LIST_VIEW_CLOSE_REFRESH);
    }

}
