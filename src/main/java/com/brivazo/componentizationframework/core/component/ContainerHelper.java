/*
 * Builds and manages a container's child components from its config tree. Each configured
 * componentId is looked up in the context's component register, constructed reflectively with the
 * ComponentContext, given config, theme and parent, and appended to the children list shared with
 * the owner. initChildrenWithConfig pre-creates children and records the ones that fetch their own
 * data; a later initChildrenWith reuses those and feeds JSON, either one child per config item
 * from an object or one set per element of an array. The helper also fans out updates, flattens
 * and lays out child views, decides visibility, and drives paging through the request manager.
 */
package com.brivazo.componentizationframework.core.component;

import android.view.View;
import android.view.ViewGroup;

import com.ixronex.utils.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.data.PagingParam;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponentParent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.interfaces.IGroup;
import com.brivazo.componentizationframework.core.interfaces.IModelComponent;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.DataRefreshType;
import com.brivazo.componentizationframework.core.network.api.IDataReceiver;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IRequestInfo;
import com.brivazo.componentizationframework.core.network.api.IRequestManager;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.DataIdUtil;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.vlayout.BaseHorizontalScrollContainer;
import com.brivazo.componentizationframework.core.vlayout.BaseSectionModelContainer;
import com.brivazo.tracking.service.EventCollectionManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 容器子组件的创建、更新与分页辅助类.
 */

public class ContainerHelper {

    /**
     * Source of the config tree, context, theme, invalidation, load-more and end flags that every
     * method here reads.
     */
    private IContainer mComponent;
    /**
     * Set as the parent of each child this helper constructs.
     */
    private IComponentParent mIParent;
    /**
     * Owned by the caller and filled in order by addChild; initChildrenWith clears it unless the
     * container is loading more.
     */
    private List<IComponent> mChildren;
    /**
     * Keyed by getRequestKey, it holds children that obtain their data themselves;
     * initChildrenWith takes them from here instead of constructing them, and does not assign them
     * JSON.
     */
    private Map<String, IComponent> mRequestChildren;
    /**
     * Keyed by generateExistChildrenKey, it lets a repeated initChildrenWith call reuse the
     * component already built for the same config position instead of constructing a new one.
     */
    private Map<String, IComponent> mExistChildren = new HashMap<>();
    private boolean mSkipCreateChildrenView = false;
    /**
     * Cached paging answer; null means not yet determined, and only the constructor and
     * canLoadMore write it.
     */
    private Boolean mCanLoadMore = null;

    public ContainerHelper(IContainer comp, IComponentParent iParent,
                           List<IComponent> children, Map<String, IComponent> requestChildren) {
        this.mComponent = comp;
        this.mIParent = iParent;
        this.mChildren = children;
        this.mRequestChildren = requestChildren;
        this.mCanLoadMore = null;
    }

    /**
     * Creates one component per non-null, registered config child without assigning any JSON, and
     * classifies it for later data delivery. Every component that is built and configured without
     * an exception goes into both mChildren and mExistChildren, whether or not it was recorded as
     * a request child.
     */
    public void initChildrenWithConfig() {
        if (mComponent.getConfigTreeItem() == null ||
                mComponent.getConfigTreeItem().children == null ||
                mComponent.getContext() == null) {
            return;
        }
        int size = mComponent.getConfigTreeItem().children.size();
        // The loop index is part of both keys, so two config items with the same componentId and
        // dataId at different positions stay distinct: ("banner", "d1", 0) gives "bannerd10".
        for (int i = 0; i < size; i++) {
            ConfigTreeItem item = mComponent.getConfigTreeItem().children.get(i);
            if (item == null) {
                continue;
            }
            String componentId = item.componentId;
            String dataId = item.dataId;

            @SuppressWarnings("unchecked")
            Class<IComponent> clazz = (Class<IComponent>) (Class) mComponent.getContext().getComponentRegister().get(componentId);
            // Component ids missing from the register are skipped without any log or event.
            if (clazz == null) {
                continue;
            }
            IComponent component = null;
            try {
                Constructor<IComponent> constructor = clazz.getDeclaredConstructor(ComponentContext.class);
                component = constructor.newInstance(mComponent.getContext());
                component.setConfigData(item);
                component.setThemeData(mComponent.getThemeData());
                component.setParent(mIParent);

                // An independent dataId is fetched by the component itself through a subscription
                // on the request manager; only IDataReceiver components subscribe and are
                // recorded, while others are still added as plain children.
                if (DataIdUtil.getInstance().isIndependentDataId(dataId)) {
                    if (component instanceof IDataReceiver) {
                        mComponent.getContext().getRequestManager().subscribe(dataId, (IDataReceiver) component);
                        mRequestChildren.put(getRequestKey(componentId, dataId, i), component);
                    }
                } else if (!DataIdUtil.getInstance().isAssignDataId(dataId)) {
                    // For dataIds that are neither independent nor assigned, containers that can
                    // send requests and any BaseViewComponent are recorded, so initChildrenWith
                    // later reuses them and skips JSON assignment.
                    if (isRequestViewContainer(component)) {
                        // 可以发请求的容器类型
                        mRequestChildren.put(getRequestKey(componentId, dataId, i), component);
                    } else if (isViewComponent(component)) {
                        mRequestChildren.put(getRequestKey(componentId, dataId, i), component);
                    }
                }

                addChild(component);
                // The key uses the component's own config item, while initChildrenWith looks up
                // with the raw config item, so reuse depends on both having the same hashCode.
                String key = generateExistChildrenKey(i, component.getConfigTreeItem());
                mExistChildren.put(key, component);
            } catch (Exception e) {
                // errHandler throws when LogUtils.enabled is set, so the creation event on the
                // next line is only sent otherwise.
                errHandler("initChildrenWithConfig", e, componentId, dataId);
                compCreateErrEvent(componentId, dataId, e);
            }
        }
    }

    /**
     * Only the two base container types expose a cached mJson; any other container passes null,
     * which takes the object path and builds children from config alone.
     */
    public void initChildren() {
        JsonElement json = null;
        if (mComponent instanceof BaseModelContainer) {
            json = ((BaseModelContainer) mComponent).mJson;
        } else if (mComponent instanceof BaseRenderableContainer) {
            json = ((BaseRenderableContainer) mComponent).mJson;
        }

        initChildrenWith(json);
    }

    private void initChildrenWith(JsonElement json) {
        if (mComponent.getConfigTreeItem() == null
                || mComponent.getConfigTreeItem().children == null
                || mComponent.getContext() == null) {
            return;
        }
        // Array-driven children are rebuilt only after invalidateChild has marked the container;
        // otherwise the current children are kept as they are.
        if (json != null && json.isJsonArray()
                && !this.mComponent.isInvalidated()) { // 数组数据未失效时不重复创建子组件
            return;
        }

        // When loading more, new children are appended after the existing ones instead of
        // replacing them.
        if (!mComponent.isLoadMore()) {
            mChildren.clear();
        }

        // With no data or an object, each config item yields one child, and its data is taken from
        // the object under the item's dataId.
        if (json == null || json.isJsonObject()) {
            int size = mComponent.getConfigTreeItem().children.size();
            for (int i = 0; i < size; i++) {
                ConfigTreeItem item = mComponent.getConfigTreeItem().children.get(i);
                if (item == null) {
                    continue;
                }

                IComponent component = null;
                String componentId = item.componentId;
                String dataId = item.dataId;

                String requestKey = getRequestKey(componentId, dataId, i);
                // Computed before any lookup because it also decides below whether this child
                // receives JSON.
                boolean hasInRequestChildren = mRequestChildren.containsKey(requestKey);

                // 如果上次循环已经创建过了，则不重复创建，但从 Json 中重新赋值
                if (mExistChildren.containsKey(generateExistChildrenKey(i, item))) {
                    component = mExistChildren.get(generateExistChildrenKey(i, item));
                    component.setThemeData(mComponent.getThemeData());
                } else {

                    @SuppressWarnings("unchecked")
                    Class<IComponent> clazz = (Class<IComponent>) (Class) mComponent.getContext().getComponentRegister().get(componentId);
                    if (clazz == null) {
                        continue;
                    }

                    // 可以发请求的容器类型，直接从 request children 中取出，无需再次构造
                    if (hasInRequestChildren) {
                        component = mRequestChildren.get(requestKey);
                        component.setThemeData(mComponent.getThemeData());
                    } else {
                        try {
                            Constructor<IComponent>  constructor = clazz.getDeclaredConstructor(ComponentContext.class);
                            component = constructor.newInstance(mComponent.getContext());
                            component.setConfigData(item);
                            component.setThemeData(mComponent.getThemeData());
                            component.setParent(mIParent);
                        } catch (Exception e) {
                            errHandler("initChildrenWithJE", e, componentId, dataId);
                            compCreateErrEvent(componentId, dataId, e);
                        }
                    }
                }

                if (!mSkipCreateChildrenView) {
                    generateViewForComponent(component);
                }

                // request children 中的组件不在此处赋值数据
                if (!hasInRequestChildren && json != null) {
                    JsonObject stub = json.getAsJsonObject();
                    setModelToComponent(component, stub.get(dataId));
                }

                addChild(component);

                if (component != null) {
                    // Recording the key makes the next call take the reuse branch for this config
                    // position.
                    String key = generateExistChildrenKey(i, component.getConfigTreeItem());
                    mExistChildren.put(key, component);
                }
            }
        } else {
            // Any non-object, non-null payload that is not an array iterates as empty, so the
            // children list ends up cleared unless the container is loading more.
            Iterable<JsonElement> elements;
            if (json.isJsonArray()) {
                elements = json.getAsJsonArray();
            } else {
                elements = new ArrayList<>();
            }
            for (JsonElement e : elements) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject jsonObject = e.getAsJsonObject();
                // Tracked per array element: the first config item that finds data for a dataId
                // creates the child, and later items with the same dataId are skipped. For
                // children A and B both on "x" and element {"x": …}, only A is created.
                Set<String> dataIds = new HashSet<>();
                int size = mComponent.getConfigTreeItem().children.size();
                for (int i = 0; i < size; i++) {
                    ConfigTreeItem item = mComponent.getConfigTreeItem().children.get(i);
                    if (item == null || item.componentId == null) {
                        continue;
                    }
                    // A single config item with no dataId receives the whole element, so an array
                    // of three objects yields three instances of that component.
                    if (size == 1 && i == 0 && item.dataId == null) {
                        // 唯一子项且没有 dataId 时，整个对象交给该子组件
                        initChildAndAdd(item, item.componentId, null, jsonObject);
                        continue;
                    }

                    String dataId = item.dataId;
                    if (dataIds.contains(dataId)) {
                        continue;
                    }

                    // A null result means this element has no data for the item, and no child is
                    // created for it.
                    JsonElement targetElement = DataIdUtil.getInstance().getElementWith(jsonObject, dataId);
                    if (targetElement != null) {
                        String componentId = item.componentId;
                        dataIds.add(dataId);
                        initChildAndAdd(item, componentId, dataId, targetElement);
                    }
                }
            }
        }
    }

    /**
     * Always constructs a new component with no reuse; a registered class that is not a
     * BaseComponent fails the cast inside the try and is reported like any other construction
     * error, and on failure nothing is added.
     */
    private void initChildAndAdd(ConfigTreeItem item, String componentId, String dataId,
                                 JsonElement json) {
        if (item == null || componentId == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        Class<IComponent> clazz = (Class<IComponent>) (Class) mComponent.getContext().getComponentRegister().get(componentId);

        if (clazz == null) {
            return;
        }

        BaseComponent component;
        try {
            Constructor<IComponent> constructor = clazz.getDeclaredConstructor(ComponentContext.class);
            component = (BaseComponent) constructor.newInstance(mComponent.getContext());
            component.setConfigData(item);
            component.setThemeData(mComponent.getThemeData());
            component.setParent(mIParent);
        } catch (Exception e) {
            errHandler("initChildrenWithJA", e, componentId, dataId);
            compCreateErrEvent(componentId, dataId, e);
            return;
        }

        if (!mSkipCreateChildrenView) {
            generateViewForComponent(component);
        }

        setModelToComponent(component, json);
        addChild(component);
    }

    /**
     * Combines position and config identity, so index 2 with hashCode 12345 gives "2_12345"; item
     * must not be null.
     */
    private String generateExistChildrenKey(int i, ConfigTreeItem item) {
        return i + "_" + item.hashCode();
    }

    /**
     * Children that are not IModelComponent receive no data. A failing setJsonModel is rethrown
     * when LogUtils.enabled is set; otherwise it is logged and swallowed, so the caller's loop
     * continues with the next child.
     */
    public void setModelToComponent(IComponent component, JsonElement json) {
        if (component != null && component instanceof IModelComponent) {
            try {
                ((IModelComponent) component).setJsonModel(json);
            } catch (Exception e) {
                if (LogUtils.enabled) {
                    throw e;
                } else {
                    Logger.e("setModelToComp", component.getComponentId() + " setJsonElement error: ", e);
                }
            }
        }
    }

    public void addChild(IComponent component) {
        mChildren.add(component);
    }

    public void generateViewForComponent(IComponent component) {
        if (component instanceof IViewComponent) {
            IViewComponent viewComponent = (IViewComponent) component;
            try {
                // A view is generated only when missing, so reused children keep the view they
                // already have.
                if (viewComponent.getView() == null) {
                    viewComponent.setView(viewComponent.generateView());
                }
            } catch (Exception e) {
                if (LogUtils.enabled) {
                    throw e;
                } else {
                    Logger.e("genViewForComp", component.getComponentId() + " setView by genView error: ", e);
                }
            }
        }
    }

    public void setSkipCreateChildrenView(boolean skipCreateChildrenView) {
        this.mSkipCreateChildrenView = skipCreateChildrenView;
    }

    /**
     * Plain concatenation with no separator: ("card", "list", 1) gives "cardlist1".
     */
    public static String getRequestKey(String componentId, String dataId, int index) {
        return componentId + dataId + index;
    }

    /**
     * A view container counts only when it has request children; section-model and
     * horizontal-scroll containers always count.
     */
    public static boolean isRequestViewContainer(IComponent component) {
        return (component instanceof BaseViewContainer
                && ((BaseViewContainer) component).hasRequestChildren())
                || component instanceof BaseSectionModelContainer
                || component instanceof BaseHorizontalScrollContainer;
    }

    public static boolean isViewComponent(IComponent component) {
        return (component instanceof BaseViewComponent);
    }

    /**
     * Always logs as an error; then either aborts with a RuntimeException when LogUtils.enabled is
     * set, or records a tracking event carrying the exception message.
     */
    private void errHandler(String tag, Exception e, String cid, String dataId) {
        Logger.e(tag, "ComponentId=" + cid + " DataId=" + dataId, e);
        if (LogUtils.enabled) {
            throw new RuntimeException("√√√√√in " + cid + ";" + dataId + " generateView fail: "
                    + e + ":" + e.getMessage());
        } else {
            EventCollectionManager.getInstance().logEventWithParam("000010005", "reason", e.getMessage());
        }
    }

    /**
     * Sends the request manager's bizDomain, both ids and the exception message as one tracking
     * event, then logs at info level.
     */
    private void compCreateErrEvent(String componentId, String dataId, Exception exception) {
        Map<String, Object> params = new HashMap<>();
        IRequestManager requestManager = mComponent.getContext().getRequestManager();
        params.put("bizDomain", requestManager.getBizDomain());
        params.put("componentId", componentId);
        params.put("dataId", dataId);
        params.put("exception", exception.getMessage());
        EventCollectionManager.getInstance().logEventWithParams("000100017", params);

        Logger.i("compCreateErrEvent", componentId + " " + dataId, exception);
    }

    /**
     * Marks this container invalidated and calls the parent's invalidateChild with this container,
     * so the flag propagates to every ancestor up to the root; that flag is what lets
     * initChildrenWith rebuild array-driven children.
     */
    public void invalidateChild(IComponent component) {
        // 刷新所有的 parent
        mComponent.setIsInvalidated(true);

        if (mComponent.getParent() != null) {
            mComponent.getParent().invalidateChild(mComponent);
        }
    }

    public void updateAllChildren() {
        if (mChildren != null && mChildren.size() > 0) {
            // Iterating a copy keeps the loop valid if notifyUpdate changes mChildren. Children
            // whose update throws are collected and removed after the loop, but only when
            // LogUtils.enabled is off; otherwise the first failure is rethrown.
            List<IComponent> tmp = new ArrayList<>(mChildren);
            List<IComponent> exps = new ArrayList<>();
            for (IComponent component : tmp) {
                if (component == null) {
                    continue;
                }
                try {
                    component.notifyUpdate();
                } catch (Exception e) {
                    if (LogUtils.enabled) {
                        throw e;
                    } else {
                        Logger.e("updateAllChildren", component.getComponentId() + " notifyUpdate error: " + e);
                        exps.add(component);
                    }
                }
            }
            if (!exps.isEmpty()) {
                mChildren.removeAll(exps);
                exps.clear();
            }
        }
    }

    /**
     * Depth-first: IGroup children are replaced by their own flattened view lists in place,
     * keeping order, and children that are neither groups nor views are dropped.
     */
    public List<IViewComponent> getFlattenedViewChildren() {
        List<IViewComponent> manageList = new ArrayList<>();
        if (mChildren != null && mChildren.size() > 0) {
            for (IComponent component : mChildren) {
                if (component instanceof IGroup) {
                    List<IViewComponent> childComponents = ((IGroup) component).getFlattenedViewChildren();
                    if (childComponents != null && childComponents.size() > 0) {
                        manageList.addAll(childComponents);
                    }
                } else if (component instanceof IViewComponent) {
                    manageList.add((IViewComponent) component);
                }
            }
        }
        return manageList;
    }

    public void layoutChildrenViews(ViewGroup container) {
        if (container == null) {
            return;
        }

        for (IComponent component : mChildren) {
            if (!(component instanceof IViewComponent)) {
                continue;
            }
            IViewComponent viewComponent = ((IViewComponent) component);
            View view = viewComponent.getView();
            if (view == null) {
                continue;
            }

            // Only views without a parent are added, so repeated layout calls do not re-add them,
            // and a view already attached elsewhere is left where it is; visibility is re-synced
            // on every call.
            if (view.getParent() == null) {
                container.addView(view);
            }

            if (!component.isValidToDisplay()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * {@link IComponent#isValidToDisplay}
     * <p/>
     * 至少一个子组件可显示，且没有 combineRequired 的子组件不可显示.
     */
    public boolean isValidToDisplay() {
        if (mComponent.isEnd()) {
            return false;
        }

        // Children A visible and B invisible give true, unless B's style is combineRequired, which
        // makes the result false. No children, or an ended container, also gives false.
        boolean enable = false;
        boolean orSkipAll = true;

        if (mChildren != null && mChildren.size() > 0) {
            for (IComponent component : mChildren) {
                if (component == null) {
                    continue;
                }
                if (component.isValidToDisplay()) {
                    enable = true;
                }
                if (component.getStyle() != null && component.getStyle().combineRequired()
                        && !component.isValidToDisplay()) {
                    orSkipAll = false;
                }
            }
        } else {
            enable = false;
        }

        return enable && orSkipAll;
    }

    public boolean canLoadMore() {
        if (mCanLoadMore != null) {
            return mCanLoadMore;
        }
        // A missing request manager or request snapshot returns false without caching, so later
        // calls try again; once a snapshot exists, its paging flag is stored and returned from
        // then on.
        IRequestManager requestManager = null;
        if (mComponent != null && mComponent.getContext() != null) {
            requestManager = mComponent.getContext().getRequestManager();
        }
        if (requestManager == null) {
            return false;
        }
        IRequest request = requestManager.getRequestSnapshot(mComponent != null ? mComponent.getRequestId() : null);
        if (request == null) {
            return false;
        }
        IRequestInfo requestInfo = request.getRequestInfo();
        mCanLoadMore = requestInfo != null && requestInfo.isPaging();
        return mCanLoadMore;
    }

    public IContainer findLastCanLoadMoreChild() {
        if (mChildren == null || mChildren.isEmpty()) {
            return null;
        }
        // Scans children from last to first and prefers a container child that can load more
        // itself over its descendants; only when it cannot is its subtree searched, and only then
        // does the scan move to earlier children.
        for (int i = mChildren.size() - 1; i >= 0; i--) {
            IComponent component = mChildren.get(i);
            if (component instanceof IContainer) {
                IContainer child = (IContainer) component;
                if (child.canLoadMore()) {
                    return child;
                } else {
                    IContainer lastLoadMoreChild = child.findLastCanLoadMoreChild();
                    if (lastLoadMoreChild != null) {
                        return lastLoadMoreChild;
                    }
                }
            }
        }
        return null;
    }

    public boolean requestMore(PagingParam pagingParam) {
        Logger.d("requestMore", (mComponent == null ? "unknown component" : mComponent.getComponentId()) + " requestMore with PagingParam = " + pagingParam);
        // Returns false without sending when there is no page or paging has ended.
        if (pagingParam == null || pagingParam.page == null || pagingParam.isEnd) {
            return false;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("$page", pagingParam.page);
        CachePolicy cachePolicy = CachePolicy.NETWORK_ONLY;
        // NETWORK_ONLY is the default cache policy, replaced by the context extra "CACHE_POLICY"
        // only when that extra is a CachePolicy.
        Object object = mComponent.getContext().getExtra("CACHE_POLICY");
        if (object != null && object instanceof CachePolicy) {
            cachePolicy = (CachePolicy) object;
        }
        // DataRefreshType.ADD asks for the next page to be added to the existing data under the
        // given requestId, with "$page" as the only parameter.
        mComponent.getContext().getRequestManager().sendRequest(pagingParam.requestId, params, cachePolicy, DataRefreshType.ADD);
        return true;
    }
}
