/*
 * Models a text-input row. The builder stores a title, the current text, a hint, an int action
 * type and a serializable editor-action listener in a Bundle, and the row is built from it.
 * Rendering and binding go to the generator for "amrow_text_field", and genView must run before
 * bindData. The current text is the only attribute reported by getAttributes.
 */
package com.brivazo.appmate.v2.base.model.row;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brivazo.appmate.v2.base.RowProxyFactory;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMRowTextField extends RowUnit
{
    public static final String AM_ROW_TEXT_FIELD = "amrow_text_field";
    public static final String TEXT_FIELD_VALUE = "textFieldValue";
    public static final String HINT_INPUT = "hint_input";
    public static final String ACTION_LISTENER = "action_listener";
    public static final String ACTION_TYPE = "action_type";

    /**
     * Weak reference; genView recreates it once it is collected, and while it is absent bindData
     * does nothing.
     */
    public WeakReference<RowViewGenerator> mRowViewProxy;

    public AMRowTextField(Bundle bundle)
    {
        super(bundle);
    }

    @Override
    public View genView(Context context)
    {
        if(mRowViewProxy == null || mRowViewProxy.get() == null)
        {
            mRowViewProxy = new WeakReference<>(RowProxyFactory.getInstance().createRowProxy(AM_ROW_TEXT_FIELD));
        }
        return mRowViewProxy.get().genView(context);
    }

    @Override
    public Object getValue(String key, Object defaultValue)
    {
        // Null-valued and missing keys alike fall back to defaultValue; getValue(HINT_INPUT, "")
        // returns "" if no hint was set.
        if (mBundle != null)
        {
            Object value = mBundle.get(key);
            if (value != null)
            {
                return value;
            }
        }
        return defaultValue;
    }

    @Override
    public List<String> getAttributes()
    {
        return new ArrayList<>(Arrays.asList(TEXT_FIELD_VALUE));
    }

    @Override
    public void bindData()
    {
        if(mRowViewProxy != null && mRowViewProxy.get() != null)
        {
            mRowViewProxy.get().bindData(this);
        }
    }

    public static class RowTextFieldBuild
    {

        /**
         * Package-private, unlike the public Bundle fields of the other row builders; outside the
         * package only build() exposes it.
         */
        Bundle mBundle;
        public RowTextFieldBuild()
        {
            mBundle = new Bundle();
        }

        public RowTextFieldBuild setTitle(String title)
        {
            mBundle.putString("title", title);
            return this;
        }

        public RowTextFieldBuild setInput(String input)
        {
            mBundle.putString(TEXT_FIELD_VALUE, input);
            return this;
        }

        public RowTextFieldBuild setInputHint(String hint)
        {
            mBundle.putString(HINT_INPUT, hint);
            return this;
        }

        /**
         * Stored as given; its meaning is left to whatever reads ACTION_TYPE.
         */
        public RowTextFieldBuild setInputActionType(int type)
        {
            mBundle.putInt(ACTION_TYPE, type);
            return this;
        }

        public RowTextFieldBuild setInputActionListener(EditTextActionListener listener)
        {
            mBundle.putSerializable(ACTION_LISTENER, listener);
            return this;
        }

        public Bundle build()
        {
            return mBundle;
        }
    }

    /**
     * Takes the same arguments as Android's TextView.OnEditorActionListener.onEditorAction, and
     * extends Serializable so it can be stored with putSerializable.
     */
    public interface EditTextActionListener extends Serializable
    {
        public boolean onActionListener(TextView v, int actionId, KeyEvent event);
    }

    /**
     * Default hook that returns false, which under that editor-action convention means the action
     * was not handled; subclasses may override it.
     */
    public boolean onEditActionDone(TextView v, int actionId, KeyEvent event)
    {
        return false;
    }
}
