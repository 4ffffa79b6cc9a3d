/*
 * Models an on/off row. The builder stores a title and the initial state under "on", and the row
 * delegates view creation and binding to the generator registered for "amrowswitch". getAttributes
 * exposes only the on state.
 */
package com.brivazo.appmate.v2.base.model.row;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivazo.appmate.v2.base.RowProxyFactory;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMRowSwitch extends RowUnit
{
    public static final String AM_ROW_SWITCH = "amrowswitch";
    public static final String ON = "on";
    public static final String SWITCH_LISTENER = "switch_listener";

    public static class RowSwitchBuild
    {
        public Bundle mBundle;

        public RowSwitchBuild()
        {
            mBundle = new Bundle();
        }

        public RowSwitchBuild setTitle(String title)
        {
            mBundle.putString("title", title);
            return this;
        }

        public RowSwitchBuild setSwitchStatus(boolean isOn)
        {
            mBundle.putBoolean(ON, isOn);
            return this;
        }

        public Bundle build()
        {
            return mBundle;
        }
    }

    /**
     * Held weakly; genView replaces it after collection, and bindData needs genView to have run
     * first.
     */
    public WeakReference<RowViewGenerator> mRowViewProxy;

    public AMRowSwitch(Bundle bundle)
    {
        super(bundle);
    }

    /**
     * Serializable so an implementation can be placed in a Bundle like the other row callbacks.
     */
    public interface PageItemSwitch extends Serializable
    {
        public void onSwitchAction(View v, boolean checkState);
    }

    @Override
    public View genView(Context context)
    {
        if (mRowViewProxy == null || mRowViewProxy.get() == null)
        {
            mRowViewProxy = new WeakReference<>(RowProxyFactory.getInstance().createRowProxy(AM_ROW_SWITCH));
        }

        return mRowViewProxy.get().genView(context);
    }

    @Override
    public void bindData()
    {
        if (mRowViewProxy != null && mRowViewProxy.get() != null)
        {
            mRowViewProxy.get().bindData(this);
        }
    }

    /**
     * Receives the view and the new check state but does nothing here; subclasses override it.
     */
    public void onSwitchAction(View v, boolean checkState)
    {

    }

    @Override
    public Object getValue(String key, Object defaultValue)
    {
        // Missing keys and keys mapped to null both return defaultValue; getValue(ON, false)
        // yields false for a row built without setSwitchStatus.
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
        // Builds a fresh list on each call, so callers may modify it without affecting later
        // calls.
        return new ArrayList<>(Arrays.asList(ON));
    }
}
