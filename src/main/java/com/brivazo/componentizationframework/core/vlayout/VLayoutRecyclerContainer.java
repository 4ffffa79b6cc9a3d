/*
 * Shows a component tree in a RecyclerView through a vlayout DelegateAdapter, with one SubAdapter
 * per displayed section. onBindView installs a vertical VirtualLayoutManager and an empty
 * DelegateAdapter. update refreshes the children and then calls layoutChildrenViews, which
 * flattens combined section groups, builds a SubAdapter for each displayable child and then
 * chooses between two paths. If the sequence of sections matches the previous pass by identity, it
 * pushes the new component lists into the existing adapters; otherwise it replaces every adapter
 * and notifies a full change.
 */
package com.brivazo.componentizationframework.core.vlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.LayoutViewFactory;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.ixronex.image.WebImageView;
import com.brivazo.componentizationframework.core.component.BaseViewContainer;
import com.brivazo.componentizationframework.core.interfaces.ICombineSectionGroup;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IGroup;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class VLayoutRecyclerContainer<V extends RecyclerView> extends BaseViewContainer<V> {

    private DelegateAdapter mAdapter;
    /**
     * The adapters installed by the last full reload; null before the first layout and after
     * unbind.
     */
    private List<DelegateAdapter.Adapter> mSubAdapters;

    public VLayoutRecyclerContainer(ComponentContext context) {
        super(context);
    }

    private VirtualLayoutManager createLayoutManager() {
        return new VirtualLayoutManager(getContext().getContext(), RecyclerView.VERTICAL, false);
    }

    private void setupLayoutManager(VirtualLayoutManager layoutManager) {
        layoutManager.setRecycleOffset(480);
        // vlayout creates background views for layout helpers through this factory, so each one is
        // a WebImageView.
        layoutManager.setLayoutViewFactory(new LayoutViewFactory() {
            @Override
            public View generateLayoutView(Context context) {
                return new WebImageView(context);
            }
        });
    }

    public DelegateAdapter getAdapter() {
        return mAdapter;
    }

    public List<DelegateAdapter.Adapter> getSubAdapters() {
        // Callers get a read-only view, or an empty list when nothing has been laid out yet.
        return mSubAdapters == null ? Collections.<DelegateAdapter.Adapter>emptyList() : Collections.unmodifiableList(mSubAdapters);
    }

    @Override
    protected void onBindView() {
        RecyclerView.LayoutManager layoutManager = mView.getLayoutManager();
        VirtualLayoutManager vlayoutLayoutManager;
        // A VirtualLayoutManager already set on the view is reused and reconfigured; any other
        // manager is replaced.
        if (layoutManager instanceof VirtualLayoutManager) {
            vlayoutLayoutManager = (VirtualLayoutManager)layoutManager;
        } else {
            vlayoutLayoutManager = createLayoutManager();
        }
        setupLayoutManager(vlayoutLayoutManager);
        mAdapter = new DelegateAdapter(vlayoutLayoutManager, false);
        mView.setLayoutManager(vlayoutLayoutManager);
        mView.setAdapter(mAdapter);
        setIsInvalidated(true);
    }

    @Override
    protected void onUnbindView() {
        // Clearing the list makes the next layoutChildrenViews take the full-reload path.
        mSubAdapters = null;
    }

    @Override
    public void update() {
        if (mView == null) {
            return;
        }
        // Child views are not created here because the sub-adapters generate them; the children
        // are then rebuilt and updated before being laid out.
        mHelper.setSkipCreateChildrenView(true);
        mHelper.initChildren();
        mHelper.updateAllChildren();
        layoutChildrenViews();
    }

    @Override
    protected void layoutChildrenViews() {
        // Nothing can be laid out before onBindView has created the adapter.
        if (mAdapter == null) {
            return;
        }
        List<IComponent> children = getChildren();
        if (children == null || children.isEmpty()) {
            children = Collections.<IComponent>emptyList();
        }

        List<IComponent> flattenChildren = new ArrayList<>(children.size());
        for (IComponent child : children) {
            // Invalid children are dropped, and a combined group contributes each of its sections
            // that is also an IComponent, in order, instead of itself.
            if (child == null || !child.isValidToDisplay()) {
                continue;
            }
            if (child instanceof ICombineSectionGroup) {
                List<ILayoutSection> sections = ((ICombineSectionGroup)child).getSection();
                if (sections != null && !sections.isEmpty()) {
                    for (ILayoutSection section : sections) {
                        if (section != null && section instanceof IComponent) {
                            flattenChildren.add((IComponent)section);
                        }
                    }
                }
            } else {
                flattenChildren.add(child);
            }
        }

        List<DelegateAdapter.Adapter> subAdapters = new ArrayList<DelegateAdapter.Adapter>();
        for (IComponent child : flattenChildren) {
            if (child == null || !child.isValidToDisplay()) {
                continue;
            }

            LayoutHelper layoutHelper;
            SubAdapter subAdapter = null;
            // A section supplies its own layout helper and possibly a cached adapter, which must
            // be a SubAdapter for this cast. Any other child gets a DefaultLayoutHelper and a new
            // SubAdapter on every pass.
            if (child instanceof ILayoutSection) {
                ILayoutSection layoutSection = (ILayoutSection)child;
                layoutHelper = layoutSection.getLayoutHelper();
                subAdapter = (SubAdapter)layoutSection.getSubAdapter();
            } else {
                layoutHelper = new com.alibaba.android.vlayout.layout.DefaultLayoutHelper();
            }

            if (subAdapter == null) {
                subAdapter = new SubAdapter(getContext(), layoutHelper);
            }
            subAdapter.setComponents(getViewComponents(child));
            subAdapter.setSelfComponent(child);
            subAdapters.add(subAdapter);
        }

        // A full reload happens on the first layout, when the number of sections changes, or when
        // any position holds a different self component by reference.
        boolean fullReload = mSubAdapters == null || mSubAdapters.size() != subAdapters.size();
        if (!fullReload) {
            for (int size = mSubAdapters.size(), i = 0; i < size; ++i) {
                SubAdapter preSubAdapter = (SubAdapter)mSubAdapters.get(i);
                SubAdapter curSubAdapter = (SubAdapter)subAdapters.get(i);
                if (preSubAdapter.getSelfComponent() != curSubAdapter.getSelfComponent()) {
                    fullReload = true;
                    break;
                }

                // Existing adapters receive the new lists and send their own range notifications;
                // the adapters built above are discarded. Adapters updated before a later mismatch
                // keep their new lists even though a full reload follows.
                preSubAdapter.setComponents(curSubAdapter.getComponents());
            }
        }

        // Replacing the adapter list and notifying a full change re-creates every section.
        if (fullReload) {
            mSubAdapters = subAdapters;
            mAdapter.setAdapters(subAdapters);
            mAdapter.notifyDataSetChanged();
        }
    }

    private List<IViewComponent> getViewComponents(IComponent component) {
        List<IViewComponent> ret;

        // A group yields its valid flattened view children, capped by getMaxChildrenSize if it is
        // a section. A lone view component yields itself, and anything else yields an empty list.
        if (component instanceof IGroup) {
            List<IViewComponent> viewChildren = getValidViewComponents(
                ((IGroup)component).getFlattenedViewChildren());
            ret = (component instanceof ILayoutSection)
                ? subList(viewChildren, ((ILayoutSection)component).getMaxChildrenSize())
                : (viewChildren == null) ? Collections.<IViewComponent>emptyList()
                    : Collections.unmodifiableList(viewChildren);
        } else if (component instanceof IViewComponent) {
            ret = Collections.singletonList((IViewComponent)component);
        } else {
            ret = Collections.<IViewComponent>emptyList();
        }

        return ret;
    }

    private List<IViewComponent> getValidViewComponents(List<IViewComponent> children) {
        // Null is passed through so the caller falls back to an empty list.
        if (children == null) {
            return null;
        }

        List<IViewComponent> validViewComponents = new ArrayList<IViewComponent>();
        for (IViewComponent component : children) {
            if (component == null || !component.isValidToDisplay()) {
                continue;
            }
            validViewComponents.add(component);
        }
        return validViewComponents;
    }

    private List<IViewComponent> subList(List<IViewComponent> children, int maxChildrenSize) {
        // A maximum of 0 yields an empty list and a negative maximum keeps every child. For
        // example, 5 children with a maximum of 3 keep the first 3, and the result is a read-only
        // view backed by the list passed in.
        if (children == null || children.isEmpty() || maxChildrenSize == 0) {
            return Collections.<IViewComponent>emptyList();
        }

        if (maxChildrenSize < 0) {
            return Collections.unmodifiableList(children);
        }

        int end = Math.min(children.size(), maxChildrenSize);
        return Collections.unmodifiableList(children.subList(0, end));
    }
}
