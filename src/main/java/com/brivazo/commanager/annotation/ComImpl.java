package com.brivazo.commanager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface-typed field of a ComEntry that commanager fills, when it creates the entry,
 * with a new instance of the class named by implement (empty: the interface name plus "Impl").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ComImpl {
    String implement() default "";
}
