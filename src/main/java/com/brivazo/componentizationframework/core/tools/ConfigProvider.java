/*
 * Maps component classes to integer view types and back. The constructor numbers each non-null
 * class value of the given map from 0, in that map's iteration order, then appends
 * GridLayoutContainer with the next number. Both maps are wrapped as unmodifiable, so the
 * numbering is fixed once built.
 */
package com.brivazo.componentizationframework.core.tools;

import com.brivazo.componentizationframework.core.component.BaseComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.vlayout.GridLayoutContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigProvider {
    private final Map<Class<? extends IComponent>, Integer> mClassViewType;
    private final Map<Integer, Class<? extends IComponent>> mViewTypeClass;

    public ConfigProvider(Map<String, Class<? extends BaseComponent>> noStyle) {
        final Map<Class<? extends IComponent>, Integer> classViewType = new HashMap<>();
        final Map<Integer, Class<? extends IComponent>> viewTypeClass = new HashMap<>();
        int count = 0;
        for (Map.Entry<String, Class<? extends BaseComponent>> entry : noStyle.entrySet()) {
            if (entry == null || entry.getValue() == null)
                continue;

            Class<? extends BaseComponent> clazz = entry.getValue();
            // If the same class appears under two keys, the class keeps the later number, while
            // both numbers map back to it.
            classViewType.put(clazz, count);
            viewTypeClass.put(count, clazz);
            ++count;
        }

        classViewType.put(GridLayoutContainer.class, count);
        viewTypeClass.put(count, GridLayoutContainer.class);
        mClassViewType = Collections.unmodifiableMap(classViewType);
        mViewTypeClass = Collections.unmodifiableMap(viewTypeClass);
    }

    public Class<? extends IComponent> getClassByViewType(int viewType) {
        return mViewTypeClass.get(viewType);
    }

    /**
     * Returns -1 for a class that was never registered.
     */
    public int getViewTypeByClass(Class<? extends IComponent> clazz) {
        final Integer viewType = mClassViewType.get(clazz);
        return (viewType == null) ? -1 : viewType;
    }
}
