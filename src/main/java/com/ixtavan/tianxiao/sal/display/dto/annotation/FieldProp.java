/*
 * Declares a field-or-method annotation holding column display settings: property name, header
 * text, lock and sort flags defaulting to false, a required priority, and an optional alternate
 * query property.
 */
package com.ixtavan.tianxiao.sal.display.dto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps these values readable through reflection.
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldProp {
    /**
     * 列属性名称
     */
    String name();
    /**
     * 显示列名称
     */
    String showName();
    
    /**
     * 是否锁列，默认false
     */
    boolean lock() default false;
    
    /**
     * 是否可排序，默认false
     */
    boolean sort() default false;
    
    /**
     * 显示优先级
     */
    int showStatus();
    
    /**
     * 查询特定的动态属性名称,当属性名称与属性真实意义不同时可以进行修改，比如属性名称为status_won而status_won真实含义为status
     */
    String queryProp() default "";

}
