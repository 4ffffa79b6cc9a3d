package com.brivazo.jscore.adapter;

import com.brivazo.jscore.core.JSObject;
import com.brivazo.jscore.core.JSTargetObject;

/**
 * An event handed to JS listeners: its type, time, target and source element, plus any extra
 * properties (see {@link JSObject#setProperty}). The runtime gives it a native target while JS
 * holds it and sets it back to 0 once the listener returns.
 */
public class JSEvent extends JSObject {
    public String type;
    public long timeStamp;
    private JSTargetObject target;
    private JSTargetObject srcElement;
    private int dataIndex = -1;
    private int nativeTarget;

    public JSEvent(String type) {
        this.type = type;
        this.timeStamp = System.currentTimeMillis();
    }

    public void setTarget(JSTargetObject target) {
        this.target = target;
    }

    public JSTargetObject getTarget() {
        return target;
    }

    public void setSrcElement(JSTargetObject srcElement) {
        this.srcElement = srcElement;
    }

    public JSTargetObject getSrcElement() {
        return srcElement;
    }

    /** The list index of the cloned node the event happened on, or -1. */
    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setNativeTarget(int target) {
        nativeTarget = target;
    }

    public int getNativeTarget() {
        return nativeTarget;
    }

    /** Clears the properties, targets and index so the event can be used again. */
    public void reset() {
        clear();
        target = null;
        srcElement = null;
        dataIndex = -1;
        timeStamp = 0;
    }
}
