package com.ixtavan.tianxiao.sal.organization.utils;

import com.ixtavan.tianxiao.sal.organization.org.service.impl.RequestSourceDesc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method (or a class) as listing data of the resources named: a staff account without the resource's
 * "see all" permission sees only its own data there. {@link RequestSourceDesc#canAccess} reads it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface DataAuthority {
    RequestSourceDesc[] resourceTypes();
}
