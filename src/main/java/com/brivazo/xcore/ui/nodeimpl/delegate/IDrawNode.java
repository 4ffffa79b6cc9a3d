package com.brivazo.xcore.ui.nodeimpl.delegate;

import android.view.ViewGroup;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * Something drawn from a shadow node's style by a {@link DrawHelper}.
 */
public interface IDrawNode {
    ShadowNode getShadowNode();

    /** The view whose canvas this is drawn on, or null. */
    ViewGroup getParentView();

    void invalidate();

    CoreContext getContext();
}
