/*
 * Turns a video element's attributes and its script-called actions into operator messages for the
 * node. setAttribution parses a JSON object and feeds each key/value pair to setAttribute, which
 * maps six recognised keys (loop, src, controls, poster, muted, autoplay) to set operations
 * through the inherited passSetOp. play and pause send action operations through passActionOp.
 * Flag values arrive as strings and are converted to Boolean before being passed on.
 */
package com.brivazo.xcore.business.ui.cssnode;

import com.brivazo.jscore.core.JSMethod;
import com.brivazo.xcore.css.JsonParser;
import com.brivazo.xcore.ui.cssnode.CSSViewNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.cssnode.operator.Operator;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CSSVideoNode extends CSSViewNode {
    public static final String NODE_TAG = "xvideo";

    /**
     * setAttribute sends the SET_ constants, and play and pause send PLAY and PAUSE.
     */
    public enum OperatorType implements Operator {
        PLAY, PAUSE, ADD_NODE,
        SET_SRC, SET_LOOP,
        SET_CONTROLS_ENABLE,
        SET_POSTER,
        SET_MUTED_ENABLE,
        SET_AUTO_PLAY,
    }

    public CSSVideoNode(NodeContext nodeContext, String referId, long nodeId) {
        super(nodeContext, referId, nodeId);
    }

    @Override
    public void setAttribution(String jsonData) {
        JSONObject json=JsonParser.parse(jsonData);
        // A null parse result ends the call with no attributes applied.
        if(json == null) {
            return;
        }
        try {
            Iterator iter=json.keys();
            while (iter.hasNext()) {
                String key=iter.next().toString();
                setAttribute(key, json.getString(key));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setAttribute(String key,String value)
    {
        try {
            // Keys match case-insensitively and unknown keys are ignored. Boolean.valueOf yields
            // true only for "true" in any case, so "1" or "yes" give false.
            if(key.equalsIgnoreCase(("loop"))) {
                passSetOp(OperatorType.SET_LOOP, Boolean.valueOf(value));
            } else if(key.equalsIgnoreCase(("src"))) {
                passSetOp(OperatorType.SET_SRC, value);
            } else if(key.equalsIgnoreCase(("controls"))) {
                passSetOp(OperatorType.SET_CONTROLS_ENABLE, Boolean.valueOf(value));
            } else if(key.equalsIgnoreCase(("poster"))) {
                passSetOp(OperatorType.SET_POSTER, value);
            } else if(key.equalsIgnoreCase(("muted"))) {
                passSetOp(OperatorType.SET_MUTED_ENABLE, Boolean.valueOf(value));
            } else if(key.equalsIgnoreCase(("autoplay"))) {
                passSetOp(OperatorType.SET_AUTO_PLAY, Boolean.valueOf(value));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @JSMethod
    public void play() {
        passActionOp(OperatorType.PLAY);
    }

    @JSMethod
    public void pause() {
        passActionOp(OperatorType.PAUSE);
    }
}
