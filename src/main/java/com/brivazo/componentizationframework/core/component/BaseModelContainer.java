/*
 * Keeps a model in two forms, the typed object and its JSON tree, and builds its children from it
 * through a ContainerHelper that shares its child list and request-child map. Setting either form
 * updates the other, marks the container invalidated and tells the parent, so the next update has
 * the helper rebuild and update the children. receiveResponse passes only successful, unexpired
 * responses to onReceive, which stores the data and that response's paging for loadMore to hand to
 * the helper.
 */
package com.brivazo.componentizationframework.core.component;

import com.google.gson.JsonElement;
import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.data.PagingParam;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponentParent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.interfaces.IModelComponent;
import com.brivazo.componentizationframework.core.network.api.DataRefreshType;
import com.brivazo.componentizationframework.core.network.api.IDataReceiver;
import com.brivazo.componentizationframework.core.network.request.ComponentResponse;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.tools.PagingParamUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container with a model (typically a JSON list) and no view of its own: its children are made
 * from the model by its config (ContainerHelper), and shown by the enclosing container. It takes
 * data from a request when its data id names one, and pages on from the last response.
 */
public abstract class BaseModelContainer<M> extends BaseComponent
        implements IModelComponent<M>, IContainer, IComponentParent, IDataReceiver {

    protected M mModel;
    protected JsonElement mJson;
    /**
     * Object.class until the constructor finds the generic argument; setJsonModel parses JSON into
     * this type.
     */
    protected Type mModelType = Object.class;

    protected List<IComponent> mChildren = new ArrayList<IComponent>();
    protected Map<String, IComponent> mRequestChildren = new HashMap<String, IComponent>();
    protected PagingParam mPagingParam;
    protected boolean mIsLoadMore = false;
    protected ContainerHelper mHelper;

    public BaseModelContainer(ComponentContext context) {
        super(context);
        // Walks up from the runtime class to the class directly extending BaseModelContainer and
        // takes its type argument: for Foo extends BaseModelContainer<List<Item>> and Bar extends
        // Foo, a Bar gets List<Item>. Without a parameterized superclass the type stays
        // Object.class.
        for (Class<?> c = getClass(); c != null && c != BaseModelContainer.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseModelContainer.class) {
                mModelType = ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        // Built after the model type is known and given the same list and map objects, so children
        // the helper adds show up in getChildren.
        mHelper = new ContainerHelper(this, this, mChildren, mRequestChildren);
    }

    @Override
    public void setConfigData(ConfigTreeItem data) {
        super.setConfigData(data);
        // Runs after super.setConfigData so the helper sees the new config, style and layout.
        mHelper.initChildrenWithConfig();
    }

    @Override
    public List<IComponent> getChildren() {
        return mChildren;
    }

    @Override
    public List<IComponent> getChildrenCopy() {
        return new ArrayList<IComponent>(mChildren);
    }

    @Override
    public void invalidateChild(IComponent component) {
        mHelper.invalidateChild(component);
    }

    @Override
    public M getModel() {
        return mModel;
    }

    @Override
    public JsonElement getJsonModel() {
        return mJson;
    }

    @Override
    public Type getModelType() {
        return mModelType;
    }

    @Override
    public void setModel(M model) {
        // An ended container, or a model equal to the current one (or both null), is ignored, so
        // repeated sets neither invalidate nor notify the parent.
        if (isEnd() || (model == null ? mModel == null : model.equals(mModel))) {
            return;
        }
        mModel = model;
        mJson = AppGlobals.getGson().toJsonTree(model);
        setIsInvalidated(true);
        notifyParentInvalidated();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setJsonModel(JsonElement json) {
        if (isEnd() || (json == null ? mJson == null : json.equals(mJson))) {
            return;
        }
        mJson = json;
        try {
            // If parsing fails the error is logged and mModel keeps its previous value while mJson
            // holds the new tree; the container is still invalidated.
            mModel = (M) AppGlobals.getGson().fromJson(json, mModelType);
        } catch (RuntimeException e) {
            Logger.d("setJsonModel", getComponentId() + " fromJson error: ", e);
        }
        setIsInvalidated(true);
        notifyParentInvalidated();
    }

    /** Builds the children from the model and updates them. */
    @Override
    public void update() {
        mHelper.initChildren();
        mHelper.updateAllChildren();
    }

    @Override
    public boolean isValidToDisplay() {
        return mHelper.isValidToDisplay();
    }

    @Override
    public void receiveResponse(ComponentResponse componentResponse) {
        if (!isEnd() && componentResponse.isSuccess() && !componentResponse.isExpire()) {
            onReceive(componentResponse);
        }
    }

    /** Takes the data and keeps the response's paging, for loadMore. */
    @Override
    public void onReceive(ComponentResponse componentResponse) {
        if (isEnd()) {
            return;
        }
        // Set before the data so the refresh type is in place when setJsonModel notifies the
        // parent; a response without a request resets it to DEFAULT.
        setDataRefreshType(componentResponse.getRequest() == null
                ? null : componentResponse.getRequest().getDataRefreshType());
        setJsonModel(componentResponse.getData());
        mPagingParam = PagingParamUtil.getPagingParams(componentResponse);
    }

    @Override
    public boolean canLoadMore() {
        return mHelper.canLoadMore();
    }

    @Override
    public boolean isLoadMore() {
        // An ADD refresh counts as loading more even while the flag is false.
        return mIsLoadMore || getDataRefreshType() == DataRefreshType.ADD;
    }

    @Override
    public void setIsLoadMore(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
    }

    @Override
    public IContainer findLastCanLoadMoreChild() {
        return mHelper.findLastCanLoadMoreChild();
    }

    @Override
    public boolean loadMore() {
        // mPagingParam stays null until a response has been received.
        mIsLoadMore = mHelper.requestMore(mPagingParam);
        return mIsLoadMore;
    }
}
