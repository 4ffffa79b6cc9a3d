/*
 * Select node that forwards a JSON attribute string to the native view and records the indices the
 * view reports when the selection changes.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.css.JsonParser;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.select.SelectNodeEvent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CSSSelectNode extends CSSViewNode {

    public static final String NODE_TAG = "select";

    /**
     * Null until the first onSingleChange or onMultipleChange event; getIndex returns it as
     * stored.
     */
    private int[] mIndex;

    public CSSSelectNode(NodeContext ctx, String tagName, long id) {
        super(ctx, tagName, id);
    }

    @Override
    public void setAttribution(String paramsStr) {
        JSONObject json = JsonParser.parse(paramsStr);
        if (null == json) {
            return;
        }
        // One try spans the whole loop, so a JSONException on any key skips the keys after it;
        // keys other than data and multiple are ignored, and matching ignores case.
        try {
            Iterator keysItr = json.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next().toString();

                if (key.equalsIgnoreCase("data")) {
                    JSONObject val = json.getJSONObject(key);
                    passSetOp(OperatorType.SET_DATA, val);
                } else if (key.equalsIgnoreCase("multiple")) {
                    boolean multiple = json.getBoolean(key);
                    passSetOp(OperatorType.SET_MULTIPLE, multiple);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispatchEvent(String eventName, Object[] args) {
        if (eventName.equals("onSingleChange") || eventName.equals("onMultipleChange")) {
            // Both single and multiple change events carry a SelectNodeEvent whose index array
            // replaces the stored one.
            mIndex = ((SelectNodeEvent)args[0]).getIndexs();
        }
        super.dispatchEvent(eventName, args);
    }

    @Override
    public int[] getIndex(){
        return mIndex;
    }

    public enum OperatorType implements Operator {
        SET_MULTIPLE,
        SET_DATA,
    }
}
