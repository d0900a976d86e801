package com.ixtavan.tianxiao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a DTO field as a column of an export: its position (from 1), its header, and whether it is exported.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AnchorContext {

    int position();

    String header();

    boolean exportProperty() default false;
}
