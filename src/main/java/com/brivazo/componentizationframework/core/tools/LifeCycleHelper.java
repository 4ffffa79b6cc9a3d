/*
 * Dispatches each lifecycle event from the root component down through the component tree. The
 * constructor builds a single ILifeCycle whose six callbacks each walk the tree with traverseFor
 * and call the matching method on every node. The walk is children-first: a container's children,
 * in the order its children copy returns them, get the event before the container does. The same
 * order is used for every event, onCreate and onDestroy included.
 */
package com.brivazo.componentizationframework.core.tools;

import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.interfaces.ILifeCycle;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;

/**
 * Action helper
 * Traverse all its child and execute onCreate、onStart、onResume、onPause、 onStop、onDestroy
 */

public class LifeCycleHelper {

    private IViewComponent mRootComponent;
    /**
     * Built once in the constructor and returned unchanged by getComponentsLifeCycle.
     */
    private ILifeCycle componentsLifeCycle;
    public LifeCycleHelper(IViewComponent rootComponent){
        mRootComponent = rootComponent;
        initComponentLifeCycle();
    }

    public ILifeCycle getComponentsLifeCycle(){
        return componentsLifeCycle;
    }

    private void initComponentLifeCycle(){
        // Each callback starts from mRootComponent at call time, so the traversal covers whatever
        // children the containers report at that moment.
        componentsLifeCycle = new ILifeCycle() {
            @Override
            public void onCreate() {
                traverseFor(mRootComponent, new ITraverseHandler() {
                    @Override
                    public void dealWith(IComponent component) {
                        component.onCreate();
                    }
                });
            }

            @Override
            public void onStart() {
                traverseFor(mRootComponent, new ITraverseHandler() {
                    @Override
                    public void dealWith(IComponent component) {
                        component.onStart();
                    }
                });
            }

            @Override
            public void onResume() {
                traverseFor(mRootComponent, new ITraverseHandler() {
                    @Override
                    public void dealWith(IComponent component) {
                        component.onResume();
                    }
                });
            }

            @Override
            public void onPause() {
                traverseFor(mRootComponent, new ITraverseHandler() {
                    @Override
                    public void dealWith(IComponent component) {
                        component.onPause();
                    }
                });
            }

            @Override
            public void onStop() {
                traverseFor(mRootComponent, new ITraverseHandler() {
                    @Override
                    public void dealWith(IComponent component) {
                        component.onStop();
                    }
                });
            }

            @Override
            public void onDestroy() {
                traverseFor(mRootComponent, new ITraverseHandler() {
                    @Override
                    public void dealWith(IComponent component) {
                        component.onDestroy();
                    }
                });
            }
        };
    }

    /**
     * Per-node action, so all six events share one traversal routine.
     */
    private interface ITraverseHandler {
        void dealWith(IComponent component);
    }

    //Recursive traversal of the component tree, children first
    private synchronized void traverseFor(IComponent component, ITraverseHandler action){
        // A null root or null action ends the walk without calling anything.
        if(component == null ||
                action == null){
            return;
        }

        // Non-container nodes are leaves and get the action directly.
        if(!(component instanceof IContainer)){
            action.dealWith(component);
        } else {
            // The children copy is fetched once for the null check and again for the loop; null
            // children are skipped.
            if(((IContainer) component).getChildrenCopy() != null){
                for(IComponent child : ((IContainer) component).getChildrenCopy()){
                    if(child != null){
                        traverseFor(child, action);
                    }
                }
            }
            // The container runs after its whole subtree. For root R holding leaf A and container
            // B with child C, the order is A, C, B, R.
            action.dealWith(component);
        }
    }
}
