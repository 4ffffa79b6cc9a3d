package com.brivazo.componentizationframework.core.component;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a renderable component's model and view types where its generic arguments don't.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ComponentType {
    Class<?> modelType();

    Class<? extends View> viewType();
}
