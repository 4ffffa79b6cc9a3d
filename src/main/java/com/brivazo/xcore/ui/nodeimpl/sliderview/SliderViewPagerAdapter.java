/*
 * Feeds a ViewPager with a slider's pages, asking the child view factory to create and remove each
 * page's view. When looping is on and there is more than one page, the reported count is
 * multiplied so the pager can keep moving forward, and getRealPos maps a pager position back to a
 * page index. liveItems records which view each pager position shows, so a view that two positions
 * share is only taken out of the container once neither of them holds it.
 */
package com.brivazo.xcore.ui.nodeimpl.sliderview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages of a slider, made by its child view factory. While looping the pages repeat, so the pager
 * can move on past the last one.
 */
public class SliderViewPagerAdapter extends PagerAdapter {
    /**
     * How many times the pages repeat in looping mode.
     */
    private static final int LOOP_ROUNDS = 1000;
    private final SliderChildViewFactory factory;
    /**
     * Pager position to the view shown there; destroyItem checks it before it removes a view from
     * the container.
     */
    private final Map<Integer, Object> liveItems = new HashMap<>();
    private boolean looping;

    public SliderViewPagerAdapter(SliderChildViewFactory factory) {
        this.factory = factory;
    }

    public SliderChildViewFactory getFactory() {
        return factory;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // The page count changes with looping, so the pager must reread it.
        notifyDataSetChanged();
    }

    public boolean isLooping() {
        // A single page never loops, even with looping turned on.
        return looping && factory.getCount() > 1;
    }

    /** The page a pager position shows. */
    public int getRealPos(int position) {
        int count = factory.getCount();
        // With 3 pages, pager position 7 shows page 7 % 3 = 1; no pages gives 0 instead of a
        // division by zero.
        return count == 0 ? 0 : position % count;
    }

    @Override
    public int getCount() {
        // With 4 pages and looping on this reports 4 * 1000 = 4000 positions.
        return isLooping() ? factory.getCount() * LOOP_ROUNDS : factory.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = factory.createView(position);
        if (view == null) {
            return null;
        }
        // The factory may hand back a view that still sits in a container, and addView fails for a
        // view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        liveItems.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        factory.removeView(position);
        liveItems.remove(position);
        // The factory may return the same view for two positions, so the view stays in the
        // container while another live position still maps to it.
        if (object instanceof View && !liveItems.containsValue(object)) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE;
    }
}
