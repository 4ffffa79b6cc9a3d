/*
 * Defines a detail-text row. The nested builder fills a Bundle with a title, detail text and an
 * int text colour, and the row is then constructed from that Bundle. Rendering goes to a view
 * generator that RowProxyFactory supplies for "amdetailtext". genView must run before bindData,
 * because bindData only forwards to a generator that genView created and that is still reachable.
 */
package com.brivazo.appmate.v2.base.model.row;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivazo.appmate.v2.base.RowProxyFactory;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.lang.ref.WeakReference;

public class AMRowDetailText extends RowUnit
{
    public static final String AM_ROW_DETAIL_TEXT = "amdetailtext";

    public static final String DETAIL_TEXT_COLOR = "textColor";
    public static final String DETAIL_TEXT = "detailText";

    /**
     * Held weakly, so the generator can be collected; genView then asks the factory for a new one.
     */
    public WeakReference<RowViewGenerator> mViewProxy;

    public AMRowDetailText(Bundle bundle)
    {
        super(bundle);
    }

    /**
     * build() returns the builder's own Bundle rather than a copy, so later setter calls still
     * change a Bundle already handed out.
     */
    public static class AMRowLogDetailBuild
    {

        public Bundle mBundle;

        public AMRowLogDetailBuild()
        {
            mBundle = new Bundle();
        }

        public AMRowLogDetailBuild setTitle(String title)
        {
            mBundle.putString("title", title);
            return this;
        }

        public AMRowLogDetailBuild setSubTitle(String subTitle)
        {
            mBundle.putString(DETAIL_TEXT, subTitle);
            return this;
        }

        public AMRowLogDetailBuild setSubTextColor(int color)
        {
            mBundle.putInt(DETAIL_TEXT_COLOR, color);
            return this;
        }

        public Bundle build()
        {
            return mBundle;
        }
    }

    @Override
    public View genView(Context context)
    {
        if (mViewProxy == null || mViewProxy.get() == null)
        {
            mViewProxy = new WeakReference<RowViewGenerator>(RowProxyFactory.getInstance().createRowProxy(AM_ROW_DETAIL_TEXT));
        }
        return mViewProxy.get().genView(context);
    }

    @Override
    public void bindData()
    {
        // Without a live generator this does nothing, so data set before genView, or after the
        // generator was collected, is not shown until genView runs again.
        if (mViewProxy != null && mViewProxy.get() != null)
        {
            mViewProxy.get().bindData(this);
        }

    }

    /**
     * Uses containsKey, so a key stored with a null value returns null rather than defaultValue;
     * the superclass lookup is used only when no Bundle was set.
     */
    @Override
    public Object getValue(String key, Object defaultValue)
    {
        //TODO 类型检查
        if(mBundle != null)
            return mBundle.containsKey(key) ? mBundle.get(key) : defaultValue;
        else
            return super.getValue(key, defaultValue);
    }
}
