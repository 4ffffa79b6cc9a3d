/*
 * An EditText whose size is taken from the layout rectangle of the shadow node its proxy holds. It
 * draws nothing while no shadow node is bound. When attached to or detached from a window, it
 * posts appear and disappear visibility events through the proxy. createView returns an
 * InputNodeImplProxy, and that proxy builds this view, so the two share the shadow node through
 * the proxy's getShadowNode. The view also gives the proxy focus, blur and cursor-color
 * operations, and hands the soft keyboard work to delayed tasks posted on itself.
 */
package com.brivazo.xcore.ui.nodeimpl.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.listener.VisibilityEvent;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;

import java.lang.reflect.Field;

public class InputNodeImpl extends EditText {

    /**
     * Editor object read from TextView's private mEditor field; while null, setCursorColor repeats
     * the reflective lookup.
     */
    private Object mEditorField;

    /**
     * Cursor drawables written into the editor; built on the first successful call, then recolored
     * in place.
     */
    private Drawable[] mCursorDrawables;

    private Field mCursorDrawableField;

    /**
     * Resource id read from TextView's mCursorDrawableRes, used to load the drawable that gets
     * tinted.
     */
    private int mCursorDrawableId;

    private InputMethodManager mInputMethod;

    private INodeImplProxy mPresenter;

    public InputNodeImpl(CoreContext ctx, INodeImplProxy presenter) {
        super(ctx.getContext());
        mInputMethod = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mPresenter = presenter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored and the size comes from the shadow node's position
        // rectangle. For example, left 10, right 110, top 0 and bottom 40 give 100 by 40; with no
        // node bound the size is 0 by 0.
        ShadowNode item = mPresenter.getShadowNode();
        if (item == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(
                    item.getPosition().right - item.getPosition().left,
                    item.getPosition().bottom - item.getPosition().top
            );
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ShadowNode shadowNode = mPresenter.getShadowNode();
        // Drawing is skipped while unbound, matching the 0 by 0 size measured in that state.
        if (shadowNode == null) {
            return;
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Returns the proxy rather than this view; the proxy's createView builds the InputNodeImpl.
     */
    public static INodeImpl createView(CoreContext ctx, ShadowNode item) {
        return new InputNodeImplProxy(ctx, item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mPresenter.postEvent("appear", new VisibilityEvent("appear"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mPresenter.postEvent("disappear", new VisibilityEvent("disappear"));

    }

    /**
     * Reaches TextView internals by reflection. On the first call it reads the cursor resource id
     * and the editor object, loads that drawable and tints it with SRC_IN. It then writes an array
     * holding it into the editor's mCursorDrawable field. Later calls recolor the cached drawables
     * and write the array again. Any exception, such as a field absent on the running platform, is
     * printed and otherwise ignored.
     */
    public void setCursorColor(int color) {

        try {

            if (mEditorField == null) {
                Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorField.setAccessible(true);
                mCursorDrawableId = cursorField.getInt(this);

                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                mEditorField = editorField.get(this);

            }

            if (mCursorDrawables == null) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), mCursorDrawableId);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                // Both slots hold the same tinted drawable, so one color filter change recolors
                // the whole array.
                mCursorDrawables = new Drawable[]{drawable, drawable};

            } else {
                for (int i = 0; i < mCursorDrawables.length; i++) {
                    mCursorDrawables[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }

            if (mCursorDrawableField == null) {
                mCursorDrawableField = mEditorField.getClass().getDeclaredField("mCursorDrawable");
                mCursorDrawableField.setAccessible(true);
            }

            mCursorDrawableField.set(mEditorField, mCursorDrawables);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Acts only while the view holds focus, so a repeated blur does not hide the keyboard again.
     */
    public void blur() {
        if (hasFocus()) {
            clearFocus();
            hideSoftKeyboard();
        }
    }

    public void focus() {
        // Does nothing when focus is already held; otherwise it requests focus, marks the view
        // focusable by key and touch, then asks for the keyboard.
        if (!this.hasFocus()) {
            this.requestFocus();

            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            showSoftKeyboard();
        }
    }

    public void hideSoftKeyboard() {
        // Posted with a 16 ms delay, so the keyboard call runs on the UI thread after the current
        // focus change has returned; showSoftKeyboard works the same way.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethod.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }, 16);
    }

    public void showSoftKeyboard() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethod.showSoftInput(InputNodeImpl.this, 1);
            }
        }, 16);
    }

}
