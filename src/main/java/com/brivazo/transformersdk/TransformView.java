/*
 * Base view for items placed on a Stage: it holds the selection and editable flags, the drag
 * coordinates subclasses use, and the listeners that hear about edit state. Subclasses override
 * moveBy, onScaleChanged, onRotationChanged and flip and call super, which reports to the stage
 * through notifyOperation only when the change does something. The global listeners are static, so
 * setting one replaces it for every view.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.graphics.Rect;
import android.widget.RelativeLayout;

public abstract class TransformView extends RelativeLayout implements ITransform, Exportable {
    private static GlobalEditStateListener globalEditStateListener;
    protected static GlobalOperationListener globalOperationListener;

    protected Stage stage;

    protected boolean selected;
    private boolean editable;
    protected Rect bounds;

    protected int lastX;
    protected int lastY;
    protected int downX;
    protected int downY;

    private EditStateListener editStateListener;

    public interface EditStateListener {
        void onEditStateChanged(boolean isEditable);
    }

    public interface GlobalEditStateListener {
        void onEditStateChanged(boolean editing, TransformView view);
    }

    public interface GlobalOperationListener {
        void onOperation();

        void onOperationCancel();

        void onOperationStart();

        void onOperationEnd();
    }

    /**
     * Acts only on a real change. Selecting informs the stage first, then raises the view above
     * its siblings; both selecting and deselecting reach notifyEditState with the new selection
     * flag.
     */
    public void setSelectedState(boolean flag) {
        if (selected != flag) {
            selected = flag;
            if (selected) {
                if (stage != null)
                    stage.onChildSelected(this);
                bringToFront();
                requestLayout();
            }

            notifyEditState(selected);
        }
    }

    /**
     * Notify edit state
     * @param isEditable if current view is editable.
     */
    protected void notifyEditState(boolean isEditable) {
        // The view's own listener hears first, then the global one, which also receives this view.
        if (editStateListener != null) {
            editStateListener.onEditStateChanged(isEditable);
        }

        if(globalEditStateListener != null) {
            globalEditStateListener.onEditStateChanged(isEditable, this);
        }
    }

    protected void notifyOperation() {
        if(stage != null) {
            stage.onOperation();
        }
    }

    @Override
    public void moveBy(int tx, int ty) {
        // A zero step, such as one fully clamped by a subclass, reports nothing.
        if(!(tx == 0 && ty == 0)) {
            notifyOperation();
        }
    }

    @Override
    public void onScaleChanged(float ratio) {
        // A ratio of 1.0 is no change in scale, so it reports nothing.
        if(ratio != 1.0) {
            notifyOperation();
        }
    }

    @Override
    public void onRotationChanged(float degree) {
        if(degree != 0.0) {
            notifyOperation();
        }
    }

    @Override
    public void flip() {
        notifyOperation();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Only stores the flag; no listener hears about it. TagView reads it to decide whether to
     * handle touches.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Takes the view off its stage.
     */
    protected static void deleteView(TransformView view) {
        // Does nothing for a view that has no stage.
        if (view.stage != null) {
            view.stage.deleteView(view);
        }
    }

    public void setOnEditStateListener(EditStateListener listener) {
        editStateListener = listener;
    }

    public static void setGlobalEditStateListener(GlobalEditStateListener listener) {
        globalEditStateListener = listener;
    }

    public static void setOnGlobalOperationListener(GlobalOperationListener globalOperationListener) {
        TransformView.globalOperationListener = globalOperationListener;
    }

    protected TransformView() {
        super(null);
    }

    protected TransformView(Context context) {
        super(context);
    }
}
