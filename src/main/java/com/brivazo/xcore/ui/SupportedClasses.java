/*
 * Type-level annotation carrying an array of classes, kept at runtime so code can read it by
 * reflection.
 */
package com.brivazo.xcore.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SupportedClasses {
    Class<?>[] classes();
}
