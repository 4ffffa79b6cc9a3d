/*
 * Stands for List<T> of an element class known only at run time, so Gson can read a JSON array
 * into that class. A type like this cannot be written as a literal for a Class object.
 */
package com.brivazo.componentizationframework.core.network.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * The type List&lt;T&gt; for an element class, for Gson.
 */
public class MceParameterizedType implements ParameterizedType {

    private final Class<?> elementClass;

    public MceParameterizedType(Class<?> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{elementClass};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        // No owner type, since List is a top-level type.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to any ParameterizedType whose raw type is List and whose arguments are the same.
        // Owner types are not compared.
        return o instanceof ParameterizedType && List.class.equals(((ParameterizedType) o).getRawType())
                && Arrays.equals(getActualTypeArguments(), ((ParameterizedType) o).getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        // Hashes the same two parts that equals compares.
        return Arrays.hashCode(getActualTypeArguments()) ^ List.class.hashCode();
    }
}
