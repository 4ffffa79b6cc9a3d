/*
 * The contract for widgets painted by a parent view: drawing, attribute and action hooks, and
 * repaint requests.
 */
package com.brivazo.xcore.ui.nodeimpl.widget;

import android.graphics.Canvas;

import com.brivazo.xcore.ui.cssnode.operator.Operator;

public interface IWidget {

    void onDraw(Canvas canvas);

    void draw(Canvas canvas);

    void doSetAttr(Operator operator, Object[] args);

    void doAction(Operator operator, Object[] args);

    void invalidate();

}
