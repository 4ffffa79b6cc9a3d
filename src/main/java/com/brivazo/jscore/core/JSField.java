package com.brivazo.jscore.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter (Get) or setter (Set) of a property that page JS sees under the name field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSField {
    String field();

    Method method() default Method.Get;

    enum Method {
        Get,
        Set
    }
}
