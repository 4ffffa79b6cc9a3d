/*
 * Base row for navigation entries. A builder collects a title, subtitle, indicator flag and
 * serializable click handler into a Bundle. The row hands rendering and binding to a generator
 * that RowProxyFactory creates for "amrowpage". Subclasses such as AMRowOption reuse its generator
 * field, its builder and its getValue, which falls back to the default on null.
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

/**
 * 只负责跳转页面，点击响应事件由委托对象处理
 */
public class AMRowPage extends RowUnit
{
    public static final String AM_ROW_PAGE = "amrowpage";
    public static final String INDICATE = "indicate";
    public static final String SUB_TITLE = "subTitle";
    public static final String JUMP_URL = "jump_url";
    public static final String CLICK = "click";

    /**
     * Weak reference: genView recreates the generator whenever the old one has been collected, and
     * bindData skips binding when none is live.
     */
    public WeakReference<RowViewGenerator> mViewProxy;

    public AMRowPage(Bundle bundle)
    {
        super(bundle);
    }

    /**
     * mBuild is protected so that subclass builders can add their own keys to the same Bundle.
     */
    public static class RowPageBuild
    {
        protected Bundle mBuild;

        public RowPageBuild()
        {
            mBuild = new Bundle();
        }

        public RowPageBuild setIndicatedIcon(boolean indeicatedIcon)
        {
            mBuild.putBoolean(INDICATE, indeicatedIcon);
            return this;
        }

        public RowPageBuild setSubTitle(String subTitle)
        {
            mBuild.putString(SUB_TITLE, subTitle);
            return this;
        }

        public RowPageBuild setTitle(String title)
        {
            mBuild.putString("title", title);
            return this;
        }

        public RowPageBuild setOnItemClick(PageItemClick listener)
        {
            // Stored through putSerializable, which is why PageItemClick extends Serializable;
            // whatever the listener references must also be serializable if the Bundle is ever
            // serialized.
            mBuild.putSerializable(CLICK, listener);
            return this;
        }

        public Bundle build()
        {
            return mBuild;
        }
    }


    @Override
    public View genView(Context context)
    {
        if (mViewProxy == null || mViewProxy.get() == null)
        {
            mViewProxy = new WeakReference<>(RowProxyFactory.getInstance().createRowProxy(AM_ROW_PAGE));
        }
        return mViewProxy.get().genView(context);
    }

    @Override
    public void bindData()
    {
        if (mViewProxy != null && mViewProxy.get() != null)
        {
            mViewProxy.get().bindData(this);
        }
    }

    /**
     * Empty by default; subclasses override it to react to a tap on the row.
     */
    public void onClickAction(View v){

    }

    @Override
    public Object getValue(String k, Object v)
    {
        // A key that is missing and a key mapped to null both yield the caller's default;
        // getValue("subTitle", "") returns "" when no subtitle was set.
        if(mBundle != null){
            Object valueObject = mBundle.get(k);
            if(valueObject != null){
                return valueObject;
            }
        }
        return v;
    }


    public interface PageItemClick extends Serializable{
        public void onClickAction(View v);
    }
}
