/*
 * Binds an AMRowTextField to a TextFieldLayout holding a title and an EditText. bindData sets the
 * text, hint and IME options, then routes editor actions to an action_listener from the row values
 * or else to the row's onEditActionDone. Touching the field calls PageManager onResume, and an
 * editor action calls onPause before dispatch. A long press shows the row's tip as a toast.
 */
package com.brivazo.appmate.v2.base.model.ui.rowviewimpl;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.appmate.v2.base.model.row.AMRowTextField;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.RowUnit;
import com.brivazo.appmate.v2.page.PageManager;
import com.brivazo.layout.TextFieldLayout;

public class AMRowTextFieldViewImpl implements RowViewGenerator {
    protected String mTitle;
    protected String mInput;
    protected String mInputHint;
    protected int mEditImeType;

    protected AMRowTextField.EditTextActionListener mActionListener;

    protected View mContentView;
    protected TextView mTitleTv;
    protected EditText mInputEt;

    @Override
    public View genView(Context context) {
        final TextFieldLayout textFieldLayout = new TextFieldLayout(context);
        bindView(textFieldLayout);
        return mContentView;
    }

    public void bindView(View view) {
        mContentView = view;
        mTitleTv = ((TextFieldLayout) mContentView).titleTv;
        mInputEt = ((TextFieldLayout) mContentView).inputEt;
        // Removes the EditText's default background; setBackgroundDrawable is the older form of
        // setBackground.
        mInputEt.setBackgroundDrawable(null);
    }

    @Override
    public void bindData(RowUnit AMRowUnit) {
        final AMRowTextField row = (AMRowTextField) AMRowUnit;

        mTitle = (String) row.getValue("title", "");
        mInput = (String) row.getValue("textFieldValue", "");
        mInputHint = (String) row.getValue("hint_input", "");
        // -1 marks an absent action_type, and only other values reach setImeOptions, so a reused
        // view keeps its earlier IME options.
        mEditImeType = (int) row.getValue("action_type", -1);
        mActionListener = (AMRowTextField.EditTextActionListener) row.getValue("action_listener", null);

        // An empty title leaves the title view's existing text in place.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        }

        // Empty input clears the field. Empty hint leaves the hint untouched, so a reused view can
        // keep the hint from an earlier row.
        if (!TextUtils.isEmpty(mInput)) {
            mInputEt.setText(mInput);
        } else {
            mInputEt.setText("");
        }

        if (!TextUtils.isEmpty(mInputHint)) {
            mInputEt.setHint(mInputHint);
        }

        if (mEditImeType != -1) {
            mInputEt.setImeOptions(mEditImeType);
        }

        mInputEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PageManager.getInstance().onResume();
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });


        mInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on every editor action, before the listener or the row decides whether the
                // action is consumed.
                PageManager.getInstance().onPause();

                if (mActionListener != null) {
                    // The returned boolean tells the EditText whether the action was handled; with
                    // no listener the row's own handler decides.
                    return mActionListener.onActionListener(v, actionId, event);
                } else {
                    return row.onEditActionDone(v, actionId, event);
                }
            }
        });
        // long press to show the tip of this row
        mContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), row.genTipStr(), Toast.LENGTH_LONG).show();
                return true;
            }
        });
    }
}
