/*
 * Feeds one section of a vlayout DelegateAdapter from a list of view components, with one item per
 * component. setComponents replaces the list, rebuilds the map from view type to component, stamps
 * position attributes on each component and then sends range or full-change notifications.
 * onCreateViewHolder turns a view type back into a component, either one from the current list or
 * a new instance made by reflection, and wraps its generated view. onBindViewHolder binds the
 * holder to the component at the position, and onSetViewHolderOffset later overwrites the position
 * attributes with the offsets DelegateAdapter supplies.
 */
package com.brivazo.componentizationframework.core.vlayout;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGPreferenceManager;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.recycler.RecyclerComponentHolder;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.ConfigProvider;
import com.brivazo.componentizationframework.core.tools.IndexUtil;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class SubAdapter extends DelegateAdapter.Adapter<RecyclerComponentHolder> {

    private final ComponentContext mContext;
    private final LayoutHelper mLayoutHelper;
    private final ConfigProvider mConfigProvider;
    /**
     * Holds the last component in the current list for each view type, because put overwrites
     * earlier components of the same type; onCreateViewHolder generates its view from this
     * instance.
     */
    private final SparseArray<IViewComponent> mViewTypeComponentMap;
    private List<IViewComponent> mComponents;
    private IComponent mSelfComponent;
    /**
     * Stays -1 until setIndex runs, and setComponents copies it into each component's
     * KEY_SUB_ADAPTER_INDEX attribute.
     */
    private int mIndex = -1;

    public static final String KEY_SUB_ADAPTER_INDEX = "SUB_ADAPTER_INDEX";
    public static final String KEY_SUB_ADAPTER_POS = "SUB_ADAPTER_POS";
    public static final String KEY_ADAPTER_ABS_POS = "ADAPTER_ABS_POS";


    public SubAdapter(ComponentContext context, LayoutHelper layoutHelper) {
        mContext = context;
        mLayoutHelper = layoutHelper;
        mConfigProvider = mContext.getConfigProvider();
        mViewTypeComponentMap = new SparseArray<>();
    }

    public void setComponents(List<IViewComponent> components) {

        // A null list counts as length 0 on either side.
        final int preLen = mComponents == null ? 0 : mComponents.size();
        final int curLen = components == null ? 0 : components.size();
        // pre set view type maps
        {
            // The map is rebuilt before the early return below, so passing an empty or null list
            // still clears stale view types.
            mViewTypeComponentMap.clear();
            for (int i = 0; i < curLen; i++) {
                final IViewComponent component = components.get(i);
                if (component != null) {
                    int viewType = mConfigProvider.getViewTypeByClass(component.getClass());
                    if (viewType >= 0) {
                        mViewTypeComponentMap.put(viewType, component);
                    }
                }
            }
        }

        // When the "lego_is_increment_update" preference is false, a partial change is reported
        // with one notifyDataSetChanged instead of range notifications; the preference defaults to
        // true.
        boolean disableIndex = !MGPreferenceManager.getInstance().getBoolean("lego_is_increment_update", true);

        List<Index> index = new ArrayList<Index>();
        String action = "";

        // If both lists are empty, mComponents is left as it was and nothing is notified.
        if (preLen <= 0 && curLen <= 0) {
            return;
        }

        // When one side is empty, the range notifications are used even if incremental updates are
        // disabled.
        boolean fullChange = preLen == 0 || curLen == 0;

        // The diff must be computed against the old list, so it has to run before mComponents is
        // replaced on the next line.
        index.addAll(IndexUtil.getActionIndex(mComponents, components));

        mComponents = components;

        int size = 0;
        if (mComponents != null) {
            size = mComponents.size();

            if (size > 0) {
                for (int adapterIndex = 0; adapterIndex < size; adapterIndex++) {
                    IViewComponent component = mComponents.get(adapterIndex);
                    if (component == null) {
                        continue;
                    }
                    component.putAttribute(KEY_SUB_ADAPTER_INDEX, mIndex);
                    component.putAttribute(KEY_SUB_ADAPTER_POS, adapterIndex);
                    // The absolute position is reset to 0 here; onSetViewHolderOffset writes the
                    // real value once DelegateAdapter lays out the holder.
                    component.putAttribute(KEY_ADAPTER_ABS_POS, 0);
                }
            }
        }

        if (!fullChange && disableIndex) {
            if (!index.isEmpty()) {
                notifyDataSetChanged();
                Logger.d("SubAdapter", " setComponents -> " + "change without incremental");
            }
        } else {
            for (int i = 0; i < index.size(); i++) {
                Index indexItem = index.get(i);
                // Entries with a -1 bound are skipped and send no notification.
                if (indexItem == null || indexItem.getStart() == -1 || indexItem.getEnd() == -1) {
                    continue;
                }
                if ("insert".equals(indexItem.getAction())) {
                    // The end index is inclusive, so start 2 and end 4 notify 4 - 2 + 1 = 3 items.
                    notifyItemRangeInserted(indexItem.getStart(), indexItem.getEnd() - indexItem.getStart() + 1);
                    action = "insert";
                } else if ("remove".equals(indexItem.getAction())) {
                    notifyItemRangeRemoved(indexItem.getStart(), indexItem.getEnd() - indexItem.getStart() + 1);
                    action = "remove";
                }

                // For an action other than insert or remove, nothing is notified and the log
                // repeats the previous action text.
                Logger.d("SubAdapter", " setComponents -> " + action + ", index start: " + indexItem.getStart() + " end:" + indexItem.getEnd());
            }
        }
    }

    public List<IViewComponent> getComponents() {
        return mComponents;
    }

    public IComponent getSelfComponent() {
        return mSelfComponent;
    }

    public void setSelfComponent(IComponent selfComponent) {
        mSelfComponent = selfComponent;
    }

    /**
     * Also tags the section's own component with the index, position 0 and absolute position 0, so
     * it carries the same keys as its items.
     */
    public void setIndex(int index) {
        mIndex = index;
        if (mSelfComponent != null) {
            mSelfComponent.putAttribute(KEY_SUB_ADAPTER_INDEX, index);
            mSelfComponent.putAttribute(KEY_SUB_ADAPTER_POS, 0);
            mSelfComponent.putAttribute(KEY_ADAPTER_ABS_POS, 0);
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    @Override
    protected void onSetViewHolderOffset(RecyclerComponentHolder holder, int relativePos, int absPos, int adapterIndex) {
        // Offsets for positions outside the current list are ignored.
        if (mComponents == null || relativePos < 0 || relativePos >= mComponents.size()) {
            return;
        }

        try {
            IViewComponent viewComponent = mComponents.get(relativePos);
            if (viewComponent != null) {
                viewComponent.putAttribute(KEY_SUB_ADAPTER_INDEX, adapterIndex);
                viewComponent.putAttribute(KEY_SUB_ADAPTER_POS, relativePos);
                viewComponent.putAttribute(KEY_ADAPTER_ABS_POS, absPos);
            }
        } catch (Exception e) {
            // With logging enabled the error is rethrown to fail fast; otherwise it is only
            // logged. onBindViewHolder and onCreateViewHolder follow the same pattern.
            if (LogUtils.enabled) {
                throw e;
            } else {
                Logger.e("SubAdapter", "onBindViewHolderWithOffset set index path error: ", e);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for a position outside the list or a null component; the config provider may
        // also return a negative type for an unknown class.
        if (mComponents == null || position < 0 || position >= mComponents.size()) {

            return -1;
        }

        final IViewComponent component = mComponents.get(position);
        if (component == null) {
            return -1;
        }

        return mConfigProvider.getViewTypeByClass(component.getClass());
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerComponentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IViewComponent component = null;
        // A negative view type skips the map and goes straight to the reflective lookup.
        if (viewType >= 0) {
            component = mViewTypeComponentMap.get(viewType);
        }

        if (component == null) {
            try {
                Class clazz = mConfigProvider.getClassByViewType(viewType);
                // Reflection needs a public constructor that takes a single ComponentContext; if
                // the class, its type or the constructor is missing, the exception is logged and
                // component stays null.
                if (clazz != null && IViewComponent.class.isAssignableFrom(clazz)) {
                    Constructor constructor =
                            clazz.getConstructor(ComponentContext.class);
                    component = (IViewComponent) constructor.newInstance(mContext);
                }
            } catch (Exception e) {
                Logger.e("SubAdapter", "onCreateViewHolder newInstance error: ", e);
            }
        }

        // With logging disabled, a holder wrapping an empty View stands in so the list can still
        // render.
        if (component == null) {
            if (LogUtils.enabled) {
                throw new IllegalStateException("onCreateViewHolder IViewComponent is null");
            } else {
                return new ExceptionViewHolder(new View(mContext.getContext()));
            }
        } else {
            // The view comes from the component the view type resolved to; the component for the
            // actual position is attached later in onBindViewHolder.
            View view = component.generateView();
            if (view == null) {
                if (LogUtils.enabled) {
                    throw new IllegalStateException("onCreateViewHolder IViewComponent generateView() is null");
                } else {
                    return new ExceptionViewHolder(new View(mContext.getContext()));
                }
            } else {
                return new RecyclerComponentHolder(view);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerComponentHolder holder, int position) {

        if (mComponents == null || position < 0 || position >= mComponents.size()) {
            return;
        }

        try {
            IViewComponent component = mComponents.get(position);
            // Exceptions from binding are handled below, and the default layout params are still
            // applied afterwards.
            holder.bindViewToComponent(component);
        } catch (Exception e) {
            if (LogUtils.enabled) {
                throw e;
            } else {
                Logger.e("SubAdapter", "onBindViewHolder bindViewToComponent error: ", e);
            }
        }

        // give the item view default layout params when it has none
        if (holder.itemView.getLayoutParams() == null) {
            // Full width and content height, as VirtualLayoutManager params so the layout manager
            // can measure the view.
            VirtualLayoutManager.LayoutParams lp = new VirtualLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public void onViewRecycled(RecyclerComponentHolder holder) {
        // Detaches the component from a recycled view before the holder is reused for another
        // position.
        holder.unbindViewFromComponent();
    }

    @Override
    public int getItemCount() {
        return mComponents == null ? 0 : mComponents.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getSelfComponent() == null) {
            return false;
        }

        if (!(obj instanceof SubAdapter)) {
            return false;
        }

        SubAdapter that = (SubAdapter)obj;
        return getSelfComponent().equals(that.getSelfComponent());
    }
}
