package com.brivazo.transformersdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The surface the stickers and tags are edited on. A TransformView added to it keeps inside the
 * stage's bounds, reports its selection here, so that one view is selected at a time, and reports
 * each change, which the stage hands to the global operation listener.
 */
public class Stage extends FrameLayout {
    private final Rect bounds = new Rect();
    private TransformView selectedView;

    public Stage(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof TransformView) {
            TransformView view = (TransformView) child;
            view.stage = this;
            view.bounds = bounds;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    void onChildSelected(TransformView child) {
        if (selectedView != null && selectedView != child) {
            selectedView.setSelectedState(false);
        }
        selectedView = child;
    }

    void onOperation() {
        if (TransformView.globalOperationListener != null) {
            TransformView.globalOperationListener.onOperation();
        }
    }

    void deleteView(TransformView view) {
        if (selectedView == view) {
            selectedView = null;
        }
        removeView(view);
    }
}
