/*
 * Turns the input proxy's view into a multi-line, top-aligned text area and keeps the parent from
 * taking touches while a finger is down. When a shadow node is bound, the superclass binding runs
 * first and the multi-line setup runs after it.
 */
package com.brivazo.xcore.ui.nodeimpl.textarea;

import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.nodeimpl.input.InputNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.input.InputNodeImplProxy;

public class TextAreaNodeImplProxy extends InputNodeImplProxy {


    public TextAreaNodeImplProxy(CoreContext context, ShadowNode cssShadowNode) {
        super(context, cssShadowNode);
    }


    @Override
    protected InputNodeImpl createView(CoreContext context) {
        return new TextAreaNodeImpl(context, this);
    }

    /**
     * Only the nowrap value does anything, capping the view at one line; other values leave the
     * view unchanged, and the superclass version is not called.
     */
    @Override
    protected void setWhiteSpace(int whiteSpace) {
        // nowrap
        if(whiteSpace==1048576){
            mViewImpl.setMaxLines(1);
        }
    }



    private void initEditText(){
        MAX_LENGTH_DEFAULT = 1000;
        // Clearing single-line mode and adding the multi-line flag let the text wrap and take new
        // lines.
        mViewImpl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mViewImpl.setSingleLine(false);
        mViewImpl.setGravity(Gravity.TOP);
        mViewImpl.setOnTouchListener(new EditTextOnTouchListener());

    }


    // Keeps the parent from intercepting touches while the text area is touched, until the finger lifts
    private static class EditTextOnTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // This runs on every event, so each move while the finger is down keeps the parent
            // from taking the gesture; returning false leaves the event to the view's own
            // handling.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK ) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        }
    }

    @Override
    public void bindShadowNode(ShadowNode shadowNode) {
        super.bindShadowNode(shadowNode);
        // Running after super.bindShadowNode means these multi-line settings are the last ones
        // this method applies to the view.
        initEditText();
    }
}
