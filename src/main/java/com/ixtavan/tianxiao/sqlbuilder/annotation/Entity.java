package com.ixtavan.tianxiao.sqlbuilder.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a PO mapped to a table. dataSourceBeanName names the DataSource bean its DAO uses (empty: the default
 * one); name is the table name when no @Table name is given.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Entity {
    String name() default "";

    String dataSourceBeanName() default "";
}
