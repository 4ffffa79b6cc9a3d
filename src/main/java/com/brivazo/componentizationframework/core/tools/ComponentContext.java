/*
 * Carries the shared environment for a component tree: the Android Context, a container object, an
 * immutable registry of component classes, a request manager, a ConfigProvider built from that
 * registry, a concurrent map of extras and an optional Coach event bus. Builder validates inputs
 * and supplies a default RequestManager before construction. The post, register and unregister
 * methods do nothing until setCoach has been called, so a subscriber registered earlier is
 * silently not registered.
 */
package com.brivazo.componentizationframework.core.tools;

import android.content.Context;
import android.os.Build;

import com.brivazo.coach.Coach;
import com.brivazo.componentizationframework.core.component.BaseComponent;
import com.brivazo.componentizationframework.core.network.api.IRequestManager;
import com.brivazo.componentizationframework.core.network.request.RequestManager;
import com.brivazo.componentizationframework.template.tools.TemplateManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentContext {

    private final Context mCtx;
    private final Object mContainer;
    private final Map<String, Class<? extends BaseComponent>> mComponentRegister;
    private final IRequestManager mRequestManager;
    private final ConfigProvider mConfigProvider;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why putExtra filters them; getExtra
     * and getExtraValue with a null key throw NullPointerException.
     */
    private final Map<String, Object> mExtra = new ConcurrentHashMap<>();
    private Coach mCoach;

    /**
     * The registry is merged before ConfigProvider receives it. Calling this constructor directly
     * skips the checks and the default in Builder.build(). A null container falls back to the
     * context.
     */
    public ComponentContext(Builder builder) {
        mCtx = builder.context;
        mComponentRegister = getFinalComponentRegisterMap(builder.componentRegister);
        mRequestManager = builder.requestManager;
        mConfigProvider = new ConfigProvider(mComponentRegister);
        mContainer = builder.container == null ? builder.context : builder.container;
    }

    /**
     * Merges in a fixed order: the caller's entries first, then the TemplateManager entries, so a
     * template entry replaces a caller entry with the same key. On API levels below 15 the two
     * yoga container keys are then dropped. The result is an unmodifiable view of a new map, so
     * later edits to the caller's map do not reach it.
     */
    private Map<String, Class<? extends BaseComponent>> getFinalComponentRegisterMap(Map<String, Class<?
            extends BaseComponent>> original) {
        Map<String, Class<? extends BaseComponent>> newMap = new HashMap<>();
        if (original != null) {
            newMap.putAll(original);
        }

        if (TemplateManager.getInstance().getComponentMap() != null) {
            newMap.putAll(TemplateManager.getInstance().getComponentMap());
        }

        if (Build.VERSION.SDK_INT < 15) {
            newMap.remove("yogaContainer");
            newMap.remove("yogaVirtualContainer");
        }

        return Collections.unmodifiableMap(newMap);
    }

    public void setCoach(Coach coach) {
        this.mCoach = coach;
    }

    public Coach getCoach() {
        return this.mCoach;
    }

    public Context getContext() {
        return mCtx;
    }

    public Object getContainer() {
        return mContainer;
    }

    public Map<String, Class<? extends BaseComponent>> getComponentRegister() {
        return mComponentRegister;
    }

    public IRequestManager getRequestManager() {
        return mRequestManager;
    }

    public ConfigProvider getConfigProvider() {
        return mConfigProvider;
    }

    /**
     * Returns the previous value for the key, or null both when there was none and when the call
     * was ignored for a null argument.
     */
    public Object putExtra(String key, Object value) {
        if (key == null || value == null) {
            return null;
        }

        return mExtra.put(key, value);
    }

    public Object getExtra(String key) {
        return mExtra.get(key);
    }

    /**
     * The cast is unchecked, so a wrong T only fails with ClassCastException where the caller uses
     * the result; an absent key gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtraValue(String key) {
        if (mExtra.containsKey(key)) {
            Object object = mExtra.get(key);
            if (object != null) {
                return (T) object;
            }
        }

        return null;
    }

    public void post(Object event) {
        if (mCoach != null) {
            mCoach.post(event);
        }
    }

    public void register(Object subscriber) {
        if (mCoach != null) {
            mCoach.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (mCoach != null) {
            mCoach.unregister(subscriber);
        }
    }

    public static class Builder {
        private Context context;
        private Object container;
        private Map<String, Class<? extends BaseComponent>> componentRegister;
        private IRequestManager requestManager;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder container(Object container) {
            this.container = container;
            return this;
        }

        public Builder componentRegister(Map<String, Class<? extends BaseComponent>> componentRegister) {
            this.componentRegister = componentRegister;
            return this;
        }

        public Builder requestManager(IRequestManager requestManager) {
            this.requestManager = requestManager;
            return this;
        }

        public ComponentContext build() {
            if (context == null) {
                throw new IllegalArgumentException("Context can not be null");
            }

            // An empty registry is refused here even though the constructor could still add
            // TemplateManager entries to it.
            if ((componentRegister == null) || (componentRegister.isEmpty())) {
                throw new IllegalArgumentException("ComponentRegister can not be null or empty");
            }

            if (requestManager == null) {
                // The default is written into the builder, so a second build() from the same
                // builder shares this RequestManager.
                requestManager = new RequestManager();
            }

            return new ComponentContext(this);
        }

    }
}
