/*
 * Base for components that own a view but no data model. The view class comes from the subclass's
 * first generic argument, and generateView constructs it reflectively. setView moves the attach
 * listener, applies style and size, marks the component invalidated and calls onBindView.
 * notifyUpdate then runs update only while invalidated. The theme is stored in this class's own
 * field.
 */
package com.brivazo.componentizationframework.core.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixronex.utils.LogUtils;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.debug.ComponentAspect;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.tools.StyleUtil;
import com.brivazo.theme.ThemeData;
import com.brivazo.tracking.service.EventCollectionManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Component that has a view
 *
 */
public abstract class BaseViewComponent<V extends View>
        extends BaseComponent implements View.OnAttachStateChangeListener, IViewComponent<V> {

    protected V mView;

    protected Class<V> mViewType;

    /**
     * Theme held directly in this field, returned by getTheme and replaced by setTheme.
     */
    protected ThemeData mThemeData;
    public BaseViewComponent(ComponentContext context) {
        super(context);

        mViewType = (Class<V>) View.class;
        // Only the direct superclass is read. For Foo extends BaseViewComponent<TextView> this
        // gives TextView; otherwise View is kept.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType p_type = (ParameterizedType) type;
            Type[] ts = p_type.getActualTypeArguments();
            if (ts != null && ts.length > 0) {
                mViewType = (Class<V>) p_type.getActualTypeArguments()[0];
            }
        }
    }

    //### IViewComponent
    @Override
    public V getView() {
        return mView;
    }

    @Override
    public Type getViewType() {
        return mViewType;
    }

    @Override
    public V generateView() {
        try {
            // Only public constructors taking a Context are found. Any reflection failure goes to
            // the catch block.
            Constructor<?> constructor = mViewType
                    .getConstructor(Context.class);
            V newInstance = (V) constructor.newInstance(getContext().getContext());
            return newInstance;
        } catch (Exception e) {
            // When LogUtils.enabled is set, the failure is rethrown. Otherwise tracking events are
            // logged and null is returned.
            if (LogUtils.enabled) {
                throw new RuntimeException("in " + toString() + " " + e + ":"
                        + e.getMessage());
            }
            EventCollectionManager.getInstance().logEventWithParam("000010005", "reason",
                    e.getMessage());

            Map<String, Object> params = new HashMap<String, Object>();
            // Biz domain
            params.put("bizDomain", getContext().getRequestManager().getBizDomain());
            // Component info
            params.put("componentId", getComponentId());
            params.put("dataId",getDataId());
            // Exception
            params.put("exception", e.getMessage());
            EventCollectionManager.getInstance().logEventWithParams("000100018",
                    params);
            Logger.e("generateView", getComponentId() + " newInstance error: ",
                    e);
            return null;
        }
    }

    @Override
    public void setView(V view) {
       // 先看View和成员变量中的View是否相同，不同就将相关属性应用到新设置的View上。
        if ((mView != null && view == null) || (view != null && !view.equals(mView))) {
            if (mView != null) {
                mView.removeOnAttachStateChangeListener(this);
            }
            mView = view;

            // Only the current view keeps this component as its attach listener.
            if (mView != null) {
                mView.addOnAttachStateChangeListener(this);
            }

            setIsInvalidated(true);
            // Unlike the renderable component, no properties are read here. Only style and size
            // are applied before onBindView.
            applyStyleAndLayout(getStyle(), getLayout(),mView);
            onBindView();
        }
    }

    @Override
    public void unsetView() {
        onUnbindView();
        // Only the listener is removed. The detach callback is not invoked here.
        if (mView != null) {
            mView.removeOnAttachStateChangeListener(this);
        }
        mView = null;
    }

    @Override
    public ThemeData getTheme() {
        return mThemeData;
    }

    @Override
    public void setTheme(ThemeData themeData) {
        mThemeData = themeData;
    }

    public void applyStyleAndLayout(ComponentStyle style, ComponentLayout layout, View view) {
        StyleUtil.applyStyleAndLayout(style, layout, view);
        // An explicit component size overwrites width and height, creating wrap_content params
        // first when the view has none.
        if (getComponentLayoutParams() != null && view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null){
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = getComponentLayoutParams().getComponentWidth();
            lp.height = getComponentLayoutParams().getComponentHeight();
            view.setLayoutParams(lp);
        }
    }

    //### Model view interactions
    private static JoinPoint.StaticPart notifyUpdateJoinPoint;

    static {
        // Builds the static notifyUpdate join point once when the class loads.
        initJoinPoints();
        ;
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("BaseViewComponent.java", BaseViewComponent.class);
        notifyUpdateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "notifyUpdate", "com.brivazo.componentizationframework.core.component.BaseViewComponent", "", "", "", "void"), 204);
    }

    @Override
    public void notifyUpdate() {
        JoinPoint joinPoint = Factory.makeJP(notifyUpdateJoinPoint, this, this);
        try {
            ComponentAspect.aspectOf().logBefore(joinPoint);
            // update runs only while invalidated, and the flag is cleared afterwards. If update
            // throws, it stays set.
            if (isInvalidated()) {
                update();
                setIsInvalidated(false);
            }
        } finally {
            ComponentAspect.aspectOf().logAfter(joinPoint);
        }
    }

    /**
     * Empty here. Subclasses put their view refresh in update, which runs only through
     * notifyUpdate while invalidated.
     */
    @Override
    public void update() {
    }

    //### Extended functions
    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    /**
     * Callback when binding view
     */
    protected void onBindView() {
    }

    /**
     * Callback when unbinding view
     */
    protected void onUnbindView() {
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Releases the view after the base end handling, which calls onUnbindView first.
        unsetView();
    }

    /**
     * get layout params if exists
     *
     * @param spanCount span count
     * @return getLayout params if exists, otherwise null
     */

    @Override
    public ComponentLayoutParams getFitLayoutParams(int spanCount) {
        // No fitted layout params by default.
        return null;
    }
}
