/*
 * AspectJ debug aspect that rebuilds the component tree as ComponentTreeNode objects while
 * components update. After LegoEngine.createRootComponent it reads the engine's private mBizDomain
 * and mRootComponent by reflection, starts a new root node and resets the node cache. Around each
 * ComponentManager.notifyUpdate it moves mCurrentNode down to the updating component's node before
 * the call and back to its parent after it. After the call it also gives view components a
 * long-click handler that opens LegoDebugDetailAct. Every advice returns at once unless Logger and
 * its view-tree option are both enabled.
 */
package com.brivazo.componentizationframework.core.debug;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixronex.utils.LogUtils;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.LegoEngine;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 监听组件的显示
 * <p>
 */
@Aspect
public class ComponentAspect {

    private static final String LOG_TAG = "COMP_ASPECT";

    // the single aspect instance, as ajc makes it for a singleton aspect
    private static final ComponentAspect sInstance = new ComponentAspect();

    /**
     * Always returns the one static instance, and hasAspect always reports true.
     */
    public static ComponentAspect aspectOf() {
        return sInstance;
    }

    public static boolean hasAspect() {
        return true;
    }

    /**
     * Node of the component whose notifyUpdate is in progress. It stays null until the first
     * createRootComponent, and the update advice does nothing while it is null. It is shared by
     * every advice call with no locking.
     */
    private ComponentTreeNode mCurrentNode = null;

    /**
     * Maps each component object to its node. It is created or cleared together with setting
     * mCurrentNode, so it is non-null whenever mCurrentNode is.
     */
    private Map<IComponent, ComponentTreeNode> mNodeCache = null;

    /**
     * 最近点击展示细节的树的根结点
     */
    static WeakReference<ComponentTreeNode> sCurrentRootNode;

    /**
     * 最近点击展示详情的组件
     */
    static WeakReference<IComponent> sCurrentDetailNode;

    // createRootComponent
    @Pointcut("execution(public void com.brivazo.componentizationframework.core.tools.LegoEngine.createRootComponent(**))")
    public void methodCreateRootComponent() {
    }

    @After("methodCreateRootComponent()")
    public void createRootComponentAfter(JoinPoint joinPoint) {
        // don't run when closed
        if (! Logger.isEnable() || ! Logger.isEnableViewTree()) {
            return;
        }

        // When LogUtils.enabled is set, a target of the wrong type throws. Otherwise the advice
        // just returns.
        Object target = joinPoint.getTarget();
        if (! (target instanceof LegoEngine)) {
            if (LogUtils.enabled) {
                throw new IllegalStateException("target can only be LegoEngine");
            }
            return;
        }

        // reflect
        LegoEngine legoEngine = (LegoEngine) target;
        String mBizDomain = null;
        try {
            // getDeclaredField looks only at the runtime class, so on a LegoEngine subclass this
            // throws NoSuchFieldException. The error is logged and the value stays null.
            Field mBizDomainField = legoEngine.getClass().getDeclaredField("mBizDomain");
            mBizDomainField.setAccessible(true);
            Object mBizDomainObj = mBizDomainField.get(legoEngine);
            if (mBizDomainObj instanceof String) {
                mBizDomain = (String) mBizDomainObj;
            }
        } catch (NoSuchFieldException e) {
            Logger.e(LOG_TAG, "for mBizDomain ", e);
        } catch (IllegalAccessException e) {
            Logger.e(LOG_TAG, "for mBizDomain ", e);
        }

        IComponent rootComponent = null;
        try {
            Field mRootComponentField = legoEngine.getClass().getDeclaredField("mRootComponent");
            mRootComponentField.setAccessible(true);
            Object mRootComponentObj = mRootComponentField.get(legoEngine);
            if (mRootComponentObj instanceof IComponent) {
                rootComponent = (IComponent) mRootComponentObj;
            }
        } catch (NoSuchFieldException e) {
            Logger.e(LOG_TAG, "for mRootComponent ", e);
        } catch (IllegalAccessException e) {
            Logger.e(LOG_TAG, "for mRootComponent ", e);
        }

        Logger.d(LOG_TAG, "--- LegoEngine.createRootComponent, bizDomain = " + mBizDomain + ", rootComponent = " + rootComponent);
        // rootComponent may be null here. The node is still made and cached under a null key,
        // which HashMap allows.
        mCurrentNode = new ComponentTreeNode(rootComponent);
        mCurrentNode.setParent(null);
        // Clearing drops every node of the previous tree, so a later update of an old component
        // starts a fresh child under the new root.
        if (mNodeCache != null) {
            mNodeCache.clear();
        } else {
            mNodeCache = new HashMap<>();
        }
        mNodeCache.put(rootComponent, mCurrentNode);
    }


    // notifyUpdate
    @Pointcut("execution(protected void com.brivazo.componentizationframework.core.ComponentManager.notifyUpdate(int) )")
    public void methodNotifyUpdate() {
    }

    /**
     * Example: with root R, an update of A that is not cached adds node A under R. An update of B
     * nested inside it adds B under A. A later update of A reuses the cached node.
     */
    @Before("methodNotifyUpdate()")
    public void logBefore(JoinPoint joinPoint) {
        // don't run when closed
        if (! Logger.isEnable() || ! Logger.isEnableViewTree()) {
            return;
        }

        Object target = joinPoint.getTarget();
        if (! (target instanceof IComponent)) {
            if (LogUtils.enabled) {
                throw new IllegalStateException("target can only be BaseComponent sub classes");
            }
            return;
        }

        if (mCurrentNode == null) {
            return;
        }

        IComponent component = (IComponent) target;
        ComponentTreeNode node = mNodeCache.get(component);
        if (node == null) {
            node = new ComponentTreeNode(component);
            node.setParent(mCurrentNode);
            mNodeCache.put(component, node);
            mCurrentNode.addChild(node);
        } else {
            // node的父节点应该就是mCurrentNode
            mCurrentNode = node.getParent();
            if (mCurrentNode == null) {
                mCurrentNode = node;
            }
        }
        // The new or cached node becomes current, so updates nested inside this one attach beneath
        // it.
        mCurrentNode = node;

        Logger.d(LOG_TAG, mCurrentNode + "before notifyUpdate");
    }

    /**
     * Moves up one level, by the current node rather than by the target's own node. In the example
     * above, after B ends the current node is A, and after A ends it is R.
     */
    @After("methodNotifyUpdate()")
    public void logAfter(JoinPoint joinPoint) {
        // don't run when closed
        if (! Logger.isEnable() || ! Logger.isEnableViewTree()) {
            return;
        }

        Object target = joinPoint.getTarget();
        if (! (target instanceof IComponent)) {
            if (LogUtils.enabled) {
                throw new IllegalStateException("target can only be BaseComponent sub classes");
            }
            return;
        }
        if (mCurrentNode == null) {
            return;
        }

        IComponent component = (IComponent) target;
        // Runs after each update of a view component. setOnLongClickListener replaces any earlier
        // listener on the view.
        if (component instanceof IViewComponent) {
            showDetail((IViewComponent<?>) component);
        }

        mCurrentNode = mCurrentNode.getParent() == null ? mCurrentNode : mCurrentNode.getParent();
        // A parentless current node is the root, and it is published for the detail screens
        // through a weak reference.
        if (mCurrentNode.getParent() == null) {
            sCurrentRootNode = new WeakReference<>(mCurrentNode);
        }

        Logger.d(LOG_TAG, mCurrentNode + "after notifyUpdate");
    }


    /**
     * Does nothing when the component has no view yet.
     */
    private void showDetail(final IViewComponent<?> viewComponent) {
        final View view = viewComponent.getView();
        if(view == null){
            return;
        }
        final Context context = viewComponent.getContext().getContext();
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stored before the activity starts, and held weakly so the debug page does not
                // keep the component alive.
                sCurrentDetailNode = new WeakReference<IComponent>(viewComponent);
                //启动细节显示的页面
                Intent intent = new Intent(context,LegoDebugDetailAct.class);
                context.startActivity(intent);
                // Returning true consumes the long click.
                return true;
            }
        });
    }
}
