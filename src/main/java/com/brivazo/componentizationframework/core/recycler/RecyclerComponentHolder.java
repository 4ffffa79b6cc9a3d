/*
 * Ties one RecyclerView row view to at most one component at a time. bindViewToComponent and
 * unbindViewFromComponent move the row's view between components; RecyclerComponentAdapter calls
 * them from its bind and recycle callbacks. The scroll and lifecycle methods let
 * RecyclerViewScrollIOListener and RecyclerViewLifecycleListener reach the bound component through
 * the holder.
 */
package com.brivazo.componentizationframework.core.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivazo.componentizationframework.core.interfaces.ILifeCycle;
import com.brivazo.componentizationframework.core.interfaces.IScrollListener;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;

/**
 * A list row showing a component: binding gives the row's view to the component and updates it;
 * scroll and lifecycle calls go on to the bound component.
 */
public class RecyclerComponentHolder extends RecyclerView.ViewHolder implements IScrollListener, ILifeCycle {

    /**
     * The component itemView currently shows, or null once unbound.
     */
    private IViewComponent mComponent;

    public RecyclerComponentHolder(View itemView) {
        super(itemView);
    }

    public IViewComponent getComponent() {
        return mComponent;
    }

    /** The row's view now shows this component (a component shown before by it lets it go). */
    @SuppressWarnings("unchecked")
    public void bindViewToComponent(IViewComponent component) {
        // Unsets the old component only if it still holds this row's view. If it has since taken
        // another view, that binding is left untouched. Rebinding the same component skips the
        // unset.
        if (mComponent != null && mComponent != component && mComponent.getView() == itemView) {
            mComponent.unsetView();
        }
        mComponent = component;
        if (component == null) {
            return;
        }
        // The component takes the reused view, is flagged invalidated, and then asked to update,
        // so that the view is refreshed for it.
        component.setView(itemView);
        component.setIsInvalidated(true);
        component.notifyUpdate();
    }

    public void unbindViewFromComponent() {
        // The same ownership check as in bind: a component already moved to another view keeps it.
        if (mComponent != null && mComponent.getView() == itemView) {
            mComponent.unsetView();
        }
        mComponent = null;
    }

    @Override
    public void onScrollIn() {
        // Scroll calls reach only components that implement IScrollListener; other components, and
        // a holder with none bound, ignore them.
        if (mComponent instanceof IScrollListener) {
            ((IScrollListener) mComponent).onScrollIn();
        }
    }

    @Override
    public void onScrollOut() {
        if (mComponent instanceof IScrollListener) {
            ((IScrollListener) mComponent).onScrollOut();
        }
    }

    @Override
    public void onScroll(int scrollY) {
        if (mComponent instanceof IScrollListener) {
            ((IScrollListener) mComponent).onScroll(scrollY);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (mComponent instanceof IScrollListener) {
            ((IScrollListener) mComponent).onScrollStateChanged(state);
        }
    }

    @Override
    public void onCreate() {
        // Lifecycle calls are dropped while no component is bound.
        if (mComponent != null) {
            mComponent.onCreate();
        }
    }

    @Override
    public void onStart() {
        if (mComponent != null) {
            mComponent.onStart();
        }
    }

    @Override
    public void onResume() {
        if (mComponent != null) {
            mComponent.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mComponent != null) {
            mComponent.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mComponent != null) {
            mComponent.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mComponent != null) {
            mComponent.onDestroy();
        }
    }
}
