/*
 * Models a row with a title, a subtitle and an optional int text colour. It is built through
 * AMRowLogBuild and rendered by the generator RowProxyFactory supplies for "amrowtwotext". The key
 * strings "subTitle" and "textColor" are the same ones that AMRowPage and AMRowDetailText use.
 */
package com.brivazo.appmate.v2.base.model.row;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivazo.appmate.v2.base.RowProxyFactory;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.lang.ref.WeakReference;

public class AMRowTwoText extends RowUnit
{
    public static final String AM_ROW_TWO_TEXT = "amrowtwotext";
    public static final String SUB_TITLE = "subTitle";
    public static final String TEXT_COLOR = "textColor";

    public static class AMRowLogBuild
    {
        public Bundle mBundle;

        public AMRowLogBuild()
        {
            mBundle = new Bundle();
        }

        public AMRowLogBuild setTitle(String title)
        {
            mBundle.putString("title", title);
            return this;
        }

        public AMRowLogBuild setSubTitle(String subTitle)
        {
            mBundle.putString(SUB_TITLE, subTitle);
            return this;
        }

        public AMRowLogBuild setTextColor(int color)
        {
            mBundle.putInt(TEXT_COLOR, color);
            return this;
        }

        public Bundle build()
        {
            return mBundle;
        }
    }

    /**
     * Held weakly; genView asks the factory again once it is cleared, and bindData does nothing
     * until genView has made one.
     */
    public WeakReference<RowViewGenerator> mRowProxy;

    public AMRowTwoText(Bundle bundle)
    {
        super(bundle);
    }

    @Override
    public View genView(Context context)
    {
        if (mRowProxy == null || mRowProxy.get() == null)
        {
            mRowProxy = new WeakReference<RowViewGenerator>(RowProxyFactory.getInstance().createRowProxy(AM_ROW_TWO_TEXT));
        }
        return mRowProxy.get().genView(context);
    }

    @Override
    public void bindData()
    {
        if (mRowProxy != null && mRowProxy.get() != null)
        {
            mRowProxy.get().bindData(this);
        }
    }

    /**
     * A key mapped to null falls back to defaultValue, unlike in AMRowDetailText; the superclass
     * lookup is used only when there is no Bundle.
     */
    @Override
    public Object getValue(String key, Object defaultValue)
    {
        if (mBundle != null)
            return mBundle.get(key) != null ? mBundle.get(key) : defaultValue;
        else
            return super.getValue(key, defaultValue);
    }

}
