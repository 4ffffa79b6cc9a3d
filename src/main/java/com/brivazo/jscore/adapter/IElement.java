package com.brivazo.jscore.adapter;

/**
 * The Java side of a DOM element. The runtime gives each element a native target, the id under
 * which its JS object is kept; 0 means the element has no JS object.
 */
public interface IElement {
    int getNativeTarget();

    void setNativeTarget(int target);
}
