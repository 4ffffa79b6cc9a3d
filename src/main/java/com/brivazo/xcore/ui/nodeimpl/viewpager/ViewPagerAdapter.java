/*
 * Supplies the pager's pages from the proxy's page list, using the page shadow nodes themselves as
 * the pager's item keys. It holds the proxy through a soft reference; when the reference is
 * cleared, the count is 0 and items are neither created nor destroyed. Looping positions are
 * folded back into the range of the real page count.
 */
package com.brivazo.xcore.ui.nodeimpl.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.xcore.ui.shadow.ShadowNode;

import java.lang.ref.SoftReference;

public class ViewPagerAdapter extends PagerAdapter {

    SoftReference<ViewPageImplProxy> mViewPagerProxy;

    public ViewPagerAdapter(ViewPageImplProxy proxy) {
        super();
        mViewPagerProxy = new SoftReference<ViewPageImplProxy>(proxy);
    }

    @Override
    public int getCount() {
        if (mViewPagerProxy == null || mViewPagerProxy.get() == null) {
            return 0;
        } else {
            return mViewPagerProxy.get().getPagers().size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        if (o == null) {
            return false;
        }

        ShadowNode v = (ShadowNode) o;
        if(v.getNodeImpl() != null) {
            return (view == v.getNodeImpl().getView());
        }
        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            ShadowNode node = (ShadowNode) object;
            if (mViewPagerProxy == null || mViewPagerProxy.get() == null) {
                return;
            } else {
                /*
                * 因为v4的viewpager支持无限循环需要做此处理。
                * 当position超过当前的长度时，取余，获得真实position
                */
                position = getRealPos(position);
                mViewPagerProxy.get().detachPage(position);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mViewPagerProxy == null || mViewPagerProxy.get() == null) {
            return null;
        } else {
            // The page view is placed into the pager through the shadow node, and the node itself
            // becomes the key that isViewFromObject checks.
            mViewPagerProxy.get().attachPage(position);
            return mViewPagerProxy.get().getPagers().get(position);
        }
    }

    public int getRealPos(int pos) {
        // Adding the count before the final modulo maps negative positions into range: with count
        // 3, 4 gives 1 and -1 gives (3 + -1) % 3 = 2.
        return Math.abs(getCount() + pos % getCount()) % getCount();
    }

}
